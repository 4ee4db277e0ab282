/*
 * Holds one image loader and one timer inside a fragment that has no UI and keeps its instance
 * across configuration changes, so screens reuse them after rotation. findOrCreateRetainFragment
 * looks the fragment up by tag and adds it if it is missing; its onCreate, which runs once the add
 * executes, sets up the global ImageLoader and the Timer. onDestroy clears the loader's memory
 * cache, stops it and cancels the timer.
 */
package vn.fennetra;

import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.zentalix.android.flipfragment.opengl.Utils;

import java.util.Timer;

public class FenneTraRetainFragment extends Fragment {
	private static final String TAG = "RetainFragment";
	/**
	 * Package-private so the activity reads it directly; it stays null until onCreate has run.
	 */
	ImageLoader mImageLoader = null;
	Timer timer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// cho giu lieu khi quay man hinh
		setRetainInstance(true);

		if (mImageLoader == null) {
			// config cho imageloader
			int maxThread;
			// Three loader threads on Honeycomb or newer with a screen larger than small,
			// otherwise one. Example: an older-API phone gets 1, and a newer-API normal screen
			// gets 3.
			boolean isSreenSmall = Utils.getConfigureScreen(getActivity()) == Configuration.SCREENLAYOUT_SIZE_SMALL;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB
					&& !isSreenSmall) {
				maxThread = 3;
			} else {
				maxThread = 1;
			}
			// The memory cache is 2 × 1024 × 1024 = 2,097,152 bytes with weak references, keeps
			// one size per image, names disk files by MD5 and loads in FIFO order.
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getActivity()).threadPoolSize(maxThread).threadPriority(3)
			.memoryCacheSize(2 * 1024 * 1024) 
			.memoryCache(new WeakMemoryCache())
			.denyCacheImageMultipleSizesInMemory()
			.discCacheFileNameGenerator(new Md5FileNameGenerator())
					.tasksProcessingOrder(QueueProcessingType.FIFO).writeDebugLogs().build();
			// Initialize ImageLoader with configuration.
			ImageLoader.getInstance().init(config);
	
			this.mImageLoader = ImageLoader.getInstance();
		}
		if(timer==null){
			timer = new Timer();
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * The commit is asynchronous, so a newly created fragment has not run onCreate on return;
	 * callers that need mImageLoader at once run executePendingTransactions first.
	 */
	public static FenneTraRetainFragment findOrCreateRetainFragment(FragmentManager frm) {
		FenneTraRetainFragment mRetainFragmentData = (FenneTraRetainFragment) frm
				.findFragmentByTag(TAG);

		if (mRetainFragmentData == null) {
			mRetainFragmentData = new FenneTraRetainFragment();
			frm.beginTransaction().add(
					mRetainFragmentData, TAG).commit();
		}

		return mRetainFragmentData;
	}

	/**
	 * @return the image loader
	 */
	public ImageLoader getImageLoader() {
		return this.mImageLoader;
	}

	/*
	 * Call when finalize
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mImageLoader != null) {
			mImageLoader.clearMemoryCache();
			mImageLoader.stop();
		}
		// The timer is nulled after cancelling, because a cancelled Timer cannot take new tasks.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		System.gc();
	}
}
