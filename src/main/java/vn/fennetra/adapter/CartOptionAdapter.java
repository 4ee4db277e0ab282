/*
 * Binds each cart option to a row holding a label, a dropdown of choices and a text showing the
 * current choice. For each row, getView reuses or builds a view holder, then getData parses the
 * option's JSON array of choices into MetaItem objects, puts them in the row's Spinner and
 * attaches a selection listener. The listener stores each row's choice by row position, so a
 * rebound row gets its choice back and callers can read the results through getDataMeta and
 * getDataTitle.
 */
package vn.fennetra.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vn.fennetra.R;
import vn.fennetra.dto.CartOptionItem;
import vn.fennetra.dto.MetaItem;
import vn.fennetra.utils.Utils;

public class CartOptionAdapter extends ArrayAdapter<CartOptionItem> {
	private Context mContext;
	private ArrayList<CartOptionItem> list;
	private LayoutInflater mInflater;
	/**
	 * Chosen item per row position. Rows that never reported hold null, and the list is only as
	 * long as the highest reported position plus one.
	 */
	private ArrayList<MetaItem> listSelected;
	/**
	 * title copies titleSelected for callers. Both arrays are sized to the item count given at
	 * construction and hold null for rows with no choice yet.
	 */
	private String[] title;
	private String[] titleSelected;

	public ArrayList<MetaItem> getDataMeta() {
		return listSelected;
	}
	
	public String[] getDataTitle() {
		return title;
	}
	
	public CartOptionAdapter(Context context,
			int textViewResourceId, ArrayList<CartOptionItem> objects) {
		super(context, textViewResourceId, objects);
		mContext = context;
		list = objects;
		mInflater = LayoutInflater.from(context);
		listSelected = new ArrayList<MetaItem>();
		title = new String[list.size()];
		titleSelected = new String[list.size()];
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public View getView(final int position, View v, ViewGroup parent) {
		final ViewHolder holder;
		if (v == null) {
			v = mInflater.inflate(R.layout.cart_option_adapter, null);
			holder = new ViewHolder(v);
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}
		final CartOptionItem co = list.get(position);
		holder.tvTitle.setText(co.title);
		getData(co, holder.spinner, holder.tvSpinnerTitle, position);
		return v;
	}

	/*
	 * Lấy dữ liệu truyền vào Spinner, chọn spinner
	 */
	private void getData(final CartOptionItem co, final Spinner spinner,
			final TextView textView, final int position) {
		// If the JSON is malformed, the exception is printed and the spinner gets the items parsed
		// before the failure, possibly none.
		ArrayList<MetaItem> lst = new ArrayList<MetaItem>();
		try {
			JSONArray jsonArr = new JSONArray(co.spinnerTitle);
			final Class<MetaItem> c = MetaItem.class;
			for (int i = 0; i < jsonArr.length(); i++) {
				JSONObject jsonOb = jsonArr.getJSONObject(i);
				lst.add(Utils.getObjectInJSON(c, jsonOb));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// A new adapter resets the spinner to index 0, so any stored choice must be applied again
		// after this call.
		setDataToSpinner(spinner, lst);
		// A row bound again (scrolled back into view) shows the choice it had.
		if (titleSelected[position] != null) {
			setSelectionOptionByTitle(spinner, titleSelected[position]);
		}
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapter, View view,
					int pos, long id) {
				// On a row's first report, the option's default title is selected. If that matches
				// a different item, the spinner reports again and the record below is overwritten
				// with it. With no match, the current item stays.
				if (titleSelected[position] == null) {
					setSelectionOptionByTitle(spinner, co.spinnerTitleSelected);
				}
				ArrayAdapter<MetaItem> arr = (ArrayAdapter<MetaItem>) adapter
						.getAdapter();
				titleSelected[position] = arr.getItem(pos).title.trim();
				textView.setText(titleSelected[position]);
				// listSelected holds one entry per row, at the row's index, whichever row reports
				// first and however often.
				while (listSelected.size() <= position) {
					listSelected.add(null);
				}
				title[position] = titleSelected[position];
				listSelected.set(position, arr.getItem(pos));
				Log.e("setOnItemSelectedListener",
						"   " + listSelected + " id " + listSelected.get(position).id);
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapter) {
			}
		});
	}

	/**
	 * Tự động load lựa chọn mặc định
	 */
	private void setSelectionOptionByTitle(Spinner spin, String title) {
		for (int i = 0; i < spin.getCount(); i++) {
			MetaItem item = (MetaItem) spin.getItemAtPosition(i);
			if (item.title.equalsIgnoreCase(title)) {
				spin.setSelection(i);
				break;
			}
		}
	}

	private void setDataToSpinner(Spinner spinner, ArrayList<MetaItem> list) {
		ArrayAdapter<MetaItem> adapter = new ArrayAdapter<MetaItem>(mContext,
				android.R.layout.simple_dropdown_item_1line, list);
		spinner.setAdapter(adapter);
		spinner.setSelection(0);
	}

	private class ViewHolder {
		private TextView tvTitle;
		private Spinner spinner;
		private TextView tvSpinnerTitle;
		private RelativeLayout rlSpinner;

		public ViewHolder(final View parrent) {
			if (tvTitle == null) {
				tvTitle = (TextView) parrent.findViewById(R.id.tvTitle);
			}
			if(rlSpinner == null) {
				rlSpinner = (RelativeLayout) parrent.findViewById(R.id.rl_amount);
				// The handler reads spinner at click time, not now, so it still works even though
				// spinner is assigned later in this constructor.
				rlSpinner.setOnClickListener(new View.OnClickListener() {
				
					@Override
					public void onClick(View v) {
						spinner.performClick();
					}
				});
			}
			if (tvSpinnerTitle == null) {
				tvSpinnerTitle = (TextView) parrent.findViewById(R.id.tvSpinnerTitle);
			}
			if (spinner == null) {
				spinner = (Spinner) parrent.findViewById(R.id.spinner_amount);
			}
		}

	}
}
