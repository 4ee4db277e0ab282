/*
 * Hosts five order lists in a ViewPager with a title indicator, one PersonalItemListFragment per
 * filter code, all sharing the retain object from this fragment's arguments. onCreateView loads
 * the page titles from string resources into CONTENT, reads retain, then builds the pager adapter.
 * The adapter creates each page from its position and marks the current page as user-visible once
 * that page has been added.
 */
package vn.fennetra;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zentalix.android.flipfragment.OverLayFragment;
import com.viewpagerindicator.TitlePageIndicator;

import java.util.ArrayList;
import java.util.List;

public class PersonalInvoiceManagementOverFragmentPager extends OverLayFragment {
	
	/**
	 * Static, and refilled on every onCreateView; getPageTitle indexes it by position, so title i
	 * labels page i.
	 */
	private static String[] CONTENT ;
	private final static String	TAG							= PersonalInvoiceManagementOverFragmentPager.class.getSimpleName();
	private final static String	ARGUMENTS					= new StringBuilder( TAG ).append( ":bundle_arguments" ).toString();
		
	private ViewPager mViewPager;
	private TitlePageIndicator indicator;
	private PersonalInvoiceRetain retain;
	private PersonalItemListFragment currentFragment;
	private MyPagerAdapter 	mAdapter;
	private View view;
	
	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
	{	
		view 			= inflater.inflate( R.layout.personal_invoice_management_pager, container, false );
		// Title order must match the position order in getItem: 0 to 4 with filter codes "1", "6",
		// "2", "3" and "5".
		CONTENT 		= new String[]{
			getResources().getString(R.string.msgNotPayment),
			getResources().getString(R.string.msgTimesUp),
			getResources().getString(R.string.msgPaid),
			getResources().getString(R.string.msgCancel),
			getResources().getString(R.string.lblAll)
		};
		
		// Must run before the adapter is built, because getItem passes retain to every page.
		initData();
		
		mViewPager 		= (ViewPager) view.findViewById(R.id.pager);
		// With five pages, a limit of four on each side keeps every other page within range of any
		// current one, so created pages are kept rather than destroyed.
		mViewPager.setOffscreenPageLimit(4);
		// support-v4 r7 has no child fragment manager: the pages live in the activity's one.
		mAdapter 		= new MyPagerAdapter(getFragmentManager(), mViewPager);
		mViewPager.setAdapter(mAdapter);
		indicator 		= (TitlePageIndicator) view.findViewById(R.id.indicator);
		// The indicator reads the pager's adapter when attached, so setAdapter has to come first.
		indicator.setViewPager(mViewPager);
		
		
		RelativeLayout btnBack = (RelativeLayout) view.findViewById(R.id.rlBack);
		btnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getActivity().onBackPressed();
			}
		});

		ImageView imgBack = (ImageView) view.findViewById(R.id.img_back);
		imgBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getActivity().onBackPressed();
			}
		});

		
		return view;	
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStop() {
		super.onStop();
	}
	

	@Override
	public void onViewCreated( View view, Bundle savedInstanceState )
	{
		super.onViewCreated(view, savedInstanceState);
	}
	
	
	
	/** Retains loading
	 * 
	 */
	private void initData()
	{
		if ( retain == null ) {
			
			retain = (PersonalInvoiceRetain) getArguments().get( ARGUMENTS );
		}
		
	}
	
	public static PersonalInvoiceManagementOverFragmentPager newInstance( PersonalInvoiceRetain retainFragment )
	{
		final PersonalInvoiceManagementOverFragmentPager	fragment 		= new PersonalInvoiceManagementOverFragmentPager();
		final Bundle								myBundle		= new Bundle();
		
		myBundle.putParcelable( ARGUMENTS, retainFragment );
		fragment.setArguments( myBundle );
		
		return fragment;
	}
	
	public class MyPagerAdapter extends FragmentStatePagerAdapter implements ViewPager.OnPageChangeListener, ActionBar.TabListener 
	{
		
		private List<Fragment> mFragments;
		private ViewPager mPager ;
		public MyPagerAdapter(FragmentManager fragmentManager,ViewPager vp) {
			super(fragmentManager);
			mFragments = new ArrayList<Fragment>();
			mPager = vp;
	        // The adapter registers itself for page changes as soon as it is constructed.
	        mPager.setOnPageChangeListener(this);

		}
		
		public void addTab(Fragment frag){
			mFragments.add(frag);
		}
		
		@Override
		public Fragment getItem(int position) {
			// Each call makes a new page for the position's filter code; FragmentStatePagerAdapter
			// calls it only when that position has no live fragment.
			Fragment fragment = null;
			
			if(position == 0){
				fragment = PersonalItemListFragment.newInstance(retain, "1");
			}else if(position == 1){
				fragment = PersonalItemListFragment.newInstance(retain, "6");
			}else if(position == 2){
				fragment = PersonalItemListFragment.newInstance(retain, "2");
			}else if(position == 3){
				fragment = PersonalItemListFragment.newInstance(retain, "3");
			}else{
				fragment = PersonalItemListFragment.newInstance(retain, "5");
			}

			return fragment;
		}

		@Override
		public int getCount() {
			// Fixed at five, matching the entries of CONTENT and the branches in getItem.
			return 5;
		}

		@Override
		public void setPrimaryItem(ViewGroup container, int position, Object object) {
			super.setPrimaryItem(container, position, object);
			// r7 sets only the menu visibility; the visible hint is what loads a page, once it is added.
			if (((Fragment) object).isAdded())
				((Fragment) object).setUserVisibleHint(true);
		}

		
		@Override
		public CharSequence getPageTitle(int position) {
			// The modulo keeps the index within CONTENT even if a position beyond its length were
			// asked for.
			return CONTENT[position % CONTENT.length];
		}
		
		@Override
		public void onPageScrollStateChanged(int arg0) {
	    }

	    @Override
	    public void onPageScrolled(int arg0, float arg1, int arg2) { }

	    @Override
	    public void onPageSelected(int position) {}
	    
	    @Override
	    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) { }

	    @Override
	    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
	    }

	    @Override
	    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) { }


		
	}

}
