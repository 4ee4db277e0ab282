/*
 * Runs a three-page sign-up overlay inside a ViewFlipper: page 0 requests registration with email
 * and mobile, page 1 activates the account with email and code, and page 2 logs in with that code
 * as the old password and then submits profile details and a new password. Each server call runs
 * on its own worker thread, and results reach the UI through showDialog, which posts to the UI
 * thread. Dismissing a dialog created with isNext moves to the next page and copies the email and
 * code forward. The completeRegister flag, set only after the final update succeeds, makes that
 * same dismissal return to the login page instead.
 */
package vn.fennetra;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.zentalix.android.flipfragment.OverLayFragment;

import java.util.ArrayList;

import vn.fennetra.dto.DistrictItem;
import vn.fennetra.dto.LoginItem;
import vn.fennetra.dto.ProvincesItem;
import vn.fennetra.dto.RegisterItem;
import vn.fennetra.utils.GlobalVariable;
import vn.fennetra.utils.Utils;
import vn.fennetra.wservice.IListDistrictService;
import vn.fennetra.wservice.IListProvinceService;
import vn.fennetra.wservice.ILoginService;
import vn.fennetra.wservice.IRegisterService;
import vn.fennetra.wservice.IUpdateInforCustomerService;
import vn.fennetra.wservice.ServiceFactory;

public class RegisterOverLayFragment extends OverLayFragment {

    /**
     * Loaded from the arguments bundle in initDataRetain; gives the email to prefill and the
     * listener used to go back to the login page.
     */
    private RegisterRetain registerRetain;
    private ViewFlipper mViewFlipper;
    private TextView tvTitle; 
    private ImageView imgBack;
    private ImageView imgBackHome;
    private LinearLayout imgBackUpdate;
    private RelativeLayout btnSignup;
    private RelativeLayout btnActive;
    private RelativeLayout btnActiveAccount;
    private TextView btnUpdateAccount;
    public EditText email;
    public EditText mobile;
    public EditText activeEmail;
    public EditText activeCode;
    private ProgressBar progessbar;
    private ProgressBar progessbarActive;
    private ProgressBar progressBarUpdate;
    private InputMethodManager inputManager;

    public String user;
    public String pass;
    public String check;
    
	private LinearLayout mInvoiceDetailsUi; 
	private ImageView mScrollArrowImgV; 
	private boolean isExpanded = true;
	/**
	 * Appended to the old password before hashing it, and also to the end of the check string sent
	 * with the login request.
	 */
	private static final String USER_PASWORD_KEY = vn.fennetra.wservice.BaseService.PASSWORD_KEY; 
	public Spinner spProvinces;
	public Spinner spDistrict;
	public EditText updateEmail;
	public EditText passOld;
	public EditText passNew;
	public EditText passReEnter;
	public EditText fullname;
	public EditText address;
	public EditText street;
	/**
	 * Set only by updateCusInfo after a successful update, before its dialog is shown, so that
	 * dismissing that dialog leaves the flow instead of calling showNext.
	 */
	private boolean completeRegister = false; 
    /**
     * Created with the fragment, so it binds to that thread's looper; the login callback posts
     * ResultPoster through it so error handling runs on that thread.
     */
    private Handler mHandler = new Handler();
    
