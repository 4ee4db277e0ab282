/*
 * Holds an id and title; toString returns the title for adapters.
 */
package vn.fennetra.dto;

public class MetaItem extends BaseData {
    public String id;
    public String title;

    @Override
    public String toString() {
        return title;
    }
}
