/*
 * Static fields that screens and service code read and write directly, grouped by the screens they
 * serve; clearGlobalData returns every one of them to its initial value. Fields that start null
 * have no default content and are checked by their readers; the rest start empty, false or zero.
 */
package vn.fennetra.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import com.facebook.Session;

import vn.fennetra.dto.CartItem;
import vn.fennetra.dto.CategoriesItem;
import vn.fennetra.dto.DealFavoriteDetailItem;
import vn.fennetra.dto.DealItem;
import vn.fennetra.dto.ListAllDeal;
import vn.fennetra.dto.LoginItem;
import vn.fennetra.dto.OrderMenu;
import vn.fennetra.dto.ProvincesItem;

/**
 * App-wide state shared by the screens. Lists that screens read without a null check start empty;
 * clearGlobalData puts every value back to its start.
 */
public class GlobalVariable {
	// tai khoan dang nhap
	public static LoginItem cusInfo;
	public static String sessionId;
	public static Session sessionFB;

	// tinh thanh dang chon: cProvince la id ("999999" = shop toan quoc), cProvinceId la so
	public static String cProvince;
	public static String cProvinceId;
	public static String cProvinceTitle;
	/**
	 * Starts null, unlike the lists below, and clearGlobalData sets it back to null.
	 */
	public static ArrayList<ProvincesItem> lstProvinces;

	// trang chu
	public static boolean replace;
	public static boolean downloadedTopNews;
	public static boolean checkFinishChoose;
	public static boolean checkLoad;
	public static boolean checkReg;
	public static boolean isDoingRefreshing;
	public static int positionRef;
	public static int cntCategoryItemLoaded;
	public static String idDealOnHomePage;
	public static List<Integer> mList = new ArrayList<Integer>();
	// deal theo id danh muc, ghi tu cac luong tai
	public static ConcurrentHashMap<String, ArrayList<DealItem>> hashList = new ConcurrentHashMap<String, ArrayList<DealItem>>();
	public static ArrayList<CategoriesItem> listCate = new ArrayList<CategoriesItem>();
	public static ArrayList<String> listCategoryRemoved = new ArrayList<String>();

	// gio hang, thanh toan
	public static ArrayList<CartItem> listCart = new ArrayList<CartItem>();
	public static double amountRemaining;
	/**
	 * Starts and resets to "" rather than null, so string comparisons on it need no null check.
	 */
	public static String buy_method = "";
	public static boolean checkOffice;

	// yeu thich
	public static String[] listFavoriteID;
	public static ArrayList<DealFavoriteDetailItem> listFavoriteDeal = new ArrayList<DealFavoriteDetailItem>();

	// tim kiem
	public static ArrayList<ListAllDeal> listAllDeals = new ArrayList<ListAllDeal>();
	public static ArrayList<String> listDealTitleVietnamese = new ArrayList<String>();
	public static ArrayList<String> listDealTitleVietnameseNoAccented = new ArrayList<String>();

	// phan trang lich su va don hang, ghi boi ServiceConn
	public static int totalPage;
	public static int totalPageOrder;
	/**
	 * Same "" start and reset as buy_method.
	 */
	public static String page_no = "";
	public static ArrayList<OrderMenu> listOrderMenu;

	/**
	 * Only reassigns fields: objects they pointed to, such as the Facebook Session in sessionFB,
	 * are dropped but not closed or cleared here.
	 */
	public static void clearGlobalData() {
		cusInfo = null;
		sessionId = null;
		sessionFB = null;
		cProvince = null;
		cProvinceId = null;
		cProvinceTitle = null;
		lstProvinces = null;
		replace = false;
		downloadedTopNews = false;
		checkFinishChoose = false;
		checkLoad = false;
		checkReg = false;
		isDoingRefreshing = false;
		positionRef = 0;
		cntCategoryItemLoaded = 0;
		idDealOnHomePage = null;
		// New instances rather than clear(), so a screen or loader still holding the old list or
		// map does not have it emptied under it.
		mList = new ArrayList<Integer>();
		hashList = new ConcurrentHashMap<String, ArrayList<DealItem>>();
		listCate = new ArrayList<CategoriesItem>();
		listCategoryRemoved = new ArrayList<String>();
		listCart = new ArrayList<CartItem>();
		amountRemaining = 0;
		buy_method = "";
		checkOffice = false;
		// Back to null like lstProvinces and listOrderMenu, as the array starts null.
		listFavoriteID = null;
		listFavoriteDeal = new ArrayList<DealFavoriteDetailItem>();
		listAllDeals = new ArrayList<ListAllDeal>();
		listDealTitleVietnamese = new ArrayList<String>();
		listDealTitleVietnameseNoAccented = new ArrayList<String>();
		totalPage = 0;
		totalPageOrder = 0;
		page_no = "";
		listOrderMenu = null;
	}
}
