/*
 * Builds the account side menu: a header with the customer's name, points, gold and a
 * mail-activation notice, above rows that each forward a click to the home screen's listener. The
 * listener comes from a MenuFacebookRetain that newInstance puts in the arguments and that
 * initDataRetain reads before the views are wired. The header text is filled only when a broadcast
 * with ACTION_FILL arrives. The receiver then rereads GlobalVariable.cusInfo into the views last
 * bound by getUIElementFromLayout. It is registered once in onViewCreated and removed in
 * onDestroy.
 */
package vn.fennetra;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import vn.fennetra.utils.GlobalVariable;
import vn.fennetra.utils.Utils;

public class MenuFacebookFragment extends Fragment {
	private TextView txtFullName;
	private TextView txtGold;
	private TextView tvReward;
	private TextView txtActive;

	private RelativeLayout personalDelivery;
	private RelativeLayout personalInvoice;
	private RelativeLayout personalPurchase;
	private RelativeLayout personalReward;
	private RelativeLayout personalLike;
	private RelativeLayout personalMyDeal;
	private RelativeLayout personalLogout;
	private RelativeLayout personalCash;
	private RelativeLayout personalSearch;

	private RelativeLayout rlProfile;
	private static final String TAG = MenuFacebookFragment.class.getSimpleName();

	/**
	 * The key resolves to "MenuFacebookFragment:bundle_arguments"; newInstance writes the retain
	 * object under it and initDataRetain reads it back.
	 */
	private static final String ARGUMENTS = TAG + ":bundle_arguments";
	/**
	 * Every click handler dereferences this, so it must be set before the user can tap a row;
	 * onCreateView sets it before inflating listeners.
	 */
	private MenuFacebookRetain menuFacebookRetain;

	/**
	 * Kept in a field so onDestroy unregisters the same instance that onViewCreated registered.
	 */
	private FillUsernameReceiver completeReceiver;
	public class FillUsernameReceiver extends BroadcastReceiver {
		/**
		 * Only broadcasts carrying exactly this action reach onReceive, through the filter built
		 * in onViewCreated.
		 */
		public static final String ACTION_FILL = "vcc.com.fennetra.fillusername";

		public FillUsernameReceiver() {
			super();
		}

		@Override
		public void onReceive(Context context, Intent intent) {

			txtFullName.setText(GlobalVariable.cusInfo.fullName);
			tvReward.setText(GlobalVariable.cusInfo.points);

			Log.e("FillUsernameReceiver", "is " + GlobalVariable.cusInfo.is_active_mail);
			// The notice shows only for the string "0"; any other value, null included, hides it,
			// because the literal is the receiver of equals.
			if("0".equals(GlobalVariable.cusInfo.is_active_mail)){
				txtActive.setVisibility(View.VISIBLE);
			} else {
				txtActive.setVisibility(View.GONE);
			}
			// Gold is formatted and the currency label appended; any exception from formatting or
			// the resource lookup is only logged, leaving the previous gold text on screen.
			try{
				txtGold.setText(Utils.formatString(GlobalVariable.cusInfo.gold) + getResources().getString(R.string.lblCurrency));
			}catch (Exception e) {
				Log.e(getClass().getSimpleName(), "Please login application!");
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Inflating with a null parent means the root's layout parameters are not resolved against
		// the container.
		View view = inflater.inflate(R.layout.menu_fb_layout, null);

		// The retain object is fetched first so the listeners installed next have a listener to
		// call.
		initDataRetain();
		getUIElementFromLayout(view);

		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {

		// Registered here rather than in onCreate so the header views are already bound when a
		// broadcast lands. Once per instance: it reads the fields, which a new view rebinds.
		if (completeReceiver == null) {
			completeReceiver = new FillUsernameReceiver();
			getActivity().registerReceiver(completeReceiver, new IntentFilter(FillUsernameReceiver.ACTION_FILL));
		}

		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onDestroyView() {
		// the rows of the next view are looked up and wired again
		personalDelivery = personalInvoice = personalPurchase = personalReward = personalLike = null;
		personalMyDeal = personalLogout = personalCash = personalSearch = null;
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {

		// Guarded because unregistering a receiver that was never registered throws
		// IllegalArgumentException.
		if(completeReceiver != null) {
			getActivity().unregisterReceiver(completeReceiver);
		}
		super.onDestroy();
	}

	private void getUIElementFromLayout(View view){

		txtFullName = (TextView) view.findViewById(R.id.txtFullName);
		txtGold = (TextView) view.findViewById(R.id.txtGold);
		tvReward = (TextView) view.findViewById(R.id.tvReward);

		txtActive = (TextView)view.findViewById(R.id.txtActive);
		// OR-ing the flag adds the underline without clearing the paint flags the view already
		// has.
		txtActive.setPaintFlags(txtActive.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		rlProfile = (RelativeLayout) view.findViewById(R.id.rlProfile);
		// Unlike the rows below, the profile header is rewired on every call, so a new view always
		// gets a listener that opens the info screen.
		rlProfile.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				menuFacebookRetain.homeFragmentListener.addInfoFragment();
			}
		});
		
		// Each row is looked up and wired only while its field is still null, so repeated calls
		// for the same view keep the first listener; onDestroyView clears them for the next view.
		if (personalDelivery == null) {
			personalDelivery = (RelativeLayout) view.findViewById(R.id.menu_SuaDiaChiaNhanHang);
			personalDelivery.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					menuFacebookRetain.homeFragmentListener.addDeliveryAddressFragment();
				}
			});
		}

