/*
 * Value object: title is the text a toString-based adapter row shows, and filters is only stored
 * here for the code that reads it.
 */
package vn.fennetra.dto;

/**
 * One entry of the order filter spinner: the title shown and the filters code sent with the
 * order list request.
 */
public class OrderMenu extends BaseData {
    public String title;
    public String filters;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setFilters(String filters) {
        this.filters = filters;
    }

    /**
     * Returns title, so the spinner row shows it.
     */
    @Override
    public String toString() {
        return title;
    }
}