    private static final String TAG = RegisterOverLayFragment.class.getSimpleName();
    /**
     * Bundle key shared by newInstance, which writes the retained state, and initDataRetain, which
     * reads it.
     */
    private static final String ARGUMENTS = TAG + ":bundle_arguments";
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) { 
        View root = inflater.inflate(R.layout.register_all, container, false);        
        // Order matters: getUIElementFromLayout reads registerRetain.mEmail, and
        // setElementProperties attaches listeners to the views it finds.
        initDataRetain();
        getUIElementFromLayout(root);
        setElementProperties();
        return root;
    }
 
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) { 
	}
    
	@Override
	public void onPauseFlipFragment() {
		super.onPauseFlipFragment();
		Log.e(TAG, "onPauseFlipFragment");
	}
	
	@Override
	public void onResumeFlipFragment() {
		super.onResumeFlipFragment();
		Log.e(TAG, "onResumeFlipFragment");
	}
	
	@Override
	public void onResume() { 
		super.onResume();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (inputManager != null) {
			inputManager = null;
		}
	}
	 
	private void getUIElementFromLayout(View view) {
		
		TextView txtCondition = (TextView) view.findViewById(R.id.lblConditionOfFennetra);
		txtCondition.setText(Utils.setTextWithFennetraBlue(getActivity().getResources().getString(R.string.lblRegTermAndCondition),getActivity()));
		
		mViewFlipper = (ViewFlipper) view.findViewById(R.id.viewFliper);	
		mViewFlipper.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// consumes clicks on the overlay background
			}
		});
        
        int height = Utils.getScreenHeigh(getActivity());
		tvTitle  = (TextView) view.findViewById(R.id.tvLoginTitle);
		RelativeLayout.LayoutParams paramTitle = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
		// The title sits 5% of the screen height from the top; for example, a 1920 px tall screen
		// gives a margin of 96 px.
		paramTitle.topMargin = (int) (height * 0.05);
		tvTitle.setLayoutParams(paramTitle); 
		imgBack = (ImageView) view.findViewById(R.id.img_back);
		imgBackUpdate = (LinearLayout) view.findViewById(R.id.img_back_update);
		imgBackHome = (ImageView) view.findViewById(R.id.img_back_home); 
		btnSignup = (RelativeLayout) view.findViewById(R.id.btnLogin);
		btnActive = (RelativeLayout) view.findViewById(R.id.btnActive);
		btnActiveAccount = (RelativeLayout) view.findViewById(R.id.btnActiveAccount);
		btnUpdateAccount = (TextView) view.findViewById(R.id.btnUpdateAccount);
		email = (EditText) view.findViewById(R.id.txtLoginName);
		mobile = (EditText) view.findViewById(R.id.txtMobilePhone);
		activeEmail = (EditText) view.findViewById(R.id.txtActiveEmail);
		activeCode = (EditText) view.findViewById(R.id.txtActiveCode);
		progessbar =(ProgressBar) view.findViewById(R.id.progressBar);
		progessbarActive =(ProgressBar) view.findViewById(R.id.progressBarActive);
		progressBarUpdate = (ProgressBar)view.findViewById(R.id.progressBarUpdate);
		mInvoiceDetailsUi = (LinearLayout) view.findViewById(R.id.ll_payment_invoice_details);
		mScrollArrowImgV = (ImageView) view.findViewById(R.id.img_scroll_arrow);
		spProvinces = (Spinner) view.findViewById(R.id.spinner_provinces);
		spDistrict = (Spinner) view.findViewById(R.id.spinner_district);
		updateEmail = (EditText) view.findViewById(R.id.txtUpdateEmail);
		passOld = (EditText) view.findViewById(R.id.txtUpdateOldPass);
		passNew = (EditText) view.findViewById(R.id.txtUpdateNewPass);
		passReEnter = (EditText) view.findViewById(R.id.txtUpdateReEnterPass);
		fullname = (EditText) view.findViewById(R.id.txtUpdateFullname);
		address = (EditText) view.findViewById(R.id.txtUpdateAddress);
		street = (EditText) view.findViewById(R.id.txtUpdateStreet);
		
		// The email box is prefilled only when the retained email is non-empty.
		if(!Utils.isNull(registerRetain.mEmail)){
			email.setText(registerRetain.mEmail);
		}
		
		inputManager =(InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
	}
	 
	private void setElementProperties() {
		imgBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Goes back from the activation page to the registration page (child 0).
				mViewFlipper.setDisplayedChild(0); 
			}
		});
		imgBackUpdate.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Goes back from the update page to the activation page (child 1).
				mViewFlipper.setDisplayedChild(1); 
			}
		});
		imgBackHome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {				
				// Clears every page before the listener switches to the login screen.
				mViewFlipper.removeAllViews(); 
				registerRetain.loginListener.startLoginPage();	
			}
		});
		btnSignup.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				hideKeyboard();
				// The email must be non-empty and pass IsMatch, and then the mobile number must be
				// non-empty. If either check fails, a toast is shown and no request is sent.
				if(!Utils.isNull(email.getText().toString()) && Utils.IsMatch(email.getText().toString())){
					if(!Utils.isNull(mobile.getText().toString())){
						progessbar.setVisibility(View.VISIBLE);
						// Stays disabled until the user dismisses the result dialog, whose click
						// handler in showDialog enables it again.
						btnSignup.setEnabled(false);
						Thread mThread = new Thread(new Runnable() {

							@Override
							public void run() {	
								IRegisterService register = ServiceFactory.getService(getActivity(), IRegisterService.class);
								// Runs on the worker thread and reads the EditText contents from
								// there.
								ArrayList<RegisterItem> activeList = register.getRegisterItem(email.getText().toString(), mobile.getText().toString());
								if(activeList !=null && activeList.size()>0){									
									// Success means errno is null and success is set, and only
									// then does isNext move the flow to the activation page. An
									// errno of "0" to "5" selects msgRegErr0 to msgRegErr5, any
									// other errno gives msgRegErr44, and a null or empty list
									// gives cant_connect.
									if(activeList.get(0).errno ==null && activeList.get(0).success!=null){
										showDialog(R.string.msgRegErr6, true);
									}else if("0".equals(activeList.get(0).errno)){
										showDialog(R.string.msgRegErr0, false);
									}else if("1".equals(activeList.get(0).errno)){
										showDialog(R.string.msgRegErr1, false);
									}else if("2".equals(activeList.get(0).errno)){
										showDialog(R.string.msgRegErr2, false);
									}else if("3".equals(activeList.get(0).errno)){
										showDialog(R.string.msgRegErr3, false);
									}else if("4".equals(activeList.get(0).errno)){
										showDialog(R.string.msgRegErr4, false);
									}else if("5".equals(activeList.get(0).errno)){
										showDialog(R.string.msgRegErr5, false);
									}else{
										showDialog(R.string.msgRegErr44, false);
									}
								}else{
									showDialog(R.string.cant_connect, false);
								}
							}
						});
						mThread.start();
					}else{
						Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.msgRegErr2), Toast.LENGTH_SHORT).show();
					}
				}else{
					Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.msgRegErr1), Toast.LENGTH_SHORT).show();
				}
			}
		});
		btnActiveAccount.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				hideKeyboard();
				progessbarActive.setVisibility(View.VISIBLE);
				btnActiveAccount.setEnabled(false);
				Thread mThread = new Thread(new Runnable() {

					@Override
					public void run() {	
						IRegisterService register = ServiceFactory.getService(getActivity(), IRegisterService.class);
						ArrayList<RegisterItem> activeList = register.getActiveItem(activeEmail.getText().toString(), activeCode.getText().toString());
						if(activeList !=null && activeList.size()>0){
							// Any non-null success counts as activated. An errno of "0" or a
							// non-empty error field gives msgRegErr0. An errno the code does not
							// list falls through to msgRegErr7 with isNext true, the same as
							// success.
							if(activeList.get(0).success!=null){
								showDialog(R.string.msgRegErr7, true);
							}else if("0".equals(activeList.get(0).errno) || !Utils.isNull(activeList.get(0).error)){
								showDialog(R.string.msgRegErr0, false);
							}else if("1".equals(activeList.get(0).errno)){
								showDialog(R.string.msgRegErr1, false);
							}else if("2".equals(activeList.get(0).errno)){
								showDialog(R.string.msgRegErr2, false);
							}else if("3".equals(activeList.get(0).errno)){
								showDialog(R.string.msgRegErr3, false);
							}else if("4".equals(activeList.get(0).errno)){
								showDialog(R.string.msgRegErr4, false);
							}else if("5".equals(activeList.get(0).errno)){
								showDialog(R.string.msgRegErr5, false);
							}else{
								showDialog(R.string.msgRegErr7, true);
							}
						}else{
							showDialog(R.string.cant_connect, false);
						}
					}
				});
				mThread.start();
				
			}
		});
		btnUpdateAccount.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				hideKeyboard();
				// The first failing check shows its own toast and stops the update. These checks
				// cover a non-empty email, both new passwords, the full name, a selection in both
				// spinners, and matching new passwords. The old password is not checked here.
				if(Utils.isNull(updateEmail.getText().toString())){
					showToast(getActivity().getResources().getString(R.string.msgRegErr1));
				} else if (Utils.isNull(passNew.getText().toString()) 
						|| Utils.isNull(passReEnter.getText().toString())) {
					showToast(getActivity().getResources().getString(R.string.msgRegErr10));
				} else if(Utils.isNull(fullname.getText().toString())){
					showToast(getActivity().getResources().getString(R.string.msgRegErr11));
				} else if(spProvinces.getSelectedItem() == null || spDistrict.getSelectedItem() == null){
					showToast(getActivity().getResources().getString(R.string.msgRegErr12));
				} else if(!passNew.getText().toString().equals(passReEnter.getText().toString())){
					Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.msgNotEqualPassword), Toast.LENGTH_SHORT).show();	
				} else {
					final String user = updateEmail.getText().toString().trim();
					// passOld holds the activation code that showDialog copied in. pass is the md5
					// of that code plus the key, and check is the md5 of APP_KEY + user + pass +
					// key.
					final String pass = Utils.md5(passOld.getText().toString().trim() + USER_PASWORD_KEY);
					final String check = Utils.md5(vn.fennetra.wservice.BaseService.APP_KEY + user + pass + USER_PASWORD_KEY);	
					// The email is validated after trimming; if it fails, an info dialog with a
					// button that does nothing is shown and no request is sent.
					if (Utils.IsMatch(user)) {
						progressBarUpdate.setVisibility(View.VISIBLE);
						Thread mThread = new Thread() { 
							@Override
							public void run() {
								ILoginService loginInfoEntity = ServiceFactory.getService(getActivity(), ILoginService.class);
								// The callback posts a ResultPoster. A true result posts a null
								// error, which ResultPoster ignores, so progress stays visible
								// while updateCusInfo runs.
								ArrayList<LoginItem> loginItemInfor = loginInfoEntity.getLoginItem(
										user, pass, check, new ILoginService.IOnLoginCheckingCompleted() { 

											@Override
											public void onCompleted(boolean result, ILoginService.IOnLoginCheckingCompleted.LOGIN_ERROR err) {
												if(result){
													mHandler.post(new ResultPoster(null));
												} else {
													mHandler.post(new ResultPoster(err));
												}
											} 

										});	
								interrupt();
								// When login returns at least one item, the first one becomes the
								// global customer info, and updateCusInfo starts a second worker
								// thread to send the profile.
								if (loginItemInfor != null && loginItemInfor.size() > 0) {
									GlobalVariable.cusInfo = loginItemInfor.get(0); 
									updateCusInfo();
								} 
							}
						};
						mThread.start();
					} else {
						Utils.createInfoDialog(getActivity(), "Error", getActivity().getResources().getString(R.string.msgRegErr1),
					    		new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) { 
									}
								}).show();		 
					}
				}
	
			}
		});
		btnActive.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mViewFlipper.setDisplayedChild(1);
			}
		});
		
		// Fills the province spinner and preselects index 1. Each later selection reloads the
		// district spinner using the chosen province's id.
		Utils.getInfo(getActivity(), IListProvinceService.class, ProvincesItem.class, "", spProvinces);
		spProvinces.setSelection(1);
		spProvinces.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// The cast relies on Utils.getInfo having installed an ArrayAdapter of
				// ProvincesItem on the province spinner.
				ArrayAdapter<ProvincesItem> provinceAdapter = (ArrayAdapter<ProvincesItem>)parent.getAdapter();
				Utils.getInfo(getActivity(), IListDistrictService.class,
						DistrictItem.class, provinceAdapter.getItem(position).id, spDistrict);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

	}
    
    private void showToast(String err) {
		Toast.makeText(getActivity(), err, Toast.LENGTH_SHORT).show();
	}
    
	private void hideKeyboard(){
		try {
			// Any exception, such as when no view has focus, is swallowed, and the keyboard stays
			// open.
			inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) {
		}
	} 
	
	/**
	 * Sends the full name, the old and new passwords as typed, the address, the street and the
	 * toString of both selected spinner items. The progress bar on the update page is hidden
	 * afterwards whether the update succeeds or not.
	 */
	public void updateCusInfo() {
		Thread mThread = new Thread(new Runnable() {

			@Override
			public void run() {	
				IUpdateInforCustomerService updateService = ServiceFactory.getService(getActivity(), 
						IUpdateInforCustomerService.class);
				boolean result = updateService.updateUserAfterActive(fullname.getText().toString(),
						passOld.getText().toString(), passNew.getText().toString(),
						address.getText().toString(), street.getText().toString(), 
						spProvinces.getSelectedItem().toString(), spDistrict.getSelectedItem().toString());
				if(result){
					// Must be set before showDialog so that the dismissal handler sees it and
					// returns to login instead of advancing.
					completeRegister = true;
					showDialog(R.string.msgRegErr8, true);
				}else{
					showDialog(R.string.msgRegErr9, false);
				}
				Activity activity = getActivity();
				if (activity == null) return; // the user left; nothing to show
				activity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						progressBarUpdate.setVisibility(View.GONE);
					}
				});
			}
		});
		mThread.start();
	}
	
	/**
	 * Safe to call from any thread: it returns early if the fragment has no activity, and it
	 * checks isAdded again once on the UI thread. Dismissing the dialog always hides both progress
	 * bars and re-enables both buttons; the page change happens only when isNext is true.
	 */
	private void showDialog(final int err, final boolean isNext) {
		Activity activity = getActivity();
		if (activity == null) return; // the user left; nothing to show
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (!isAdded()) return;
				Utils.createInfoDialog(getActivity(),
						getActivity().getString(R.string.Signup),
						getActivity().getString(err),
						new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								progessbar.setVisibility(View.GONE);
								progessbarActive.setVisibility(View.GONE);
								btnSignup.setEnabled(true);
								btnActiveAccount.setEnabled(true);
								if(isNext){
									// Carries the registration email to the activation page, and
									// then the activation email to the update page, but only
									// non-empty values.
									if(!Utils.isNull(email.getText().toString())){
										activeEmail.setText(email.getText().toString());
									}
									if(!Utils.isNull(activeEmail.getText().toString())){
										updateEmail.setText(activeEmail.getText().toString());
									}
									// The activation code becomes the old password that the update
									// page uses to log in.
									passOld.setText(activeCode.getText().toString());
									if(completeRegister){
										mViewFlipper.removeAllViews(); 
										registerRetain.loginListener.startLoginPage();
									} else {
										mViewFlipper.showNext();
									}
								}
							}
						}).show();
			}
		});

	}    
    
    /**
     * Turns a login failure into a dialog message; it runs on mHandler's thread. LOGIN_ERROR
     * values the code does not list show the generic error.
     */
    private class ResultPoster implements Runnable {

		private ILoginService.IOnLoginCheckingCompleted.LOGIN_ERROR _err;

		public ResultPoster(ILoginService.IOnLoginCheckingCompleted.LOGIN_ERROR err) {			
			_err = err;
		}

		@Override
		public void run() {			
			// A null error means login succeeded, so nothing is shown here and the progress bar is
			// left for updateCusInfo to hide.
			if (_err != null) {
				progressBarUpdate.setVisibility(View.GONE);
				if (_err == ILoginService.IOnLoginCheckingCompleted.LOGIN_ERROR.NO_INTERNET_CONNECTION) {					
					showDialog(R.string.no_internet, false);
				} else if (_err == ILoginService.IOnLoginCheckingCompleted.LOGIN_ERROR.TIMEOUT) {
					showDialog(R.string.cant_connect, false);
				} else if (_err == ILoginService.IOnLoginCheckingCompleted.LOGIN_ERROR.ERROR_PASS) {
					showDialog(R.string.password, false);
				} else if (_err == ILoginService.IOnLoginCheckingCompleted.LOGIN_ERROR.INVALID_EMAIL) {
					showDialog(R.string.invalid_email, false);
				} else if (_err == ILoginService.IOnLoginCheckingCompleted.LOGIN_ERROR.INVALID_PARAM) {
					showDialog(R.string.invalid_param, false);
				} else if (_err == ILoginService.IOnLoginCheckingCompleted.LOGIN_ERROR.BLOCK) {
					showDialog(R.string.block, false);
				} else if (_err == ILoginService.IOnLoginCheckingCompleted.LOGIN_ERROR.UNACTIVATE) {
					showDialog(R.string.un_active, false);
				}else{
					showDialog(R.string.error, false);
				}
			}				
		}		

	}
    
    /**
     * Restores the retained register state from the fragment arguments.
     */
	private void initDataRetain() {
		// The state is loaded only once per instance; it expects the bundle that newInstance
		// stored under ARGUMENTS.
		if ( registerRetain == null ) 
			registerRetain = (RegisterRetain) getArguments().get(ARGUMENTS);
	}
	
	/**
	 * The only place the arguments bundle is built; use it instead of the constructor so that
	 * initDataRetain finds the retained state.
	 */
	public static RegisterOverLayFragment newInstance(RegisterRetain registerRetain) {
		RegisterOverLayFragment f = new RegisterOverLayFragment();
		Bundle args = new Bundle();
		args.putParcelable(ARGUMENTS, registerRetain);
		f.setArguments(args);
		return f;
	}
    
}
