/*
 * Fetches the districts of one province: the province id goes into the path as district/<id>.json,
 * and the client id is added as a query parameter.
 */
package vn.fennetra.wservice;

import java.util.ArrayList;

import vn.fennetra.dto.DistrictItem;
import vn.fennetra.dto.ServiceInputProperty;

public class ListDistrictService extends BaseService implements
		IListDistrictService {

	public ListDistrictService() {
	}

	@Override
	public ArrayList<DistrictItem> getListDistrict(String provinceId) {
		ServiceInputProperty params = new ServiceInputProperty();
		params.setUrl("district/" + provinceId + ".json?client_id="
				+ this.getClientId());

		return ServiceConn.getServerData("districts", params, DistrictItem.class);
	}

}
