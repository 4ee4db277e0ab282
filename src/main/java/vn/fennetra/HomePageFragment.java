/*
 * Shows the home screen as flippable pages of deal categories, fetching deals and categories on a
 * background thread and passing them to a HomePageAdapter. onCreateView takes the HomePageRetain
 * from the arguments, and onViewCreated checks connectivity, registers ChooseCompleteReceiver and
 * either asks the listener to pick a province or starts loading. Pull-to-refresh and the receiver
 * both end in setGridViewData. The worker filters and reorders categories using preferences, then
 * posts to the main thread to build or refresh the adapter and drop the loading overlay. Much
 * state is shared through GlobalVariable statics, and destroy stops the thread, executor, futures
 * and receiver.
 */
package vn.fennetra;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zentalix.android.flipfragment.FlipFragment;
import com.zentalix.android.flipfragment.opengl.OnPullToRefresh;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import vn.fennetra.adapter.HomePageAdapter;
import vn.fennetra.dto.CategoriesItem;
import vn.fennetra.dto.DealItem;
import vn.fennetra.utils.GlobalVariable;
import vn.fennetra.utils.LinkedBlockingStack;
import vn.fennetra.utils.Preference;
import vn.fennetra.utils.Utils;
import vn.fennetra.wservice.IListCateService;
import vn.fennetra.wservice.IListDealHomeService;
import vn.fennetra.wservice.ServiceFactory;

public class HomePageFragment extends FlipFragment {
    private static final String TAG = HomePageFragment.class.getSimpleName();
    /**
     * Bundle key under which newInstance stores the HomePageRetain and initDataRetain reads it
     * back.
     */
    private static final String ARGUMENTS = TAG + ":bundle_arguments";

    private ArrayList<CategoriesItem> listCate;
    private ArrayList<DealItem> listDeals;
    /**
     * Created in getUIElementFromLayout and passed to the HomePageAdapter constructor, so
     * clearTask cancels whatever futures this shared list holds at that moment.
     */
    private ArrayList<Future<?>> results = null;
    private ExecutorService executorService;

    private Handler mHandler;
    private Preference mPreference;

    private ChooseCompleteReceiver completeReceiver;

    /*
    * Data layout
    * */
    private HomePageFragment mFragment = this;
    private View mainView;
    private HomePageAdapter mAdapter;
    private RelativeLayout rlLoading;

    private Thread thread;
    private Gson gson;
    /**
     * flag is set true only by clearTask after it cancelled at least one future; checkFinish is
     * true while a worker started from setGridViewData's else branch may still be running, and run
     * resets it.
     */
    private boolean flag;
    private boolean checkFinish;

    private HomePageRetain retainFragment;

