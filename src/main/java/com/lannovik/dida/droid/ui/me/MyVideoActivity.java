/*
 * Shows the user's videos in two stacked lists inside one outer scroll view: uploads in progress,
 * driven by the upload manager taken from UploadVideoService, and videos already uploaded, fetched
 * from LiveApiService.getMyVideo. onCreate shows a waiting dialog, binds the views, wires the
 * listeners and sets the uploaded-list adapter, then queues a delayed message. The handler builds
 * the in-progress list, optionally queues a new upload from the intent extras, starts all tasks
 * and requests the uploaded list. The dialog is dismissed on success or error. The scroll
 * listeners and onTouch toggle flags on the scroller and lists so that only one of them scrolls at
 * a time.
 */
package com.lannovik.dida.droid.ui.me;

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
import com.lannovik.dida.droid.pool.UploadVideoManager;
import com.lannovik.dida.droid.rest.RestClient;
import com.lannovik.dida.droid.rest.RxJavaHelper;
import com.lannovik.dida.droid.rest.RxSubscriber;
import com.lannovik.dida.droid.rest.model.ResponseMyVideo;
import com.lannovik.dida.droid.rest.service.LiveApiService;
import com.lannovik.dida.droid.service.UploadVideoService;
import com.lannovik.dida.droid.ui.headline.HeadLineDetailActivity;
import com.lannovik.dida.droid.util.DidaDialogUtils;
import com.lannovik.dida.droid.util.DidaLoginUtils;
import com.lannovik.dida.droid.widget.UploadListView;
import com.lannovik.dida.droid.widget.UploadScrollview;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class MyVideoActivity extends DidaBaseActivity implements View.OnClickListener, View.OnTouchListener {

    ImageView back;
    TextView uplode;
    MyVideoAdapter adapter;
    MyVideoUploadedAdapter uploadedAdapter;
    UploadScrollview scroller;
    LinearLayout main;

    UploadListView uploaded_lv;
    UploadListView uploading_lv;
    Button commitBtn;
    LinearLayout layout1;
    private List<VideoInfo> uploadingVideoList = new ArrayList<VideoInfo>();
    List<VideoInfo> map;
    private ArrayList<VideoInfo> uploadedVideoList = new ArrayList<>();
    private boolean listview1Scroll = true;
    private boolean listview2Scroll = false;
    /**
     * Only read once, as the initial loading flag of a new upload, before that flag is set to
     * true.
     */
    private volatile boolean isCancelled = false;
    private volatile double percent1 = 0;
    Dialog waitDialong;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //保持屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_my_video);
        // Handled on the main looper only after onCreate returns, so initView and setData have
        // already created uploadedAdapter, which the request started by the handler fills.
        handler.sendEmptyMessageDelayed(1, 50);
        String path = getIntent().getStringExtra("path");
        // The dialog stays up until the first getMyVideo request started by the handler succeeds
        // or fails.
        if (waitDialong == null) {
            waitDialong = DidaDialogUtils.showWaitingDialog(this);
        }

        initView();
        setListener();
        setData();
    }


    private void initView() {
        back = (ImageView) findViewById(R.id.back);
        uplode = (TextView) findViewById(R.id.uplode);
        uploaded_lv = (UploadListView) findViewById(R.id.list_uploaded);
        uploading_lv = (UploadListView) findViewById(R.id.list_uploading);
        layout1 = (LinearLayout) findViewById(R.id.layout1);
        commitBtn = (Button) findViewById(R.id.now_commit);
        scroller = (UploadScrollview) findViewById(R.id.scrollView);
        scroller.setOnTouchListener(this);
        main = (LinearLayout) findViewById(R.id.main);

        //listener
        commitBtn.setOnClickListener(this);
        back.setOnClickListener(this);
        uplode.setOnClickListener(this);
    }

    private void setData() {
        uploadedAdapter = new MyVideoUploadedAdapter(this, R.layout.item_my_video);
        uploaded_lv.setAdapter(uploadedAdapter);
    }

    /**
     * Shows the given video at once, then asks the server for the full list; on success the
     * adapter is cleared and refilled, so the local item is replaced by whatever the server
     * returns.
     */
    public void addItem(VideoInfo videoInfo) {
        uploadedAdapter.addItem(videoInfo);
        LiveApiService apiService = RestClient.getLiveApiService(DidaLoginUtils.getToken());
        apiService.getMyVideo()
                .compose(RxJavaHelper.<ResponseMyVideo>observeOnMainThread())
                .subscribe(new RxSubscriber<ResponseMyVideo>(this) {
                    @Override
                    public void onSuccess(ResponseMyVideo responseMyVideo) {
                        ArrayList<VideoInfo> list = new ArrayList<VideoInfo>();
                        for (int i = 0; i < responseMyVideo.getItems().size(); i++) {
                            VideoInfo info = new VideoInfo();
                            VideoHead head = responseMyVideo.getItems().get(i);
                            info.setTitle(head.getTitle());
                            info.setDuration(parseDuration(head.getDuration()));
                            info.setThumbPath(head.getThumbnailUrl());
                            info.setDate(head.getCreateDate());
                            info.setVideoId(head.getId());
                            list.add(info);
                        }
                        uploadedAdapter.clear();
                        uploadedAdapter.addListData(list);
                    }
                });
    }

    /**
     * Null or non-numeric text gives 0 instead of an exception: "125" returns 125, while "12.5" or
     * null returns 0.
     */
    private static long parseDuration(String duration) {
        try {
            return Long.parseLong(duration);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private void setListener() {

        uploaded_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {


                Intent intent = new Intent(MyVideoActivity.this, HeadLineDetailActivity.class);

                // The clicked row position is used directly as the adapter index, and the video id
                // and title are passed to the detail screen as extras.
                VideoInfo info = uploadedAdapter.getItem(i);
                intent.putExtra("detail_id", info.getVideoId());
                intent.putExtra("detail_title", info.getTitle());
                startActivity(intent);

            }
        });

        // Both lists are linked to the same outer scroller, whose child-scroll flag the listeners
        // below switch on and off.
        uploading_lv.setScrollView(scroller);
        uploaded_lv.setScrollView(scroller);
        // The in-progress list hands scrolling back to the outer scroller when it stops with its
        // last row visible; for example, with 5 rows it does so once the last visible position is
        // 4.
        uploading_lv.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
                switch (i) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        if (absListView.getLastVisiblePosition() == (absListView.getCount() - 1)) {

                            uploading_lv.setNotAllowParentScroll(false);
                            scroller.setAllowChildViewScroll(false);
                        }
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i2, int i3) {
            }
        });
        // The uploaded list sits below the other list, so it hands control back when it stops at
        // its top, with row 0 visible, rather than at its end.
        uploaded_lv.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:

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

        // After each outer scroll, the screen Y of each list's top is compared with the scroller's
        // top. The uploaded list is checked first: if the scroller's top is at y=200 and a list's
        // top is also at 200, that list takes over scrolling. If neither list is aligned, child
        // scrolling is turned off.
        scroller.setScrollViewListener(new UploadScrollview.ScrollViewListener() {

            @Override
            public void onScrollChanged(ScrollView scrollView, int x, int y, int oldx, int oldy) {

                //listview2
                int[] listview2location = new int[2];
                uploaded_lv.getLocationOnScreen(listview2location);

                //scrollView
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


        // Posted so that it runs after layout, when main.getHeight() holds the measured height
        // rather than 0. Each list is made exactly as tall as main, so that once its top lines up
        // with the scroller's top it fills the visible area.
        main.post(new Runnable() {
            @Override
            public void run() {
                LinearLayout.LayoutParams layoutParams1 = (LinearLayout.LayoutParams) uploading_lv.getLayoutParams();
                layoutParams1.height = main.getHeight();
                uploading_lv.setLayoutParams(layoutParams1);
                LinearLayout.LayoutParams layoutParams2 = (LinearLayout.LayoutParams) uploaded_lv.getLayoutParams();
                layoutParams2.height = main.getHeight();
                uploaded_lv.setLayoutParams(layoutParams2);

            }
        });
    }

    /**
     * Runs once, for the delayed message from onCreate; msg.what is not examined.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            UploadVideoManager manager = UploadVideoService.getLoadManager();
            adapter = new MyVideoAdapter(MyVideoActivity.this, manager);
            // A "path" extra means this screen was opened to upload a new video, so a task is
            // built from the other extras.
            if (getIntent().getStringExtra("path") != null) {

                VideoInfo info = new VideoInfo();
                info.setPath(getIntent().getStringExtra("path"));
                info.setDuration(getIntent().getIntExtra("duration", 0));
                info.setTitle(getIntent().getStringExtra("video_name"));
                info.setDescription(getIntent().getStringExtra("text"));
                info.setOnLoading(isCancelled);
                info.setState(1);
                info.setPicture(getIntent().getStringExtra("bitmap"));
                // A random UUID is assigned only when the info has none.
                if (info.getUuid() == null) {
                    UUID uuid = UUID.randomUUID();
                    String uuidSouds = uuid.toString();
                    info.setUuid(uuidSouds);
                }
                info.setOnLoading(true);
                // The task is added to the manager before startAllTask below, so it starts with
                // the others.
                manager.addTask(info);
                adapter.addItem(info);
            }
            // Runs whether or not a new task was added.
            manager.startAllTask();
            uploading_lv.setAdapter(adapter);
            // 先获取已经上传成功的视频
            LiveApiService apiService = RestClient.getLiveApiService(DidaLoginUtils.getToken());
            apiService.getMyVideo()
                    .compose(RxJavaHelper.<ResponseMyVideo>observeOnMainThread())
                    .subscribe(new RxSubscriber<ResponseMyVideo>(MyVideoActivity.this) {
                        @Override
                        public void onSuccess(ResponseMyVideo responseHeadLine) {
                            // Items are appended to the uploadedVideoList field, which is not
                            // cleared here.
                            for(int i = 0 ; i< responseHeadLine.getItems().size();i++){
                                VideoInfo info = new VideoInfo();
                                VideoHead head = responseHeadLine.getItems().get(i);
                                info.setTitle(head.getTitle());
                                // A null or non-numeric duration is read as 0, so one bad item
                                // does not end the loop or skip the rest.
                                info.setDuration(parseDuration(head.getDuration()));
                                info.setThumbPath(head.getThumbnailUrl());
                                info.setDate(head.getCreateDate());
                                info.setVideoId(head.getId());
                                uploadedVideoList.add(info);
                            }
                            uploadedAdapter.addListData(uploadedVideoList);
                            // The empty-state layout is shown only when both adapters hold no
                            // rows; nothing here hides it again.
                            if (adapter.getCount() + uploadedAdapter.getCount()== 0) {
                                layout1.setVisibility(View.VISIBLE);

                            }
                            if (waitDialong != null) {
                                waitDialong.dismiss();
                            }
                        }

                        // On failure the dialog is still dismissed, and the empty-state check is
                        // repeated with whatever the adapters hold.
                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                            if (waitDialong != null) {
                                waitDialong.dismiss();
                            }
                            if (adapter.getCount() + uploadedAdapter.getCount() == 0) {
                                layout1.setVisibility(View.VISIBLE);

                            }
                        }
                    });

        }
    };

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                this.finish();
                break;
            case R.id.uplode:
            case R.id.now_commit:
                // The upload text and the commit button open the same load-video dialog.
                DidaDialogUtils.showLoadVideo(this);
                break;
        }
    }

    /**
     * While a finger is down, the outer scroller disallows child scrolling, and on release it
     * allows it again. Returning false lets the scroll view go on handling the event itself.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {

        switch (motionEvent.getAction()) {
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
