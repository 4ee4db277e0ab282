/*
 * Performs an email and password login and reports the outcome both through its return value and
 * an optional listener. It checks connectivity, sends the URL-encoded email, password and
 * caller-supplied check to login.json, then maps the first item's error text to a LOGIN_ERROR
 * value. Success stores the returned session id in GlobalVariable.sessionId and calls the listener
 * with true.
 */
package vn.fennetra.wservice;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import vn.fennetra.dto.LoginItem;
import vn.fennetra.dto.ServiceInputProperty;
import vn.fennetra.utils.GlobalVariable;

public class LoginService extends BaseService implements ILoginService {
	
	public LoginService(){
		
	}

	@Override
	public ArrayList<LoginItem> getLoginItem(String email, String pwd, String check, IOnLoginCheckingCompleted onCompleteListener) {
		ArrayList<LoginItem> pi = new ArrayList<LoginItem>();
		// With no listener, connectivity is not checked and the request goes ahead.
		if(!isInternetAvailable() && onCompleteListener != null){
			onCompleteListener.onCompleted(false, IOnLoginCheckingCompleted.LOGIN_ERROR.NO_INTERNET_CONNECTION);
			return null;
		}
		ServiceInputProperty params = new ServiceInputProperty();
		params.setUrl("login.json?client_id="+this.getClientId()+"&email="+encodeParam(email)+"&pass="+encodeParam(pwd)+"&check="+encodeParam(check));
		pi = ServiceConn.getServerData(null, params, LoginItem.class);
		// A null result from ServiceConn is reported as TIMEOUT.
		if(pi == null){
			if (onCompleteListener != null) {
				onCompleteListener.onCompleted(false, IOnLoginCheckingCompleted.LOGIN_ERROR.TIMEOUT);
			}
			return null;
		}
		String err = null;
		if(pi.size() > 0){
			err = pi.get(0).error;
		}else{
			if (onCompleteListener != null) {
				onCompleteListener.onCompleted(false, IOnLoginCheckingCompleted.LOGIN_ERROR.ERROR);
				return null;
			}
		}
		// Each known error text returns null only when a listener is present; with no listener, or
		// an unrecognised text, the list holding the error item is returned as is.
		if(err != null){
			if(err.equals("invalid param")){
				if (onCompleteListener != null) {
					onCompleteListener.onCompleted(false, IOnLoginCheckingCompleted.LOGIN_ERROR.INVALID_PARAM);
					return null;
				}
			}
			if(err.equals("invalid email")){
				if (onCompleteListener != null) {
					onCompleteListener.onCompleted(false, IOnLoginCheckingCompleted.LOGIN_ERROR.INVALID_EMAIL);
					return null;
				}
			}
			if(err.equals("un active")){
				if (onCompleteListener != null) {
					onCompleteListener.onCompleted(false, IOnLoginCheckingCompleted.LOGIN_ERROR.UNACTIVATE);
					return null;
				}
			}		
			if(err.equals("error pass")){
				if (onCompleteListener != null) {
					onCompleteListener.onCompleted(false, IOnLoginCheckingCompleted.LOGIN_ERROR.ERROR_PASS);
					return null;
				}
			}
			// For example, an error of "block" with a listener calls onCompleted(false, BLOCK) and
			// returns null.
			if(err.equals("block")){
				if (onCompleteListener != null) {
					onCompleteListener.onCompleted(false, IOnLoginCheckingCompleted.LOGIN_ERROR.BLOCK);
					return null;
				}
			}
			if(err.equals("error")){
				if (onCompleteListener != null) {
					onCompleteListener.onCompleted(false, IOnLoginCheckingCompleted.LOGIN_ERROR.ERROR);
					return null;
				}
			}			
		}else if(pi.size() > 0){
			// Only a first item with no error sets GlobalVariable.sessionId; an empty list with no
			// listener is returned as it is.
			GlobalVariable.sessionId = pi.get(0).sessionId;
			if (onCompleteListener != null) {
				onCompleteListener.onCompleted(true, null);
			}
		}
		return pi;

	}

	/**
	 * A null value becomes the text null through String.valueOf before encoding.
	 */
	private static String encodeParam(String value) {
		try {
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

}
