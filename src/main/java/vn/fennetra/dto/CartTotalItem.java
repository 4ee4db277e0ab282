/*
 * Holds one title and name string pair for a cart total row.
 */
package vn.fennetra.dto;

public class CartTotalItem extends BaseData {
    public String title;
    public String name;
}
