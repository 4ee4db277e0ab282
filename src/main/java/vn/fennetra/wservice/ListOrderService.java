/*
 * Fetches a page of the session's orders from order.json, with the action, filters and code_check
 * values passed through unencoded and a fixed limit of 15 per request.
 */
package vn.fennetra.wservice;

import java.util.ArrayList;

import vn.fennetra.dto.OrderItem;
import vn.fennetra.dto.ServiceInputProperty;

/**
 * Service order, các phiếu mua hàng.
 * 
 */
public class ListOrderService extends BaseService implements IListOrderService {

	public ListOrderService() {
	}

	@Override
	public ArrayList<OrderItem> getListOrder(String sessionId, String action, String filters, String code_check, String page) {
		ServiceInputProperty params = new ServiceInputProperty();
		String numPage = "";
		// An empty page omits page_no; page must not be null, since equals is called on it.
		if(!page.equals("")){
			numPage = "&page_no="+page;
		}
		params.setUrl("order.json?client_id=" + this.getClientId() + "&session_id="+sessionId+"&action="+action+"&filters="+filters+"&code_check="+code_check+"&limit=15"+numPage);
		return ServiceConn.getServerData("orders", params, OrderItem.class);
	}
	
}
