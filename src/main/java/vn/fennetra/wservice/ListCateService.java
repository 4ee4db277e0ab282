/*
 * Fetches one province's categories in a single GET, with the client id and the province in the
 * query.
 */
package vn.fennetra.wservice;

import java.util.ArrayList;

import vn.fennetra.dto.CategoriesItem;
import vn.fennetra.dto.ServiceInputProperty;

public class ListCateService extends BaseService implements IListCateService {

	public ListCateService() {
	}

	@Override
	public ArrayList<CategoriesItem> getListCate(String cProvince) {
		ServiceInputProperty params = new ServiceInputProperty();
		// The categories of one province, read from the "categories" key.
		params.setUrl("get-cate.json?client_id=" + this.getClientId()
				+ "&province=" + cProvince);

		// Passes on ServiceConn's null on failure; cProvince is appended to the query as given, so
		// it must already be fit for a URL.
		return ServiceConn.getServerData("categories", params, CategoriesItem.class);
	}

}
