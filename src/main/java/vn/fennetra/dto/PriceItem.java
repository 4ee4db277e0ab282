/*
 * Holds one price option: id, raw amount and formatted amount text.
 */
package vn.fennetra.dto;

public class PriceItem extends BaseData {
    public String id;
    public String formattedAmount;
    public String amount;
}
