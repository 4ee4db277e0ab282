/*
 * Holds one order row as strings: ids, images, title, total price, order and group codes, creation
 * and expiry times, coupons and address.
 */
package vn.fennetra.dto;

public class OrderItem extends BaseData {
    public String id;
    public String pType;
    public String image;
    public String itemTitle;
    public String item_id;
    public String total_price;
    public String order_code;
    public String created;
    public String toTable;
    public String coupons;
    public String expired;
    public String address;
    public String tinhtrang;
    public String group_code;
    public String image_small;
}
