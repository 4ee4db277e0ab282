/*
 * Performs every server read the services make. getData builds the URL from the base setting plus
 * the caller's relative path and reads the body as UTF-8. getServerData parses that body with
 * org.json, maps entries through Utils.getObjectInJSON and records paging in GlobalVariable as a
 * side effect, while getDataResend hands back the raw text. Nothing is cached; each call opens and
 * closes its own connection.
 */
package vn.fennetra.wservice;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import vn.fennetra.dto.ServiceInputProperty;
import vn.fennetra.utils.GlobalVariable;
import vn.fennetra.utils.Utils;

/**
 * Blocking GET of the server's JSON answers; the callers run it off the UI thread.
 */
public class ServiceConn {

	/**
	 * The one server setting: every URL the app builds starts with it (ends with "/").
	 */
	public static String getBaseUrl() {
		// Reads the fennetra.server system property on each call, so tests can repoint it between
		// requests; without it the local default shown is used.
		return System.getProperty("fennetra.server", "http://127.0.0.1:8088/");
	}

	/**
	 * A null key reads the root object as one item, a key the array under it (absent: empty
	 * list). Null when the call fails: server unreachable, status not 200 or bad JSON.
	 */
	public static <T> ArrayList<T> getServerData(String key, ServiceInputProperty params, Class<T> dto) {
		String body = getData(params);
		if (body == null)
			return null;
		try {
			JSONObject root = new JSONObject(body);
			// Paging is updated before any entry is mapped, so it changes even when mapping then
			// throws and null is returned.
			setPaging(key, root);
			ArrayList<T> items = new ArrayList<T>();
			if (key == null) {
				items.add(Utils.getObjectInJSON(dto, root));
			} else {
				JSONArray arr = root.optJSONArray(key);
				// A missing key, or one that holds no array, leaves arr null and yields an empty
				// list rather than null.
				for (int i = 0; arr != null && i < arr.length(); i++)
					items.add(Utils.getObjectInJSON(dto, arr.getJSONObject(i)));
			}
			return items;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * The raw answer text; "" when the call fails, so the caller's JSON parse fails in its catch.
	 */
	public static String getDataResend(ServiceInputProperty params) {
		String body = getData(params);
		return body == null ? "" : body;
	}

	/**
	 * The list answers carry "page":{"totalPage":N,"currentPage":k}. Orders: totalPageOrder = N and
	 * page_no = the next page k+1 while k < N, else "" (no more button). Golds and points:
	 * totalPage = N.
	 */
	private static void setPaging(String key, JSONObject root) {
		JSONObject page = root.optJSONObject("page");
		if (page == null)
			page = new JSONObject();
		if ("orders".equals(key)) {
			GlobalVariable.totalPageOrder = page.optInt("totalPage");
			// Example: totalPage 3 with currentPage 2 gives page_no "3", while currentPage 3 gives
			// "". A missing page object makes both values 0, so totalPageOrder is 0 and page_no is
			// "".
			GlobalVariable.page_no = page.optInt("currentPage") < GlobalVariable.totalPageOrder
					? String.valueOf(page.optInt("currentPage") + 1) : "";
		} else if ("golds".equals(key) || "points".equals(key)) {
			GlobalVariable.totalPage = page.optInt("totalPage");
		}
	}

	private static String getData(ServiceInputProperty params) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(getBaseUrl() + params.getUrl()).openConnection();
			// Both limits are 15 s; the read timeout applies to each blocking read, not to the
			// whole body.
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			// Any status other than 200 yields null without reading the body.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				return null;
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) != -1;)
				out.write(buffer, 0, n);
			in.close();
			// The bytes are collected first and decoded as UTF-8 once, so a multibyte character
			// split across two buffers stays intact.
			return out.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			// Disconnect runs on every path, including the early return for a non-200 status.
			if (conn != null)
				conn.disconnect();
		}
	}

}
