/*
 * Runs the checkout screen for a single item whose details arrive as a parcelable in the fragment
 * arguments. onCreateView reads those details, then wires the quantity spinner, shipping checkbox,
 * collapsible invoice header and payment slider, and adds a PaymentTypeFragment into the
 * container. Swiping the slider collects buyer fields by id from the whole activity window,
 * computes the total and sends the purchase on a worker thread through IBuyService. The service
 * callback posts a ResultPoster to the UI thread, which dismisses the progress dialog and reports
 * any error, while a returned order goes to the retained PaymentListener. The fields ship and
 * mQuantity are written by the UI listeners and read when the payment is sent.
 */
package vn.fennetra;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.zentalix.android.flipfragment.OverLayFragment;

import java.util.ArrayList;

import vn.fennetra.customview.MySliderView;
import vn.fennetra.dto.BuyItem;
import vn.fennetra.dto.OfficeFenneTraItem;
import vn.fennetra.dto.ProvincesItem;
import vn.fennetra.utils.GlobalVariable;
import vn.fennetra.utils.Utils;
import vn.fennetra.wservice.IBuyService;
import vn.fennetra.wservice.IBuyService.IOnBuyCheckingCompleted;
import vn.fennetra.wservice.IBuyService.IOnBuyCheckingCompleted.BUY_ERROR;
import vn.fennetra.wservice.ServiceFactory;

public class PaymentFragment extends OverLayFragment {
	private static final String TAG = PaymentFragment.class.getSimpleName();
    /**
     * Bundle key for the PaymentRetain, built from the class's simple name as
     * "PaymentFragment:bundle_arguments"; newInstance writes it and initDataRetain reads it.
     */
    private static final String ARGUMENTS = TAG + ":bundle_arguments";

    /**
     * Tracks whether the invoice details are open; the header click flips it before choosing the
     * expand and arrow animations.
     */
    boolean isExpanded = true;
    /**
     * Shipping flag sent to the buy service: "1" adds paymentRetain.feeShiping to the total, "0"
     * leaves it out.
     */
    private String ship = "0";
    private CheckBox cbBox;

	private RelativeLayout rlCheck;
    LinearLayout mInvoiceDetailsUi;
    ImageView mInvoiceImgv, mScrollArrowImgV;
    TextView mInvoiceTitleTv, mInvoiceTotalPriceTv,mHeaderTitleTv, mAmount, mTotalAmount, tv_amount;
    RelativeLayout rlAmount;
    View mBackUi,mSliderRl,mInvoiceHeaderUi;
    Spinner spAmount;

    MySliderView sliderPayment;

    PaymentRetain paymentRetain;
    FragmentManager fragmentManager;

    private Thread mThread;
    private ProgressDialog mProgressDialog;
    /**
     * Quantity chosen in the spinner, set to position plus one on each selection; it multiplies
     * the unit price in the total sent on payment.
     */
    public int mQuantity = 0;

    public String smallImgItem,titleItem;

