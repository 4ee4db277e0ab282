/*
 * Holds a province id, title and support data as raw JSON; toString returns the title for display.
 */
package vn.fennetra.dto;

import org.json.JSONObject;

public class ProvincesItem extends BaseData {
    public String id;
    public String title;
    public String numberId;
    public JSONObject support;
    public String name_facebook;

    @Override
    public String toString() {
        return title;
    }
}
