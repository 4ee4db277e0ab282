/*
 * Sends customer profile changes to updateCus.json for the current session. Each public method
 * resolves province and district titles to numeric ids through Utils, builds the query from
 * URL-encoded text fields plus values cached in GlobalVariable.cusInfo for whatever the caller
 * does not pass, and hands it to update, which turns the reply into a boolean. Gender is always
 * sent as 1.
 */
package vn.fennetra.wservice;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import vn.fennetra.dto.LoginItem;
import vn.fennetra.dto.ProvincesItem;
import vn.fennetra.dto.ServiceInputProperty;
import vn.fennetra.utils.GlobalVariable;
import vn.fennetra.utils.Utils;

public class UpdateInforCustomerService extends BaseService	implements IUpdateInforCustomerService {

	public UpdateInforCustomerService() {
	}

	@Override
	public boolean updateUserInfor(String fullname, String cellphone, String email) {
		// The cached city and district titles are turned into numeric ids. An account whose city
		// matches no province (no address yet) sends null for both.
		ProvincesItem province = Utils.getProvinceByTitle(getContext(), GlobalVariable.cusInfo.city);
		String numProvinceId = province != null ? province.numberId : null;
		// The district lookup needs the province's string id together with the cached district
		// title.
		String numDistrictId = province != null ? Utils.getNumberIDDistrict(getContext(), province.id, GlobalVariable.cusInfo.district) : null;
		ServiceInputProperty params = new ServiceInputProperty();
		// Ward, street and house number come from the cached customer, so this call resends them
		// unchanged.
		params.setUrl("updateCus.json?client_id=" + this.getClientId()
				+ "&session_id=" + GlobalVariable.cusInfo.sessionId + "&full_name="
				+ convertStr2UrlParams(fullname) + "&phone=" + convertStr2UrlParams(cellphone) + "&gender=1&street=" + convertStr2UrlParams(GlobalVariable.cusInfo.street)
				+ "&ward=" + convertStr2UrlParams(GlobalVariable.cusInfo.ward) + "&numHouse=" + convertStr2UrlParams(GlobalVariable.cusInfo.address)
				+ "&city=" + numProvinceId + "&district="+ numDistrictId);
		// The cached full name is replaced before the request runs, so it holds the new value even
		// when update returns false.
		GlobalVariable.cusInfo.fullName = fullname;
		return update(params);
	}

	@Override
	public boolean updateUserAddress(String address, String street, String titleProvince, String titleDistrict) {
		// Here titleProvince must match a province, otherwise province.numberId throws
		// NullPointerException.
		ProvincesItem province = Utils.getProvinceByTitle(getContext(), titleProvince);
		String numProvinceId = province.numberId;
		String numDistrictId = Utils.getNumberIDDistrict(getContext(), province.id, titleDistrict);
		ServiceInputProperty params = new ServiceInputProperty();
		// No phone parameter is sent, and ward is taken from the cached customer.
		params.setUrl("updateCus.json?client_id=" + this.getClientId()
				+ "&session_id=" + GlobalVariable.cusInfo.sessionId + "&full_name="
				+ convertStr2UrlParams(GlobalVariable.cusInfo.fullName) + "&gender=1&street=" + convertStr2UrlParams(street)
				+ "&ward=" + convertStr2UrlParams(GlobalVariable.cusInfo.ward) + "&numHouse=" + convertStr2UrlParams(address)
				+ "&city=" + numProvinceId + "&district="	+ numDistrictId);
		return update(params);
	}
	
	/**
	 * Returns true only when a non-empty list comes back and Utils.isNull does not flag the first
	 * item's success field.
	 */
	private boolean update(ServiceInputProperty params){
		ArrayList<LoginItem> items = ServiceConn.getServerData(null, params, LoginItem.class);
		if(items != null && items.size() > 0 && !Utils.isNull(items.get(0).success)){
			return true;
		}
		return false;
	}
	
	private String convertStr2UrlParams(String param){
		try {
			// Example: a b&c encodes to a+b%26c. The param goes to URLEncoder.encode without a
			// null check.
			return URLEncoder.encode(param, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public boolean updateUserAfterActive(String fullname, String password, String newPassword, String address, String street, String titleProvince, String titleDistrict) {
		// Same province precondition as updateUserAddress.
		ProvincesItem province = Utils.getProvinceByTitle(getContext(), titleProvince);
		String numProvinceId = province.numberId;
		String numDistrictId = Utils.getNumberIDDistrict(getContext(), province.id, titleDistrict);
		ServiceInputProperty params = new ServiceInputProperty();
		// newPassword is sent twice, as new_password and re_password, with the current password in
		// password.
		params.setUrl("updateCus.json?client_id=" + this.getClientId()
				+ "&session_id=" + GlobalVariable.cusInfo.sessionId + "&full_name="
				+ convertStr2UrlParams(fullname) + "&gender=1&password=" + convertStr2UrlParams(password) + "&new_password="
				+ convertStr2UrlParams(newPassword) + "&re_password=" + convertStr2UrlParams(newPassword) + "&street=" + convertStr2UrlParams(street)
				+ "&ward=" + convertStr2UrlParams(GlobalVariable.cusInfo.ward) + "&numHouse=" + convertStr2UrlParams(address)
				+ "&city=" + numProvinceId + "&district="	+ numDistrictId);
		return update(params);
	}

}
