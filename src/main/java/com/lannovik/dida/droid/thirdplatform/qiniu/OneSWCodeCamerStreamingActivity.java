/*
 * Collects live-stream setup over a software-codec camera preview: a title, the home club, the
 * opposing club, the agreement tick and an optional tech-stats toggle. When a MatchSchedule
 * arrives in the intent, the teams and title are prefilled and the request goes to activityLive
 * for that match. Otherwise the user picks the home club from their own clubs and types or
 * searches the opponent, and createLive is used. The fields homeTeam, awayTeam and isItemClick tie
 * the list click handlers and text watchers to the final request. verificationData must pass
 * before getLiveInfo builds the request, and a successful response opens
 * SWCodecCameraStreamingActivity and finishes this screen.
 */
package com.lannovik.dida.droid.thirdplatform.qiniu;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.qiniu.push.CameraPreviewFrameView;
import com.google.gson.Gson;
import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.activity.CreateClubActivity;
import com.lannovik.dida.droid.adapter.ClubAdapter;
import com.lannovik.dida.droid.bean.Club;
import com.lannovik.dida.droid.bean.Live;
import com.lannovik.dida.droid.bean.MatchSchedule;
import com.lannovik.dida.droid.rest.RestClient;
import com.lannovik.dida.droid.rest.RxJavaHelper;
import com.lannovik.dida.droid.rest.RxSubscriber;
import com.lannovik.dida.droid.rest.model.RequestCreateLive;
import com.lannovik.dida.droid.rest.model.ResponseGetClubs;
import com.lannovik.dida.droid.rest.model.ResponseLive;
import com.lannovik.dida.droid.rest.model.ResponseMyClub;
import com.lannovik.dida.droid.rest.service.ClubApiService;
import com.lannovik.dida.droid.rest.service.LiveApiService;
import com.lannovik.dida.droid.ui.add.uploadvideo.ProtocolActivity;
import com.lannovik.dida.droid.util.DeviceUtils;
import com.lannovik.dida.droid.util.DidaDialogUtils;
import com.lannovik.dida.droid.util.DidaLoginUtils;
import com.lannovik.dida.droid.util.Logger;
import com.qiniu.pili.droid.streaming.AVCodecType;
import com.qiniu.pili.droid.streaming.MediaStreamingManager;
import com.qiniu.pili.droid.streaming.widget.AspectFrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Prepares the camera preview in onCreate. The live it creates is handed to
 * SWCodecCameraStreamingActivity as an intent extra.
 */
public class OneSWCodeCamerStreamingActivity extends StreamingBaseActivity implements View.OnClickListener{

    /**
     * The start_live button; a click runs verificationData and then getLiveInfo.
     */
    protected Button mShutterButton;
    /**
     * Match passed under MATCH_ITEM. When it is non-null the screen works in match mode: teams
     * come from it and the request goes through activityLive.
     */
    MatchSchedule item;

    /**
     * Last live returned by the server, forwarded to the next screen.
     */
    private Live live;
    /**
     * Cache filled by getMyClubs. Each filter pass narrows it in place, so removed clubs only come
     * back once it becomes empty and is fetched again.
     */
    private List<Club> mylist =null;
    /**
     * Full unfiltered copy of the fetched clubs. Focus loss checks the typed home name against it.
     */
    private List<Club> myListCompare =null;
    private EditText title;
    private EditText myClub;
    private EditText otherClub;
    private ClubAdapter myAdapter;
    private ClubAdapter otherAdapter;
    private ListView myClubList;
    private ListView otherClubList;
    /**
     * Set only by picking a row in myClubList. It is required by verificationData when there is no
     * match item.
     */
    private Club homeTeam;
    /**
     * Set by picking a row in otherClubList and cleared by typing. When null, the opponent goes
     * out as free text with id 0.
     */
    private Club awayTeam;
    /**
     * Starts false, so the agreement counts as accepted until the first tap. Each check_box tap
     * flips it, and verificationData refuses while it is true.
     */
    private boolean isAgreementUnchecked=false;
    private ImageView checkBox;
    private ImageView pointOpen;
    /**
     * Tech-stats choice. It is sent as techStatsType 1 or 0 in match mode and passed on as
     * is_open.
     */
    private boolean isOpen=false;
    private LinearLayout pointOpenLayout;
    /**
     * Set by an opponent row click so that the following setText neither clears awayTeam nor
     * starts a search. The watcher resets it.
     */
    private boolean isItemClick =false;


