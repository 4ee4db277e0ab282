/*
 * Holds shared constants as interface fields: timeouts, layout numbers, fragment tags,
 * stored-preference keys, extra parameter keys, analytics strings and image kind ids. Fields of an
 * interface are public static final by language rule, so the explicit modifiers change nothing,
 * and a class that implements the interface may use them unqualified. HTTPServer reads two of
 * them, DEFAULT_TIMEOUT_DURATION and ENCODING, by qualified name.
 */
package lib.vcc.fastflip.test;

public interface ApplicationDatas {

	/**
	 * Web configuration
	 */
	public static final int DEFAULT_TIMEOUT_DURATION = 20 * 1000;
	/**
	 * DEFAULT_TIMEOUT_DURATION above evaluates to 20 * 1000 = 20000 and this one to 2 * 1000 =
	 * 2000; HTTPServer hands the first to AndroidHttpClient.newInstance, then sets its own 10000
	 * socket and connection timeouts on top.
	 */
	public static final int IMAGE_TIMEOUT_DURATION = 2 * 1000;

	public static final int PADDING_GRIDVIEW = 10;

	public static final String MIME_TYPE = "text/html";
	/**
	 * Charset name given to InputStreamReader in HTTPServer.getResponse, so response bodies are
	 * decoded as UTF-8.
	 */
	public static final String ENCODING = "UTF-8";

	/**
	 * TAG FOR FRAGMENT
	 */
	public static final String MENU_SCREEN_TAG = "menu_screen";
	/**
	 * The thirteen tag strings from MENU_SCREEN_TAG down to LINKHAYSHARE_SCREEN_TAG all differ;
	 * keep new ones distinct, since two screens sharing one tag could not be told apart when
	 * looked up by tag.
	 */
	public static final String HOMEPAGE_SCREEN_TAG = "homepage_screen";
	public static final String CATEGORY_SCREEN_TAG = "category_screen";
	public static final String COMMENT_SCREEN_TAG = "comment_screen";
	public static final String VIEWER_SCREEN_TAG = "viewer_screen";
	public static final String DETAIL_SCREEN_TAG = "detail_screen";
	public static final String NEWVERISON_DIALOG_TAG = "newversion_dialog";
	public static final String NOINTERNET_DIALOG_TAG = "nointernet_dialog";

	public static final String MOBILEDOMAIN_SCREEN_TAG = "mobile_domain_screen";
	public static final String SPLASH_SCREEN_TAG = "splash_screen";

	public static final String SETTING_SCREEN_TAG = "setting_screen";
	public static final String SETTINGFONT_SCREEN_TAG = "settingfont_screen";
	public static final String LINKHAYSHARE_SCREEN_TAG = "linkhayshare_dialog";

	public static final int TIME_DELAY_SEARCH = 250;
	public static final int ANIMATION_DURATION = 700;

	/**
	 * Each action string equals its own constant name.
	 */
	public final static String ACTION_SCALE = "ACTION_SCALE";
	public final static String ACTION_SCALE_RECEIVER = "ACTION_SCALE_RECEIVER";

	/**
	 * Preference keys use two prefixes, some vcc.mobile.sohanew: and some sohanew:; changing any
	 * value here means data written under the old string is no longer read back.
	 */
	public static final String SHARE_PREFERENCE_NAME = "vcc.mobile.sohanew:share_preference";
	public static final String SHARE_PREFERENCE_ACCOUNT_ID = "vcc.mobile.sohanew:account.id";
	public static final String SHARE_PREFERENCE_ACCOUNT_USERNAME = "vcc.mobile.sohanew:account.username";
	public static final String SHARE_PREFERENCE_ACCOUNT_COOKIE = "vcc.mobile.sohanew:account_cookie";
	public static final String SHARE_PREFERENCE_ACCOUNT_VERSION = "vcc.mobile.sohanew:account_version";
	public static final String SHARE_PREFERENCE_ACCOUNT_FULLNAME = "vcc.mobile.sohanew:account.fullname";
	public static final String SHARE_PREFERENCE_ACCOUNT_UPDATED = "vcc.mobile.sohanew:account.updated";
	public static final String SHARE_PREFERENCE_ACCOUNT_DATA_CHANGE = "vcc.mobile.sohanew:account.data.change";
	public static final String SHARE_PREFERENCE_FIRSTLOAD_UPDATED = "vcc.mobile.sohanew:firstload.updated";

	public static final String SHARE_PREFERENCE_MAC_ADDRESS = "sohanew:sent_mac_address";
	public static final String SHARE_PREFERENCE_CATID = "sohanew:catId";
	public static final String SHARE_PREFERENCE_CATID_NUMBER = "sohanew:catId_number";

