/*
 * Holds one cart line as strings, plus its meta option list and total rows.
 */
package vn.fennetra.dto;

import java.util.ArrayList;

public class CartItem extends BaseData {
    public String id;
    public String title;
    public String meta;
    public String[] optionTitle;
    public String image;
    public String amount;
    public String total;
    public ArrayList<MetaItem> lstMeta;
    public ArrayList<CartTotalItem> lstTotal;
}
