/*
 * Shows the shared cart, GlobalVariable.listCart, in a popup under an anchor view, with an item
 * count, a formatted total, and buttons to close the popup or go to payment. loadData runs the
 * base loading, then insertUI binds the list to a ShopingCartAdapter and hooks its change
 * callbacks, then showPopup sizes and places the window and points its arrow at the anchor.
 * Adapter changes refresh the header text and broadcast a change notice, whether they come from
 * the adapter itself or from CartOptionDialog through changeAtt. Row taps arrive in setOnClick
 * through CustomDismissListener, which opens the option dialog or toggles the row's toolbar.
 */
package vn.fennetra.customview;

import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;

import vn.fennetra.CartOptionDialog;
import vn.fennetra.DealDetailFragment;
import vn.fennetra.R;
import vn.fennetra.adapter.CategoryAdapter;
import vn.fennetra.adapter.ShopingCartAdapter;
import vn.fennetra.dto.CartItem;
import vn.fennetra.utils.CustomDismissListener;
import vn.fennetra.utils.GlobalVariable;
import vn.fennetra.utils.Utils;

public class CartActionPopup extends ActionPopup implements
			CustomDismissListener.OnItemClickListView, CartOptionDialog.ChangeAttListener {
	private TextView tvCart, tvContinue, tvPayNow, tvTotal;
	private ShopingCartAdapter mAdapter;
	private ListView mListView;
	private ProgressBar mProgressBar;
	/**
	 * Holds the direction last passed to the expand animation in setOnClick: false when a visible
	 * toolbar is collapsed, true when a hidden one is opened.
	 */
	boolean isExpanded = true;
	/**
	 * X position in pixels, used when the popup's computed left edge would fall left of the
	 * screen.
	 */
	private static final int OFFSET_WIDTH = 10;
	private ImageLoader imageLoader;
	/**
	 * Only one of these two listeners is set, by whichever constructor ran; the pay button calls
	 * listDealListener when it is present, otherwise dealDetailListener.
	 */
	private DealDetailFragment.DealDetailListener dealDetailListener;
	private CategoryAdapter.ListDealListener listDealListener;
	public CartActionPopup(View anchor, ImageLoader imageLoader,
			DealDetailFragment.DealDetailListener dealDetailListener) {
		super(anchor);
		this.imageLoader = imageLoader;
		this.dealDetailListener = dealDetailListener;
	}
	/**
	 * Created in insertUI, so setOnClick can only run after loadData has bound the list.
	 */
	private CustomDismissListener touchListener;
	public CartActionPopup(View anchor, ImageLoader imageLoader,
			CategoryAdapter.ListDealListener listDealListener) {
		super(anchor);
		this.imageLoader = imageLoader;
		this.listDealListener = listDealListener;
	}
	@Override
	protected void CreateGUI() {
		LayoutInflater inflater = (LayoutInflater) mAnchor.getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View root = inflater.inflate(R.layout.shopping_cart, null);
		mListView = (ListView) root.findViewById(R.id.lv_manager_order);
		tvCart = (TextView) root.findViewById(R.id.tvCart);
		tvTotal = (TextView) root.findViewById(R.id.tvTotal);
		// Needs tvCart and tvTotal, found just above, to be set first.
		setTextCart();
		tvContinue = (TextView) root.findViewById(R.id.tvContinue);
		tvContinue.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		tvPayNow = (TextView) root.findViewById(R.id.tvPayNow);
		tvPayNow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With a non-empty cart, this hands off to payment with two empty strings and
				// closes the popup; an empty cart only shows a toast and keeps the popup open.
				if (GlobalVariable.listCart.size() > 0) {
					if (listDealListener != null)
						listDealListener.addPayment("", "");
					else
						dealDetailListener.addPayment("", "");
					dismiss();
				} else {
					Toast.makeText(mAnchor.getContext(),
							"Không có sản phẩm trong giỏ hàng!",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		mProgressBar = (ProgressBar) root.findViewById(R.id.progressBar);
		setContentView(root);
	}
	private void setTextCart() {
		tvCart.setText(mAnchor.getContext().getResources()
				.getString(R.string.lblCart)
				+ "("
				+ GlobalVariable.listCart.size() + ")");
		tvTotal.setText(calcTotal());
	}
	/**
	 * Sums each item's total, parsed from its string with Integer.valueOf, into an int. For
	 * example, totals "150000" and "50000" give 200000, which Utils.formatString formats before
	 * the currency sign is appended. An empty cart yields a formatted 0.
	 */
	private String calcTotal() {
		int total = 0;
		for (CartItem cartItem : GlobalVariable.listCart) {
			total = total + Integer.valueOf(cartItem.total);
		}
		return Utils.formatString(total + "")+ "đ";
	}
	@Override
	protected void setAnimation() {
		mPopup.setAnimationStyle(R.style.Animations_GrowFromTop);
	}

	@Override
	public void loadData() {
		super.loadData();
		insertUI();
		showPopup();
	}

	private void insertUI() {
		mAdapter = new ShopingCartAdapter(mAnchor.getContext(),
				R.layout.cart_item, GlobalVariable.listCart, imageLoader);
		// Amount changes reported by the adapter refresh only the total, not the item count in
		// tvCart.
		mAdapter.setListener(new ShopingCartAdapter.OnChangeAmount() {
			
			@Override
			public void setChangeAmount() {
				tvTotal.setText(calcTotal());
			}
		});
		// rows swiped away or edited in the option dialog: count, total and badge follow
		mAdapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				setTextCart();
				// Tells other screens listening for this action that the cart changed.
				mAnchor.getContext().sendBroadcast(
						new Intent("vcc.com.fennetra.changenotify.homepage"));
			}
		});
		mListView.setAdapter(mAdapter);
		// row taps come to setOnClick through this listener
		touchListener = new CustomDismissListener(mListView, this);
		mListView.setOnTouchListener(touchListener);
		mListView.setOnScrollListener(touchListener.makeScrollListener());
		// The list is ready once the adapter is set, so the loading indicator is hidden.
		mProgressBar.setVisibility(View.GONE);
	}

	@Override
	protected void showPopup() {
		super.showPopup();
		final ImageView arrow = (ImageView) mRoot
				.findViewById(R.id.img_action_popup_arrow);
		// Measured now so its width and height are known for the margin and height math below,
		// before layout has run.
		arrow.measure(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

		int[] location = new int[2];
		mAnchor.getLocationOnScreen(location);
		Rect anchorRect = new Rect(location[0], location[1], location[0]
				+ mAnchor.getWidth(), location[1] + mAnchor.getHeight());

		WindowManager wm = (WindowManager) mAnchor.getContext()
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		int rootHeight = display.getHeight();
		int rootWidth = display.getWidth();
		int screenHeight = mWindowManager.getDefaultDisplay().getHeight();
		// rootWidth is the whole display width, so xPos is only non-negative when the anchor's
		// right edge reaches that width. For example, a right edge at 1000 on a 1080-wide display
		// gives -80, which is replaced by OFFSET_WIDTH.
		int xPos = anchorRect.right - rootWidth;
		if (xPos < 0) {
			xPos = OFFSET_WIDTH;
		}
		int yPos = anchorRect.bottom;
		// Shrink the popup so it fits between the anchor and the screen bottom
		if (anchorRect.bottom + rootHeight > screenHeight) {
			// Example: screen height 1920, anchor bottom 200 and arrow height 30 give 1920 - (200
			// - 30) = 1750.
			rootHeight = screenHeight - (anchorRect.bottom - arrow.getMeasuredHeight());
			
			mPopup.setHeight(rootHeight);
		}
		// Anchor center minus half of xPos. For example, an anchor from 900 to 1000 with xPos 10
		// gives 950 - 5 = 945, and an arrow 40 wide then gets a left margin of 925.
		int deltaLeftMargin = ((anchorRect.right + anchorRect.left) / 2)
				- (xPos / 2);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.leftMargin = deltaLeftMargin - arrow.getMeasuredWidth() / 2;
		arrow.setLayoutParams(layoutParams);
		mPopup.showAtLocation(mAnchor, Gravity.NO_GRAVITY, xPos, yPos);
	}
	@Override
	public void setOnClick(View view, int pos) {
		// The position is stored on the adapter before any dialog or animation uses the row.
		CartItem ci = mAdapter.getItem(pos);
		mAdapter.setPos(pos);
		Log.e("setOnClick", "setOnClick "+pos);
		// Items with option titles open CartOptionDialog with this popup as its change listener,
		// so edits come back through changeAtt; other items toggle their inline toolbar.
		if(ci.optionTitle != null && ci.optionTitle.length>0){
			CartOptionDialog cod = new CartOptionDialog(mAnchor.getContext(),ci, true,imageLoader,this);
			cod.setListener(listDealListener);
			cod.show();
		} else {
			View toolbar = view.findViewById(R.id.llTest);
			Log.e("setOnClick", "setOnClick view "+view.getHeight());
			Log.e("setOnClick", "setOnClick toolbar "+toolbar.getHeight());
			// Collapsing a toolbar turns swipe handling back on; opening one turns it off while
			// the toolbar is shown.
			if (toolbar.getVisibility() == View.VISIBLE) {
				isExpanded = false;
				touchListener.setEnabled(true);
			} else {
				isExpanded = true;
				touchListener.setEnabled(false);
			}
			// Runs before the tapped toolbar's own animation, so another open row is collapsed
			// first.
			setHide();
			toolbar.startAnimation(Utils.getExpanAnimation(toolbar,
					isExpanded, 500));
		}
	}
	// Collapses the first visible row toolbar in the list
	private void setHide() {
		// Only rows currently attached to the ListView are checked. Each is expected to be a
		// RelativeLayout whose first child is a LinearLayout holding the toolbar at index 1, and
		// the loop stops at the first toolbar that is visible.
		for (int i = 0; i < mListView.getChildCount(); i++) {
			final View view = ((LinearLayout) ((RelativeLayout) mListView
					.getChildAt(i)).getChildAt(0)).getChildAt(1);
			if (view.getVisibility() == View.VISIBLE) {
				view.startAnimation(Utils.getExpanAnimation(view, false, 500));
				break;
			}
		}
	}
	@Override
	public void changeAtt() {
		// Refreshing the adapter also fires the data set observer from insertUI, so the count,
		// total and broadcast follow.
		mAdapter.notifyDataSetChanged();
	}
}
