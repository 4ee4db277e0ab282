/*
 * Holds a payment result with the same string fields as BuyItem except error: order ids, prices,
 * gold left and delivery details.
 */
package vn.fennetra.dto;

public class PaymentItem extends BaseData {
    public String orderId;
    public String totalPrice;
    public String support;
    public String goldRemain;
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