    private OnPullToRefresh mOnPullToRefresh = new OnPullToRefresh() {

        @Override
        public void onPullToRefresh() {
            // Without Wi-Fi or internet only a dialog is shown; the refresh state in
            // GlobalVariable is left untouched.
            if ((!Utils.isWifiAvailable(getActivity()))
                    && (!Utils.isInternetAvailable(getActivity()))) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Utils.showDialogMessage(getActivity(),
                                R.string.msgRequireInternet);
                    }
                });

            } else {
                Log.e("AppDev says",
                        "================== SET ==================");
                // The global isDoingRefreshing flag rejects a second pull while one is in
                // progress; otherwise the first page is targeted and the ACTION_CHAN broadcast
                // reaches ChooseCompleteReceiver, which calls setGridViewData.
                if (!GlobalVariable.isDoingRefreshing) {
                    GlobalVariable.isDoingRefreshing = true;
                    GlobalVariable.positionRef = 0;
                    Intent it = new Intent(
                            ChooseCompleteReceiver.ACTION_CHAN);
                    getActivity().sendBroadcast(it);
                } else
                    Log.e("AppDev says",
                            "KHONG THE REFRESH.....................");
            }
        }
    };

    /**
     * Cancels with interruption every future in results and empties the list; on a null or empty
     * list nothing changes, flag included.
     */
    private void clearTask() {
        if (results != null && results.size() > 0) {
            for (Future<?> result : results) {
                result.cancel(true);
            }
            results.clear();
            flag = true;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Must run before onViewCreated, which reads retainFragment to reach the listeners.
        initDataRetain();
        mainView = inflater.inflate(R.layout.home_page_screen, null);
        setOnPullToRefresh(mOnPullToRefresh);

        return mainView;
    }

    @Override
    public void onSwitchPaper(int position) {
        super.onSwitchPaper(position);
        // The flipped-to page becomes the target of the next partial refresh in run's posted
        // block.
        GlobalVariable.positionRef = position;
        Log.e("getcurrentPager", "getcu " + getCurrentPaper());
        // getCurrentPaper returns -1 when no page is current; the adapter then gets page 0.
        mAdapter.setCurPager(getCurrentPaper() == -1 ? 0 : getCurrentPaper());
        // A page is redrawn only if its position is absent from GlobalVariable.mList.
        if (!GlobalVariable.mList.contains(GlobalVariable.positionRef)) {
            setNotifyDataChangedViewPaper(GlobalVariable.positionRef, true);
        }
        EasyTracker.getTracker().trackEvent("Flip in Home","Flip","[Home]Flip",1L);
    }

    @SuppressWarnings("deprecation")
	@Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        getUIElementFromLayout(view);
        //If service is here require Internet
        if ((!Utils.isWifiAvailable(getActivity()))
                && (!Utils.isInternetAvailable(getActivity()))) {
            // The dialog's button finishes the activity; no receiver is registered and nothing
            // loads.
            showDialogMessage(R.string.msgRequireInternet);
        } else {
            completeReceiver = new ChooseCompleteReceiver();
            getActivity().registerReceiver(completeReceiver,
                    new IntentFilter(ChooseCompleteReceiver.ACTION_CHAN));
            // With no saved province the listener is asked to start the province chooser (argument
            // 1000); loading then waits for the ACTION_CHAN broadcast.
            if (mPreference.getProvincesId() == null)
                retainFragment.homeFragmentListener.startChoosen(1000);
            else {
                // run reads these globals, so they are set before setGridViewData starts the
                // worker.
                GlobalVariable.cProvince = mPreference.getProvincesId();
                GlobalVariable.cProvinceId = mPreference
                        .getProvincesNumberId();
                GlobalVariable.cProvinceTitle = mPreference
                        .getProvincesNumberTitle();
                setGridViewData();
            }
        }
        // Sent whether or not there is a connection.
        Intent it = new Intent("vcc.com.fennetra.fillusername");
        getActivity().sendBroadcast(it);
    }

    private void getUIElementFromLayout(View view) {
        // Each member is created only when absent, so repeated calls reuse the loader view,
        // handler, preference, futures list and executor.
        if (rlLoading == null) {
            rlLoading = (RelativeLayout) view.findViewById(R.id.loaderLayout);
            rlLoading.setOnClickListener(new View.OnClickListener() {
                // dummy listener to disable touch home page while loading
                // resource
                @Override
                public void onClick(View v) {

                }

            });
        }
        if (mHandler == null) {
            mHandler = new Handler();
        }
        if (mPreference == null) {
            mPreference = new Preference(getActivity());
        }
        if (results == null) {
            results = new ArrayList<Future<?>>();
        }

        if (executorService == null || executorService.isShutdown()
                || executorService.isTerminated()) {
            // Core size comes from Utils.getNumberOfThread, maximum 20 threads, idle extra threads
            // end after 20 seconds, queued in a LinkedBlockingStack.
            executorService =  new ThreadPoolExecutor(Utils.getNumberOfThread(getActivity()),
                    20,
                    20L,
                    TimeUnit.SECONDS,
                    new LinkedBlockingStack());
        }
    }

    /**
     * Registered in onViewCreated and unregistered in destroy; each ACTION_CHAN broadcast reloads
     * the lists.
     */
    public class ChooseCompleteReceiver extends BroadcastReceiver {
        public static final String ACTION_CHAN = "vcc.com.fennetra.choose";

        @Override
        public void onReceive(Context context, Intent intent) {
            setGridViewData();
        }
    }

    /**
     * The first call starts the worker and keeps it in the thread field. A later call cancels
     * pending futures and starts one more worker only if checkFinish is false. Example: three
     * calls before any worker ends give the first worker, a second one (checkFinish now true), and
     * for the third only cancellation and the toast.
     */
    public void setGridViewData() {
        if (thread == null) {
            thread = new Thread(run);
            thread.start();
        } else {
            GlobalVariable.checkLoad = true;
            clearTask();
            if (!checkFinish) {
                checkFinish = true;
                Thread thread = new Thread(run);
                thread.start();
            }
            Toast.makeText(getActivity(),
                    getActivity().getResources().getString(R.string.lblIsDoingRefresh),
                    Toast.LENGTH_LONG).show();

        }
    }

    private void initDataRetain() {
        if (gson == null) {
            gson = new Gson();
        }
        if(retainFragment==null){
            // Reads what newInstance stored; skipped once retainFragment is set.
            retainFragment = (HomePageRetain) getArguments().get(ARGUMENTS);
        }

    }
    /**
     * Creates the fragment with the HomePageRetain in its arguments, the form initDataRetain
     * expects.
     */
    public static HomePageFragment newInstance(HomePageRetain retainFragment) {
        HomePageFragment homePageFragment = new HomePageFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(ARGUMENTS, retainFragment);
        homePageFragment.setArguments(bundle);
        return homePageFragment;
    }
    /*
     * RUNNABLE
     */
    private Runnable run = new Runnable() {

        // Runs off the UI thread, and the service calls block. Deals are fetched once per province
        // while downloadedTopNews stays set, so later loads of this instance reuse its listDeals;
        // a new instance has none yet and fetches them.
        @Override
        public void run() {
            GlobalVariable.checkFinishChoose = true;
            // Runs before the blocking list calls on this worker thread.
            Utils.getFavoriteFromServer(getActivity());
            if (!GlobalVariable.downloadedTopNews || listDeals == null) {
                IListDealHomeService boListDeal = ServiceFactory
                        .getService(
                                getActivity(),
                                IListDealHomeService.class);
                listDeals = boListDeal
                        .getListDeals(GlobalVariable.cProvinceId);
                GlobalVariable.downloadedTopNews = true;
                if (listDeals.size() > 0) {
                    // Records the first deal's id; an empty list leaves the previous value in
                    // place.
                    GlobalVariable.idDealOnHomePage = listDeals.get(0).id;
                }
            }
            IListCateService bo = ServiceFactory.getService(getActivity(),
                    IListCateService.class);
            // Categories are requested with cProvince, while deals above use cProvinceId.
            listCate = bo.getListCate(GlobalVariable.cProvince);

            // cache the list cate
            GlobalVariable.listCate = new ArrayList<>(listCate);
            //compare local and server
            if (listCate.size() != 0) {
                String jsonData = mPreference.getListData();
                // Fills GlobalVariable.listCategoryRemoved, which the loop below reads.
                Utils.getListCateRemoved(mPreference);
                if (GlobalVariable.listCategoryRemoved != null
                        && GlobalVariable.listCategoryRemoved.size() > 0) {
                    // For each removed id only the first category with that id is dropped; the
                    // break leaves the inner for-each right after remove, so its iterator is never
                    // advanced over the changed list.
                    for (String item : GlobalVariable.listCategoryRemoved) {
                        for (CategoriesItem categoriesItem : listCate) {
                            if (categoriesItem.id.equals(item)) {
                                listCate.remove(categoriesItem);
                                break;
                            }
                        }
                    }
                }

                // Reorders categories to the order saved in preferences. destroy drops gson when
                // the user leaves, so it is read once here.
                final Gson gson = HomePageFragment.this.gson;
                if (jsonData != null && gson != null) {
                    Type listData = new TypeToken<ArrayList<CategoriesItem>>() {
                    }.getType();
                    ArrayList<CategoriesItem> data = gson.fromJson(jsonData,
                            listData);
                    // Orders listCate by the saved list; this happens only when listCate was
                    // non-empty and saved JSON exists.
                    listCate = Utils.sortList(data, listCate);
                }
            }
            // Cleared before posting, so a later setGridViewData may start another worker.
            checkFinish = false;

            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    // the user left before the lists came: nothing to show
                    if (!isAdded())
                        return;
                    if (mAdapter == null) {
                        // First load builds the adapter from the lists, the executor, the shared
                        // futures list and the retained collaborators; later loads only swap its
                        // data.
                        mAdapter = new HomePageAdapter(getActivity(),
                                R.layout.home_page_item, listCate, listDeals,
                                executorService, mPreference,
                                retainFragment.mImageLoader, retainFragment.onRefreshPaper, gson, retainFragment.onOpenMenu,results);
                        mAdapter.setInterface(retainFragment.homeFragmentListener, retainFragment.listDealListener);
                        mAdapter.setCurPager(getCurrentPaper() == -1 ? 0
                                : getCurrentPaper());
                        setAdapter(mAdapter);
                    } else {
                        mAdapter.setListData(listCate, listDeals);
                        mAdapter.setCurPager(getCurrentPaper() != -1?getCurrentPaper():0);
                        // A positionRef of -1 refreshes every page through onRefreshAll; any other
                        // value redraws just that page.
                        if (GlobalVariable.positionRef == -1) {
                            retainFragment.onRefreshPaper.onRefreshAll("homepage_screen");
                        } else
                            setNotifyDataChangedViewPaper(
                                    GlobalVariable.positionRef, true);
                    }


                    // Hidden at once; the loader view is then detached from parentView 100 ms
                    // later on the same handler.
                    rlLoading.setVisibility(View.GONE);

                    mHandler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            ((RelativeLayout) mainView
                                    .findViewById(R.id.parentView))
                                    .removeView(mainView
                                            .findViewById(R.id.loaderLayout));

                        }
                    }, 100);

                }
            });
        }
    };

    /**
     * Shows an info dialog with the app name as title; its button finishes the host activity.
     */
    private void showDialogMessage(int err) {
        Utils.createInfoDialog(getActivity(), getResources()
                        .getString(R.string.app_name),
                getResources().getString(err),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getActivity().finish();
                    }
                }).show();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        EasyTracker.getInstance().setContext(getActivity());
        // Records a view of homepage_screen and dispatches the queued analytics hits.
        EasyTracker.getTracker().trackView("homepage_screen");
        EasyTracker.getInstance().dispatch();

    }

    @Override
    public void onStop() {
        super.onStop();

    }

    @Override
    public void onPauseFlipFragment() {
        super.onPauseFlipFragment();
        // Disables sliding of the side menu while this fragment is paused, if a menu callback was
        // supplied.
        if (retainFragment.onOpenMenu != null)
            retainFragment.onOpenMenu.setSlidingEnable(false);
    }

    @Override
    public void onResumeFlipFragment() {
        super.onResumeFlipFragment();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        destroy();
    }

    /**
     * Stops background work and releases the receiver; called from onDestroy. thread becomes null
     * only when it was alive and not yet interrupted.
     */
    public void destroy() {
        if (thread != null && thread.isAlive() && !thread.isInterrupted()) {
            thread.interrupt();
            thread = null;
        }
        if (executorService != null && !executorService.isShutdown()
                && !executorService.isTerminated()) {
            // shutdownNow makes getUIElementFromLayout build a new executor on the next call.
            executorService.shutdownNow();
        }
        if (mAdapter != null) {
            Log.e("madaprwe", "madaprwe");
            mAdapter.unReg();
        }
        clearTask();

        if (completeReceiver != null) {
            // unregisterReceiver is called only when onViewCreated registered a receiver, which
            // happens only with a connection.
            getActivity().unregisterReceiver(completeReceiver);
        }
        if (gson != null)
            gson = null;
    }
    /**
     * Callbacks to the host for navigation, menu and province choice; Parcelable so it can be
     * written into HomePageRetain's parcel.
     */
    public interface HomeFragmentListener extends Parcelable {
        public void addInfoFragment();

        public void addPaymentCash();

        public void addSliding();

        public void toggleMenu();

        public void logoutFennetra();

        public void addInvoiceManagementFragment();

        public void addDeliveryAddressFragment();

        public void addPurchaseHistoryFragment();

        public void addPurchaseHistoryRewardFragment();

        public void startChoosen(int time);

        public void startLogin();

        public void addSearch();

        public void addLikeManagementFragment();

        public void startCategory(String cate, ArrayList<DealItem> listDeals,
                                  String title, boolean isListAd);

        public void myDeal();
    }

}
