/*
 * Static helpers, many of which work on the shared lists in GlobalVariable. The reflection mapper
 * getObjectInJSON fills DTOs from JSON and feeds getFavoriteFromServer. The favourite helpers keep
 * listFavoriteDeal and listFavoriteID in step, and the removed-category helpers move
 * listCategoryRemoved to and from Preference as a JSON array. Methods marked blocking call the
 * services through ServiceFactory and must run off the UI thread; getInfo starts its own thread
 * and then posts back to the main looper.
 */
package vn.fennetra.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import vn.fennetra.R;
import vn.fennetra.dto.CartItem;
import vn.fennetra.dto.CategoriesItem;
import vn.fennetra.dto.DealFavoriteDetailItem;
import vn.fennetra.dto.DealItem;
import vn.fennetra.dto.DistrictItem;
import vn.fennetra.dto.FavoriteItem;
import vn.fennetra.dto.ProvincesItem;
import vn.fennetra.wservice.IBaseService;
import vn.fennetra.wservice.IListDistrictService;
import vn.fennetra.wservice.IListFavoriteItemService;
import vn.fennetra.wservice.IListProvinceService;
import vn.fennetra.wservice.ServiceFactory;

/**
 * Static helpers of the app: JSON mapping, text and price formatting, dialogs, screen and network
 * state, favourites and removed categories, spinners filled from the services.
 */
public class Utils {

	private static final Pattern EMAIL = Pattern
			.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");
	/**
	 * One or more combining marks; after NFD decomposition these are the accents split off their
	 * base letters.
	 */
	private static final Pattern MARKS = Pattern.compile("\\p{M}+");
	private static final String BRAND = "FenneTra";
	// dien thoai lon lay anh lon hon
	private static final int WIDTH_LARGE_IMAGE = 480;
	/**
	 * Upper bound for getNumberOfThread.
	 */
	private static final int MAX_THREAD = 20;

	/*
	 * JSON
	 */

	/**
	 * The app's one JSON-to-object mapper: every public, non-static field of c takes the value of
	 * the key with the same name. String fields take text as is and objects, arrays, numbers and
	 * booleans as their JSON text; JSONObject/JSONArray fields take the value or JSON text of it;
	 * List fields take a JSONArray whose objects are mapped the same way. Absent, null or
	 * unreadable values leave the field's default. c needs a public no-argument constructor.
	 */
	public static <T> T getObjectInJSON(Class<T> c, JSONObject json) {
		T object;
		try {
			// getConstructor finds only a public no-argument constructor; a missing constructor,
			// or one that throws, becomes an IllegalArgumentException.
			object = c.getConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new IllegalArgumentException("No public constructor without arguments: " + c, e);
		}
		// getFields lists public fields, inherited ones included, so fields of a DTO's public base
		// class are filled too.
		for (Field field : c.getFields()) {
			int modifiers = field.getModifiers();
			// Final fields are skipped as well as static ones, since field.set can't write them.
			if (Modifier.isStatic(modifiers) || Modifier.isFinal(modifiers)) {
				continue;
			}
			Object value = toFieldValue(field.getType(), field.getGenericType(),
					json.opt(field.getName()));
			// A null from toFieldValue leaves whatever the constructor set, so missing keys keep
			// their defaults.
			if (value != null) {
				try {
					field.set(object, value);
				} catch (IllegalAccessException e) {
					throw new IllegalStateException(e);
				}
			}
		}
		return object;
	}

