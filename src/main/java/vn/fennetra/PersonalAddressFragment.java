/*
 * Lets the customer edit their address. The two text fields start from GlobalVariable.cusInfo. The
 * province spinner is filled through Utils.getInfo, and each province selection passes that
 * province's id to Utils.getInfo to fill the district spinner. Tapping update disables the button
 * and runs updateInforUser_Onclick, which checks that both spinners have a selection and then
 * calls IUpdateInforCustomerService.updateUserAddress on a new thread. The boolean result is
 * posted back to the UI thread, which hides the progress bar, re-enables the button and shows a
 * success or failure dialog; on success it also copies the four address values into cusInfo.
 */
package vn.fennetra;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import vn.fennetra.dto.DistrictItem;
import vn.fennetra.dto.ProvincesItem;
import vn.fennetra.utils.GlobalVariable;
import vn.fennetra.utils.Utils;
import vn.fennetra.wservice.IListDistrictService;
import vn.fennetra.wservice.IListProvinceService;
import vn.fennetra.wservice.IUpdateInforCustomerService;
import vn.fennetra.wservice.ServiceFactory;

public class PersonalAddressFragment  extends Fragment{

	private ProgressBar progressBar;
	private RelativeLayout rlUpdate;	
	private Spinner spProvinces;
	private Spinner spDistrict;
	private EditText txtAddress;	
	private EditText txtStreet;	
	
	public PersonalAddressFragment() {
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

	    View view = inflater.inflate(R.layout.personal_change_address, container, false);
	    initGUI(view);
	    return view;	    
	}
	
	private void initGUI(View root) {
		txtAddress = (EditText) root.findViewById(R.id.et_address);
		txtAddress.setText(GlobalVariable.cusInfo.address);
		
		txtStreet = (EditText) root.findViewById(R.id.et_street);
		txtStreet.setText(GlobalVariable.cusInfo.street);
		
		progressBar = (ProgressBar) root.findViewById(R.id.progressBar);
		
		rlUpdate = (RelativeLayout) root.findViewById(R.id.rl_button_update);
		rlUpdate.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Disabled on tap so repeated taps don't start a second update while one is
				// running; both result branches and an invalid address re-enable it.
				rlUpdate.setEnabled(false);
				updateInforUser_Onclick(v);
			}
		});
		
		spProvinces = (Spinner) root.findViewById(R.id.spinner_provinces);
	
		// An empty string is passed as the parent id for the province list, whereas the district
		// load below passes the selected province's id.
		Utils.getInfo(getActivity(), IListProvinceService.class, ProvincesItem.class, "", spProvinces);
		
		spProvinces.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapter, View selectedView, int position, long itemId) {			
				// The adapter is cast to ArrayAdapter<ProvincesItem>, so whatever Utils.getInfo
				// installs on spProvinces must hold ProvincesItem objects, and position indexes
				// straight into it.
				ArrayAdapter<ProvincesItem> arr = (ArrayAdapter<ProvincesItem>)(adapter.getAdapter());			
				Utils.getInfo(getActivity(), IListDistrictService.class, DistrictItem.class, arr.getItem(position).id, spDistrict);
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		
		spDistrict = (Spinner) root.findViewById(R.id.spinner_district);
	}
	
	private void updateInforUser_Onclick(View view) {
		// Both spinners must have a selected item, because the worker thread calls toString() on
		// each. An empty spinner, for example one whose district list has not been filled yet,
		// gets the invalid_address dialog instead.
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
				final IUpdateInforCustomerService bo = ServiceFactory.getService(getActivity(), IUpdateInforCustomerService.class);
				// updateUserAddress returns its boolean directly, so the call runs on this worker
				// thread and not on the UI thread. bo and rerult are final so the posted runnable
				// can capture them.
				final boolean rerult = bo.updateUserAddress(txtAddress.getText() != null ? txtAddress.getText().toString() : "",
														    txtStreet.getText().toString() != null ? txtStreet.getText().toString() : "",
														    spProvinces.getSelectedItem().toString(), 
														    spDistrict.getSelectedItem().toString());
				
				Activity activity = getActivity();
				if (activity == null) return; // the user left; nothing to show
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The fragment can be detached between posting and running. isAdded()
						// guards the getActivity() and getResources() calls below, which need an
						// attached fragment.
						if (!isAdded()) return;
						progressBar.setVisibility(View.GONE);	
						if (rerult) {
							rlUpdate.setEnabled(true);
							Utils.createInfoDialog(getActivity(), getActivity().getString(R.string.app_name), getResources().getString(R.string.msgUpdateSuccess), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int id) {							
										
								}	
							}).show();	
							// cusInfo is changed only on success, using the field values at this
							// moment, so later readers of cusInfo, such as this screen when it is
							// reopened, see the saved address.
							GlobalVariable.cusInfo.address = txtAddress.getText().toString();
							GlobalVariable.cusInfo.street = txtStreet.getText().toString();
							GlobalVariable.cusInfo.district = spDistrict.getSelectedItem().toString();
							GlobalVariable.cusInfo.city = spProvinces.getSelectedItem().toString();
							
						} else {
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
