/*
 * Binds a list of DealItem objects into the pages of a flip view, one deal per page. getView
 * inflates a layout chosen by screen width and caches its child views in a ViewHolder. It fills
 * the page with text, a remaining-time label, the first price option, the sales label, the
 * favourite star and an image loaded through ImageLoader. The constructor registers two broadcast
 * receivers through setReg, so each adapter must later be paired with unReg. Clicks hand off to a
 * ListDealListener from setInterface, which is called without a null check when a row or buy
 * button is tapped. Cart and favourite state is read from the shared GlobalVariable lists, and
 * image-cache bounds are written to GoboalState on every bind.
 */
package vn.fennetra.adapter;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Parcelable;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.zentalix.android.flipfragment.opengl.MemoryCacheView;
import com.zentalix.android.flipfragment.opengl.ViewPaper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

import vcc.mobile.pega.imageloader.GoboalState;

import vn.fennetra.R;
import vn.fennetra.customview.CartActionPopup;
import vn.fennetra.dto.CartItem;
import vn.fennetra.dto.DealItem;
import vn.fennetra.dto.PriceItem;
import vn.fennetra.utils.GlobalVariable;
import vn.fennetra.utils.LoadingImage;
import vn.fennetra.utils.MyTimeTask;
import vn.fennetra.utils.Utils;
import vn.fennetra.wservice.IListFavoriteItemService;
import vn.fennetra.wservice.ServiceFactory;

/**
 * getCount and getView read the deals from listDeals rather than from the ArrayAdapter's own list.
 * setDataChange replaces only listDeals, so the superclass keeps holding the list passed to the
 * constructor.
 */
public class CategoryAdapter extends ArrayAdapter<DealItem> {
    LayoutInflater mInflater;
    ArrayList<DealItem> listDeals;
    ImageLoader mImageLoader;
    private ListDealListener listDealListener;
    /**
     * The star view of the row most recently tapped, recorded by setClick and updated by
     * ChangeLikeReceiver. It is null until a row has been tapped and again after unReg.
     */
    private ImageView llStar;
    private DisplayImageOptions options = null;
    /**
     * Scratch result of Utils.calculateDuration. setLeftTimes prints index 0 with the day label
     * and indexes 1 to 3 as the two-digit clock fields.
     */
    private int[] timeLeft;
    private Activity activity;
    /**
     * Chosen from the screen width in the constructor. The resource argument of the constructor is
     * passed only to super.
     */
    private int resource;// a resource ID
    private ChangeLikeReceiver changeLikeReceiver;
    private ChangeNotifyReceiver changeNotifyReceiver;
    private LoadingImage.OnRefreshPaper onRefreshPaper;
    /**
     * Parses the expiresAt strings of deals in the dd-MM-yyyy HH:mm:ss pattern, using the default
     * locale and time zone.
     */
    private SimpleDateFormat endDate;
    /**
     * Taken once when the adapter is built. The "times up" checks in setLeftTimes and setLeftTime
     * therefore compare expiry against construction time, not the time of binding.
     */
    private Date currentDate;
    private Timer timer;
    private MyTimeTask[] timerTask;
    /**
     * tempStart and tempEnd hold the head and end positions of the flip view seen by the previous
     * setLeftTime call. setDataChange resets both to 0.
     */
    private int tempEnd = 0;
    private int tempStart = 0;
    private boolean isRunning = false;
    long startTime = 0;
    long duration = 0;
    /**
     * Screen width in pixels. The three text sizes below are fixed fractions of it.
     */
    private int width;
    private float titleSize;
    private float shortTitleSize;
    private float discountSize;

    /**
     * setLeftTime reads this, so it must be set through setListView first. While it is null, the
     * call fails inside setLeftTime's try block, the stack trace is printed and no countdown task
     * is started.
     */
    private ViewPaper flipView;

