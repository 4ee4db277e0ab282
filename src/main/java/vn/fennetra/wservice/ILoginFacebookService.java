/*
 * Declares a login call by client id, e-mail and face_id that returns LoginItem records.
 */
package vn.fennetra.wservice;

import java.util.ArrayList;

import vn.fennetra.dto.LoginItem;

public interface ILoginFacebookService extends IBaseService {

	ArrayList<LoginItem> getLoginItem(String client_id, String email, String face_id);
}
