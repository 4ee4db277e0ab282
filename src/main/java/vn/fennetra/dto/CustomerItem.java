/*
 * Holds customer account and address fields as strings; it neither extends BaseData nor implements
 * Serializable, unlike most holders here.
 */
package vn.fennetra.dto;

public class CustomerItem  {
    public String client_id;
    public String session_id;
    public String password;
    public String new_password;
    public String re_password;
    public String gender;
    public String full_name;
    public String city;
    public String district;
    public String numHouse;
    public String ward;
    public String street;
}
