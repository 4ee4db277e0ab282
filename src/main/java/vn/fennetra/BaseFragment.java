/*
 * Builds a screen that shows the customer's name and gold balance from GlobalVariable, with a side
 * panel list and a top layer that slides right to uncover the panel and back. onCreateView
 * inflates the layout and hands it to getUIElementFromLayout, which finds the views, fills them
 * and sizes the panel. animSlideRight and animSlideLeft share newleft, so a left slide expects a
 * right slide to have run first. A fake layout is visible only while the top layer is slid out.
 */
package vn.fennetra;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zentalix.android.flipfragment.FlipFragment;

import vn.fennetra.utils.GlobalVariable;
import vn.fennetra.utils.Utils;

public class BaseFragment extends FlipFragment {

	public RelativeLayout mainView;
	private RelativeLayout menuSuaTTCaNhan;
	private View topLayout;
	private View subLayout;
	private View fakeLayout;
	private ListView subViewListView;
	private int animToPostion;
	private int screenWidth;
	private String[] listViewDummyContent = { "Android", "iPhone", "BlackBerry",
			"AndroidPeople" };

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// With a non-null root, inflate attaches the layout to it and returns that root, so the
		// lookups below search the container's mainView. If no such view exists, the root is null
		// and the unattached layout is returned. The container itself must not be null.
		View view = inflater.inflate(R.layout.base_fragment_screen,
				(ViewGroup) container.findViewById(R.id.mainView));

		getUIElementFromLayout(view);

		return view;
	}

	private void getUIElementFromLayout(View view) {
		TextView txtFullName = (TextView) view.findViewById(R.id.txtFullName);
		txtFullName.setText(GlobalVariable.cusInfo.fullName);

		TextView txtGold = (TextView) view.findViewById(R.id.txtGold);
		try{
			// If gold is null or not a number, the exception is swallowed and the text view keeps
			// the text from its layout.
			txtGold.setText(Utils.getPriceBy(
					Double.parseDouble(GlobalVariable.cusInfo.gold),
					getResources().getString(R.string.lblCurrency)));
		}catch(Exception e){
			
		}

		menuSuaTTCaNhan = (RelativeLayout) view.findViewById(R.id.menu_SuaThongTinCaNhan);
		menuSuaTTCaNhan.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			}
		});
		
		mainView = (RelativeLayout) view.findViewById(R.id.mainView);
		subLayout = view.findViewById(R.id.layout);
		topLayout = view.findViewById(R.id.rlAnimation);
		fakeLayout = view.findViewById(R.id.fake_layout);

		subViewListView = (ListView) view.findViewById(R.id.listView1);
		subViewListView.setAdapter(new ArrayAdapter<String>(getActivity(),
				android.R.layout.simple_list_item_1, listViewDummyContent));

		// The side panel takes four fifths of the screen width
		screenWidth = Utils.getScreenWidth(getActivity());
		// Integer division: a 1080-pixel screen gives 1080 - 216 = 864, and a 1000-pixel one gives
		// 800.
		animToPostion = screenWidth - (screenWidth / 5);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				animToPostion, RelativeLayout.LayoutParams.MATCH_PARENT);
		subLayout.setLayoutParams(params);
	}

	private Animation.AnimationListener AL;
	private int newleft, newTop, oldLeft, oldTop;

	public void animSlideRight() {
		Log.e("right", "right");
		fakeLayout.setVisibility(View.VISIBLE);
		// TranslateAnimation offsets are relative to the view's own position, so this distance
		// equals the panel width only when the top layer's left edge is 0.
		newleft = topLayout.getLeft() + animToPostion;
		newTop = topLayout.getTop();

		TranslateAnimation animation;
		animation = new TranslateAnimation(0.0f, newleft, 0.0f, 0.0f);

		animation.setDuration(500);
		animation.setFillEnabled(true);
		// the panel stays where the slide ends
		animation.setFillAfter(true);

		animation.setAnimationListener(AL);

		topLayout.startAnimation(animation);

	}

	public void animSlideLeft() {
		Log.e("left", "left");
		fakeLayout.setVisibility(View.GONE);
		// back to where the right slide began, an offset of 0: that slide moved only the drawing
		oldLeft = 0;
		oldTop = topLayout.getTop();

		TranslateAnimation animation;
		// Starts at newleft, where the right slide's fill-after left the drawing, so the return
		// has no jump. No fill-after is set, so when it ends the layer draws at its layout
		// position, which is the same place.
		animation = new TranslateAnimation(newleft, oldLeft, 0.0f, 0.0f);

		animation.setDuration(500);
		animation.setFillEnabled(true);

		animation.setAnimationListener(AL);
		topLayout.startAnimation(animation);
	}

}