    public CategoryAdapter(Activity activity, int resource,
                           ArrayList<DealItem> data, String type, ImageLoader imageLoader,
                           LoadingImage.OnRefreshPaper onRefreshPaper, Timer timer) {
        // Registers the receivers at once through setReg, so the caller owns the matching unReg
        // call.
        super(activity, resource, data);
        this.activity = activity;
        mInflater = LayoutInflater.from(activity);
        this.listDeals = data;
        this.timer = timer;
        // one countdown slot per deal, for setLeftTime
        timerTask = new MyTimeTask[data.size()];
        this.mImageLoader = imageLoader;
        this.onRefreshPaper = onRefreshPaper;
        endDate = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        currentDate = new Date();
        setReg();
        // The same resource is used as the placeholder while loading and for an empty URI. RGB_565
        // stores 2 bytes per pixel instead of 4, at the cost of alpha.
        options = new DisplayImageOptions.Builder().showStubImage(R.xml.no_image)
                .showImageForEmptyUri(R.xml.no_image).cacheInMemory().cacheOnDisc()
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
        width = Utils.getScreenWidth(this.activity);
        // Screens narrower than 480 px get the compact layout. setLeftTime restyles the buy button
        // only for the wider layout.
        if (width < 480) {
            this.resource = R.layout.deal_summary_in_list_top_new;
        } else {
            this.resource = R.layout.deal_summary_in_list;
        }
        // Text sizes are set in pixels. For example, a 720 px wide screen gives 32.4 px titles,
        // 28.8 px short labels and a 39.6 px discount value.
        titleSize = (float) (width * 0.045);
        shortTitleSize = (float) (width * 0.04);
        discountSize = (float) (width * 0.055);
    }

    @Override
    public int getCount() {
        // Follows listDeals, so after setDataChange the page count is that of the new list.
        return listDeals.size();
    }

    public void pauseTimer(boolean isPlayTimer) {

    }

    /**
     * Only the list read by getCount and getView is swapped, with fresh countdown slots and
     * window: the old deals' tasks are cancelled, since their rows will show the new deals. The
     * caller has to request a refresh of the views.
     */
    public void setDataChange(ArrayList<DealItem> listTemp,
                              String categoryName) {
        this.listDeals = listTemp;
        for (MyTimeTask task : timerTask) {
            if (task != null) {
                task.cancel();
            }
        }
        timerTask = new MyTimeTask[listTemp.size()];
        tempEnd = tempStart = 0;
    }

    public void setListView(ViewPaper listview) {
        this.flipView = listview;
    }

    /**
     * Each receiver is created and registered only while its field is null, so repeated calls do
     * not register twice. One ChangeLikeReceiver object is registered under two filters, one for
     * like and one for unlike.
     */
    public void setReg() {
        if (changeLikeReceiver == null) {
            changeLikeReceiver = new ChangeLikeReceiver();
            activity.registerReceiver(changeLikeReceiver, new IntentFilter(
                    ChangeLikeReceiver.ACTION_LIKE));
            activity.registerReceiver(changeLikeReceiver, new IntentFilter(
                    ChangeLikeReceiver.ACTION_UNLIKE));
        }
        if (changeNotifyReceiver == null) {
            changeNotifyReceiver = new ChangeNotifyReceiver();
            activity.registerReceiver(changeNotifyReceiver, new IntentFilter(
                    ChangeNotifyReceiver.ACTION_NOTIFY));
        }
    }

    /**
     * Clearing the fields lets setReg register again later. Calling unReg when nothing is
     * registered does nothing.
     */
    public void unReg() {
        if (changeLikeReceiver != null) {
            activity.unregisterReceiver(changeLikeReceiver);
            changeLikeReceiver = null;
        }
        if (changeNotifyReceiver != null) {
            activity.unregisterReceiver(changeNotifyReceiver);
            changeNotifyReceiver = null;
        }
        if (llStar != null) {
            llStar = null;
        }
    }

