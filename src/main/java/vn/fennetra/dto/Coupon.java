/*
 * Holds a coupon's expired, sendTime and use values as plain strings.
 */
package vn.fennetra.dto;

public class Coupon extends BaseData {
    public String expired;
    public String sendTime;
    public String use;
}
