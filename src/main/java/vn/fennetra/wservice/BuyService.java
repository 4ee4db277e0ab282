package vn.fennetra.wservice;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import vn.fennetra.dto.BuyItem;
import vn.fennetra.dto.ServiceInputProperty;
import vn.fennetra.wservice.IBuyService.IOnBuyCheckingCompleted.BUY_ERROR;

public class BuyService extends BaseService implements IBuyService {

	public BuyService(){
	}

	/**
	 * As in LoginService, with a listener every failure is reported through it and null is
	 * returned, so the caller opens the success page only for a real order. Success calls
	 * onCompleted(true, null) and returns the list.
	 */
	@Override
	public ArrayList<BuyItem> getBuyItem(String buy_method, String ship, String note, String price, String total_price,
			String quantity, String item_id, String full_name, String email, String phone, String district,
			String office_id, String city, String address, String street, String ward, String session_id,
			String title, String cProvince, IOnBuyCheckingCompleted onCompleteListener) {
		if(!isInternetAvailable() && onCompleteListener != null){
			onCompleteListener.onCompleted(false, BUY_ERROR.NO_INTERNET_CONNECTION);
			return null;
		}
		ServiceInputProperty params = new ServiceInputProperty();
		params.setUrl("buy.json?client_id="+this.getClientId()+"&buy_method="+encodeParam(buy_method)+"&ship="+encodeParam(ship)
				+"&note="+encodeParam(note)+"&price="+encodeParam(price)+"&total_price="+encodeParam(total_price)
				+"&quantity="+encodeParam(quantity)+"&item_id="+encodeParam(item_id)+"&full_name="+encodeParam(full_name)
				+"&email="+encodeParam(email)+"&phone="+encodeParam(phone)+"&district="+encodeParam(district)
				+"&office_id="+encodeParam(office_id)+"&city="+encodeParam(city)+"&address="+encodeParam(address)
				+"&street="+encodeParam(street)+"&ward="+encodeParam(ward)+"&session_id="+encodeParam(session_id)
				+"&title="+encodeParam(title)+"&cProvince="+encodeParam(cProvince));
		ArrayList<BuyItem> pi = (ArrayList<BuyItem>) ServiceConn.getServerData(null, params, BuyItem.class);
		// A null list from getServerData is reported as TIMEOUT, an empty one as ERROR.
		if(pi == null){
			if (onCompleteListener != null) {
				onCompleteListener.onCompleted(false, BUY_ERROR.TIMEOUT);
			}
			return null;
		}
		if(pi.size() == 0 || pi.get(0).error != null){
			if (onCompleteListener != null) {
				onCompleteListener.onCompleted(false, pi.size() == 0 ? BUY_ERROR.ERROR : getBuyError(pi.get(0).error));
				return null;
			}
		}else if (onCompleteListener != null) {
			onCompleteListener.onCompleted(true, null);
		}
		return pi;
	}

	/**
	 * Each known error string maps to one BUY_ERROR; any other string is ERROR.
	 */
	private static BUY_ERROR getBuyError(String err) {
		switch (err) {
		case "invalid param": return BUY_ERROR.INVALID_PARAM;
		case "invalid email": return BUY_ERROR.INVALID_EMAIL;
		case "invalid address": return BUY_ERROR.INVALID_ADDRESS;
		case "invalid item": return BUY_ERROR.INVALID_ITEM;
		case "invalid phone": return BUY_ERROR.INVALID_PHONE;
		case "invalid province": return BUY_ERROR.INVALID_PROVINCE;
		case "invalid province buy": return BUY_ERROR.INVALID_PROVINCE_BUY;
		case "invalid price": return BUY_ERROR.INVALID_PRICE;
		case "invalid quantity": return BUY_ERROR.INVALID_QUANTITY;
		case "invalid total price": return BUY_ERROR.INVALID_TOTAL_PRICE;
		case "item expired": return BUY_ERROR.ITEM_EXPRIRED;
		case "not enough gold": return BUY_ERROR.NOT_ENOUGH_GOLD;
		case "out of stock": return BUY_ERROR.OUT_OF_STOCK;
		case "block": return BUY_ERROR.BLOCK;
		case "un active": return BUY_ERROR.UNACTIVATE;
		default: return BUY_ERROR.ERROR;
		}
	}

	private static String encodeParam(String value) {
		try {
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

}
