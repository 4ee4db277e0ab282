/*
 * Declares the call for the OfficeFenneTraItem list of one province, passed as a string id.
 */
package vn.fennetra.wservice;

import java.util.ArrayList;

import vn.fennetra.dto.OfficeFenneTraItem;

public interface IOfficeFenneTraService extends IBaseService {

	ArrayList<OfficeFenneTraItem> getOfficeFenneTra(String provinceStrID);
}
