/*
 * Declares the one call that fetches a list of UpdateItem records, taking no arguments.
 */
package vn.fennetra.wservice;

import java.util.ArrayList;

import vn.fennetra.dto.UpdateItem;

public interface IDataUpdateService extends IBaseService {

	ArrayList<UpdateItem> getUpdateInfo();
}
