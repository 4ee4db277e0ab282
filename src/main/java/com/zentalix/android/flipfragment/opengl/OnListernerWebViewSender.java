/*
 * Callback interface through which a sender hands a URL, or a list of image entries, tagged with
 * an index, to a listener.
 */
package com.zentalix.android.flipfragment.opengl;

import java.util.ArrayList;

public interface OnListernerWebViewSender {
    public void shareUrl(String url, int adsIndex);

    public void watchVideo(String url, int adsIndex);

    public void watchImage(ArrayList<ImageUrlDTO> listImage, int adsIndex);

    public void preLoadImage(ArrayList<ImageUrlDTO> listImage, int adapterPosition);
}
