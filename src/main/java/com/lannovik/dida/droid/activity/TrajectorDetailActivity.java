/*
 * Shows the detail of one trajectory image: the image, its description, praise and comment counts,
 * and a comment list below. onCreate reads the trajectory id and the viewer's member role from the
 * Intent, builds a list header, then requests the detail and the first comment page at the same
 * time. The trajectorDetail field is filled by getTrajectorDetail and is later read by the praise,
 * comment and delete handlers. Every server call delivers its result on the main thread through
 * RxJavaHelper. Each successful change is broadcast as a ClubActionEvent on EventBus so other
 * screens can update.
 */
package com.lannovik.dida.droid.activity;

import android.app.ActionBar;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.adapter.TrajectorCommentAdapter;
import com.lannovik.dida.droid.app.App;
import com.lannovik.dida.droid.app.DidaBaseActivity;
import com.lannovik.dida.droid.bean.ClubTrajector;
import com.lannovik.dida.droid.bean.Contact;
import com.lannovik.dida.droid.bean.TrajectorComment;
import com.lannovik.dida.droid.bean.TrajectorDetail;
import com.lannovik.dida.droid.eventbus.ClubActionEvent;
import com.lannovik.dida.droid.rest.RestClient;
import com.lannovik.dida.droid.rest.Result;
import com.lannovik.dida.droid.rest.RxJavaHelper;
import com.lannovik.dida.droid.rest.RxSubscriber;
import com.lannovik.dida.droid.rest.model.RequestEmpty;
import com.lannovik.dida.droid.rest.model.RequestTrajectorComment;
import com.lannovik.dida.droid.rest.model.ResponseTrajector;
import com.lannovik.dida.droid.rest.model.ResponseTrajectorComment;
import com.lannovik.dida.droid.rest.model.ResponseTrajectoryComment;
import com.lannovik.dida.droid.rest.service.ClubApiService;
import com.lannovik.dida.droid.thirdplatform.fresco.ImageLoader;
import com.lannovik.dida.droid.util.DeviceUtils;
import com.lannovik.dida.droid.util.DidaDialogUtils;
import com.lannovik.dida.droid.util.DidaLoginUtils;
import com.lannovik.dida.droid.util.KeyboardManager;
import com.lannovik.dida.droid.util.Logger;
import com.lannovik.dida.droid.widget.PraiseAnimatorDelegate;

import io.rong.eventbus.EventBus;

import java.util.List;

public class TrajectorDetailActivity extends DidaBaseActivity implements View.OnClickListener, AdapterView.OnItemLongClickListener {
    /**
     * Intent extra key for the trajectory id; the id is read with -1 as the default when the extra
     * is absent.
     */
    public static String TRAJECTORID = "TrajectorId";
    /**
     * Intent extra key for the viewer's role in the club; roles 1 and 2 may delete the image and
     * any comment.
     */
    public static String MEMBERROLE = "memberRole";
    /**
     * Built in onCreate with the token current at that time; postComment and addPraise rebuild it
     * so a token obtained by logging in later is used.
     */
    ClubApiService apiService;
    Button btSubmint;
    /**
     * Null until getTrajectorDetail succeeds; the praise listener that reads it is installed only
     * in that success callback.
     */
    TrajectorDetail trajectorDetail;
    SimpleDraweeView sdvDetailImage;
    TextView tvDescribe;
    TextView tvDelete;
    private LinearLayout llPraise;
    /**
     * 闭环赞
     */
    private ImageView ivNotPraise;
    /**
     * 闭环赞
     */
    private ImageView ivPraise;

    /**
     * 闭环赞
     */
    TextView tvTrajectorPraise;
    TextView tvCommentCnt;
    ListView lv;
    /**
     * Trajectory id from the Intent, or -1 if the extra was missing; every API call on this screen
     * uses it or the detail's own id.
     */
    private long id;
    private ClubTrajector clubTrajector;
    /**
     * -1 when not passed; only the values 1 and 2 grant delete rights here.
     */
    int memberRole;

    /**
     * Adapter indices sit one below ListView positions because of the single header view, hence
     * the position - 1 lookups further down.
     */
    TrajectorCommentAdapter commentAdapter = null; // 评论列表


