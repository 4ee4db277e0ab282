/*
 * Each public method turns the reply text into a JsonElement and hands it to toList, which binds
 * it to a DTO array through one shared Gson. The partner list that parsePartnersFromServer returns
 * is the list parseDataForCategories takes.
 */
package lib.vcc.fastflip.test;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Parses the news service replies: JSON arrays of objects whose keys are the field names of
 * CategoryDTO or PartnerDTO. An empty reply (a failed fetch) gives an empty list; other malformed
 * replies throw.
 */
public class JsonProvinceSohaNew {

	private Gson gson = new Gson();

	/**
	 * Keeps the news whose numeric id is above lastId (0 keeps all). Items without channel, source
	 * or catId take the given ones, and the partner whose id is the item's source gives its
	 * siteName and siteLogo.
	 */
	public ArrayList<CategoryDTO> parseDataForCategories(String json, int lastId, ArrayList<PartnerDTO> listPartner,
			String channel, String source, String catId) throws Exception {
		ArrayList<CategoryDTO> result = new ArrayList<CategoryDTO>();
		for (CategoryDTO item : toList(JsonParser.parseString(json), CategoryDTO[].class)) {
			// A non-numeric id throws NumberFormatException and ends the whole parse. With lastId
			// 120, id 120 is skipped and 121 is kept.
			if (Integer.parseInt(item.getId()) <= lastId) {
				continue;
			}
			// Defaults are filled in before the partner match, so an item without its own source
			// matches on the given one.
			if (item.getChannel() == null) {
				item.setChannel(channel);
			}
			if (item.getSource() == null) {
				item.setSource(source);
			}
			if (item.getCatId() == null) {
				item.setCatId(catId);
			}
			if (listPartner != null) {
				for (PartnerDTO partner : listPartner) {
					// There is no break, so when two partners share an id, the last one's name and
					// logo stay.
					if (item.getSource().equals(partner.getId())) {
						item.setSiteName(partner.getName());
						item.setSiteLogo(partner.getLogo());
					}
				}
			}
			result.add(item);
		}
		return result;
	}

	/**
	 * key names the member that holds the partner array; "" when the reply is the array itself.
	 */
	public ArrayList<PartnerDTO> parsePartnersFromServer(String json, String key) throws Exception {
		JsonElement root = JsonParser.parseString(json);
		if (key.length() > 0 && root.isJsonObject()) {
			root = root.getAsJsonObject().get(key);
		}
		return toList(root, PartnerDTO[].class);
	}

	private <T> ArrayList<T> toList(JsonElement array, Class<T[]> type) {
		T[] items = gson.fromJson(array, type);
		// JsonParser gives JsonNull for an empty string, and get gives null for a missing key;
		// Gson maps both to null, which becomes an empty list.
		return items == null ? new ArrayList<T>() : new ArrayList<T>(Arrays.asList(items));
	}
}
