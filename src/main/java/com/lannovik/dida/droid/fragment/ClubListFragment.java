/*
 * Shows a paged, pull-to-refresh list of clubs, loading 10 rows per request from the club API,
 * filtered by a province picked in a popup or, with none picked, by the current user's longitude
 * and latitude. fetchClub starts each load, and its Retrofit callbacks share isFetching,
 * isLastPage, totalItemCount, lastLoadedPage and myListSize with the scroll, refresh and click
 * handlers. updateListInfo turns that state into footer text. For a logged-in user, page 1 first
 * fetches the user's own clubs and places them above the server page, or, when opened with club id
 * -2, shows only those clubs. initView must run before the first fetchClub.
 */
package com.lannovik.dida.droid.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.activity.ClubDetailActivity;
import com.lannovik.dida.droid.activity.CompleteUserInfoActivity;
import com.lannovik.dida.droid.activity.CreateClubActivity;
import com.lannovik.dida.droid.activity.SearchVoiceClubActivity;
import com.lannovik.dida.droid.activity.SreachActivity;
import com.lannovik.dida.droid.adapter.ClubListAdapter;
import com.lannovik.dida.droid.app.App;
import com.lannovik.dida.droid.app.DidaBaseFragment;
import com.lannovik.dida.droid.bean.Club;
import com.lannovik.dida.droid.bean.LocationInfo;
import com.lannovik.dida.droid.bean.ProvinceClub;
import com.lannovik.dida.droid.eventbus.ClubActionEvent;
import com.lannovik.dida.droid.facade.CacheFacade;
import com.lannovik.dida.droid.rest.RestClient;
import com.lannovik.dida.droid.rest.model.ResponseGetClubs;
import com.lannovik.dida.droid.rest.model.ResponseMyClub;
import com.lannovik.dida.droid.rest.model.ResponseProvince;
import com.lannovik.dida.droid.rest.service.ClubApiService;
import com.lannovik.dida.droid.thirdplatform.umeng.UmengManager;
import com.lannovik.dida.droid.util.DidaDialogUtils;
import com.lannovik.dida.droid.util.DidaLoginUtils;
import com.lannovik.dida.droid.widget.swipe.SwipeRefreshLayout;

import io.rong.eventbus.EventBus;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * One object serves as the click, list item click, scroll and pull-to-refresh listener, so every
 * handler reads and writes the same paging fields directly.
 */
