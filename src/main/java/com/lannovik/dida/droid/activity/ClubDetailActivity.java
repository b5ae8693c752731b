/*
 * Shows one club's detail screen. It reads the club id from the launching Intent and fetches the
 * club from the server. It then fills the poster, logo, name and notice, and sets which toolbar
 * and popup controls appear according to the member role the server returns. A four-page ViewPager
 * holds the tabs, and header clicks and page changes are kept in step through onClick and
 * onPageSelected. Joining, sharing, quitting, opening the group chat and forwarding a game into
 * the chat all start here. Static clubId, memberRole, winCnt and loseCnt hold the most recently
 * fetched values, and getRole exposes the role.
 */
package com.lannovik.dida.droid.activity;

import android.app.ActionBar;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.adapter.ClubDetailFragmentAdapter;
import com.lannovik.dida.droid.app.DidaBaseActivity;
import com.lannovik.dida.droid.bean.Club;
import com.lannovik.dida.droid.bean.Game;
import com.lannovik.dida.droid.bean.Share;
import com.lannovik.dida.droid.eventbus.ClubActionEvent;
import com.lannovik.dida.droid.rest.RestClient;
import com.lannovik.dida.droid.rest.Result;
import com.lannovik.dida.droid.rest.RxJavaHelper;
import com.lannovik.dida.droid.rest.RxSubscriber;
import com.lannovik.dida.droid.rest.model.RequestEmpty;
import com.lannovik.dida.droid.rest.model.ResponseGetClubDetail;
import com.lannovik.dida.droid.rest.service.ClubApiService;
import com.lannovik.dida.droid.thirdplatform.fresco.ImageLoader;
import com.lannovik.dida.droid.thirdplatform.rongcloud.DidaRichContentMessage;
import com.lannovik.dida.droid.thirdplatform.rongcloud.MessageCallback;
import com.lannovik.dida.droid.thirdplatform.rongcloud.RCManager;
import com.lannovik.dida.droid.thirdplatform.umeng.UmengManager;
import com.lannovik.dida.droid.ui.club.FragmentClubHistory;
import com.lannovik.dida.droid.util.DidaDialogUtils;
import com.lannovik.dida.droid.util.DidaLoginUtils;
import com.lannovik.dida.droid.util.Logger;
import com.lannovik.dida.droid.util.ShareUtils;
import com.lannovik.dida.droid.util.dialog.DialogUtil;

import io.rong.eventbus.EventBus;
import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;

public class ClubDetailActivity extends DidaBaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {


    /**
     * Page positions in the ViewPager. onClick maps each tab header to one of these and
     * onPageSelected styles headers by them, so they must follow the adapter's page order.
     */
    public final static int TAB_GAME_TRAJECTOR = 0;
    public final static int TAB_GAME_LIFE = 1;
    public final static int TAB_GAME_MEMBER = 2;
    public final static int TAB_GAME_HISTORY = 3;

    /**
     * Intent extra keys. PARAM_CLUB_ID carries the club to load, PARAM_CLUB_HISTORY and
     * PARAM_CLUB_ID are passed on to the history editor, and a non-zero PARAM_CLUB_PIC makes every
     * successful fetch open that picture's detail screen.
     */
    public static String PARAM_CLUB_ID = "param_club_id";
    public static String PARAM_CLUB = "param_club";
    public static String PARAM_CLUB_HISTORY = "param_club_history";
    public static String PARAM_CLUB_PIC = "param_club_pic";

    public static long INVALID_ID = -1;
    /**
     * Static, so each new instance's initData overwrites it; anything reading it sees the id of
     * the most recently created screen, or -1 when the Intent had no id.
     */
    public static long clubId;
    /**
     * Static role from the last fetched club, set in showClubDetail. It keeps its previous value
     * (0 on a fresh process) until the first fetch succeeds, so getRole can lag the screen being
     * shown.
     */
    public static int memberRole;
    /**
     * Replaced by a new instance on each showPopup; the edit and exit cases in onClick dismiss it,
     * and those views only exist inside the popup.
     */
    private PopupWindow mPopupWindow;

    private TextView tvClubTrajectory, tvClubLife, tvClubMember, tvClubHistory;
    private ImageView vTrajectorySelector, vLifeSelector, vMemberSelector, vHistorySelector;

