/*
 * Shows each category as a row with a title and a toggle button, and keeps the ids picked for
 * removal in mSelectedIds, which starts as a copy of GlobalVariable.listCategoryRemoved. Each
 * getView call chooses the button's drawable and click handler from whether the row's id is in
 * mSelectedIds. The add and remove handlers pass the id and mSelectedIds to Utils helpers, set
 * isRepair, and replace themselves on the button with the opposite handler. Callers read the
 * result through getmSelectedIds and isRepair.
 */
package vn.fennetra.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import vn.fennetra.R;
import vn.fennetra.dto.CategoriesItem;
import vn.fennetra.utils.GlobalVariable;
import vn.fennetra.utils.Utils;

public class ListCategoryAdapter extends ArrayAdapter<CategoriesItem>  {

	Context mContext;
	LayoutInflater mInflater;
	/**
	 * Set to true by either click handler when it acts; nothing in this class sets it back to
	 * false.
	 */
	public boolean isRepair = false;
	private ArrayList<String> mSelectedIds;
	List<CategoriesItem> mListCate;
	public ListCategoryAdapter(Context context, int textViewResourceId,
			List<CategoriesItem> objects) {
		super(context, textViewResourceId, objects);
		this.mContext = context;
		mInflater = LayoutInflater.from(context);
		this.mListCate = objects;
		// Copying into a new ArrayList keeps this adapter's list a separate object from the global
		// one.
		mSelectedIds = new ArrayList<String>(GlobalVariable.listCategoryRemoved);
	} 
	
	public ArrayList<String> getmSelectedIds() {
		return mSelectedIds;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Rows are inflated only when the ListView has no recycled view; a recycled view brings
		// its ViewHolder back through the tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_slide_category, null);

			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CategoriesItem item = mListCate.get(position);
		// Turns the HTML entity "&amp;" in titles into a plain "&".
		holder.title.setText(item.title.contains("&amp;") ? item.title.replace("&amp;","&") : item.title);
		setButtonState(holder.btnAdd, item.id);
		return convertView;
	}

	/**
	 * Runs on every bind because a recycled button still holds the previous row's listener. An id
	 * found in mSelectedIds gets the unselected drawable and a remove handler; any other id gets
	 * the selected drawable and an add handler.
	 */
	private void setButtonState(ImageButton btn, String id){
		if(Utils.isExistedInList(mSelectedIds, id)){
			btn.setBackgroundResource(R.drawable.ic_cb_soft_unselected);
			btn.setOnClickListener(new OnClickRemovoCategory(btn, id));
		}else {
			btn.setBackgroundResource(R.drawable.ic_cb_soft_selected);
			btn.setOnClickListener(new OnClickAddCategory(btn, id));
		}
	}

	public class ViewHolder {
		private TextView title;
		private ImageButton btnAdd;
		public ViewHolder(View convertView) {
			if (title == null)
				title = (TextView) convertView.findViewById(R.id.list_content);
			if (btnAdd == null)
				btnAdd = (ImageButton) convertView.findViewById(R.id.btnAdd);
		}
	}

	public class OnClickAddCategory implements View.OnClickListener {
		ImageButton btn; String id;
		public OnClickAddCategory(ImageButton btn, String id){
			this.btn = btn;
			this.id = id;
		}

		@Override
		public void onClick(View v) {
			// Adding is accepted only while mSelectedIds holds fewer than listCate.size() - 2 ids.
			// With 10 categories, a click is accepted while 0 to 7 ids are held; at 8 the toast is
			// shown instead.
			if(mSelectedIds.size()<(GlobalVariable.listCate.size()-2)){
				btn.setBackgroundResource(R.drawable.ic_cb_soft_unselected);
				Utils.addListCateRemoved(id,mSelectedIds);
				isRepair = true;
				// Swapping the listener lets the next tap on the same button undo the change
				// without rebinding the row.
				btn.setOnClickListener(new OnClickRemovoCategory(btn, id));
			}else{
				Toast.makeText(mContext,mContext.getResources().getText(R.string.msgCantDeleteMore),Toast.LENGTH_SHORT).show();
			}
		}
	}

	public class OnClickRemovoCategory implements View.OnClickListener {
		ImageButton btn; String id;
		public OnClickRemovoCategory(ImageButton btn, String id){
			this.btn = btn;
			this.id = id;
		}

		@Override
		public void onClick(View v) {
			if(mSelectedIds.size()<=GlobalVariable.listCate.size()){
				btn.setBackgroundResource(R.drawable.ic_cb_soft_selected);
				Utils.removeItemInListCateRemoved(id,mSelectedIds);
				isRepair = true;
			}
			// The listener goes back to the add handler whether or not the branch above ran.
			btn.setOnClickListener(new OnClickAddCategory(btn,id));
		}
	}
}
