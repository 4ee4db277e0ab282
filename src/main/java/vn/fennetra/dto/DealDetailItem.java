/*
 * Holds the full detail of one deal: texts, image URLs, quantity limits and counts as strings,
 * with options, fees and province left as raw org.json values.
 */
package vn.fennetra.dto;

import org.json.JSONArray;
import org.json.JSONObject;

public class DealDetailItem extends BaseData {
    public String id;
    public String title;
    public String meta;
    public String shortTitle;
    public String shortDescription;
    public String smallImage;
    public String mediumImage;
    public String largeImage;
    public String currency;
    public String webLink;
    public String provinceId;
    public String itemProvince;
    public String discountPercent;
    public JSONArray options;
    public JSONObject feeCod;
    public JSONObject feeShipping;
    public String minimumPerOrder;
    public String maximumPerOrder;
    public String quantity;
    public String minimumPurchaseQuantity;
    public String soldQuantity;
    public String remainingQuantity;
    public String status;
    public String startAt;
    /**
     * UserConditionActionPopup renders this as HTML and overwrites an empty value with a
     * placeholder text.
     */
    public String tempsOfUse;
    public String notice;
    public String description;
    public JSONObject province;
}
