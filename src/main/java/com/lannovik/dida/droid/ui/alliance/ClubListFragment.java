/*
 * Shows a pageable, pull-to-refresh list of clubs, either for a chosen province or near the
 * logged-in contact's coordinates, and lets the user pick a province from a drop-down, search, or
 * start creating a club. loadData reads a stored location and calls getProvince. getProvince loads
 * the province list with a nationwide entry prepended, picks the matching province, and calls
 * fetchClub for page 1. Scrolling until the footer is the last visible row asks for the next page.
 * When the user is logged in, page 1 first loads the user's own clubs and puts them above the
 * server ranking; when the activity extra param_club_id is 2, it shows only those clubs. The
 * request callbacks, the footer text and the scroll handler share the fields isFetching,
 * isLastPage, totalItemCount, lastLoadedPage and myListSize.
 */
package com.lannovik.dida.droid.ui.alliance;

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
import com.lannovik.dida.droid.app.DidaBaseFragment;
import com.lannovik.dida.droid.bean.Club;
import com.lannovik.dida.droid.bean.LocationInfo;
import com.lannovik.dida.droid.bean.ProvinceClub;
import com.lannovik.dida.droid.eventbus.ClubActionEvent;
import com.lannovik.dida.droid.rest.RestClient;
import com.lannovik.dida.droid.rest.RxJavaHelper;
import com.lannovik.dida.droid.rest.RxSubscriber;
import com.lannovik.dida.droid.rest.model.ResponseGetClubs;
import com.lannovik.dida.droid.rest.model.ResponseMyClub;
import com.lannovik.dida.droid.rest.model.ResponseProvince;
import com.lannovik.dida.droid.rest.service.ClubApiService;
import com.lannovik.dida.droid.thirdplatform.umeng.UmengManager;
import com.lannovik.dida.droid.util.DidaDialogUtils;
import com.lannovik.dida.droid.util.DidaLoginUtils;
import com.lannovik.dida.droid.util.SPUtil;
import com.lannovik.dida.droid.widget.swipe.SwipeRefreshLayout;

import io.rong.eventbus.EventBus;

import java.util.List;

/**
 * Acts as the click, item-click, scroll and refresh listener for its own views, and initView wires
 * each of these callbacks.
 */
