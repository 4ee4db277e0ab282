/*
 * Signs in with a Facebook account: it computes an MD5 check over the client id argument, email
 * and Facebook id plus a fixed suffix, then sends all three URL-encoded to faceLogin.json.
 */
package vn.fennetra.wservice;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import vn.fennetra.dto.LoginItem;
import vn.fennetra.dto.ServiceInputProperty;
import vn.fennetra.utils.Utils;

public class LoginFacebookService extends BaseService implements ILoginFacebookService {

	public LoginFacebookService() {
	}
	
	@Override
	public ArrayList<LoginItem> getLoginItem(String client_id, String email, String face_id) {
		// The hash uses the client_id argument, whereas the URL below carries getClientId().
		String check = Utils.md5(client_id +email+ face_id +"-YOUR_CHECK_SALT");
		ServiceInputProperty params = new ServiceInputProperty();
		params.setUrl("faceLogin.json?client_id="+this.getClientId()+"&email="+encodeParam(email)+"&faceid="+encodeParam(face_id)+"&check="+encodeParam(check));
		return ServiceConn.getServerData(null, params, LoginItem.class);

	}

	private static String encodeParam(String value) {
		try {
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

}