    public void setInterface(ListDealListener listener) {
        this.listDealListener = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parentView) {
        final ViewHolder holder;
        // Text sizes are applied only to newly inflated views. Recycled views keep the sizes they
        // already had.
        if (convertView == null) {
            convertView = mInflater.inflate(resource, null);
            Log.e("Texture", "getView..........new view : " + position);
            holder = new ViewHolder(convertView);
            // Title
            holder.tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);

            // Buyer Number
            holder.tvBuyerNumber.setTextSize(TypedValue.COMPLEX_UNIT_PX, shortTitleSize);

            // Buyer
            holder.tvBuyer.setTextSize(TypedValue.COMPLEX_UNIT_PX, shortTitleSize);
            // Discount Value
            holder.tvDiscountedValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, discountSize);

            // Left Time
            holder.tvLeftTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, shortTitleSize);
            convertView.setTag(holder);
        } else {
            Log.e("Texture", "getView: issue view" + position);
            holder = (ViewHolder) convertView.getTag();
        }
        // position must be below listDeals.size(). The same position also indexes timerTask in
        // setLeftTime.
        final DealItem dealItem = listDeals.get(position);
        //set discount percent
        holder.tvDiscountPercentBig.setText("-" + dealItem.discountPercent + "%");
        String textNum = "";
        // Builds a header such as "Food (3/10)" for position 2 in a list of 10. titleCat is
        // trimmed, so it must not be null.
        textNum = dealItem.titleCat.trim() + " (" + (position + 1) + "/"
                + getCount() + ")";

        holder.tvCategory.setText(textNum);
        holder.tvTitle.setText(dealItem.title);
        // Each page shows the size of the shared cart list. ChangeNotifyReceiver triggers a rebind
        // whenever the cart grows, which keeps this count current.
        holder.tvNotify.setText(String.valueOf(GlobalVariable.listCart.size()));
        holder.tvBuyerNumber.setText(dealItem.soldQuantity);

        // The row click is attached again on every bind so that the captured position and star
        // match the deal now shown.
        setClick(position, convertView, holder.llStar);

        // Writes a static remaining-time text once per bind. The ticking task per position is
        // managed by setLeftTime, not here.
        setLeftTimes(holder.tvLeftTime, holder.txtBuy, dealItem.expiresAt,
                position);

        // The star listener created in the ViewHolder constructor reads dealID and pos. They must
        // be refreshed on every bind, or a recycled row would like the previous deal.
        holder.dealID = dealItem.id;
        holder.pos = position;
        // Only the first price option is used. Without options, a recycled row drops the price
        // and buy click of the deal it showed before.
        if (dealItem.options != null && !dealItem.options.isEmpty()) {
            final PriceItem item = dealItem.options.get(0);
            holder.tvDiscountedValue.setText(item.formattedAmount);
            setClickBuy(holder.txtBuy, item, dealItem);
        } else {
            holder.tvDiscountedValue.setText("");
            holder.txtBuy.setOnClickListener(null);
        }

        // Sales label depending on how hot the deal is
        if ("2".equals(dealItem.is_hot)) {
            holder.tvInfoSell.setVisibility(View.VISIBLE);
            holder.tvInfoSell.setText(activity.getString(R.string.lblBestSell));
            holder.tvInfoSell.setBackgroundColor(Color.RED);
        } else if ("1".equals(dealItem.is_hot)) {
            holder.tvInfoSell.setText(activity.getString(R.string.lblGoodsSell));
            holder.tvInfoSell.setVisibility(View.VISIBLE);
            holder.tvInfoSell.setBackgroundResource(R.drawable.bg_buynow);
        } else {
            holder.tvInfoSell.setVisibility(View.GONE);
        }
        setImage(holder.imgMediumDeal, position, convertView, dealItem);
        // isChecked decides whether a star tap sends an add request or only shows the "already
        // liked" toast.
        if (Utils.isExistedInList(
                GlobalVariable.listFavoriteID,
                dealItem.id)) {
            holder.llStar.setImageResource(R.drawable.icon_add);
            holder.isChecked = true;
        } else {
            holder.llStar.setImageResource(R.drawable.ic_like);
            holder.isChecked = false;
        }
        return convertView;
    }

    /**
     * Two paths, chosen by comparing GlobalVariable.cProvince with the literal "999999". On a
     * match, a deal already in the cart only shows a toast; otherwise a one-unit CartItem is built
     * from the first price option. Otherwise the price id and deal id go to addPayment. If meta is
     * not valid JSON, the JSONException is printed and nothing is added.
     */
    private void setClickBuy(final TextView txtBuy, final PriceItem item,
                             final DealItem dealItem) {
        txtBuy.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (GlobalVariable.cProvince.equals("999999")) {
                    try {
                        if (!Utils.isExistedList(GlobalVariable.listCart,
                                dealItem.id)) {
                            JSONObject json = new JSONObject(dealItem.meta);
                            String total = item.amount;
                            CartItem cartItem = new CartItem();
                            cartItem.id = dealItem.id;
                            cartItem.image = dealItem.smallImage;
                            cartItem.amount = "1";
                            cartItem.title = dealItem.title;
                            cartItem.total = total;
                            cartItem.meta = dealItem.meta;
                            // When meta has no "error" key, the listener's dialog decides what to
                            // add (isBuy false). When the key is present, the item is added
                            // straight to the cart here.
                            if (!json.has("error")) {
                                listDealListener.addCartDialog(cartItem, false);
                            } else {
                                if (GlobalVariable.listCart == null) {
                                    GlobalVariable.listCart = new ArrayList<CartItem>();
                                }
                                GlobalVariable.listCart.add(cartItem);
                                // This action equals ChangeNotifyReceiver.ACTION_NOTIFY, so this
                                // adapter's own receiver refreshes every page to show the new cart
                                // count.
                                Intent intent = new Intent(
                                        "vcc.com.fennetra.changenotify.homepage");
                                activity.sendBroadcast(intent);
                                Toast.makeText(activity,
                                        "Đã thêm vào giỏ hàng", Toast.LENGTH_SHORT)
                                        .show();
                            }
                        } else {
                            Toast.makeText(activity,
                                    "Sản phẩm đã có trong giỏ hàng",
                                    Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    String price_id = item.id;
                    listDealListener.addPayment(price_id, dealItem.id);
                }
            }
        });
    }

    /**
     * Opens the deal's detail only when Wi-Fi or internet is available, and shows a message
     * otherwise. In both cases it records the row's star in llStar so that later like or unlike
     * broadcasts repaint that star.
     */
    private void setClick(final int position, View llDealSummary,
                          final ImageView star) {
        llDealSummary.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (Utils.isWifiAvailable(activity)
                        || Utils.isInternetAvailable(activity)) {
                    // The deal is looked up at click time, so after setDataChange the id comes
                    // from the new list at the same position.
                    listDealListener.startDetail(listDeals.get(position).id);
                } else {
                    Utils.showDialogMessage(activity,
                            R.string.msgRequireInternet);
                }
                llStar = star;
            }
        });

    }

    /**
     * Tags the view with the URL, uses a LoadingImage as the listener, and publishes the current
     * cache window in GoboalState before asking ImageLoader to display the image. When
     * MemoryCacheView.endCache is 0, the window end falls back to ViewPaper.MAX_VIEW_CACHE.
     * Nothing is requested when mImageLoader is null.
     */
    private void setImage(ImageView imgMediumDeal, int position, View layout,
                          DealItem dealItem) {
        String imageUrl = Utils.getImageUrl(activity, dealItem, true);
        imgMediumDeal.setTag(imageUrl);
        LoadingImage loadImage = new LoadingImage(imageUrl,
                "category_screen", imgMediumDeal, null, options,
                position, true, mImageLoader, activity, onRefreshPaper, 0,
                layout);
        GoboalState.currentTag = "category_screen";
        GoboalState.headCache = MemoryCacheView.headCache;
        if (MemoryCacheView.endCache == 0) {
            GoboalState.endCache = ViewPaper.MAX_VIEW_CACHE;
        } else {
            GoboalState.endCache = MemoryCacheView.endCache;
        }
        // A keyed tag is stored apart from the plain tag set above, so the view keeps both the URL
        // and the screen key.
        imgMediumDeal.setTag(GoboalState.key_imageloader, "category_screen");

        if (mImageLoader != null) {
            mImageLoader.displayImage(imageUrl, imgMediumDeal,
                    options, loadImage);
        }
    }

    private void setBuyText(TextView text, int bg, String s) {
        text.setBackgroundResource(bg);
        text.setText(s);
    }

    /**
     * Stops at the "times up" text if currentDate is after the parsed expiry. Otherwise it formats
     * the time from now until one second before expiry. For example, timeLeft {2, 5, 7, 30} gives
     * the remain label, then "2", the day label and "05:07':30''". A parse failure is printed, and
     * a recycled row keeps its old text.
     */
    public void setLeftTimes(TextView tvLeftTime, TextView text,
                             String expired, int pos) {
        String leftDate;
        try {
            if (currentDate.after(endDate.parse(expired))) {
                tvLeftTime.setText(activity
                        .getString(R.string.msgTimesUp));
                setBuyText(text, R.xml.button_mua_exprice,
                        activity.getString(R.string.txt_buy_timeUp));
            } else {
                setBuyText(text, R.xml.button_mua,
                        activity.getString(R.string.txt_buy));
                // Subtracting 1000 ms makes the shown time one second shorter than the exact
                // difference.
                timeLeft = Utils.calculateDuration(new Date(), new Date(
                        endDate.parse(expired).getTime() - 1000));
                StringBuilder sb = new StringBuilder();
                leftDate = activity.getString(R.string.lblRemain) + " ";
                sb.append(leftDate);
                if (timeLeft != null) {
                    // The day part is left out when it is zero. Each clock field below is
                    // zero-padded, so 5 becomes "05" and 10 stays "10".
                    if (timeLeft[0] > 0) {
                        sb.append(timeLeft[0] + " "
                                + activity.getString(R.string.lblDay) + " ");
                    }
                    sb.append((timeLeft[1] > 9 ? timeLeft[1] : "0" + timeLeft[1])
                            + ":"
                            + (timeLeft[2] > 9 ? timeLeft[2] : "0"
                            + timeLeft[2])
                            + "':"
                            + (timeLeft[3] > 9 ? timeLeft[3] : "0"
                            + timeLeft[3]) + "''");
                    tvLeftTime.setText(sb.toString());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Pauses the countdown task of the row that left the visible window, then starts or resumes
     * the task for pos. tempStart and tempEnd hold the window from the previous call. If the end
     * did not move back, the task at the old head is paused; if it moved back, the task at the old
     * end is. timerTask has a slot for every position of the current list.
     */
    public void setLeftTime(TextView tvLeftTime, TextView text,
                            String expired, int pos) {
        try {
            // Example: if the window moves from 3–5 to 4–6, tempEnd 5 ≤ 6 and head 4 > 0, so the
            // task at 3 is paused. If it moves back to 2–4, tempEnd 5 > 4, so the task at 5 is
            // paused. An index outside timerTask is caught below.
            if (tempEnd <= flipView.getEndPostionListView()) {
                if (flipView.getHeadPostionListView() > 0) {

                    if (timerTask[tempStart] != null) {
                        timerTask[tempStart].setFlag(false);
                    }
                }
            } else {
                if (timerTask[tempEnd] != null) {
                    timerTask[tempEnd].setFlag(false);
                }
            }
            tempEnd = flipView.getEndPostionListView();
            tempStart = flipView.getHeadPostionListView();
            Log.e("Dieu", "setLeftTime. after" + pos);

            if (currentDate.after(endDate.parse(expired))) {
                tvLeftTime.setText(activity.getResources().getString(
                        R.string.msgTimesUp));

                // On the compact layout, the buy button is left unchanged here.
                if (width >= 480) {
                    text.setBackgroundResource(R.xml.button_mua_exprice);
                    text.setText(activity.getResources().getString(R.string.txt_buy_timeUp));
                }
            } else {
                if (width >= 480) {
                    // The button is restored only when it still shows the times-up text, as when a
                    // recycled row last showed an expired deal.
                    if (text.getText().equals(activity.getResources().getString(R.string.txt_buy_timeUp))) {
                        text.setBackgroundResource(R.xml.button_mua);
                        text.setText(activity.getResources().getString(R.string.txt_buy));
                    }
                }

                // At most one task exists per position. It is created once and runs on the shared
                // timer every 1000 ms starting immediately; later binds only resume it with
                // setFlag(true). Tasks are cancelled only in setDataChange.
                if (timerTask[pos] == null) {

                    timerTask[pos] = new MyTimeTask(activity, tvLeftTime,
                            expired, endDate, true);
                    Log.e("Dieu", "setLeftTime..........null setLeftTime : "
                            + pos);
                    timer.scheduleAtFixedRate(timerTask[pos], 0, 1000);
                } else {
                    Log.e("Dieu", "setLeftTime..........nonull setLeftTime : "
                            + pos);
                    timerTask[pos].setFlag(true);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Shared by the back layout and the back image of every row. It does nothing until
     * setInterface has supplied a listener.
     */
    View.OnClickListener onClickBack = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (listDealListener != null) {
                if (listDealListener != null) {
                    listDealListener.backListener();
                }
            }

        }
    };

    /**
     * Because it extends Parcelable, implementations must also provide the parcel methods. In the
     * shown code, addCartDialog is called with isBuy false and addPayment with the first option's
     * price id.
     */
    public interface ListDealListener extends Parcelable {
        public void startDetail(String id);

        public void addCartDialog(CartItem cartItem, boolean isBuy);

        public void addPayment(String price_id, String id);

        public void backListener();
    }

    /**
     * Repaints the star of the last tapped row. The unlike action shows the plain icon, and any
     * other registered action shows the added icon. It does nothing before a row is tapped.
     */
    private class ChangeLikeReceiver extends BroadcastReceiver {
        public final static String ACTION_LIKE = "vcc.com.fennetra.changelike";
        public final static String ACTION_UNLIKE = "vcc.com.fennetra.changeunlike";

        @Override
        public void onReceive(Context context, Intent intent) {
            if (llStar != null) {
                if (intent.getAction().equalsIgnoreCase(ACTION_UNLIKE)) {
                    llStar.setImageResource(R.drawable.ic_like);
                } else {
                    llStar.setImageResource(R.drawable.icon_add);
                }
            }
        }
    }

    /**
     * The cart changed: every page rebinds and shows the new cart count.
     */
    private class ChangeNotifyReceiver extends BroadcastReceiver {
        public final static String ACTION_NOTIFY = "vcc.com.fennetra.changenotify.homepage";

        @Override
        public void onReceive(Context context, Intent intent) {
            if (onRefreshPaper != null) {
                onRefreshPaper.onRefreshAll("category_screen");
            }
        }
    }

    /**
     * Looks up the row's views once per inflated row and attaches listeners that read pos, dealID
     * and isChecked, which getView refreshes on each bind. Both layouts must contain rlBack,
     * img_back, llstar and rlCart, since listeners are set on them without null checks.
     */
    class ViewHolder {
        private RelativeLayout rlBack;
        private ImageView imgBack;
        private TextView tvCategory;
        private TextView tvDiscountPercentBig;
        private ImageView imgMediumDeal;
        private TextView tvTitle;
        private TextView txtBuy;
        private TextView tvNotify;
        private TextView tvDiscountedValue;
        private TextView tvBuyerNumber;
        private TextView tvBuyer;
        private TextView tvLeftTime;
        private TextView tvInfoSell;
        private ImageView llStar;
        private RelativeLayout rlCart;
        private ProgressBar progressBar;
        private int pos;
        private String dealID;
        private boolean isChecked = false;
        /**
         * The time of the last tap on an already-liked star, used to throttle the toast.
         */
        private long timeOut;

        public ViewHolder(View v) {

            progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
            rlBack = (RelativeLayout) v.findViewById(R.id.rlBack);
            rlBack.setOnClickListener(onClickBack);
            imgBack = (ImageView) v.findViewById(R.id.img_back);
            imgBack.setOnClickListener(onClickBack);
            tvCategory = (TextView) v.findViewById(R.id.tv_category_name);
            tvDiscountPercentBig = (TextView) v.findViewById(R.id.tv_discount_percent);
            imgMediumDeal = (ImageView) v.findViewById(R.id.img_medium_deal);
            tvTitle = (TextView) v.findViewById(R.id.tv_title);
            txtBuy = (TextView) v.findViewById(R.id.txtBuy);
            tvNotify = (TextView) v.findViewById(R.id.tab_notify_text);
            tvDiscountedValue = (TextView) v
                    .findViewById(R.id.tv_discounted_value);
            tvBuyerNumber = (TextView) v.findViewById(R.id.tv_buyer_number);
            tvBuyer = (TextView) v.findViewById(R.id.tv_buyer);
            tvLeftTime = (TextView) v.findViewById(R.id.tv_left_time);
            tvInfoSell = (TextView) v.findViewById(R.id.txtInfoSell);
            llStar = (ImageView) v.findViewById(R.id.llstar);
            llStar.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The icon, the like broadcast and the page refresh happen at once. isChecked
                    // turns true only after the favourite service returns, and it is set from the
                    // worker thread.
                    if (!isChecked) {
                        progressBar.setVisibility(View.VISIBLE);
                        Utils.addLike(dealID);
                        Intent intent = new Intent("vcc.com.fennetra.changelike.homepage");
                        intent.putExtra("change_like_id", dealID);
                        activity.sendBroadcast(intent);
                        llStar.setImageResource(R.drawable.icon_add);
                        if (onRefreshPaper != null)
                            onRefreshPaper.onRefresh(
                                    "category_screen", pos);
                        // The service call runs on a new thread. The progress bar is hidden
                        // through runOnUiThread, because views may only be touched on the UI
                        // thread.
                        Thread t = new Thread(new Runnable() {

                            @Override
                            public void run() {
                                IListFavoriteItemService listFavoriteIdsService = ServiceFactory
                                        .getService(activity,
                                                IListFavoriteItemService.class);
                                listFavoriteIdsService
                                        .updateListFavoriteItem("add",
                                                dealID);
                                isChecked = true;
                                activity.runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        progressBar.setVisibility(View.GONE);
                                    }
                                });

                            }
                        });
                        t.start();
                    } else {
                        // Show the "already liked" toast at most once per 3 seconds
                        if ((timeOut < (System.currentTimeMillis() - 3000L))) {
                            Toast.makeText(
                                    activity,
                                    activity.getResources().getString(
                                            R.string.msgIsLiked),
                                    Toast.LENGTH_SHORT).show();
                        }
                        // Updated on every tap, shown or not. With taps at 0 s, 2 s and 4 s, only
                        // the first shows a toast, since each later tap comes within 3 s of the
                        // one before.
                        timeOut = System.currentTimeMillis();
                    }
                }
            });
            rlCart = (RelativeLayout) v.findViewById(R.id.rlCart);
            rlCart.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The cart popup opens only for a non-empty cart. A null or empty cart shows a
                    // toast instead.
                    if (GlobalVariable.listCart != null
                            && GlobalVariable.listCart.size() > 0) {
                        CartActionPopup actionPopup = new CartActionPopup(v,
                                mImageLoader,
                                listDealListener);
                        actionPopup.loadData();
                    } else {
                        Toast.makeText(activity, "Không có sản phẩm",
                                Toast.LENGTH_SHORT).show();
                    }
                }
            });

        }

    }

}
