/*
 * Holds one point balance change with point_before, point and point_after values.
 */
package vn.fennetra.dto;

public class RewardItem extends BaseData {
	public String reason;
	public String point_before;
	public String point;
	public String point_after;
	public String created;
	public String dau;
	public String createdFormat;
}