    EditText et_comment_content = null; // 评论输入框
    View headerView;
    /**
     * Created lazily by the first deleteTrajector call and shown again on later calls instead of
     * building a new dialog.
     */
    private Dialog waitingDlg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.activity_trajector_detail);
        lv = (ListView) findViewById(R.id.lv_trajector_comments);
        et_comment_content = (EditText) findViewById(R.id.et_comment_content);
        btSubmint = (Button) findViewById(R.id.bt_submit_comment);
        btSubmint.setOnClickListener(this);

        headerView = View.inflate(this, R.layout.list_header_trajector_detail, null);
        sdvDetailImage = (SimpleDraweeView) headerView.findViewById(R.id.sdv_trajector_detail_image);
        tvDescribe = (TextView) headerView.findViewById(R.id.tv_trajector_detail_descript);
        tvDelete = (TextView) headerView.findViewById(R.id.tv_trajector_detail_delete);
        tvDelete.setOnClickListener(this);
        tvCommentCnt = (TextView) headerView.findViewById(R.id.tv_trajector_detail_comment);
        llPraise = (LinearLayout) headerView.findViewById(R.id.ll_trajector_detail_praise);
        llPraise.setOnClickListener(this);
        ivPraise = (ImageView) headerView.findViewById(R.id.iv_trajector_detali_praise);
        ivNotPraise = (ImageView) headerView.findViewById(R.id.iv_trajector_detail_not_praise);
        tvTrajectorPraise = (TextView) headerView.findViewById(R.id.tv_trajector_detail_praise);
        commentAdapter = new TrajectorCommentAdapter(this, R.layout.list_item_comment);
        // The header goes first: older ListView versions reject headers added after an adapter.
        lv.addHeaderView(headerView);
        lv.setAdapter(commentAdapter);

        lv.setOnItemLongClickListener(this);
        // The token is read only once here; methods that need a fresh login rebuild the service
        // themselves.
        apiService = RestClient.getClubApiService(DidaLoginUtils.getToken());
        if (getIntent() != null) {
            id = getIntent().getLongExtra(TRAJECTORID, -1);
            memberRole = getIntent().getIntExtra(MEMBERROLE, -1);
            // The detail and the comment page are requested in parallel, and either response may
            // arrive first.
            getTrajectorDetail();
            getTrajectorComment(1);
        }
    }

    /**
     * Fetches a page of 10 comments and appends it to the adapter with addListData; only page 1 is
     * requested in this class.
     */
    private void getTrajectorComment(int page) {
        apiService.getTrajectorComment(id, page,10).compose(RxJavaHelper.<ResponseTrajectorComment>observeOnMainThread())
                .subscribe(new RxSubscriber<ResponseTrajectorComment>(this) {
                    @Override
                    public void onSuccess(ResponseTrajectorComment responseTrajectorComment) {
                        List<TrajectorComment> list = responseTrajectorComment.getItems();
                        commentAdapter.addListData(list);
                    }
                });
    }

    /**
     * Fills trajectorDetail and binds every header widget from it. deleteComment also calls it
     * again so the header shows the server's counts after a deletion.
     */
    private void getTrajectorDetail() {
        apiService.getTrajectorDetail(id).compose(RxJavaHelper.<ResponseTrajector>observeOnMainThread())
                .subscribe(new RxSubscriber<ResponseTrajector>(this) {
                    @Override
                    public void onSuccess(ResponseTrajector responseTrajector) {
                        trajectorDetail = responseTrajector.getItem();
                        // The image width is the screen width minus 32 dp of margin. For example,
                        // on a 1080 px wide screen where 32 dp converts to 96 px, the image is
                        // displayed at 984 px.
                        int width = DeviceUtils.getWidthPixels() - DeviceUtils
                                .dp2px(App.getInstance().getContext(),32);
                        ImageLoader.getInstance().display(sdvDetailImage, trajectorDetail.getPath(), width, new ImageLoader.LoadCallbackListener() {
                            @Override
                            public void onFinish() {
                                    // The click-through to the full-screen viewer is attached only
                                    // after the image finishes loading, so a tap before that does
                                    // nothing.
                                    sdvDetailImage.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            gotoImagView(trajectorDetail.getPath());
                                        }
                                    });
                            }
                        });
                        String description = trajectorDetail.getDescription();
                        // A null or empty description hides the text view completely instead of
                        // leaving a blank line.
                        if (TextUtils.isEmpty(description)) {
                            tvDescribe.setVisibility(View.GONE);
                        } else {
                            tvDescribe.setVisibility(View.VISIBLE);
                            tvDescribe.setText(description);
                        }
                        tvCommentCnt.setText(String.valueOf(trajectorDetail.getCommentCnt()));
                        tvTrajectorPraise.setText(String.valueOf(trajectorDetail.getRecommendCnt()));
                        if (trajectorDetail.isRecommend()) {
                            ivNotPraise.setVisibility(View.GONE);
                            ivPraise.setVisibility(View.VISIBLE);
                        } else {
                            ivNotPraise.setVisibility(View.VISIBLE);
                            ivPraise.setVisibility(View.GONE);
                        }

                        // Replaces the activity-level listener set in onCreate. The activity's
                        // onClick has no case for this layout, so taps before the detail loads are
                        // ignored and praise never runs with a null trajectorDetail.
                        llPraise.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (DidaLoginUtils.isLogin()) {
                                    praise(v);
                                } else {
                                    DidaLoginUtils.login(TrajectorDetailActivity.this);
                                }
                            }
                        });
                        // The delete link is shown to club roles 1 or 2, or to the user who
                        // created the trajectory.
                        if (memberRole == 1 || memberRole == 2 || trajectorDetail.getCreator() == DidaLoginUtils
                                .getCurrentID
                                        ()) {
                            tvDelete.setVisibility(View.VISIBLE);
                        } else {
                            tvDelete.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        Logger.i("详情获取失败：" + e.getMessage());

                    }
                });
    }

    /**
     * The viewer takes arrays of URLs and a start index, so the single path is wrapped in
     * one-element arrays with index 0. An empty path opens nothing.
     */
    private void gotoImagView(String path) {
        if (!TextUtils.isEmpty(path)) {
            String[] urls = new String[1];
            String[] preview_urls = new String[1];
            urls[0] = path;
            preview_urls[0] = path;
            Intent intent = new Intent(this, ImageViewerActivity.class);
            intent.putExtra("param_urls", urls);
            intent.putExtra("param_index", 0);
            intent.putExtra("preview_url", preview_urls);
            intent.putExtra("param_is_dynamic", true);
            startActivity(intent);
        }
    }

    @Override
    public void onClick(View v) {
        // Handles the submit button and the delete link; the praise layout is handled by its own
        // listener once the detail has loaded.
        switch (v.getId()) {
            case R.id.bt_submit_comment: {
                if (DidaLoginUtils.isLogin()) {
                    // Trimming makes a comment made only of spaces count as empty and be rejected
                    // below.
                    String message = et_comment_content.getText().toString().trim();

                    if (TextUtils.isEmpty(message)) {
                        Toast.makeText(this, "请输入评论内容", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // 先将发布按钮改成不可点击状态，防止快速点击发送多条信息
                    btSubmint.setClickable(false);

                    // The button disabled above is made clickable again in both the success and
                    // error callbacks of postComment.
                    postComment(message);
                    KeyboardManager.hideKeyboard(this, et_comment_content);
                } else {
                    // A logged-out user is sent to log in instead of posting, and the typed text
                    // stays in the box.
                    DidaLoginUtils.login(this);
                }
                break;
            }
            case R.id.tv_trajector_detail_delete: {
                // Deletion runs only from the confirm callback of the message box, never directly
                // from the click.
                DidaDialogUtils.OnClickListener onClickListener = new DidaDialogUtils.OnClickListener() {
                    @Override
                    public void onClick(Dialog dialog) {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        deleteTrajector();
                    }
                };
                DidaDialogUtils.showMessageBox(this, "删除这张图片？", null, null, null, onClickListener, null);
                break;
            }
        }

    }

    /**
     * Shows the waiting dialog, deletes the trajectory and dismisses the dialog whichever way the
     * call ends. On success it broadcasts DELETETRAJECTOR and closes the screen, since there is
     * nothing left to show.
     */
    private void deleteTrajector() {
        if (waitingDlg == null) {
            waitingDlg = DidaDialogUtils.showWaitingDialog(TrajectorDetailActivity.this);
        } else if (waitingDlg != null && !waitingDlg.isShowing()) {
            waitingDlg.show();
        }
        apiService.deleteTrajector(id).compose(RxJavaHelper.<Result<String>>observeOnMainThread())
                .subscribe(new RxSubscriber<Result<String>>(this) {
                    @Override
                    public void onSuccess(Result<String> stringResult) {
                        if (waitingDlg != null && waitingDlg.isShowing()) {
                            waitingDlg.dismiss();
                        }
                        EventBus.getDefault().post(ClubActionEvent.DELETETRAJECTOR);
                        Toast.makeText(TrajectorDetailActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
                        finish();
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

    /**
     * 发送评论到服务器
     *
     * @param message
     */
    private void postComment(final String message) {
        if (TextUtils.isEmpty(message)) {
            Toast.makeText(TrajectorDetailActivity.this, "请输入评论内容", Toast.LENGTH_LONG).show();
            return;
        }
        // The request carries only the message text; the trajectory is identified by the id in the
        // call.
        RequestTrajectorComment requestTrajectorComment = new RequestTrajectorComment();
        requestTrajectorComment.setMessage(message);
        // Rebuilt with the current token because the user may have logged in after onCreate built
        // the first service.
        apiService = RestClient.getClubApiService(DidaLoginUtils.getToken());
        apiService.postTrajectorComment(id, requestTrajectorComment).compose(RxJavaHelper
                .<ResponseTrajectoryComment>observeOnMainThread()).subscribe(new RxSubscriber<ResponseTrajectoryComment>(this) {
            @Override
            public void onSuccess(ResponseTrajectoryComment response) {

                btSubmint.setClickable(true);
                // Position 1 is the first row under the header, where the new comment is inserted
                // below.
                lv.setSelection(1);
                et_comment_content.setText(null);
                if (trajectorDetail != null) {
                    // The count is updated locally instead of refetched. For example, 4 becomes 5
                    // on screen and in trajectorDetail, so a second comment shows 6.
                    tvCommentCnt.setText(""+ (trajectorDetail.getCommentCnt() + 1));
                    trajectorDetail.setCommentCnt(trajectorDetail.getCommentCnt() + 1);
                }
                EventBus.getDefault().post(ClubActionEvent.COMMENT);

                // Builds the new row locally from the logged-in contact, the typed message and the
                // id returned by the server. It goes in at adapter index 0, so it appears at the
                // top without reloading the list.
                Contact contact = DidaLoginUtils.getContact();
                TrajectorComment comment = new TrajectorComment();
                comment.setId(response.getItem().getId());
                comment.setCommenter(DidaLoginUtils.getCurrentID());
                comment.setCommenterName(contact.getDisplayName());
                comment.setCommenterPictureUrl(contact.getPictureUrl());
                comment.setMessage(message);
                comment.setVerifyType(contact.getVerifyType());
                commentAdapter.addItem(0, comment);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                btSubmint.setClickable(true);
                Toast.makeText(TrajectorDetailActivity.this, "发送失败", Toast.LENGTH_SHORT).show();
                Logger.i("发送失败：" + e.getMessage());
            }
        });
    }

    /**
     * Disables the praise layout until the request finishes, so repeated taps cannot send
     * overlapping requests. The view passed in is the praise layout itself, and the two icons are
     * found inside it. The current isRecommend flag decides whether this call adds or removes the
     * praise.
     */
    private void praise(final View view) {
        llPraise.setEnabled(false);
        final View praiseView = view.findViewById(R.id.iv_trajector_detali_praise);
        final View notPraiseView = view.findViewById(R.id.iv_trajector_detail_not_praise);
        final RequestEmpty requestEmpty = new RequestEmpty();
        if (trajectorDetail.isRecommend()) {
            deletePpraise(trajectorDetail, view, praiseView, notPraiseView);
        } else {
            addPraise(trajectorDetail, view, praiseView, notPraiseView, requestEmpty);
        }

    }

    /**
     * On success it decrements the count (for example 7 becomes 6), clears the flag and swaps the
     * icons with no animation. On error only the layout is re-enabled, so the previous state stays
     * on screen.
     */
    private void deletePpraise(final TrajectorDetail trajectorDetail, final View view, final
    View praiseView, final View notPraiseView) {
        apiService.deletePraise(trajectorDetail.getId()).compose(RxJavaHelper.<Result<String>>observeOnMainThread()).subscribe(new RxSubscriber<Result<String>>(this) {
            @Override
            public void onSuccess(Result<String> s) {
                EventBus.getDefault().post(ClubActionEvent.DELETEPRAISE);
                view.setEnabled(true);
                tvTrajectorPraise.setText(""+(trajectorDetail.getRecommendCnt() - 1));
                trajectorDetail.setRecommendCnt(trajectorDetail.getRecommendCnt() - 1);
                trajectorDetail.setIsRecommend(false);
                ivNotPraise.setVisibility(View.VISIBLE);
                ivPraise.setVisibility(View.GONE);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                view.setEnabled(true);
            }
        });
    }

    private void addPraise(final TrajectorDetail trajectorDetail, final View view, final View praiseView, final
    View notPraiseView, final RequestEmpty requestEmpty) {
        // Rebuilt with the current token, as in postComment, before the praise is sent.
        apiService = RestClient.getClubApiService(DidaLoginUtils.getToken());
        apiService.praise(trajectorDetail.getId(), requestEmpty).compose(RxJavaHelper.<Result<String>>observeOnMainThread()).subscribe(new RxSubscriber<Result<String>>(this) {
            @Override
            public void onSuccess(Result<String> s) {
                // The counter, the flag, the icons and the re-enabling of the layout are all
                // updated inside the animator's callback rather than right after the server
                // answers.
                new PraiseAnimatorDelegate(praiseView,notPraiseView,new PraiseAnimatorDelegate.Callback() {
                    @Override
                    public void callback() {
                        EventBus.getDefault().post(ClubActionEvent.ADDPRAISE);
                        view.setEnabled(true);
                        tvTrajectorPraise.setText(""+(trajectorDetail.getRecommendCnt() + 1));
                        trajectorDetail.setRecommendCnt(trajectorDetail.getRecommendCnt() + 1);
                        trajectorDetail.setIsRecommend(true);
                        ivNotPraise.setVisibility(View.GONE);
                        ivPraise.setVisibility(View.VISIBLE);
                    }
                }).start();
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                // On failure the layout is re-enabled and nothing else changes, so the praise
                // state on screen stays as it was.
                view.setEnabled(true);
            }
        });

    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
        int headerViewsCount = lv.getHeaderViewsCount();
        // Subtracting the header count turns a ListView position into an adapter index. For
        // example, with one header, position 3 maps to index 2.
        int realPosition = position - headerViewsCount;
        // A missing contact is treated as logged out, and the user is sent to log in instead of
        // opening the delete prompt.
        if (DidaLoginUtils.getContact() == null) {
            DidaLoginUtils.login(this);
        } else {
            final long userId = DidaLoginUtils.getContact().getId();
            Logger.i("xinghao", "------userId--------" + userId + "-------position--------" + (position));
            if (commentAdapter == null) {
                return false;
            }
            // A negative index means the header itself was long-pressed, and no comment is looked
            // up.
            if (realPosition < 0 || realPosition > commentAdapter.getCount() - lv.getFooterViewsCount()) {
                return false;
            }
            // position - 1 equals realPosition here because exactly one header is added in
            // onCreate.
            final TrajectorComment comment = commentAdapter.getItem(position - 1);
            Logger.i("xinghao", "------comment--------" + comment.toString());
            if (comment != null) {
                // A comment may be deleted by its author or by club roles 1 or 2; others get no
                // prompt.
                if (userId == comment.getCommenter() || memberRole == 1 || memberRole == 2) {
                    DidaDialogUtils.OnClickListener onClickListener = new DidaDialogUtils
                            .OnClickListener() {
                        @Override
                        public void onClick(Dialog dlg) {
                            if (dlg.isShowing()) {
                                dlg.dismiss();
                            }
                            deleteComment(comment, position);
                        }
                    };
                    DidaDialogUtils.showMessageBox(this, "删除这条评论", null, null, null, onClickListener, null);
                }
            }
        }
        return false;
    }

    /**
     * Receives the ListView position and removes adapter index position - 1 after the server
     * confirms. The header count is first set to the detail count minus one, then
     * getTrajectorDetail replaces it and the other header values with the server's numbers.
     */
    private void deleteComment(final TrajectorComment comment, final int position) {
        Logger.i("xinghao", "--------------" + comment.getId());
        apiService.deleteTrajectorComment(comment.getId()).compose(RxJavaHelper
                .<Result<String>>observeOnMainThread()).subscribe(new RxSubscriber<Result<String>>(this) {
            @Override
            public void onSuccess(Result<String> s) {
                tvCommentCnt.setText(""+(trajectorDetail.getCommentCnt() - 1));
                if (clubTrajector != null)
                    clubTrajector.setCommentCnt(clubTrajector.getCommentCnt() - 1);
                EventBus.getDefault().post(ClubActionEvent.DELETETRAJECTORCOMMENT);
                commentAdapter.deleteItem(position - 1);
                getTrajectorDetail();
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
            }
        });
    }
}
