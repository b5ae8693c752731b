/*
 * Puts the dynamic's text, pictures and counts in a list header above the comment rows, then
 * fetches page 1 through a DynamicApiService built from the login token. The paging state (page,
 * isLoading, isLastPage) is shared between getDynamicDetail and onScroll, so only one page request
 * runs at a time. Praise and comment actions change local counters that showCounts redraws.
 * postDynamicEvent only broadcasts once dynamicDetail has been loaded. All results are observed on
 * the main thread, so these fields are only touched from that thread.
 */
package com.lannovik.dida.droid.activity;

import android.app.ActionBar;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.adapter.CommentAdapter;
import com.lannovik.dida.droid.app.DidaBaseActivity;
import com.lannovik.dida.droid.bean.Comment;
import com.lannovik.dida.droid.bean.DynamicContent;
import com.lannovik.dida.droid.bean.DynamicDetail;
import com.lannovik.dida.droid.eventbus.DynamicEvent;
import com.lannovik.dida.droid.rest.RestClient;
import com.lannovik.dida.droid.rest.Result;
import com.lannovik.dida.droid.rest.RxJavaHelper;
import com.lannovik.dida.droid.rest.RxSubscriber;
import com.lannovik.dida.droid.rest.model.RequestAddComment;
import com.lannovik.dida.droid.rest.model.RequestEmpty;
import com.lannovik.dida.droid.rest.model.RequestGetDynamicDetail;
import com.lannovik.dida.droid.rest.model.ResponseGetComment;
import com.lannovik.dida.droid.rest.service.DynamicApiService;
import com.lannovik.dida.droid.thirdplatform.fresco.ImageLoader;
import com.lannovik.dida.droid.util.DidaDialogUtils;
import com.lannovik.dida.droid.util.DidaLoginUtils;
import com.lannovik.dida.droid.util.KeyboardManager;

import io.rong.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 动态详情
 * One dynamic (text, pictures, praise and comment counts) with its comments below it. Opened from
 * the dynamic list with the dynamic's id in "PARAM_DYNAMIC_ID" and its owner's in "PARAM_USER_ID".
 * The detail call returns the dynamic with one page of comments; scrolling to the end loads the
 * next page. The user can praise or
 * unpraise it, see who praised it, open the pictures full screen and add comments. Changes are
 * posted as DynamicEvent so the list it came from updates its counts.
 */
public class DynamicDetailActivity extends DidaBaseActivity implements View.OnClickListener, AbsListView.OnScrollListener {

    /**
     * Intent extra keys. A missing dynamic id reads as -1 and stops every load.
     */
    public static final String PARAM_DYNAMIC_ID = "PARAM_DYNAMIC_ID";
    public static final String PARAM_USER_ID = "PARAM_USER_ID";

    /**
     * Comments per request. A returned page with fewer comments than this marks the last page.
     */
    private static final int PAGE_SIZE = 20;

    private long dynamicId;
    private DynamicApiService api;

    private ListView lvComments;
    private EditText etComment;
    private Button btnSend;
    private TextView tvContent;
    private LinearLayout llPictures;
    private TextView tvPraise;
    private TextView tvPraiseCount;
    private TextView tvCommentCount;
    private CommentAdapter commentAdapter;
    private Dialog waitingDlg;

    /** The loaded dynamic; null until the first page arrives. */
    private DynamicDetail dynamicDetail;
    /**
     * Local copies of the praise state and counts. They are seeded from the detail on page 1 and
     * afterwards changed in place by praise and comment actions, without a reload.
     */
    private boolean isRecommend;
    private int recommendCnt;
    private int commentCnt;

