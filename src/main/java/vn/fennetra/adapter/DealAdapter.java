/*
 * Binds each category row of a paged deal list to its name, deal count, remove button and a logo
 * taken from the first deal in that category. Fetched deal lists live in the shared
 * GlobalVariable.hashList, keyed by category id. getView reuses a cached list when the cache looks
 * complete. Otherwise only the adapter whose pos equals curPager submits LoadLogo tasks to the
 * shared executor, adding each Future to the caller's results list. Each task fetches the deals on
 * a worker thread, caches them, then updates the row on the UI thread if the row still shows that
 * category.
 */
package vn.fennetra.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

import vn.fennetra.HomePageFragment;
import vn.fennetra.R;
import vn.fennetra.dto.CategoriesItem;
import vn.fennetra.dto.DealItem;
import vn.fennetra.utils.GlobalVariable;
import vn.fennetra.utils.LoadingImage;
import vn.fennetra.utils.Preference;
import vn.fennetra.utils.Utils;
import vn.fennetra.wservice.IListDealService;
import vn.fennetra.wservice.ServiceFactory;

public class DealAdapter extends ArrayAdapter<CategoriesItem> {
	private Context mContext;
	private LayoutInflater mInflater;
	private ArrayList<CategoriesItem> listCate;
	private static final String TAG = DealAdapter.class.getSimpleName();
	/**
	 * Text sizes in pixels, scaled from width by init.
	 */
	private float cateNumSize;
	private float cateNameSize;
	private int width;
	private int curPager;
	/**
	 * Page index this adapter serves; compared with curPager to decide whether uncached rows start
	 * loading.
	 */
	private int pos;
	/**
	 * Number of categories expected in the cache before cached logos are trusted.
	 */
	private int mCount;
	private OnRemoveItem removeItem;
	private ImageLoader mImageLoader;
	private DisplayImageOptions options = null;
	private LoadingImage.OnRefreshPaper onRefreshPaper;
	/**
	 * List owned by the caller; every submitted task's Future is appended to it.
	 */
	private ArrayList<Future<?>> results = null;
	private ExecutorService executorService;

	public interface OnRemoveItem {
		public void onRemove(int position);
	}

	public DealAdapter(Context context, int textViewResourceId,
			ArrayList<CategoriesItem> listCate, int width,
			ImageLoader mImageLoader, int position,
			ExecutorService executorService, LoadingImage.OnRefreshPaper onRefreshPaper,
			Preference pre, int count, ArrayList<Future<?>> results) {
		super(context, textViewResourceId, listCate);
		this.mContext = context;
		this.listCate = listCate;
		this.width = width;
		pos = position;
		mInflater = LayoutInflater.from(mContext);
		this.mImageLoader = mImageLoader;
		this.onRefreshPaper = onRefreshPaper;
		mCount = count;
		this.results = results;
		this.executorService = executorService;

		options = new DisplayImageOptions.Builder()
				.showStubImage(R.xml.no_image)
				.showImageForEmptyUri(R.xml.no_image).cacheInMemory()
				.cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
		init();
		
		Log.e("contructor", "contructo DealAdapter pos "+pos+" madapter "+this);
	}

	/**
	 * Re-binding after the change lets the visible page's rows submit their loads.
	 */
	public void setCurPager(int currentPager) {
		this.curPager = currentPager;
		notifyDataSetChanged();
	}

	public void setPos(int position) {
		pos = position;
	}

	public void setOnRemoveItem(OnRemoveItem removeItem) {
		this.removeItem = removeItem;
	}
	
	public ArrayList<CategoriesItem> getListData(){
		return this.listCate;
	}
	
	public void setInterface(
			HomePageFragment.HomeFragmentListener homeFragmentListener) {

	}

