/*
 * Fetches the offices of one province from office/<id>.json, putting the province id string
 * straight into the path, and reads the office key into OfficeFenneTraItem objects.
 */
package vn.fennetra.wservice;

import java.util.ArrayList;

import vn.fennetra.dto.OfficeFenneTraItem;
import vn.fennetra.dto.ServiceInputProperty;

/**
 * Danh sách phòng mua chung.
 */
public class OfficeFenneTraService extends BaseService implements
		IOfficeFenneTraService {

	public OfficeFenneTraService() {
	}

	@Override
	public ArrayList<OfficeFenneTraItem> getOfficeFenneTra(
			String provinceStrID) {
		ServiceInputProperty params = new ServiceInputProperty();
		params.setUrl("office/" + provinceStrID + ".json?client_id="
				+ this.getClientId());

		return ServiceConn.getServerData("office", params, OfficeFenneTraItem.class);
	}
}
