/*
 * Shows the user's orders in a list, filtered by a spinner and loaded page by page from a
 * list-order web service on a background thread. setData fetches with a filter code and page
 * number, then on the UI thread replaces or extends listOrder, creates the spinner and list
 * adapters on the first load, and shows the footer button only when GlobalVariable.page_no is
 * non-empty. onViewCreated starts with filter "1" and page "1"; later spinner choices reload from
 * page "1", and the footer button requests GlobalVariable.page_no. The retain object from the
 * arguments bundle supplies the row image loader and the listeners that open an order's detail.
 */
package vn.fennetra;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.zentalix.android.flipfragment.OverLayFragment;

import java.util.ArrayList;

import vn.fennetra.dto.OrderItem;
import vn.fennetra.dto.OrderMenu;
import vn.fennetra.utils.GlobalVariable;
import vn.fennetra.wservice.IListOrderService;
import vn.fennetra.wservice.ServiceFactory;

public class PersonalInvoiceManagementOverFragment extends OverLayFragment implements AbsListView.OnScrollListener , AdapterView.OnItemClickListener {
	
	
	/**
	 * newInstance writes the retain object under ARGUMENTS and initData reads it back; the key is
	 * built from the class's simple name.
	 */
	private final static String	TAG							= PersonalInvoiceManagementOverFragment.class.getSimpleName();
	private final static String	ARGUMENTS					= new StringBuilder( TAG ).append( ":bundle_arguments" ).toString();
	
	/**
	 * Filter code of the spinner's selected OrderMenu; it stays null until the spinner first
	 * reports a selection, and onItemSelected uses that null to spot the initial report.
	 */
	private String filters;
		
	private ListView 			mItemsLv;
	private ProgressBar 		progressBar;
	/**
	 * Set by onScroll to true when the last visible row reaches the end of the list;
	 * isScrollCompleted reads it.
	 */
	private boolean 			isLoading;
	/**
	 * Set while a page is loading, so a second tap on the button before it is back does nothing.
	 */
	private boolean 			loadingPage;
	private TextView			txtAll;
	/**
	 * Latest state passed to onScrollStateChanged, compared with SCROLL_STATE_IDLE in
	 * isScrollCompleted.
	 */
	private int 				currentScrollState;
	private Button 				btnAdd;
	private ArrayAdapter<OrderMenu> adapterSpinner;
	private Spinner 			spinnerItem;
	
