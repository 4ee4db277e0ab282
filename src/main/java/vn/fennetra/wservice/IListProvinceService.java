/*
 * Declares the argument-free call that fetches the province list.
 */
package vn.fennetra.wservice;

import java.util.ArrayList;

import vn.fennetra.dto.ProvincesItem;

public interface IListProvinceService extends IBaseService {

	ArrayList<ProvincesItem> getListProvince();
}