	/**
	 * The value for a field of the given type, or null to leave the field as it is.
	 */
	private static Object toFieldValue(Class<?> type, Type genericType, Object value) {
		// JSONObject.NULL is JSON null; it and an absent key both leave the field alone.
		if (value == null || value == JSONObject.NULL) {
			return null;
		}
		if (type == String.class) {
			// Numbers and booleans become their text, so 12 gives "12" and true gives "true";
			// objects and arrays become their JSON text.
			return value.toString();
		}
		if (type == JSONObject.class || type == JSONArray.class) {
			// A string that holds JSON is parsed, so the text {"a":1} becomes a JSONObject for a
			// JSONObject field; text that doesn't parse leaves the field alone.
			if (type.isInstance(value)) {
				return value;
			}
			if (value instanceof String) {
				try {
					return type == JSONObject.class ? new JSONObject((String) value)
							: new JSONArray((String) value);
				} catch (JSONException e) {
					return null;
				}
			}
			return null;
		}
		// Only List types that an ArrayList can be assigned to, such as List or ArrayList; fields
		// of every other type, int and double included, are never set and keep their defaults.
		if (List.class.isAssignableFrom(type) && type.isAssignableFrom(ArrayList.class)) {
			JSONArray array = (JSONArray) toFieldValue(JSONArray.class, null, value);
			if (array == null) {
				return null;
			}
			// A raw List, or an element type that isn't a plain class, maps each element as a
			// String.
			Class<?> itemType = String.class;
			if (genericType instanceof ParameterizedType) {
				Type arg = ((ParameterizedType) genericType).getActualTypeArguments()[0];
				if (arg instanceof Class) {
					itemType = (Class<?>) arg;
				}
			}
			ArrayList<Object> list = new ArrayList<Object>();
			for (int i = 0; i < array.length(); i++) {
				Object item = array.opt(i);
				// Objects become mapped DTOs, unless the element type is String or JSONObject,
				// which take the object's text or the object itself.
				if (item instanceof JSONObject && itemType != String.class
						&& itemType != JSONObject.class) {
					list.add(getObjectInJSON(itemType, (JSONObject) item));
				} else {
					// Elements that can't be converted are added as null, so indexes stay aligned
					// with the JSON array.
					list.add(toFieldValue(itemType, null, item));
				}
			}
			return list;
		}
		return null;
	}

	/*
	 * TEXT
	 */

