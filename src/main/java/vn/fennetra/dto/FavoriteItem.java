/*
 * Holds success, error, items, number and empty response values as strings.
 */
package vn.fennetra.dto;

public class FavoriteItem extends BaseData {
    public String success;
    public String error;
    public String items;
    public String number;
    public String empty;
}
