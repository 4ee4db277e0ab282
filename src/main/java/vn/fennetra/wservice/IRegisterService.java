/*
 * Declares registering by e-mail and mobile, activating by e-mail and code, and getReActive by
 * e-mail, which returns a string.
 */
package vn.fennetra.wservice;

import java.util.ArrayList;

import vn.fennetra.dto.RegisterItem;

public interface IRegisterService extends IBaseService {

	ArrayList<RegisterItem> getRegisterItem(String email, String mobile);

	ArrayList<RegisterItem> getActiveItem(String email, String code);

	String getReActive(String email);
}