    ClubApiService apiService;
    private SimpleDraweeView sdvClubPoster;
    private SimpleDraweeView sdvClubLogo;
    private TextView tvName;
    private TextView tvNotice;
    private TextView llApplyJoin;
    private TextView llApplyShare;

    /**
     * Toolbar icons are bound in initView. edit and exit stay null until showPopup inflates the
     * popup, which is why every visibility change on them is null-checked.
     */
    ImageView more, chat, editHistory;
    LinearLayout linear_layout;
    TextView edit, exit;

    /**
     * Worker thread and its handler, used only to run MyRunnable posted from onActivityResult.
     */
    HandlerThread mWorkThread;
    Handler mUploadHandler;

    /**
     * Static copies of the last fetched club's win and loss counts, written after each successful
     * fetch.
     */
    public static int winCnt;
    public static int loseCnt;

    private ViewPager viewPager;

    /**
     * Created lazily by the first request and reshown on later ones; every success and error path
     * dismisses it when it is showing.
     */
    private Dialog waitingDlg;

    /**
     * Null until the first successful fetch; shareClub, the chat click and MyRunnable read it.
     */
    public Club mClub;

    public static int getRole() {
        return memberRole;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_club_detail);

        // Registered before the first fetch so an EDITCLUB event can trigger a refetch at any
        // time; onDestroy unregisters it.
        EventBus.getDefault().register(this);
        initData();
        // Views must be bound before fetchClubDetail can call showClubDetail and before
        // setCurrentItem uses viewPager.
        initView();
        //是否显示创建后提示
        if (getIntent().getIntExtra("CreateClub", 0) == 1) {
            // The same empty Intent is given to both dialog items. The callbacks below do the
            // work: the left one only dismisses, and the right one dismisses and opens the share
            // dialog.
            Intent intent = new Intent();
            DidaDialogUtils.ArrayDialogItem leftArrayDialogItem = new DidaDialogUtils.ArrayDialogItem("知道啦", intent);
            DidaDialogUtils.ArrayDialogItem rightArrayDialogItem = new DidaDialogUtils.ArrayDialogItem("去分享", intent);
            DidaDialogUtils.showMessageBox(this, "提示", "亲，只有7个以上成员的俱乐部才会被别人看到，赶快邀请小伙伴加入吧!", leftArrayDialogItem, rightArrayDialogItem,
                    new DidaDialogUtils.OnClickListener() {
                        @Override
                        public void onClick(Dialog dialog) {
                            dialog.dismiss();
                        }
                    }, new DidaDialogUtils.OnClickListener() {
                        @Override
                        public void onClick(Dialog dialog) {
                            dialog.dismiss();
                            shareClub();
                        }
                    });
        }


        // Asynchronous; the header, role controls and static counts are filled only when the
        // response arrives on the main thread.
        fetchClubDetail();

        // The pager starts on page 0, so moving to the member tab fires onPageSelected, which
        // styles the headers and the toolbar icons for that tab.
        viewPager.setCurrentItem(TAB_GAME_MEMBER);
        //工作线程
        mWorkThread = new HandlerThread("CreateGame");
        // The thread must be started before getLooper returns a usable looper for mUploadHandler.
        mWorkThread.start();
        mUploadHandler = new Handler(mWorkThread.getLooper());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * The event bus calls this on the main thread. Only EDITCLUB is acted on, by refetching the
     * club so edits show up; other event values are ignored.
     */
    public void onEventMainThread(ClubActionEvent event) {
        switch (event) {
            case EDITCLUB:
                fetchClubDetail();
                break;
        }
    }