    /**
     * The last page whose comments were appended; the next scroll load asks for page + 1.
     */
    private int page = 1;
    /**
     * isLoading blocks overlapping detail requests, isLastPage stops further scroll loads, and
     * isPraising blocks a second praise request while one is pending.
     */
    private boolean isLoading;
    private boolean isLastPage;
    private boolean isPraising;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(R.string.dynamic_detail_title);
        }
        setContentView(R.layout.activity_dynamic_detail);

        lvComments = (ListView) findViewById(R.id.lv_dynamic_detail_comments);
        etComment = (EditText) findViewById(R.id.et_dynamic_detail_comment);
        btnSend = (Button) findViewById(R.id.btn_dynamic_detail_send);
        btnSend.setOnClickListener(this);

        View headerView = View.inflate(this, R.layout.list_header_dynamic_detail, null);
        tvContent = (TextView) headerView.findViewById(R.id.tv_dynamic_detail_content);
        llPictures = (LinearLayout) headerView.findViewById(R.id.ll_dynamic_detail_pictures);
        tvPraise = (TextView) headerView.findViewById(R.id.tv_dynamic_detail_praise);
        tvPraiseCount = (TextView) headerView.findViewById(R.id.tv_dynamic_detail_praise_count);
        tvCommentCount = (TextView) headerView.findViewById(R.id.tv_dynamic_detail_comment_count);
        tvPraise.setOnClickListener(this);
        tvPraiseCount.setOnClickListener(this);
        // Added before setAdapter. The header scrolls with the comments and counts as one row in
        // the totalItemCount that onScroll receives.
        lvComments.addHeaderView(headerView);

        commentAdapter = new CommentAdapter(this, R.layout.list_item_comment);
        lvComments.setAdapter(commentAdapter);
        lvComments.setOnScrollListener(this);

        // A missing extra gives -1; getDynamicDetail then returns at once and the screen stays
        // empty.
        dynamicId = getIntent().getLongExtra(PARAM_DYNAMIC_ID, -1);
        api = RestClient.getDynamicApiService(DidaLoginUtils.getToken());
        // Draws zero counts and the unpraised label before any data arrives.
        showCounts();
        getDynamicDetail(1);
    }

    /**
     * Loads the dynamic with the given page of its comments. Page 1 also (re)draws the dynamic;
     * later pages only append comments. A page shorter than PAGE_SIZE is the last.
     */
    private void getDynamicDetail(final int requestPage) {
        // A second call while a request is pending is dropped rather than queued.
        if (isLoading || dynamicId == -1) {
            return;
        }
        // Set before the request and cleared in both onSuccess and onError, so a failed load does
        // not block later ones.
        isLoading = true;
        if (requestPage == 1) {
            showWaiting();
        }
        // The owner id is read from the intent on every call and is -1 when absent.
        api.getDynamicDetail(getIntent().getLongExtra(PARAM_USER_ID, -1), dynamicId, requestPage, PAGE_SIZE)
                .compose(RxJavaHelper.<Result<RequestGetDynamicDetail>>observeOnMainThread())
                .subscribe(new RxSubscriber<Result<RequestGetDynamicDetail>>(this) {
                    @Override
                    public void onSuccess(Result<RequestGetDynamicDetail> result) {
                        isLoading = false;
                        dismissWaiting();
                        DynamicDetail detail = null;
                        if (result != null && result.getItem() != null) {
                            detail = result.getItem().getItem();
                        }
                        // An empty response also ends paging, so scrolling stops retrying. Only
                        // page 1 shows the failure toast.
                        if (detail == null) {
                            if (requestPage == 1) {
                                Toast.makeText(DynamicDetailActivity.this, R.string.dynamic_detail_load_failed,
                                        Toast.LENGTH_SHORT).show();
                            }
                            isLastPage = true;
                            return;
                        }
                        // Page 1 clears the adapter before adding, so a reload does not duplicate
                        // comments. Later pages only append.
                        if (requestPage == 1) {
                            showDynamic(detail);
                            commentAdapter.clear();
                        }
                        List<Comment> comments = detail.getComments();
                        commentAdapter.addListData(comments);
                        // page only advances on success, so a failed page is requested again on
                        // the next scroll to the end.
                        page = requestPage;
                        // With PAGE_SIZE 20, a page of 20 comments keeps paging open, while 19
                        // comments or a null list ends it. An exactly full final page costs one
                        // extra request, which comes back short or empty.
                        isLastPage = comments == null || comments.size() < PAGE_SIZE;
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        isLoading = false;
                        dismissWaiting();
                    }
                });
    }

    private void showDynamic(DynamicDetail detail) {
        // Storing the detail is what unlocks praising, scroll paging and event posting.
        dynamicDetail = detail;
        isRecommend = detail.isRecommend();
        recommendCnt = detail.getRecommendCnt();
        commentCnt = detail.getCommentCnt();
        showCounts();

        DynamicContent content = detail.getContent();
        // Old picture views are removed first, so a page 1 reload does not stack a second set.
        llPictures.removeAllViews();
        if (content == null) {
            tvContent.setVisibility(View.GONE);
            return;
        }
        if (TextUtils.isEmpty(content.getMessage())) {
            tvContent.setVisibility(View.GONE);
        } else {
            tvContent.setVisibility(View.VISIBLE);
            tvContent.setText(content.getMessage());
        }
        showPictures(content);
    }

    /**
     * Every picture at the content's width (the screen minus the padding), one under the other;
     * a tap opens them all in the viewer at that picture.
     */
    private void showPictures(DynamicContent content) {
        final ArrayList<String> photos = content.getPhotoSet();
        if (photos == null || photos.isEmpty()) {
            return;
        }
        ArrayList<String> thumbnails = content.getThumbnailSet();
        final String[] urls = photos.toArray(new String[photos.size()]);
        final String[] previews = new String[urls.length];
        for (int i = 0; i < urls.length; i++) {
            // Each preview is the thumbnail at the same index, or the full url when there are
            // fewer thumbnails: 3 photos with 2 thumbnails give thumb0, thumb1, photo2.
            previews[i] = thumbnails != null && i < thumbnails.size() ? thumbnails.get(i) : urls[i];
        }

        float density = getResources().getDisplayMetrics().density;
        // Square views as wide as the screen less 16dp on each side. On a 1080px screen at density
        // 3 that is 1080 - 96 = 984px, with a 24px gap above each view.
        int width = getResources().getDisplayMetrics().widthPixels - (int) (32 * density);
        int gap = (int) (8 * density);
        for (int i = 0; i < urls.length; i++) {
            final int index = i;
            final SimpleDraweeView sdv = new SimpleDraweeView(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, width);
            params.topMargin = gap;
            llPictures.addView(sdv, params);
            ImageLoader.getInstance().display(sdv, urls[i], width, new ImageLoader.LoadCallbackListener() {
                @Override
                public void onFinish() {
                    // The click listener is only set once the image has finished loading, so
                    // tapping a picture that is still loading does nothing.
                    sdv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(DynamicDetailActivity.this, ImageViewerActivity.class);
                            intent.putExtra(ImageViewerActivity.PARAM_URLS, urls);
                            intent.putExtra(ImageViewerActivity.PARAM_PREVIEW_URLS, previews);
                            intent.putExtra(ImageViewerActivity.PARAM_IS_DYNAMIC, true);
                            // The viewer receives every url and opens at the tapped index.
                            intent.putExtra(ImageViewerActivity.PARAM_VIEW_PAGE_INDEX, index);
                            startActivity(intent);
                        }
                    });
                }
            });
        }
    }

    private void showCounts() {
        // Both the label and its colour follow isRecommend, so this one method also redraws the
        // praise state after a toggle.
        tvPraise.setText(isRecommend ? R.string.dynamic_detail_praised : R.string.dynamic_detail_praise);
        tvPraise.setTextColor(getResources().getColor(isRecommend ? R.color.dynamic_detail_praised
                : R.color.dynamic_detail_sub_text));
        tvPraiseCount.setText(getString(R.string.dynamic_detail_praise_count, recommendCnt));
        tvCommentCount.setText(getString(R.string.dynamic_detail_comment_count, commentCnt));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_dynamic_detail_send:
                // Commenting and praising go through checkLoginState first; opening the list of
                // who praised does not.
                if (DidaLoginUtils.checkLoginState(this)) {
                    addComment();
                }
                break;
            case R.id.tv_dynamic_detail_praise:
                if (DidaLoginUtils.checkLoginState(this)) {
                    praiseOrUnpraise();
                }
                break;
            case R.id.tv_dynamic_detail_praise_count:
                Intent intent = new Intent(this, PraiseMembersActivity.class);
                intent.putExtra(PraiseMembersActivity.PARAM_DYNAMIC_ID, dynamicId);
                startActivity(intent);
                break;
        }
    }

    /**
     * Sends the typed comment; the posted comment goes to the top of the list.
     */
    private void addComment() {
        // Trimmed, so a comment made only of spaces counts as empty.
        final String message = etComment.getText().toString().trim();
        if (TextUtils.isEmpty(message)) {
            Toast.makeText(this, R.string.dynamic_detail_comment_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        RequestAddComment request = new RequestAddComment();
        request.setMessage(message);
        // Disabled until the request ends so a double tap cannot send the comment twice; both
        // callbacks enable it again.
        btnSend.setEnabled(false);
        api.addComment(dynamicId, request)
                .compose(RxJavaHelper.<Result<ResponseGetComment>>observeOnMainThread())
                .subscribe(new RxSubscriber<Result<ResponseGetComment>>(this) {
                    @Override
                    public void onSuccess(Result<ResponseGetComment> result) {
                        btnSend.setEnabled(true);
                        etComment.setText("");
                        KeyboardManager.hideKeyboard(DynamicDetailActivity.this, etComment);
                        Comment comment = result != null && result.getItem() != null ? result.getItem().getItem() : null;
                        if (comment != null) {
                            // Inserted at index 0 of the adapter data, which is the first row
                            // under the header.
                            commentAdapter.addItem(0, comment);
                        }
                        // The count rises even when the response carries no comment object.
                        commentCnt++;
                        showCounts();
                        postDynamicEvent(DynamicEvent.DYNAMIC_ACTION_ADD_COMMENT);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        btnSend.setEnabled(true);
                    }
                });
    }

    /**
     * Praises the dynamic, or takes the praise back; the counts change once the server agrees.
     */
    private void praiseOrUnpraise() {
        // Does nothing before the detail has loaded or while an earlier praise request is pending.
        if (isPraising || dynamicDetail == null) {
            return;
        }
        isPraising = true;
        // The request follows the current state: when already praised it calls deletePraise,
        // otherwise praise.
        final boolean praise = !isRecommend;
        (praise ? api.praise(dynamicId, new RequestEmpty()) : api.deletePraise(dynamicId))
                .compose(RxJavaHelper.<Result<String>>observeOnMainThread())
                .subscribe(new RxSubscriber<Result<String>>(this) {
                    @Override
                    public void onSuccess(Result<String> result) {
                        isPraising = false;
                        isRecommend = praise;
                        // Clamped at 0, so unpraising while the count shows 0 keeps it at 0.
                        recommendCnt = Math.max(0, recommendCnt + (praise ? 1 : -1));
                        showCounts();
                        postDynamicEvent(praise ? DynamicEvent.DYNAMIC_ACTION_PRAISE
                                : DynamicEvent.DYNAMIC_ACTION_UNPRAISE);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // On failure isRecommend and the count keep their old values.
                        isPraising = false;
                    }
                });
    }

    private void postDynamicEvent(int action) {
        if (dynamicDetail == null) {
            return;
        }
        DynamicEvent event = new DynamicEvent();
        event.setDynamicAction(action);
        // The event carries the detail as it was loaded. This screen keeps its changed counts in
        // its own fields and never writes them into the detail.
        event.setDynamic(dynamicDetail);
        EventBus.getDefault().post(event);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Requests the next page once the last row, the header included, is visible. isLoading
        // keeps repeated scroll callbacks from sending duplicate requests.
        if (!isLoading && !isLastPage && dynamicDetail != null && totalItemCount > 0
                && firstVisibleItem + visibleItemCount >= totalItemCount) {
            getDynamicDetail(page + 1);
        }
    }

    private void showWaiting() {
        // Created on first use and reused afterwards.
        if (waitingDlg == null) {
            waitingDlg = DidaDialogUtils.showWaitingDialog(this);
        } else if (!waitingDlg.isShowing()) {
            waitingDlg.show();
        }
    }

    private void dismissWaiting() {
        if (waitingDlg != null && waitingDlg.isShowing()) {
            waitingDlg.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissed before the activity goes away so the dialog is not left attached to a
        // destroyed window.
        dismissWaiting();
        super.onDestroy();
    }
}
