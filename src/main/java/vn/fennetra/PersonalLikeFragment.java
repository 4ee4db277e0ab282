/*
 * Lets the user pick several favourite deals with per-row check boxes or a select-all box and
 * delete them in one request. The static arrBoolean holds one flag per entry of
 * GlobalVariable.listFavoriteDeal, matched by index. setData sizes it after each server load, the
 * row boxes and select-all write it, getView reads it, and a delete rebuilds it to the new list
 * length. A delete edits the shared deal and id lists and may broadcast the home page deal's id
 * before the server call runs on a worker thread; UI updates are posted back only while an
 * activity is attached.
 */
package vn.fennetra;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONException;

import vn.fennetra.dto.DealFavoriteDetailItem;
import vn.fennetra.utils.GlobalVariable;
import vn.fennetra.utils.Utils;
import vn.fennetra.wservice.IListFavoriteItemService;
import vn.fennetra.wservice.ServiceFactory;

public class PersonalLikeFragment extends Fragment{

	private static final String TAG = CategoryFragment.class.getSimpleName();
	private static final String ARGUMENTS = TAG + ":bundle_arguments";

	private ListView mItemsLv;
	private FavoriteAdapter mAdapter;
	private PersonalLikeRetain retain;
	private ProgressBar progressBar;
	private CheckBox mCheckAll;
	private RelativeLayout imgDelete;
	/**
	 * Flag i belongs to row i of the shared favourites list, so its length must follow that list's
	 * size; getView indexes it with no bound check.
	 */
	public static boolean arrBoolean[]=null;
	private StringBuilder strDelete;
	private ArrayList<DealFavoriteDetailItem> listItemDel;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.personal_manage_like, container, false);
		mItemsLv = (ListView)root.findViewById(R.id.lv_manager_like);
		progressBar = (ProgressBar)root.findViewById(R.id.progressBar);
		progressBar.setVisibility(View.VISIBLE);
		
		mCheckAll = (CheckBox)root.findViewById(R.id.img_item_cb_choose_all);
		// Both branches read arrBoolean, which this box only reaches after setData has built it;
		// every flag is set to the box's state, then the rows redraw to show it.
		mCheckAll.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if(mCheckAll.isChecked()){
					
					for(int i = 0; arrBoolean != null && i < arrBoolean.length; i++){
						arrBoolean[i] = true;
					}
				}else{
					for(int i = 0; i < arrBoolean.length; i++){
						arrBoolean[i] = false;
					}
				}
				
				if(mAdapter != null)
					mAdapter.notifyDataSetChanged();
			}
		});
		// Stays disabled until setData binds a loaded list; if the load yields a null list, it is
		// never enabled.
		mCheckAll.setEnabled(false);
		imgDelete = (RelativeLayout)root.findViewById(R.id.btnDeleteFavoriteItem);
		imgDelete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Given flags [true, false, true] over deals with ids a, b and c, this sends "a,c"
				// and leaves [b] in both shared lists with a one-flag array. Null or empty flags
				// show a prompt to choose an item, and flags with none set do nothing.
				if(arrBoolean != null && arrBoolean.length >= 1){
					strDelete = new StringBuilder();
					boolean refreshStar = false;
					listItemDel = new ArrayList<DealFavoriteDetailItem>();
					for(int i=0; i< arrBoolean.length;i++){
						if(arrBoolean[i]){
							strDelete.append(GlobalVariable.listFavoriteDeal.get(i).id+",");
							listItemDel.add(GlobalVariable.listFavoriteDeal.get(i));
							// Removing the deal shown on the home page sets refreshStar, which
							// later broadcasts that id under the change_like_id extra.
							if(GlobalVariable.listFavoriteDeal.get(i).id.equals(GlobalVariable.idDealOnHomePage)){
								refreshStar = true;
							}
						}
					}
					if(strDelete.length()>0){
						progressBar.setVisibility(View.VISIBLE);
						strDelete.deleteCharAt(strDelete.length()-1);
						GlobalVariable.listFavoriteDeal.removeAll(listItemDel);
						// The flags follow the shorter list at once, and the list is told of the rows
						// it lost, so a second press or a layout meanwhile reads the same length.
						PersonalLikeFragment.arrBoolean = new boolean[GlobalVariable.listFavoriteDeal.size()];
						if(mAdapter != null)
							mAdapter.notifyDataSetChanged();
						// The id array is rebuilt from the remaining deals, in the same order.
						GlobalVariable.listFavoriteID = new String[GlobalVariable.listFavoriteDeal.size()];
						for(int i=0;i<GlobalVariable.listFavoriteDeal.size();i++){
							GlobalVariable.listFavoriteID[i] = GlobalVariable.listFavoriteDeal.get(i).id;
						}
						if(refreshStar){
							Intent it = new Intent("vcc.com.fennetra.changeunlike");
							it.putExtra("change_like_id", GlobalVariable.idDealOnHomePage);
							getActivity().sendBroadcast(it);
						}
						// The thread reads the strDelete field when it runs. After the request it
						// redraws, hides the spinner, clears select-all and resets every flag to
						// false at the current list length.
						Thread t = new Thread(){
							public void run(){
								IListFavoriteItemService bo = ServiceFactory.getService(getActivity(), IListFavoriteItemService.class);
								bo.updateListFavoriteItem("delete", strDelete.toString());
								if (getActivity()!=null){
									getActivity().runOnUiThread(new Runnable(){
										
										@Override
										public void run() {
											if(mAdapter!=null){
												mAdapter.notifyDataSetChanged();
											}
											progressBar.setVisibility(View.GONE);
											mCheckAll.setChecked(false);
											if(GlobalVariable.listFavoriteDeal != null){
												PersonalLikeFragment.arrBoolean = new boolean[GlobalVariable.listFavoriteDeal.size()];
												Arrays.fill(PersonalLikeFragment.arrBoolean, false);
											}
										}
									});
								}
							}
						};
						t.start();
					}
				}else{
					Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.msgChoose1Item), Toast.LENGTH_SHORT).show();
				}
			}
		});

		mItemsLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// After startDetail, the payment listener's backOverlayListener is called as well.
				retain.listDealListener.startDetail(mAdapter.data.get(position).id);

				retain.paymentListener.backOverlayListener();
			}
		});

		return root;
	}

	/**
	 * initData comes first so retain is set before rows draw or are tapped; setData then starts
	 * the load.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		initData();
		setData();
	}

	/**
	 * Loads favourites on a worker thread and builds the flags there, all false and one per deal,
	 * before posting the bind, so the first getView finds a flag for every position. Each
	 * successful load makes a new adapter over the shared list, turns on multiple choice and
	 * enables select-all. A null list only hides the spinner and clears select-all.
	 */
	public void setData() {

		Thread t = new Thread(){
			@Override
			public void run(){
				Utils.getFavoriteFromServer(getActivity());

				if(GlobalVariable.listFavoriteDeal != null){
					PersonalLikeFragment.arrBoolean = new boolean[GlobalVariable.listFavoriteDeal.size()];
					Arrays.fill(PersonalLikeFragment.arrBoolean, false);
					if (getActivity()!=null){
						getActivity().runOnUiThread(new Runnable(){

							@Override
							public void run() {

								mAdapter = new FavoriteAdapter(getActivity(), R.layout.personal_like, GlobalVariable.listFavoriteDeal);
								
								mItemsLv.setAdapter(mAdapter);
								mItemsLv.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
								progressBar.setVisibility(View.GONE);
								mCheckAll.setEnabled(true);
								mCheckAll.setChecked(false);
							}

						});
					}
					interrupt();
				}else{
					if(getActivity()!= null){
						getActivity().runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								progressBar.setVisibility(View.GONE);
								mCheckAll.setChecked(false);
							}
						});
					}
				}
			}
				
		};
		t.start();
	}
	
	private void initData(){
		if(retain == null){
			retain = (PersonalLikeRetain)getArguments().get(ARGUMENTS);
		}
	}
	
	public static PersonalLikeFragment newInstance(PersonalLikeRetain retainFragment) {

		PersonalLikeFragment fragment = new PersonalLikeFragment();

		Bundle bundle = new Bundle();
		bundle.putParcelable(ARGUMENTS, retainFragment);

		fragment.setArguments(bundle);

		return fragment;
	}
	
	/**
	 * Copies the flags onto select-all: any false flag unchecks it, so [true, false] gives
	 * unchecked and [true, true] gives checked; an empty array also gives checked.
	 */
	public void setCheckAll(){
		for(int i = 0; i < PersonalLikeFragment.arrBoolean.length; i++){
			if(!PersonalLikeFragment.arrBoolean[i]){
				mCheckAll.setChecked(false);
				return;
			}
		}
		mCheckAll.setChecked(true);
	}
	/**
	 * There is no getCount override, so the row count comes from the list given to the
	 * constructor, while getView and the click handler read data; setData passes the shared
	 * favourites list for both.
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
	
	// Same placeholder and caching as the overlay list, but without rounded corners.
	options = new DisplayImageOptions.Builder().showStubImage(R.xml.no_image)
			.showImageForEmptyUri(R.xml.no_image).cacheInMemory().cacheOnDisc().build();
}

public View getView(int position, View convertView,
		ViewGroup parent) {
	View v = convertView;
	ViewHolder holder;
	
	if (v == null){
		v = inflater.inflate(R.layout.personal_like, null);
		
		holder = new ViewHolder(v);
		v.setTag(holder);
		
	}else{
		holder = (ViewHolder)v.getTag();
	}
	
	DealFavoriteDetailItem item = data.get(position);
	// Storing the position on every bind keeps the check box listener writing the flag of the row
	// shown now, not the row this view was first made for.
	holder.position = position;
	holder.itemTitle.setText(item.shortTitle);
	
	
	holder.itemPrice.setText(item.quantity);
	// itemTextRemaning is looked up by the same id as itemTermUse, so both refer to one view, and
	// this text is what it shows.
	holder.itemTextRemaning.setText(item.remainingQuantity+" "+getActivity().getResources().getString(R.string.lblTicket)); 
	try {
		double price =Double.valueOf( item.options.getJSONObject(0).getJSONObject("price").getString("amount"));
		holder.itemPrice.setText(Utils.getPriceBy(price, getActivity().getResources().getString(R.string.lblCurrency)));
	} catch (JSONException e) {
		e.printStackTrace();
	}
	retain.mImageLoader.displayImage(item.smallImage, holder.itemImg, options);
	
	// The box is set from its flag on every bind, since a recycled view still carries the previous
	// row's tick.
	holder.itemCheckbox.setChecked(PersonalLikeFragment.arrBoolean[position]);
	
	return v;
	
}

private class ViewHolder{
	private TextView itemTitle;
	private TextView itemPrice;
	private TextView itemTermUse;
	private TextView itemTextState;
	private ImageView itemImg;
	private TextView itemTextRemaning;
	private CheckBox itemCheckbox;
	private ImageView itemState;
	
	private int position;
	
	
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
		if(itemTextRemaning == null){
			itemTextRemaning = (TextView)parent.findViewById(R.id.tv_item_term_use);
		}
		if(itemCheckbox == null){
			itemCheckbox = (CheckBox)parent.findViewById(R.id.checkBox);
			// The shared row layout's check box is made visible here; the overlay list's adapter
			// never touches it.
			itemCheckbox.setVisibility(View.VISIBLE);
			// A tick sets the flag of the row this holder shows now, for the delete button.
			itemCheckbox.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					PersonalLikeFragment.arrBoolean[position] = itemCheckbox.isChecked();
					setCheckAll();
				}
			});
		}
		
	}
}
}

}