    /**
     * Binds the header, tab, join and share views and sets up the pager. It routes every clickable
     * view to onClick with this activity as the single listener.
     */
    private void initView() {
        //初始化View
        sdvClubPoster = (SimpleDraweeView) findViewById(R.id.sdv_club_poster);
        sdvClubLogo = (SimpleDraweeView) findViewById(R.id.sdv_club_logo);//俱乐部logo图片
        tvName = (TextView) findViewById(R.id.tv_club_name);//俱乐部名字
        tvNotice = (TextView) findViewById(R.id.tv_club_notice);//俱乐部信息，及公告
        //切换页码的title

        RelativeLayout rlClubTrajectory = (RelativeLayout) findViewById(R.id.rl_tab_club_trajectory)/*俱乐部留影title*/;
        RelativeLayout rlClubLife = (RelativeLayout) findViewById(R.id.rl_tab_club_life);//俱乐部生活title
        RelativeLayout rlClubMember = (RelativeLayout) findViewById(R.id.rl_tab_club_member);//俱乐部成员title
        RelativeLayout rlClubHistory = (RelativeLayout) findViewById(R.id.rl_tab_club_history);//俱乐部历史title

        tvClubTrajectory = (TextView) findViewById(R.id.tv_tab_club_trajectory);//俱乐部留影标签
        tvClubLife = (TextView) findViewById(R.id.tv_tab_club_life);//俱乐部生活标签
        tvClubMember = (TextView) findViewById(R.id.tv_tab_club_member);//俱乐部成员标签
        tvClubHistory = (TextView) findViewById(R.id.tv_tab_club_history);//俱乐部历史标签

        vTrajectorySelector = (ImageView) findViewById(R.id.v_club_trajectory_selector);
        vLifeSelector = (ImageView) findViewById(R.id.v_club_life_selector);
        vMemberSelector = (ImageView) findViewById(R.id.v_club_member_selector);
        vHistorySelector = (ImageView) findViewById(R.id.v_club_history_selector);
        //申请入队

        llApplyJoin = (TextView) findViewById(R.id.ll_apply_join);//入队申请
        llApplyShare = (TextView) findViewById(R.id.ll_apply_share);//入队分享
        //fragmentpageAdapter
        viewPager = (ViewPager) findViewById(R.id.vp_club_detail);
        linear_layout = (LinearLayout) findViewById(R.id.linear_layout);
        //设置监听器
        rlClubTrajectory.setOnClickListener(this);
        rlClubLife.setOnClickListener(this);
        rlClubMember.setOnClickListener(this);
        rlClubHistory.setOnClickListener(this);

        llApplyJoin.setOnClickListener(this);
        llApplyShare.setOnClickListener(this);
        ClubDetailFragmentAdapter adapter = new ClubDetailFragmentAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        // The offscreen limit equals the page count, so all four page fragments stay alive at
        // once. The edit-history case in onClick depends on that when it looks the history
        // fragment up by index.
        viewPager.setOffscreenPageLimit(adapter.getCount());
        viewPager.addOnPageChangeListener(this);

        //三个按钮
        more = (ImageView) findViewById(R.id.menu_club_detail_more);
        chat = (ImageView) findViewById(R.id.menu_club_detail_chat);
        editHistory = (ImageView) findViewById(R.id.menu_club_detail_edit_team_history);

        // Before the role is known, only the more icon shows; showClubDetail and
        // showOperationButton adjust these icons later.
        more.setVisibility(View.VISIBLE);
        chat.setVisibility(View.GONE);
        editHistory.setVisibility(View.GONE);


        //按钮设置点击事件
        findViewById(R.id.iv_club_detail_back).setOnClickListener(this);
        findViewById(R.id.menu_club_detail_more).setOnClickListener(this);
        findViewById(R.id.menu_club_detail_chat).setOnClickListener(this);
        findViewById(R.id.menu_club_detail_edit_team_history).setOnClickListener(this);
    }

    /**
     * Builds the API service with the current login token and resets the static clubId and mClub.
     * When the Intent has no id, clubId stays -1 and the fetch still requests -1.
     */
    private void initData() {
        apiService = RestClient.getClubApiService(DidaLoginUtils.getToken());
        clubId = INVALID_ID;
        mClub = null;
        if (getIntent() != null)
            clubId = getIntent().getLongExtra(PARAM_CLUB_ID, INVALID_ID);
    }

