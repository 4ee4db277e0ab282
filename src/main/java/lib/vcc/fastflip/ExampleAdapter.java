/*
 * Adapts an int array to list rows by inflating the number_item layout, whose BigTextButton shows
 * each row's position. Recycled rows keep a ViewHolder in their tag, so the button is looked up
 * once per inflated view.
 */
package lib.vcc.fastflip;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import lib.vcc.fastflip.view.BigTextButton;

public class ExampleAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private int[] mData;

    public ExampleAdapter(Context context, int[] data) {
        mContext = context;
        mData = data;
        mLayoutInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return mData.length;
    }

    @Override
    public Object getItem(int position) {
    	// Positions at or past the end return null, while a negative position throws
    	// ArrayIndexOutOfBoundsException.
    	if (position < getCount())  {
    		return Integer.valueOf(mData[position]);
    	}
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Every item reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // A new view gets its holder stored as the tag, so later calls with this view skip
        // findViewById.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mLayoutInflater.inflate(R.layout.number_item, null);
            holder.mText = (BigTextButton) convertView.findViewById(R.id.btnNumber);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The row shows its position, not mData[position]. For example, data {7, 9} gives rows "0"
        // and "1".
        holder.mText.setText(String.valueOf(position));
        
        return convertView;
    }

    /**
     * Only mText is ever assigned.
     */
    private static class ViewHolder {
    	TextView txPage;
        ImageView imgShow;
        BigTextButton mText;
    }

}
