/*
 * Declares a deal list call that takes only the cProvinces string.
 */
package vn.fennetra.wservice;

import java.util.ArrayList;

import vn.fennetra.dto.DealItem;

public interface IListDealHomeService extends IBaseService {

	ArrayList<DealItem> getListDeals(String cProvinces);
}
