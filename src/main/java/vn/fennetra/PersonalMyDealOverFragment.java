/*
 * Lists the shared GlobalVariable.listCate categories through a ListCategoryAdapter and publishes
 * the user's edits when the view is torn down. onCreateView finds the ListView and wires both back
 * controls to the activity's back handling, and onViewCreated then fills the list. In
 * onDestroyView, and only if the adapter exists and its isRepair flag is set, the adapter's
 * selected ids replace GlobalVariable.listCategoryRemoved. They are then saved with
 * Utils.saveListCateRemoved, and a broadcast with action "vcc.com.fennetra.refreshdeal" is sent.
 */
package vn.fennetra;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.zentalix.android.flipfragment.OverLayFragment;

import java.util.ArrayList;

import vn.fennetra.adapter.ListCategoryAdapter;
import vn.fennetra.utils.GlobalVariable;
import vn.fennetra.utils.Utils;

public class PersonalMyDealOverFragment extends OverLayFragment {
    private ListCategoryAdapter mAdapter;
    private ListView mItemsLv;
    public PersonalMyDealOverFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.personal_my_deal, container, false);
        mItemsLv = (ListView) root.findViewById(R.id.lv_manager_items);
        RelativeLayout btnBack = (RelativeLayout) root.findViewById(R.id.rlBack);
        btnBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        ImageView imgBack = (ImageView) root.findViewById(R.id.img_back);
        imgBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        return root;
    }


    @Override
    public void onDestroyView() {
        if(mAdapter != null && mAdapter.isRepair) {
            // A new list is built so that the global does not share the adapter's own collection.
            GlobalVariable.listCategoryRemoved = new ArrayList<String>(mAdapter.getmSelectedIds());
            Utils.saveListCateRemoved(getActivity());
            Intent intent = new Intent("vcc.com.fennetra.refreshdeal");
            getActivity().sendBroadcast(intent);
        }
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Must run after onCreateView, because setData uses the mItemsLv assigned there.
        setData();
    }
    public void setData() {
        mAdapter = new ListCategoryAdapter(getActivity(), R.layout.list_slide_category, GlobalVariable.listCate);
        mItemsLv.setAdapter(mAdapter);
    }
}
