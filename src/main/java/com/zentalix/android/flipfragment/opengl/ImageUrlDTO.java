/*
 * Parcelable holder for a URL string, an integer position and a boolean view flag. CREATOR
 * rebuilds instances from a Parcel, and writeToParcel writes the three fields in the order that
 * the Parcel constructor reads them.
 */
package com.zentalix.android.flipfragment.opengl;

import android.os.Parcel;
import android.os.Parcelable;

public class ImageUrlDTO implements Parcelable {
    public static final Creator<ImageUrlDTO> CREATOR = new Creator<ImageUrlDTO>() {
        @Override
        public ImageUrlDTO createFromParcel(Parcel source) {
            return new ImageUrlDTO(source);
        }

        @Override
        public ImageUrlDTO[] newArray(int size) {
            return new ImageUrlDTO[size];
        }
    };
    public String url;
    public int position;
    public boolean view;


    /**
     * Fields must be read in the order writeToParcel writes them, url, position, then the flag
     * stored as byte 1 or 0.
     */
    public ImageUrlDTO(Parcel parcel) {
        url = parcel.readString();
        position = parcel.readInt();
        view = parcel.readByte() == 1;
    }

    public ImageUrlDTO( String url, int position, boolean view) {
        this.url = url;
        this.position = position;
        this.view = view;
    }



    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeInt(position);
        dest.writeByte((byte) (view ? 1 : 0));
    }
}
