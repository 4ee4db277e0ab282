/*
 * Holds a login response: success and error values, profile and address fields, avatars in three
 * sizes, gold, points and the session id, all as strings.
 */
package vn.fennetra.dto;

public class LoginItem extends BaseData {
    public String success;
    public String error;
    public String id;
    public String email;
    public String is_active_mail;
    public String gold;
    public String fullName;
    public String gender;
    public String phone;
    public String city;
    public String district;
    public String street;
    public String ward;
    public String address;
    public String smallAvatar;
    public String largeAvatar;
    public String mediumAvatar;
    public String points;
    public String lastLogin;
	public String sessionId;
	
}
