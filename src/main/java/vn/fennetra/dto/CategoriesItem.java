/*
 * Holds a category's id, title, language, links, count and SEO texts as strings.
 */
package vn.fennetra.dto;

public class CategoriesItem extends BaseData {
    public String title;
    public String id;
    public String lang;
    public String link;
    public String linkWeb;
    public String num;
    public String seo_title;
    public String seo_description;
}
