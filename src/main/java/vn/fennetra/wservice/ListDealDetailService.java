/*
 * Fetches one deal's detail by putting its id into the request path and the client id and province
 * into the query.
 */
package vn.fennetra.wservice;

import java.util.ArrayList;

import vn.fennetra.dto.DealDetailItem;
import vn.fennetra.dto.ServiceInputProperty;

public class ListDealDetailService extends BaseService implements
		IListDealDetailService {

	public ListDealDetailService() {
	}

	@Override
	public ArrayList<DealDetailItem> getListDealDetail(String cProvince, String id) {
		ServiceInputProperty params = new ServiceInputProperty();
		// The deal id goes into the path; the one deal is read from the "deals" key.
		params.setUrl("get-deal/" + id + ".json?client_id=" + this.getClientId()
				+ "&province=" + cProvince);

		// Every entry of the answer's "deals" array is mapped and returned, so the list may hold
		// more or fewer than one item; it is null on failure.
		return ServiceConn.getServerData("deals", params, DealDetailItem.class);
	}

}
