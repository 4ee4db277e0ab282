/*
 * Holds a deal link entry: title, URL, id and province as strings.
 */
package vn.fennetra.dto;

public class ListAllDeal extends BaseData {
	public String title;
	public String url;
	public String id;
	public String province;
}
