/*
 * Reads and changes the signed-in customer's wish list through the drawWishList.json endpoint.
 * Both methods read GlobalVariable.cusInfo.sessionId, so cusInfo must be set before either is
 * called.
 */
package vn.fennetra.wservice;

import java.util.ArrayList;

import vn.fennetra.dto.FavoriteItem;
import vn.fennetra.dto.ServiceInputProperty;
import vn.fennetra.utils.GlobalVariable;

/**
 * Service lấy data cho favorite item.
 * 
 */
public class ListFavoriteItemService extends BaseService implements
		IListFavoriteItemService {

	public ListFavoriteItemService() {
	}

	/**
	 * Get list deal favorite..
	 */
	@Override
	public ArrayList<FavoriteItem> getListFavoriteItem() {
		ServiceInputProperty params = new ServiceInputProperty();
		// The list action sends an empty item_id and passes a null key to ServiceConn, while the
		// update call reads the items key.
		params.setUrl("drawWishList.json?client_id=" + this.getClientId()
				+ "&session_id=" + GlobalVariable.cusInfo.sessionId
				+ "&action=list&item_id=");
		return ServiceConn.getServerData(null, params, FavoriteItem.class);
	}

	@Override
	public ArrayList<FavoriteItem> updateListFavoriteItem(String action,
			String idDeal) {
		ServiceInputProperty params = new ServiceInputProperty();
		params.setUrl("drawWishList.json?client_id=" + this.getClientId()
				+ "&session_id=" + GlobalVariable.cusInfo.sessionId
				+ "&action=" + action + "&item_id=" + idDeal);
		return ServiceConn.getServerData("items", params, FavoriteItem.class);
	}

}
