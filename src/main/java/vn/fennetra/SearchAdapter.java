/*
 * Backs a search list of deal titles. Rows show accented titles, while the query is matched
 * against a parallel list of accent-free titles at the same indexes. Filtering lower-cases both
 * sides and keeps every index whose accent-free title contains the query. It returns the accented
 * titles at those indexes and collects the deal ids at the same indexes into mArrayIDSearchResult.
 * publishResults swaps in the shown list, and resetFilter restores the full list between queries.
 */
package vn.fennetra;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import java.util.ArrayList;

import vn.fennetra.utils.GlobalVariable;
import vn.fennetra.utils.Utils;

class SearchAdapter extends ArrayAdapter<String> {

    /**
     * Deal ids of the last non-empty query, row for row with the filtered titles; an empty query
     * leaves it as it was. It is filled inside performFiltering, which Filter runs off the UI
     * thread.
     */
    public ArrayList<String> mArrayIDSearchResult = new ArrayList<String>();

    /**
     * Both lists must be the same length and index-aligned with GlobalVariable.listAllDeals, since
     * a match at index i takes the deal id at i. The accent-free list itself becomes the
     * ArrayAdapter's row list, so clear() and add() in publishResults change it; SlidingFragment
     * passes fresh copies.
     */
    public SearchAdapter(Context context, int textViewResourceId,
            ArrayList<String> listVietnamese, ArrayList<String> listNoAccented) {
        super(context, textViewResourceId, listNoAccented);
        this.originalVietnamese = new ArrayList<String>(listVietnamese);
        this.originalNoAccented = new ArrayList<String>(listNoAccented);
        this.fitems = new ArrayList<String>(listVietnamese);

    }

    private Context context;
    private ArrayList<String> originalVietnamese;
    private ArrayList<String> originalNoAccented;
    /**
     * Titles the rows display; getView reads it by position, while the adapter's count comes from
     * its own row list.
     */
    private ArrayList<String> fitems;
    private Filter filter;

    /**
     * Restores the full accented list without touching the adapter's rows or notifying;
     * SlidingFragment follows it with notifyDataSetChanged or a filter run.
     */
    public void resetFilter() {
        fitems = new ArrayList<String>(originalVietnamese);
    }

    public class ViewHolder {

        private TextView title;

        public ViewHolder(View parent) {

            if (title == null) {
                title = (TextView) parent.findViewById(R.id.list_content);
            }

        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.list_black_text, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Set value
        holder.title.setText(fitems.get(position));

        return convertView;

    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new SearchFilter();
        }
        return filter;
    }

    private class SearchFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            String filterString = constraint.toString().toLowerCase();
            // The lower-cased query goes through Utils.removeAccents. A null or empty result falls
            // to the branch that lists every title.
            filterString = Utils.removeAccents(filterString);
            if (filterString != null && !"".equals(filterString)) {

                ArrayList<String> listVietnamese = new ArrayList<String>(
                        originalVietnamese);
                ArrayList<String> list = new ArrayList<String>(
                        originalNoAccented);
                ArrayList<String> nlist = new ArrayList<String>();
                String filterableString;
                int count = list.size();
                mArrayIDSearchResult.clear();
                for (int i = 0; i < count; i++) {
                    filterableString = list.get(i).toLowerCase();

                    // Example: with accent-free titles "Ca phe", "Banh mi", "Ca ri" and a cleaned
                    // query "ca", indexes 0 and 2 match, so nlist gets accented titles 0 and 2 and
                    // the id list gets those two deal ids.
                    if (filterableString.contains(filterString)) {

                        // ID của deals
                        mArrayIDSearchResult
                                .add(GlobalVariable.listAllDeals.get(i).id);
                        nlist.add(listVietnamese.get(i));

                    }

                }
                results.values = nlist;
                results.count = nlist.size();

            } else {
                ArrayList<String> list = new ArrayList<String>(
                        originalVietnamese);
                results.values = list;
                results.count = list.size();
            }
            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint,
                FilterResults results) {
            // Replaces fitems, then empties and refills the adapter's rows so getCount equals the
            // filtered size; by ArrayAdapter's default each clear or add also notifies the list.
            fitems = (ArrayList<String>) results.values;
            clear();
            int count = fitems.size();
            for (int i = 0; i < count; i++) {
                add(fitems.get(i));
            }

        }

    }

}
