/*
 * Fetches every deal in one GET tagged with the app's client id, and maps each object of the
 * answer's "deals" array to ListAllDeal.
 */
package vn.fennetra.wservice;

import java.util.ArrayList;

import vn.fennetra.dto.ListAllDeal;
import vn.fennetra.dto.ServiceInputProperty;

/**
 * Danh sách tất cả deal, dùng cho tìm kiếm.
 */
public class ListAllDealService extends BaseService implements
		IListAllDealService {

	public ListAllDealService() {
	}

	@Override
	public ArrayList<ListAllDeal> getListAllDeals() {
		ServiceInputProperty params = new ServiceInputProperty();
		params.setUrl("get-all-deals.json?client_id=" + this.getClientId());

		// Null when the request or the parse fails; an empty list when the answer has no "deals"
		// array.
		return ServiceConn.getServerData("deals", params, ListAllDeal.class);
	}

}
