/*
 * Declares the call for one province's category list, keyed by the cProvince string.
 */
package vn.fennetra.wservice;

import java.util.ArrayList;

import vn.fennetra.dto.CategoriesItem;

public interface IListCateService extends IBaseService {

	ArrayList<CategoriesItem> getListCate(String cProvince);
}