	// shared Preference tag
	public static final String SHARE_PREFERENCE_MENU_ID = "sohanew:menu_key_id";
	public static final String SHARE_PREFERENCE_MENU_CURRENT_STATE = "sohanew:menu_current_state";
	public static final String SHARE_PREFERENCE_SITE_BASEURL = "sohanew:siteBaseUrl";
	public static final String SHARE_PREFERENCE_SITE_ID = "sohanew:siteId";
	public static final String SHARE_PREFERENCE_SITE_LOGO = "sohanew:siteLogo";
	public static final String SHARE_PREFERENCE_SITE_NAME = "sohanew:siteName";
	public static final String SHARE_PREFERENCE_CREAT_SHORTCUT = "sohanew:create_shortcut";
	public static final String SHARE_PREFERENCE_ZONE_ID = "sohanew:zoneId";
	public static final String SHARE_PREFERENCE_ZONE_NAME = "sohanew:zoneName";
	public static final String SHARE_PREFERENCE_STATUSBAR_HEIGHT = "sohanew:statusBar_height";
	/**
	 * This zone number key keeps the longer vcc.mobile.sohanew:share_preference prefix, unlike the
	 * sohanew: keys around it.
	 */
	public static final String SHARE_PREFERENCE_ZONE_NUMBER = "vcc.mobile.sohanew:share_preference.zone_number";

	// request code variables
	public static final String UPDATE_REQUEST_CODE = "vcc.mobile.sohanew:flipboard.update";

	// category's extra param
	public static final String CATEGORIES_EXTRA_PARAM_IMAGELINK = "vcc.mobile.data.categories.imageLink";
	public static final String CATEGORIES_EXTRA_PARAM_CATNAME = "vcc.mobile.data.categories.catname";
	public static final String CATEGORIES_EXTRA_PARAM_LINKURL = "vcc.mobile.data.categories.linkurl";
	public static final String CATEGORIES_EXTRA_PARAM_RESOURCELOGO = "vcc.mobile.data.categories.resourcelogo";
	public static final String CATEGORIES_EXTRA_PARAM_NEWID = "vcc.mobile::data.categories.newid";
	public static final String CATEGORIES_EXTRA_PARAM_SOURCE = "vcc.mobile.sohanew:flipboard.source";

	// details text type
	public static final String SHARE_PREFERENCE_DETAILS_TEXTTYPE = "sohanew:detail_texttype";

	// google analytics keys
	public static final String GOOGLE_ANALYTICS_ACTION_CLICK = "Click";
	public static final String GOOGLE_ANALYTICS_ACTION_FLIP = "Flip";
	public static final String GOOGLE_ANALYTICS_EVENT_CLICK_ON_A_NEWS = "Click on a News";
	public static final String GOOGLE_ANALYTICS_EVENT_FLIP_IN_HOME = "Flip in Home";
	public static final String GOOGLE_ANALYTICS_EVENT_FLIP_IN_CATEGORY = "Flip in Category";
	public static final String GOOGLE_ANALYTICS_EVENT_FLIP_IN_DETAIL = "Flip in Detail";
	public static final String GOOGLE_ANALYTICS_EVENT_CLICK_ON_CATEGORY = "Click on a Category";
	public static final String GOOGLE_ANALYTICS_LABEL_CLICK_HOME = "[Home]Click";
	public static final String GOOGLE_ANALYTICS_LABEL_FLIP_HOME = "[Home]Flip";
	public static final String GOOGLE_ANALYTICS_LABEL_CLICK_CATEGORY = "[Category]Click";
	public static final String GOOGLE_ANALYTICS_LABEL_FLIP_CATEGORY = "[Category]Flip";
	public static final String GOOGLE_ANALYTICS_LABEL_CLICK_DETAIL = "[Detail]Click";
	public static final String GOOGLE_ANALYTICS_LABEL_FLIP_DETAIL = "[Detail]Flip";

	/**
	 * UPDATE_DIALOG is an int, while CHECK_FEATURED and the image ids below are strings, so those
	 * are compared as text with equals.
	 */
	public static final int UPDATE_DIALOG = 0;
	public static final String CHECK_FEATURED = "1";

	/**
	 * Image kinds run "0" to "3" as text; a parsed value matches only if its string is identical,
	 * so "00" or " 1" matches none of them.
	 */
	public static final String NO_IMAGE_ID = "0";
	public static final String NOT_OVERFLOW_IMAGE_ID = "1";
	public static final String OVERFLOW_IMAGE_ID = "2";
	public static final String FULLSCREEN_IMAGE_ID = "3";

	/**
	 * 1d / 1000d divides doubles and gives 0.001; with int operands 1 / 1000 would give 0.
	 * NEXT_VERSION_MOVE below has the same 0.001 value.
	 */
	public static final double DEFAULT_ACCOUNT_VERSION = 1d / 1000d;
	public static final double NAVIGATOR_HEIGHT = 0.075;
	public static final double FOOTER_HEIGHT = 0.058;
	public static final double NEXT_VERSION_MOVE = 1d / 1000d;

}
