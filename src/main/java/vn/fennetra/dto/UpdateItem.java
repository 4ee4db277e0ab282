/*
 * Holds an isUpdate value and a version, both as strings.
 */
package vn.fennetra.dto;

public class UpdateItem extends BaseData {
    public String isUpdate;
    public String version;
}
