/*
 * Declares fragment operations: add or replace a Fragment inside a view given by id, with or
 * without a tag, and remove, show, hide, attach or detach one.
 */
package lib.vcc.fastflip.bean;

import android.support.v4.app.Fragment;

public interface FragmentControl {

	void add(int viewId, Fragment aFragment, String tag);

	void add(int viewId, Fragment aFragment);

	void remove(Fragment aFragment);

	void replace(int viewId, Fragment aFragment);

	void replace(int viewId, Fragment aFragment, String tag);

	/**
	 * The only add overload that takes no view id, just a tag.
	 */
	public abstract void add(Fragment aFragment, String newTag);

	public abstract void show(Fragment aFragment);

	public abstract void hide(Fragment aFragment);

	public abstract void attach(Fragment aFragment);

	public abstract void detach(Fragment aFragment);

}
