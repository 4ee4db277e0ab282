/*
 * Builds the customer page: a title, a profile header with name and gold balance, a logout
 * control, and a child functions panel placed into fragment_container. The data handed in through
 * newInstance is read back by initDataRetain before the view is wired, because the panel is built
 * with personalRetain.paymentListener. A broadcast receiver for
 * ChangeInfoCustomReceiver.ACTION_CHAN refreshes the name from GlobalVariable.cusInfo; it is
 * registered in onResume and unregistered in onStop. Logout clears the global data and relaunches
 * the app's launch activity. showAddPhoto offers a camera or gallery pick whose results go to the
 * activity.
 */
package vn.fennetra;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

import vn.fennetra.utils.GlobalVariable;
import vn.fennetra.utils.Utils;

public class PersonalFragment extends Fragment {

	/**
	 * Request codes for the two branches of showAddPhoto. They differ so that a result can be
	 * matched to the branch that started it.
	 */
	private static final int SELECT_PICTURE = 2;

	FragmentManager fragmentManager;
	TextView tittleTopBar;

	/**
	 * Set by the camera branch of showAddPhoto to the MediaStore row the camera writes into, so
	 * the picture can be found after the camera returns.
	 */
	private Uri mCapturedImageURI;

	private static final int TAKE_PHOTO_CODE = 1;

	private LinearLayout chargeCoin;

	private ImageView imgUser;

	private PersonalRetain personalRetain;

	private static final String TAG = PersonalFragment.class.getSimpleName();
	/**
	 * Bundle key shared by newInstance and initDataRetain; the retain data is found only when both
	 * use this same key.
	 */
	private static final String ARGUMENTS = TAG + ":bundle_arguments";

	private ChangeInfoCustomReceiver chanReceiver;

	private TextView txtFullName;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,

