package com.zentalix.android.flipfragment.opengl;

public class StateController {
	public final static int STATE_INIT = 0;
	public final static int STATE_AUTO_NEXT = 1;
	public final static int STATE_AUTO_PRE = 2;

	public final static int STATE_AUTO_NEXT_MULTI = 3;
	public final static int STATE_AUTO_PRE_MULTI = 4;
	
	public final static int STATE_ROTATE_MANUAL = 5;
	//khi rotate true  tuc la khong the click vao card khac
	public static boolean isEnableClick = true;

	private int mAngle = 0;
	private int mStateRotate = STATE_INIT;
	private boolean isPullToRefresh = false;
	// true : khi click nut moi hoac trang thai chuan bi refresh
	// false: trang thai ban dau
	public StateController(){
		isEnableClick = true;
	}
	
	public void setIsPullToRefresh(boolean isPull){
		isPullToRefresh = isPull;
	}
	
	public boolean isPullToRefresh(){
		return isPullToRefresh;
	}
	
	public int getStateRotate() {
		synchronized (this) {
			return mStateRotate;
		}
	}

	/**
	 * Clicks are allowed only in STATE_INIT; any other state blocks them until the state returns
	 * to it.
	 */
	public void setStateRotate(int mStateRotate) {
		synchronized (this) {
			isEnableClick = (mStateRotate == STATE_INIT);

			this.mStateRotate = mStateRotate;
		}
	}

	public int getAngle() {
		synchronized (this) {
			return mAngle;
		}
	}

	public void setAngle(int mAngle) {
		synchronized (this) {
			this.mAngle = mAngle;
		}
	}

}