public class ClubListFragment extends DidaBaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener,
        AbsListView.OnScrollListener, SwipeRefreshLayout.OnRefreshListener {

    private static final int PROMT_MESSAGE = 1;

    /**
     * Position of the last visible row. onScroll sets it, and onScrollStateChanged compares it
     * with the footer position to start loading the next page.
     */
    private int visibleLastIndex;
    /**
     * Backs the club list. A page-1 response clears it and any later page appends to it.
     */
    private ClubListAdapter adapter;
    /**
     * True once the rows loaded reach the server total. It blocks further paging, and when the
     * total is zero it makes the footer show the empty message.
     */
    private boolean isLastPage = false;
    /**
     * Set only for requests made without the waiting dialog. While it is true, scroll paging does
     * not start and pull-to-refresh only stops its spinner.
     */
    private boolean isFetching = false;
    private TextView tvListInfo;
    /**
     * Total number of clubs reported by the last list response. It is compared with the rows
     * loaded to set isLastPage.
     */
    private int totalItemCount;
    /**
     * Created the first time a dialog-style load runs and reused for later ones.
     */
    private Dialog waitingDlg;
    private SwipeRefreshLayout srlList;
    private ListView lvClub;
    RelativeLayout sreachLayout;
    /**
     * Read from the host activity's param_club_id extra. The value 2 shows the title bar and, when
     * logged in, limits the list to the user's own clubs.
     */
    long id = 0;
    private RelativeLayout rlTitle;
    /**
     * Shows the selected province name and opens the province picker when tapped.
     */
    private TextView address;
    /**
     * Provinces from the server with a nationwide entry at index 0. It is null until getProvince
     * first succeeds, and the popup adapter holds the same list by reference.
     */
    private List<ProvinceClub> provinces;
    /**
     * Province whose clubs are listed. Null means clubs near the contact's coordinates are listed
     * instead.
     */
    private ProvinceClub provinceClub;
    /**
     * Section label above the list, which onScroll switches between the user's clubs and the
     * ranking.
     */
    TextView clubRankText;
    /**
     * Number of the user's own clubs placed above the ranking on page 1. onScroll uses it to tell
     * the two sections apart.
     */
    private int myListSize;
    /**
     * The last server page whose rows were added to the list.
     */
    private int lastLoadedPage;
    /**
     * Location read from preferences in loadData and used to preselect a province. It may be null,
     * and every use checks for that.
     */
    LocationInfo locationInfo;

    /**
     * The views must exist before id is read and before loadData runs, because loadData writes
     * into the address view. The EventBus registration here pairs with the unregistration in
     * onDestroyView.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_club_list, container, false);
        initView(inflater, view);
        id = getActivity().getIntent().getLongExtra("param_club_id", 0);
        if (id == 2) {
            rlTitle.setVisibility(View.VISIBLE);
        } else {
            rlTitle.setVisibility(View.GONE);
        }
        EventBus.getDefault().register(this);
        loadData();
        return view;
    }

    /**
     * Each time the fragment becomes visible again it reruns the full load, so the province list
     * and page 1 are fetched anew.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            loadData();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Unregisters to match the registration in onCreateView, so no club event reaches a fragment
     * whose views are gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    /**
     * 根据事件刷新界面
     *
     * @param event 事件
     */
    public void onEventMainThread(ClubActionEvent event) {
        // The EventBus calls this on the main thread for each posted ClubActionEvent. Only
        // CREATECLUB acts, reloading page 1 for the current province without a dialog; any other
        // value is ignored.
        switch (event) {
            case CREATECLUB: // 创建俱乐部后刷新列表
                fetchClub(1, false, provinceClub);
                break;
        }
    }

    /**
     * Finds the views, adds the status footer, sets the adapter, and makes this fragment the
     * listener for clicks, item clicks, scrolling and pull-to-refresh.
     */
    private void initView(LayoutInflater inflater, View view) {

        TextView tvBack = (TextView) view.findViewById(R.id.tv_back);
        rlTitle = (RelativeLayout) view.findViewById(R.id.rlTitle);
        ImageView ivAddClub = (ImageView) view.findViewById(R.id.iv_add_club);
        srlList = (SwipeRefreshLayout) view.findViewById(R.id.srlList);
        lvClub = (ListView) view.findViewById(R.id.lv_club);

        // set footer view
        View footerView = inflater.inflate(R.layout.list_footer_general, null);
        tvListInfo = (TextView) footerView.findViewById(R.id.tvListInfo);
        // The footer counts as a list row. onScrollStateChanged adds the footer count when it
        // works out the last index, and onItemClick's range check ignores a tap on the footer.
        lvClub.addFooterView(footerView);

        adapter = new ClubListAdapter(getActivity(), R.layout.list_item_club);

        sreachLayout = (RelativeLayout) view.findViewById(R.id.sreach_layout);

        LinearLayout searchVoice = (LinearLayout) view.findViewById(R.id.sreach_voice);
        address = (TextView) view.findViewById(R.id.address);
        //俱乐部创建
        ImageView createClub = (ImageView) view.findViewById(R.id.create_club);

        clubRankText = (TextView) view.findViewById(R.id.club_rank_text);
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
    }

    /**
     * Loads the province list and prepends a nationwide entry that has no id. With onClick true it
     * only opens the picker. Otherwise it picks the province that matches the stored location and
     * loads page 1 of that province's clubs.
     */
    private void getProvince(final boolean onClick) {
        // Each request builds the service with the current login token.
        ClubApiService apiServic = RestClient.getClubApiService(DidaLoginUtils.getToken());
        apiServic.getProvince()
                .compose(RxJavaHelper.<ResponseProvince>observeOnMainThread())
                .subscribe(new RxSubscriber<ResponseProvince>(getActivity()) {
                    @Override
                    public void onSuccess(ResponseProvince responseProvince) {
                        // Replaces any earlier list, so every call rebuilds the picker entries
                        // from the server response.
                        provinces = responseProvince.getItems();
                        ProvinceClub province = new ProvinceClub();
                        province.setProvince("全国");
                        // Index 0 is the nationwide entry. In the picker, a tap on it sets
                        // provinceClub to null, which lists nearby clubs.
                        provinces.add(0, province);
                        if (onClick) {
                            showWindow(address);
                        } else {
                            if (locationInfo != null && !TextUtils.isEmpty(locationInfo.getProvince())){
                                for (int i = 0;i<provinces.size();i++){
                                    ProvinceClub club = provinces.get(i);
                                    // Matches on equal names, or on a server name that contains
                                    // the stored one; for example, a stored name Hebei matches a
                                    // server name Hebei Province. The first hit in list order
                                    // wins.
                                    if (club.getProvince().equals(locationInfo.getProvince()) || club.getProvince()
                                            .contains(locationInfo.getProvince())){
                                        provinceClub = club;
                                        break;
                                    }
                                }
                            }
                            //初始化界面(取所在位置的俱乐部列表)
                            fetchClub(1, false,provinceClub);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }
                });
    }

    /**
     * 获取俱乐部列表信息 当province不等于null时加载该省份的俱乐部列表，否则加载附近俱乐部列表
     */
    private void fetchClub(final int page, final boolean showDialog, final ProvinceClub province) {
        // Chooses a request path. Logged out, it requests the province or the nearby list. Logged
        // in on page 1, it requests the user's clubs first and then the merged list, or only the
        // user's clubs when id is 2. Logged in on later pages, it requests the province or the
        // nearby list. Each callback ends the loading state this method started and refreshes the
        // footer text.
        final ClubApiService apiService = RestClient.getClubApiService(DidaLoginUtils.getToken());

        // 判断加载类型
        if (showDialog) {
            if (waitingDlg == null) {
                waitingDlg = DidaDialogUtils.showWaitingDialog(getActivity());
            } else {
                waitingDlg.show();
            }
        } else {
            isFetching = true;
            updateListInfo();
        }
        //没有登录
        if (!DidaLoginUtils.isLogin()) {
            // Every list request here asks for 10 clubs a page.
            if (province != null) { // 加载地点俱乐部数据
                apiService.getProvinceClub(province.getId(), page, 10)
                        .compose(RxJavaHelper.<ResponseGetClubs>observeOnMainThread())
                        .subscribe(new RxSubscriber<ResponseGetClubs>(getActivity()) {
                            @Override
                            public void onSuccess(ResponseGetClubs responseGetClubs) {
                                if (showDialog) {
                                    if (waitingDlg != null && waitingDlg.isShowing()) {
                                        waitingDlg.dismiss();
                                    }
                                } else {
                                    isFetching = false;
                                    srlList.setRefreshing(false);
                                }

                                if (responseGetClubs != null) {
                                    // Page 1 replaces the rows that were shown before.
                                    if (page == 1) {
                                        adapter.clear();
                                    }

                                    // Stored before the rows are added, so the isLastPage check
                                    // below compares against the new total.
                                    totalItemCount = responseGetClubs.getTotalItems();
                                    lastLoadedPage = page;
                                    List<Club> list = responseGetClubs.getItems();

                                    // Item id 2 marks the first ranking row on page 1.
                                    if (page == 1 && list.size() > 0) {  // 设置第一条为特殊条目
                                        list.get(0).setItemId(2);
                                    }

                                    adapter.addListData(list);
                                    // Counts the loaded rows against the server total. For
                                    // example, a total of 23 after three pages gives 23 rows,
                                    // which ends paging.
                                    isLastPage = totalItemCount <= adapter.getCount();

                                    // 更新底部信息
                                    updateListInfo();
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                super.onError(e);
                                if (showDialog) {
                                    if (waitingDlg != null && waitingDlg.isShowing()) {
                                        waitingDlg.dismiss();
                                    }
                                } else {
                                    isFetching = false;
                                    srlList.setRefreshing(false);
                                }

                                // On failure, the rows, isLastPage and lastLoadedPage stay
                                // unchanged, so the next scroll to the end asks for the same next
                                // page again.
                                updateListInfo();
                            }
                        });
            } else {
                // Lists clubs near the longitude and latitude of the login contact, sent as
                // strings.
                apiService.getClubs(page, 10, 1, String.valueOf(DidaLoginUtils.getContact().getLongitude()),
                        String.valueOf(DidaLoginUtils.getContact().getLatitude()))
                        .compose(RxJavaHelper.<ResponseGetClubs>observeOnMainThread())
                        .subscribe(new RxSubscriber<ResponseGetClubs>(getActivity()) {
                            @Override
                            public void onSuccess(ResponseGetClubs responseGetClubs) {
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

                                    if (page == 1 && list.size() > 0) {  // 设置第一条为特殊条目
                                        list.get(0).setItemId(2);
                                    }

                                    adapter.addListData(list);
                                    isLastPage = totalItemCount <= adapter.getCount();

                                    // 更新底部信息
                                    updateListInfo();
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                super.onError(e);
                                if (showDialog) {
                                    if (waitingDlg != null && waitingDlg.isShowing()) {
                                        waitingDlg.dismiss();
                                    }
                                } else {
                                    isFetching = false;
                                    srlList.setRefreshing(false);
                                }

                                updateListInfo();
                            }
                        });
            }
            //如果登录了(获取我的俱乐部信息)
        } else {
            // Only page 1 fetches the user's own clubs. Later pages go to the plain province or
            // nearby request further down in this method.
            if (page == 1) {    // 只在第一次加载我的俱乐部列表
                apiService.getMyClubs()
                        .compose(RxJavaHelper.<ResponseMyClub>observeOnMainThread())
                        .subscribe(new RxSubscriber<ResponseMyClub>(getActivity()) {
                            @Override
                            public void onSuccess(final ResponseMyClub responseMyClub) {
                                if (responseMyClub != null) {
                                    final List<Club> myList = responseMyClub.getClibList();
                                    // In this mode the province picker and the section label are
                                    // hidden, and only the user's clubs are listed, with no
                                    // ranking request.
                                    if (id == 2) {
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
                                            // If the user has exactly one club, its detail screen
                                            // opens and the host activity finishes, so the list is
                                            // never shown. Any other count, including zero, goes
                                            // into the list.
                                            if (myList.size() == 1) {
                                                Intent intent = new Intent(ClubListFragment.this.getActivity(), ClubDetailActivity.class);
                                                intent.putExtra(ClubDetailActivity.PARAM_CLUB_ID, myList.get(0).getId());
                                                ClubListFragment.this.startActivity(intent);
                                                ClubListFragment.this.getActivity().finish();
                                            } else {
                                                adapter.addListData(myList);
                                                isLastPage = totalItemCount > adapter.getCount() ? false : true;
                                                // 更新底部信息
                                                updateListInfo();
                                            }
                                        }
                                    } else {
                                        // Otherwise, the ranking request starts only after the
                                        // user's clubs arrive, so both lists are available to
                                        // merge.
                                        if (province != null) { // 加载地点俱乐部数据
                                            apiService.getProvinceClub(province.getId(), page, 10)
                                                    .compose(RxJavaHelper.<ResponseGetClubs>observeOnMainThread())
                                                    .subscribe(new RxSubscriber<ResponseGetClubs>(ClubListFragment.this.getActivity()) {
                                                        @Override
                                                        public void onSuccess(ResponseGetClubs responseGetClubs) {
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

                                                                // The total counts only server rows, not the user's
                                                                // clubs merged in below.
                                                                totalItemCount = responseGetClubs.getTotalItems();
                                                                lastLoadedPage = page;
                                                                List<Club> list = responseGetClubs.getItems();
                                                                // When the ranking page is empty, the user's clubs
                                                                // are shown alone.
                                                                if (list.size() > 0) {
                                                                    if (page == 1) {
                                                                        if (myList != null && myList.size() > 0) {
                                                                            // 设置第一条为特殊条目
                                                                            myList.get(0).setItemId(1);
                                                                            //去除附近俱乐部列表中用户的俱乐部
                                                                            for (int k = 0; k < myList.size(); k++) {
                                                                                // Rows are matched by name. A server row whose name
                                                                                // equals one of the user's clubs is removed, so that
                                                                                // club is not listed twice.
                                                                                for (int j = 0; j < list.size(); j++) {
                                                                                    if (list.get(j).getName().equals(myList.get(k).getName())) {
                                                                                        list.remove(j);
                                                                                    }
                                                                                }
                                                                            }
                                                                            //用户的俱乐部列表放到附近俱乐部列表上面
                                                                            for (int k = 0; k < myList.size(); k++) {
                                                                                // Inserting at index k keeps the user's clubs in
                                                                                // their own order at the top. For example, the
                                                                                // user's [A, B] and the page [A, C, D] become [A, B,
                                                                                // C, D].
                                                                                list.add(k, myList.get(k));
                                                                            }
                                                                        }
                                                                        // Stored so onScroll can tell when the top visible
                                                                        // row moves from the user's clubs into the ranking.
                                                                        myListSize = myList.size();
                                                                        // Marks the first ranking row with item id 2; in the
                                                                        // example above that is C at index 2. If every
                                                                        // server row was one of the user's clubs, no ranking
                                                                        // row is left, and the first row gets 2 in place of
                                                                        // its 1. If the user has no clubs, index 0 is the
                                                                        // first server row.
                                                                        if (list.size() == myList.size()) {
                                                                            list.get(0).setItemId(2);
                                                                        } else {
                                                                            list.get(myList.size()).setItemId(2);
                                                                        }
                                                                    }
                                                                    adapter.addListData(list);
                                                                } else {
                                                                    adapter.addListData(myList);
                                                                }
                                                                // My clubs put above the ranking are not server rows, so the rows loaded
                                                                // are counted by page (10 a page).
                                                                isLastPage = totalItemCount <= page * 10;
                                                                // 更新底部信息
                                                                updateListInfo();
                                                            }
                                                        }

                                                        @Override
                                                        public void onError(Throwable e) {
                                                            super.onError(e);
                                                            if (showDialog) {
                                                                if (waitingDlg != null && waitingDlg.isShowing()) {
                                                                    waitingDlg.dismiss();
                                                                }
                                                            } else {
                                                                isFetching = false;
                                                                srlList.setRefreshing(false);
                                                            }

                                                            updateListInfo();
                                                        }
                                                    });
                                        } else {
                                            // Same merge as the province branch above, except that
                                            // the ranking comes from the nearby request.
                                            apiService.getClubs(page, 10, 1, String.valueOf(DidaLoginUtils.getContact().getLongitude()),
                                                    String.valueOf(DidaLoginUtils.getContact().getLatitude()))
                                                    .compose(RxJavaHelper.<ResponseGetClubs>observeOnMainThread())
                                                    .subscribe(new RxSubscriber<ResponseGetClubs>(ClubListFragment.this.getActivity()) {
                                                        @Override
                                                        public void onSuccess(ResponseGetClubs responseGetClubs) {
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
                                                                            // 设置第一条为特殊条目
                                                                            myList.get(0).setItemId(1);
                                                                            //去除附近俱乐部列表中用户的俱乐部
                                                                            for (int k = 0; k < myList.size(); k++) {
                                                                                for (int j = 0; j < list.size(); j++) {
                                                                                    if (list.get(j).getName().equals(myList.get(k).getName())) {
                                                                                        list.remove(j);
                                                                                    }
                                                                                }
                                                                            }
                                                                            //用户的俱乐部列表放到附近俱乐部列表上面
                                                                            for (int k = 0; k < myList.size(); k++) {
                                                                                list.add(k, myList.get(k));
                                                                            }

                                                                        }
                                                                        myListSize = myList.size();
                                                                        if (list.size() == myList.size()) {
                                                                            list.get(0).setItemId(2);
                                                                        } else {
                                                                            list.get(myList.size()).setItemId(2);
                                                                        }
                                                                    }

                                                                    adapter.addListData(list);
                                                                } else {
                                                                    adapter.addListData(myList);
                                                                }

                                                                // My clubs put above the ranking are not server rows, so the rows loaded
                                                                // are counted by page (10 a page).
                                                                isLastPage = totalItemCount <= page * 10;

                                                                // 更新底部信息
                                                                updateListInfo();
                                                            }
                                                        }

                                                        @Override
                                                        public void onError(Throwable e) {
                                                            super.onError(e);
                                                            if (showDialog) {
                                                                if (waitingDlg != null && waitingDlg.isShowing()) {
                                                                    waitingDlg.dismiss();
                                                                }
                                                            } else {
                                                                isFetching = false;
                                                                srlList.setRefreshing(false);
                                                            }

                                                            updateListInfo();
                                                        }
                                                    });
                                        }
                                    }
                                }
                            }

                            // If the user's clubs cannot be loaded, no ranking request is made for
                            // page 1, and only the loading state is cleared.
                            @Override
                            public void onError(Throwable e) {
                                super.onError(e);
                                if (showDialog) {
                                    if (waitingDlg != null && waitingDlg.isShowing()) {
                                        waitingDlg.dismiss();
                                    }
                                } else {
                                    isFetching = false;
                                    srlList.setRefreshing(false);
                                }

                                updateListInfo();
                            }
                        });
                // 加载后续页
            } else {
                // Later pages append the server rows without merging, because the user's clubs
                // were already placed on page 1.
                if (province != null) { // 加载地点俱乐部数据
                    apiService.getProvinceClub(province.getId(), page, 10)
                            .compose(RxJavaHelper.<ResponseGetClubs>observeOnMainThread())
                            .subscribe(new RxSubscriber<ResponseGetClubs>(getActivity()) {
                                @Override
                                public void onSuccess(ResponseGetClubs responseGetClubs) {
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
                                        // Counts server rows by page. For example, a total of 23
                                        // on page 2 gives 23 > 20, so paging continues, and page 3
                                        // ends it.
                                        isLastPage = totalItemCount > page * 10 ? false : true;

                                        // 更新底部信息
                                        updateListInfo();
                                    }
                                }

                                @Override
                                public void onError(Throwable e) {
                                    super.onError(e);
                                    if (showDialog) {
                                        if (waitingDlg != null && waitingDlg.isShowing()) {
                                            waitingDlg.dismiss();
                                        }
                                    } else {
                                        isFetching = false;
                                        srlList.setRefreshing(false);
                                    }

                                    updateListInfo();
                                }
                            });
                } else {
                    apiService.getClubs(page, 10, 1, String.valueOf(DidaLoginUtils.getContact().getLongitude()),
                            String.valueOf(DidaLoginUtils.getContact().getLatitude()))
                            .compose(RxJavaHelper.<ResponseGetClubs>observeOnMainThread())
                            .subscribe(new RxSubscriber<ResponseGetClubs>(getActivity()) {
                                @Override
                                public void onSuccess(ResponseGetClubs responseGetClubs) {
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
                                        isLastPage = totalItemCount > page * 10 ? false : true;
                                        // 更新底部信息
                                        updateListInfo();
                                    }
                                }

                                @Override
                                public void onError(Throwable e) {
                                    super.onError(e);
                                    if (showDialog) {
                                        if (waitingDlg != null && waitingDlg.isShowing()) {
                                            waitingDlg.dismiss();
                                        }
                                    } else {
                                        isFetching = false;
                                        srlList.setRefreshing(false);
                                    }
                                    updateListInfo();
                                }
                            });
                }
            }

        }
    }

    /**
     * 更新下方消息
     */
    private void updateListInfo() {
        // The footer text depends on the two flags, and isFetching takes precedence over
        // isLastPage.
        if (isFetching) {   // 加载数据时
            tvListInfo.setVisibility(View.VISIBLE);
            tvListInfo.setText(R.string.msg_list_fetcthing);
        } else if (isLastPage) {    // 加载完毕时
            tvListInfo.setVisibility(View.VISIBLE);

            // A finished list with a total of zero shows the empty message. A finished non-empty
            // list hides the footer, so the text set just before that is not seen.
            if (totalItemCount <= 0) {
                tvListInfo.setText(R.string.msg_list_emtpy);
            } else {
                tvListInfo.setText(R.string.msg_timeline_list_fetched);
                tvListInfo.setVisibility(View.GONE);
            }
        } else {
            // Between pages, when neither flag is set, the footer stays hidden.
            tvListInfo.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the view id of the controls wired in initView.
        switch (v.getId()) {

            case R.id.sreach_layout:
                Intent mIntent = new Intent(getActivity(), SreachActivity.class);
                startActivity(mIntent);
                break;
            case R.id.sreach_voice:
                Intent nIntent = new Intent(getActivity(), SearchVoiceClubActivity.class);
                startActivity(nIntent);
                break;
            case R.id.address:
                // Before the provinces have loaded, the picker opens only after getProvince
                // succeeds. After that it opens at once with the cached list.
                if (provinces == null || provinces.size() == 0) {
                    getProvince(true);
                } else {
                    showWindow(address);
                }
                break;
            case R.id.tv_back:
                if (getActivity() != null) {
                    // Finishing the host activity closes this list together with it.
                    getActivity().finish();
                }
                break;
            case R.id.create_club:
                //添加友盟埋点统计
                UmengManager.getInstance().customEvent(getActivity(), "club_list_create");
                // The custom event is logged before the login check, so taps are counted whether
                // or not the create screen opens.
                if (DidaLoginUtils.checkLoginState2(getActivity())){
                    Intent intentAdd = new Intent(getActivity(), CreateClubActivity.class);
                    startActivity(intentAdd);
                }
                break;
            case R.id.iv_add_club:
                //添加友盟埋点统计
                UmengManager.getInstance().customEvent(getActivity(), "club_list_create");
                // Creation needs a login and then a bound contact. Each missing step sends the
                // user to that step's screen instead of to club creation.
                if (!DidaLoginUtils.isLogin()) {
                    DidaLoginUtils.login(getActivity());
                } else if (!DidaLoginUtils.getContact().isBinded()) {
                    Intent intent = new Intent(getActivity(), CompleteUserInfoActivity.class);
                    startActivity(intent);
                } else {
                    Intent intentAdd = new Intent(getActivity(), CreateClubActivity.class);
                    startActivity(intentAdd);
                }
                break;
        }
    }

    /**
     * Opens the province picker as a drop-down below the given view. A tap on a row shows that
     * row's name in the address view, sets provinceClub, and reloads page 1.
     */
    private void showWindow(View view) {   // 一个自定义的布局，作为显示的内容
        View contentView = LayoutInflater.from(getActivity()).inflate(
                R.layout.popup_learn_ball_address, null);
        // 得到宽度的尺寸
        WindowManager wm = (WindowManager) getActivity()
                .getSystemService(Context.WINDOW_SERVICE);
        // Uses a third of the display width, for example 360 pixels on a 1080-pixel display.
        int width = wm.getDefaultDisplay().getWidth() / 3;
        final PopupWindow popupWindow = new PopupWindow(contentView,
                width,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setFocusable(true);// 加上这个popupWindow中的ListView才可以接收点击事件
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // 点击弹窗外部时关闭弹窗
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A touch outside the popup closes it and consumes that event. Other touches go on
                // to the popup's list.
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    popupWindow.dismiss();
                    return true;
                }
                return false;
            }
        });

        // The adapter holds the same provinces list, so positions in the popup match indices in
        // provinces.
        AddressAdapter adapter = new AddressAdapter(provinces);
        ListView addressLv = (ListView) contentView
                .findViewById(R.id.popup_learn_ball_address_lv);
        addressLv.setAdapter(adapter);

        addressLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                address.setText(provinces.get(position).getProvince());
                // The nationwide row at index 0 clears the province, so the nearby list is
                // requested.
                if (position == 0) {
                    provinceClub = null;
                } else {
                    provinceClub = provinces.get(position);
                }
                // Starts page 1 for the chosen province. The old rows stay on screen until the
                // response clears them.
                fetchClub(1, false, provinceClub);
                popupWindow.dismiss();
            }
        });
        // 设置好参数之后再show
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.showAsDropDown(view);

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Position of the footer row. With 10 clubs, no headers and one footer it is 10, so paging
        // starts only when the footer is the last visible row.
        int lastIndex = adapter.getCount() - 1 + lvClub.getHeaderViewsCount() + lvClub.getFooterViewsCount();
        // Acts only when scrolling has stopped and no load is running. A finished list shows a
        // toast instead of requesting more.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                && visibleLastIndex == lastIndex && !isFetching) { // 滚动停止且达到最后一条时

            if (isLastPage) {   // 最后一页
                Toast.makeText(getActivity(), R.string.msg_club_load_full, Toast.LENGTH_SHORT).show();
            } else {    // 加载更多
                // The next page number follows the last server page loaded. For example, after
                // page 2 it is page 3.
                int requestPage = lastLoadedPage + 1;
                fetchClub(requestPage, false, provinceClub);
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        // Saves the last visible position for onScrollStateChanged. The totalItemCount parameter
        // is the list view's row count; it shadows the field of the same name, which stays
        // unchanged here.
        visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
        // If the user has no clubs, the label is blank at the top and reads as the ranking once
        // the first row scrolls off. Otherwise, with myListSize 2, positions 0 and 1 at the top
        // read as the user's clubs and position 2 reads as the ranking.
        if (myListSize == 0) {
            clubRankText.setText(" ");
            if (firstVisibleItem > 0) {
                clubRankText.setText("俱乐部排行");
            }
        } else {
            if (firstVisibleItem < myListSize) {
                clubRankText.setText("我的俱乐部");
            } else if (firstVisibleItem >= myListSize) {
                clubRankText.setText("俱乐部排行");
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Header views shift item positions. A tap on the footer gives a value equal to the club
        // count, which the range check rejects.
        int realPosition = position - lvClub.getHeaderViewsCount();
        if (adapter != null) {
            if (realPosition < 0 || realPosition > adapter.getCount() - 1) {
                return;
            }
        } else {
            return;
        }

        Club club = adapter.getItem(position);
        // A null row opens nothing.
        if (club != null) {
            Intent intent = new Intent(getActivity(), ClubDetailActivity.class);
            intent.putExtra(ClubDetailActivity.PARAM_CLUB_ID, club.getId());
            startActivity(intent);
        }
    }

    @Override
    public void onRefresh() {
        // A pull while a load is running only stops the spinner, so two page-1 requests do not
        // overlap.
        if (isFetching) {
            srlList.setRefreshing(false);
        } else {
            clearList();
            // Clears the rows before the request, so the list is empty until page 1 arrives. The
            // selected province is kept.
            fetchClub(1, false, provinceClub);
        }
    }

    /**
     * 清空列表
     */
    private void clearList() {
        // Resets the paging flags and hides the footer. lastLoadedPage and totalItemCount keep
        // their values until the next successful response replaces them.
        adapter.clear();
        isLastPage = false;
        visibleLastIndex = 0;
        tvListInfo.setVisibility(View.GONE);
    }

    /**
     * Runs from onCreateView and whenever the fragment is shown again. It fills the address view
     * only when that view is empty, so a province picked in the popup keeps its label. It then
     * loads the provinces, and getProvince in turn loads page 1.
     */
    protected void loadData() {
        locationInfo = SPUtil.getObject("1015", LocationInfo.class);
        String city = "";
        if(locationInfo != null && locationInfo.getProvince() != null){
            city = locationInfo.getProvince();
        }
        // On the first load this shows the stored province name, or leaves the view empty when no
        // location was stored.
        if (TextUtils.isEmpty(address.getText().toString())) {
            address.setText(city);
        }
        getProvince(false);
    }

    /**
     * Holds a row's text view, so a recycled row skips findViewById.
     */
    class ViewHolder {
        TextView learnTvItem;
    }

    /**
     * Lists the province names in the picker. Positions follow the shared provinces list, and each
     * item id is its position.
     */
    class AddressAdapter extends BaseAdapter {
        private List<ProvinceClub> list = null;

        public AddressAdapter(List<ProvinceClub> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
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

            // Inflates a new row only when no recycled view is passed in, and keeps that row's
            // holder in the view's tag for later reuse.
            if (convertView == null) {

                holder = new ViewHolder();
                convertView = LayoutInflater.from(getActivity()).inflate(
                        R.layout.list_item_address, null);
                holder.learnTvItem = (TextView) convertView
                        .findViewById(R.id.popup_learn_ball_address_lv_item);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Each row shows only the province name; the nationwide entry at position 0 shows its
            // own label.
            holder.learnTvItem.setText(list.get(position).getProvince());

            return convertView;
        }

    }
}
