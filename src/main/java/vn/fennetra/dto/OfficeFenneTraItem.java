/*
 * Holds an office's contact details; toString returns name, so adapter rows show it.
 */
package vn.fennetra.dto;

public class OfficeFenneTraItem extends BaseData {
    public String id;
    public String name;
    public String address;
    public String tel;
    public String fax;
    public String map;

    @Override
    public String toString() {
        return name;
    }
}