    public PaymentFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.payment, container, false);
        // Must run before getUIElementFromLayout, which dereferences paymentRetain throughout.
        initDataRetain();

        getUIElementFromLayout(root);

        return root;
    }

    /**
     * Reads the PaymentRetain from the arguments set by newInstance only when none is loaded yet;
     * later calls keep the existing instance.
     */
    private void initDataRetain() {
        if (paymentRetain == null) {
            paymentRetain = getArguments().getParcelable(ARGUMENTS);
        }
    }

    /**
     * Binds the views of the payment layout and attaches every listener; it also commits a
     * transaction adding a PaymentTypeFragment, so each call adds another one.
     */
    @SuppressWarnings("deprecation")
    public void getUIElementFromLayout(View view){
        fragmentManager = getFragmentManager();
        this.mHeaderTitleTv = (TextView)view.findViewById(R.id.tv_header_deal_detail);
        this.mBackUi = view.findViewById(R.id.img_back_deal_detail);
        this.mInvoiceImgv = (ImageView) view.findViewById(R.id.img_payment_invoice);
        this.mInvoiceTitleTv = (TextView) view.findViewById(R.id.tv_payment_invoice_title);
        this.mInvoiceTotalPriceTv = (TextView) view.findViewById(R.id.tv_payment_total_price);
        rlAmount = (RelativeLayout) view.findViewById(R.id.rl_amount);
        // A tap anywhere on the amount row opens the quantity spinner's dropdown, not only a tap
        // on the spinner itself.
        rlAmount.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				spAmount.performClick();
			}
		});
		rlCheck = (RelativeLayout) view.findViewById(R.id.rlCheck);
		cbBox = (CheckBox) view.findViewById(R.id.checkBox);
		// When the item cannot be shipped, the checkbox starts unchecked and disabled, and only
		// the row click below reacts, showing the no-shipping message.
		if(paymentRetain.isShip.equals("0")){
			cbBox.setChecked(false);
			cbBox.setEnabled(false);
		}
		rlCheck.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(paymentRetain.isShip.equals("1")){
					// The selected flag mirrors the checked state and decides the toggle, so each
					// tap on the row flips ship between "1" and "0".
					if(cbBox.isSelected()){
						cbBox.setChecked(false);
						cbBox.setSelected(false);
						ship = "0";
					}else{
						cbBox.setChecked(true);
						cbBox.setSelected(true);
						ship = "1";
					}
				}else{
					Utils.createInfoDialog(getActivity(), getActivity().getString(R.string.app_name), getResources().getString(R.string.msgNoShip), new DialogInterface.OnClickListener() {
			            public void onClick(DialogInterface dialog, int id) {
			            }
			        }).show();
				}
			}
		});
		// This global flag forces no shipping at setup; a later tap on the row can still set ship
		// to "1" when the item allows shipping.
		if(GlobalVariable.checkOffice){
			ship = "0";
		}
        /** Set spinner amounts **/
        spAmount = (Spinner) view.findViewById(R.id.spinner_amount);
        // Fills the spinner with quantities 1 to 99 before its selection listener is attached.
        getAmount();
        tv_amount = (TextView) view.findViewById(R.id.tv_amount);
		spAmount.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> adapter, View arg1, int pos,
					long arg3) {
				@SuppressWarnings("unchecked")
				ArrayAdapter<String> arr = (ArrayAdapter<String>) adapter.getAdapter();
				tv_amount.setText(arr.getItem(pos).toString());
				// Position pos means quantity pos+1; with price "50000" and position 2 the invoice
				// shows 150000 and mQuantity becomes 3.
				mInvoiceTotalPriceTv.setText(Utils.getPriceBy(Double.valueOf(paymentRetain.price)*(pos+1), "đ"));
				mQuantity = pos+1;
				// The same subtotal, without any shipping fee, is also stored in
				// GlobalVariable.amountRemaining.
				GlobalVariable.amountRemaining = Double.valueOf(paymentRetain.price)*(pos+1);
				// Shows the customer's gold balance after this purchase (gold minus price times
				// quantity) in lblAmount, found in the activity window; a parse failure or a
				// missing view is caught and leaves the label unchanged.
				try {
					long amount = Long.parseLong(GlobalVariable.cusInfo.gold) -(Long.valueOf(paymentRetain.price)*(pos+1));
					mAmount = (TextView) getActivity().getWindow().getDecorView().findViewById(R.id.lblAmount);
					mAmount.setText(Utils.getPriceBy(amount, "đ"));
				} catch (Exception e) {

				}
			}

			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

        String url = paymentRetain.url;

        if(paymentRetain.title != null){
        	this.mInvoiceTitleTv.setText(paymentRetain.title);
        }
        // The initial total shows the unit price only when it is above zero; otherwise the label
        // keeps its layout text until a spinner selection.
        if(Double.valueOf(paymentRetain.price) > 0){
            this.mInvoiceTotalPriceTv.setText(Utils.getPriceBy(Double.valueOf(paymentRetain.price).doubleValue(), "đ"));
        }

        this.mInvoiceDetailsUi = (LinearLayout) view.findViewById(R.id.ll_payment_invoice_details);
        this.mInvoiceHeaderUi = view.findViewById(R.id.ll_payment_invoice_header);
        this.mScrollArrowImgV = (ImageView) view.findViewById(R.id.img_scroll_arrow);

        mInvoiceHeaderUi.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
                isExpanded = !isExpanded;
                mInvoiceDetailsUi.startAnimation(Utils.getExpanAnimation(mInvoiceDetailsUi, isExpanded, 500));

                // Expanding rotates the arrow from -90 to 0 degrees and collapsing rotates it from
                // 0 to -90, around its centre; setFillAfter keeps the final angle after the 500 ms
                // animation.
                RotateAnimation rotateAnimation = new RotateAnimation((isExpanded) ? -90 : 0, (!isExpanded) ? -90 : 0,
                        RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);

                rotateAnimation.setDuration(500);
                rotateAnimation.setFillAfter(true);
                mScrollArrowImgV.startAnimation(rotateAnimation);
			}
		});
        // Back hides the views with ids rlCheck and llDotLine as looked up in the activity's
        // window rather than in this fragment's root, so it acts on the first match the window
        // finds.
        this.mBackUi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	RelativeLayout rlCheck = (RelativeLayout) getActivity().getWindow().getDecorView().findViewById(R.id.rlCheck);
                rlCheck.setVisibility(View.GONE);
                LinearLayout dotLine = (LinearLayout) getActivity().getWindow().getDecorView().findViewById(R.id.llDotLine);
                dotLine.setVisibility(View.GONE);
            }
        });
        sliderPayment = (MySliderView)view.findViewById(R.id.uiSlider);
        this.mSliderRl = view.findViewById(R.id.rl_Slider);
        // The slider row starts hidden; its view is handed to PaymentTypeFragment through
        // PaymentTypeRetain below.
        this.mSliderRl.setVisibility(View.GONE);
        sliderPayment.setPaymentListener(new MySliderView.OnPaymentListener() {
            @Override
            public void onPayment() {
            	// Buyer fields live in other fragments of the same window, such as
            	// PaymentOnlineFragment, so they are found by id from the decor view; a field not
            	// on screen leaves its value as an empty string.
            	View view = getActivity().getWindow().getDecorView();
            	Spinner spProvinces = (Spinner) view.findViewById(R.id.spinner_provinces);
            	Spinner spDistrict = (Spinner) view.findViewById(R.id.spinner_district);
                EditText edtName = (EditText) getActivity().getWindow().getDecorView().findViewById(R.id.txtLoginName);
                EditText edtAdress = (EditText) getActivity().getWindow().getDecorView().findViewById(R.id.et_address);
                EditText edtStreet = (EditText) getActivity().getWindow().getDecorView().findViewById(R.id.et_street);
                String fullname = "";
                String address = "";
                String street = "";
                if(edtName != null){
                	fullname = edtName.getText().toString();
                }
                if(edtAdress != null){
                	address = edtAdress.getText().toString();
                }
                if(edtStreet != null){
                	street = edtStreet.getText().toString();
                }
                // The total is price times mQuantity, plus the shipping fee when ship is "1";
                // price 50000, quantity 2 and fee 20000 give 120000. Both strings go through
                // Long.valueOf, so they must be whole numbers.
                long total = Long.valueOf(paymentRetain.price)*mQuantity;
                if(ship.equals("1")){
                	total = total + Long.valueOf(paymentRetain.feeShiping);
                }
                String office = null;
                // The office id is sent only for the office method and only when the office
                // spinner is present; otherwise it stays null.
                if(GlobalVariable.buy_method.equals("office")){
                	Spinner spPart = (Spinner) getActivity().getWindow().getDecorView().findViewById(R.id.spinner_part);
                	if(spPart != null){
                		@SuppressWarnings("unchecked")
						ArrayAdapter<OfficeFenneTraItem> arr = (ArrayAdapter<OfficeFenneTraItem>) spPart.getAdapter();
                		office = arr.getItem(spPart.getSelectedItemPosition()).id;
                    }
                }
                String province;
                String provinceID;
                String district;
                // With the province spinner on screen, province, its id and district come from the
                // current selections, and the district spinner is expected alongside it; without
                // it, they fall back to the stored customer info.
                if(spProvinces != null){
                	province = spProvinces.getSelectedItem().toString();
                	provinceID = ((ProvincesItem)spProvinces.getSelectedItem()).numberId;
                	district = spDistrict.getSelectedItem().toString();
                }else{
                	province = GlobalVariable.cusInfo.city;
                	// a city that names no province sends no province id
                	ProvincesItem item = Utils.getProvinceByTitle(getActivity(), province);
                	provinceID = item == null ? null : item.numberId;
                	district = GlobalVariable.cusInfo.district;
                }
                // The arguments follow checkingBuy's parameter order, so provinceID arrives as
                // cProvince.
                checkingBuy(GlobalVariable.buy_method,ship,"Test app FenneTra",paymentRetain.price,
                		String.valueOf(total),String.valueOf(mQuantity),paymentRetain.idItem,fullname,
                		GlobalVariable.cusInfo.email,GlobalVariable.cusInfo.phone,district,
                		office,province,address,street,GlobalVariable.cusInfo.ward,GlobalVariable.cusInfo.sessionId,paymentRetain.title,provinceID);
            }
        });

        // Adds the payment-type chooser, passing it the hidden slider row, the header title view
        // and the payment listener.
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        PaymentTypeFragment fragmentTypes = PaymentTypeFragment.newInstance(new PaymentTypeRetain(mSliderRl,mHeaderTitleTv,paymentRetain.paymentListener));
        fragmentTransaction.add(R.id.fragment_container,fragmentTypes);
        fragmentTransaction.commit();
    }

    private void changeHeaderTittle(String text) {
        mHeaderTitleTv.setText(text);
    }

    /**
     * Builds the labels "   1 " through "   99 " with padding spaces, so position i holds quantity
     * i+1.
     */
    private void getAmount() {
        ArrayList<String> lst = new ArrayList<String>();
        for (int i = 1; i < 100; i++) {
            lst.add("   " + i + " ");
        }
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_spinner_dropdown_item, lst);
        spAmount.setAdapter(arrayAdapter);
    }

    /**
     * Stores the PaymentRetain in the arguments Bundle, which the fragment framework keeps across
     * recreation, so initDataRetain can read it back.
     */
    public static PaymentFragment newInstance(PaymentRetain paymentRetain) {
        PaymentFragment fragment = new PaymentFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(ARGUMENTS, paymentRetain);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Extends Parcelable because it travels inside PaymentRetain through the arguments Bundle.
     */
    public interface PaymentListener extends Parcelable {
        public void addPaymentSuccess(String order_id, String totalItem, String itemPrice, String taxPay, String paymentTotalPrice, String itemUrl, String itemTitle);
        public void backOverlayListener();
        public void clearCart();
    }

    /**
     * Reloads the retained data if needed, then tells the listener to leave the overlay; nothing
     * happens when no listener is set.
     */
    private void finishFragment() {
        initDataRetain();
        if (paymentRetain != null && paymentRetain.paymentListener != null) {
            paymentRetain.paymentListener.backOverlayListener();
        }
    }
    
    /**
     * Shows a progress dialog and sends the purchase from a new thread; the dialog stays up until
     * ResultPoster calls stopThread.
     */
    private void checkingBuy(final String buy_method,final String ship,final String note,final String price,final String total_price,final String quantity,
    		final String item_id, final String full_name, final String email, final String phone, final String district, final String office_id,
    		final String city, final String address, final String street, final String ward, final String session_id, final String title,final String cProvince){
        mProgressDialog = ProgressDialog.show(getActivity(), getResources().getString(R.string.app_name),
                getResources().getString(R.string.buy_process));
        mThread = new Thread() {
            @Override
            public void run() {
                // The service is fetched and called off the UI thread, and its callback reaches
                // the UI only through runOnUiThread.
                final IBuyService bo = ServiceFactory.getService(getActivity(), IBuyService.class);
                ArrayList<BuyItem> buyItem = bo.getBuyItem(buy_method, ship, note, price, total_price, quantity, item_id, full_name, email, phone, district,
                		office_id, city, address, street, ward, session_id, title, cProvince,
                        new IOnBuyCheckingCompleted() {
                            @Override
                            public void onCompleted(boolean success, BUY_ERROR result) {
                                Activity activity = getActivity();
                                // the user left; nothing to show
                                if (activity == null) return;
                                // Success posts a ResultPoster with no error, which only closes
                                // the progress dialog.
                                if (success) {
                                    activity.runOnUiThread(new ResultPoster(null));
                                } else {
                                    activity.runOnUiThread(new ResultPoster(result));
                                }
                            }
                        });
                // Sets the thread's own interrupt flag once the call returns; stopThread checks
                // this flag before interrupting.
                interrupt();

                // The first returned BuyItem's order code goes to addPaymentSuccess, together with
                // quantity, price, shipping fee, total, url and title; this call runs on the
                // worker thread, not the UI thread.
                if(buyItem != null && buyItem.size() > 0) {
                    BuyItem item = buyItem.get(0);
                    paymentRetain.paymentListener.addPaymentSuccess(item.orderCode, quantity, price, paymentRetain.feeShiping, total_price, paymentRetain.url, paymentRetain.title);
                }
            }
        };
        mThread.start();
    }

    /**
     * Runs on the UI thread with the outcome of the buy call, where a null error means success.
     */
    private class ResultPoster implements Runnable {

        private BUY_ERROR _err;

        public ResultPoster(BUY_ERROR err) {
            _err = err;
        }

        @Override
        public void run() {
            // The progress dialog is dismissed before the isAdded check, so it closes even when
            // the fragment is gone.
            stopThread();
            // the user left while the request ran
            if (!isAdded()) return;
            // Any error first resets the slider so the buyer can swipe again, then maps the error
            // to a message; an error with no branch below resets the slider without showing a
            // dialog.
            if(_err != null) {
            	sliderPayment.reset();
                if (_err == BUY_ERROR.NO_INTERNET_CONNECTION) {
                    showDialog(R.string.no_internet);
                } else if (_err == BUY_ERROR.TIMEOUT) {
                    showDialog(R.string.cant_connect);
                } else if (_err == BUY_ERROR.INVALID_ADDRESS) {
                    showDialog(R.string.invalid_address);
                } else if (_err == BUY_ERROR.INVALID_EMAIL) {
                    showDialog(R.string.invalid_email);
                } else if (_err == BUY_ERROR.INVALID_PARAM) {
                    showDialog(R.string.invalid_param);
                } else if (_err == BUY_ERROR.BLOCK) {
                    showDialog(R.string.block);
                } else if (_err == BUY_ERROR.INVALID_ITEM) {
                    showDialog(R.string.invalid_item);
                } else if (_err == BUY_ERROR.UNACTIVATE) {
                    showDialog(R.string.un_active);
                } else if (_err == BUY_ERROR.INVALID_PHONE) {
                    showDialog(R.string.invalid_phone);
                } else if (_err == BUY_ERROR.INVALID_PROVINCE) {
                    showDialog(R.string.invalid_province);
                } else if (_err == BUY_ERROR.INVALID_PRICE) {
                    showDialog(R.string.invalid_price);
                } else if (_err == BUY_ERROR.INVALID_QUANTITY) {
                    showDialog(R.string.invalid_quantity);
                } else if (_err == BUY_ERROR.INVALID_PROVINCE_BUY) {
                    // INVALID_PROVINCE_BUY shares the message used for INVALID_PROVINCE.
                    showDialog(R.string.invalid_province);
                } else if (_err == BUY_ERROR.INVALID_TOTAL_PRICE) {
                    showDialog(R.string.invalid_total_price);
                } else if (_err == BUY_ERROR.ITEM_EXPRIRED) {
                    showDialog(R.string.item_expired);
                } else if (_err == BUY_ERROR.NOT_ENOUGH_GOLD) {
                    showDialog(R.string.not_enough_gold);
                } else if (_err == BUY_ERROR.OUT_OF_STOCK) {
                    showDialog(R.string.out_of_stock);
                }
            }
        }
    }

    /**
     * Dismisses the progress dialog and interrupts the worker unless its interrupt flag is already
     * set.
     */
    private void stopThread() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
        if (mThread != null && !mThread.isInterrupted()) {
            mThread.interrupt();
        }
    }

    /**
     * Shows an info dialog titled check_buy with the given message resource; its click handler is
     * empty.
     */
    private void showDialog(int err) {
        Utils.createInfoDialog(getActivity(), getActivity().getString(R.string.check_buy), getActivity().getString(err),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show();
    }
    
}