	/**
	 * Lower-case hex MD5 of the UTF-8 bytes of text.
	 */
	public static String md5(String text) {
		try {
			// Each byte is written as two hex digits; masking with 0xff stops a negative byte from
			// printing sign-extended, so -1 gives ff.
			byte[] digest = MessageDigest.getInstance("MD5").digest(
					text.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * True when email has the form name@domain.tld.
	 */
	public static boolean IsMatch(String email) {
		return email != null && EMAIL.matcher(email).matches();
	}

	/**
	 * True for null, empty or blank text.
	 */
	public static boolean isNull(String text) {
		return text == null || text.trim().length() == 0;
	}

	/**
	 * Text without Vietnamese accents, for the accent-insensitive deal search: "Khuyến mãi Đà
	 * Nẵng" gives "Khuyen mai Da Nang". The case is kept.
	 */
	public static String removeAccents(String text) {
		if (text == null) {
			return null;
		}
		String noMarks = MARKS.matcher(Normalizer.normalize(text, Normalizer.Form.NFD))
				.replaceAll("");
		// Đ and đ are letters of their own, not D plus a mark, so NFD leaves them and they are
		// replaced here.
		return noMarks.replace('đ', 'd').replace('Đ', 'D');
	}

	/**
	 * "a.b.ILoginService" gives "ILoginService".
	 */
	public static String getClassNameFromFullName(String fullName) {
		// With no dot, lastIndexOf gives -1 and the whole text comes back.
		return fullName.substring(fullName.lastIndexOf('.') + 1);
	}

	/**
	 * text with every "FenneTra" in the brand blue.
	 */
	public static CharSequence setTextWithFennetraBlue(String text, Context context) {
		SpannableString result = new SpannableString(text);
		int color = context.getResources().getColor(R.color.blue);
		// Matches are searched in lower-cased text so the brand is coloured in any case; the spans
		// use those indexes on the original text.
		String lower = text.toLowerCase(Locale.ROOT);
		String brand = BRAND.toLowerCase(Locale.ROOT);
		// The next search starts after the match, so matches never overlap.
		for (int i = lower.indexOf(brand); i >= 0; i = lower.indexOf(brand, i + brand.length())) {
			result.setSpan(new ForegroundColorSpan(color), i, i + brand.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return result;
	}

	/*
	 * PRICE, NUMBER, TIME
	 */

	/**
	 * Amount grouped by thousands with dots, then the currency: 1250000 and "đ" give "1.250.000đ".
	 * A fraction is rounded to whole units.
	 */
	public static String getPriceBy(double amount, String currency) {
		// DecimalFormat rounds HALF_EVEN by default: 2.5 gives "2" and 3.5 gives "4".
		return newMoneyFormat().format(amount) + currency;
	}

	/**
	 * Number text grouped by thousands with dots: "170000" gives "170.000". Text that is not a
	 * number comes back unchanged.
	 */
	public static String formatString(String number) {
		if (number == null) {
			return null;
		}
		try {
			// BigDecimal keeps large or fractional text exact until formatting: "1234.6" gives
			// "1.235". Any text BigDecimal rejects comes back as it is.
			return newMoneyFormat().format(new BigDecimal(number.trim()));
		} catch (NumberFormatException e) {
			return number;
		}
	}

	/**
	 * Each call builds its own DecimalFormat; instances are not thread-safe, so none is shared
	 * between callers.
	 */
	private static DecimalFormat newMoneyFormat() {
		DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.ROOT);
		symbols.setGroupingSeparator('.');
		symbols.setDecimalSeparator(',');
		// No fraction digits and at least one digit, so 0 gives "0".
		return new DecimalFormat("#,##0", symbols);
	}

	/**
	 * Time from "from" to "to" as {days, hours, minutes, seconds}, or null when "to" is not later.
	 * For example 1 day 2 h 3 min 4 s later gives {1, 2, 3, 4}.
	 */
	public static int[] calculateDuration(Date from, Date to) {
		// Whole seconds, truncated: 1.9 s counts as 1 s, and anything under a second counts as
		// none.
		long seconds = (to.getTime() - from.getTime()) / 1000;
		if (seconds <= 0) {
			return null;
		}
		// For 93784 s: 93784 / 86400 = 1 day, 7384 / 3600 = 2 h, 184 / 60 = 3 min and 4 s left,
		// giving {1, 2, 3, 4}.
		return new int[] { (int) (seconds / 86400), (int) (seconds % 86400 / 3600),
				(int) (seconds % 3600 / 60), (int) (seconds % 60) };
	}

	/*
	 * SCREEN
	 */

	public static int getScreenWidth(Activity activity) {
		// Delegates to the flip view library's helper of the same name, as the next two methods
		// do.
		return com.zentalix.android.flipfragment.opengl.Utils.getScreenWidth(activity);
	}

	public static int getScreenHeigh(Activity activity) {
		return com.zentalix.android.flipfragment.opengl.Utils.getScreenHeigh(activity);
	}

	public static float convertDpToPixel(float dp, Context context) {
		return com.zentalix.android.flipfragment.opengl.Utils.convertDpToPixel(dp, context);
	}

	/**
	 * The view drawn into an ARGB bitmap (the drag image keeps its transparent parts), or null
	 * while the view has no size.
	 */
	public static Bitmap takeScreenshot(View view) {
		// Before the first layout the size is 0, and Bitmap.createBitmap throws for a zero width
		// or height.
		if (view.getWidth() == 0 || view.getHeight() == 0) {
			return null;
		}
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(),
				Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	/**
	 * Image of the deal for its place: the big picture (large) on screens wider than 480 px and
	 * the medium one otherwise; the small one (logo) on narrow screens and the medium one on wide
	 * ones.
	 */
	public static String getImageUrl(Context context, DealItem deal, boolean large) {
		// A screen 720 px wide gets largeImage or mediumImage; a screen 480 px wide, which is not
		// above the limit, gets mediumImage or smallImage.
		boolean wide = context.getResources().getDisplayMetrics().widthPixels > WIDTH_LARGE_IMAGE;
		if (large) {
			return wide ? deal.largeImage : deal.mediumImage;
		}
		return wide ? deal.mediumImage : deal.smallImage;
	}

	/**
	 * Core size of the image and data loading pool: two threads per processor, at most 20.
	 */
	public static int getNumberOfThread(Context context) {
		// Four processors give 8 threads; twelve would give 24, capped at 20.
		return Math.min(MAX_THREAD, Runtime.getRuntime().availableProcessors() * 2);
	}

	/**
	 * Height animation that opens (expand) or closes the view; the view is shown at the start of
	 * opening and hidden (GONE) at the end of closing.
	 */
	public static Animation getExpanAnimation(final View view, final boolean expand, int duration) {
		View parent = (View) view.getParent();
		int width = parent != null ? parent.getWidth() : 0;
		// Measuring against the parent's width (AT_MOST) gives the height the view would wrap to;
		// with no parent width the width is unbounded too.
		view.measure(width > 0 ? View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST)
				: View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		// Collapsing starts from the current laid-out height; expanding runs from 0 to the
		// measured height.
		final int from = expand ? 0 : view.getHeight();
		final int to = expand ? view.getMeasuredHeight() : 0;
		if (expand) {
			// The height is set to 0 before the view is shown, so it doesn't appear at full size
			// before the first frame.
			view.getLayoutParams().height = 0;
			view.setVisibility(View.VISIBLE);
		}
		Animation animation = new Animation() {
			@Override
			protected void applyTransformation(float interpolatedTime, Transformation t) {
				// The height changes linearly with the interpolated time: from 0 to 200 px, 0.25
				// gives 50 px.
				view.getLayoutParams().height = (int) (from + (to - from) * interpolatedTime);
				view.requestLayout();
			}

			@Override
			public boolean willChangeBounds() {
				return true;
			}
		};
		animation.setDuration(duration);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation a) {
			}

			@Override
			public void onAnimationRepeat(Animation a) {
			}

			@Override
			public void onAnimationEnd(Animation a) {
				if (!expand) {
					view.setVisibility(View.GONE);
				}
				// Back to wrap content in both directions, so later content changes resize the
				// view; a closed view is GONE and takes no space.
				view.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
				view.requestLayout();
			}
		});
		return animation;
	}

	/*
	 * NETWORK
	 */

	public static boolean isInternetAvailable(Context context) {
		NetworkInfo info = getConnectivity(context).getActiveNetworkInfo();
		// No active network gives null, which counts as offline.
		return info != null && info.isConnected();
	}

	public static boolean isWifiAvailable(Context context) {
		// Reports Wi-Fi only, even when some other network is active.
		NetworkInfo info = getConnectivity(context).getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return info != null && info.isConnected();
	}

	private static ConnectivityManager getConnectivity(Context context) {
		return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	/*
	 * DIALOG
	 */

	/**
	 * One-button dialog; the caller shows it.
	 */
	public static AlertDialog createInfoDialog(Context context, String title, String message,
			DialogInterface.OnClickListener onOk) {
		// A null onOk still closes the dialog when the button is pressed.
		return new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setPositiveButton(R.string.ok, onOk).create();
	}

	/**
	 * Yes/no dialog; the caller shows it.
	 */
	public static AlertDialog createConfirmDialog(Context context, String title, String message,
			DialogInterface.OnClickListener onYes, DialogInterface.OnClickListener onNo) {
		return new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setPositiveButton(R.string.yes, onYes).setNegativeButton(R.string.no, onNo)
				.create();
	}

	/**
	 * Shows the message under the app name.
	 */
	public static void showDialogMessage(Context context, int messageId) {
		createInfoDialog(context, context.getString(R.string.app_name),
				context.getString(messageId), null).show();
	}

	/**
	 * Shows a toast; gravity -1 keeps the default place, duration is Toast.LENGTH_SHORT or
	 * Toast.LENGTH_LONG (3.5 s).
	 */
	public static void createNewToast(String text, Context context, int gravity, int duration) {
		Toast toast = Toast.makeText(context, text, duration);
		if (gravity != -1) {
			// Offsets 0, 0 place the toast right at the given gravity.
			toast.setGravity(gravity, 0, 0);
		}
		toast.show();
	}

	/*
	 * LIST
	 */

	public static boolean isExistedInList(String[] list, String id) {
		// A null array holds nothing.
		return list != null && Arrays.asList(list).contains(id);
	}

	public static boolean isExistedInList(List<String> list, String id) {
		return list != null && list.contains(id);
	}

	/**
	 * True when the cart holds the deal id; a cart not made yet holds nothing.
	 */
	public static boolean isExistedList(ArrayList<CartItem> cart, String id) {
		if (cart == null) {
			return false;
		}
		for (CartItem item : cart) {
			if (item.id != null && item.id.equals(id)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The categories of current in the saved order; categories the saved order does not know go
	 * to the end in their server order.
	 */
	public static ArrayList<CategoriesItem> sortList(ArrayList<CategoriesItem> saved,
			ArrayList<CategoriesItem> current) {
		// Works on a copy, so current is left unchanged. For saved B, A and current A, B, C, the
		// result is B, A, C.
		ArrayList<CategoriesItem> rest = new ArrayList<CategoriesItem>(current);
		ArrayList<CategoriesItem> result = new ArrayList<CategoriesItem>();
		for (CategoriesItem s : saved) {
			for (CategoriesItem c : rest) {
				if (c.id != null && c.id.equals(s.id)) {
					result.add(c);
					// The break right after the removal ends the iteration before the list is read
					// again; it also makes a repeated id in saved pick up nothing more.
					rest.remove(c);
					break;
				}
			}
		}
		result.addAll(rest);
		return result;
	}

	/*
	 * FAVOURITES
	 */

	/**
	 * Marks the deal as liked locally at once; the callers then send it to the server.
	 */
	public static void addLike(String id) {
		// An id already present isn't added again, so the array holds each id once.
		if (isExistedInList(GlobalVariable.listFavoriteID, id)) {
			return;
		}
		String[] ids = GlobalVariable.listFavoriteID == null ? new String[0]
				: GlobalVariable.listFavoriteID;
		// Builds a new array one element longer; the old array is not modified, so code holding it
		// keeps the old contents.
		String[] added = Arrays.copyOf(ids, ids.length + 1);
		added[ids.length] = id;
		GlobalVariable.listFavoriteID = added;
	}

	/**
	 * Rebuilds listFavoriteID from the loaded favourite deals.
	 */
	public static void getListFavoriteID() {
		ArrayList<DealFavoriteDetailItem> deals = GlobalVariable.listFavoriteDeal;
		// Ids follow the order of listFavoriteDeal.
		String[] ids = new String[deals.size()];
		for (int i = 0; i < ids.length; i++) {
			ids[i] = deals.get(i).id;
		}
		GlobalVariable.listFavoriteID = ids;
	}

	/**
	 * Blocking: reloads the signed-in user's favourite deals into listFavoriteDeal (the same list
	 * object, which adapters hold) and listFavoriteID. A failed call or an error answer keeps the
	 * lists as they are.
	 */
	public static void getFavoriteFromServer(Context context) {
		// Not signed in: nothing is loaded and both lists stay as they are.
		if (GlobalVariable.cusInfo == null) {
			return;
		}
		IListFavoriteItemService bo = ServiceFactory.getService(context,
				IListFavoriteItemService.class);
		ArrayList<FavoriteItem> result = bo.getListFavoriteItem();
		// Only the first answer item is read; its error field marks a failed request.
		if (result == null || result.size() == 0 || result.get(0).error != null) {
			return;
		}
		ArrayList<DealFavoriteDetailItem> deals = new ArrayList<DealFavoriteDetailItem>();
		// The deals come as JSON text in items; empty items give an empty list and so clear the
		// favourites.
		if (!isNull(result.get(0).items)) {
			try {
				JSONArray items = new JSONArray(result.get(0).items);
				for (int i = 0; i < items.length(); i++) {
					deals.add(getObjectInJSON(DealFavoriteDetailItem.class, items.getJSONObject(i)));
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// A parse error returns before the lists are touched, so a half-read answer never
				// replaces them.
				return;
			}
		}
		// The list is cleared and refilled in place rather than replaced, so holders of it see the
		// new deals.
		GlobalVariable.listFavoriteDeal.clear();
		GlobalVariable.listFavoriteDeal.addAll(deals);
		getListFavoriteID();
	}

	/*
	 * REMOVED CATEGORIES (luu trong Preference)
	 */

	/**
	 * Reads the saved removed category ids into GlobalVariable.listCategoryRemoved.
	 */
	public static void getListCateRemoved(Preference preference) {
		ArrayList<String> ids = new ArrayList<String>();
		String saved = preference.getListCateRemoved();
		// If nothing has been saved yet, the result is an empty list.
		if (saved != null) {
			try {
				JSONArray array = new JSONArray(saved);
				for (int i = 0; i < array.length(); i++) {
					ids.add(array.getString(i));
				}
			} catch (JSONException e) {
				// Unreadable text is logged and gives the ids read before the error; text that
				// isn't an array gives none.
				e.printStackTrace();
			}
		}
		// Always a new list, replacing the one held before.
		GlobalVariable.listCategoryRemoved = ids;
	}

	public static void saveListCateRemoved(Context context) {
		// Writes the whole in-memory list as a JSON array of strings, replacing what was saved.
		new Preference(context).setListCateRemoved(new JSONArray(
				GlobalVariable.listCategoryRemoved).toString());
	}

	/**
	 * Removes the category from the home page for good.
	 */
	public static void addListCateRemoved(Context context, String id) {
		// Adds the id in memory, then saves, so the removal lasts after a restart.
		addListCateRemoved(id, GlobalVariable.listCategoryRemoved);
		saveListCateRemoved(context);
	}

	public static void addListCateRemoved(String id, ArrayList<String> list) {
		// Adding an id twice keeps a single entry.
		if (!list.contains(id)) {
			list.add(id);
		}
	}

	public static void removeItemInListCateRemoved(String id, ArrayList<String> list) {
		// Removes the first equal entry in memory only; saveListCateRemoved must follow for the
		// change to be saved.
		list.remove(id);
	}

	/*
	 * PROVINCES, DISTRICTS
	 */

	/**
	 * Off the UI thread: provinces (IListProvinceService; id unused) or the districts of province
	 * id (IListDistrictService), then on the UI thread the spinner gets an adapter over them (rows
	 * show the titles). A failed call leaves the spinner as it is.
	 */
	public static <T> void getInfo(final Context context,
			final Class<? extends IBaseService> service, Class<T> dto, final String id,
			final Spinner spinner) {
		// Created on the calling thread but bound to the main looper, so the post below runs on
		// the UI thread whichever thread calls getInfo.
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			@SuppressWarnings("unchecked")
			public void run() {
				final ArrayList<T> list;
				// Any other service class loads the provinces, which are cached after the first
				// call that returns them.
				if (service == IListDistrictService.class) {
					list = (ArrayList<T>) ServiceFactory.getService(context,
							IListDistrictService.class).getListDistrict(id);
				} else {
					list = (ArrayList<T>) getProvinces(context);
				}
				// When the call returns null, nothing is posted and the spinner keeps its current
				// adapter.
				if (list == null) {
					return;
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						// ArrayAdapter shows each item's toString() as the row text.
						spinner.setAdapter(new ArrayAdapter<T>(spinner.getContext(),
								android.R.layout.simple_dropdown_item_1line, list));
					}
				});
			}
		}).start();
	}

	/**
	 * Blocking: the provinces, loaded once into GlobalVariable.lstProvinces.
	 */
	private static ArrayList<ProvincesItem> getProvinces(Context context) {
		// Loaded only while the cache is null; if the service returns null the cache stays null,
		// and the next call tries again.
		if (GlobalVariable.lstProvinces == null) {
			GlobalVariable.lstProvinces = ServiceFactory.getService(context,
					IListProvinceService.class).getListProvince();
		}
		return GlobalVariable.lstProvinces;
	}

	/**
	 * Blocking: the province with this title, or null.
	 */
	public static ProvincesItem getProvinceByTitle(Context context, String title) {
		ArrayList<ProvincesItem> provinces = getProvinces(context);
		if (provinces != null && title != null) {
			for (ProvincesItem province : provinces) {
				// The trimmed title must equal the province title exactly, case included; the
				// first match wins.
				if (title.trim().equals(province.title)) {
					return province;
				}
			}
		}
		return null;
	}

	/**
	 * Blocking: id of the district with this title in the province, or null.
	 */
	public static String getNumberIDDistrict(Context context, String provinceId, String title) {
		// Not cached: every call fetches the districts again.
		ArrayList<DistrictItem> districts = ServiceFactory.getService(context,
				IListDistrictService.class).getListDistrict(provinceId);
		if (districts != null && title != null) {
			for (DistrictItem district : districts) {
				if (title.trim().equals(district.title)) {
					return district.id;
				}
			}
		}
		return null;
	}
}
