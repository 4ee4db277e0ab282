/*
 * Shows the user's favourite deals in an overlay list, where tapping a row opens the deal's detail
 * and swiping a row sideways removes the deal from favourites. Rows come from the shared
 * GlobalVariable.listFavoriteDeal. That list is loaded from the server on a worker thread when it
 * has fewer entries than GlobalVariable.listFavoriteID, and bound straight from memory otherwise.
 * Swiped rows leave the shared list at once, and the server delete then runs on a worker thread.
 * The list, the empty-state label and the spinner are updated back on the UI thread only while an
 * activity is still attached.
 */
package vn.fennetra;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.zentalix.android.flipfragment.OverLayFragment;

import java.util.ArrayList;

import org.json.JSONException;

import vn.fennetra.dto.DealFavoriteDetailItem;
import vn.fennetra.utils.GlobalVariable;
import vn.fennetra.utils.SwipeDismissListViewTouchListener;
import vn.fennetra.utils.Utils;
import vn.fennetra.wservice.IListFavoriteItemService;
import vn.fennetra.wservice.ServiceFactory;

public class PersonalLikeDealOverFragment extends OverLayFragment{

	/**
	 * TAG reuses CategoryFragment's simple name, so ARGUMENTS is just the bundle key that
	 * newInstance writes and initData reads back.
	 */
	private static final String TAG = CategoryFragment.class.getSimpleName();
	private static final String ARGUMENTS = TAG + ":bundle_arguments";

	private ListView mItemsLv;
	private FavoriteAdapter mAdapter;
	/**
	 * Null until onViewCreated runs initData; getView and the row click handler both dereference
	 * it.
	 */
	private PersonalLikeOverRetain retain;
	private TextView tvNoDeal;
	private ProgressBar progressBar;
	private SwipeDismissListViewTouchListener touchListener;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.personal_like_deal, container, false);
		
		RelativeLayout btnBack = (RelativeLayout)root.findViewById(R.id.rlBack);
		btnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getActivity().onBackPressed();
				
			}
		});
		
		ImageView imgBack = (ImageView) root.findViewById(R.id.img_back);
		imgBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getActivity().onBackPressed();
			}
		});

		mItemsLv = (ListView)root.findViewById(R.id.lv_manager_like);
		// A view made again for this instance gets the adapter it kept; setData only redraws it.
		if(mAdapter != null){
			mItemsLv.setAdapter(mAdapter);
		}
		touchListener =
				new SwipeDismissListViewTouchListener(
						mItemsLv,
						new SwipeDismissListViewTouchListener.OnDismissCallback() {
							@Override
							public void onDismiss(ListView listView, int[] reverseSortedPositions) {

								StringBuilder strDelete = new StringBuilder();

								// Each dismissed item's id is appended with a trailing comma, and
								// the item leaves the shared favourites list at once; the final
								// comma is cut before the call, so dismissing rows with ids x and
								// y sends "x,y".
								for (int position : reverseSortedPositions) {

									strDelete.append(mAdapter.getItem(position).id+",");
									GlobalVariable.listFavoriteDeal.remove(mAdapter.getItem(position));
								}


								delFavorite(strDelete.deleteCharAt(strDelete.length()-1).toString());
							}
						});
		mItemsLv.setOnTouchListener(touchListener);
		// Setting this scroll listener is required to ensure that during ListView scrolling,
		// we don't look for swipes.
		mItemsLv.setOnScrollListener(touchListener.makeScrollListener());
		tvNoDeal = (TextView)root.findViewById(R.id.tvNoDeal);
		progressBar = (ProgressBar)root.findViewById(R.id.progressBar);
		Log.e("thick", "thik");
		// setData runs before onViewCreated has set retain; it only binds the adapter, and retain
		// is read by getView and the click handler, not by setData.
		setData();
		mItemsLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The id comes from the adapter's current data list, which setList may have
				// replaced since the adapter was built.
				retain.listDealListener.startDetail(mAdapter.data.get(position).id);
			}
		});

		return root;
	}
	
