/*
 * Holds one purchase result: order ids, prices, remaining gold, error text and delivery details,
 * all as strings.
 */
package vn.fennetra.dto;

public class BuyItem extends BaseData {
    public String orderId;
    public String totalPrice;
    public String support;
    public String goldRemain;
    public String error;
    public String orderCode;
    public String fullName;
    public String phone;
    public String city;
    public String district;
    public String address;
    public String price;
    public String quantity;
    public String itemId;
}
