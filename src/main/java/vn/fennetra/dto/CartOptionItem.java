/*
 * Holds a cart option's title and its spinner label texts.
 */
package vn.fennetra.dto;

public class CartOptionItem extends BaseData {
    public String title;
    public String spinnerTitle;
    public String spinnerTitleSelected;
}
