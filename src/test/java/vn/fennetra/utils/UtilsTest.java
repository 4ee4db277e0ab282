/*
 * Checks the static helpers in Utils. These are price grouping, Vietnamese accent removal, the
 * e-mail check, splitting a time span into days, hours, minutes and seconds, and mapping a
 * JSONObject onto a DTO's public fields by key. Each test feeds plain inputs and edge cases (zero,
 * negative, null, empty, non-numeric, non-JSON) and compares exact outputs.
 */
package vn.fennetra.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Date;

import org.json.JSONObject;
import org.junit.Test;

import vn.fennetra.dto.DealDetailItem;
import vn.fennetra.dto.DealItem;
import vn.fennetra.dto.FavoriteItem;
import vn.fennetra.dto.LoginItem;
import vn.fennetra.dto.ProvincesItem;

public class UtilsTest {

	@Test
	public void priceIsGroupedByThousandsWithDots() {
		assertEquals("1.250.000đ", Utils.getPriceBy(1250000, "đ"));
		assertEquals("150.000đ", Utils.getPriceBy(150000.0, "đ"));
		assertEquals("-20.000đ", Utils.getPriceBy(-20000, "đ"));
		assertEquals("0đ", Utils.getPriceBy(0, "đ"));
		// formatString trims its input and groups the digits by thousands. Text that is not a
		// number comes back unchanged.
		assertEquals("170.000", Utils.formatString("170000"));
		assertEquals("999", Utils.formatString("999"));
		assertEquals("1.000.000", Utils.formatString(" 1000000 "));
		assertEquals("abc", Utils.formatString("abc"));
	}

	@Test
	public void searchTextLosesVietnameseAccents() {
		assertEquals("khuyen mai da nang", Utils.removeAccents("khuyến mãi đà nẵng"));
		assertEquals("An uong o Ho Chi Minh", Utils.removeAccents("Ăn uống ở Hồ Chí Minh"));
		assertEquals("Dien thoai uu dai", Utils.removeAccents("Điện thoại ưu đãi"));
		assertEquals("spa 50%", Utils.removeAccents("spa 50%"));
		// Null passes through as null rather than failing.
		assertNull(Utils.removeAccents(null));
	}

	@Test
	public void emailCheck() {
		assertTrue(Utils.IsMatch("a.b@fennetra.vn"));
		assertTrue(Utils.IsMatch("user_1+tag@mail.example.com"));
		// The domain needs at least one dot, and spaces or a missing "@" fail. Empty and null
		// input give false.
		assertFalse(Utils.IsMatch("user@mail"));
		assertFalse(Utils.IsMatch("no-at.com"));
		assertFalse(Utils.IsMatch("a b@x.com"));
		assertFalse(Utils.IsMatch(""));
		assertFalse(Utils.IsMatch(null));
	}

	@Test
	public void durationSplitsIntoDaysHoursMinutesSeconds() {
		Date from = new Date(1000000L);
		// 86400 + 7200 + 180 + 4 = 93784 s, which splits into 1 day, 2 h, 3 min and 4 s.
		long seconds = 86400 + 2 * 3600 + 3 * 60 + 4;
		assertArrayEquals(new int[] { 1, 2, 3, 4 },
				Utils.calculateDuration(from, new Date(from.getTime() + seconds * 1000)));
		assertArrayEquals(new int[] { 0, 0, 0, 59 },
				Utils.calculateDuration(from, new Date(from.getTime() + 59999)));
		assertArrayEquals(new int[] { 10, 23, 59, 0 },
				Utils.calculateDuration(from, new Date(from.getTime() + (11 * 86400 - 60) * 1000L)));
		// A zero or negative span gives null rather than an array of zeros.
		assertNull(Utils.calculateDuration(from, from));
		assertNull(Utils.calculateDuration(from, new Date(from.getTime() - 5000)));
	}

	@Test
	public void jsonMapsKeysToPublicFieldsByName() throws Exception {
		// plain: strings, numbers and booleans into String fields; absent and null stay null
		LoginItem login = Utils.getObjectInJSON(LoginItem.class, new JSONObject(
				"{\"success\":\"1\",\"sessionId\":\"s1\",\"gold\":150000,\"is_active_mail\":true,"
						+ "\"error\":null,\"unknown\":\"x\"}"));
		assertEquals("1", login.success);
		assertEquals("s1", login.sessionId);
		// A JSON number goes into a String field as its decimal text, and a boolean as "true".
		assertEquals("150000", login.gold);
		assertEquals("true", login.is_active_mail);
		// An explicit JSON null and a missing key both leave the field null. The unknown key is
		// ignored.
		assertNull(login.error);
		assertNull(login.email);

		// objects and arrays into String fields as JSON text that parses again
		DealItem deal = Utils.getObjectInJSON(DealItem.class, new JSONObject(
				"{\"id\":\"7\",\"meta\":{\"totals\":{\"total\":[{\"title\":\"Size\",\"name\":\"s\"}]}},"
						+ "\"options\":[{\"id\":\"p1\",\"amount\":\"99000\"},{\"id\":\"p2\",\"amount\":120000}]}"));
		// A nested object put into a String field keeps its structure, so it parses again down to
		// the inner array.
		assertEquals("Size", new JSONObject(deal.meta).getJSONObject("totals").getJSONArray("total")
				.getJSONObject(0).getString("title"));
		FavoriteItem favorite = Utils.getObjectInJSON(FavoriteItem.class,
				new JSONObject("{\"items\":[{\"id\":\"3\"},{\"id\":\"4\"}],\"number\":2}"));
		assertEquals("4", new org.json.JSONArray(favorite.items).getJSONObject(1).getString("id"));
		assertEquals("2", favorite.number);
		// a List field of DTOs
		assertEquals(2, deal.options.size());
		assertEquals("p2", deal.options.get(1).id);
		assertEquals("120000", deal.options.get(1).amount);

		// JSONArray and JSONObject fields, given as values or as JSON text
		DealDetailItem detail = Utils.getObjectInJSON(DealDetailItem.class, new JSONObject(
				"{\"options\":[{\"price\":{\"amount\":\"50000\"}}],\"feeCod\":{\"fee\":\"0\"},"
						+ "\"province\":\"{\\\"id\\\":\\\"ha-noi\\\"}\"}"));
		assertEquals("50000", detail.options.getJSONObject(0).getJSONObject("price").getString("amount"));
		assertEquals("0", detail.feeCod.getString("fee"));
		// A string holding JSON text is parsed into a JSONObject field.
		assertEquals("ha-noi", detail.province.getString("id"));
		assertNull(detail.feeShipping);
		ProvincesItem province = Utils.getObjectInJSON(ProvincesItem.class,
				new JSONObject("{\"id\":\"ha-noi\",\"support\":\"not json\"}"));
		assertEquals("ha-noi", province.id);
		// A string that is not JSON leaves the JSONObject field null instead of failing the whole
		// mapping.
		assertNull(province.support);
	}
}
