package vn.fennetra.wservice;

import java.util.ArrayList;

import vn.fennetra.dto.ServiceInputProperty;
import vn.fennetra.dto.UpdateItem;

public class DataUpdateService extends BaseService implements
		IDataUpdateService {

	public DataUpdateService() {
	}

	@Override
	public ArrayList<UpdateItem> getUpdateInfo() {
		ServiceInputProperty params = new ServiceInputProperty();
		// One object with the newest version of the app.
		params.setUrl("check-update.json?client_id=" + this.getClientId());

		ArrayList<UpdateItem> items = (ArrayList<UpdateItem>) ServiceConn
				.getServerData(null, params, UpdateItem.class);
		return items;
	}

}
