/*
 * Overlay that lets the user pick a province. Building the view dims the background, resets the
 * loaded-category counter and shows the province list, taken from GlobalVariable or fetched on a
 * worker thread. A tap copies the province into GlobalVariable; when online and different from the
 * stored one it clears cached deal state, saves it to Preference and broadcasts a choose action,
 * then closes through a back press. If the overlay is destroyed before any choice, a fixed default
 * province is saved and the same broadcast is sent.
 */
package vn.fennetra;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.zentalix.android.flipfragment.OverLayFragment;

import java.util.ArrayList;

import vn.fennetra.adapter.ChooseCityAdapter;
import vn.fennetra.dto.ProvincesItem;
import vn.fennetra.utils.GlobalVariable;
import vn.fennetra.utils.Preference;
import vn.fennetra.utils.Utils;
import vn.fennetra.wservice.IListProvinceService;
import vn.fennetra.wservice.ServiceFactory;

public class ChosenCityFragment extends OverLayFragment {

    private static final String TAG = ChosenCityFragment.class.getSimpleName();
    private static final String ARGUMENTS = TAG + ":bundle_arguments";
    private ArrayList<ProvincesItem> lstProvinces;
    private ChooseCityAdapter mAdapter;
    private Preference mPreference;
    private Gson gson;
    private ListView listView;
    private Thread mThread;
    private ImageView imgDel;

    public static ChosenCityFragment newInstance(ChosenCityRetain retain) {
        ChosenCityFragment cityFragment = new ChosenCityFragment();
        Bundle b = new Bundle();
        b.putParcelable(ARGUMENTS, retain);
        cityFragment.setArguments(b);

        return cityFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.choosen_city_dialog, container, false);
        getUIElementFromLayout(view);
        Log.e("ChosenCityFragment2", "ChosenCityFragment2");
        return view;
    }

    private void setTran(View v) {
        LinearLayout tranferenceLayout = (LinearLayout) v.findViewById(R.id.tranferenceLayoutItem);
        // Alpha 200 of 255 makes the background about 78% opaque.
        tranferenceLayout.getBackground().setAlpha(200);
    }

    private void getCity() {
        mThread = new Thread() {
            @Override
            public void run() {
                IListProvinceService bo = ServiceFactory.getService(getActivity(), IListProvinceService.class);
                // Cached globally, so later openings see it non-null and skip the fetch.
                GlobalVariable.lstProvinces = bo.getListProvince();
                // the chooser may have been closed before the list came
                listView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() != null)
                            setData();
                    }
                });
            }
        };
        mThread.start();
    }

    private void setData() {
        // The first call builds the adapter on the global list; later calls only notify it.
        if (mAdapter == null) {
            mAdapter = new ChooseCityAdapter(getActivity(), R.layout.choose_city_item, GlobalVariable.lstProvinces);
            listView.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }

    }

    private void getUIElementFromLayout(View v) {
        setTran(v);
        // Reset each time the chooser's view is built.
        GlobalVariable.cntCategoryItemLoaded = 0;
        if (mPreference == null) {
            mPreference = new Preference(getActivity());
        }
        if (gson == null)
            gson = new Gson();
        listView = (ListView) v.findViewById(R.id.lv_choose_city);
        imgDel = (ImageView)v.findViewById(R.id.imgDel);
        imgDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes the same way as after a choice, so onDestroy still applies the default
                // when nothing was picked.
                getActivity().onBackPressed();
            }
        });
        if (GlobalVariable.lstProvinces == null)
            getCity();
        else {
            setData();
        }

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {

                // The cast relies on the list's adapter being an ArrayAdapter of ProvincesItem.
                ArrayAdapter<ProvincesItem> arr = (ArrayAdapter<ProvincesItem>) adapterView.getAdapter();
                // Set before the connectivity check, so an offline tap still changes the province
                // held in memory.
                GlobalVariable.cProvince = arr.getItem(pos).id;
                GlobalVariable.cProvinceId = arr.getItem(pos).numberId;
                GlobalVariable.cProvinceTitle = arr.getItem(pos).title;
                // Treated as offline only when both wifi and internet checks fail.
                if (!Utils.isWifiAvailable(getActivity()) && !Utils.isInternetAvailable(getActivity())) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Utils.showDialogMessage(getActivity(), R.string.msgRequireInternet);
                        }
                    });
                } else {
                    if (GlobalVariable.cProvince != null) {
                        // Marks the choice as finished so onDestroy does not apply the default
                        // province, also when the stored one is picked again.
                        GlobalVariable.checkFinishChoose = true;
                        // Picking the province already stored skips the reset, save and broadcast
                        // and only closes the chooser.
                        if (!GlobalVariable.cProvince.equals(mPreference.getProvincesId())) {
                            GlobalVariable.downloadedTopNews = false;
                            GlobalVariable.replace = true;
                            // Drops loaded deals and counters so screens reload for the new
                            // province.
                            GlobalVariable.hashList.clear();
                            GlobalVariable.cntCategoryItemLoaded = 0;
                            GlobalVariable.mList.clear();
                            mPreference.setProvincesId(GlobalVariable.cProvince);
                            mPreference.setProvincesNumberId(GlobalVariable.cProvinceId);
                            mPreference.setProvincesNumberTitle(GlobalVariable.cProvinceTitle);

                            // Receivers of this action learn that the province changed.
                            Intent it = new Intent("vcc.com.fennetra.choose");
                            getActivity().sendBroadcast(it);

                        }
                        // Any exception from the back press is dropped.
                        try{
                            getActivity().onBackPressed();
                            Log.e("chooo","chose");
                        }catch (Exception e){

                        }
                    }else {
                        Toast.makeText(getActivity(),getActivity().getResources().getString(R.string.msgChooseCity),Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.e("onViewCreated","onViewCreated");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e("checkFi",GlobalVariable.checkFinishChoose+"");
        // This class only ever sets the flag to true, so once a choice is made in the process,
        // later closings do not apply the default.
        if(!GlobalVariable.checkFinishChoose){
            if(mThread!=null&&mThread.isAlive()&&!mThread.isInterrupted()){
                mThread.interrupt();
            }
            // A fixed default province is written to the globals and to Preference.
            GlobalVariable.cProvince = "ha-noi";
            GlobalVariable.cProvinceId = "22";
            GlobalVariable.cProvinceTitle = "Hà Nội";
            mPreference.setProvincesId(GlobalVariable.cProvince);
            mPreference.setProvincesNumberId(GlobalVariable.cProvinceId);
            mPreference.setProvincesNumberTitle(GlobalVariable.cProvinceTitle);

            Intent it = new Intent("vcc.com.fennetra.choose");
            // Sends the same action as a real choice so receivers reload.
            getActivity().sendBroadcast(it);
        }

    }
}
