/*
 * Binds office rows: ArrayAdapter inflates or reuses the row and sets the name, then getView fills
 * in address and phone on the same view.
 */
package vn.fennetra.customview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import vn.fennetra.R;
import vn.fennetra.dto.OfficeFenneTraItem;

/**
 * Office rows of PlaceActionPopup: name, address and phone number.
 */
public class PlaceAdapter extends ArrayAdapter<OfficeFenneTraItem> {

	public PlaceAdapter(Context context, int resource, ArrayList<OfficeFenneTraItem> objects) {
		// The row's tv_name gets the office name (OfficeFenneTraItem.toString)
		super(context, resource, R.id.tv_name, objects);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// super reuses convertView, so address and phone are set again on every call and never
		// keep a recycled row's values.
		View view = super.getView(position, convertView, parent);
		OfficeFenneTraItem item = getItem(position);
		((TextView) view.findViewById(R.id.tv_address)).setText(item.address);
		((TextView) view.findViewById(R.id.tv_phone)).setText(item.tel);
		return view;
	}
}
