/*
 * Uses ArrayAdapter's own row binding: each row inflates resource and puts the item's toString
 * into tvCityName, so every layout passed as resource must contain that id.
 */
package vn.fennetra.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

import vn.fennetra.R;
import vn.fennetra.dto.ProvincesItem;

/**
 * Province rows of the city chooser; each row's tvCityName shows the province title
 * (ProvincesItem.toString).
 */
public class ChooseCityAdapter extends ArrayAdapter<ProvincesItem> {

	public ChooseCityAdapter(Context context, int resource, ArrayList<ProvincesItem> objects) {
		super(context, resource, R.id.tvCityName, objects);
	}
}
