/*
 * Holds a registration response's success, errno and error text.
 */
package vn.fennetra.dto;

public class RegisterItem extends BaseData {
    public String success;
    public String errno;
    public String error;
}
