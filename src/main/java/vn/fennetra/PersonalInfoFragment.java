/*
 * Fills a form with the signed-in customer's name, phone and email from the shared
 * GlobalVariable.cusInfo and sends an edited name to the customer-update web service. A tap on the
 * update control disables it and starts a background thread that calls the service. The thread
 * posts the boolean result back to the UI thread, which hides the progress bar and enables the
 * control again. On success it stores the new name in cusInfo and shows a dialog whose OK button
 * sends the "vcc.com.fennetra.changeuinfo" broadcast.
 */
package vn.fennetra;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import vn.fennetra.utils.GlobalVariable;
import vn.fennetra.utils.Utils;
import vn.fennetra.wservice.IUpdateInforCustomerService;
import vn.fennetra.wservice.ServiceFactory;

public class PersonalInfoFragment extends Fragment {
	private EditText txtLoginName;
	private ProgressBar progressBar;
	private RelativeLayout rlUpdate;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.personal_change_inf, container, false);
		initGUI(root);
		return root;
	}

	/**
	 * The fields are read straight from GlobalVariable.cusInfo, so it must already be set when the
	 * view is built.
	 */
	private void initGUI(View root) {
		// Initialize account information
		txtLoginName = (EditText) root.findViewById(R.id.txtLoginName);
		txtLoginName.setText(GlobalVariable.cusInfo.fullName);

		EditText txtPhone = (EditText) root.findViewById(R.id.txtPhone);
		txtPhone.setText(GlobalVariable.cusInfo.phone);

		EditText txtEmail = (EditText) root.findViewById(R.id.txtEmail);
		txtEmail.setText(GlobalVariable.cusInfo.email);

		progressBar = (ProgressBar) root.findViewById(R.id.progressBar);

		rlUpdate = (RelativeLayout) root.findViewById(R.id.rl_button_update);
		rlUpdate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Disabling first stops a second tap from starting another request while one is
				// pending; the UI callback enables it again after either outcome.
				rlUpdate.setEnabled(false);
				updateInforUser_Onclick(v);
			}
		});
	}

	private void updateInforUser_Onclick(View view) {
		progressBar.setVisibility(View.VISIBLE);
		new Thread(new Runnable() {
			@Override
			public void run() {

				IUpdateInforCustomerService bo = ServiceFactory.getService(getActivity(), IUpdateInforCustomerService.class);
				// Only the name comes from the form; the other two arguments are empty strings, so
				// the phone and email shown are not sent.
				final boolean rerult = bo.updateUserInfor(txtLoginName.getText() != null ? 
						txtLoginName.getText().toString()
						: "", "", "");
				Activity activity = getActivity();
				if (activity == null) return; // the user left; nothing to show
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// This runnable runs later on the UI thread; if the fragment was detached
						// by then, it returns before touching views or resources.
						if (!isAdded()) return;
						progressBar.setVisibility(View.GONE);
						if (rerult) {
							rlUpdate.setEnabled(true);
							// The shared customer record changes only after the service reports
							// success, so a failed update leaves the old name in place.
							GlobalVariable.cusInfo.fullName=txtLoginName.getText().toString();
							Utils.createInfoDialog(getActivity(),
									getActivity().getString(R.string.app_name),
									getResources().getString(R.string.msgUpdateSuccess),
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {
											Intent it = new Intent("vcc.com.fennetra.changeuinfo");
											getActivity().sendBroadcast(it);
										}
									}).show();
						} else {
							rlUpdate.setEnabled(true);
							Utils.createInfoDialog(getActivity(),
									getActivity().getString(R.string.app_name),
									getResources().getString(R.string.msgUpdateFail),
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {
											// do nothing
										}
									}).show();
						}
					}
				});
			}
		}).start();

	}

}
