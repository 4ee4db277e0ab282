/*
 * Shows a popup below an anchor view that lists offices for the province in
 * GlobalVariable.cProvince. loadData lets the base class prepare, starts the fetch, then shows the
 * popup at once, so the list fills in after the popup is already on screen. The fetch runs on a
 * new thread and hands its results back through Activity.runOnUiThread, so the anchor's context
 * must be an Activity. showPopup works out the popup's position and height from the anchor's
 * screen rectangle and aims the arrow image at the anchor's centre.
 */
package vn.fennetra.customview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import vn.fennetra.R;
import vn.fennetra.dto.OfficeFenneTraItem;
import vn.fennetra.utils.GlobalVariable;
import vn.fennetra.wservice.IOfficeFenneTraService;
import vn.fennetra.wservice.ServiceFactory;

public class PlaceActionPopup extends ActionPopup {
	
	/**
	 * Left position in pixels used when the computed x would be negative.
	 */
	private static final int OFFSET_WIDTH = 10;

	private ListView mListView;
	private PlaceAdapter mAdapter;
	private ProgressBar mProgressBar;
	
	public PlaceActionPopup(View lAnchor) {
		super(lAnchor);
	}
	
	@Override
	protected void CreateGUI() {
		// Keeps the list and the progress bar so insertUI can fill and hide them later; tapping
		// rlUserCondition dismisses the popup.
		LayoutInflater inflater = (LayoutInflater) mAnchor.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View lRoot = inflater.inflate(R.layout.fennetra_location_action_popup_list_new, null);
		
		mListView = (ListView) lRoot.findViewById(R.id.lv_manager_office);
		mProgressBar = (ProgressBar) lRoot.findViewById(R.id.progressBar);
		
		RelativeLayout rl = (RelativeLayout) lRoot.findViewById(R.id.rlUserCondition);
		rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	mPopup.dismiss();
            }
        });
		setContentView(lRoot);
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
		// The service call runs off the main thread. The view changes are posted back to it, since
		// Android views may only be touched on the UI thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				IOfficeFenneTraService bo = ServiceFactory.getService(mAnchor.getContext(), IOfficeFenneTraService.class);
				final ArrayList<OfficeFenneTraItem> lstOff = bo.getOfficeFenneTra(GlobalVariable.cProvince);
				// An empty result ends the progress bar too, with an empty list; a failed call
				// (null) leaves it.
				if (lstOff != null) {
					((Activity) mAnchor.getContext()).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mAdapter = new PlaceAdapter(mAnchor.getContext(), R.layout.fennetra_location_action_popup_item, lstOff);
							mListView.setAdapter(mAdapter);
							mProgressBar.setVisibility(View.GONE);
						}
					});
				}
			}
		}).start();
	}
	
	@Override
	protected void showPopup() {
		super.showPopup();
		
        // Measured so that its width and height are known for the margin and height arithmetic
        // below.
        ImageView arrow = (ImageView)mRoot.findViewById(R.id.img_action_popup_arrow);
        arrow.measure(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        int[] location = new int[2];
        mAnchor.getLocationOnScreen(location);
        Rect anchorRect = new Rect(location[0], location[1], location[0] + mAnchor.getWidth(), location[1] + mAnchor.getHeight());
        
        WindowManager wm = (WindowManager)mAnchor.getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        int rootHeight = display.getHeight();
        int rootWidth = display.getWidth();
        
        int screenHeight = mWindowManager.getDefaultDisplay().getHeight();
        
        // Example: display width 720 and an anchor right edge at 700 give -20, which is replaced
        // by OFFSET_WIDTH, 10.
        int xPos = anchorRect.right - rootWidth;
        
        if (xPos < 0) {
        	xPos = OFFSET_WIDTH;
        }
        
        int yPos = anchorRect.bottom;
        // When the popup would run past the bottom of the screen, its height is cut to the space
        // below the anchor plus the arrow height: screen 1280, anchor bottom 200 and a 20-pixel
        // arrow give 1100.
        if ((anchorRect.bottom + rootHeight) > screenHeight) {
        	rootHeight = screenHeight - anchorRect.bottom + arrow.getMeasuredHeight();
        	mPopup.setHeight(rootHeight);
        }
        
        // Example: an anchor from 600 to 700 and xPos 10 give 650 - 5 = 645, and a 30-pixel arrow
        // gets a left margin of 630.
        int deltaLeftMargin = ((anchorRect.right + anchorRect.left)/2) - (xPos/2);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.leftMargin = deltaLeftMargin - arrow.getMeasuredWidth()/2;
        arrow.setLayoutParams(lp);
        
        mPopup.showAtLocation(mAnchor, Gravity.NO_GRAVITY, xPos, yPos);
	}
	
}
