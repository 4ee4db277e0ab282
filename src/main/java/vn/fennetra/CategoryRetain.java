/*
 * Bundles what a CategoryFragment needs through its arguments: image loader, flip listener,
 * category key, preloaded deals, title, refresh callback, timer and menu callback. While the same
 * object is handed over in memory all fields stay; a copy rebuilt from a parcel has only the
 * category, title, list and the shared loader.
 */
package vn.fennetra;

import android.os.Parcel;
import android.os.Parcelable;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Timer;

import vn.fennetra.adapter.CategoryAdapter;
import vn.fennetra.dto.DealItem;
import vn.fennetra.utils.LoadingImage;
import vn.fennetra.utils.OnOpenMenu;

/**
 * Carries the state that CategoryFragment reads from its arguments. Only cate, title and list are
 * read back from a parcel.
 */
class CategoryRetain implements Parcelable  {
	protected ImageLoader mImageLoader;
	protected CategoryAdapter.ListDealListener dealFlipviewListener;
	protected String cate;
	protected ArrayList<DealItem> list;
	protected String title;
	protected LoadingImage.OnRefreshPaper onRefreshPaper;
	protected Timer timer;
	protected OnOpenMenu onOpenMenu;

	public CategoryRetain(ImageLoader mImageLoader,
			CategoryAdapter.ListDealListener dealFlipviewListener, String cate,
			ArrayList<DealItem> list, String title,
			LoadingImage.OnRefreshPaper onRefreshPaper, Timer timer, OnOpenMenu onOpenMenu) {
		super();
		this.mImageLoader = mImageLoader;
		this.dealFlipviewListener = dealFlipviewListener;
		this.cate = cate;
		this.list = list;
		this.title = title;
		this.onRefreshPaper = onRefreshPaper;
		this.timer = timer;
		this.onOpenMenu = onOpenMenu;
	}
	
	/**
	 * Leaves every field null.
	 */
	public CategoryRetain() {
		
	}

	public CategoryRetain(Parcel in) {
		readFromParcel(in);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		@Override
		public CategoryRetain createFromParcel(Parcel in) {
			return new CategoryRetain(in);
		}

		@Override
		public CategoryRetain[] newArray(int size) {
			return new CategoryRetain[size];
		}
	};

	private void readFromParcel(Parcel in) {
		// Reads must follow the write order: cate, title, then the deal list.
		this.cate = in.readString();
		this.title = in.readString();
		this.mImageLoader = ImageLoader.getInstance();
		// Created before reading, so a failed read leaves an empty list rather than null, and the
		// fragment then shows it instead of fetching.
		list = new ArrayList<DealItem>();
		try {
			in.readTypedList(list, DealItem.CREATOR);
		} catch (Exception e) {

		}
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// mImageLoader and timer are never written: a copy rebuilt from a parcel takes the app's
		// shared loader and has no timer.
		dest.writeString(cate);
		dest.writeString(title);
		dest.writeTypedList(list);
		dest.writeParcelable(onRefreshPaper, flags);
		dest.writeParcelable(dealFlipviewListener, flags);
		dest.writeParcelable(onOpenMenu, flags);
	}
}
