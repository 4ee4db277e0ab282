/*
 * Declares three profile updates that each report success as a boolean: contact details, address,
 * and a combined update that also carries the current and a new password.
 */
package vn.fennetra.wservice;

public interface IUpdateInforCustomerService extends IBaseService {

	boolean updateUserInfor(String fullname, String cellphone, String email);

	boolean updateUserAddress(String address, String street, String titleProvince, String titleDistrict);

	boolean updateUserAfterActive(String fullname, String password, String newPassword, String address, String street, String titleProvince, String titleDistrict);
}