	Bundle savedInstanceState) {

		View root = inflater.inflate(R.layout.personal_information,
				container,
				false);

		// Must run before getUIElementFromLayout, which reads personalRetain.paymentListener.
		// Without an arguments bundle, getArguments() returns null and this call throws.
		initDataRetain();
		getUIElementFromLayout(root);
		return root;

	}

	public void getUIElementFromLayout(View view) {

		tittleTopBar = (TextView) view.findViewById(R.id.tv_header_deal_detail);
		tittleTopBar.setText(getActivity().getResources()
				.getString(R.string.lblCustomePage));

		imgUser = (ImageView) view.findViewById(R.id.img_user);
		imgUser.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Toast.makeText(getActivity(),
						getActivity().getString(R.string.msgFunction),
						Toast.LENGTH_SHORT).show();
			}
		});
		chargeCoin = (LinearLayout) view.findViewById(R.id.ll_deal_detail_buy);
		chargeCoin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Toast.makeText(getActivity(),
						getActivity().getString(R.string.msgFunction),
						Toast.LENGTH_SHORT).show();

			}
		});
		fragmentManager = getFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();

		// tittleTopBar is placed into the retain data together with the listener so the panel can
		// reach the page title view.
		PersonalFunctionsFragment fragmentFunctions = PersonalFunctionsFragment
				.newInstance(new PersonalFunctionsRetain(tittleTopBar, personalRetain.paymentListener));

		// Each new view of this page gets its own functions fragment; replace drops the one
		// an earlier view added, so the container holds one panel.
		fragmentTransaction.replace(R.id.fragment_container, fragmentFunctions,
				"frag_functions");

		// commit() is asynchronous, so the panel is attached on a later pass of the main thread,
		// not before this method returns.
		fragmentTransaction.commit();

		view.findViewById(R.id.img_back_deal_detail);
		
		LinearLayout llLogout = (LinearLayout) view.findViewById(R.id.ll_logout);
		llLogout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Utils.createConfirmDialog(getActivity(),
						"Mua Chung",
                        "Bạn chắc chắn muốn thoát?",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                // finish() does not detach the fragment at once, so
                                // restartFirstActivity can still use getActivity() right after it.
                                getActivity().finish();
                                restartFirstActivity();
                            }
                        },
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {

                            }
                        }).show();
			}
		});
		
		RelativeLayout llProfile = (RelativeLayout) view
				.findViewById(R.id.profileParent);
		LinearLayout llTopBar = (LinearLayout) view
				.findViewById(R.id.llTopbar);

		// swallow clicks so they don't reach views underneath
		llTopBar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});

		llProfile.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});

		// A null cusInfo or a non-numeric gold string throws here. The empty catch leaves any view
		// not yet set as the layout defines it.
		try {
			txtFullName = (TextView) view.findViewById(R.id.txtFullName);
			txtFullName.setText(GlobalVariable.cusInfo.fullName);
			TextView txtGold = (TextView) view.findViewById(R.id.txtGold);
			txtGold.setText(Utils.getPriceBy(Double
					.parseDouble(GlobalVariable.cusInfo.gold),
					getResources().getString(R.string.lblCurrency)));
		}
		catch (Exception e) {

		}
	}

	private void restartFirstActivity() {
		// Global data is cleared before the launch activity starts, so the new activity does not
		// see the old customer's state.
		GlobalVariable.clearGlobalData();
		
		Intent it = getActivity().getPackageManager()
		.getLaunchIntentForPackage(getActivity().getPackageName());
		// CLEAR_TOP closes any activities above an existing instance of the launch activity in its
		// task, and NEW_TASK lets the intent start it in a task when needed.
		it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(it);
		
	}

	public void setReg() {
		// Each call creates a new receiver, and unReg removes only the one currently held in
		// chanReceiver.
		chanReceiver = new ChangeInfoCustomReceiver();
		try {
			getActivity().registerReceiver(chanReceiver,
					new IntentFilter(ChangeInfoCustomReceiver.ACTION_CHAN));

		}
		catch (Exception e) {

		}
	}

	public void unReg() {
		if (chanReceiver != null) {
			try {
				getActivity().unregisterReceiver(chanReceiver);

			}
			catch (Exception e) {

			}
		}
	}

	private class ChangeInfoCustomReceiver extends BroadcastReceiver {

		public static final String ACTION_CHAN = "vcc.com.fennetra.changeuinfo";

		@Override
		public void onReceive(Context context, Intent intent) {
			// The name is read from cusInfo, not from the intent, so a sender only has to update
			// cusInfo before broadcasting ACTION_CHAN.
			txtFullName.setText(GlobalVariable.cusInfo.fullName);
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		setReg();
	}

	@Override
	public void onStop() {
		super.onStop();
		unReg();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			default:
				break;
			}
		}
	}

	public void showAddPhoto() {

		// getTempFile creates the package-named folder under external storage if it is missing.
		Uri bmpUri = Uri.fromFile(getTempFile(getActivity()));

		AlertDialog.Builder builder1 = new AlertDialog.Builder(getActivity());
		builder1.setTitle(getString(R.string.add_picture));
		builder1.setItems(R.array.selectpicture_array,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						// Item 0 of selectpicture_array starts the camera, and any other item
						// opens the content picker.
						if (item == 0) {
							// take picture
							String fileName = "temp.jpg";
							ContentValues values = new ContentValues();
							values.put(MediaStore.Images.Media.TITLE, fileName);
							// Inserting a MediaStore row first yields a content URI. Passed as
							// EXTRA_OUTPUT, it makes the camera write the full image there instead
							// of returning a thumbnail in the intent.
							mCapturedImageURI = getActivity()
									.getContentResolver()
									.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
											values);
							Intent intent = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);
							intent.putExtra(MediaStore.EXTRA_OUTPUT,
									mCapturedImageURI);
							// The intent is started on the activity, so the result arrives in the
							// activity's onActivityResult with TAKE_PHOTO_CODE.
							getActivity().startActivityForResult(
									intent,
									TAKE_PHOTO_CODE);
						}
						else {
							// select from galery
							Intent intent = new Intent();
							intent.setType("image/*");
							intent.setAction(Intent.ACTION_GET_CONTENT);
							// CATEGORY_OPENABLE limits the choices to items that can be opened as
							// a stream.
							intent.addCategory(Intent.CATEGORY_OPENABLE);
							getActivity().startActivityForResult(
									intent,
									SELECT_PICTURE);
						}
					}
				});
		builder1.show();
	}

	private File getTempFile(Context context) {
		File path = new File(Environment.getExternalStorageDirectory(),
				context.getPackageName());
		// mkdir creates only the last folder level. The image file itself is not created here;
		// only its path is returned, for example <external storage>/<package name>/image.jpg.
		if (!path.exists()) {
			path.mkdir();
		}
		return new File(path, "image.jpg");
	}

	private void finishFragment() {
		// The retain data is loaded first so the callback works even if no view was ever created.
		// When there is no listener, the call is skipped.
		initDataRetain();
		if (personalRetain != null && personalRetain.paymentListener != null) {
			personalRetain.paymentListener.backOverlayListener();
		}
	}

	private void initDataRetain() {
		// Read once from the arguments and cached, so later calls reuse the same object.
		if (personalRetain == null) {
			personalRetain = (PersonalRetain) getArguments().get(ARGUMENTS);
		}
	}

	public static PersonalFragment newInstance(PersonalRetain retainFragment) {
		PersonalFragment fragment = new PersonalFragment();
		Bundle bundle = new Bundle();
		// The arguments bundle is saved with the fragment's state, so the retain data is available
		// again when the fragment is re-created.
		bundle.putParcelable(ARGUMENTS, retainFragment);
		fragment.setArguments(bundle);
		return fragment;
	}

}
