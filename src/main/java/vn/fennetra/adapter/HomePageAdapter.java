/*
 * Lays out the home screen as pages of category tiles. Page 0 shows the first deal of listDeals
 * above two category tiles, and each later page shows up to six tiles in a DraggableGridView2.
 * getCount and getView map each page position onto a slice of the shared listData, and each page's
 * grid gets a DealAdapter holding that slice. Removing, reordering or refreshing categories edits
 * listData in place, saves it as JSON through Preference and asks onRefreshPaper to redraw. The
 * constructor registers two broadcast receivers, so the owner must call unReg later; pages
 * coordinate through static GlobalVariable fields such as positionRef, mList and checkReg.
 */
package vn.fennetra.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

import kks.lib.helper.Logger;

import vn.fennetra.HomePageFragment;
import vn.fennetra.R;
import vn.fennetra.customview.CartActionPopup;
import vn.fennetra.customview.DraggableGridView2;
import vn.fennetra.customview.OnSinalRefresh;
import vn.fennetra.dto.CategoriesItem;
import vn.fennetra.dto.DealItem;
import vn.fennetra.utils.GlobalVariable;
import vn.fennetra.utils.LoadingImage;
import vn.fennetra.utils.OnOpenMenu;
import vn.fennetra.utils.Preference;
import vn.fennetra.utils.Utils;
import vn.fennetra.wservice.IListFavoriteItemService;
import vn.fennetra.wservice.ServiceFactory;

public class HomePageAdapter extends BaseAdapter{
	/**
	 * Must be an Activity, because the receivers are registered on it and the refresh button uses
	 * runOnUiThread.
	 */
	private Activity mContext;
	private int curPager;
	/**
	 * The full ordered category list behind every page; remove, rearrange and the refresh receiver
	 * mutate it in place, and each page's DealAdapter holds a list filled from one slice of it.
	 */
	public ArrayList<CategoriesItem> listData;
	/**
	 * Only the first deal is drawn on page 0; the whole list is handed on when that deal's image
	 * is tapped.
	 */
	private ArrayList<DealItem> listDeals;
	private LayoutInflater mInflater;
	private ExecutorService executorService;
	private Preference mPreference;
	private ImageLoader mImageLoader;
	private LoadingImage.OnRefreshPaper onRefreshPaper;
	private DisplayImageOptions options = null;
	private Gson gson;
	private HomePageFragment.HomeFragmentListener homeFragmentListener;
	/**
	 * Passed unchanged to every DealAdapter this class creates.
	 */
	private ArrayList<Future<?>> results=null;
	private OnOpenMenu onOpenMenu;
	private CategoryAdapter.ListDealListener listDealListener;
	private RefreshDealReceiver refreshDealReceiver;
	private ChangeNotifyReceiver changeNotifyReceiver;
	
	private int screenWidth;
	private int screenHeight;
	private RelativeLayout.LayoutParams footerLayoutParams;
	private RelativeLayout.LayoutParams topNewParams;
	private float sizeTile;
	private float sizeBuyer1;
	private float sizeBuyer2;
	
	/**
	 * Throttles the "already liked" toast: set on the UI thread, cleared by a background thread
	 * three seconds later.
	 */
	private boolean isRunning=false;
	
