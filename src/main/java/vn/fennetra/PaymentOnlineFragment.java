/*
 * Fills the buyer form for online payment: contact fields are prefilled from the stored customer
 * info, and the province and district spinners are loaded through Utils.getInfo. Picking a
 * province requests that province's districts by its numberId into the district spinner.
 * PaymentFragment later reads these views by id when the payment is sent.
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

public class PaymentOnlineFragment extends Fragment {

	Spinner spProvinces,spDistrict;
	TextView tv_contact;
    View root;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		root = inflater.inflate(R.layout.payment_online,container,false);
		initGUI(root);
		return root;
	}
	private void initGUI(View parent){
        // Prefill stops at the first exception, such as missing customer info, so later fields
        // stay empty while the spinners are still set up.
        try{
            EditText txtLoginName = (EditText) parent.findViewById(R.id.txtLoginName);
            txtLoginName.setText(GlobalVariable.cusInfo.fullName);

            EditText txtPhone = (EditText) parent.findViewById(R.id.txtPhone);
            txtPhone.setText(GlobalVariable.cusInfo.phone);

            EditText txtEmail = (EditText) parent.findViewById(R.id.txtEmail);
            txtEmail.setText(GlobalVariable.cusInfo.email);

            EditText txtAddress = (EditText) parent.findViewById(R.id.et_address);
            txtAddress.setText(GlobalVariable.cusInfo.address);

            EditText txtStreet = (EditText) parent.findViewById(R.id.et_street);
            txtStreet.setText(GlobalVariable.cusInfo.street);
        }catch (Exception e){}
        
        spProvinces = (Spinner) parent.findViewById(R.id.spinner_provinces);
        // The callback uses spDistrict, which is assigned below, before the province list is
        // requested.
        spProvinces.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			
			@Override
			public void onItemSelected(AdapterView<?> adapter, View arg1, int pos,
					long arg3) {
				@SuppressWarnings("unchecked")
				ArrayAdapter<ProvincesItem> arr = (ArrayAdapter<ProvincesItem>) adapter.getAdapter();
				Utils.getInfo(getActivity(), IListDistrictService.class, DistrictItem.class, arr.getItem(pos).numberId, spDistrict);
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
		});
        spDistrict = (Spinner) parent.findViewById(R.id.spinner_district);
        // Provinces are requested with an empty id, unlike districts, which pass the chosen
        // province's numberId.
        Utils.getInfo(getActivity(), IListProvinceService.class, ProvincesItem.class, "", spProvinces);

    }

}
