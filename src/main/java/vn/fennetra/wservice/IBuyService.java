/*
 * Declares the buy call: the order, delivery and contact fields all pass as strings along with a
 * session id. The result comes back both as the returned list and through a listener that reports
 * success or one BUY_ERROR reason.
 */
package vn.fennetra.wservice;

import java.util.ArrayList;

import vn.fennetra.dto.BuyItem;

public interface IBuyService extends IBaseService {

	ArrayList<BuyItem> getBuyItem(String buy_method, String ship, String note, String price, String total_price,
			String quantity, String item_id, String full_name, String email, String phone, String district,
			String office_id, String city, String address, String street, String ward, String session_id,
			String title, String cProvince, IOnBuyCheckingCompleted onCompleteListener);

	public interface IOnBuyCheckingCompleted {

		void onCompleted(boolean success, BUY_ERROR result);

		public enum BUY_ERROR {
			NO_INTERNET_CONNECTION, TIMEOUT, ERROR, INVALID_PARAM, INVALID_EMAIL, INVALID_ADDRESS, INVALID_ITEM,
			INVALID_PHONE, INVALID_PROVINCE, INVALID_PROVINCE_BUY, INVALID_PRICE, INVALID_QUANTITY,
			INVALID_TOTAL_PRICE, ITEM_EXPRIRED, NOT_ENOUGH_GOLD, OUT_OF_STOCK, BLOCK, UNACTIVATE
		}
	}
}
