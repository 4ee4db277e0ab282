/*
 * Typed getters and setters over one private SharedPreferences file. Each pairs a key constant
 * with the default returned when nothing was saved. Every setter calls commit(), which writes
 * synchronously before returning, so a saved value is read back at once by any other Preference on
 * the same file.
 */
package vn.fennetra.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Settings kept between runs: login form choices, the chosen province, the home page category
 * order and the removed categories.
 */
public class Preference {
	/**
	 * Name of the preferences file; values saved under another name are not read.
	 */
	private static final String NAME = "fennetra";
	private static final String STATUS_BAR_HEIGHT = "status_bar_height";
	private static final String SHOW_PASS = "show_pass";
	private static final String REMEMBER_PASS = "remember_pass";
	private static final String USER_NAME = "user_name";
	private static final String PASS = "pass";
	private static final String PROVINCES_ID = "provinces_id";
	private static final String PROVINCES_NUMBER_ID = "provinces_number_id";
	private static final String PROVINCES_NUMBER_TITLE = "provinces_number_title";
	private static final String LIST_DATA = "list_data";
	private static final String LIST_CATE_REMOVED = "list_cate_removed";

	private SharedPreferences mPreferences;

	public Preference(Context context) {
		mPreferences = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	/**
	 * 0 until a height is saved.
	 */
	public int getStatusBarHeight() {
		return mPreferences.getInt(STATUS_BAR_HEIGHT, 0);
	}

	public void setStatusBarHeight(int height) {
		mPreferences.edit().putInt(STATUS_BAR_HEIGHT, height).commit();
	}

	/**
	 * false until set, like getRememberPass.
	 */
	public boolean getShowPass() {
		return mPreferences.getBoolean(SHOW_PASS, false);
	}

	public void setShowPass(boolean show) {
		mPreferences.edit().putBoolean(SHOW_PASS, show).commit();
	}

	public boolean getRememberPass() {
		return mPreferences.getBoolean(REMEMBER_PASS, false);
	}

	public void setRememberPass(boolean remember) {
		mPreferences.edit().putBoolean(REMEMBER_PASS, remember).commit();
	}

	/**
	 * Gives empty text, not null, until a name is saved; getPass does the same.
	 */
	public String getUserName() {
		return mPreferences.getString(USER_NAME, "");
	}

	public void setUserName(String userName) {
		mPreferences.edit().putString(USER_NAME, userName).commit();
	}

	public String getPass() {
		return mPreferences.getString(PASS, "");
	}

	public void setPass(String pass) {
		mPreferences.edit().putString(PASS, pass).commit();
	}

	/**
	 * ProvincesItem.id of the chosen province; null until a province is chosen.
	 */
	public String getProvincesId() {
		return mPreferences.getString(PROVINCES_ID, null);
	}

	public void setProvincesId(String id) {
		mPreferences.edit().putString(PROVINCES_ID, id).commit();
	}

	/**
	 * Null until saved, like the other province values, so callers must check for null.
	 */
	public String getProvincesNumberId() {
		return mPreferences.getString(PROVINCES_NUMBER_ID, null);
	}

	public void setProvincesNumberId(String numberId) {
		mPreferences.edit().putString(PROVINCES_NUMBER_ID, numberId).commit();
	}

	public String getProvincesNumberTitle() {
		return mPreferences.getString(PROVINCES_NUMBER_TITLE, null);
	}

	public void setProvincesNumberTitle(String title) {
		mPreferences.edit().putString(PROVINCES_NUMBER_TITLE, title).commit();
	}

	/**
	 * JSON of the home page categories in the user's order; null until one is saved.
	 */
	public String getListData() {
		// Null means no saved order; text is returned exactly as it was written.
		return mPreferences.getString(LIST_DATA, null);
	}

	public void setListData(String json) {
		mPreferences.edit().putString(LIST_DATA, json).commit();
	}

	/**
	 * JSON array of the removed category ids; null until one is saved.
	 */
	public String getListCateRemoved() {
		return mPreferences.getString(LIST_CATE_REMOVED, null);
	}

	/**
	 * Utils.getListCateRemoved parses this text with JSONArray; text that is not a JSON array
	 * gives an empty list.
	 */
	public void setListCateRemoved(String json) {
		mPreferences.edit().putString(LIST_CATE_REMOVED, json).commit();
	}
}
