/*
 * Fetches the full province list from province.json, sending only the client id, and reads the
 * provinces key into ProvincesItem objects through ServiceConn.
 */
package vn.fennetra.wservice;

import java.util.ArrayList;

import vn.fennetra.dto.ProvincesItem;
import vn.fennetra.dto.ServiceInputProperty;

public class ListProvinceService extends BaseService implements
		IListProvinceService {

	public ListProvinceService() {
	}

	@Override
	public ArrayList<ProvincesItem> getListProvince() {
		ServiceInputProperty params = new ServiceInputProperty();
		params.setUrl("province.json?client_id=" + this.getClientId());

		return ServiceConn.getServerData("provinces", params, ProvincesItem.class);
	}

}
