/*
 * Holds paging counters as strings: total pages, current page and total orders.
 */
package vn.fennetra.dto;

public class PageItem extends BaseData {
	public String totalPage;
	public String currentPage;
	public String totalOrder;
}
