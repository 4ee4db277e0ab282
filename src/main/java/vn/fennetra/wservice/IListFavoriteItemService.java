/*
 * Declares reading the favorite list and changing it by an action and deal id, with the changed
 * list returned.
 */
package vn.fennetra.wservice;

import java.util.ArrayList;

import vn.fennetra.dto.FavoriteItem;

public interface IListFavoriteItemService extends IBaseService {

	ArrayList<FavoriteItem> getListFavoriteItem();

	ArrayList<FavoriteItem> updateListFavoriteItem(String action, String idDeal);
}
