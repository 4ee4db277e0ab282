/*
 * Runs the same address-edit flow as the plain personal address screen, but shown as an
 * OverLayFragment. Its header shows the customer's name and gold balance, and two back controls
 * call the activity's onBackPressed. The fields start from GlobalVariable.cusInfo, the province
 * spinner is filled through Utils.getInfo, and each province pick passes its id to Utils.getInfo
 * to fill the district spinner. The update button disables itself, and updateInforUser_Onclick
 * checks the two selections before a worker thread calls updateUserAddress. The result returns to
 * the UI thread, which hides the progress bar, re-enables the button, shows a dialog and, on
 * success, writes the four values into cusInfo.
 */
package vn.fennetra;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.zentalix.android.flipfragment.OverLayFragment;

import vn.fennetra.dto.DistrictItem;
import vn.fennetra.dto.ProvincesItem;
import vn.fennetra.utils.GlobalVariable;
import vn.fennetra.utils.Utils;
import vn.fennetra.wservice.IListDistrictService;
import vn.fennetra.wservice.IListProvinceService;
import vn.fennetra.wservice.IUpdateInforCustomerService;
import vn.fennetra.wservice.ServiceFactory;

public class PersonalDeliveryAddressOverFragment extends OverLayFragment {

	private ProgressBar progressBar;
	private RelativeLayout rlUpdate;	
	private Spinner spProvinces;
	private Spinner spDistrict;
	private EditText txtAddress;	
	private EditText txtStreet;		
	
	public PersonalDeliveryAddressOverFragment() {
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

	    View view = inflater.inflate(R.layout.personal_edit_address, container, false);
	    initGUI(view);
	    return view;	    
	}
	
	private void initGUI(View root) {
		// header: customer name and gold balance
		try {
			TextView txtFullName = (TextView) root.findViewById(R.id.txtFullName);
			txtFullName.setText(GlobalVariable.cusInfo.fullName);
			TextView txtGold = (TextView) root.findViewById(R.id.txtGold);
			// gold is stored as a string and parsed to a double here, so "1500" becomes 1500.0,
			// which Utils.getPriceBy formats together with the currency label.
			txtGold.setText(Utils.getPriceBy(Double.parseDouble(GlobalVariable.cusInfo.gold), getResources().getString(R.string.lblCurrency)));
		}
		catch (Exception e) {
			Log.e(getClass().getSimpleName(), "Please login application!");
		}
		
		// The back layout and the back image each get their own listener, so a tap on either one
		// goes back.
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
		
		txtAddress = (EditText) root.findViewById(R.id.et_address);
		txtAddress.setText(GlobalVariable.cusInfo.address);
		
		txtStreet = (EditText) root.findViewById(R.id.et_street);
		txtStreet.setText(GlobalVariable.cusInfo.street);
		
		progressBar = (ProgressBar) root.findViewById(R.id.progressBar);
		
		rlUpdate = (RelativeLayout) root.findViewById(R.id.rl_button_update);
		rlUpdate.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Disabled on tap to block a second concurrent update. Both result branches and
				// an invalid address re-enable it.
				rlUpdate.setEnabled(false);
				updateInforUser_Onclick(v);
			}
		});
		
		spProvinces = (Spinner) root.findViewById(R.id.spinner_provinces);
		// Both spinners are looked up before the province load starts, so spDistrict is already
		// set when a province selection callback hands it to Utils.getInfo.
		spDistrict = (Spinner) root.findViewById(R.id.spinner_district);
		Utils.getInfo(getActivity(), IListProvinceService.class, ProvincesItem.class, "", spProvinces);
		
		spProvinces.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapter, View selectedView, int position, long itemId) {			
				// The cast requires the adapter that Utils.getInfo puts on spProvinces to hold
				// ProvincesItem objects, and position indexes directly into it.
				ArrayAdapter<ProvincesItem> arr = (ArrayAdapter<ProvincesItem>)(adapter.getAdapter());			
				Utils.getInfo(getActivity(), IListDistrictService.class, DistrictItem.class, arr.getItem(position).id, spDistrict);
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		
	}
	
	private void updateInforUser_Onclick(View view) {
		// Both selections are required because the worker thread calls toString() on each. A
		// spinner whose list has not been filled yet has no selected item and leads to the
		// invalid_address dialog.
		if (spProvinces.getSelectedItem() == null || spDistrict.getSelectedItem() == null) {
			Utils.createInfoDialog(getActivity(), getActivity().getString(R.string.app_name), getResources().getString(R.string.invalid_address), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {							
						
				}	
			}).show();
			rlUpdate.setEnabled(true);
			return ;
		}
		
		progressBar.setVisibility(View.VISIBLE);
		
		new Thread(new Runnable() {			
			@Override
			public void run() {
				// The service call returns its boolean directly, so it runs here on the worker
				// thread rather than the UI thread. bo and rerult are final so the runnables can
				// capture them.
				final IUpdateInforCustomerService bo = ServiceFactory.getService(getActivity(), IUpdateInforCustomerService.class);
				final boolean rerult = bo.updateUserAddress(txtAddress.getText() != null ? txtAddress.getText().toString() : "",
														    txtStreet.getText().toString() != null ? txtStreet.getText().toString() : "",
														    spProvinces.getSelectedItem().toString(), 
														    spDistrict.getSelectedItem().toString());
				
				Activity activity = getActivity();
				if (activity == null) return; // the user left; nothing to show
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The fragment may have been detached after the post. Without this check,
						// the getResources() and getActivity() calls below would run on a detached
						// fragment.
						if (!isAdded()) return;
						progressBar.setVisibility(View.GONE);	
						if (rerult) {
							rlUpdate.setEnabled(true);
							Utils.createInfoDialog(getActivity(), getActivity().getString(R.string.app_name), getResources().getString(R.string.msgUpdateSuccess), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int id) {							
										
								}	
							}).show();	
							// Only a successful update is copied into cusInfo. The city takes the
							// province item's text and the district takes the district item's
							// text, the same strings that were sent to the service.
							GlobalVariable.cusInfo.address = txtAddress.getText().toString();
							GlobalVariable.cusInfo.street = txtStreet.getText().toString();
							GlobalVariable.cusInfo.district = spDistrict.getSelectedItem().toString();
							GlobalVariable.cusInfo.city = spProvinces.getSelectedItem().toString();
							
						} else {
							// On failure cusInfo is left untouched, so the fields keep the user's
							// edits while cusInfo still holds the last saved address.
							rlUpdate.setEnabled(true);
							Utils.createInfoDialog(getActivity(), getActivity().getString(R.string.app_name), getResources().getString(R.string.msgUpdateFail), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int id) {	
										
								}	
							}).show();
						}
					}
				});
			}
		}).start();

	}

}