	public HomePageAdapter(Activity context, int textViewResourceId, ArrayList<CategoriesItem> listData,ArrayList<DealItem> listDeals,
			ExecutorService executorService, Preference preference, ImageLoader mImageLoader, LoadingImage.OnRefreshPaper onRefreshPaper, Gson gson,
			OnOpenMenu onOpenMenu ,ArrayList<Future<?>> results) {
		this.mContext = context;
		this.listData = listData;
		this.listDeals = listDeals;
		this.mInflater = LayoutInflater.from(mContext);
		this.executorService = executorService;
		this.mPreference = preference;
		this.mImageLoader = mImageLoader;
		this.onRefreshPaper = onRefreshPaper;	
		this.results = results;
		this.gson = gson;
		this.onOpenMenu = onOpenMenu;
		// Receivers are registered as soon as the adapter exists, before any page is bound.
		setReg();
		options = new DisplayImageOptions.Builder().showStubImage(R.xml.no_image)
				.showImageForEmptyUri(R.xml.no_image).cacheInMemory()
				.cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();

		screenWidth=Utils.getScreenWidth(mContext);
		// Height without the status bar, so the proportional sizes below fit the visible area.
		screenHeight=Utils.getScreenHeigh(mContext)-mPreference.getStatusBarHeight();
		// Footer height is 6% of that height, e.g. 72 px for a usable height of 1200 px.
		footerLayoutParams=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int)(screenHeight*0.06));
		// The featured-deal block takes the height minus a third and minus 45 dp, e.g. 1200 - 400
		// - 45 dp in px.
		topNewParams=new RelativeLayout.LayoutParams(screenWidth, (int)(screenHeight-screenHeight/3-Utils.convertDpToPixel(45, mContext)));
		// Text sizes are fixed fractions of the screen width in pixels, e.g. 43.2, 36 and 32.4 px
		// on a 720 px wide screen.
		sizeTile=(float)(screenWidth*0.06);
		sizeBuyer1=(float)(screenWidth*0.05);
		sizeBuyer2=(float)(screenWidth*0.045);
		Log.e("contructor", "contructor HomePageAdapter");
	}
	
	 /**
	  * Handed to DealAdapters during getView, so it only affects pages bound after the call.
	  */
	 public void setCurPager(int currentPager)
	 {
		 this.curPager=currentPager;
	 }
	
	/**
	 * Swaps the list references only; the caller must trigger a redraw for pages to show the new
	 * data.
	 */
	public void setListData(ArrayList<CategoriesItem> listdata,ArrayList<DealItem> listDeals) {
		this.listData = listdata;
		this.listDeals = listDeals;
	}
	

	/**
	 * Each receiver is registered at most once while its field is non-null, and the static
	 * checkReg flag records that registration happened.
	 */
	public void setReg()
	{
		GlobalVariable.checkReg=true;
		if(refreshDealReceiver==null)
		{
			refreshDealReceiver = new RefreshDealReceiver();
			Log.e("reg1", "reg1");
			mContext.registerReceiver(refreshDealReceiver,
				new IntentFilter(RefreshDealReceiver.ACTION_REFRESH));
		}
	
		if(changeNotifyReceiver==null)
		{
			Log.e("reg1", "reg3");
			changeNotifyReceiver=new ChangeNotifyReceiver();			
			mContext.registerReceiver(changeNotifyReceiver,
					new IntentFilter(ChangeNotifyReceiver.ACTION_NOTIFY));
		}
		
		Log.e("setReg", "setReg "+GlobalVariable.checkReg);
	}
	
	public void unReg()
	{
		Log.e("unreg1", "unreg           "+GlobalVariable.checkReg);
		Log.e("unreg1", "refreshDealReceiver"+refreshDealReceiver);
		Log.e("unreg1", "changeNotifyReceiver"+changeNotifyReceiver);
		// Unregistering only happens while the static checkReg flag is true, so any other code
		// that clears that flag stops these calls from running.
		if (refreshDealReceiver!=null&&GlobalVariable.checkReg) {
			Log.e("unreg1", "unreg1");
			mContext.unregisterReceiver(refreshDealReceiver);
			refreshDealReceiver = null;
		}
	
		if (changeNotifyReceiver!=null&&GlobalVariable.checkReg) {
			Log.e("unreg3", "unreg3");
			mContext.unregisterReceiver(changeNotifyReceiver);
			changeNotifyReceiver = null;
		}
		// The fields are nulled above, so a later setReg registers fresh receivers.
		GlobalVariable.checkReg=false;
	}
	
	/**
	 * The listeners created in getView read these fields when they fire, so they pick up the new
	 * values.
	 */
	public void setOnRefreshPaper(ImageLoader mImageLoader, LoadingImage.OnRefreshPaper onRefreshPaper)
	{
		this.onRefreshPaper = onRefreshPaper;
		this.mImageLoader = mImageLoader;
	}
	
	/**
	 * Read when clicks and removals happen and when new DealAdapters are made, so this must be
	 * called before pages are bound and clicked.
	 */
	public void setInterface(HomePageFragment.HomeFragmentListener homeFragmentListener,CategoryAdapter.ListDealListener listDealListener)
	{
		this.homeFragmentListener = homeFragmentListener;
		this.listDealListener = listDealListener;
	}
	
	@SuppressLint("FloatMath")
	@Override
	public int getCount() {
		// One page for the first two categories plus one per started group of six, e.g. 14
		// categories give ceil(12/6) + 1 = 3 pages, 3 give 2, 1 gives 1 and 0 gives 0 because ceil
		// of a negative fraction is zero.
		return (int) Math.ceil(((listData.size()-2)/6f)) + ((listData.size() > 0) ? 1 : 0);
	}

	@Override
	public CategoriesItem getItem(int position) {
		// Indexed by category, not by page; the grid click handler passes a computed category
		// index.
		return listData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder ;
		// The two layout-param objects are shared by every inflated page, so each new page adds
		// its rules to the same instances.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.home_page_item, null);
			holder = new ViewHolder(convertView);
			
			topNewParams.addRule(RelativeLayout.BELOW, holder.menuLayout.getId());
			holder.dealSummaryLayout.setLayoutParams(topNewParams);
			footerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			holder.footerLayout.setLayoutParams(footerLayoutParams);

			holder.tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeTile);
			holder.tvDiscountedValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeTile);
			holder.tvBuyerNumber.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeBuyer1);
			holder.tvBuyer.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeBuyer2);
			holder.gridView.setTouchViewItem();
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Tells the grid which page it sits on, because recycled views may move between positions.
		holder.gridView.setIndexPage(position);
		
		holder.tvCityName.setText(GlobalVariable.cProvinceTitle);
		// Cart size is read on every bind, which is why ChangeNotifyReceiver redraws all pages.
		holder.tvNotify.setText(String.valueOf(GlobalVariable.listCart.size()));
		// Page 0 shows one row of tiles under the featured deal and has no footer; the deal block
		// is only filled when a deal exists.
		if (position == 0) {
			holder.gridView.setNumRow(1);
			holder.dealSummaryLayout.setVisibility(View.VISIBLE);
			holder.footerLayout.setVisibility(View.GONE);
			if(listDeals.size()>0){
				setTopNewsLayout(holder,position,convertView);
			}
			
		} else {
			// Page numbers are one-based, e.g. position 1 of 3 reads "Trang 2/3".
			holder.tv_page_home.setText("Trang "+(position+1)+"/"+getCount());
			holder.tv_page_home.setVisibility(View.VISIBLE);
			holder.dealSummaryLayout.setVisibility(View.GONE);
			holder.gridView.setNumRow(3);
			holder.footerLayout.setVisibility(View.VISIBLE);
		}
		
		
		
		if (listData.size() > 0) {
			boolean check=false;
			ArrayList<CategoriesItem> listSmall ;
			// A recycled grid keeps its DealAdapter, whose list is emptied and refilled with this
			// page's slice instead of building a new adapter.
			if(holder.gridView.getAdapter()!=null){
				DealAdapter adapter=(DealAdapter) holder.gridView.getAdapter();
				listSmall=adapter.getListData();
				listSmall.clear();
				check=false;
				
			}else{
				listSmall = new ArrayList<CategoriesItem>();
				check=true;
			}
			// The first page holds two categories, every later page six
			final int offset =  (position >= 1 ? 2 : 0) +  (position >= 2 ? 6 : 0) * (position - 1);
			
			// The end index is two or six past the offset, e.g. position 2 takes indexes 8 to 13.
			int maxSize =  (position ==0 ? 2 : 6) + offset;
			
			
			// Clamped so the last page takes only what is left, e.g. 11 categories stop page 2 at
			// index 10.
			if (maxSize > listData.size()) {
				maxSize = listData.size();
			}
			for (int i = offset; i < maxSize; i++) {
				listSmall.add(listData.get(i));
			}
			if (check) {
				
				DealAdapter adapter = new DealAdapter(mContext,
						R.layout.deal_category_item, listSmall, screenWidth, mImageLoader,
						position, executorService, onRefreshPaper, mPreference, listData.size(),results);
				adapter.setInterface(homeFragmentListener);
				adapter.setCurPager(curPager);
				holder.gridView.setAdapter(adapter);
				// Page 0 is recorded in the shared mList the first time any grid gets a new
				// adapter.
				if(!GlobalVariable.mList.contains(0))
				{
					GlobalVariable.mList.add(0);
				}
				
			} else {
				// a recycled page may have belonged to another position
				((DealAdapter) holder.gridView.getAdapter()).setPos(position);
				// After a refresh started from one page (positionRef set), only that page re-reads
				// curPager; with positionRef at -1 every reused page does, and -1 is what gets
				// added to mList.
				if (GlobalVariable.positionRef != -1) {
					if (GlobalVariable.positionRef == position) {
						
						if(!GlobalVariable.mList.contains(GlobalVariable.positionRef))
						{
							GlobalVariable.mList.add(GlobalVariable.positionRef);
						}
						((DealAdapter) holder.gridView.getAdapter()).setCurPager(curPager);
					}
				} else {
					
					if(!GlobalVariable.mList.contains(GlobalVariable.positionRef))
					{
						GlobalVariable.mList.add(GlobalVariable.positionRef);
					}
					((DealAdapter) holder.gridView.getAdapter()).setCurPager(curPager);
				}
			}
			// Set on every bind, so the offset is this page's.
			((DealAdapter) holder.gridView.getAdapter()).setOnRemoveItem(new DealAdapter.OnRemoveItem() {
				
				@Override
				public void onRemove(int pos) {
					// Removal is refused while two or fewer categories remain, so page 0 never
					// loses its tiles.
					if (listData.size() > 2) {

						GlobalVariable.positionRef = -1;
						// The grid reports a page-relative index, so the captured offset turns it
						// into a listData index; the removed id is stored so later refreshes keep
						// it out.
						Utils.addListCateRemoved(mContext, listData.remove(offset + pos).id);

						if (onRefreshPaper != null) {
							onRefreshPaper.onRefreshAll("homepage_screen");
						}
						// Every structural change is saved as JSON so the order survives restarts.
						String data = gson.toJson(listData);
						mPreference.setListData(data);
					}

				}
			});

		} else {
			// With no categories, a recycled grid is emptied so it shows no stale tiles.
			if(holder.gridView.getAdapter()!=null){
				((DealAdapter) holder.gridView.getAdapter()).getListData().clear();
				if(!GlobalVariable.mList.contains(GlobalVariable.positionRef))
				{
					GlobalVariable.mList.add(GlobalVariable.positionRef);
				}
				((DealAdapter) holder.gridView.getAdapter()).setCurPager(curPager);
			}	
		}
		
		
		
		holder.gridView.setOnOpenMenu(onOpenMenu);
		
		holder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			
			@Override
			public void onItemClick(AdapterView<?> adapter, View view,
					int pos, long id) {
				Logger.d("Dieu", "onclick........" + pos);
				int headerCount = (position >= 1 ? 2 : 0);
				int pageIndex = position - 1;
				// Recomputes the same offset as the slice above, e.g. position 2, tile 3 gives 8 +
				// 3 = 11.
				int offset = headerCount + (position >= 2 ? 6 : 0) * pageIndex;
				int dataIndex = pos + offset;
				
				// An index equal to the size is ignored; the category opens only when deals for
				// its id are cached in hashList.
				if (dataIndex!= listData.size()){
					CategoriesItem category = getItem(dataIndex);
					ArrayList<DealItem> deals = GlobalVariable.hashList.get(category.id);
					if (deals != null && deals.size() > 0) {
						homeFragmentListener.startCategory(category.id, deals,
								category.title, false);
					}

				}
			}
		});

		
		holder.gridView.setOnRearrangeListener(new DraggableGridView2.OnRearrangeListener() {
			
			@Override
			public void onRearrange(int oldIndex, int newIndex) {
				// Both indexes belong to the same page, so one offset maps them: on page 2, moving
				// tile 0 to 3 takes the item at index 8 and reinserts it at 11, shifting 9 to 11
				// down by one.
				if(oldIndex!=newIndex){
					int headerCount = (position >= 1 ? 2 : 0);
					int pageIndex = position - 1;
					int offset = headerCount + (position >= 2 ? 6 : 0) * pageIndex;
					int oldIndexInResult=offset+oldIndex;
					int newIndexInResult=offset+newIndex;

					CategoriesItem ci = listData.remove(oldIndexInResult);

					listData.add(newIndexInResult, ci);

					String data = gson.toJson(listData);
					mPreference.setListData(data);
				}
				
			}
		});
		
		holder.gridView.setOnSingalRefresh(new OnSinalRefresh() {
			
			@Override
			public void OnRefresh(boolean startSignal,int timeDelay) {
				// The signal's arguments are ignored; only this page is redrawn.
				if(onRefreshPaper!=null)
				{
					onRefreshPaper.onRefresh("homepage_screen", position);
				}
			}
		});
		
		holder.refreshImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A dialog is shown only when both Wi-Fi and general internet checks fail.
				if (!Utils.isWifiAvailable(mContext)
						&& !Utils.isInternetAvailable(mContext)) {
					mContext.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							Utils.showDialogMessage(mContext, R.string.msgRequireInternet);
						}
					});

				} else {
					// The static isDoingRefreshing flag lets only one refresh broadcast go out
					// until it is cleared; positionRef marks which page asked, which the reuse
					// branch above checks.
					if (!GlobalVariable.isDoingRefreshing) {
						GlobalVariable.isDoingRefreshing = true;
						GlobalVariable.positionRef = position;
						final Intent it = new Intent("vcc.com.fennetra.choose");
						mContext.sendBroadcast(it);
					}
				}

			}
		});
		return convertView;
	}
		
	
	/**
	 * All steps run inside one try, so any exception (for example from an empty listDeals) stops
	 * the rest and is only printed; getView calls this only when deals exist.
	 */
	public void setTopNewsLayout(ViewHolder holder,final int position,View convertView) {
		try {
		final DealItem di= listDeals.get(0);
		holder.tvDiscountPercentBig.setText("-"+di.discountPercent+"%");
		
		
		String imageUrl=Utils.getImageUrl(mContext, di, true);
		// The callback gets the page position and the page view so a finished image can trigger a
		// refresh of the right page.
		LoadingImage loadingImage = new LoadingImage(imageUrl,
				"homepage_screen", holder.imgMediumDeal, null, options,
				position, true, mImageLoader, mContext, onRefreshPaper,
				0, convertView);
		
		// With no loader, the image view keeps whatever it showed before.
		if (mImageLoader != null) {
			mImageLoader.displayImage(Utils.getImageUrl(
					mContext, di, true), holder.imgMediumDeal,
					options, loadingImage);
		}
		
		holder.imgMediumDeal.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// listDeals is read when tapped, so a list replaced later by setListData is the
				// one opened.
				if(listDeals!=null&&listDeals.size()>0){
					if (homeFragmentListener != null) {
						homeFragmentListener.startCategory(di.titleCat, listDeals, mContext.getResources().getString(R.string.lblNewDeal)+" ", true);
					}
				}
				else
					Toast.makeText(mContext, mContext.getResources().getString(R.string.msgEmptyDeal), Toast.LENGTH_SHORT).show();
			}
		});

		holder.llstar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// An unliked deal is added to the local likes at once, then the server call and
				// favourites reload run on a background thread to keep network work off the UI
				// thread.
				if(!Utils.isExistedInList(GlobalVariable.listFavoriteID, di.id)){
					
					Utils.addLike(di.id);
					new Thread(new Runnable() {
						@Override
						public void run() {
							IListFavoriteItemService bo = ServiceFactory.getService(mContext,IListFavoriteItemService.class);
							bo.updateListFavoriteItem("add", di.id);
							Utils.getFavoriteFromServer(mContext);
						}
					}).start();
					
				}
				else{
					// Repeated taps on an already liked deal show at most one toast per three
					// seconds.
					if(!isRunning)
					{
						Toast.makeText(mContext, mContext.getResources().getString(R.string.msgIsLiked), Toast.LENGTH_SHORT).show();
						isRunning=true;
						new Thread(new Runnable() {
							
							@Override
							public void run() {
								try {
									Thread.sleep(3000);
									isRunning=false;
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
						}).start();
						
					}
					
				}
			}
		});
		
		holder.tvTitle.setText(di.title);
		// a deal without price options shows no price (and the rest below still runs)
		holder.tvDiscountedValue
				.setText(di.options == null || di.options.isEmpty() ? "" : di.options.get(0).formattedAmount);
		holder.tvBuyerNumber.setText(di.soldQuantity);
	
		// The progress indicator is hidden only after all deal fields are filled; an earlier
		// exception leaves it showing.
		holder.progressBar.setVisibility(View.GONE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fields start null, so every lookup and listener setup runs exactly once per inflated page
	 * view.
	 */
	private class ViewHolder {
		
		private ProgressBar progressBar;
		private TextView  tv_page_home, tvDiscountPercentBig,tvTitle,tvCityName,tvNotify,tvBuyerNumber,tvBuyer;
		private ImageView imgMediumDeal,refreshImage,llstar,menuSliding;
		private DraggableGridView2  gridView;
		private View dealSummaryLayout;
		private RelativeLayout footerLayout,menuLayout,rlCart;
		private TextView  tvDiscountedValue;
		
		
		public ViewHolder(View parent)
		{
			if (progressBar == null) {
				progressBar = (ProgressBar) parent
						.findViewById(R.id.progressBar);
			}
			

			if (tv_page_home == null) {
				tv_page_home = (TextView) parent
						.findViewById(R.id.tv_page_home);
			}

			if (gridView == null) {
				gridView = (DraggableGridView2) parent.findViewById(R.id.dgv);
			}
			
			if (dealSummaryLayout == null) {
				dealSummaryLayout = parent.findViewById(R.id.deal_summary_layout);
			}

			if (tvDiscountPercentBig == null) {
				tvDiscountPercentBig = (TextView) parent.findViewById(R.id.tv_discount_percent);
			}
			
			if (imgMediumDeal == null) {
				imgMediumDeal = (ImageView) parent.findViewById(R.id.img_medium_deal);
			}
			
			if (llstar == null) {
				llstar = (ImageView) parent.findViewById(R.id.llstar);
			}
			
			if (tvTitle == null) {
				tvTitle = (TextView) parent
						.findViewById(R.id.tv_title);
			}
			
			if (tvNotify == null) {
				tvNotify = (TextView) parent
						.findViewById(R.id.tab_notify_text);
			}
			
			if (tvDiscountedValue == null) {
				tvDiscountedValue = (TextView) parent.findViewById(R.id.tv_discounted_value);
			}
			
			if (tvBuyerNumber == null) {
				tvBuyerNumber = (TextView)parent.findViewById(R.id.tv_buyer_number);
			}
			
			if (tvBuyer == null) {
				tvBuyer = (TextView)parent.findViewById(R.id.tv_buyer);
			}
			
			if (menuLayout == null) {
				menuLayout = (RelativeLayout)parent.findViewById(R.id.ll_menu);
			}
			
			if (tvCityName == null) {
				tvCityName = (TextView)parent.findViewById(R.id.tv_category_name);
				// Clears positionRef so a later refresh is not tied to one page before the chooser
				// opens.
				tvCityName.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						 GlobalVariable.positionRef = -1;
						homeFragmentListener.startChoosen(0);
					}
				});
				
			}

			if (footerLayout == null) {
				footerLayout = (RelativeLayout)parent.findViewById(R.id.footerLayout);
			}
			
			if (refreshImage == null) {
				refreshImage = (ImageView)parent.findViewById(R.id.refreshButton);
			}
			
			if(menuSliding == null)
			{
				menuSliding = (ImageView)parent.findViewById(R.id.img_menu);
				menuSliding.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						homeFragmentListener.toggleMenu();
					}
				});
				
			}
			
			if(rlCart==null)
			{
				rlCart=(RelativeLayout) parent.findViewById(R.id.rlCart);
				// The popup opens only when the shared cart has items; otherwise a short toast is
				// shown.
				rlCart.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(GlobalVariable.listCart!=null&&GlobalVariable.listCart.size()>0)
						{
							CartActionPopup cap = new CartActionPopup(v,mImageLoader, listDealListener);
							cap.loadData();
						}
						else{
							Toast.makeText(mContext, "Không có sản phẩm", Toast.LENGTH_SHORT).show();
						}
					}
				});
				
				
			}
		}
	}

	
	public interface MenuSlidingLitener
	{
		public void swicthLayout(boolean modeLayout);
	}
	
	private class ChangeNotifyReceiver extends BroadcastReceiver {

		public static final String ACTION_NOTIFY = "vcc.com.fennetra.changenotify.homepage";

		@Override
		public void onReceive(Context context, Intent intent) {
			// every page rebinds and shows the new cart count
			if (onRefreshPaper != null) {
				onRefreshPaper.onRefreshAll("homepage_screen");
			}
		}

	}
	
	private class ChangeLikeReceiver extends BroadcastReceiver {

		public static final String ACTION_UNLIKE = "vcc.com.fennetra.changeunlike";
		public static final String ACTION_LIKE = "vcc.com.fennetra.changelike.homepage";

		@Override
		public void onReceive(Context context, Intent intent) {
		}

	}
	
	/**
	 * Rebuilds listData from the shared category list after a refresh, then saves it and redraws
	 * every page.
	 */
	private class RefreshDealReceiver extends BroadcastReceiver {

		public static final String ACTION_REFRESH = "vcc.com.fennetra.refreshdeal";

		@Override
		public void onReceive(Context context, Intent intent) {
		
			// Removed categories are dropped first, so the adding loop below cannot bring them
			// back.
			for(String id: GlobalVariable.listCategoryRemoved){
				if(isExistedInside(id, listData))
						deleteCateInListData(id);
				
			}
			
			// Categories missing from listData are appended at the end unless the user removed
			// them, so the user's order of existing tiles is kept.
			for (int i=0;i<GlobalVariable.listCate.size();i++){
				if(!isExistedInside(GlobalVariable.listCate.get(i).id, listData))
					if(!Utils.isExistedInList(GlobalVariable.listCategoryRemoved, GlobalVariable.listCate.get(i).id))
					listData.add(GlobalVariable.listCate.get(i));
			}
			
			String data = gson.toJson(listData);
			mPreference.setListData(data);
			// A full rebuild is not tied to any single page, so the refreshing page marker is
			// cleared.
			GlobalVariable.positionRef = -1;	
			
			if(onRefreshPaper!=null){
				onRefreshPaper.onRefreshAll("homepage_screen");
			}
						
		}
		
		/**
		 * Linear search by id; a null id would throw.
		 */
		private boolean isExistedInside(String id,ArrayList<CategoriesItem> list){
			boolean check=false;
			for (int i=0;i<list.size();i++){
				if(id.equals(list.get(i).id)){
					check=true;
					break;
				}
			}
			return check;
		}
		
		/**
		 * Removes only the first entry with this id.
		 */
		private void deleteCateInListData(String id){
			for (int i=0;i<listData.size();i++){
				if(id.equals(listData.get(i).id)){
					listData.remove(i);
					break;
				}
			}
		}

	}
}
