/*
 * Image loading listener for one image of a flip page. It shows and hides the optional progress
 * bar. On a failed load it calls displayImage again with itself as listener, until retryCount
 * reaches zero. On success it asks OnRefreshPaper to capture the page at position again, when
 * refreshPaper is set. The retry count lives in the listener instance, so every retry of this
 * image uses up one of the tries given to the constructor.
 */
package vn.fennetra.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Parcelable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * Listener of one image on a flip page. The flip view shows pages as captured textures, so when
 * the image arrives the page at position of screenTag is captured again. The image loader reports
 * a view reused for another image as cancelled, so only the current image triggers it.
 */
public class LoadingImage implements ImageLoadingListener {

	/**
	 * Implemented by the activity: capture again one page, or every page, of the flip screen tag.
	 */
	public interface OnRefreshPaper extends Parcelable {
		/**
		 * Called from onLoadingComplete with this listener's screenTag and position; a failed or
		 * cancelled load never calls it.
		 */
		public void onRefresh(String tag, int position);

		public void onRefreshAll(String tag);
	}

	private String url;
	private String screenTag;
	private ImageView imageView;
	private ProgressBar progressBar;
	private DisplayImageOptions options;
	private int position;
	private boolean refreshPaper;
	private ImageLoader imageLoader;
	private OnRefreshPaper onRefreshPaper;
	/**
	 * Decremented before each retry; at 0 a failure only hides the progress bar. With 2, a load
	 * can fail three times in all before it gives up.
	 */
	private int retryCount;

	/**
	 * progressBar (may be null) shows while loading; refreshPaper asks for the page capture;
	 * retryCount is how many times a failed load is tried again.
	 */
	public LoadingImage(String url, String screenTag, ImageView imageView,
			ProgressBar progressBar, DisplayImageOptions options, int position,
			boolean refreshPaper, ImageLoader imageLoader, Context context,
			OnRefreshPaper onRefreshPaper, int retryCount, View convertView) {
		// Delegates to the full constructor with a null label.
		this(url, screenTag, imageView, progressBar, options, position, refreshPaper,
				imageLoader, context, onRefreshPaper, retryCount, convertView, null);
	}

	/**
	 * The row view and its label stay as the adapter drew them; they are part of the captured
	 * page.
	 */
	public LoadingImage(String url, String screenTag, ImageView imageView,
			ProgressBar progressBar, DisplayImageOptions options, int position,
			boolean refreshPaper, ImageLoader imageLoader, Context context,
			OnRefreshPaper onRefreshPaper, int retryCount, View convertView, TextView label) {
		this.url = url;
		this.screenTag = screenTag;
		this.imageView = imageView;
		this.progressBar = progressBar;
		this.options = options;
		this.position = position;
		this.refreshPaper = refreshPaper;
		this.imageLoader = imageLoader;
		this.onRefreshPaper = onRefreshPaper;
		this.retryCount = retryCount;
	}

	@Override
	public void onLoadingStarted(String imageUri, View view) {
		if (progressBar != null) {
			progressBar.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		if (progressBar != null) {
			progressBar.setVisibility(View.GONE);
		}
		// Both the flag and a listener are needed; without the capture the page keeps its old
		// texture.
		if (refreshPaper && onRefreshPaper != null) {
			onRefreshPaper.onRefresh(screenTag, position);
		}
	}

	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
		// Reruns the same url, view and options with this listener, so the next success or failure
		// comes back here; the progress bar stays visible between tries.
		if (retryCount > 0 && imageLoader != null) {
			retryCount--;
			imageLoader.displayImage(url, imageView, options, this);
		} else if (progressBar != null) {
			progressBar.setVisibility(View.GONE);
		}
	}

	@Override
	public void onLoadingCancelled(String imageUri, View view) {
		if (progressBar != null) {
			progressBar.setVisibility(View.GONE);
		}
	}
}