/**
 * Sends the comma-separated ids to the favourite service as a "delete" update on a worker thread,
 * then calls Utils.getListFavoriteID before touching any view. The result is posted to the UI
 * thread only if the fragment still has an activity: a non-empty shared list hides the empty label
 * and redraws the rows, an empty one shows the label, and the spinner is hidden either way.
 */
private void delFavorite(final String favoriteIds){
		
		progressBar.setVisibility(View.VISIBLE);
		Thread t = new Thread(){
			public void run(){
				IListFavoriteItemService bo = ServiceFactory.getService(getActivity(), IListFavoriteItemService.class);
				bo.updateListFavoriteItem("delete", favoriteIds);
				Utils.getListFavoriteID();
				if (getActivity()!=null){
					getActivity().runOnUiThread(new Runnable(){
						
						@Override
						public void run() {
							if (GlobalVariable.listFavoriteDeal.size()>0){
								tvNoDeal.setVisibility(View.GONE);
								if(mAdapter!=null){
									mAdapter.notifyDataSetChanged();
								}
							}else{
								tvNoDeal.setVisibility(View.VISIBLE);
							}
							progressBar.setVisibility(View.GONE);
						}
					});
				}
				
				
			}
		};
		t.start();
		
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		initData();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		Log.e(TAG, "ỏe");
		
		
		
	}

	
	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * For example, 5 favourite ids against 3 loaded deals go to the server; 3 against 3, or a null
	 * id array, bind from memory.
	 */
	public void setData() {
	
		// Reload from the server when some favourite ids have no loaded deal yet
		if (GlobalVariable.listFavoriteID!=null && GlobalVariable.listFavoriteID.length>GlobalVariable.listFavoriteDeal.size()){
			setDataFromServer();
		}else{
			setDataFromCache();
		}
	}

	/**
	 * Runs Utils.getFavoriteFromServer on a worker thread with the spinner shown, then binds the
	 * shared list on the UI thread; if the activity is gone by then, the views are left untouched.
	 */
	private void setDataFromServer() {

		progressBar.setVisibility(View.VISIBLE);
		Thread t = new Thread(){
			@Override
			public void run(){
				Utils.getFavoriteFromServer(getActivity());
				if (getActivity()==null){
					return;
				}
				getActivity().runOnUiThread(new Runnable(){

					@Override
					public void run() {
						Log.e("setdata", "sa "+GlobalVariable.listFavoriteDeal);
						if (GlobalVariable.listFavoriteDeal.size()>0){
							tvNoDeal.setVisibility(View.GONE);
							// The first bind creates the adapter over the shared list; later binds
							// swap that list in with setList, which getCount and getView read, and
							// then redraw.
							if(mAdapter==null){
								// init data
								mAdapter = new FavoriteAdapter(getActivity(), R.layout.personal_like, GlobalVariable.listFavoriteDeal);
								mItemsLv.setAdapter(mAdapter);
							}else{
								mAdapter.setList(GlobalVariable.listFavoriteDeal);
								mAdapter.notifyDataSetChanged();
							}

						}else{
							tvNoDeal.setVisibility(View.VISIBLE);
						}


						progressBar.setVisibility(View.GONE);
					}

				});
			}
				
		};
		t.start();

	}
	
	/**
	 * Same binding as setDataFromServer, done synchronously with no network call.
	 */
	private void setDataFromCache() {
		if (GlobalVariable.listFavoriteDeal.size()>0){
			tvNoDeal.setVisibility(View.GONE);
			if(mAdapter==null){
				// init data
				mAdapter = new FavoriteAdapter(getActivity(), R.layout.personal_like, GlobalVariable.listFavoriteDeal);
				mItemsLv.setAdapter(mAdapter);
			}else{
				mAdapter.setList(GlobalVariable.listFavoriteDeal);
				mAdapter.notifyDataSetChanged();
			}
							
		}else{
			tvNoDeal.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * The retain is read from the arguments once per instance; later calls keep the object already
	 * held.
	 */
	private void initData(){
		if(retain == null){
			retain = (PersonalLikeOverRetain)getArguments().get(ARGUMENTS);
		}
		
	}
	
	/**
	 * Rows are drawn from its own data field through getCount and getView, while getItem, used by
	 * the swipe handler, comes from the list handed to the ArrayAdapter constructor.
	 */
	private class FavoriteAdapter extends ArrayAdapter<DealFavoriteDetailItem>{
		
		private ArrayList<DealFavoriteDetailItem> data;
		LayoutInflater inflater;
		private DisplayImageOptions options = null;
		
public FavoriteAdapter(Context context, int resource,
		ArrayList<DealFavoriteDetailItem> objects) {
	super(context, resource, objects);
	inflater = LayoutInflater.from(context);
	
	data = objects;
	
	// Images show a placeholder while loading and for an empty URL, are cached in memory and on
	// disk, and are drawn with corners rounded at radius 50.
	options = new DisplayImageOptions.Builder().showStubImage(R.xml.no_image)
			.showImageForEmptyUri(R.xml.no_image).cacheInMemory().cacheOnDisc().
			displayer(new RoundedBitmapDisplayer(50)).build();
}

public void setList(ArrayList<DealFavoriteDetailItem> objects){
	data = objects;
}

public int getCount() {
	return data.size();
};

public View getView(int position, View convertView,
		ViewGroup parent) {
	View v = convertView;
	ViewHolder holder;
	
	// A recycled row reuses the holder stored in its tag, so the child view lookups happen once
	// per inflated row.
	if (v == null){
		v = inflater.inflate(R.layout.personal_like, null);
		
		holder = new ViewHolder(v);
		v.setTag(holder);
		
	}else{
		holder = (ViewHolder)v.getTag();
	}
	
	DealFavoriteDetailItem item = data.get(position);
	holder.itemTitle.setText(item.shortTitle);
	
	
	// The price field first shows the quantity. It is then overwritten with the first option's
	// price amount, formatted with the currency label, and it keeps the quantity when that JSON
	// path is missing.
	holder.itemPrice.setText(item.quantity);
	holder.itemTextBuyer.setText(item.soldQuantity);
	try {
		double price =Double.valueOf( item.options.getJSONObject(0).getJSONObject("price").getString("amount"));
		holder.itemPrice.setText(Utils.getPriceBy(price, getActivity().getResources().getString(R.string.lblCurrency)));
	} catch (JSONException e) {
		e.printStackTrace();
	}
	
	retain.mImageLoader.displayImage(item.smallImage, holder.itemImg, options);
	
	return v;
	
}

private class ViewHolder{
	private TextView itemTitle;
	private TextView itemPrice;
	private TextView itemTermUse;
	private TextView itemTextState;
	private ImageView itemImg;
	private TextView itemTextBuyer;
	
	public ViewHolder(View parent){
		if(itemTitle == null){
			itemTitle = (TextView)parent.findViewById(R.id.tv_item_title);
		}
		if(itemPrice == null){
			itemPrice = (TextView)parent.findViewById(R.id.tv_item_price);
		}
		if(itemTermUse == null){
			itemTermUse = (TextView)parent.findViewById(R.id.tv_item_term_use);
		}
		if(itemTextState == null){
			itemTextState = (TextView)parent.findViewById(R.id.tv_state);
		}
		if(itemImg == null){
			itemImg = (ImageView)parent.findViewById(R.id.img_item);
		}
		if(itemTextBuyer == null){
			itemTextBuyer = (TextView)parent.findViewById(R.id.tvBuyer);
		}
		
	
	}
}
}
	
	/**
	 * The retain travels in the arguments bundle under ARGUMENTS; if that bundle is ever rebuilt
	 * from a Parcel, PersonalLikeOverRetain.CREATOR returns an object with only the image loader
	 * set.
	 */
	public static PersonalLikeDealOverFragment newInstance(PersonalLikeOverRetain retainFragment) {

		PersonalLikeDealOverFragment fragment = new PersonalLikeDealOverFragment();

		Bundle bundle = new Bundle();
		bundle.putParcelable(ARGUMENTS, retainFragment);

		fragment.setArguments(bundle);

		return fragment;
	}

}