	/**
	 * Sizes follow the row width, for example width 720 gives 32.4 px for names and 43.2 px for
	 * counts.
	 */
	private void init() {
		cateNameSize = (float) (width * 0.045);
		cateNumSize = (float) (width * 0.06);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		View v = convertView;
		final CategoriesItem item = listCate.get(position);
		final wrapper w;

		if (v == null) {

			v = mInflater.inflate(R.layout.deal_category_item, null);
			w = new wrapper(v);
			v.setTag(w);

			w.cate_name.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.cateNameSize);
			w.siteImage.setImageResource(R.xml.no_image);
			w.cateNum.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.cateNumSize);
		} else {
			w = (wrapper) v.getTag();
		}

		w.cateId = item.id;
		w.cateNum.setText(item.num);
		String name =item.title;
		if(name.contains("&amp;")){
			name = name.replace("&amp;", "&");
		}
		w.cate_name.setText(name);
		// A new listener is set on each bind so a recycled row reports its current position.
		w.btn_remove.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (removeItem != null) {
					removeItem.onRemove(position);
				}
			}
		});
		
		// Logos already cached: reuse them; otherwise load only for the current page
		if (!(GlobalVariable.hashList.size() == 0)
				&& (GlobalVariable.hashList.size() >= mCount)
				&& !GlobalVariable.checkLoad) {
			// A cached but empty list sets no image and leaves the stub, but still hides the
			// progress bar.
			if((GlobalVariable.hashList.get(this.listCate.get(position).id))!=null){	
				if((GlobalVariable.hashList.get(this.listCate.get(position).id)).size()>0)
					setImage(w.siteImage, convertView,
						(GlobalVariable.hashList.get(this.listCate.get(position).id)).get(0), w.cate_name);
				w.mProgressBar.setVisibility(View.GONE);
				Log.e(TAG, "No Submit");
			}
			else{
				Log.e(TAG, "Submit");
				results.add(executorService.submit(new LoadLogo(position,
						w)));
			}
		} else {
			if (pos == curPager) {
				results.add(executorService.submit(new LoadLogo(position,
						w)));
				w.mProgressBar.setVisibility(View.VISIBLE);
				Log.e(TAG, "Submit "+position);
				// Counts submits made while loading the current page; it is compared with mCount
				// below.
				GlobalVariable.cntCategoryItemLoaded ++;
			} else {
				w.mProgressBar.setVisibility(View.GONE);
				Log.e(TAG, "No Submit");
			}	
		}																																		
		
		// With mCount 8, the eighth submit on the current page brings the count to 8. That clears
		// checkLoad and resets the counter, so later binds can take the cached branch.
		if(GlobalVariable.cntCategoryItemLoaded == mCount){
			GlobalVariable.checkLoad = false;
			GlobalVariable.cntCategoryItemLoaded = 0;
		}
		
		return v;
	}
	
	private void setImageFirst(ImageView image, 
			View view,  CategoriesItem category){
	}
	
	/**
	 * View holder kept as the row's tag, so child lookups happen once per inflated row.
	 */
	private class wrapper {
		private TextView cate_name;
		private TextView cateNum;
		private ImageView siteImage;
		private ProgressBar mProgressBar;
		private RelativeLayout layout_item;
		private Button btn_remove;
		// the category the row shows now; a load for another one leaves the row alone
		private String cateId;

		public wrapper(View parent) {

			if (cateNum == null)
				cateNum = (TextView) parent.findViewById(R.id.cateNum);
			if (cate_name == null)
				cate_name = (TextView) parent.findViewById(R.id.cateName);
			if (siteImage == null)
				siteImage = (ImageView) parent.findViewById(R.id.siteImage);
			if (mProgressBar == null)
				mProgressBar = (ProgressBar) parent
						.findViewById(R.id.progressBar);
			if (layout_item == null)
				layout_item = (RelativeLayout) parent
						.findViewById(R.id.layout_item);
			if(btn_remove == null)
				btn_remove = (Button)parent.findViewById(R.id.btn_remove);
		}
	}

	@SuppressWarnings("deprecation")
	private void setImage(ImageView image, View view, DealItem dealItem, TextView tv) {
		String link = Utils.getImageUrl(mContext, dealItem, false);
		LoadingImage loadingImage = new LoadingImage(link,
				"homepage_screen", image, null, options, pos, true, mImageLoader,
				mContext, onRefreshPaper, 0, view, tv);
		if (mImageLoader != null) {
			mImageLoader.displayImage(link, image,
					options, loadingImage);
		}
	}

	/**
	 * Fetches one category's deals on an executor thread. Fields are volatile because they are
	 * written on the UI thread and read on the worker thread.
	 */
	private class LoadLogo implements Runnable {
		volatile View convertView;
		volatile int positon;
		volatile wrapper w;
		volatile String cateId;

		public LoadLogo(int pos, wrapper w) {
			this.positon = pos;
			this.w = w;
			// Read at submit: a reused page refills listCate with other categories meanwhile.
			this.cateId = listCate.get(pos).id;
		}
		
		@Override
		public void run() {
			Log.e(TAG, "before "+positon);
			// Blocking service call; it must stay off the UI thread, which is why it runs inside
			// the executor task.
			IListDealService bo = ServiceFactory.getService(mContext,
					IListDealService.class);
			Log.e(TAG, "after "+positon);
			final ArrayList<DealItem> listDeal = bo.getListDeals(GlobalVariable.cProvince, GlobalVariable.cProvinceId,
					cateId);
			Log.e(TAG, "size "+listDeal.size());
			// Cached before posting to the UI thread, so binds that run after this point find the
			// list and skip a new request.
			GlobalVariable.hashList.put(cateId, listDeal);
			((Activity) mContext).runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					// This runs on the UI thread. An empty list keeps the stub image, and a row
					// rebound to another category meanwhile is left as it is.
					if (cateId.equals(w.cateId)) {
						if (listDeal.size() > 0){
							setImage(w.siteImage, convertView, listDeal.get(0), w.cate_name);
						}
						w.mProgressBar.setVisibility(View.GONE);
					}
					// Cleared after every completed load, whether or not the row was updated.
					GlobalVariable.isDoingRefreshing = false;
				}
			});
		}
	}
}