    /**
     * Requests the club by the static clubId. It builds a fresh service with the current token on
     * each call, so a refetch after logging in uses the new token.
     */
    private void fetchClubDetail() {
        ClubApiService api = RestClient.getClubApiService(DidaLoginUtils.getToken());

        if (waitingDlg == null) {
            waitingDlg = DidaDialogUtils.showWaitingDialog(this);
        } else {
            if (!waitingDlg.isShowing()) {
                waitingDlg.show();
            }
        }

        // The result is delivered on the main thread, so the subscriber can touch views directly.
        api.getClubDetail(clubId).compose(RxJavaHelper.<ResponseGetClubDetail>observeOnMainThread())
                .subscribe(new RxSubscriber<ResponseGetClubDetail>(this) {
                    @Override
                    public void onSuccess(ResponseGetClubDetail response) {
                        if (waitingDlg != null && waitingDlg.isShowing()) {
                            waitingDlg.dismiss();
                        }
                        // A null response leaves mClub and the view unchanged. Otherwise the club
                        // is stored, shown, and its win and loss counts are copied to the static
                        // fields.
                        if (response != null) {
                            mClub = response.getItem();
                            showClubDetail();
                            winCnt = mClub.getWinCnt();
                            loseCnt = mClub.getLoseCnt();
                        }
                        // Runs after every successful fetch, including refetches after edit
                        // events, login or quitting, so a non-zero PARAM_CLUB_PIC extra reopens
                        // the picture screen each time. It passes memberRole, which was just
                        // refreshed above.
                        if (ClubDetailActivity.this.getIntent().getLongExtra(PARAM_CLUB_PIC, 0) != 0) {
                            Intent intent = new Intent(ClubDetailActivity.this, TrajectorDetailActivity.class);
                            intent.putExtra(TrajectorDetailActivity.TRAJECTORID, ClubDetailActivity.this.getIntent().getLongExtra(PARAM_CLUB_PIC, 0l));
                            intent.putExtra(TrajectorDetailActivity.MEMBERROLE, memberRole);
                            startActivity(intent);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // super.onError does the base subscriber's error handling; this override
                        // only adds closing the waiting dialog.
                        super.onError(e);
                        if (waitingDlg != null && waitingDlg.isShowing()) {
                            waitingDlg.dismiss();
                        }
                    }
                });
    }

    /**
     * Does nothing while mClub is null. The poster is replaced only when its URL is non-empty,
     * while the logo is always handed to displayPortrait.
     */
    private void showClubDetail() {
        if (mClub != null) {
            String groupImageUrl = mClub.getGroupPictureUrl();
            if (!TextUtils.isEmpty(groupImageUrl)) {
                ImageLoader.getInstance().display(sdvClubPoster, groupImageUrl);
            }
            //设置ClubLogo
            ImageLoader.getInstance().displayPortrait(sdvClubLogo, mClub.getPictureUrl());
            //保存角色
            memberRole = mClub.getMemberRole();
            tvName.setText(mClub.getName());
            tvNotice.setText(mClub.getNotice());
            // Non-members see the join button and members see the share button;
            // handleApplyJoinClub makes the same swap after a successful application.
            if ((!mClub.isClubMember())) {
                llApplyJoin.setVisibility(View.VISIBLE);
                llApplyShare.setVisibility(View.GONE);
            } else {
                llApplyJoin.setVisibility(View.GONE);
                llApplyShare.setVisibility(View.VISIBLE);
            }
            // Role -1 hides chat, exit, more and edit. Roles 0 and 1 show chat and exit and hide
            // edit, leaving more as it was. Role 2 shows chat, more and edit and hides exit. Any
            // other value changes none of these.
            switch (mClub.getMemberRole()) {
                case (-1):
                    if (chat != null) {
                        chat.setVisibility(View.GONE);
                    }
                    if (exit != null) {
                        exit.setVisibility(View.GONE);
                    }
                    if (more != null) {
                        more.setVisibility(View.GONE);
                    }
                    if (edit != null) {
                        edit.setVisibility(View.GONE);
                    }
                    break;
                case (0):
                    if (chat != null) {
                        chat.setVisibility(View.VISIBLE);
                    }
                    if (exit != null) {
                        exit.setVisibility(View.VISIBLE);
                    }
                    if (edit != null) {
                        edit.setVisibility(View.GONE);
                    }
                    break;
                case (1):
                    if (chat != null) {
                        chat.setVisibility(View.VISIBLE);
                    }
                    if (exit != null) {
                        exit.setVisibility(View.VISIBLE);
                    }
                    if (edit != null) {
                        edit.setVisibility(View.GONE);
                    }
                    break;
                case (2):
                    if (chat != null) {
                        chat.setVisibility(View.VISIBLE);
                    }
                    if (exit != null) {
                        exit.setVisibility(View.GONE);
                    }
                    if (more != null) {
                        more.setVisibility(View.VISIBLE);
                    }
                    if (edit != null) {
                        edit.setVisibility(View.VISIBLE);
                    }
                    break;
            }
        }

    }

    @Override
    public void onClick(View v) {
        // Single click handler for the header, tabs, join and share buttons, and the popup's edit
        // and exit entries.
        switch (v.getId()) {
            case R.id.iv_club_detail_back:
                finish();
                break;
            case R.id.menu_club_detail_more:
                showPopup();
                break;
            case R.id.menu_club_detail_chat:
                // The title falls back to an empty string, but the chat only opens when mClub is
                // non-null. The group id is "club" followed by the club id, e.g. id 42 gives
                // "club42".
                String title = "";
                if (mClub != null) {
                    title = mClub.getName();
                }

                if (RongIM.getInstance() != null && mClub != null)
                    RongIM.getInstance().startGroupChat(this, "club" + mClub.getId(), title);
                break;
            case R.id.menu_club_detail_edit_team_history:
                FragmentManager manager = getSupportFragmentManager();
                // Assumes the fragment manager's list has the history fragment at index 3. A
                // different order or a shorter list makes the cast or the get throw.
                FragmentClubHistory fragmentClubHistory = (FragmentClubHistory) manager.getFragments().get(TAB_GAME_HISTORY);
                Intent intentClubHistory = new Intent(this, CreateClubHistoryActivity.class);
                intentClubHistory.putExtra(PARAM_CLUB_ID, clubId);
                intentClubHistory.putExtra(PARAM_CLUB_HISTORY, fragmentClubHistory.getClubHistoryDetail());
                intentClubHistory.putExtra("param_is_edit_club_history", true);
                startActivity(intentClubHistory);
                break;
            case R.id.rl_tab_club_trajectory:
                viewPager.setCurrentItem(TAB_GAME_TRAJECTOR);
                break;
            case R.id.rl_tab_club_life:
                viewPager.setCurrentItem(TAB_GAME_LIFE);
                break;
            case R.id.rl_tab_club_member:
                viewPager.setCurrentItem(TAB_GAME_MEMBER);
                break;
            case R.id.rl_tab_club_history:
                viewPager.setCurrentItem(TAB_GAME_HISTORY);
                break;
            case R.id.ll_apply_share:
                shareClub();
                break;
            case R.id.ll_apply_join:
                // Logged-out users are sent to login; onActivityResult refetches the club when a
                // RESULT_OK with REQUEST_LOGIN_CODE comes back.
                if (DidaLoginUtils.isLogin()) {
                    handleApplyJoinClub();
                } else {
                    DidaLoginUtils.login(this);
                }
                break;
            case R.id.menu_club_detail_edit:
                // The edit entry acts only for role 2 and passes the whole club to the edit
                // screen. The popup is dismissed either way.
                if (getRole() == 2) {
                    Intent intent1 = new Intent(this, CreateClubActivity.class);
                    intent1.putExtra("PARAM_CLUB_INSTANCE", mClub);
                    startActivity(intent1);
                }
                mPopupWindow.dismiss();
                break;
            case R.id.menu_club_detail_exit:
                // Only roles 0 and 1 get the confirm dialog. Confirming dismisses it and calls
                // kickOutClub, which quits with the current user's id.
                if (getRole() == 1 || getRole() == 0) {
                    DidaDialogUtils.showMessageBox(this, getResources().getString(R.string.club_detail_exit), null, null, null, new DidaDialogUtils.OnClickListener() {
                        @Override
                        public void onClick(Dialog dialog) {
                            if (dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            kickOutClub();
                        }
                    }, null);
                }
                mPopupWindow.dismiss();
                break;
            default:
                break;
        }
    }

    private void showPopup() {
        // Inflates a new popup on every call and rebinds the edit and exit fields to its views, so
        // later showClubDetail calls affect this popup's entries.
        View contentView = LayoutInflater.from(this).inflate(R.layout.club_detail_more, null);
        mPopupWindow = new PopupWindow(contentView, ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT, true);
        edit = (TextView) contentView.findViewById(R.id.menu_club_detail_edit);
        exit = (TextView) contentView.findViewById(R.id.menu_club_detail_exit);
        // Role 2 sees only edit, every other role sees only exit; onClick checks the role again
        // before acting.
        if (getRole() == 2) {
            edit.setVisibility(View.VISIBLE);
            exit.setVisibility(View.GONE);
        } else {
            edit.setVisibility(View.GONE);
            exit.setVisibility(View.VISIBLE);
        }
        edit.setOnClickListener(this);
        exit.setOnClickListener(this);
        // Dims the whole activity window while the popup is open; the dismiss listener below
        // restores full opacity.
        backgroundAlpha(0.5f);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setOutsideTouchable(true);
        // 设置弹出窗体的背景
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        // Touches outside the popup dismiss it and are consumed; all other touches pass through
        // normally.
        mPopupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    mPopupWindow.dismiss();
                    return true;
                }
                return false;
            }
        });
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
            }
        });
        // Anchored below the more icon, which is also what opens it.
        mPopupWindow.showAsDropDown(more);
    }

    /**
     * Sets the alpha of the activity's own window: 0.5 dims everything behind the popup and 1
     * restores it.
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getWindow().setAttributes(lp);
    }

    /**
     * Logs an analytics event, builds the share content from mClub and shows the share dialog. It
     * is reached from the share button and from the post-creation prompt, which can appear before
     * the first fetch finishes.
     */
    private void shareClub() {
        UmengManager.getInstance().customEvent(getApplicationContext(), "game_detail_share");
        Share share = ShareUtils.getShareClub(mClub);
        DialogUtil.showShareDialog(ClubDetailActivity.this, share);
    }

    /**
     * With true, the edit-history icon shows only for role 2, and chat and more show for every
     * role. With false, role -1 hides chat and more, other roles show both, and edit-history is
     * hidden. onPageSelected passes false for every tab.
     */
    private void showOperationButton(boolean isClubHistory) {
        Logger.i("devuser", "-------------" + isClubHistory);
        if (isClubHistory) {
            if (getRole() == 2) {
                if (editHistory != null) {
                    editHistory.setVisibility(View.VISIBLE);
                }
            } else {
                if (editHistory != null) {
                    editHistory.setVisibility(View.GONE);
                }
            }
            if (chat != null) {
                chat.setVisibility(View.VISIBLE);
            }
            if (more != null) {
                more.setVisibility(View.VISIBLE);
            }
        } else {
            if (getRole() == -1) {
                if (chat != null) {
                    chat.setVisibility(View.GONE);
                }
                if (more != null) {
                    more.setVisibility(View.GONE);
                }
            } else {
                if (more != null) {
                    more.setVisibility(View.VISIBLE);
                }
                if (chat != null) {
                    chat.setVisibility(View.VISIBLE);
                }
            }
            if (editHistory != null) {
                editHistory.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 申请入队
     */
    private void handleApplyJoinClub() {
        // Sends an empty request body. On success the join button is swapped for share and a
        // confirmation alert shows; on error only the waiting dialog is closed after the base
        // handling.
        RequestEmpty requestEmpty = new RequestEmpty();
        if (waitingDlg == null) {
            waitingDlg = DidaDialogUtils.showWaitingDialog(this);
        } else {
            if (!waitingDlg.isShowing()) {
                waitingDlg.show();
            }
        }
        apiService.applyToJoinClub(clubId, requestEmpty).compose(RxJavaHelper.<Result<String>>observeOnMainThread())
                .subscribe(new RxSubscriber<Result<String>>(this) {
                    @Override
                    public void onSuccess(Result<String> result) {
                        if (waitingDlg != null && waitingDlg.isShowing()) {
                            waitingDlg.dismiss();
                        }
                        llApplyJoin.setVisibility(View.GONE);
                        llApplyShare.setVisibility(View.VISIBLE);
                        DidaDialogUtils.showAlert(ClubDetailActivity.this, "加入申请已发出");
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        if (waitingDlg != null && waitingDlg.isShowing()) {
                            waitingDlg.dismiss();
                        }
                    }
                });
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * The selected tab's header text is disabled, which serves as its selected look, and its
     * indicator is shown. The other three headers are enabled with their indicators hidden, and
     * then the toolbar icons are refreshed.
     */
    @Override
    public void onPageSelected(int position) {
        switch (position) {
            case TAB_GAME_TRAJECTOR:
                tvClubTrajectory.setEnabled(false);
                vTrajectorySelector.setVisibility(View.VISIBLE);
                tvClubLife.setEnabled(true);
                vLifeSelector.setVisibility(View.GONE);
                tvClubMember.setEnabled(true);
                vMemberSelector.setVisibility(View.GONE);
                tvClubHistory.setEnabled(true);
                vHistorySelector.setVisibility(View.GONE);
                showOperationButton(false);
                break;
            case TAB_GAME_LIFE:
                tvClubTrajectory.setEnabled(true);
                vTrajectorySelector.setVisibility(View.GONE);
                tvClubLife.setEnabled(false);
                vLifeSelector.setVisibility(View.VISIBLE);
                tvClubMember.setEnabled(true);
                vMemberSelector.setVisibility(View.GONE);
                tvClubHistory.setEnabled(true);
                vHistorySelector.setVisibility(View.GONE);
                showOperationButton(false);

                break;
            case TAB_GAME_MEMBER:
                tvClubTrajectory.setEnabled(true);
                vTrajectorySelector.setVisibility(View.GONE);
                tvClubLife.setEnabled(true);
                vLifeSelector.setVisibility(View.GONE);
                tvClubMember.setEnabled(false);
                vMemberSelector.setVisibility(View.VISIBLE);
                tvClubHistory.setEnabled(true);
                vHistorySelector.setVisibility(View.GONE);
                showOperationButton(false);

                break;
            case TAB_GAME_HISTORY:
                tvClubTrajectory.setEnabled(true);
                vTrajectorySelector.setVisibility(View.GONE);
                tvClubLife.setEnabled(true);
                vLifeSelector.setVisibility(View.GONE);
                tvClubMember.setEnabled(true);
                vMemberSelector.setVisibility(View.GONE);
                tvClubHistory.setEnabled(false);
                vHistorySelector.setVisibility(View.VISIBLE);
                showOperationButton(false);
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are handled. A login result refetches and returns before super is
        // called. Any other OK result must carry a non-null Intent, since its extra is read
        // directly.
        if (resultCode == RESULT_OK) {
            if (requestCode == DidaLoginUtils.REQUEST_LOGIN_CODE) {
                fetchClubDetail();
                return;
            }
            if (data.getSerializableExtra("chat_game_detail") != null) {
                // The game is handed to the worker thread through mUploadHandler rather than
                // handled on the main thread.
                mUploadHandler.post(new MyRunnable((Game) data.getSerializableExtra("chat_game_detail")));
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Forwards a game into the club's group chat. It formats the date, time and address into the
     * content string, then opens the group chat and sends a rich message keyed by the game id.
     */
    class MyRunnable implements Runnable {

        Game game;

        public MyRunnable(Game game) {
            this.game = game;
        }

        @Override
        public void run() {
            // A missing game sends nothing. mClub is read below without a check, so it must
            // already be loaded.
            if (game == null) {
                return;
            }
            String title = mClub.getName();
            String content = ClubDetailActivity.this.getResources()
                    .getString(R.string.str_game_rich_message_content, game.getBeginDate(),
                            game.getBeginTime(),
                            game.getAddress());

            // The game id is turned into a string by concatenation, e.g. 7 becomes "7"; the last
            // argument is an empty string.
            DidaRichContentMessage didaRichContentMessage = new DidaRichContentMessage(game.getId() + "",
                    title, game.getCategory(), content, game.getPictureUrl(),
                    "");
            if (RongIM.getInstance() != null) {
                RongIM.getInstance().startGroupChat(ClubDetailActivity.this, "club" + mClub.getId(), title);
                // Sent to the same "club" + id group that was just opened. Both callbacks are
                // empty, so success or failure of the send is not reported.
                RCManager.getInstance().sendMessage(Conversation.ConversationType.GROUP, "club" + mClub.getId(),
                        didaRichContentMessage, null, new MessageCallback() {
                            @Override
                            public void onSuccess() {

                            }

                            @Override
                            public void onError() {

                            }
                        });

            }
        }
    }

    /**
     * Quits the club as the current user. On success it posts REFRESHCLUBMEMBER, shows a toast and
     * refetches, which updates the role, the join and share buttons and the icons; on failure it
     * shows the failure toast after the base error handling.
     */
    private void kickOutClub() {
        apiService.KickOutOrQuitClub(clubId, DidaLoginUtils.getCurrentID())
                .compose(RxJavaHelper.<Result<String>>observeOnMainThread())
                .subscribe(new RxSubscriber<Result<String>>(ClubDetailActivity.this) {
                    @Override
                    public void onSuccess(Result<String> stringResult) {
                        EventBus.getDefault().post(ClubActionEvent.REFRESHCLUBMEMBER);
                        Toast.makeText(ClubDetailActivity.this, R.string.club_member_function_kickout_success, Toast.LENGTH_SHORT).show();
                        fetchClubDetail();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        Toast.makeText(ClubDetailActivity.this, R.string.club_member_function_kickout_failure, Toast.LENGTH_SHORT).show();
                    }
                });
    }
}