public class ClubListFragment extends DidaBaseFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener,
        AbsListView.OnScrollListener,
        SwipeRefreshLayout.OnRefreshListener {

    private static final int PROMT_MESSAGE = 1;
    private TextView                  address;
    private ImageView                 createClub;
    private ImageView                 ivAddClub;
    private PopupWindow               popupWindow;
    RelativeLayout                    sreachLayout;
    private SwipeRefreshLayout        srlList;
    private ListView                  lvClub;
    private ClubListAdapter           adapter;
    private View                      footerView;
    private TextView                  tvListInfo;
    private TextView                  tvBack;
    /**
     * Set by each successful load and read by onScrollStateChanged and updateListInfo; while true,
     * reaching the list end shows a toast instead of requesting another page.
     */
    private boolean                   isLastPage = false;
    /**
     * Adapter position of the last visible row, counting header and footer rows, written by
     * onScroll and compared against the footer's position in onScrollStateChanged.
     */
    private int                       visibleLastIndex;
    /**
     * Total number of clubs reported by the server for the current query; onScroll's parameter of
     * the same name shadows it and never changes it.
     */
    private int                       totalItemCount;
    /**
     * True only while a load started without the waiting dialog is running; it blocks scroll
     * loading and pull-to-refresh from starting a second request.
     */
    private boolean                   isFetching = false;
    private LinearLayout              searchVoice;
    /**
     * Created on the first dialog load and then reused with show(), so one dialog instance serves
     * every later load.
     */
    private Dialog                    waitingDlg;
    /**
     * Current province filter; null means no filter, and fetchClub then asks for clubs near the
     * user's coordinates.
     */
    private ProvinceClub provinceClub;
    private RelativeLayout rlTitle;
    /**
     * Filled asynchronously by getProvince, with a created entry labelled "全国" at index 0; stays
     * null if that request fails or has not returned.
     */
    private List<ProvinceClub>        provinces;
    /**
     * Label above the list whose text onScroll switches depending on whether the first visible row
     * is one of the user's own clubs.
     */
    TextView clubRankText;
    /**
     * Number of the user's own clubs merged at the top of page 1; zero when none were merged, and
     * onScroll uses it as the boundary between the two groups.
     */
    private int myListSize;
    /** The last server page loaded; my clubs merged above page 1 are not counted in it. */
    private int lastLoadedPage;
    /**
     * Read from the "param_club_id" intent extra; -2 selects the mode that shows only the user's
     * own clubs with the title bar visible.
     */
    long                              id         = 0;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_club_list, container, false);
        // Views, adapter and footer must exist before fetchClub runs, because fetchClub writes to
        // the footer text and the adapter.
        initView(inflater, view);
        id = getActivity().getIntent().getLongExtra("param_club_id", 0);

        // The title bar with its back button is shown only in the -2 mode; in other modes it is
        // hidden.
        if(id == -2){
            rlTitle.setVisibility(View.VISIBLE);
        }else{
            rlTitle.setVisibility(View.GONE);
        }
        // First load of page 1 without a dialog, so isFetching is set and the footer shows the
        // fetching message until a callback returns.
        fetchClub(1, false,provinceClub);
        // Registers for ClubActionEvent delivery; onDestroyView unregisters, so each view creation
        // holds exactly one registration.
        EventBus.getDefault().register(this);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Balances the register call in onCreateView so the event bus stops delivering events to a
        // fragment without a view.
        EventBus.getDefault().unregister(this);
    }

    /**
     * The event bus delivers ClubActionEvent here on the main thread; CREATECLUB reloads page 1
     * with the current province so a newly created club can appear, and every other value is
     * ignored.
     */
    public void onEventMainThread(ClubActionEvent event) {
        switch (event) {
            case CREATECLUB:
                fetchClub(1, false,provinceClub);
                break;
            default:
                break;
        }
    }

    // 初始化控件
    private void initView(LayoutInflater inflater, View view) {
        tvBack = (TextView) view.findViewById(R.id.tv_back);
        rlTitle = (RelativeLayout) view.findViewById(R.id.rlTitle);

        ivAddClub = (ImageView) view.findViewById(R.id.iv_add_club);

        srlList = (SwipeRefreshLayout) view.findViewById(R.id.srlList);

        lvClub = (ListView) view.findViewById(R.id.lv_club);
        // The footer is inflated without a parent and added before setAdapter, the order that
        // older Android versions require for ListView footers.
        footerView = inflater.inflate(R.layout.list_footer_general, null);
        tvListInfo = (TextView) footerView.findViewById(R.id.tvListInfo);
        lvClub.addFooterView(footerView);
        // The adapter is created empty; rows only arrive through addListData in the fetchClub
        // callbacks.
        adapter = new ClubListAdapter(getActivity(), R.layout.list_item_club);

        sreachLayout = (RelativeLayout) view.findViewById(R.id.sreach_layout);

        searchVoice = (LinearLayout) view.findViewById(R.id.sreach_voice);
        address = (TextView) view.findViewById(R.id.address);
        createClub = (ImageView) view.findViewById(R.id.create_club);
        clubRankText = (TextView)view.findViewById(R.id.club_rank_text);
        createClub.setOnClickListener(this);
        sreachLayout.setOnClickListener(this);
        tvBack.setOnClickListener(this);
        srlList.setOnRefreshListener(this);
        lvClub.setAdapter(adapter);
        lvClub.setOnItemClickListener(this);
        lvClub.setOnScrollListener(this);
        searchVoice.setOnClickListener(this);
        ivAddClub.setOnClickListener(this);
        address.setOnClickListener(this);
        // The city comes from the cached location fix and stays an empty string when there is no
        // fix or no city in it.
        LocationInfo locationInfo = CacheFacade.getLocationFix(App.getInstance().getContext());
        String city = "";
        if (locationInfo != null && locationInfo.getCity() != null) {
            city = locationInfo.getCity();
        }
        // The city is written only when the address label is still empty, so text already on the
        // label is kept.
        if (TextUtils.isEmpty(address.getText().toString())) {
            address.setText(city);
        }
        // Province loading starts here in parallel with the first club load; the popup can open
        // before it finishes, which AddressAdapter handles by showing no rows.
        getProvince();
    }

    private void getProvince() {
        ClubApiService apiServic = RestClient.getClubApiService(DidaLoginUtils.getToken());
        apiServic.getProvince(new Callback<ResponseProvince>() {
            @Override
            public void success(ResponseProvince responseProvince, Response response) {
                // The server list is kept as returned, and a province with no id labelled "全国" is
                // inserted at index 0; showWindow treats choosing position 0 as clearing the
                // filter.
                provinces = responseProvince.getItems();
                ProvinceClub provinceClub = new ProvinceClub();
                provinceClub.setProvince("全国");
                provinces.add(0,provinceClub);
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                // On failure provinces stays as it was, null on the first attempt, and only a
                // connection error toast is shown.
                DidaDialogUtils.showConnectionErrorToast(getActivity(), retrofitError);
            }
        });

    }

    // 加载群组列表
    private void fetchClub(final int page, final boolean showDialog, final ProvinceClub provinceClub) {
        // A fresh API service is built for each load with the current login token.
        final ClubApiService apiService = RestClient.getClubApiService(DidaLoginUtils.getToken(getActivity()));

        // A dialog load does not set isFetching, so only loads without the dialog block scroll
        // loading and refresh.
        if (showDialog) {
            if (waitingDlg == null) {
                waitingDlg = DidaDialogUtils.showWaitingDialog(getActivity());
            } else {
                waitingDlg.show();
            }
        } else {
            // The footer switches to the fetching message at once, because updateListInfo checks
            // isFetching before anything else.
            isFetching = true;
            updateListInfo(null);
        }

        // Four request paths follow: not logged in with or without a province, and logged in on
        // page 1 or on later pages. Each asks for page size 10.
        if (!DidaLoginUtils.isLogin()) {
            if(provinceClub != null){
                apiService.getProvinceClub(provinceClub.getId(),page,10, new Callback<ResponseGetClubs>() {
                    @Override
                    public void success(ResponseGetClubs responseGetClubs, Response response) {

                        // Every callback first undoes what the start of fetchClub set, dismissing
                        // the dialog or clearing isFetching and the refresh spinner, so the
                        // updateListInfo call that follows no longer shows the fetching text.
                        if (showDialog) {
                            if (waitingDlg != null && waitingDlg.isShowing()) {
                                waitingDlg.dismiss();
                            }

                        } else {
                            isFetching = false;
                            srlList.setRefreshing(false);
                        }

                            if (responseGetClubs != null) {
                                // Page 1 replaces the list, which covers refresh, province changes
                                // and the CREATECLUB reload; later pages are appended.
                                if (page == 1) {
                                    adapter.clear();
                                }
                                // The server total and the loaded page number are saved together,
                                // so the next scroll load asks for lastLoadedPage + 1.
                                totalItemCount = responseGetClubs.getTotalItems();
                                lastLoadedPage = page;
                                List<Club> list = responseGetClubs.getItems();
                                // The first club of page 1 gets item id 2, the same value the
                                // logged-in path gives to the first server club placed after the
                                // user's own clubs.
                                if (page == 1 && !list.isEmpty()) {
                                    list.get(0).setItemId(2);
                                }
                                adapter.addListData(list);
                                // The last page is reached once the adapter holds at least the
                                // server total; for a total of 23 the counts run 10, 20, 23, and
                                // only the third load sets it.
                                isLastPage = totalItemCount <= adapter.getCount();
                                updateListInfo(null);
                            }

                    }

                    @Override
                    public void failure(RetrofitError error) {

                        if (showDialog) {
                            if (waitingDlg != null && waitingDlg.isShowing()) {
                                waitingDlg.dismiss();
                            }

                        } else {
                            isFetching = false;
                            srlList.setRefreshing(false);
                        }
                        // After the same cleanup, the error is passed on so the footer shows the
                        // connection error message instead of the list state.
                        updateListInfo(error);
                    }
                });
            }else {
                // Without a province the request sends page, size 10, the value 1 and the current
                // user's longitude and latitude as strings.
                apiService.getClubs(page, 10, 1, String.valueOf(App.getInstance().getCurrentUserInfo().getLongitude()), String.valueOf(App.getInstance().getCurrentUserInfo().getLatitude()), new Callback<ResponseGetClubs>() {
                    @Override
                    public void success(ResponseGetClubs responseGetClub, Response response) {
                        if (showDialog) {
                            if (waitingDlg != null && waitingDlg.isShowing()) {
                                waitingDlg.dismiss();
                            }

                        } else {
                            isFetching = false;
                            srlList.setRefreshing(false);
                        }
                        if (responseGetClub != null) {
                            if (page == 1) {
                                adapter.clear();
                            }
                            totalItemCount = responseGetClub.getTotalItems();
                            lastLoadedPage = page;
                            List<Club> list = responseGetClub.getItems();
                            if (page == 1 && !list.isEmpty()) {
                                list.get(0).setItemId(2);
                            }
                            adapter.addListData(list);
                            isLastPage = totalItemCount <= adapter.getCount();
                            updateListInfo(null);
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        if (showDialog) {
                            if (waitingDlg != null && waitingDlg.isShowing()) {
                                waitingDlg.dismiss();
                            }

                        } else {
                            isFetching = false;
                            srlList.setRefreshing(false);
                        }
                        updateListInfo(error);
                    }
                });
            }
        } else {
            // Only page 1 fetches the user's own clubs; later pages for a logged-in user go
            // straight to the server page below.
            if (page == 1) {
                // 我的群组
                apiService.getMyClubs(new Callback<ResponseMyClub>() {
                    @Override
                    public void success(ResponseMyClub responseMyClub, Response response) {
                        if (responseMyClub != null) {
                            // Held as a final local so the nested page request can merge these
                            // clubs into its result.
                            final List<Club> myList = responseMyClub.getClibList();
                            //这是判断是否选择部落
                            if(id  == -2){
                                address.setVisibility(View.GONE);
                                clubRankText.setVisibility(View.GONE);
                                if (showDialog) {
                                    if (waitingDlg != null && waitingDlg.isShowing()) {
                                        waitingDlg.dismiss();
                                    }
                                } else {
                                    isFetching = false;
                                    srlList.setRefreshing(false);
                                }

                                    if (responseMyClub != null) {
                                        if (page == 1) {
                                            adapter.clear();
                                        }
                                        // With exactly one club the fragment opens that club's
                                        // detail screen and finishes its activity, so the list is
                                        // never shown.
                                        if(myList.size() == 1){
                                            Intent intent = new Intent(getActivity(), ClubDetailActivity.class);
                                            intent.putExtra(ClubDetailActivity.PARAM_CLUB_ID, myList.get(0).getId());
                                            startActivity(intent);
                                            getActivity().finish();
                                        }else {
                                            // With zero or several clubs the user's own clubs fill
                                            // the list alone.
                                            adapter.addListData(myList);
                                            isLastPage = totalItemCount <= adapter.getCount() ? true : false;
                                            updateListInfo(null);
                                        }

                                    }
                                
                            }else{

                                // Outside the -2 mode the server's page 1 is requested next, by
                                // province or by location, and the user's own clubs are merged
                                // into it.
                                if(provinceClub != null){
                                    apiService.getProvinceClub(provinceClub.getId(), page, 10, new Callback<ResponseGetClubs>() {
                                        @Override
                                        public void success(ResponseGetClubs responseGetClubs, Response response) {
                                            if (showDialog) {
                                                if (waitingDlg != null && waitingDlg.isShowing()) {
                                                    waitingDlg.dismiss();
                                                }

                                            } else {
                                                isFetching = false;
                                                srlList.setRefreshing(false);
                                            }
                                               if (responseGetClubs != null) {
                                                    if (page == 1) {
                                                        adapter.clear();
                                                    }
                                                   totalItemCount = responseGetClubs.getTotalItems();
                                                   lastLoadedPage = page;
                                                   List<Club> list = responseGetClubs.getItems();

                                                   // The merge happens only when the server page has
                                                   // rows; an empty server page falls through to
                                                   // showing only the user's own clubs.
                                                   if (list.size() > 0) {
                                                       if (page == 1) {
                                                           // The first own club gets item id 1, server clubs
                                                           // whose names match an own club are removed, and the
                                                           // own clubs are inserted at the front in their
                                                           // order. Own clubs [A, B] and a server page [C, A,
                                                           // D] give [A, B, C, D], with C marked 2.
                                                           if (myList != null && myList.size() > 0) {
                                                               myList.get(0).setItemId(1);
                                                               for (int i = 0; i < myList.size(); i++) {
                                                                   for (int j = 0; j < list.size(); j++) {
                                                                       if (list.get(j).getName().equals(myList.get(i).getName())) {
                                                                           list.remove(j);
                                                                       }
                                                                   }
                                                               }
                                                               for (int i = 0; i < myList.size(); i++) {
                                                                   list.add(i, myList.get(i));
                                                               }

                                                           }

                                                               // Recorded so onScroll can tell whether the first
                                                               // visible row is still one of the user's own clubs.
                                                               myListSize = myList.size();

                                                           // The first server club after the merged ones is
                                                           // marked 2 only when at least one server club
                                                           // remains after removing duplicates.
                                                           if (list.size() > myList.size()) {
                                                               list.get(myList.size()).setItemId(2);
                                                           }
                                                       }
                                                       adapter.addListData(list);
                                                   } else {
                                                       adapter.addListData(myList);
                                                   }
                                                   // Here the last page is judged from 10 server rows
                                                   // per page rather than the adapter count; a total of
                                                   // 25 gives false after page 1 and true after page 3
                                                   // (25 <= 30).
                                                   isLastPage = totalItemCount <= page * 10 ? true : false;
                                                   updateListInfo(null);
                                               }

                                        }

                                        @Override
                                        public void failure(RetrofitError error) {
                                            if (showDialog) {
                                                if (waitingDlg != null && waitingDlg.isShowing()) {
                                                    waitingDlg.dismiss();
                                                }

                                            } else {
                                                isFetching = false;
                                                srlList.setRefreshing(false);
                                            }
                                            updateListInfo(error);
                                        }
                                    });
                                }else {
                                    apiService.getClubs(page, 10, 1, String.valueOf(App.getInstance().getCurrentUserInfo().getLongitude()),
                                            String.valueOf(App.getInstance().getCurrentUserInfo().getLatitude()),
                                            new Callback<ResponseGetClubs>() {
                                                @Override
                                                public void success(ResponseGetClubs responseGetClubs, Response response) {
                                                    if (showDialog) {
                                                        if (waitingDlg != null && waitingDlg.isShowing()) {
                                                            waitingDlg.dismiss();
                                                        }

                                                    } else {
                                                        isFetching = false;
                                                        srlList.setRefreshing(false);
                                                    }
                                                    if (responseGetClubs != null) {
                                                        if (page == 1) {
                                                            adapter.clear();
                                                        }
                                                        totalItemCount = responseGetClubs.getTotalItems();
                                                        lastLoadedPage = page;
                                                        List<Club> list = responseGetClubs.getItems();

                                                        if (list.size() > 0) {
                                                            if (page == 1) {
                                                                if (myList != null && myList.size() > 0) {
                                                                    myList.get(0).setItemId(1);
                                                                    for (int i = 0; i < myList.size(); i++) {
                                                                        for (int j = 0; j < list.size(); j++) {
                                                                            if (list.get(j).getName().equals(myList.get(i).getName())) {
                                                                                list.remove(j);
                                                                            }
                                                                        }
                                                                    }
                                                                    for (int i = 0; i < myList.size(); i++) {
                                                                        list.add(i, myList.get(i));
                                                                    }

                                                                }

                                                                myListSize = myList.size();

                                                                if (list.size() > myList.size()) {
                                                                    list.get(myList.size()).setItemId(2);
                                                                }
                                                            }
                                                            adapter.addListData(list);
                                                        } else {
                                                            adapter.addListData(myList);
                                                        }
                                                        isLastPage = totalItemCount <= page * 10 ? true : false;
                                                        updateListInfo(null);
                                                    }

                                                }

                                                @Override
                                                public void failure(RetrofitError error) {
                                                    if (showDialog) {
                                                        if (waitingDlg != null && waitingDlg.isShowing()) {
                                                            waitingDlg.dismiss();
                                                        }

                                                    } else {
                                                        isFetching = false;
                                                        srlList.setRefreshing(false);
                                                    }
                                                    updateListInfo(error);
                                                }
                                            });
                                }
                            }
                        }
                    }


                    // If the user's clubs cannot be loaded, no server page is requested, the list
                    // keeps its old rows, and the footer shows the error.
                    @Override
                    public void failure(RetrofitError retrofitError) {
                        if (showDialog) {
                            if (waitingDlg != null && waitingDlg.isShowing()) {
                                waitingDlg.dismiss();
                            }

                        } else {
                            isFetching = false;
                            srlList.setRefreshing(false);
                        }
                        updateListInfo(retrofitError);
                    }
                });
            } else {
                // Pages after the first are appended as the server returns them, with no merge and
                // no item id marking, using the same page × 10 rule for the last page.
                if(provinceClub != null){
                    apiService.getProvinceClub(provinceClub.getId(), page, 10, new Callback<ResponseGetClubs>() {
                        @Override
                        public void success(ResponseGetClubs responseGetClubs, Response response) {
                            if (showDialog) {
                                if (waitingDlg != null && waitingDlg.isShowing()) {
                                    waitingDlg.dismiss();
                                }

                            } else {
                                isFetching = false;
                                srlList.setRefreshing(false);
                            }
                            if (responseGetClubs != null) {
                                if (page == 1) {
                                    adapter.clear();
                                }
                                totalItemCount = responseGetClubs.getTotalItems();
                                lastLoadedPage = page;
                                List<Club> list = responseGetClubs.getItems();
                                adapter.addListData(list);
                                isLastPage = totalItemCount <= page * 10 ? true : false;
                                updateListInfo(null);
                            }

                        }

                        @Override
                        public void failure(RetrofitError error) {
                            if (showDialog) {
                                if (waitingDlg != null && waitingDlg.isShowing()) {
                                    waitingDlg.dismiss();
                                }

                            } else {
                                isFetching = false;
                                srlList.setRefreshing(false);
                            }
                            updateListInfo(error);
                        }
                    });
                }else {
                    apiService.getClubs(page, 10, 1, String.valueOf(App.getInstance().getCurrentUserInfo().getLongitude()), String.valueOf(App.getInstance().getCurrentUserInfo().getLatitude()), new Callback<ResponseGetClubs>() {
                        @Override
                        public void success(ResponseGetClubs responseGetClubs, Response response) {
                            if (showDialog) {
                                if (waitingDlg != null && waitingDlg.isShowing()) {
                                    waitingDlg.dismiss();
                                }

                            } else {
                                isFetching = false;
                                srlList.setRefreshing(false);
                            }
                            if (responseGetClubs != null) {
                                if (page == 1) {
                                    adapter.clear();
                                }
                                totalItemCount = responseGetClubs.getTotalItems();
                                lastLoadedPage = page;
                                List<Club> list = responseGetClubs.getItems();
                                adapter.addListData(list);
                                isLastPage = totalItemCount <= page * 10 ? true : false;
                                updateListInfo(null);
                            }

                        }

                        @Override
                        public void failure(RetrofitError error) {
                            if (showDialog) {
                                if (waitingDlg != null && waitingDlg.isShowing()) {
                                    waitingDlg.dismiss();
                                }

                            } else {
                                isFetching = false;
                                srlList.setRefreshing(false);
                            }
                            updateListInfo(error);
                        }
                    });
                }
            }
        }

    }

    // 更新列表信息
    private void updateListInfo(RetrofitError error) {
        if (isFetching) {
            tvListInfo.setVisibility(View.VISIBLE);
            tvListInfo.setText(R.string.msg_list_fetcthing);
        } else if (error != null) {
            tvListInfo.setVisibility(View.VISIBLE);
            tvListInfo.setText(DidaDialogUtils.getConnectionErrorMsg(getActivity(), error));
        } else if (isLastPage) {
            tvListInfo.setVisibility(View.VISIBLE);
            if (totalItemCount <= 0) {
                tvListInfo.setText(R.string.msg_list_emtpy);
            } else {
                tvListInfo.setText(R.string.msg_timeline_list_fetched);
                tvListInfo.setVisibility(View.GONE);
            }
        } else {
            tvListInfo.setVisibility(View.GONE);
        }
    }

    /**
     * Every view that registered this listener is dispatched by id; an unknown id does nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //搜索
            case R.id.sreach_layout:
                Intent mIntent = new Intent(getActivity(), SreachActivity.class);
                startActivity(mIntent);
                break;
            //语音搜索
            case R.id.sreach_voice:
                Intent nIntent = new Intent(getActivity(), SearchVoiceClubActivity.class);
                startActivity(nIntent);
                break;
            case R.id.address:
                // Opens the province popup anchored under the address label.
                showWindow(address);
                break;
            // 返回
            case R.id.tv_back:
                // The back handler checks for an attached activity before finishing it.
                if (getActivity() != null) {
                    getActivity().finish();
                }
                break;
            // 创建俱乐部,添加群组
            case R.id.create_club:
            case R.id.iv_add_club:
                // A custom analytics event named "club_list_create" is recorded for every tap,
                // before the login check.
                UmengManager.getInstance().customEvent(getActivity(), "club_list_create");
                // Logged-in users with an unbound account go to CompleteUserInfoActivity, bound
                // users go to CreateClubActivity, and users who are not logged in are sent to
                // login.
                if (DidaLoginUtils.isLogin(getActivity())) {
                    if (!CacheFacade.getCurrentUserInfo(getActivity()).isBinded()) {
                        Intent intent = new Intent(getActivity(), CompleteUserInfoActivity.class);
                        startActivity(intent);
                    } else {
                        Intent intentAdd = new Intent(getActivity(), CreateClubActivity.class);
                        startActivity(intentAdd);
                    }

                } else {
                    DidaLoginUtils.login(getActivity());

                }

                break;
            default:
                break;
        }

    }


    /**
     * The popup is a third of the display width and takes focus. A background drawable is set and
     * outside touches are intercepted to dismiss it, since PopupWindow only reacts to outside
     * touches when it has a background.
     */
    private void showWindow(View view) {
        final View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.popup_learn_ball_address, null);
        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth() / 3;
        final PopupWindow popupWindow = new PopupWindow(contentView, width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // An outside touch is consumed after dismissing; every other touch returns false
                // so the list inside still gets it.
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    popupWindow.dismiss();
                    return true;
                }
                return false;
            }
        });
        // The adapter shares the provinces list; when provinces is null the popup opens with no
        // rows.
        AddressAdapter adapter = new AddressAdapter(provinces);
        ListView addressLv = (ListView) contentView.findViewById(R.id.popup_learn_ball_address_lv);
        addressLv.setAdapter(adapter);
        addressLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The label takes the chosen province name; position 0 is the added "全国" entry and
                // clears the filter, any other row becomes the filter.
                address.setText(provinces.get(position).getProvince());
                if(position == 0){
                    provinceClub = null;
                }else{
                    provinceClub = provinces.get(position);
                }
                // Page 1 is reloaded without clearList, since the page 1 success callbacks clear
                // the adapter themselves.
                fetchClub(1,false,provinceClub);
                popupWindow.dismiss();

            }
        });
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.showAsDropDown(view);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scorllState) {
        // Positions in the list count header and footer rows. With 20 clubs, no header and one
        // footer, lastIndex is 20, the footer's position, so a load starts only when the footer is
        // the last visible row.
        int lastIndex = adapter.getCount() - 1 + lvClub.getHeaderViewsCount() + lvClub.getFooterViewsCount();
        // Loading needs the scroll to have stopped at the end and no load without a dialog in
        // progress; a finished list only shows a toast.
        if (scorllState == view.SCROLL_STATE_IDLE && visibleLastIndex == lastIndex && isFetching == false) {
            if (isLastPage) {
                Toast.makeText(getActivity(), R.string.msg_club_load_full, Toast.LENGTH_SHORT).show();
            } else {
                // Pages are 1-based and hold 10 rows, so the next page follows the last one
                // loaded. For example, after page 2 it is page 3.
                int requestPage = lastLoadedPage + 1;
                fetchClub(requestPage, false,provinceClub);

            }
        }

    }


    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // visibleLastIndex is saved for onScrollStateChanged, which fires later when scrolling
        // stops.
        visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
        //获取第一个可见项position
        if(myListSize == 0){
            clubRankText.setText(" ");
            if(firstVisibleItem > 0){
                clubRankText.setText("俱乐部排行");
            }
        }else{
            if(firstVisibleItem < myListSize){
                clubRankText.setText("我的俱乐部");
            }else if(firstVisibleItem >= myListSize){
                clubRankText.setText("俱乐部排行");
            }
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The header count is subtracted to range-check the click, so footer taps, whose position
        // equals the club count, open nothing.
        int realPosition = position - lvClub.getHeaderViewsCount();
        if (adapter != null && realPosition >= 0 && realPosition <= adapter.getCount() - 1) {
            Club club = (Club) adapter.getItem(position);
            if (club != null) {
                Intent intent = new Intent(getActivity(), ClubDetailActivity.class);
                intent.putExtra(ClubDetailActivity.PARAM_CLUB_ID, club.getId());
                startActivity(intent);
            }
        }

    }

    @Override
    public void onRefresh() {
        // A pull while a load is already running only stops the spinner, so the two loads never
        // overlap.
        if (isFetching) {
            srlList.setRefreshing(false);
        } else {
            // The list is emptied and the paging flags reset before page 1 is requested.
            clearList();
            fetchClub(1, false,provinceClub);
        }
    }



    /**
     * lastLoadedPage and totalItemCount are left alone here; the next successful load overwrites
     * them.
     */
    private void clearList() {
        adapter.clear();
        isLastPage = false;
        visibleLastIndex = 0;
        tvListInfo.setVisibility(View.GONE);
    }


    /**
     * Feeds the province names to the popup list; it holds the same list object it was given, and
     * item ids are simply positions.
     */
    class AddressAdapter extends BaseAdapter {

        private List<ProvinceClub> list = null;

        public AddressAdapter(List<ProvinceClub> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            // A null list counts as empty, so the popup can open before provinces have loaded.
            return list == null ? 0 : list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;

            // Rows are inflated once and then reused through convertView, with the holder stored
            // as the view's tag to skip repeated findViewById calls.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(getActivity()).inflate(
                        R.layout.list_item_address, null);
                holder.learnTvItem = (TextView) convertView.findViewById(R.id.popup_learn_ball_address_lv_item);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.learnTvItem.setText(list.get(position).getProvince());
            return convertView;
        }
    }

    /**
     * Caches the text view of one province row.
     */
    class ViewHolder {
        TextView learnTvItem;
    }
}
