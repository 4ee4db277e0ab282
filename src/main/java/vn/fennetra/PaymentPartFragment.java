/*
 * Shows a payment form that lists the offices of the customer's city in a spinner and fills the
 * contact fields from the shared customer profile. onCreateView inflates the layout and passes it
 * to initGUI. initGUI makes a label open the spinner, copies the chosen office into that label,
 * starts getOffice, and then copies profile fields into the edit texts. getOffice finds the
 * province on a background thread, fetches its offices through the service, and sets them as the
 * spinner's adapter on the UI thread. The spinner stays empty until that load ends, and also stays
 * empty if the profile, province or list is missing.
 */
package vn.fennetra;

import android.app.Activity;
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

import vn.fennetra.dto.OfficeFenneTraItem;
import vn.fennetra.dto.ProvincesItem;
import vn.fennetra.utils.GlobalVariable;
import vn.fennetra.utils.Utils;
import vn.fennetra.wservice.IOfficeFenneTraService;
import vn.fennetra.wservice.ServiceFactory;

public class PaymentPartFragment extends Fragment {
	/**
	 * Holds the inflated layout. Only onCreateView assigns it.
	 */
	View root;
	TextView tv_contact;
	TextView tv_part;
	Spinner spPart;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		root = inflater.inflate(R.layout.payment_part, container, false);

		initGUI(root);

		return root;
	}

	private void initGUI(View parent) {
		tv_part = (TextView) parent.findViewById(R.id.tv_part);
		// Tapping the label opens the spinner's dropdown, so the label stands in for the spinner
		// on screen. spPart is assigned just below, before any click can arrive.
		tv_part.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				spPart.performClick();

			}
		});

		spPart = (Spinner) parent.findViewById(R.id.spinner_part);
		spPart.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@SuppressWarnings("rawtypes")
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view,
					int position, long id) {
				@SuppressWarnings("unchecked")
				ArrayAdapter<OfficeFenneTraItem> arrOffice = (ArrayAdapter) adapterView
						.getAdapter();
				// The label shows the selected item's toString, so the text the user sees is
				// whatever OfficeFenneTraItem.toString returns.
				tv_part.setText(spPart.getSelectedItem().toString());

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}

		});
		// Called only after spPart and its listener exist, because the background load later sets
		// the adapter on spPart.
		getOffice();
		
		// If GlobalVariable.cusInfo is null, the first field access throws. The empty catch then
		// leaves all five fields as the layout had them.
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
	}

	private void getOffice() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// the offices are read here, off the UI thread
				IOfficeFenneTraService bo = ServiceFactory.getService(
						getActivity(), IOfficeFenneTraService.class);

				// no profile, or a city that names no province: no offices to list
				ProvincesItem province = GlobalVariable.cusInfo == null ? null
						: Utils.getProvinceByTitle(getActivity(), GlobalVariable.cusInfo.city);
				if (province == null)
					return;
				final ArrayList<OfficeFenneTraItem> lstOffice = bo
						.getOfficeFenneTra(province.id);
				final Activity activity = getActivity();
				// the user left, or the offices did not load
				if (activity == null || lstOffice == null)
					return;
				// Adapter changes must happen on the UI thread, so the list is handed over through
				// the activity captured above.
				activity.runOnUiThread(new Runnable() {

					@SuppressWarnings({ "rawtypes", "unchecked" })
					@Override
					public void run() {
						// Each office appears as one dropdown row, showing its toString in text1.
						final ArrayAdapter<OfficeFenneTraItem> adapter = new ArrayAdapter<OfficeFenneTraItem>(
								activity,
								android.R.layout.simple_dropdown_item_1line,
								android.R.id.text1, lstOffice);

						spPart.setAdapter(adapter);
					}
				});
			}
		}).start();
	}
}
