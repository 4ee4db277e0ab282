/*
 * Presents a searchable list of all deals and opens the chosen deal's detail through the listener
 * carried in a SearchRetain. newInstance stores that SearchRetain in the arguments, and
 * onCreateView reads it back before wiring the views. getUIElementFromLayout starts runableSearch
 * on a new thread. That thread loads the shared deal list when needed, builds the shared title
 * lists, and then sets up the SearchAdapter on the UI thread. Text changes re-filter the adapter,
 * and a row click maps the clicked position to a deal id.
 */
package vn.fennetra;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.zentalix.android.flipfragment.OverLayFragment;

import java.util.ArrayList;

import vn.fennetra.utils.GlobalVariable;
import vn.fennetra.utils.Utils;
import vn.fennetra.wservice.IListAllDealService;
import vn.fennetra.wservice.ServiceFactory;

public class PersonalSearchDealOverFragment extends OverLayFragment {
    private EditText dealSearch;
    public SearchAdapter sAdapter;
    public ListView listView;
    private ProgressBar progressBar;
    private SearchRetain retainFragment;
    private static final String TAG = PersonalSearchDealOverFragment.class.getSimpleName();
    /**
     * Bundle key built from the class's simple name and shared by newInstance and initDataRetain.
     */
    private static final String ARGUMENTS = TAG + ":bundle_arguments";
    private boolean isSearch = true;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.personal_search_deal_layout, null);
        initDataRetain();
        getUIElementFromLayout(view);
        return view;
    }

    private void initDataRetain() {
        if (retainFragment == null) {
            // Relies on the fragment having been built by newInstance, because getArguments()
            // returns null otherwise. The value is read only once per fragment instance.
            retainFragment = (SearchRetain) getArguments().get(ARGUMENTS);
        }
    }
    
    public static PersonalSearchDealOverFragment newInstance(SearchRetain searchRetain) {
        PersonalSearchDealOverFragment fragment = new PersonalSearchDealOverFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARGUMENTS, searchRetain);
        fragment.setArguments(args);
        return fragment;
    }
    
    private void getUIElementFromLayout(View view) {
        RelativeLayout btnBack = (RelativeLayout) view.findViewById(R.id.rlBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        
        ImageView imgBack = (ImageView) view.findViewById(R.id.img_back);
        imgBack.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        
        if(progressBar == null) {
            progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        }
        if(listView == null) {
            listView = (ListView) view.findViewById(R.id.cateListView);
        }
        dealSearch = (EditText) view.findViewById(R.id.txtDealSearch);  
        dealSearch.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the Enter key-down is consumed, which closes the keyboard and keeps Enter
                // out of the text. Every other key returns false and is handled normally.
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    hideKeyboard();
                    return true;
                } else {
                    return false;
                }

            }
        });//end keyboard action

        // Loading starts before the text watcher is attached, so typing can happen before sAdapter
        // exists; afterTextChanged guards against that.
        new Thread(runableSearch).start();

        dealSearch.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence texts, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The adapter only exists once the deal list has loaded
                if (sAdapter == null) {
                    return;
                }
                sAdapter.resetFilter();
                // The whole current text is passed each time, not just the changed part.
                sAdapter.getFilter().filter(dealSearch.getText().toString());
            }

        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    hideKeyboard();
                    String idDeal = "";
                    // When Utils.isNull reports the box as empty, the list is taken to show every
                    // deal in listAllDeals order, so the position indexes that list directly.
                    // Otherwise mArrayIDSearchResult maps the filtered position to a deal id.
                    if (Utils.isNull(dealSearch.getText().toString())) {
                        idDeal = GlobalVariable.listAllDeals.get(position).id;
                    } else {
                        idDeal = sAdapter.mArrayIDSearchResult.get(position);
                    }
                    retainFragment.listDealListener.startDetail(idDeal);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
    
    private void hideKeyboard() {
        InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(dealSearch.getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Runs on a background thread. The network fetch happens only when the shared deal list is
     * null or empty, so a list loaded earlier is reused.
     */
    private Runnable runableSearch = new Runnable() {
        @Override
        public void run() {
            if (GlobalVariable.listAllDeals == null || GlobalVariable.listAllDeals.size() == 0) {
                IListAllDealService boSearch = ServiceFactory.getService(getActivity(),
                        IListAllDealService.class);
                GlobalVariable.listAllDeals = boSearch.getListAllDeals();
            }

            // Both title lists are rebuilt in listAllDeals order, so index i in each refers to
            // deal i. If the fetch returned null, they stay empty.
            GlobalVariable.listDealTitleVietnamese = new ArrayList<String>();
            GlobalVariable.listDealTitleVietnameseNoAccented = new ArrayList<String>();
            if (GlobalVariable.listAllDeals != null) {
                for (int i = 0; i < GlobalVariable.listAllDeals.size(); i++) {
                    GlobalVariable.listDealTitleVietnamese.add(GlobalVariable.listAllDeals.get(i).title);
                    // Titles are lowercased before Utils.removeAccents, so this list is the one
                    // matched against the typed query.
                    GlobalVariable.listDealTitleVietnameseNoAccented.add(Utils
                            .removeAccents(GlobalVariable.listAllDeals.get(i).title.toLowerCase()));
                }
            }

            // The UI step is skipped once the fragment has left its activity.
            if (getActivity() == null) {
                return;
            }
            getActivity().runOnUiThread(new Runnable() {
                public void run() {

                    if (sAdapter == null) {
                        // The adapter gets copies of both lists, so it does not hold the shared
                        // globals themselves. Both copies follow listAllDeals order.
                        sAdapter = new SearchAdapter(getActivity(), R.layout.list_black_text,
                                new ArrayList<String>(GlobalVariable.listDealTitleVietnamese),
                                new ArrayList<String>(
                                        GlobalVariable.listDealTitleVietnameseNoAccented));
                        listView.setAdapter(sAdapter);
                    } else {
                        // An adapter kept from an earlier view of this fragment is only refreshed,
                        // and it keeps the lists it was built with.
                        sAdapter.notifyDataSetChanged();
                    }
                    progressBar.setVisibility(View.GONE);
                }

            });
        }
    };
}
