/*
 * Drives account sign-up against one endpoint, registerActive.json, choosing the step through the
 * action parameter: register sends email and phone, active sends the email with the received code,
 * and resend asks for the code again. The first two return RegisterItem lists; resend returns the
 * string from ServiceConn.getDataResend.
 */
package vn.fennetra.wservice;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import vn.fennetra.dto.RegisterItem;
import vn.fennetra.dto.ServiceInputProperty;

public class RegisterService extends BaseService implements IRegisterService{
	
	public RegisterService(){
		
	}

	@Override
	public ArrayList<RegisterItem> getRegisterItem(String email, String mobile) {
		ServiceInputProperty params = new ServiceInputProperty();
		params.setUrl("registerActive.json?client_id="+this.getClientId()+"&action=register&email="+encodeParam(email)+"&phone="+encodeParam(mobile));
		return ServiceConn.getServerData(null, params, RegisterItem.class);
	}

	@Override
	public ArrayList<RegisterItem> getActiveItem(String email, String code) {
		ServiceInputProperty params = new ServiceInputProperty();
		// The activation code travels in the pass parameter.
		params.setUrl("registerActive.json?client_id="+this.getClientId()+"&action=active&email="+encodeParam(email)+"&pass="+encodeParam(code));
		return ServiceConn.getServerData(null, params, RegisterItem.class);
	}

	@Override
	public String getReActive(String email) {
		ServiceInputProperty params = new ServiceInputProperty();
		params.setUrl("registerActive.json?client_id="+this.getClientId()+"&action=resend&email="+encodeParam(email));
		return ServiceConn.getDataResend(params);
	}

	private static String encodeParam(String value) {
		try {
			// A null argument is sent as the text null, since String.valueOf runs before encoding.
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

}