    public static final String MATCH_ID="match_id";   //创建比赛需要传递比赛的Id
    /**
     * IS_MATCH is read as an int where any value above 0 shows point_open_layout; MATCH_TITLE is
     * prefixed to the stage name to form the title.
     */
    public static final String IS_OPEN="is_open";
    public static final String MATCH_TITLE = "match_title";
    public static final String MATCH_ITEM="match_item";
    public static final String IS_MATCH="is_match";



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sw_code_camera_streaming);
        // Match mode is fixed once here; without the extra, item stays null for the screen's
        // lifetime.
        if (getIntent().getSerializableExtra(MATCH_ITEM)!=null){
            item = (MatchSchedule) getIntent().getSerializableExtra(MATCH_ITEM);
        }
        AspectFrameLayout afl = (AspectFrameLayout) findViewById(R.id.cameraPreview_afl);
        afl.setShowMode(AspectFrameLayout.SHOW_MODE.FULL);
        CameraPreviewFrameView cameraPreviewFrameView =
                (CameraPreviewFrameView) findViewById(R.id.cameraPreview_surfaceView);
        cameraPreviewFrameView.setListener(this);

        // Uses software video and audio codecs. The settings and profile handed to prepare are
        // fields inherited from StreamingBaseActivity, so super.onCreate runs first.
        mMediaStreamingManager = new MediaStreamingManager(this, afl, cameraPreviewFrameView, AVCodecType.SW_VIDEO_WITH_SW_AUDIO_CODEC);

        mMediaStreamingManager.prepare(mMediaStreamingSetting, mMicrophoneStreamingSetting, null, mProfile);
        RelativeLayout layout= (RelativeLayout) findViewById(R.id.layout);
        Button btBack= (Button) findViewById(R.id.back);
        btBack.setOnClickListener(this);
        title= (EditText) findViewById(R.id.live_title);
        myClub= (EditText) findViewById(R.id.my_club);
        otherClub= (EditText) findViewById(R.id.other_club);
        checkBox= (ImageView) findViewById(R.id.check_box);
        pointOpen= (ImageView) findViewById(R.id.point_open);
        TextView uplodeText= (TextView) findViewById(R.id.uplode_text);
        mShutterButton = (Button) findViewById(R.id.start_live);
        mShutterButton.setOnClickListener(this);
        myClubList= (ListView) findViewById(R.id.my_club_list);
        otherClubList= (ListView) findViewById(R.id.other_club_list);
        myAdapter=new ClubAdapter(this, R.layout.list_item_live_club);
        myClubList.setAdapter(myAdapter);
        otherAdapter=new ClubAdapter(this,R.layout.list_item_live_club);
        pointOpenLayout= (LinearLayout) findViewById(R.id.point_open_layout);
        // Any positive IS_MATCH shows the tech-stats toggle, while 0 or a missing extra hides it.
        if (getIntent().getIntExtra(IS_MATCH,0)>0){
            pointOpenLayout.setVisibility(View.VISIBLE);
        }else {
            pointOpenLayout.setVisibility(View.GONE);
        }
        otherClubList.setAdapter(otherAdapter);
        // Watchers are attached before the prefill below, so that prefill behaves like user
        // typing.
        setMyClubState();
        setOtherClubState();
        checkBox.setOnClickListener(this);
        pointOpen.setOnClickListener(this);
        uplodeText.setOnClickListener(this);
        mShutterButton.setOnClickListener(this);
        // Because the watchers are already attached, these setText calls run sreachMyClub and
        // sreach as if typed. sreach leaves awayTeam null, but match mode takes the team ids from
        // item instead.
        if (item!=null){
            myClub.setText(item.getHomeTeamName());
            otherClub.setText(item.getAwayTeamName());
            title.setText(getIntent().getStringExtra(MATCH_TITLE)+ item.getStageName());

        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back:
                finish();
                break;
            case R.id.check_box:
                // The icon is chosen from the old value before the flip. From false (accepted), a
                // tap shows icon_check_1 and sets the flag to true.
                checkBox.setImageResource(isAgreementUnchecked?R.drawable.icon_check_2:R.drawable.icon_check_1);
                isAgreementUnchecked=!isAgreementUnchecked;
                break;
            case R.id.uplode_text:
                Intent intent=new Intent(this, ProtocolActivity.class);
                intent.putExtra("protocol",1);//1代表直播协议
                startActivity(intent);
                break;
            case R.id.point_open:
                // Same flip with the icons swapped. From isOpen false, a tap shows icon_check_2
                // and turns stats on.
                pointOpen.setImageResource(isOpen?R.drawable.icon_check_1:R.drawable.icon_check_2);
                isOpen= !isOpen;
                break;
            case R.id.start_live:
                String titleName=title.getText().toString().trim();
                if (verificationData(titleName)) {
                    // getLiveInfo runs only when DeviceUtils.isFastClick returns true, after
                    // validation has passed.
                    if (DeviceUtils.isFastClick()) {
                        getLiveInfo(titleName);
                    }
                }
                //直播数据封装，开启直播
                break;
        }
    }

    /**
     * Typing in the opponent field searches all teams and drops any earlier pick. Picking a row
     * fills the field and sets awayTeam, and losing focus hides the list.
     */
    private void setOtherClubState() {
        otherClub.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty text is ignored, so clearing the field neither searches, clears awayTeam
                // nor resets isItemClick; verificationData still rejects an empty opponent.
                if (!TextUtils.isEmpty(s.toString())) {
                    // A row pick sets isItemClick and then calls setText, which lands here.
                    // Skipping keeps the picked awayTeam and avoids a search for the exact name.
                    if (!isItemClick) {
                        awayTeam = null;
                        sreach(otherClub);
                    }
                    // Reset after every non-empty change, so only the single setText from a pick
                    // is skipped.
                    isItemClick = false;
                }
            }
        });
        otherClubList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                isItemClick =true;
                awayTeam= otherAdapter.getItem(position);
                otherClub.setText(otherAdapter.getItem(position).getName());
                // INVISIBLE keeps the list's layout space, unlike GONE.
                otherClubList.setVisibility(View.INVISIBLE);


            }
        });

        otherClub.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    otherClubList.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    /**
     * Home club picks come from the user's own clubs, and each non-empty edit refilters them.
     * Leaving the field with a name not in myListCompare clears it and shows a toast.
     */
    private void setMyClubState() {
        myClubList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                homeTeam= myAdapter.getItem(position);
                myClub.setText(myAdapter.getItem(position).getName());
                // The setText above has already re-run the filter and may have shown the list, so
                // the list must be hidden after it.
                myClubList.setVisibility(View.INVISIBLE);

            }
        });
        myClub.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


            }

            @Override
            public void afterTextChanged(Editable s) {
                // Unlike the opponent watcher, this never resets homeTeam; the focus check below
                // only compares names.
                if (!TextUtils.isEmpty(s.toString())) {

                    sreachMyClub(myClub);
                }
            }
        });
        myClub.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus){
                    myClubList.setVisibility(View.INVISIBLE);
                    // Exact, case-sensitive match against the unfiltered copy. Typing "AB" when
                    // the clubs are "ABC" and "D" finds no match and clears the field, including a
                    // home name prefilled in match mode.
                    boolean isClick=false;
                    // If clubs were never fetched, myListCompare is null and any text gets
                    // cleared.
                    if (myListCompare!=null){
                        for (int i=0;i<myListCompare.size();i++){
                            if (myClub.getText().toString().equals(myListCompare.get(i).getName())){
                                isClick=true;
                            }
                        }
                    }
                    if (!isClick) {
                        // The empty setText fires the watcher, but the watcher skips empty input,
                        // so nothing is fetched.
                        myClub.setText("");
                        Toast.makeText(OneSWCodeCamerStreamingActivity.this, "请从列表中选择您的队伍!", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * Shows a wait dialog, builds RequestCreateLive from either the picked clubs or the match
     * item, and subscribes on the main thread. On success the dialog closes, the next screen
     * starts and this one finishes. On error the dialog is dismissed after the subscriber's
     * default handling.
     */
    private void getLiveInfo(final String titleName) {
        final Dialog wait = DidaDialogUtils.showWait(this);
        LiveApiService apiService = RestClient.getLiveApiService(DidaLoginUtils.getToken());
        RequestCreateLive request = new RequestCreateLive();

        request.setTitle(titleName);
        if (item==null) {

            // Free-form mode relies on verificationData having ensured homeTeam is non-null.
            request.setHomeTeamId(homeTeam.getId());
            request.setHomeTeamName(homeTeam.getName());
            request.setClubUrl(homeTeam.getGroupPictureUrl());
            // An opponent that was typed but never picked goes out with id 0 and the raw field
            // text as its name.
            request.setAwayTeamId(awayTeam==null?0L:awayTeam.getId());
            request.setAwayTeamName(otherClub.getText().toString());
            apiService.createLive(request)
                    .compose(RxJavaHelper.<ResponseLive>observeOnMainThread())
                    .subscribe(new RxSubscriber<ResponseLive>(this) {
                        @Override
                        public void onSuccess(ResponseLive responseLive) {
                            wait.dismiss();
                            live = responseLive.getItem();
                            // The live is forwarded twice: as Gson JSON under "josnstr" and as the
                            // object under "liveitem".
                            String liveStr = new Gson().toJson(live);
                            Logger.i("返回的信息是" + liveStr);
                            Intent intent = new Intent(OneSWCodeCamerStreamingActivity.this, SWCodecCameraStreamingActivity.class);
                            intent.putExtra("josnstr", liveStr);
                            intent.putExtra("liveitem", live);
                            intent.putExtra("home_team_name", homeTeam.getName());
                            intent.putExtra("home_team_pic", homeTeam.getPictureUrl());
                            intent.putExtra("away_team_name", otherClub.getText().toString());

                            startActivity(intent);
                            finish();
                        }

                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                            wait.dismiss();
                        }
                    });
        }else {
            // Match team ids are strings here and must be decimal, because Long.parseLong throws
            // NumberFormatException on anything else.
            request.setHomeTeamId(Long.parseLong(item.getHomeTeamId()));
            request.setHomeTeamName(item.getHomeTeamName());
            request.setClubUrl(item.getHomeTeamPicture());
            request.setAwayTeamId(Long.parseLong(item.getAwayTeamId()));
            request.setAwayTeamName(item.getAwayTeamName());
            // Only match mode sends techStatsType: 1 when the toggle is on, otherwise 0.
            request.setTechStatsType(isOpen?1:0);

            // Activates a live for the existing match id instead of calling createLive.
            apiService.activityLive(item.getId(),request)
                    .compose(RxJavaHelper.<ResponseLive>observeOnMainThread())
                    .subscribe(new RxSubscriber<ResponseLive>(this) {
                        @Override
                        public void onSuccess(ResponseLive responseLive) {
                            wait.dismiss();
                            live = responseLive.getItem();
                            String liveStr = new Gson().toJson(live);
                            Intent intent = new Intent(OneSWCodeCamerStreamingActivity.this, SWCodecCameraStreamingActivity.class);
                            intent.putExtra("josnstr", liveStr);
                            intent.putExtra("liveitem", live);
                            intent.putExtra("home_team_name", item.getHomeTeamName());
                            intent.putExtra("home_team_pic", item.getHomeTeamPicture());
                            intent.putExtra(MATCH_ITEM,item);
                            // In match mode this field was prefilled with the away team name,
                            // unless the user edited it.
                            intent.putExtra("away_team_name", otherClub.getText().toString());
                            intent.putExtra(MATCH_ID,item.getId());//如果是直播比赛，跳转到下个页面需要传到一个matchId参数
                            intent.putExtra("is_open",isOpen);
                            startActivity(intent);
                            finish();
                        }

                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                            wait.dismiss();
                        }
                    });

        }
    }

    /**
     * Checks run in order and only the first failure shows a toast. With the agreement accepted
     * and a title entered, both fields reading "A" fails on the self-match rule.
     */
    private boolean verificationData(String titleName) {
        boolean isOk=false;
        if (isAgreementUnchecked){
            Toast.makeText(this,"请仔细阅读直播协议并同意",Toast.LENGTH_SHORT).show();
        }else if (TextUtils.isEmpty(titleName)) {
            Toast.makeText(this, "请输入标题!", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(myClub.getText().toString())||(homeTeam==null&&item==null)) {
            Toast.makeText(this, "请输入您的队伍并从列表中选择!", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(otherClub.getText().toString())){
            Toast.makeText(this, "请输入对手队伍!", Toast.LENGTH_SHORT).show();
        }else if((awayTeam != null && awayTeam==homeTeam)||myClub.getText().toString().equals(otherClub.getText().toString())){
            Toast.makeText(this, "您不能和自己对战!", Toast.LENGTH_SHORT).show();
        }
        else {
            isOk=true;
        }
       return isOk;
    }

    /**
     * Fetches the user's clubs when the cache is null or empty and shows them all without applying
     * the current text. Later calls filter the cache by substring of the field text.
     */
    private void sreachMyClub(EditText editText){
        if (mylist==null||mylist.size()==0) {
            ClubApiService api = RestClient.getClubApiService(DidaLoginUtils.getToken());

            api.getMyClubs().compose(RxJavaHelper.<ResponseMyClub>observeOnMainThread())
                    .subscribe(new RxSubscriber<ResponseMyClub>(this) {
                        @Override
                        public void onSuccess(ResponseMyClub responseMyClub) {
                            if (responseMyClub!=null) {
                                List<Club> list = responseMyClub.getClibList();
                                // Both mylist and the adapter take the response list object; only
                                // myListCompare is a separate copy.
                                if (list!=null&&list.size() > 0) {
                                    mylist = list;
                                    myListCompare=new ArrayList<>();
                                    myListCompare.addAll(list);
                                    if (myAdapter != null) {
                                        myAdapter.clear();
                                    }
                                    myClubList.setVisibility(View.VISIBLE);
                                    myAdapter.addListData(list);
                                }else if (list!=null&&list.size()==0){
                                    Intent intent = new Intent();
                                    DidaDialogUtils.ArrayDialogItem leftArrayDialogItem = new DidaDialogUtils.ArrayDialogItem("取消", intent);
                                    DidaDialogUtils.ArrayDialogItem rightArrayDialogItem = new DidaDialogUtils.ArrayDialogItem("去创建", intent);
                                    DidaDialogUtils.showMessageBox(OneSWCodeCamerStreamingActivity.this, "提示\u02be", "您还没有俱乐部,快去创建吧!", leftArrayDialogItem, rightArrayDialogItem, new DidaDialogUtils.OnClickListener() {
                                        @Override
                                        public void onClick(Dialog dialog) {
                                            dialog.dismiss();
                                        }
                                    }, new DidaDialogUtils.OnClickListener() {
                                        @Override
                                        public void onClick(Dialog dialog) {
                                            dialog.dismiss();
                                            if (DidaLoginUtils.checkLoginState2(OneSWCodeCamerStreamingActivity.this)) { //先判断是否登录,没有登录先登录
                                                Intent intentAdd = new Intent(OneSWCodeCamerStreamingActivity.this, CreateClubActivity.class);
                                                startActivity(intentAdd);
                                            }
                                        }
                                    });
                                }
                            }

                        }
                    });
        }else {
            // 从后往前删除，避免删除后跳过下一项
            for (int i=mylist.size()-1;i>=0;i--){
                // contains is case-sensitive. With a cache of "ABC" and "XBD", text "B" keeps
                // both, "BC" drops "XBD", and deleting back to "B" does not restore it.
                if (!mylist.get(i).getName().contains(editText.getText().toString())){
                    mylist.remove(i);
                }
            }
            if (myAdapter!=null) {
                myAdapter.clear();
            }
            // If filtering empties the cache, an empty list is shown and the next edit fetches
            // again.
            myAdapter.addListData(mylist);
            myClubList.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Calls searchTeam with the field text and a fixed second argument of 2. The opponent list is
     * replaced only when results are non-empty, so an empty result leaves the earlier suggestions
     * in place.
     */
    private void sreach(final EditText editText) {


        ClubApiService api = RestClient.getClubApiService(DidaLoginUtils.getToken());

        api.searchTeam(editText.getText().toString(), 2).compose(RxJavaHelper.<ResponseGetClubs>observeOnMainThread())
                .subscribe(new RxSubscriber<ResponseGetClubs>(this) {
                    @Override
                    public void onSuccess(ResponseGetClubs responseGetGames) {
                        if (responseGetGames != null) {
                            List<Club> list = responseGetGames.getItems();
                            if (list!=null&&list.size()>0){
                                if (otherAdapter!=null){
                                    otherAdapter.clear();
                                }
                                otherAdapter.addListData(list);
                                otherClubList.setVisibility(View.VISIBLE);
                            }
                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }
                });
    }


}
