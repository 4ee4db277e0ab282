/*
 * Declares the call that fetches a deal's detail by province and deal id; ListDealDetailService
 * implements it.
 */
package vn.fennetra.wservice;

import java.util.ArrayList;

import vn.fennetra.dto.DealDetailItem;

public interface IListDealDetailService extends IBaseService {

	ArrayList<DealDetailItem> getListDealDetail(String cProvince, String id);
}
