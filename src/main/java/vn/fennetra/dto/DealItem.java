/*
 * Holds a deal summary for lists and moves it between Android components either way: Serializable
 * through BaseData and Parcelable through writeToParcel, readFromParcel and CREATOR. The parcel
 * format is positional, so writeToParcel and readFromParcel must keep the same fields in the same
 * order and types.
 */
package vn.fennetra.dto;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class DealItem extends BaseData implements Parcelable{
    /**
     * DealItem's own stream version id, separate from the one in BaseData.
     */
    private static final long serialVersionUID = 1L;
    public String id;
    public String title;
    public String meta;
    public String itemProvince;
    public String provinceId;
    public String shortTitle;
    public String webLink;
    public String currency;
    public String smallImage;
    public String mediumImage;
    public String largeImage;
    public String discountPercent;
    public String is_hot;
    public ArrayList<PriceItem> options;
    public String feeCod;
    public String feeShipping;
    public String minimumPerOrder;
    public String maximumPerOrder;
    public String quantity;
    public String minimumPurchaseQuantity;
    public String soldQuantity;
    public String remainingQuantity;
    public String status;
    public String startAt;
    public String expiresAt;
    public String titleCat;

    /**
     * Used when the fields are filled in directly rather than from a parcel.
     */
    public DealItem() {
    }

    /**
     * Rebuilds an instance from a parcel; CREATOR calls this.
     */
    public DealItem(Parcel in) {
        readFromParcel(in);
    }

    @Override
    public int describeContents() {
        // Zero means the contents hold no file descriptors.
        return 0;
    }

    /**
     * Writes each field in a fixed order; meta and titleCat are not written, so they come back
     * null after a parcel round trip.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(itemProvince);
        dest.writeString(provinceId);
        dest.writeString(shortTitle);
        dest.writeString(webLink);
        dest.writeString(currency);
        dest.writeString(smallImage);
        dest.writeString(mediumImage);
        dest.writeString(largeImage);
        dest.writeString(discountPercent);
        dest.writeString(is_hot);
        // writeList writes the size and then each element through writeValue; PriceItem is not
        // Parcelable, so each entry is written as a Serializable through BaseData, and a null list
        // is read back as an empty one.
        dest.writeList(options);
        dest.writeString(feeCod);
        dest.writeString(feeShipping);
        dest.writeString(minimumPerOrder);
        dest.writeString(maximumPerOrder);
        dest.writeString(quantity);
        dest.writeString(minimumPurchaseQuantity);
        dest.writeString(soldQuantity);
        dest.writeString(remainingQuantity);
        dest.writeString(status);
        dest.writeString(startAt);
        dest.writeString(expiresAt);
    }
    
    /**
     * Reads the fields back in exactly the order writeToParcel wrote them; adding a field means
     * changing both methods at the same position.
     */
    private void readFromParcel(Parcel in) {
        id = in.readString();
        title = in.readString();
        itemProvince = in.readString();
        provinceId = in.readString();
        shortTitle = in.readString();
        webLink = in.readString();
        currency = in.readString();
        smallImage = in.readString();
        mediumImage = in.readString();
        largeImage = in.readString();
        discountPercent = in.readString();
        is_hot = in.readString();
        // readList fills an existing list, so one has to be there first
        options = new ArrayList<PriceItem>();
        // DealItem's class loader resolves the PriceItem class while the list entries are
        // deserialized.
        in.readList(options, DealItem.class.getClassLoader());
        feeCod = in.readString();
        feeShipping = in.readString();
        minimumPerOrder = in.readString();
        maximumPerOrder = in.readString();
        quantity = in.readString();
        minimumPurchaseQuantity = in.readString();
        soldQuantity = in.readString();
        remainingQuantity = in.readString();
        status = in.readString();
        startAt = in.readString();
        expiresAt = in.readString();
    }
    
    
    /**
     * Android finds this static field by its name CREATOR; it rebuilds single items through the
     * Parcel constructor and allocates typed arrays.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public DealItem createFromParcel(Parcel in) {
            return new DealItem(in);
        }
 
        public DealItem[] newArray(int size) {
            return new DealItem[size];
        }
    };
}
