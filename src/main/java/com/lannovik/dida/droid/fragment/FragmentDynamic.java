/*
 * Shows a paged feed of dynamics in a swipe-refreshable list, backed by three file caches: the
 * last fetched feed, items still being created, and items waiting to be resent. On creation it
 * moves leftover created items into the resend cache, then either fetches page 1 from the server
 * or, when offline, shows the caches. Scrolling onto the footer requests the next page of ten, a
 * pull refreshes from page 1, and tapping the resend bar uploads queued items one after another.
 * EventBus events from other screens patch counters, add or delete items and track how many
 * creations are still in flight.
 */
package com.lannovik.dida.droid.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.activity.CreateDynamicActivity;
import com.lannovik.dida.droid.adapter.DynamicListAdapter;
import com.lannovik.dida.droid.app.App;
import com.lannovik.dida.droid.app.DidaBaseFragment;
import com.lannovik.dida.droid.bean.Dynamic;
import com.lannovik.dida.droid.bean.User;
import com.lannovik.dida.droid.config.StorageConfig;
import com.lannovik.dida.droid.eventbus.DynamicEvent;
import com.lannovik.dida.droid.eventbus.LoginEvent;
import com.lannovik.dida.droid.rest.RestClient;
import com.lannovik.dida.droid.rest.Result;
import com.lannovik.dida.droid.rest.RxJavaHelper;
import com.lannovik.dida.droid.rest.RxSubscriber;
import com.lannovik.dida.droid.rest.model.ResponseGetDynamic;
import com.lannovik.dida.droid.rest.model.ResponseGetDynamicDetail;
import com.lannovik.dida.droid.rest.service.DynamicApiService;
import com.lannovik.dida.droid.thirdplatform.umeng.UmengManager;
import com.lannovik.dida.droid.util.BufferStore;
import com.lannovik.dida.droid.util.DidaDialogUtils;
import com.lannovik.dida.droid.util.DidaLoginUtils;
import com.lannovik.dida.droid.util.DidaTelephonyUtils;
import com.lannovik.dida.droid.util.DidaTextUtils;
import com.lannovik.dida.droid.util.SPUtil;
import com.lannovik.dida.droid.widget.swipe.SwipeRefreshLayout;

import io.rong.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * Acts as its own click, refresh and scroll listener, so the add icon, the resend bar, the pull
 * gesture and the list footer all lead back into the fetch and resend methods below.
 */
