/*
 * Fills a cash-on-delivery form with the current customer's details and sets up a province spinner
 * that drives a district spinner. initGUI copies the name, phone, email, address and street from
 * GlobalVariable.cusInfo into text fields, then calls Utils.getInfo to fill the province spinner.
 * Each province selection makes a second Utils.getInfo call, which fills the district spinner
 * using that province's numberId.
 */
package vn.fennetra;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import vn.fennetra.dto.DistrictItem;
import vn.fennetra.dto.ProvincesItem;
import vn.fennetra.utils.GlobalVariable;
import vn.fennetra.utils.Utils;
import vn.fennetra.wservice.IListDistrictService;
import vn.fennetra.wservice.IListProvinceService;

public class PaymentCodFragment extends Fragment{
	TextView tv_contact;
	Spinner spProvinces, spDistrict;
	View root;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		root = inflater.inflate(R.layout.payment_cod, container, false);
		initGUI(root);
		return root;
	}
	
	private void initGUI(View parent) {
		// Any exception while filling the fields is swallowed so the spinners still get set up.
		// Fields after the one that failed stay empty.
		try{
		EditText et = (EditText)parent. findViewById(R.id.txtLoginName);
		    et.setText(GlobalVariable.cusInfo.fullName);
		    
		    et = (EditText)parent. findViewById(R.id.txtPhone);
		    et.setText(GlobalVariable.cusInfo.phone);
		    
		    et = (EditText)parent. findViewById(R.id.txtEmail);
		    et.setText(GlobalVariable.cusInfo.email);
		    
		    et = (EditText)parent. findViewById(R.id.et_address);
		    et.setText(GlobalVariable.cusInfo.address);
		    
		    et = (EditText)parent. findViewById(R.id.et_street);
		    et.setText(GlobalVariable.cusInfo.street);
		    
		}catch(Exception e){}
		
		spProvinces = (Spinner) parent.findViewById(R.id.spinner_provinces);
		spProvinces.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				ArrayAdapter<ProvincesItem> arr =  (ArrayAdapter<ProvincesItem>) parent.getAdapter();
				// The selected ProvincesItem's numberId picks which districts to load into
				// spDistrict.
				Utils.getInfo(getActivity(), IListDistrictService.class, DistrictItem.class, arr.getItem(position).numberId, spDistrict);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		
		// spDistrict is assigned before the province list is requested, so it is already set when
		// a province selection triggers the district load.
		spDistrict = (Spinner) parent.findViewById(R.id.spinner_district);
		// load spinner
		Utils.getInfo(getActivity(), IListProvinceService.class, ProvincesItem.class, "", spProvinces);
	}
}
