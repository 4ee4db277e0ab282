/*
 * Holds a favorited deal's summary as strings, with options and fees left as org.json values;
 * unlike DealDetailItem it has expiresAt but no descriptions, notices or medium and large images.
 */
package vn.fennetra.dto;

import org.json.JSONArray;
import org.json.JSONObject;

public class DealFavoriteDetailItem extends BaseData {
    public String id;
    public String title;
    public String shortTitle;
    public String smallImage;
    public String currency;
    public String webLink;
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
    public String expiresAt;
    public String provinceId;
}
