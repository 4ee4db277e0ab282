/*
 * Declares deal list calls by province name and cProvinces, with or without a cate argument that
 * narrows the list.
 */
package vn.fennetra.wservice;

import java.util.ArrayList;

import vn.fennetra.dto.DealItem;

public interface IListDealService extends IBaseService {

	ArrayList<DealItem> getListDeals(String provinceName, String cProvinces, String cate);

	ArrayList<DealItem> getListDeals(String provinceName, String cProvinces);
}
