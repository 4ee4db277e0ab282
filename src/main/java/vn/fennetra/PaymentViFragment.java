/*
 * Shows a wallet payment form: the customer's balance and the balance left after paying, a contact
 * address spinner, contact fields copied from the profile, and province and district spinners
 * filled by services. initGUI wires each label and spinner, then starts the loads. getContact
 * builds the address list, and Utils.getInfo fills the provinces; selecting a province then fills
 * the districts using that province's id. All values come from GlobalVariable, which other screens
 * share.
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

import java.util.ArrayList;

import vn.fennetra.dto.DistrictItem;
import vn.fennetra.dto.ProvincesItem;
import vn.fennetra.utils.GlobalVariable;
import vn.fennetra.utils.Utils;
import vn.fennetra.wservice.IListDistrictService;
import vn.fennetra.wservice.IListProvinceService;

public class PaymentViFragment extends Fragment {
	/**
	 * spDistrict is assigned after the province listener is set but before the province load
	 * starts, so the first province selection has a district spinner to fill.
	 */
	Spinner spProvinces, spDistrict;
	Spinner spContact;
	TextView tv_contact;

	ArrayList<String> mArrPhonebook;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.payment_vi, container, false);

		initGUI(root);

		return root;
	}

	private void initGUI(View parent) {

		
		tv_contact = (TextView) parent.findViewById(R.id.tv_contact);
		// Tapping the label opens the contact spinner's dropdown.
		tv_contact.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				spContact.performClick();
			}
		});

		spContact = (Spinner) parent.findViewById(R.id.spinner_contact);
		// Started before the listener is set. The adapter is posted to the UI thread, so it is
		// applied only after initGUI returns.
		getContact();
		spContact.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@SuppressWarnings("rawtypes")
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view,
					int position, long id) {
				@SuppressWarnings("unchecked")
				ArrayAdapter<String> arrContact = (ArrayAdapter) adapterView
						.getAdapter();

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}

		});

		TextView mTotalAmount = (TextView) parent
				.findViewById(R.id.lblTotalAmount);
		TextView mAmount = (TextView) parent.findViewById(R.id.lblAmount);

		try {
			// gold is a numeric string. For example, gold "500000" with amountRemaining 120000
			// shows 500000 and 380000, each formatted with the currency label. A null or
			// non-numeric gold throws, and the catch leaves both labels unset.
			mTotalAmount.setText(Utils.getPriceBy(
					Double.parseDouble(GlobalVariable.cusInfo.gold),
					getResources().getString(R.string.lblCurrency)));
			mAmount.setText(Utils.getPriceBy(
					Double.parseDouble(GlobalVariable.cusInfo.gold)
							- GlobalVariable.amountRemaining, getResources()
							.getString(R.string.lblCurrency)));
		} catch (Exception e) {
		}

		try {
			EditText txtLoginName = (EditText) parent
					.findViewById(R.id.txtLoginName);
			txtLoginName.setText(GlobalVariable.cusInfo.fullName);
			EditText txtPhone = (EditText) parent.findViewById(R.id.txtPhone);
			txtPhone.setText(GlobalVariable.cusInfo.phone);
			EditText txtEmail = (EditText) parent.findViewById(R.id.txtEmail);
			txtEmail.setText(GlobalVariable.cusInfo.email);
			EditText txtAddress = (EditText) parent
					.findViewById(R.id.et_address);
			txtAddress.setText(GlobalVariable.cusInfo.address);
			EditText txtStreet = (EditText) parent.findViewById(R.id.et_street);
			txtStreet.setText(GlobalVariable.cusInfo.street);
		} catch (Exception e) {
		}

		spProvinces = (Spinner) parent.findViewById(R.id.spinner_provinces);
		spProvinces.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@SuppressWarnings("rawtypes")
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view,
					int position, long id) {
				@SuppressWarnings("unchecked")
				ArrayAdapter<ProvincesItem> arr = (ArrayAdapter) adapterView
						.getAdapter();
				// Each province selection requests that province's districts by its id and fills
				// spDistrict with them.
				Utils.getInfo(getActivity(), IListDistrictService.class,
						DistrictItem.class, arr.getItem(position).id,
						spDistrict);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}

		});

		spDistrict = (Spinner) parent.findViewById(R.id.spinner_district);

		// Starts the province load into spProvinces; when an item is selected, the listener above
		// loads its districts.
		Utils.getInfo(getActivity(), IListProvinceService.class,
				ProvincesItem.class, "", spProvinces);
	}

	private void getContact() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// The work goes straight back to the UI thread, so the background thread only
				// posts it. getActivity is called from the background thread and returns null if
				// the fragment has already detached.
				getActivity().runOnUiThread(new Runnable() {

					@Override
					public void run() {
						mArrPhonebook = new ArrayList<String>();
						// The single entry is added only when address, street, ward and district
						// are all non-empty; otherwise the spinner gets an empty list. The entry
						// joins address, street and district with spaces, and the ward is checked
						// but not shown.
						if (!"".equals(GlobalVariable.cusInfo.address)
								&& !"".equals(GlobalVariable.cusInfo.street)
								&& !"".equals(GlobalVariable.cusInfo.ward)
								&& !"".equals(GlobalVariable.cusInfo.district)) {
							mArrPhonebook.add(GlobalVariable.cusInfo.address
									+ " " + GlobalVariable.cusInfo.street
									+ " " + " " + GlobalVariable.cusInfo.district);
						}

						ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(
								getActivity(),
								android.R.layout.simple_spinner_dropdown_item,
								mArrPhonebook);
						spContact.setAdapter(arrayAdapter);
					}
				});
			}
		}).start();
	}
}
