/*
 * Shows the user's videos in two lists stacked inside one custom scroll view: uploads in progress,
 * driven by the upload manager, and videos already on the server, fetched with getMyVideo.
 * onCreate shows a waiting dialog, binds the views and the adapter for the uploaded list, then
 * posts a delayed message. The handler queues any new upload passed in the intent, starts all
 * tasks and requests the server list, dismissing the dialog on either outcome. The scroll,
 * scroll-state and touch listeners switch flags on the scroll view and both lists so that
 * scrolling passes between the outer view and whichever list is aligned with its top.
 */
package com.lannovik.dida.droid.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.adapter.MyVideoAdapter;
import com.lannovik.dida.droid.adapter.MyVideoUploadedAdapter;
import com.lannovik.dida.droid.app.DidaBaseActivity;
import com.lannovik.dida.droid.bean.VideoHead;
import com.lannovik.dida.droid.bean.VideoInfo;
import com.lannovik.dida.droid.headline.HeadLineDetailActivity;
import com.lannovik.dida.droid.pool.UploadVideoManager;
import com.lannovik.dida.droid.rest.RestClient;
import com.lannovik.dida.droid.rest.model.ResponseMyVideo;
import com.lannovik.dida.droid.rest.service.LiveApiService;
import com.lannovik.dida.droid.service.UploadVideoService;
import com.lannovik.dida.droid.util.DidaDialogUtils;
import com.lannovik.dida.droid.util.DidaLoginUtils;
import com.lannovik.dida.droid.widget.UploadListView;
import com.lannovik.dida.droid.widget.UploadScrollview;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class MyVideoActivity extends DidaBaseActivity implements View.OnClickListener, View.OnTouchListener {

    ImageView back;
    TextView uplode;
    UploadListView uploaded_lv;
    UploadListView uploading_lv;
    LinearLayout layout1;
    Button commitBtn;
    LinearLayout main;
    MyVideoAdapter adapter;
    MyVideoUploadedAdapter uploadedAdapter;
    UploadScrollview scroller;
    Dialog waitDialong;
    private List<VideoInfo> uploadingVideoList = new ArrayList<VideoInfo>();
    private ArrayList<VideoInfo> uploadedVideoList = new ArrayList<VideoInfo>();
    private boolean listview1Scroll = true;
    private boolean listview2Scroll = false;
    /**
     * Copied into the new VideoInfo before its onLoading flag is set to true.
     */
    private volatile boolean isCancelled = false;
    private volatile double percent1 = 0;
    private UploadVideoManager manager;
    private String path;
    List<VideoInfo> map;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_my_video);
        // The handler runs on the main looper only after onCreate returns, so by then initView and
        // setData have created uploading_lv and uploadedAdapter, which handleMessage uses.
        handler.sendEmptyMessageDelayed(1, 50);
        path = getIntent().getStringExtra("path");
        // The dialog stays up until either getMyVideo callback in the handler dismisses it.
        if (waitDialong == null) {
            waitDialong = DidaDialogUtils.showWaitingDialog(this);
        }
        initView();
        setListener();
        setData();

    }


    /**
     * Handles the one delayed message from onCreate; it builds the uploading adapter around the
     * service's upload manager and starts the first server request.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            manager = UploadVideoService.getLoadManager();
            adapter = new MyVideoAdapter(MyVideoActivity.this, manager);
            // An intent carrying "path" means a new video to upload; its duration defaults to 0
            // when the extra is missing.
            if (getIntent().getStringExtra("path") != null) {
                VideoInfo info = new VideoInfo();
                info.setPath(getIntent().getStringExtra("path"));
                info.setDuration(getIntent().getIntExtra("duration", 0));
                info.setTitle(getIntent().getStringExtra("videoName"));
                info.setDescription(getIntent().getStringExtra("text"));
                info.setOnLoading(isCancelled);
                info.setState(1);
                // Each task gets a random UUID string if the info has none yet.
                if (info.getUuid() == null) {
                    UUID uuid = UUID.randomUUID();
                    String uuidSouds = uuid.toString();
                    info.setUuid(uuidSouds);
                }
                info.setOnLoading(true);
                // The same info goes to the manager, which uploads it, and to the adapter, which
                // shows it in the uploading list.
                manager.addTask(info);
                adapter.addItem(info);

            }
            // Starts every queued task, not only the one just added.
            manager.startAllTask();
            uploading_lv.setAdapter(adapter);

            LiveApiService apiService = RestClient.getLiveApiService(DidaLoginUtils.getToken());
            apiService.getMyVideo(new Callback<ResponseMyVideo>() {
                @Override
                public void success(ResponseMyVideo responseHeadLine, Response response) {
                    // Each server item becomes a VideoInfo; Long.parseLong needs the duration as a
                    // decimal string such as "125" and throws NumberFormatException otherwise.
                    for (int i = 0; i < responseHeadLine.getItems().size(); i++) {
                        VideoInfo info = new VideoInfo();
                        VideoHead head = (VideoHead) responseHeadLine.getItems().get(i);
                        info.setTitle(head.getTitle());
                        info.setDuration(Long.parseLong(head.getDuration()));
                        info.setThumbPath(head.getThumbnailUrl());
                        info.setDate(head.getCreateDate());
                        info.setVideoId(head.getId());
                        uploadedVideoList.add(info);
                    }
                    uploadedAdapter.addListData(uploadedVideoList);
                    // The empty-state layout appears only when both lists are empty, for example 0
                    // uploading and 0 uploaded.
                    if (adapter.getCount() + uploadedAdapter.getCount() == 0)
                        layout1.setVisibility(View.VISIBLE);
                    if (waitDialong != null) {
                        waitDialong.dismiss();
                    }
                }

                @Override
                public void failure(RetrofitError retrofitError) {
                    if (waitDialong != null) {
                        waitDialong.dismiss();
                    }
                    // The failure path does the same empty check, so a failed request with no
                    // local uploads still shows the empty layout.
                    if (adapter.getCount() + uploadedAdapter.getCount() == 0)
                        layout1.setVisibility(View.VISIBLE);
                    DidaDialogUtils.showConnectionErrorToast(MyVideoActivity.this, retrofitError);
                }
            });
        }
    };


    private void initView() {
        back = (ImageView) findViewById(R.id.back);
        uplode = (TextView) findViewById(R.id.uplode);
        uploaded_lv = (UploadListView) findViewById(R.id.list_uploaded);
        uploading_lv = (UploadListView) findViewById(R.id.list_uploading);
        layout1 = (LinearLayout) findViewById(R.id.layout1);
        commitBtn = (Button) findViewById(R.id.now_commit);
        scroller = (UploadScrollview) findViewById(R.id.scrollView);
        // The activity's onTouch gets every touch on the scroll view.
        scroller.setOnTouchListener(this);
        main = (LinearLayout) findViewById(R.id.main);
        commitBtn.setOnClickListener(this);
        back.setOnClickListener(this);
        uplode.setOnClickListener(this);
    }

    /**
     * Must run before the handler's getMyVideo callback, which adds to uploadedAdapter.
     */
    private void setData() {
        uploadedAdapter = new MyVideoUploadedAdapter(this, R.layout.item_my_video);
        uploaded_lv.setAdapter(uploadedAdapter);
    }


    /**
     * Shows the given video at once, then reloads the whole uploaded list from the server and
     * replaces the adapter's contents with it; if the request fails, the locally added item stays
     * and an error toast is shown.
     */
    public void addItem(VideoInfo videoInfo) {
        uploadedAdapter.addItem(videoInfo);

        LiveApiService apiService = RestClient.getLiveApiService(DidaLoginUtils.getToken());
        apiService.getMyVideo(new Callback<ResponseMyVideo>() {
            @Override
            public void success(ResponseMyVideo responseMyVideo, Response response) {
                ArrayList<VideoInfo> list = new ArrayList<>();
                for (int i = 0; i < responseMyVideo.getItems().size(); i++) {
                    VideoInfo info = new VideoInfo();
                    VideoHead head = (VideoHead) responseMyVideo.getItems().get(i);
                    info.setTitle(head.getTitle());
                    info.setDuration(Long.parseLong(head.getDuration()));
                    info.setThumbPath(head.getThumbnailUrl());
                    info.setDate(head.getCreateDate());
                    info.setVideoId(head.getId());
                    list.add(info);
                }
                // Clearing first keeps the locally added item from appearing twice once the server
                // copy arrives.
                uploadedAdapter.clear();
                uploadedAdapter.addListData(list);
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                DidaDialogUtils.showConnectionErrorToast(MyVideoActivity.this, retrofitError);
            }
        });
    }

    private void setListener() {
        uploaded_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(MyVideoActivity.this, HeadLineDetailActivity.class);
                VideoInfo info = uploadedAdapter.getItem(position);
                // The video id is passed as a long extra together with the title for the detail
                // screen.
                intent.putExtra("detail_id", (long) info.getVideoId());
                intent.putExtra("detail_title", info.getTitle());
                startActivity(intent);
            }
        });

        // Both lists hold the scroll view so they can exchange scroll control with it.
        uploading_lv.setScrollView(scroller);

        uploaded_lv.setScrollView(scroller);
        uploading_lv.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        // When the uploading list comes to rest with its last row visible, both
                        // flags go back to false, reversing what onScrollChanged set when the list
                        // reached the top.
                        if (view.getLastVisiblePosition() == view.getCount() - 1) {
                            uploading_lv.setNotAllowParentScroll(false);
                            scroller.setAllowChildViewScroll(false);
                        }
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        uploaded_lv.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        // When the uploaded list comes to rest at its first row, the flags are
                        // cleared and the scroll view's parent is asked not to intercept touches.
                        if (view.getFirstVisiblePosition() == 0) {
                            scroller.setAllowChildViewScroll(false);
                            uploaded_lv.setNotAllowParentScroll(false);
                            scroller.requestDisallowInterceptTouchEvent(true);
                        }
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        // After each scroll, compares screen Y of each list's top with the scroll view's top; for
        // example a scroll view at y=200 and uploaded_lv at y=200 means that list is pinned, so
        // both flags become true. The uploaded list is checked first; if neither list is aligned,
        // child scrolling is turned off.
        scroller.setScrollViewListener(new UploadScrollview.ScrollViewListener() {
            @Override
            public void onScrollChanged(ScrollView scrollView,
                                        int x, int y, int oldx, int oldy) {
                int[] listview2location = new int[2];
                uploaded_lv.getLocationOnScreen(listview2location);
                int[] location1 = new int[2];
                scroller.getLocationOnScreen(location1);
                if (listview2location[1] == location1[1]) {
                    uploaded_lv.setNotAllowParentScroll(true);
                    scroller.setAllowChildViewScroll(true);
                } else {
                    int[] listview1location = new int[2];
                    uploading_lv.getLocationOnScreen(listview1location);
                    if (listview1location[1] == location1[1]) {
                        scroller.setAllowChildViewScroll(true);
                        uploading_lv.setNotAllowParentScroll(true);
                    } else {
                        scroller.setAllowChildViewScroll(false);
                    }
                }
            }
        });


        // Posted so it runs after layout, when main has a measured height; before that getHeight
        // returns 0. Each list is made as tall as main so it fills the visible area.
        main.post(new Runnable() {
            @Override
            public void run() {
                /**
                 * 设置listview的高度，让其完全显示
                 */
                LinearLayout.LayoutParams layoutParams1 = (LinearLayout.LayoutParams) uploading_lv.getLayoutParams();
                layoutParams1.height = main.getHeight();
                uploading_lv.setLayoutParams(layoutParams1);

                LinearLayout.LayoutParams layoutParams2 = (LinearLayout.LayoutParams) uploaded_lv.getLayoutParams();
                layoutParams2.height = main.getHeight();
                uploaded_lv.setLayoutParams(layoutParams2);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            // Both the commit button and the upload text open the same video picking dialog.
            case R.id.now_commit:
            case R.id.uplode:
                DidaDialogUtils.showLoadVideo(this);
                break;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Child scrolling is off while a finger is down and back on when it lifts; returning false
        // lets the scroll view still handle the event.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                scroller.setAllowChildViewScroll(false);
                break;
            case MotionEvent.ACTION_UP:
                scroller.setAllowChildViewScroll(true);
                break;
        }
        return false;
    }
}
