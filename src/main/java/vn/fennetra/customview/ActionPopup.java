package vn.fennetra.customview;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * Base for anchored popups. Subclasses build their content in CreateGUI and position it in
 * showPopup.
 */
public abstract class ActionPopup {
    protected final View mAnchor;
    protected final PopupWindow mPopup;
    protected View mRoot;
    private Drawable mBackground = null;
    protected final WindowManager mWindowManager;

    public ActionPopup(View lAnchor) {
        mAnchor = lAnchor;
        mPopup = new PopupWindow(mAnchor);
        mWindowManager = (WindowManager) mAnchor.getContext().getSystemService(Context.WINDOW_SERVICE);
        // CreateGUI runs inside this constructor, before subclass field initializers. Fields a
        // subclass sets there must have no initializer, or it would overwrite them.
        CreateGUI();
    }

    public void loadData() {

    }

    /**
     * Generate the basic GUI. This method is abstract, because the content
     * will rely on the user implementation. See {@link #setContentView(View)}
     */
    protected abstract void CreateGUI();

    /**
     * Initialize popup view and layout property.
     */
    protected void PreShow() {
        // A root view is required, so setContentView(null) throws here.
        if (mRoot == null) {
            throw new IllegalStateException("No have the root view to display!");
        }

        if (mBackground == null) {
            // A background is always set, even an empty one. PopupWindow relies on it for
            // outside-touch dismissal.
            mPopup.setBackgroundDrawable(new BitmapDrawable(mAnchor.getResources()));
        } else {
            mPopup.setBackgroundDrawable(mBackground);
        }

        mPopup.setWidth(LayoutParams.MATCH_PARENT);
        mPopup.setHeight(LayoutParams.WRAP_CONTENT);
        mPopup.setFocusable(true);
        mPopup.setOutsideTouchable(true);
        mPopup.setTouchable(true);
        mPopup.setContentView(mRoot);
    }

    /**
     * Show and drive the popup.
     */
    protected void showPopup() {
        // The base class only applies the animation. Subclasses do the measuring and showing.
        setAnimation();
    }

    /**
     * Make more transition effect on the popup.
     */
    protected abstract void setAnimation();

    /**
     * Set the root view of the popup and prepare it for display.
     * @param lRoot
     */
    public void setContentView(View lRoot) {
        mRoot = lRoot;
        PreShow();
    }

    /**
     * Change the popup background view.
     * @param lBackground
     */
    public void setBackground(Drawable lBackground) {
        // Takes effect only at the next setContentView, which runs PreShow.
        mBackground = lBackground;
    }

    /**
     * Being able to dismiss the display flow as our requirement.
     */
    public void dismiss() {
        mPopup.dismiss();
    }
}
