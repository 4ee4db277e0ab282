/*
 * Declares the paged order list call; every argument, page included, passes as a string with the
 * session id.
 */
package vn.fennetra.wservice;

import java.util.ArrayList;

import vn.fennetra.dto.OrderItem;

public interface IListOrderService extends IBaseService {

	ArrayList<OrderItem> getListOrder(String sessionId, String action, String filters, String code_check, String page);
}
