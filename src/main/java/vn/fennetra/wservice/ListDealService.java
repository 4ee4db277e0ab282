/*
 * Fetches deal lists for a province, with or without a category filter, by building a
 * get-deals/<province>.json query and passing it to ServiceConn with the key deals.
 */
package vn.fennetra.wservice;

import android.util.Log;

import java.util.ArrayList;

import vn.fennetra.dto.DealItem;
import vn.fennetra.dto.ServiceInputProperty;

public class ListDealService extends BaseService implements IListDealService {

	public ListDealService() {
	}

	@Override
	public ArrayList<DealItem> getListDeals(String provinceName,
			String cProvinces, String cate) {
		ServiceInputProperty params = new ServiceInputProperty();
		Log.e("getListDeals", "getListDeals");
		// Example: getListDeals("999999", "12", "3") requests get-deals/shop.json with
		// cProvince=999999 and cate=3, whatever cProvinces held.
		if ("999999".equals(provinceName)) {
			provinceName = "shop";
			cProvinces = "999999";
		}
		params.setUrl("get-deals/" + provinceName + ".json?client_id="
				+ this.getClientId() + "&cProvince=" + cProvinces + "&cate="
				+ cate);
		ArrayList<DealItem> items = ServiceConn
				.getServerData("deals", params, DealItem.class);
		Log.e("getListDeals", "size " + items.size());
		return items;
	}

	@Override
	public ArrayList<DealItem> getListDeals(String provinceName,
			String cProvinces) {
		// Same query without the cate parameter and without the 999999 remapping.
		ServiceInputProperty params = new ServiceInputProperty();
		params.setUrl("get-deals/" + provinceName + ".json?client_id="
				+ this.getClientId() + "&cProvince=" + cProvinces);
		return ServiceConn.getServerData("deals", params, DealItem.class);
	}

}
