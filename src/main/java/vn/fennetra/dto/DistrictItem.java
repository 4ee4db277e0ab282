/*
 * Holds a district id and title; toString returns the title for display.
 */
package vn.fennetra.dto;

public class DistrictItem extends BaseData {
    public String id;
    public String title;

    @Override
    public String toString() {
        return title;
    }
}
