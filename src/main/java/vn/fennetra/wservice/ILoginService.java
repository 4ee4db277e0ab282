/*
 * Declares e-mail and password login; the result is both returned and reported to a listener as
 * success or one LOGIN_ERROR reason.
 */
package vn.fennetra.wservice;

import java.util.ArrayList;

import vn.fennetra.dto.LoginItem;

public interface ILoginService extends IBaseService {

	ArrayList<LoginItem> getLoginItem(String email, String pwd, String check, IOnLoginCheckingCompleted onCompleteListener);

	public interface IOnLoginCheckingCompleted {

		void onCompleted(boolean success, LOGIN_ERROR err);

		public enum LOGIN_ERROR {
			NO_INTERNET_CONNECTION, TIMEOUT, ERROR, INVALID_PARAM, INVALID_EMAIL, UNACTIVATE, ERROR_PASS, BLOCK
		}
	}
}
