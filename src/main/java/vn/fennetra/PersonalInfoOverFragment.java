/*
 * Overlay screen that shows the signed-in customer's name and gold balance, lets the user edit the
 * name and phone, and can ask the server to resend the activation mail. All values are read from
 * the shared GlobalVariable.cusInfo when the view is built. Two background jobs do the network
 * work: the run field sends the resend request, and updateInforUser_Onclick sends the profile
 * update. Each posts its results back with runOnUiThread. A successful update writes the new name
 * and phone back into cusInfo.
 */
package vn.fennetra;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zentalix.android.flipfragment.OverLayFragment;

import org.json.JSONException;
import org.json.JSONObject;

import vn.fennetra.utils.GlobalVariable;
import vn.fennetra.utils.Utils;
import vn.fennetra.wservice.IRegisterService;
import vn.fennetra.wservice.IUpdateInforCustomerService;
import vn.fennetra.wservice.ServiceFactory;

public class PersonalInfoOverFragment extends OverLayFragment {
	private TextView txtFullName;
	private EditText txtLoginName;
	private EditText txtPhone;
	private ProgressBar progressBar;
	private RelativeLayout rlUpdate;
	private String active;
	private TextView tvActive;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.personal_change_inf, container, false);
		initGUI(root);
		return root;
	}

	private void initGUI(View root) {
		// Only the name and gold lines are guarded; if reading or parsing them throws, the error
		// is logged and the rest of the setup still runs.
		try {
			// Initialize account information
			txtFullName = (TextView) root.findViewById(R.id.txtFullName);
			txtFullName.setText(GlobalVariable.cusInfo.fullName);

			TextView txtGold = (TextView) root.findViewById(R.id.txtGold);
			// Gold is held as a string, parsed to a double and then formatted with the currency
			// label, so a non-numeric value lands in the catch below.
			txtGold.setText(Utils.getPriceBy(Double.parseDouble(GlobalVariable.cusInfo.gold),
					getResources().getString(R.string.lblCurrency)));
		}catch(Exception e1) {
			Log.e(getClass().getSimpleName(), "Please login application!");
		}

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
		Log.e("info","is "+ GlobalVariable.cusInfo.is_active_mail );
		tvActive = (TextView) root.findViewById(R.id.txtActive);
		// The underline flag is ORed into the current flags so the existing paint flags are kept.
		tvActive.setPaintFlags(tvActive.getPaintFlags() |  Paint.UNDERLINE_TEXT_FLAG);
		tvActive.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The resend request starts only if the user confirms; the positive button shows
				// the progress bar and runs the run field on a new thread, and the negative button
				// only closes the dialog.
				Utils.createConfirmDialog(getActivity(),getResources().getString(R.string.lblWarm),getResources().getString(R.string.lblResend), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						progressBar.setVisibility(View.VISIBLE);
						new Thread(run).start();
					}
				},new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// do nothing
					}
				}).show();
			}
		});

		// The link is hidden only when is_active_mail is exactly "1"; any other value, null
		// included, shows it.
		if("1".equals(GlobalVariable.cusInfo.is_active_mail)) {
			tvActive.setVisibility(View.GONE);
		}else{
			tvActive.setVisibility(View.VISIBLE);
		}
		txtLoginName = (EditText) root.findViewById(R.id.txtLoginName);
		txtLoginName.setText(GlobalVariable.cusInfo.fullName);

		txtPhone = (EditText) root.findViewById(R.id.txtPhone);
		txtPhone.setText(GlobalVariable.cusInfo.phone);

		EditText txtEmail = (EditText) root.findViewById(R.id.txtEmail);
		txtEmail.setText(GlobalVariable.cusInfo.email);

		progressBar = (ProgressBar) root.findViewById(R.id.progressBar);

		rlUpdate = (RelativeLayout) root.findViewById(R.id.rl_button_update);
		rlUpdate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				rlUpdate.setEnabled(false);
				updateInforUser_Onclick(v);
			}
		});
	}
	/**
	 * Sends the resend request for the customer's email and reads the reply as JSON. With no
	 * "error" key it shows the success message. Codes 1 to 5 each map to their own message, 7
	 * reuses the message for 5, and any other code shows nothing; for example {"error":"7"} shows
	 * error5. The progress bar is hidden afterwards in every case, even when parsing fails.
	 */
	private Runnable run = new Runnable() {
		@Override
		public void run() {
			IRegisterService bo = ServiceFactory.getService(getActivity(), IRegisterService.class);
			active= bo.getReActive(GlobalVariable.cusInfo.email);
			JSONObject jsonObject = null;
			try {
				// A reply that is not valid JSON throws JSONException; it is caught below, so no
				// dialog appears but the progress bar is still hidden.
				jsonObject = new JSONObject(active);
				if(jsonObject.has("error")) {
					String err = jsonObject.getString("error");
					if("1".equals(err)) {
						showDialog(R.string.error1);
					} else
					if("2".equals(err)) {
						showDialog(R.string.error2);
					} else
					if("3".equals(err)) {
						showDialog(R.string.error3);
					} else
					if("4".equals(err)) {
						showDialog(R.string.error4);
					} else
					if("5".equals(err)) {
						showDialog(R.string.error5);
					} else
					if("7".equals(err)) {
						showDialog(R.string.error5);
					}
				}else{
					showDialog(R.string.success);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// hide the progress bar once the request has finished
			if(getActivity()!=null)
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						progressBar.setVisibility(View.GONE);
					}
				});
		}
	};
	/**
	 * Called from the worker thread, so the dialog is posted to the UI thread; err is a string
	 * resource id, and nothing is shown once the activity is gone.
	 */
	private void showDialog(final int err) {
		if(getActivity()!=null)
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Utils.createInfoDialog(getActivity(),
							getActivity().getString(R.string.lblWarm),
							getActivity().getString(err),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									// do nothing
								}
							}).show();
				}
			});
	}
	private void updateInforUser_Onclick(View view) {
		progressBar.setVisibility(View.VISIBLE);
		new Thread(new Runnable() {
			@Override
			public void run() {

				IUpdateInforCustomerService bo = ServiceFactory.getService(getActivity(), IUpdateInforCustomerService.class);
				// An empty string is sent as the name when getText returns null; the phone comes
				// from the form and the third argument is empty.
				final boolean rerult = bo.updateUserInfor(txtLoginName.getText() != null ? 
						txtLoginName.getText().toString()
						: "", txtPhone.getText().toString(), "");
				Activity activity = getActivity();
				// Without an activity there is nothing to post to, so the thread ends without
				// changing any state.
				if (activity == null) return; // the user left; nothing to show
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// If the fragment was detached before this runs, it returns before
						// touching views or resources.
						if (!isAdded()) return;
						progressBar.setVisibility(View.GONE);
						if (rerult) {
							// Both values are copied into the shared record and the header name is
							// refreshed, so the screen matches the server without another fetch.
							GlobalVariable.cusInfo.fullName=txtLoginName.getText().toString();
							GlobalVariable.cusInfo.phone = txtPhone.getText().toString();
							txtFullName.setText(GlobalVariable.cusInfo.fullName);
							Utils.createInfoDialog(getActivity(),
									getActivity().getString(R.string.app_name),
									getResources().getString(R.string.msgUpdateSuccess),
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {
											// The broadcast is sent only when the user dismisses
											// the success dialog, not when the update itself
											// succeeds.
											Intent it = new Intent("vcc.com.fennetra.fillusername");
											getActivity().sendBroadcast(it);
										}
									}).show();
						} else {
							Utils.createInfoDialog(getActivity(),
									getActivity().getString(R.string.app_name),
									getResources().getString(R.string.msgUpdateFail),
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {
											// do nothing
										}
									}).show();
						}
						// The button is enabled again for both outcomes, undoing the disable made
						// in the click handler.
						rlUpdate.setEnabled(true);
					}
				});
			}
		}).start();
	}
}
