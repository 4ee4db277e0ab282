/*
 * Holds a client id and session id pair as strings.
 */
package vn.fennetra.dto;

public class ContactItem extends BaseData {
    public String client_id;
    public String session_id;
}
