/*
 * Declares the argument-free call for the full deal list; ListAllDealService implements it.
 */
package vn.fennetra.wservice;

import java.util.ArrayList;

import vn.fennetra.dto.ListAllDeal;

public interface IListAllDealService extends IBaseService {

	ArrayList<ListAllDeal> getListAllDeals();
}
