/*
 * Fetches the deals for the home screen of one province by building a get-home.json query with the
 * client id and province, then handing it to ServiceConn under the key deals.
 */
package vn.fennetra.wservice;

import java.util.ArrayList;

import vn.fennetra.dto.DealItem;
import vn.fennetra.dto.ServiceInputProperty;

public class ListDealHomeService extends BaseService implements
		IListDealHomeService {

	public ListDealHomeService() {
	}

	@Override
	public ArrayList<DealItem> getListDeals(String cProvinces) {
		ServiceInputProperty params = new ServiceInputProperty();
		// A null province is sent as the literal 999999.
		String province = (cProvinces == null) ? "999999" : cProvinces;
		params.setUrl("get-home.json?client_id=" + this.getClientId()
				+ "&province=" + province);

		return ServiceConn.getServerData("deals", params, DealItem.class);
	}

}