		if (personalInvoice == null) {
			personalInvoice = (RelativeLayout) view.findViewById(R.id.menu_QuanLyDonHang);
			personalInvoice.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					menuFacebookRetain.homeFragmentListener.addInvoiceManagementFragment();
				}
			});
		}

		if (personalPurchase == null) {
			personalPurchase = (RelativeLayout) view.findViewById(R.id.menu_LichSuViFennetra);
			personalPurchase.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					menuFacebookRetain.homeFragmentListener.addPurchaseHistoryFragment();
				}
			});
		}
		if (personalReward == null) {
			personalReward = (RelativeLayout) view.findViewById(R.id.menu_reward);
			personalReward.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					menuFacebookRetain.homeFragmentListener.addPurchaseHistoryRewardFragment();
				}
			});
		}
		if (personalLike == null) {
			personalLike = (RelativeLayout) view.findViewById(R.id.menu_Like);
			personalLike.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					menuFacebookRetain.homeFragmentListener.addLikeManagementFragment();
				}
			});
		}
		if (personalMyDeal == null) {
			personalMyDeal = (RelativeLayout) view.findViewById(R.id.menu_DealCuaBan);
			personalMyDeal.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					menuFacebookRetain.homeFragmentListener.myDeal();
				}
			});
		}
		if (personalLogout == null) {
			personalLogout = (RelativeLayout) view.findViewById(R.id.menu_Thoat);
			personalLogout.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					menuFacebookRetain.homeFragmentListener.logoutFennetra();
				}
			});
		}
		if (personalCash == null) {
			personalCash = (RelativeLayout) view.findViewById(R.id.menu_NapTien);
			personalCash.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					menuFacebookRetain.homeFragmentListener.addPaymentCash();
				}
			});
		}
		if (personalSearch == null) {
			personalSearch = (RelativeLayout) view.findViewById(R.id.menu_search);
			personalSearch.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					menuFacebookRetain.homeFragmentListener.addSearch();
				}
			});
		}
	}

    /**
     * Reads the arguments only on the first call; a fragment not built through newInstance has no
     * arguments, and this then fails with a NullPointerException.
     */
    private void initDataRetain(){
        if(menuFacebookRetain == null){
            menuFacebookRetain = (MenuFacebookRetain) getArguments().get(ARGUMENTS);
        }
    }
    
    /**
     * The retain object travels as a Parcelable in the arguments bundle, which the framework keeps
     * when it recreates the fragment.
     */
    public static MenuFacebookFragment newInstance(MenuFacebookRetain retainFragment){

        MenuFacebookFragment menuFacebookFragment = new MenuFacebookFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARGUMENTS, retainFragment);
        menuFacebookFragment.setArguments(args);

        return menuFacebookFragment;
    }

}