	/**
	 * OrderAdapter's getItem, getCount and getView all read this field rather than the list given
	 * to super, so when setData assigns a new list, notifyDataSetChanged is enough for the rows to
	 * follow.
	 */
	private ArrayList<OrderItem> 	listOrder;
	/**
	 * Advanced only by isScrollCompleted and capped at GlobalVariable.totalPageOrder.
	 */
	private int 				page 		= 0;
	private OrderAdapter 		mAdapter;
	/**
	 * Taken from the arguments bundle by initData; it must be set before any row is drawn or item
	 * clicked.
	 */
	private PersonalInvoiceRetain		retain;
	
	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
	{
		
		final View root = inflater.inflate( R.layout.personal_invoice_management, container, false );
		// The footer has no parent at inflation, so it gets no layout params from the list until
		// it is added.
		final View footerView = inflater.inflate(R.layout.personal_footer, null, false);
		
		mItemsLv 		= (ListView) root.findViewById(R.id.lv_manager_items);
		
		// On older Android versions a footer must be added before setAdapter; the adapter is
		// attached later in setData, so this order holds.
		mItemsLv.addFooterView(footerView);
		mItemsLv.setOnItemClickListener(this);
		
		progressBar 	= (ProgressBar) root.findViewById(R.id.progressBar);
		txtAll 			= (TextView) root.findViewById(R.id.tv_all);
		
		// The button is in the footer, which is not inside root.
		btnAdd 			= (Button) footerView.findViewById(R.id.btnAdd);
		btnAdd.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The button is visible only while GlobalVariable.page_no is non-empty, so this
				// load asks for a page after the first and appends to listOrder.
				if(!loadingPage) setData(filters,GlobalVariable.page_no);
			}
		});
									
		spinnerItem 	= (Spinner) root.findViewById(R.id.spinner_item);
		spinnerItem.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> adapter, View view,
					int position, long arg3) {
				
				// The spinner's adapter is the ArrayAdapter of OrderMenu built in setData, so this
				// cast matches what was set.
				ArrayAdapter<OrderMenu> arr = (ArrayAdapter<OrderMenu>) adapter.getAdapter();
				// The first report is the initial selection, whose orders onViewCreated loads.
				boolean first = filters == null;
				// filters is updated on every selection, including the initial one, so the footer
				// button always loads more of the chosen filter.
				filters = arr.getItem(position).filters;
				// mAdapter is null until the first load finishes, so a selection arriving before
				// then does not start a second fetch.
				if(mAdapter != null && !first){
					// Page "1" makes setData replace listOrder instead of appending to it.
					setData(filters, "1");
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
			
		});
		
		
		RelativeLayout btnBack = (RelativeLayout) root.findViewById(R.id.rlBack);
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

		return root;	
	}

	@Override
	public void onViewCreated( View view, Bundle savedInstanceState )
	{
		
		// initData must run first so that retain is set before any row calls retain.mImageLoader.
		initData();
		// Filter "1" is the filter code of the first menu entry, which is also the spinner's
		// initial selection.
		setData("1","1");
	}
	
	
	/**
	 * Builds the spinner entries in display order with filter codes "1", "2", "6", "3" and "5";
	 * setData caches the result in GlobalVariable.listOrderMenu so it is built only once.
	 */
	private ArrayList<OrderMenu> setListOrderMenu() {
		ArrayList<OrderMenu> lst = new ArrayList<OrderMenu>(); 
		OrderMenu om = new OrderMenu();
		om.setTitle("Chưa sử dụng");
		om.setFilters("1");
		lst.add(om);

		OrderMenu om1 = new OrderMenu();
		om1.setTitle("Đã sử dụng");
		om1.setFilters("2");
		lst.add(om1);

		OrderMenu om2 = new OrderMenu();
		om2.setTitle("Sắp hết hạn");
		om2.setFilters("6");
		lst.add(om2);

		OrderMenu om3 = new OrderMenu();
		om3.setTitle("Đã bị hủy");
		om3.setFilters("3");
		lst.add(om3);

		OrderMenu om4 = new OrderMenu();
		om4.setTitle("Tất cả");
		om4.setFilters("5");
		lst.add(om4);
		return lst;
	}

	/**
	 * Fetches off the main thread, then updates listOrder and the views on the UI thread. A page
	 * after the first appends the result to listOrder; page "1" (a new filter) replaces the list.
	 */
	public void setData(final String filters,final String page){
		// Cleared only inside the UI runnable; if the activity is gone when the fetch returns,
		// loadingPage stays true and the progress bar stays visible.
		loadingPage = true;
		progressBar.setVisibility(View.VISIBLE);
		Thread t = new Thread(){
			@Override
			public void run(){
				IListOrderService bo = ServiceFactory.getService(getActivity(), IListOrderService.class);
				// The call blocks this worker thread; its result is handed to the UI thread
				// through the final local orders.
				final ArrayList<OrderItem> orders = bo.getListOrder(GlobalVariable.sessionId, "list", filters, null, page);
				
				// The menu is built here, before the runnable posts, so the spinner adapter below
				// always has a non-null list.
				if(GlobalVariable.listOrderMenu == null){
					GlobalVariable.listOrderMenu = setListOrderMenu();
				}
				Log.e("listorer", "sdf "+GlobalVariable.page_no+" size "+orders.size());
				// getActivity() is null once the fragment is detached; the fetched orders are then
				// dropped.
				if(getActivity() != null){
					getActivity().runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							// The list behind the adapter changes only here, on the UI thread.
							if(!page.equals("1")){
								// A later page adds its orders after the ones already shown, e.g.
								// 10 orders plus a page of 10 gives 20 rows.
								listOrder.addAll(orders);
							} else{
								listOrder 	= orders;
							}
							loadingPage = false;
							Log.e("listOrderMenu", "listOrderMenu "+GlobalVariable.listOrderMenu.size());
							
							// The spinner adapter is created only on the first load; after that
							// the cached menu list does not change.
							if(adapterSpinner == null){
								adapterSpinner 	= new ArrayAdapter<OrderMenu>(getActivity(), android.R.layout.simple_dropdown_item_1line, android.R.id.text1, GlobalVariable.listOrderMenu);
								Log.e("adapterSpinner", "adapterSpinner "+adapterSpinner);
								spinnerItem.setAdapter(adapterSpinner);
							} 
							
							
							// GlobalVariable.page_no must be non-null here; an empty string means
							// there is no further page, so the footer button is hidden.
							if(GlobalVariable.page_no.equals("")){
								btnAdd.setVisibility(View.GONE);
							} else{
								btnAdd.setVisibility(View.VISIBLE);
							}
							// The first load binds the adapter to listOrder; later loads only
							// notify it, since it reads listOrder directly.
							if(mAdapter == null){
									mAdapter 	= new OrderAdapter(getActivity(), R.layout.personal_item, listOrder);
									mItemsLv.setAdapter(mAdapter);
								
							}else{
								mAdapter.notifyDataSetChanged();
							}
							progressBar.setVisibility(View.GONE);
						}
					});
				}
				
				interrupt();
			}
		};
		t.start();
	}
	
	
	/** Retains loading
	 * 
	 */
	private void initData()
	{
		if ( retain == null ) {
			
			// The bundle holds the object that newInstance stored with putParcelable under
			// ARGUMENTS.
			retain = (PersonalInvoiceRetain) getArguments().get( ARGUMENTS );
		}
		
	}
	
	
	public static PersonalInvoiceManagementOverFragment newInstance( PersonalInvoiceRetain retainFragment )
	{
		final PersonalInvoiceManagementOverFragment	fragment 		= new PersonalInvoiceManagementOverFragment();
		final Bundle								myBundle		= new Bundle();
		
		myBundle.putParcelable( ARGUMENTS, retainFragment );
		fragment.setArguments( myBundle );
		
		return fragment;
	}
	
	/* ############################## Pagination & Scrolls ######################################################## */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) 
	{
		// For example, with rows 10 to 14 visible out of 15 in total, 10 + 5 >= 15 makes isLoading
		// true.
		isLoading 	= ( firstVisibleItem + visibleItemCount ) >= totalItemCount ;
	}
	
	@Override
	public void onScrollStateChanged( AbsListView view, int scrollState )
	{
		currentScrollState = scrollState;
		isScrollCompleted();
	}
	
	private void isScrollCompleted()
	{
		// All three must hold: the end of the list is visible, scrolling has stopped, and the
		// first load has built the adapter.
		if( isLoading && currentScrollState == SCROLL_STATE_IDLE && mAdapter != null ) {

				// With page 2 and totalPageOrder 3, page becomes 3; further idle stops at the end
				// leave it at 3.
				if(page <GlobalVariable.totalPageOrder){
					
					++page;
				}
				
			}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long arg3) {
		// The footer view sits after the last order and has no item behind it
		if (position >= mAdapter.getCount()) return;
		// No header views are added, so a list position equals an adapter index.
		final OrderItem 	item 	= mAdapter.getItem(position);
		
		if (retain == null) initData();		
		// Opens the detail for the order's item_id, then calls the payment listener's
		// backOverlayListener.
		retain.listDealListener.startDetail(item.item_id);
		retain.paymentListener.backOverlayListener();
				
	}
	
	private class OrderAdapter extends ArrayAdapter<OrderItem>
	{
		Context 		mContext;
		LayoutInflater 	inflater;
		private ArrayList<OrderItem> data;
		/**
		 * Rows show a stub while loading and for empty image URIs, cache in memory and on disk,
		 * decode as RGB_565 and draw with a rounded displayer of radius 50.
		 */
		private DisplayImageOptions 	options					= null;
		
		public OrderAdapter( Context context, int ressource, ArrayList<OrderItem> data ) 
		{
			super( context, ressource, data );
			
			mContext 		= context;
			inflater 		= LayoutInflater.from( mContext );
			// Kept from the constructor, but the overrides below index listOrder instead.
			this.data 		= data ;
			options			= new DisplayImageOptions.Builder()
				.showStubImage( R.xml.no_image )
				.showImageForEmptyUri( R.xml.no_image )
				.cacheInMemory()
				.cacheOnDisc()
				.bitmapConfig( Bitmap.Config.RGB_565 )
				.imageScaleType( ImageScaleType.IN_SAMPLE_INT )
				.displayer( new RoundedBitmapDisplayer( 50 ) )
				.build()
			;
				
		}
		
		@Override
		public OrderItem getItem( int position ) {
			// Reads the fragment's current listOrder so a replaced list is seen without a new
			// adapter.
			return listOrder.get(position);
		}
		
		@Override
		public int getCount(){
			return listOrder.size();
		}
		
		@Override
		public View getView( int position, View convertView, ViewGroup parent )
		{
			View v = convertView;		
			wrapper w;
			
			// A recycled row already carries its wrapper in the tag, so views are looked up only
			// once per inflated row.
			if( v == null ) {				
				v 	= inflater.inflate( R.layout.personal_item, null );				
				w 	= new wrapper( v );
				v.setTag( w );				
			}else{				
				w = (wrapper) v.getTag();				
			}		
			
			
			OrderItem item 	= listOrder.get(position);			
			
			w.itemTitle.setText(item.itemTitle);
			w.itemPrice.setText(item.total_price);
			w.itemTermUse.setText(item.expired);
			w.itemTextState.setText(item.tinhtrang);
			// The image loader comes from retain, so rows depend on initData having run.
			retain.mImageLoader.displayImage(item.image_small, w.itemImg, options);
	    	
			return v;
		}
		
		/**
		 * Holds the row's child views found once at inflation, so getView can reuse them without
		 * calling findViewById each time.
		 */
		private class wrapper{
			
			private TextView itemTitle;
			private TextView itemPrice;
			private TextView itemTermUse;
			private TextView itemTextState;
			private TextView itemState;
			private ImageView itemImg;
			
			public wrapper( View parent )
			{
				if( this.itemTitle == null )
					itemTitle = (TextView) parent.findViewById(R.id.tv_item_title);
				
				if( this.itemPrice == null )
					itemPrice = (TextView) parent.findViewById(R.id.tv_item_price);
				
				if( this.itemTermUse == null )
					itemTermUse = (TextView) parent.findViewById(R.id.tv_item_term_use);
				
				if( this.itemTextState == null )
					itemTextState = (TextView) parent.findViewById(R.id.tv_state);
				
				if( this.itemImg == null )
					itemImg = (ImageView) parent.findViewById(R.id.img_item);
				
				
			}
		}
		
	}




	
}