public class FragmentDynamic extends DidaBaseFragment implements
        View.OnClickListener, SwipeRefreshLayout.OnRefreshListener,
        AbsListView.OnScrollListener {

    private View mPage;
    private ImageView ivAdd;
    private ListView lvDynamicList;
    private View footerView;
    private TextView tvListInfo;
    private DynamicListAdapter adapter;
    /**
     * Set after each successful fetch by comparing the server total with the adapter size; it
     * decides between a toast and a new request when the list is scrolled to its end.
     */
    private boolean isLastPage = false;
    /**
     * Set only for fetches made without the waiting dialog, so only those fetches block a second
     * scroll load or a pull refresh.
     */
    private boolean isFetching = false;
    private Dialog waitingDlg;
    /**
     * Total item count reported by the last server response; zero or less makes the footer show
     * the empty-list message.
     */
    private int totalItemCount;
    private SwipeRefreshLayout srlList;
    private TextView tvDynamicCount;
    /**
     * Adapter position of the last visible row, footer included, written on every scroll and
     * compared against the list end when scrolling stops.
     */
    private int visibleLastIndex;
    /**
     * Preference keys for the server's begin time: the first is sent with later pages, the second
     * with page 1.
     */
    private static final String SYSTEM_TIME = "system_time_newest_dynamic";
    private static final String NEWEST_CACHE_TIME = "newest_cache_time";
    /**
     * Holds the last fetched feed for offline display, capped at maxCount items.
     */
    private BufferStore bufferStore = null;
    private BufferStore bufferCreateDynamicStore = null;
    private BufferStore<Dynamic> bufferResendDynamicStore = null;
    /**
     * Cap passed to all three caches and checked before later pages are appended to the feed
     * cache.
     */
    private int maxCount = 30;
    private LinearLayout llSendAgain;
    private ArrayList<Dynamic> createDynamicList;
    private ArrayList<Dynamic> resendDynamicList;

    /**
     * Number of creations started elsewhere that have not yet reported success or failure; the
     * resend bar waits until it drops back to zero.
     */
    private int createDynamicReturnCount = 0;
    /**
     * Upload attempts made in the current resend run, compared with resendDynamicCount to decide
     * when the run ends.
     */
    private int resendDynamicReturnCount = 0;
    private int resendDynamicCount = 0;
    private boolean isResendingDynamic = false;
    private boolean isCreateDynamic = false;
    /**
     * Items deleted since the last page-1 fetch, added back when computing the next page number so
     * the offset still matches the server's paging.
     */
    private int deleteDynamicCount = 0;

    /**
     * Only hides the new-dynamic banner, three seconds after a page-1 response reports new items.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case UPDATE_NEW_DYNAMIC_COUNT:
                    tvDynamicCount.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        }
    };
    private static final int UPDATE_NEW_DYNAMIC_COUNT = 1000;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mPage = inflater.inflate(R.layout.fragment_dynamic, container, false);
        // Views and the adapter must exist before initData, because its offline branch writes
        // straight into the adapter and the resend bar.
        initView(inflater);
        initData();
        EventBus.getDefault().register(this);

        return mPage;
    }

    /**
     * Moves items left in the create cache to the front of the resend cache and empties the create
     * cache, so anything unfinished from earlier becomes a resend candidate for the current user.
     */
    private void initData() {
        bufferStore = new BufferStore(
                StorageConfig.OFFLINE_DYNAMIC_PATH, maxCount);
        bufferCreateDynamicStore = new BufferStore(
                StorageConfig.CREATE_DYNAMIC_CACHE_PATH + DidaLoginUtils.getCurrentID(), maxCount);
        bufferResendDynamicStore = new BufferStore(
                StorageConfig.RESEND_DYNAMIC_CACHE_PATH + DidaLoginUtils.getCurrentID(), maxCount);
        resendDynamicList = bufferResendDynamicStore.read();
        createDynamicList = bufferCreateDynamicStore.read();
        if (createDynamicList != null && createDynamicList.size() > 0) {
            resendDynamicList.addAll(0, createDynamicList);
            bufferResendDynamicStore.clear();
            bufferResendDynamicStore.write(resendDynamicList);
            createDynamicList.clear();
            bufferCreateDynamicStore.clear();
        }
        // Online, the list is filled by a page-1 fetch with the waiting dialog; offline, the
        // caches are shown directly and the resend bar appears when items are queued.
        if (DidaTelephonyUtils.isNetworkConnected(App.getInstance().getContext())) {
            fetchNewestDynamic(1, true);
        } else {
            if (resendDynamicList != null && resendDynamicList.size() > 0) {
                adapter.setResendDynamicList(resendDynamicList);
                llSendAgain.setVisibility(View.VISIBLE);
            }
            adapter.setListData(getDataForCache());
        }
    }

    private ArrayList<Dynamic> getDataForCache() {
        ArrayList<Dynamic> list = (ArrayList<Dynamic>) bufferStore.read();
        return list;
    }

    private void initView(LayoutInflater inflater) {
        ivAdd = (ImageView) mPage.findViewById(R.id.ivAdd);
        ivAdd.setOnClickListener(this);
        tvDynamicCount = (TextView) mPage.findViewById(R.id.tv_new_dynamic_count);
        llSendAgain = (LinearLayout) mPage.findViewById(R.id.ll_send_again);
        llSendAgain.setVisibility(View.GONE);
        srlList = (SwipeRefreshLayout) mPage.findViewById(R.id.srlList);
        lvDynamicList = (ListView) mPage.findViewById(R.id.lvDynamic);
        footerView = inflater.inflate(R.layout.list_footer_general,
                null);
        tvListInfo = (TextView) footerView.findViewById(R.id.tvListInfo);
        lvDynamicList.addFooterView(footerView);
        adapter = new DynamicListAdapter(getActivity());
        lvDynamicList.setAdapter(adapter);
        srlList.setOnRefreshListener(this);
        lvDynamicList.setOnScrollListener(this);
        llSendAgain.setOnClickListener(this);
    }

    private String getSystemTime() {
        return App.getInstance().getContext().getSharedPreferences("newest_dynamic", Context.MODE_PRIVATE)
                .getString(SYSTEM_TIME, "");
    }

    private String getCacheTime() {
        return App.getInstance().getContext().getSharedPreferences("newest_dynamic", Context.MODE_PRIVATE)
                .getString(NEWEST_CACHE_TIME, "");
    }

    /**
     * Page 1 sends only the cached time and resets the delete counter; later pages send only the
     * system time, so exactly one of the two timestamps is non-null in each request.
     */
    private void fetchNewestDynamic(final int page,
                                    final boolean showDialog) {

        String systemTime = null;
        String cacheTime = null;
        if (1 != page) {
            systemTime = getSystemTime();
        } else {
            deleteDynamicCount = 0;
            cacheTime = getCacheTime();
        }
        String token = DidaLoginUtils.getToken();
        DynamicApiService api = RestClient.getDynamicApiService(token);
        // The dialog path and the isFetching path are exclusive: pull refresh and scroll loading
        // use the flag and footer text, while first load and login use the dialog.
        if (showDialog) {
            if (waitingDlg == null)
                waitingDlg = DidaDialogUtils.showWaitingDialog(getActivity());
            else if (!waitingDlg.isShowing() && isResumed())
                waitingDlg.show();
        } else {
            isFetching = true;
            updateListInfo(null);
        }

        // Requests ten items per page, the same size the scroll handler divides by when it picks
        // the next page.
        api.getNewestDynamic(page, 10, systemTime, cacheTime)
                .compose(RxJavaHelper.<Result<ResponseGetDynamic>>observeOnMainThread())
                .subscribe(new RxSubscriber<Result<ResponseGetDynamic>>(getActivity()) {
            @Override
            public void onSuccess(Result<ResponseGetDynamic> result) {
                ResponseGetDynamic responseGetDynamic = result.getItem();
                if (showDialog) {
                    if (waitingDlg != null && waitingDlg.isShowing())
                        waitingDlg.dismiss();
                } else {
                    isFetching = false;
                    srlList.setRefreshing(false);
                }
                totalItemCount = responseGetDynamic.getTotalItems();
                ArrayList<Dynamic> list = responseGetDynamic.getItems();
                // A positive new-item count on page 1 shows the banner, which the handler hides
                // after 3000 ms.
                int count = responseGetDynamic.getCount();
                if (count > 0 && 1 == page) {
                    tvDynamicCount.setText(App.getInstance().getContext().getString(R.string.str_new_dynamic_count, count));
                    tvDynamicCount.setVisibility(View.VISIBLE);
                    mHandler.sendEmptyMessageDelayed(UPDATE_NEW_DYNAMIC_COUNT, 3000);
                }
                // On page 1 the create and resend lists are reloaded from disk, since they may
                // have changed since the fragment was created; the resend bar is shown only on
                // dialog fetches.
                if (1 == page) {
                    createDynamicList = bufferCreateDynamicStore.read();
                    resendDynamicList = bufferResendDynamicStore.read();
                    adapter.setCreateDynamicList(createDynamicList);
                    adapter.setResendDynamicList(resendDynamicList);
                    if (showDialog && resendDynamicList != null && resendDynamicList.size() > 0) {
                        llSendAgain.setVisibility(View.VISIBLE);
                    }
                }
                adapter.appendListData(list);
                putDataToCache(list, page);
                // Example: server total 25 and 30 adapter rows gives true, while total 25 and 20
                // rows gives false and allows another page.
                isLastPage = totalItemCount <= adapter.getCount();
                updateListInfo(null);
                SharedPreferences sharedPre = App.getInstance().getContext().getSharedPreferences("newest_dynamic", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPre.edit();
                // The begin time is stored after every successful page, and as the cache time only
                // on page 1, so later pages are anchored to the newest timestamp.
                editor.putString(SYSTEM_TIME, responseGetDynamic.getBeginTime());
                if (1 == page) {
                    editor.putString(NEWEST_CACHE_TIME, responseGetDynamic.getBeginTime());
                }
                editor.commit();


            }

            @Override
            public void onError(Throwable retrofitError) {
                if (showDialog) {
                    if (waitingDlg != null && waitingDlg.isShowing())
                        waitingDlg.dismiss();
                } else {
                    isFetching = false;
                    srlList.setRefreshing(false);
                }
                // When page 1 fails, the list falls back to the feed cache together with the
                // pending and resend lists; failures on later pages leave the list as it is and
                // only report the error in the footer.
                if (1 == page) {
                    createDynamicList = bufferCreateDynamicStore.read();
                    resendDynamicList = bufferResendDynamicStore.read();
                    adapter.setCreateDynamicList(createDynamicList);
                    adapter.setResendDynamicList(resendDynamicList);
                    adapter.setListData(getDataForCache());
                    if (showDialog && resendDynamicList != null && resendDynamicList.size() > 0) {
                        llSendAgain.setVisibility(View.VISIBLE);
                    }
                }
                updateListInfo(retrofitError);
            }
        });
    }

    /**
     * Page 1 replaces the feed cache; later pages are appended only while fewer than maxCount
     * items are stored. Example: with 30 cached after page 3, page 4 is shown but not cached.
     */
    private void putDataToCache(ArrayList<Dynamic> list, int page) {
        if (page == 1) {
            bufferStore.clear();
            bufferStore.write(list);
        } else {
            ArrayList<Dynamic> dynamicArrayList = getDataForCache();
            if (bufferStore.getCount() < maxCount) {
                bufferStore.clear();
                dynamicArrayList.addAll(list);
                bufferStore.write(dynamicArrayList);
            }
        }
    }

    /**
     * Checks run in priority order: fetching, then error, then last page, otherwise hidden. On the
     * last page with items the text is set but the footer stays hidden, so only an empty feed
     * shows a message.
     */
    private void updateListInfo(Throwable error) {
        if (isFetching) {
            tvListInfo.setVisibility(View.VISIBLE);
            tvListInfo.setText(R.string.msg_list_fetcthing);
        } else if (error != null) {
            tvListInfo.setVisibility(View.VISIBLE);
            tvListInfo.setText(DidaDialogUtils.getConnectionErrorMsg(
                    getActivity(), error));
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

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivAdd:
                UmengManager.getInstance().customEvent(getActivity(), "dynamic_create_icon");
                // Opening the create screen needs a logged-in user; otherwise the login flow
                // starts instead.
                if (getActivity() != null) {
                    if (DidaLoginUtils.isLogin()) {
                        Intent intent = new Intent(getActivity(), CreateDynamicActivity.class);
                        getActivity().startActivity(intent);
                    } else {
                        DidaLoginUtils.login(getActivity());
                    }
                }
                break;
            case R.id.ll_send_again:
                // The bar is hidden before the run starts and is shown again only after the run
                // ends with items still queued.
                llSendAgain.setVisibility(View.GONE);
                resendDynamic();
                break;
        }
    }

    /**
     * Starts a resend run from index 0 and records the queue size, which bounds how many upload
     * attempts the run makes.
     */
    private void resendDynamic() {
        isResendingDynamic = true;
        resendDynamicReturnCount = 0;
        resendDynamicList = bufferResendDynamicStore.read();
        resendDynamicCount = 0;
        if (resendDynamicList != null) {
            resendDynamicCount = resendDynamicList.size();
        }
        createDynamic(resendDynamicReturnCount);
    }

    // Uploads the cached dynamic at the given index, then continues with the next one
    private void createDynamic(final int index) {
        // Counted before the request, so the count also includes attempts that return without
        // sending anything when no user or content is found.
        resendDynamicReturnCount = resendDynamicReturnCount + 1;
        DynamicApiService api = RestClient.getDynamicApiService(DidaLoginUtils.getToken());
        final User user = SPUtil.getObject("1019", User.class);
        MultipartBody.Part photos[];
        MultipartBody.Part previewPhotos[];
        if (user != null) {
            final Dynamic dynamic = resendDynamicList.get(index);
            if (dynamic != null && dynamic.getContent() != null) {
                ArrayList<String> imageFileList = dynamic.getContent().getPhotoSet();
                ArrayList<String> previewPathList = dynamic.getContent().getThumbnailSet();
                String strContent = dynamic.getContent().getMessage();

                // The request always takes three photo and three thumbnail parts; slots past the
                // chosen images stay null, and at most three images are sent even if more are
                // listed.
                photos = new MultipartBody.Part[3];
                previewPhotos = new MultipartBody.Part[3];

                for (int i = 0; imageFileList != null && i < imageFileList.size() && i < 3; i++) {

                    File file = new File(imageFileList.get(i));
                    String imageType = DidaTextUtils.getFileType(imageFileList.get(i));
                    photos[i] = MultipartBody.Part.createFormData("photo" + i, file.getName(),
                            RequestBody.create(MediaType.parse("image/" + imageType), file));

                    // The thumbnail list is read at the same index as the photo list, so both
                    // lists are expected to be at least as long for the images that are sent.
                    File previewFile = new File(previewPathList.get(i));
                    String previewImageType = DidaTextUtils.getFileType(previewPathList.get(i));
                    previewPhotos[i] = MultipartBody.Part.createFormData("thumbnail" + i, previewFile.getName(),
                            RequestBody.create(MediaType.parse("image/" + previewImageType), previewFile));
                }

                RequestBody content = RequestBody.create(MediaType.parse("multipart/form-data"), strContent);
                RequestBody contentType;
                // The content type field is 1 when the item has images and 0 for text only.
                if (imageFileList != null && imageFileList.size() > 0) {
                    contentType = RequestBody.create(MediaType.parse("multipart/form-data"), "1");
                } else {
                    contentType = RequestBody.create(MediaType.parse("multipart/form-data"), "0");
                }

                api.createDynamic(user.getUserId(), contentType, photos[0], photos[1], photos[2], previewPhotos[0], previewPhotos[1],
                        previewPhotos[2], content)
                        .compose(RxJavaHelper.<ResponseGetDynamicDetail>observeOnMainThread())
                        .subscribe(new RxSubscriber<ResponseGetDynamicDetail>(getActivity()) {
                            @Override
                            public void onSuccess(ResponseGetDynamicDetail response) {
                                // The server's copy is put at the front of the feed cache and the
                                // adapter, and the sent item is removed from the resend queue on
                                // disk, so an interrupted run only retries what remains.
                                ArrayList<Dynamic> list = bufferStore.read();
                                list.add(0, response.getItem());
                                bufferStore.clear();
                                bufferStore.write(list);
                                resendDynamicList.remove(dynamic);
                                bufferResendDynamicStore.clear();
                                bufferResendDynamicStore.write(resendDynamicList);
                                adapter.addDynamic(response.getItem());
                                adapter.setResendDynamicList(resendDynamicList);
                                // Example with three queued items where the first fails: attempt 1
                                // fails at index 0 and moves to index 1, attempt 2 succeeds and
                                // removes it, and attempt 3 runs again at index 1, now the third
                                // item; 3 >= 3 then ends the run.
                                if (resendDynamicReturnCount >= resendDynamicCount) {
                                    isResendingDynamic = false;
                                    // The bar is not shown while a separate creation is still in
                                    // flight; that creation's result event makes the same check
                                    // later.
                                    if (!isCreateDynamic && bufferResendDynamicStore.read().size() > 0) {
                                        llSendAgain.setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    // the sent item was removed, so the next one is now at the same index
                                    createDynamic(index);
                                }
                            }

                            @Override
                            public void onError(Throwable retrofitError) {
                                if (resendDynamicReturnCount >= resendDynamicCount) {
                                    isResendingDynamic = false;
                                    if (!isCreateDynamic && bufferResendDynamicStore.read().size() > 0) {
                                        llSendAgain.setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    // A failed item stays in the queue, so the next item is one
                                    // index further on.
                                    createDynamic(index + 1);
                                }
                            }
                        });
            }
        }
    }

    @Override
    public void onRefresh() {
        // Without a network the spinner is stopped at once and the current list stays.
        if (DidaTelephonyUtils.isNetworkConnected(App.getInstance().getContext())) {
            RefreshData(false);
        } else {
            srlList.setRefreshing(false);
        }

    }

    /**
     * A refresh during a scroll load is ignored, so the two requests never add pages to the same
     * list at once.
     */
    private void RefreshData(boolean showDialog) {
        if (isFetching) {
            srlList.setRefreshing(false);
        } else {
            clearList();
            fetchNewestDynamic(1, showDialog);
        }
    }

    /**
     * Each case looks up the item by id in the adapter and changes only the first match; counts
     * are never lowered below zero.
     */
    public void onEventMainThread(DynamicEvent event) {
        switch (event.getDynamicAction()) {
            case DynamicEvent.DYNAMIC_ACTION_ADD_COMMENT:
                for (int i = 0; i < adapter.getCount(); i++) {
                    Dynamic dynamic = (Dynamic) adapter.getItem(i);
                    if (dynamic != null && event.getDynamic() != null && dynamic.getId() == event.getDynamic().getId()) {
                        dynamic.setCommentCnt(dynamic.getCommentCnt() + 1);
                        adapter.notifyDataSetChanged();
                        break;
                    }
                }
                break;
            case DynamicEvent.DYNAMIC_ACTION_DELETE_COMMENT:
                for (int i = 0; i < adapter.getCount(); i++) {
                    Dynamic dynamic = (Dynamic) adapter.getItem(i);
                    if (dynamic != null && event.getDynamic() != null && dynamic.getId() == event.getDynamic().getId()) {
                        if (dynamic.getCommentCnt() > 0) {
                            dynamic.setCommentCnt(dynamic.getCommentCnt() - 1);
                        } else {
                            dynamic.setCommentCnt(dynamic.getCommentCnt());
                        }
                        adapter.notifyDataSetChanged();
                        break;
                    }
                }
                break;
            case DynamicEvent.DYNAMIC_ACTION_CREATE_DYNAMIC:
                // Each creation started elsewhere raises the in-flight count, and its SUCCESS or
                // FAIL event lowers it again.
                isCreateDynamic = true;
                createDynamicReturnCount = createDynamicReturnCount + 1;
                createDynamicList = bufferCreateDynamicStore.read();
                adapter.setCreateDynamicList(createDynamicList);
                lvDynamicList.setSelection(0);
                break;
            case DynamicEvent.DYNAMIC_ACTION_DELETE_DYNAMIC:
                // The delete counter moves the next page number forward so the page offset stays
                // aligned after rows disappear; the cached copy is removed by object, the adapter
                // row by id.
                deleteDynamicCount = deleteDynamicCount + 1;
                ArrayList<Dynamic> list = bufferStore.read();
                list.remove(event.getDynamic());
                bufferStore.clear();
                bufferStore.write(list);
                for (int i = 0; i < adapter.getCount(); i++) {
                    Dynamic dynamic = (Dynamic) adapter.getItem(i);
                    if (dynamic != null && event.getDynamic() != null && dynamic.getId() == event.getDynamic().getId()) {
                        adapter.deleteDynamic(dynamic);
                        break;
                    }
                }
                break;
            case DynamicEvent.DYNAMIC_ACTION_PRAISE:
                for (int i = 0; i < adapter.getCount(); i++) {
                    Dynamic dynamic = (Dynamic) adapter.getItem(i);
                    if (dynamic != null && event.getDynamic() != null && dynamic.getId() == event.getDynamic().getId()) {
                        dynamic.setIsRecommend(true);
                        dynamic.setRecommendCnt(dynamic.getRecommendCnt() + 1);
                        adapter.notifyDataSetChanged();
                        break;
                    }
                }
                break;
            case DynamicEvent.DYNAMIC_ACTION_UNPRAISE:
                for (int i = 0; i < adapter.getCount(); i++) {
                    Dynamic dynamic = (Dynamic) adapter.getItem(i);
                    if (dynamic != null && event.getDynamic() != null && dynamic.getId() == event.getDynamic().getId()) {
                        dynamic.setIsRecommend(false);
                        if (dynamic.getRecommendCnt() > 0) {
                            dynamic.setRecommendCnt(dynamic.getRecommendCnt() - 1);
                        } else {
                            dynamic.setRecommendCnt(dynamic.getRecommendCnt());
                        }
                        adapter.notifyDataSetChanged();
                        break;
                    }
                }
                break;
            case DynamicEvent.DYNAMIC_ACTION_CREATE_DYNAMIC_SUCCESS:
                if (event.getDynamic() != null) {
                    // The created item is put at the front of the feed cache and the adapter, and
                    // the pending list is reloaded from disk.
                    ArrayList<Dynamic> beforeCreateDynamicList = bufferStore.read();
                    beforeCreateDynamicList.add(0, event.getDynamic());
                    bufferStore.clear();
                    bufferStore.write(beforeCreateDynamicList);
                    createDynamicList = bufferCreateDynamicStore.read();
                    adapter.setCreateDynamicList(createDynamicList);
                    adapter.addDynamic(event.getDynamic());
                    createDynamicReturnCount = createDynamicReturnCount - 1;
                    resendDynamicList = bufferResendDynamicStore.read();
                    // Only when the last in-flight creation finishes, and no resend run is active,
                    // is the resend bar shown again.
                    if (createDynamicReturnCount == 0) {
                        isCreateDynamic = false;
                        if (!isResendingDynamic && resendDynamicList != null && resendDynamicList.size() > 0) {
                            llSendAgain.setVisibility(View.VISIBLE);
                        }
                    }
                }
                break;
            case DynamicEvent.DYNAMIC_ACTION_CREATE_DYNAMIC_FAIL:
                // A failed creation is expected to end up in the resend cache, so both lists are
                // reloaded before the bar check.
                createDynamicReturnCount = createDynamicReturnCount - 1;
                createDynamicList = bufferCreateDynamicStore.read();
                resendDynamicList = bufferResendDynamicStore.read();
                adapter.setCreateDynamicList(createDynamicList);
                adapter.setResendDynamicList(resendDynamicList);
                if (createDynamicReturnCount == 0) {
                    isCreateDynamic = false;
                    if (!isResendingDynamic && resendDynamicList != null && resendDynamicList.size() > 0) {
                        llSendAgain.setVisibility(View.VISIBLE);
                    }
                }
                break;
        }
    }

    /**
     * After a login the create and resend caches are reopened under the new user id and merged
     * just as at startup, then the feed is reloaded with the waiting dialog.
     */
    public void onEventMainThread(LoginEvent loginEvent) {
        bufferResendDynamicStore = new BufferStore(
                StorageConfig.RESEND_DYNAMIC_CACHE_PATH + DidaLoginUtils.getCurrentID(), maxCount);
        resendDynamicList = bufferResendDynamicStore.read();
        bufferCreateDynamicStore = new BufferStore(
                StorageConfig.CREATE_DYNAMIC_CACHE_PATH + DidaLoginUtils.getCurrentID(), maxCount);
        createDynamicList = bufferCreateDynamicStore.read();
        if (createDynamicList != null && createDynamicList.size() > 0) {
            resendDynamicList.addAll(0, createDynamicList);
            bufferResendDynamicStore.clear();
            bufferResendDynamicStore.write(resendDynamicList);
            createDynamicList.clear();
            bufferCreateDynamicStore.clear();
        }
        RefreshData(true);
    }

    /**
     * Also resets the scroll position and last-page flag, so the first response after a refresh
     * decides paging from scratch.
     */
    private void clearList() {
        adapter.clearList();
        isLastPage = false;
        visibleLastIndex = 0;
        tvListInfo.setVisibility(View.GONE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Position of the footer row. Example: 10 items, no header and one footer gives 10,
        // matching visibleLastIndex when the footer is in view.
        int lastIndex = adapter.getCount() - 1 + lvDynamicList.getHeaderViewsCount() + lvDynamicList.getFooterViewsCount();
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && visibleLastIndex == lastIndex && !isFetching) {
            if (isLastPage) {
                Toast.makeText(getActivity(), R.string.msg_dynamic_load_full, Toast.LENGTH_SHORT).show();
            } else {
                // Example: 20 loaded and none deleted requests page 3; 19 loaded after one delete
                // gives (19 + 1) / 10 + 1, which is also page 3.
                int requestPage = (adapter.getDynamicCount() + deleteDynamicCount) / 10 + 1;
                fetchNewestDynamic(requestPage, false);
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Recorded here because onScrollStateChanged gets no visible range.
        visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
    }
}
