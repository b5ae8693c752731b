/*
 * Shows one headline item, loaded by the id passed in the intent, as a picture list, a video
 * player or an HTML page, chosen by its content type, with a paged comment list below it. onCreate
 * reads the extras, builds the views in initView and calls getDetail; that call's success fills
 * the header and starts the first getComment call, except for news, where myWebViewClient starts
 * it once the page has loaded. Scrolling to the end asks for more comments, and the two sort
 * buttons reload page one. Likes, dislikes, follows and comments are posted to the server, and
 * each success broadcasts an EventBus event. Voice comments use a recognizer, an audio upload and
 * the message loop in mHandler.
 */
package com.lannovik.dida.droid.ui.headline;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.app.App;
import com.lannovik.dida.droid.app.DidaBaseActivity;
import com.lannovik.dida.droid.bean.Contact;
import com.lannovik.dida.droid.bean.Content;
import com.lannovik.dida.droid.bean.HeadLine;
import com.lannovik.dida.droid.bean.HeadlineComment;
import com.lannovik.dida.droid.bean.HeadlineLike;
import com.lannovik.dida.droid.bean.Share;
import com.lannovik.dida.droid.eventbus.HeadlineEvent;
import com.lannovik.dida.droid.eventbus.Login;
import com.lannovik.dida.droid.eventbus.UpOrDown;
import com.lannovik.dida.droid.rest.RestClient;
import com.lannovik.dida.droid.rest.Result;
import com.lannovik.dida.droid.rest.RxJavaHelper;
import com.lannovik.dida.droid.rest.RxSubscriber;
import com.lannovik.dida.droid.rest.model.RequestAddComment;
import com.lannovik.dida.droid.rest.model.ResponseGetComment;
import com.lannovik.dida.droid.rest.model.ResponseHeadLineDetail;
import com.lannovik.dida.droid.rest.model.ResponseHeadlineComment;
import com.lannovik.dida.droid.rest.model.ResponsePointMessage;
import com.lannovik.dida.droid.rest.model.ResponseQiniuToken;
import com.lannovik.dida.droid.rest.service.HeadLineApiService;
import com.lannovik.dida.droid.thirdplatform.fresco.ImageLoader;
import com.lannovik.dida.droid.thirdplatform.qiniu.QiniuUploadManager;
import com.lannovik.dida.droid.thirdplatform.qiniu.widget.DidaMediaController;
import com.lannovik.dida.droid.thirdplatform.umeng.UmengManager;
import com.lannovik.dida.droid.thirdplatform.xunfei.Builder;
import com.lannovik.dida.droid.thirdplatform.xunfei.ResultCallBack;
import com.lannovik.dida.droid.thirdplatform.xunfei.XunFeiManager;
import com.lannovik.dida.droid.util.AnimationUtil;
import com.lannovik.dida.droid.util.DidaDialogUtils;
import com.lannovik.dida.droid.util.DidaLoginUtils;
import com.lannovik.dida.droid.util.DidaTelephonyUtils;
import com.lannovik.dida.droid.util.DidaTimeUtils;
import com.lannovik.dida.droid.util.KeyboardManager;
import com.lannovik.dida.droid.util.Logger;
import com.lannovik.dida.droid.util.ShareUtils;
import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.pili.pldroid.player.PLMediaPlayer;
import com.pili.pldroid.player.widget.PLVideoTextureView;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.utils.Log;

import io.rong.eventbus.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * A single instance listens for view clicks, comment row clicks, list scrolling and the player's
 * full-screen button, so every handler works on the same fields.
 */
public class HeadLineDetailActivity extends DidaBaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, AbsListView.OnScrollListener ,
        DidaMediaController.onClickIsFullScreenListener{

    private static final String TAG = "HeadLineDetailActivity";

    /**
     * Intent extra that getIntentData reads as a long; when it is absent, detailId is -1.
     */
    public static final String DETAIL_ID = "detail_id";

	/**
	 * Boolean extra that getIntentData reads into isVideo; when it is absent, the value is false.
	 */
	public static final String DETAIL_IS_VIDEO = "detail_is_video";
    /**
     * String extra used as the action bar title; getDetail falls back to its default title when
     * the extra is null or empty.
     */
    public static final String DETAIL_TITLE = "detail_title";

    /**
     * Holds two header views above the comment rows, so list position p maps to adapter index p -
     * 2.
     */
    private ListView lvComment;

    /**
     * Stays null until getDetail succeeds; the click, share and comment handlers dereference it,
     * so they assume the detail has loaded.
     */
    private HeadLine headLine;

	private HeadLineCommentAdapter adapter;

	private TextView tvTitle;
	private WebView tvContent;
	private LinearLayout llImage;
	private RelativeLayout relativeLayout;

	private RadioButton rbLike;
	private RadioButton rbUp;
	private RadioButton rbDown;
	private RadioButton rbSortByHot;
	private RadioButton rbSortByTime;

	private TextView tvWeixin;
	private TextView tvWeixinCircle;
    /**
     * Index of the last visible row, in list positions that count headers; onScroll writes it and
     * onScrollStateChanged compares it with the last row index.
     */
    private int visibleLastIndex;

	private LinearLayout llVideo;
	private LinearLayout llUp;
	private LinearLayout llDown;

	private View headerViewComment;
	private PLVideoTextureView vvPlayer;
	private LinearLayout llBottom;
	private TextView tvComment;
	private ImageView ivComment;
	private ImageView ivFollow;
	private ImageView ivShare;
	private ImageView voiceComment;
	private TextView tvCommentCount;
	private RelativeLayout rlLikes;
	private RelativeLayout rlShare;


	/**
	 * Read from the DETAIL_IS_VIDEO extra; the empty checks in onConfigurationChanged and
	 * onDestroy do nothing with it.
	 */
	private Boolean isVideo = false;

	private HeadLineApiService apiService = null;
	/**
	 * Set once the adapter holds as many comments as the server reports; it stops further page
	 * requests.
	 */
	private boolean isLastPage = false;
	/**
	 * True while a comment request is in flight, so idle scroll events do not start a second
	 * request for the same page.
	 */
	private boolean isFetching = false;
    /**
     * Mirrors the server's follow state through setFollow; the follow button calls unfollow when
     * this is true and follow when it is false.
     */
    private boolean isFollowed;
	/**
	 * Toggle for the comment button: false means the next tap jumps to the comment sort header,
	 * true means it jumps back to the article header.
	 */
	private boolean isCommentend = false;
    /**
     * Seeded from the server only for news items; the like handlers flip it on each successful
     * vote.
     */
    private boolean isLike;

	/**
	 * Created on first use and then reused; getDetail and the voice upload show it, and their
	 * callbacks dismiss it.
	 */
	private Dialog waitingDlg;

	private long detailId;

    private String detailTitle;

	/**
	 * Request body shared by text and voice comments. onItemClick writes the reply target into it,
	 * and it keeps that target until a comment button or getDetail replaces it with a fresh
	 * request.
	 */
	private RequestAddComment addComment;

	/**
	 * 要分享的渠道
	 */
	private SHARE_MEDIA[] platforms;

	/**
	 * Shown while the video buffers; runable hides it once playback has advanced.
	 */
	private ProgressBar progressBar;

	/**
	 * Runs runable every 500 ms to watch video progress; onDestroy removes the pending callbacks.
	 */
	private Handler handler = new Handler();
	private Runnable runable = null;
	private SpeechRecognizer speechRecognizer;
	/**
	 * Message codes for mHandler: 1 drives the recording countdown, 2 resets the dialog labels, 3
	 * and 4 drive playback of the recorded clip, and PROMT_MESSAGE below dismisses popupWindow.
	 */
	private static final int CHANGE_COCLOR = 1;
	private static final int STOP_CHANGGE = 2;
	private static final int PLAY_VOICE = 3;
	private static final int PLAY_VOICE_ICON = 4;
	private TextView timeTv;
	private TextView playVoice;
	private ImageView wave;
	/**
	 * Last text the recognizer returned; postVoiceComment refuses to post while it is null.
	 */
	private String voice;
	/**
	 * Seconds left in the 60-second recording countdown; the voice comment's duration is computed
	 * from it as 61 - time.
	 */
	private int time;
	private MediaPlayer mPlayer = null;
	private ImageView icon;
	/**
	 * Playback icon frame 0, 1 or 2, advanced by changVoiceIcon.
	 */
	private int voiceIcon = 0;
	/**
	 * Static, so every instance shares it; getComment sets it to the total comment count reported
	 * by the server.
	 */
	public static int totalItemCount;
	private Spanned spanned;
	/**
	 * URL of the last long-pressed image in the WebView; onCreateContextMenu sets it and SaveImage
	 * downloads it.
	 */
	private String imgurl = "";
	/**
	 * Whether the recorded clip is playing; playVoice uses it to switch between starting and
	 * stopping playback.
	 */
	private boolean isPlaying ;
	private static final int PROMT_MESSAGE = 5;
	PopupWindow popupWindow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        getActionBar().setDisplayHomeAsUpEnabled(true);
		setContentView(R.layout.activity_headline_detail);
		// Shared vote body for the thumb-up handler; the dislike handler and setLike create their
		// own bodies instead.
		like = new HeadlineLike();
		// Polls the video every 500 ms. Once the position passes 1 ms the buffering bar is hidden.
		// removeCallbacks only drops posts that are already queued, and the postDelayed at the end
		// re-arms the poll, so polling continues until onDestroy removes it.
		runable = new Runnable() {

            @Override
            public void run() {
                int position = (int) vvPlayer.getCurrentPosition();
                int duration = (int) vvPlayer.getDuration();
                Logger.i("positin="+position+";duration="+duration);
                if(position>1 ){
                    progressBar.setVisibility(View.GONE);
                    handler.removeCallbacks(runable);
                }

                // On every tick while the video is playing, the adapter's claerMplayer is called,
                // so comment audio and video do not play together.
                if(vvPlayer.isPlaying()){
                    adapter.claerMplayer();
                }

                handler.postDelayed(runable,500);
            }
        };

        // Order matters: the extras must be read first because getDetail uses detailId and
        // detailTitle, and initView must run before getDetail because the detail callback writes
        // into the views.
        getIntentData(getIntent());
		initView();
		getDetail();
		// Registers for onEventMainThread(Login); onDestroy unregisters.
		EventBus.getDefault().register(this);
	}
	/**set the transparence of activity*/
	public void backgroundAlpha(float bgAlpha)
	{
		// bgAlpha runs from 0.0 (fully transparent) to 1.0 (opaque); the change takes effect only
		// when the attributes are written back with setAttributes.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha; //0.0-1.0
		getWindow().setAttributes(lp);
	}
	private void initView(){
        LayoutInflater inflater = getLayoutInflater();
        // Both header views are inflated without being attached; they are added to the list as
        // headers further down.
        View headView = inflater.inflate(R.layout.head_view_headline_detail,lvComment ,false);
        headerViewComment = inflater.inflate(R.layout.header_view_headline_comment, lvComment, false);

		progressBar = (ProgressBar) findViewById(R.id.pb_video);

		tvTitle = (TextView) headView.findViewById(R.id.tv_toutiao_detail_title);
		tvContent = (WebView) headView.findViewById(R.id.wv_content);
		// JavaScript and single-column layout apply to the HTML body of news items, which
		// getDetail loads with a style that fits images to the width.
		WebSettings webSettings = tvContent.getSettings();
		webSettings.setLoadsImagesAutomatically(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		llImage = (LinearLayout) headView.findViewById(R.id.lv_toutiao_detail_image_list);
		vvPlayer = (PLVideoTextureView) findViewById(R.id.vv_headline_detail);

		tvCommentCount = (TextView) findViewById(R.id.tv_comment_count);

		// Hidden until getComment reports a total above zero.
		tvCommentCount.setVisibility(View.GONE);

		llVideo = (LinearLayout) findViewById(R.id.ll_video);
		rbLike = (RadioButton) headView.findViewById(R.id.rb_headline_detail_like);
		tvWeixin = (TextView) headView.findViewById(R.id.tv_headline_detail_weixin);
		tvWeixinCircle = (TextView) headView.findViewById(R.id.tv_headline_detail_weixin_friend_circle);
		rbUp = (RadioButton) headView.findViewById(R.id.rb_headline_detail_like_1);
		rbDown = (RadioButton) headView.findViewById(R.id.rb_headline_detail_dislike_1);
		llUp = (LinearLayout) headView.findViewById(R.id.ll__headline_detail_like_1);
		llDown = (LinearLayout) headView.findViewById(R.id.ll__headline_detail_dislike_1);
		rbSortByHot = (RadioButton) headerViewComment.findViewById(R.id.rb_sort_by_hot);
		rbSortByTime = (RadioButton) headerViewComment.findViewById(R.id.rb_sort_by_time);
		tvComment = (TextView) findViewById(R.id.tv_headline_detail_comment);
		ivComment = (ImageView) findViewById(R.id.iv_headline_detail_comment);
		ivFollow = (ImageView) findViewById(R.id.iv_headline_detail_follow);
		ivShare = (ImageView) findViewById(R.id.iv_headline_detail_share);
		voiceComment = (ImageView) findViewById(R.id.im_headline_detail_voice);
        lvComment = (ListView) findViewById(R.id.lv_headline_detail_comment);
		adapter = new HeadLineCommentAdapter(this, R.layout.list_item_headline_detail_comment);
        // The order here fixes the header positions: the article header is position 0 and the sort
        // header is position 1. The long-press handler, the comment toggle and onItemClick depend
        // on these positions.
        lvComment.addHeaderView(headView);
        lvComment.addHeaderView(headerViewComment);
		lvComment.setOnItemClickListener(this);
		lvComment.setAdapter(adapter);

		// Long-pressing a row offers deletion only when the comment belongs to the logged-in user.
		lvComment.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                long currentId = DidaLoginUtils.getCurrentID();
                // the first two rows are header views, comments start at position 2
                if(position>1) {
                    // Skips the two headers: position 2 is adapter item 0, position 5 is item 3.
                    long commenterId = adapter.getItem(position-2).getCommenterId();
                    if (currentId == commenterId) {
                        final Intent intent = new Intent();
                        DidaDialogUtils.ArrayDialogItem a1 = new DidaDialogUtils.ArrayDialogItem("确定", intent);
                        DidaDialogUtils.ArrayDialogItem a2 = new DidaDialogUtils.ArrayDialogItem("取消", intent);
                        DidaDialogUtils.showMessageBox(HeadLineDetailActivity.this, "提示：", "确定要删除么？", a1, a2, new DidaDialogUtils.OnClickListener() {
                            @Override
                            public void onClick(final Dialog dialog) {
                                adapter.claerMplayer();
                                // After a successful delete the list reloads page 1 sorted by
                                // likes, whichever sort the user had chosen.
                                HeadLineApiService api = RestClient.getHeadLineApiService(DidaLoginUtils.getToken());
                                api.deleteHeadLineComment(adapter.getItem(position-2).getId())
                                        .compose(RxJavaHelper.<Result<String>>observeOnMainThread())
                                        .subscribe(new RxSubscriber<Result<String>>(HeadLineDetailActivity.this) {
                                    @Override
                                    public void onSuccess(Result<String> response) {
                                        DidaDialogUtils.showAlert(HeadLineDetailActivity.this, "删除成功！");
                                        getComment(1, "thumbupCnt", "desc");
                                        dialog.dismiss();
                                    }

                                    @Override
                                    public void onError(Throwable retrofitError) {
                                        super.onError(retrofitError);
                                        DidaDialogUtils.showAlert(HeadLineDetailActivity.this, "删除失败，请稍后再试！");
                                        dialog.dismiss();
                                    }
                                });
                            }
                        }, new DidaDialogUtils.OnClickListener() {
                            @Override
                            public void onClick(Dialog dialog) {
                                dialog.dismiss();
                            }
                        });
                    }
                }
				// The long press is not consumed, so the list may also deliver an item click;
				// onItemClick ignores the user's own comments.
				return  false;
			}
		});

		lvComment.setOnScrollListener(this);
		rlLikes = (RelativeLayout) headView.findViewById(R.id.rl_likes);
		rlShare = (RelativeLayout) headView.findViewById(R.id.rl_share);
		llBottom = (LinearLayout) findViewById(R.id.ll_bottom);
		// The like row, share row and sort header stay hidden until getDetail knows the content
		// type and shows the ones that type needs.
		rlLikes.setVisibility(View.GONE);
		rlShare.setVisibility(View.GONE);
		headerViewComment.setVisibility(View.GONE);
		rbLike.setOnClickListener(this);
		tvWeixin.setOnClickListener(this);
		tvWeixinCircle.setOnClickListener(this);
		rbUp.setOnClickListener(this);
		rbDown.setOnClickListener(this);
		llUp.setOnClickListener(this);
		llDown.setOnClickListener(this);
		rbSortByHot.setOnClickListener(this);
		rbSortByTime.setOnClickListener(this);
		voiceComment.setOnClickListener(this);
        tvComment.setOnClickListener(this);
        ivComment.setOnClickListener(this);
        ivFollow.setOnClickListener(this);
        ivShare.setOnClickListener(this);

		// Lets a long press on the WebView open onCreateContextMenu, which offers saving an image.
		registerForContextMenu(tvContent);
	}

	private void getDetail() {
        if(TextUtils.isEmpty(detailTitle)) {
            setTitle("详情");
        }else{
            setTitle(detailTitle);
        }
		// A fresh request body drops any reply target left over from an earlier comment.
		addComment = new RequestAddComment();
		// Platform list used by shareHeadlineDetail; getDetail must run before that share button
		// works.
		platforms = new SHARE_MEDIA[]{SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.SINA};
        if (waitingDlg == null) {
            waitingDlg = DidaDialogUtils.showWaitingDialog(this);
        } else {
            waitingDlg.show();
        }
		// This local variable shadows the apiService field; only the click handlers store into the
		// field.
		HeadLineApiService apiService = RestClient.getHeadLineApiService(DidaLoginUtils.getToken());
		apiService.getHeadLineDetail(detailId)
				.compose(RxJavaHelper.<ResponseHeadLineDetail>observeOnMainThread())
				.subscribe(new RxSubscriber<ResponseHeadLineDetail>(this) {
			@Override
			public void onSuccess(ResponseHeadLineDetail responseHeadLineDetail) {
				if (waitingDlg.isShowing()) {
					waitingDlg.dismiss();
				}
				headLine = responseHeadLineDetail.getItem();
				Content content = responseHeadLineDetail.getItem().getContent();
                setFollow(headLine.isFollowed());
				// Image width is the screen width minus 30 dp. For example, on a 1080 px screen at
				// density 3 it is 1080 - 90 = 990 px.
				int width = DidaTelephonyUtils.getDeviceDisplayWidth(App.getInstance().getContext()) - DidaTelephonyUtils.dp2px(HeadLineDetailActivity.this, 30.0f);
				switch (headLine.getContentType()) {
					// Picture items load comments at once and show each photo in its own view
					// inside llImage.
					case HeadLine.CONTENT_TYPE_PICTURE:
						tvTitle.setVisibility(View.VISIBLE);
						tvTitle.setText(headLine.getContent().getTitle());
						getComment(1, "thumbupCnt", "desc");
						headerViewComment.setVisibility(View.VISIBLE);
						llVideo.setVisibility(View.GONE);
						tvContent.setVisibility(View.GONE);
						llImage.setVisibility(View.VISIBLE);
						rlLikes.setVisibility(View.VISIBLE);
						rlShare.setVisibility(View.GONE);
						List<String> list = content.getPhotoSet();
						// The first thumbnail becomes the shared image in toShare and
						// shareHeadlineDetail.
						thumbnailSet = content.getThumbnailSet();

						rbUp.setText(headLine.getThumbupCnt() + "");
						rbDown.setText(headLine.getThumbdownCnt() + "");
						llImage.removeAllViews();
						if (list != null && list.size() > 0) {
							for (int i = 0; i < list.size(); i++) {
								SimpleDraweeView sdv = new SimpleDraweeView(HeadLineDetailActivity.this);
								// Each photo gets a fixed height of 400 px and the full width; the
								// margins add 4 dp above and below it.
								LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 400);
								int topAndBottom = DidaTelephonyUtils.dp2px(App.getInstance().getContext(), 4.0f);
								lp.setMargins(0, topAndBottom, 0, topAndBottom);
								sdv.getHierarchy().setPlaceholderImage(R.color.dynamic_background);
								llImage.addView(sdv, lp);
								showImage(width, list, sdv, i);
							}

						} else {
							llImage.setVisibility(View.GONE);
						}

						// Once the user has voted, the buttons show that vote and are locked, so a
						// second vote cannot be sent from here.
						if (headLine.isThumbupDown()) {
							rbUp.setChecked(headLine.isThumbup());
							rbDown.setChecked(!headLine.isThumbup());
							rbUp.setClickable(false);
							rbDown.setClickable(false);
						}
						break;
					// Video items show the news text as the title and play the media URL in
					// vvPlayer.
					case HeadLine.CONTENT_TYPE_VIDEO:
                        getComment(1, "thumbupCnt", "desc");
						headerViewComment.setVisibility(View.VISIBLE);
						tvTitle.setVisibility(View.VISIBLE);
						if (!TextUtils.isEmpty(headLine.getContent().getNewsText())) {
							tvTitle.setText(headLine.getContent().getNewsText());
						}

						tvContent.setVisibility(View.GONE);
						llImage.setVisibility(View.GONE);
						rlLikes.setVisibility(View.VISIBLE);
						rlShare.setVisibility(View.GONE);
						llVideo.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
						rbUp.setText(headLine.getThumbupCnt() + "");
						rbDown.setText(headLine.getThumbdownCnt() + "");
						String source = headLine.getSource();
						// getMediaUrl is trimmed directly, so the video branch expects a non-null
						// media URL.
						String videoUrl = content.getMediaUrl().trim();

						if(!TextUtils.isEmpty(source) && !TextUtils.isEmpty(videoUrl)) {
							// Source "qiniu" plays in vvPlayer, with the buffering poll and the
							// custom controller; "youku" hides the player; any other source leaves
							// the player untouched.
							if (source.equalsIgnoreCase("qiniu")) {
								progressBar.setVisibility(View.VISIBLE);
								vvPlayer.setVisibility(View.VISIBLE);
                                // Starts the buffering poll before the path is set, so the bar
                                // hides as soon as playback passes 1 ms.
                                handler.postDelayed(runable,500);
								DidaMediaController mediaController = new DidaMediaController(HeadLineDetailActivity.this);
								vvPlayer.setVideoPath(videoUrl);
								mediaController.setClickIsFullScreenListener(HeadLineDetailActivity.this);
								vvPlayer.setMediaController(mediaController);
								mediaController.setMediaPlayer(vvPlayer);
								// Playback starts as soon as the player is prepared, without
								// waiting for the user.
								vvPlayer.setOnPreparedListener(new PLMediaPlayer.OnPreparedListener() {
									@Override
									public void onPrepared(PLMediaPlayer plMediaPlayer) {
										plMediaPlayer.start();
									}
								});
							} else if (source.equalsIgnoreCase("youku")) {
								vvPlayer.setVisibility(View.GONE);
							}
						}
						Logger.i("1");
						if (headLine.isThumbupDown()) {
							Logger.i("2:"+headLine.isThumbup());
							rbUp.setChecked(headLine.isThumbup());
							rbDown.setChecked(!headLine.isThumbup());
							rbUp.setClickable(false);
							rbDown.setClickable(false);
						}
						break;
					// News items defer comment loading to myWebViewClient.onPageFinished, so
					// comments appear only after the HTML has rendered.
					case HeadLine.CONTENT_TYPE_NEWS:
						llVideo.setVisibility(View.GONE);
						// Only a recorded vote seeds isLike and the like button; otherwise both
						// stay at their defaults.
						if (headLine.isThumbupDown()) {
							rbLike.setChecked(headLine.isThumbup());
                            isLike = headLine.isThumbup();
						}
						rbLike.setText(headLine.getThumbupCnt() + "");
						tvContent.setVisibility(View.VISIBLE);
						thumbnailSet = content.getThumbnailSet();
						llImage.setVisibility(View.GONE);
						rlLikes.setVisibility(View.GONE);
						// The style forces every image in the body to the view's width with its
						// aspect ratio kept.
						String head = "<head><style>img{width:100% !important;height:auto;}</style></head>";
						// A null base URL means relative links in the body have no base to resolve
						// against.
						tvContent.loadDataWithBaseURL(null, head + content.getNewsText(), "text/html", "utf-8", null);
						tvContent.setWebViewClient(new myWebViewClient());
						break;
					default:
						break;
				}
			}

			@Override
			public void onError(Throwable retrofitError) {
                // Skips the dismiss when the activity is finishing; the dialog is left alone in
                // that case.
                if(!isFinishing() && waitingDlg.isShowing()) {
                    waitingDlg.dismiss();
                }
			}
		});
	}

	/**
	 * 设置收藏状态
	 *
	 * @param isFollowed
	 */
	private void setFollow(boolean isFollowed) {
		// The flag is stored first so that the next tap on the follow button chooses the opposite
		// request.
		this.isFollowed = isFollowed;
		if (isFollowed) {
			ivFollow.setImageResource(R.drawable.icon_headline_follow_large_selected);
		} else {
			ivFollow.setImageResource(R.drawable.icon_headline_follow_large_unselected);
		}
	}



	/**
	 * postVoiceComment calls this to pause the video before the recording dialog opens.
	 */
	public void clearVVplayer(){
		if(vvPlayer!=null & vvPlayer.isPlaying()){
			vvPlayer.pause();
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
									ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// This local listener shadows the handler field.
		MenuItem.OnMenuItemClickListener handler = new MenuItem.OnMenuItemClickListener() {
			public boolean onMenuItemClick(MenuItem item) {
				// Starts SaveImage, which downloads imgurl off the main thread.
				if (item.getTitle() == "保存到手机") {
					new SaveImage().execute();
					return true;
				}
				return false;
			}
		};
		if (v instanceof WebView) {
			// The hit test reports what the user long-pressed inside the page.
			WebView.HitTestResult result = ((WebView)v).getHitTestResult();

			if (null == result) {
				return;
			}

			int type = result.getType();

			// Only an image or an image inside a link adds the save item; for text and other
			// content no item is added.
			if (type == WebView.HitTestResult.IMAGE_TYPE
					|| type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {

				String url = result.getExtra();
				// Saved in a field because SaveImage reads the URL from there rather than from its
				// parameters.
				imgurl = url;
				//得到图片的下载地址，设置菜单的标题，添加单击的事件响应
				menu.setHeaderTitle("提示");
				menu.add(0, v.getId(), 0, "保存到手机").setOnMenuItemClickListener(handler);

			}
		}
	}
	private void showImage(int width, final List<String> list, final SimpleDraweeView sdv, final int i) {
		// The long-press save handler is attached only in onFinish, so saving is offered only
		// after that image has loaded.
		ImageLoader.getInstance().display(sdv, list.get(i), width, new ImageLoader.LoadCallbackListener() {
			@Override
			public void onFinish() {
				sdv.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						ImageLoader.getInstance().saveImage(HeadLineDetailActivity.this,sdv,list.get(i));
						// Returning false leaves the long press unconsumed, so other long-press
						// handling still runs.
						return false;
					}
				});
			}
		});
	}

    /**
     * 获取评论
     *
     * @param page  page == 1 才清空集合，否则继续加到后边
     */
	private void getComment(final int page , String sortKey, String sortOrder) {
        // Set before the request and cleared on both success and error, so onScrollStateChanged
        // never starts an overlapping page request.
        isFetching = true;
		HeadLineApiService apiService = RestClient.getHeadLineApiService(DidaLoginUtils.getToken());
		// Pages hold 10 comments; onScrollStateChanged derives the next page number from the same
		// size.
		apiService.getComment(detailId, page, 10,sortKey,sortOrder)
				.compose(RxJavaHelper.<ResponseHeadlineComment>observeOnMainThread())
				.subscribe(new RxSubscriber<ResponseHeadlineComment>(this) {
			@Override
			public void onSuccess(ResponseHeadlineComment responseHeadlineComment) {
				isFetching = false;
				totalItemCount = responseHeadlineComment.getTotalItems();
				if (totalItemCount > 0) {
					tvCommentCount.setVisibility(View.VISIBLE);
					tvCommentCount.setText(totalItemCount + "");
				} else {
					tvCommentCount.setVisibility(View.GONE);
				}
				// Page 1 replaces the list; any other page appends to it.
				if (page == 1) {
					adapter.clear();
				}
				List<HeadlineComment> headline = responseHeadlineComment.getItems();
				adapter.addListData(headline);
				// The last page is reached when the adapter holds the server's total. For example,
				// with a total of 23, pages 1 to 3 give 23 rows and paging stops.
				isLastPage = (totalItemCount <= adapter.getCount()) ;
				Logger.d(TAG, "totalItemCount = " + totalItemCount
						+ " adapter.getCount() = " + adapter.getCount()
						+ " isLastPage = " + isLastPage);
			}

			@Override
			public void onError(Throwable retrofitError) {
                isFetching = false;
			}
		});
	}

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Counts headers and footers so it is in the same list positions as visibleLastIndex. For
        // example, 10 comments plus 2 headers and no footers gives index 11.
        int itemsLastIndex = adapter.getCount() - 1+lvComment.getHeaderViewsCount()+lvComment.getFooterViewsCount();	//数据集最后一项的索引
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && visibleLastIndex == itemsLastIndex
                && !isFetching) {
            //如果拖动到了最后就加载更多
            int page = adapter.getCount() / 10 +1;
            if(!isLastPage){
                // Keeps the current sort: time order when the time button is checked, otherwise
                // likes.
                getComment(page, rbSortByTime.isChecked() ? "sysCreateDate" : "thumbupCnt", "desc");
            }
        }
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The totalItemCount parameter shadows the static field and is not used.
        visibleLastIndex = firstVisibleItem + visibleItemCount - 1;        //计算最后可见条目的索引
    }
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			// Both sort buttons reload from page 1 with the matching sort key, newest or most
			// liked first.
			case R.id.rb_sort_by_hot:
				getComment(1, "thumbupCnt", "desc");
				break;
			case R.id.rb_sort_by_time:
				getComment(1, "sysCreateDate", "desc");
				break;
			case R.id.tv_headline_detail_weixin:
				toShare(SHARE_MEDIA.WEIXIN);
				break;
			case R.id.tv_headline_detail_weixin_friend_circle:
				toShare(SHARE_MEDIA.WEIXIN_CIRCLE);
				break;
			// Thumb-up for picture and video items; tapping the button or the row around it does
			// the same.
			case R.id.rb_headline_detail_like_1:
			case R.id.ll__headline_detail_like_1://点赞
                if (DidaLoginUtils.checkLoginState(this)) {
                    // If the user has already voted, the tap only restores the recorded state
                    // instead of sending another vote.
                    if(headLine.isThumbupDown() ) {
                        rbUp.setChecked(headLine.isThumbup());
                    }else {
                        // Marked as voted before the request, so repeated taps while it runs fall
                        // into the branch above; onError clears the mark.
                        headLine.setThumbupDown(true);
                        like.setType(1);
                        apiService = RestClient.getHeadLineApiService(DidaLoginUtils.getToken());
                        apiService.postLike(detailId, like)
                                .compose(RxJavaHelper.<ResponsePointMessage>observeOnMainThread())
                                .subscribe(new RxSubscriber<ResponsePointMessage>(this) {
                            @Override
                            public void onSuccess(ResponsePointMessage response) {
                                // The count is increased locally, not fetched again, and the
                                // UpOrDown event carries the new count to other screens.
                                headLine.setThumbupCnt(headLine.getThumbupCnt() + 1);
                                rbUp.setText(headLine.getThumbupCnt() + "");
                                UpOrDown upOrDown = new UpOrDown();
                                upOrDown.setId(headLine.getId());
                                upOrDown.setAction(UpOrDown.ACTION_UP);
                                upOrDown.setCount(headLine.getThumbupCnt());
                                EventBus.getDefault().post(upOrDown);

                                // isLike flips on each success: when it was true the button is
                                // cleared, otherwise the button is checked and the item is
                                // recorded as a thumb-up.
                                if (isLike) {
                                    isLike = false;
                                    rbUp.setChecked(false);
                                    headLine.setThumbupDown(true);
                                } else {
                                    isLike = true;
                                    rbUp.setChecked(true);
                                    headLine.setThumbup(true);
                                    headLine.setThumbupDown(true);
                                }
                            }

                            @Override
                            public void onError(Throwable retrofitError) {
                                headLine.setThumbupDown(false);
                                rbUp.setChecked(false);
                            }
                        });
                    }
                }else{
                    rbUp.setChecked(false);
                }
                break;
			case R.id.rb_headline_detail_dislike_1:
            case R.id.ll__headline_detail_dislike_1://点踩
                if (DidaLoginUtils.checkLoginState(this)) {
                    if (headLine.isThumbupDown()) {
                        rbDown.setChecked(!headLine.isThumbup());
                    } else {
                        headLine.setThumbupDown(true);
                        // Dislike sends type 0 in its own body, where the thumb-up sends type 1.
                        HeadlineLike like = new HeadlineLike();
                        like.setType(0);
                        apiService = RestClient.getHeadLineApiService(DidaLoginUtils.getToken());
                        apiService.postLike(detailId, like)
                                .compose(RxJavaHelper.<ResponsePointMessage>observeOnMainThread())
                                .subscribe(new RxSubscriber<ResponsePointMessage>(this) {
                            @Override
                            public void onSuccess(ResponsePointMessage response) {
                                // The dislike count and its event are updated only on the branch
                                // where isLike was false.
                                if (isLike) {
                                    isLike = false;
                                    rbDown.setChecked(false);
                                    headLine.setThumbupDown(true);
                                } else {
                                    isLike = true;
                                    rbDown.setChecked(true);
                                    headLine.setThumbup(false);
                                    headLine.setThumbupDown(true);
                                    headLine.setThumbdownCnt(headLine.getThumbdownCnt() + 1);
                                    rbDown.setText(headLine.getThumbdownCnt() + "");
                                    UpOrDown upOrDown = new UpOrDown();
                                    upOrDown.setId(headLine.getId());
                                    upOrDown.setAction(UpOrDown.ACTION_DOWN);
                                    upOrDown.setCount(headLine.getThumbdownCnt());
                                    EventBus.getDefault().post(upOrDown);
                                }
                            }

                            @Override
                            public void onError(Throwable retrofitError) {
                                headLine.setThumbupDown(false);
                                rbDown.setChecked(false);
                            }
                        });
                    }
                }else{
                    rbDown.setChecked(false);
                }
				break;
			// A fresh request body makes this a top-level comment, not a reply to a comment
			// clicked earlier.
			case R.id.tv_headline_detail_comment://评论
                    if (DidaLoginUtils.checkLoginState(this)) {
                        addComment = new RequestAddComment();
                        postComment(null);
                    }
				break;
			// Reloads page 1 sorted by likes before the recording dialog opens.
			case R.id.im_headline_detail_voice://语音评论
				if (DidaLoginUtils.checkLoginState(this)) {
					addComment = new RequestAddComment();
					getComment(1, "thumbupCnt", "desc");
					postVoiceComment();
				}
				break;
            // Position 1 is the comment sort header and position 0 the article header, so each tap
            // jumps between the body and the comments.
            case R.id.iv_headline_detail_comment://在正文与评论之间切换
				if (adapter != null && lvComment != null) {
					if (isCommentend) {
						lvComment.setSelection(0);
						isCommentend = false;
					} else {
						lvComment.setSelection(1);
						isCommentend = true;
					}
				}
                break;
            // Sends unfollow or follow depending on isFollowed; only a success changes the icon
            // and broadcasts the new state.
            case R.id.iv_headline_detail_follow:
                if (DidaLoginUtils.checkLoginState(this)) {
                    apiService = RestClient.getHeadLineApiService(DidaLoginUtils.getToken());
                    if (isFollowed) {
                        apiService.unfollowHeadLine(detailId)
                                .compose(RxJavaHelper.<Result<String>>observeOnMainThread())
                                .subscribe(new RxSubscriber<Result<String>>(this) {
                            @Override
                            public void onSuccess(Result<String> response) {
                                UpOrDown upOrDown = new UpOrDown();
                                upOrDown.setId(headLine.getId());
                                upOrDown.setAction(UpOrDown.ACTION_UNFLOW);
                                EventBus.getDefault().post(upOrDown);
                                Toast.makeText(HeadLineDetailActivity.this, "取消成功", Toast.LENGTH_SHORT).show();
                                setFollow(false);
                            }

                            @Override
                            public void onError(Throwable retrofitError) {
                                super.onError(retrofitError);
                                Toast.makeText(HeadLineDetailActivity.this, "取消失败", Toast.LENGTH_SHORT).show();
                            }
                        });
                    } else {
                        apiService.followHeadLine(detailId)
                                .compose(RxJavaHelper.<Result<String>>observeOnMainThread())
                                .subscribe(new RxSubscriber<Result<String>>(this) {
                            @Override
                            public void onSuccess(Result<String> response) {
                                UpOrDown upOrDown = new UpOrDown();
                                upOrDown.setId(headLine.getId());
                                upOrDown.setAction(UpOrDown.ACTION_FOLLOW);
                                EventBus.getDefault().post(upOrDown);
                                Toast.makeText(HeadLineDetailActivity.this, "收藏成功", Toast.LENGTH_SHORT).show();
                                setFollow(true);
                            }

                            @Override
                            public void onError(Throwable retrofitError) {
                                super.onError(retrofitError);
                                Toast.makeText(HeadLineDetailActivity.this, "收藏失败", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
                break;
            case R.id.iv_headline_detail_share://分享
                shareHeadlineDetail();
                break;
            // The single like button of news items is handled by setLike.
            case R.id.rb_headline_detail_like://点赞
                if (DidaLoginUtils.checkLoginState(this)) {
                    setLike();
                } else {
                    rbLike.setChecked(false);
                }
                break;
		}
	}

	/**
	 * Thumb-up body created in onCreate and reused by the picture and video vote handler.
	 */
	HeadlineLike like;
	/**
	 * Set by the picture and news branches of getDetail and left null for video, so sharing a
	 * video falls back to its thumbnail URL.
	 */
	List<String> thumbnailSet;
    private void setLike() {
        // An existing vote only restores the button state; no request is sent.
        if(headLine.isThumbupDown()) {
            rbLike.setChecked(headLine.isThumbup());
        }else{
            HeadlineLike like = new HeadlineLike();
            like.setType(1);
            apiService = RestClient.getHeadLineApiService(
                    DidaLoginUtils.getToken());
            apiService.postLike(detailId,like)
                    .compose(RxJavaHelper.<ResponsePointMessage>observeOnMainThread())
                    .subscribe(new RxSubscriber<ResponsePointMessage>(this) {
                @Override
                public void onSuccess(ResponsePointMessage response) {
                    // This success posts HeadlineEvent.REFULSH, not an UpOrDown event, then
                    // records the vote and adds one to the shown count.
                    EventBus.getDefault().post(HeadlineEvent.REFULSH);
                    isLike = true;
                    rbLike.setChecked(true);
                    headLine.setThumbup(true);
                    headLine.setThumbupDown(true);
                    headLine.setThumbupCnt(headLine.getThumbupCnt() + 1);
                    rbLike.setText(headLine.getThumbupCnt() + "");
                }

                // A failure leaves the button as the user's tap left it.
                @Override
                public void onError(Throwable retrofitError) {

                }
            });
        }
    }

	private void toShare(SHARE_MEDIA platform) {
		// Shares to one platform, using the first thumbnail as the image when one exists.
		Share share = ShareUtils.getHeadlineDetail(headLine);
		if (thumbnailSet != null && thumbnailSet.size() > 0) {
			share.setSharedImage(thumbnailSet.get(0));
		}
		UmengManager.getInstance().performShare(this, platform, share);
	}

	/**
	 * 分享头条详情
	 */
	private void shareHeadlineDetail() {
		// Logs an analytics event before the share panel opens.
		UmengManager.getInstance().customEvent(this, "game_detail_share");
		Share share = ShareUtils.getHeadlineDetail(headLine);
		// Image choice: the first thumbnail if there is one, otherwise the video's thumbnail URL
		// for video items, otherwise no image.
		if (thumbnailSet != null && thumbnailSet.size() > 0) {
			share.setSharedImage(thumbnailSet.get(0));
		} else if(headLine.getContentType() == HeadLine.CONTENT_TYPE_VIDEO && headLine.getContent().getThumbnailUrl() != null) {
			share.setSharedImage(headLine.getContent().getThumbnailUrl());
		}
		UmengManager.getInstance().share(this, platforms, share,true);
	}

	/**
	 * 语音评论
	 */
	public void postVoiceComment() {
		// Silences the video and any comment audio before the recording dialog opens.
		clearVVplayer();
		adapter.claerMplayer();
		DidaDialogUtils.showVoiceContentDialog(this, mPlayer, new DidaDialogUtils.VoiceCommentListenr() {
			// The dialog calls back here for posting, start, stop and playback; all four work on
			// this activity's fields.
			@Override
			public void postVoiceComment(final Dialog dialog) {
				if (waitingDlg == null) {
					waitingDlg = DidaDialogUtils.showWaitingDialog(HeadLineDetailActivity.this);
				} else {
					waitingDlg.show();
				}
				// A random key under the "audio/" prefix names the upload and is sent as the
				// comment's audio field, so the comment refers to the uploaded file.
				final UUID uuid = UUID.randomUUID();
				final String uuidSouds = "audio/" + uuid.toString();
				final HeadLineApiService apiService = RestClient.getHeadLineApiService(DidaLoginUtils.getToken());
				// The upload token must be fetched first because the upload call needs it.
				apiService.getQiniuToken()
						.compose(RxJavaHelper.<ResponseQiniuToken>observeOnMainThread())
						.subscribe(new RxSubscriber<ResponseQiniuToken>(HeadLineDetailActivity.this) {
					@Override
					public void onSuccess(final ResponseQiniuToken responseQiniuToken) {
						if (responseQiniuToken != null) {
							String qiniuToken = responseQiniuToken.getItem().getUptoken();
							if (qiniuToken != null) {
								// Uploads the local recording found at the recognizer builder's
								// audio path.
								QiniuUploadManager.getInstance().upload(new Builder().getAsrAudioPath(), uuidSouds, qiniuToken, new QiniuUploadManager.UploadComplete() {
									@Override
									public void onComplete() {
										if (waitingDlg.isShowing()) {
											waitingDlg.dismiss();
										}
										// voice holds the recognizer's last text result. If it is
										// null, nothing is posted.
										if (voice == null) {
											DidaDialogUtils.showAlert(HeadLineDetailActivity.this, "发表失败请稍后再试！");
											return;
										}
										// Sends the recognized text with the audio key; reply
										// fields set earlier in addComment go with them.
										addComment.setMessage(voice);
										addComment.setAudio(uuidSouds);
										apiService.postComment(detailId, addComment)
												.compose(RxJavaHelper.<ResponseGetComment>observeOnMainThread())
												.subscribe(new RxSubscriber<ResponseGetComment>(HeadLineDetailActivity.this) {
											@Override
											public void onSuccess(ResponseGetComment responseGetComment) {

												UpOrDown upOrDown = new UpOrDown();
												upOrDown.setId(headLine.getId());
												upOrDown.setAction(UpOrDown.ACTION_COMMENT);
												EventBus.getDefault().post(upOrDown);

												// Adds a local copy of the new comment instead of
												// reloading the list.
												Contact contact = DidaLoginUtils.getContact();
												HeadlineComment headlineComment = new HeadlineComment();
												headlineComment.setHeadlineId(detailId);
												headlineComment.setId(responseGetComment.getItem().getId());
												headlineComment.setUserType(contact.getUserType());
												headlineComment.setCommenterId(contact.getId());
												headlineComment.setCommenterName(contact.getDisplayName());
												headlineComment.setPictureUrl(contact.getPictureUrl());
												headlineComment.setSysCreateDate(DidaTimeUtils.getNowTime());
												headlineComment.setVerifyType(contact.getVerifyType());
												long refId = addComment.getRepliedUserId();
												String name = addComment.getRepliedUserName();
												String mesContent;
												// The local copy keeps only the first five
												// characters of the recognized text. For example, 8
												// characters become their first 5, and 3 characters
												// are kept whole.
												if(voice.length()>5){
													mesContent = voice.substring(0,5);
												}else{
													mesContent = voice;
												}
												// Reply fields are copied only when both the user id
												// and the name are set.
												if (refId != 0 && !TextUtils.isEmpty(name)) {
													headlineComment.setRepliedUserId(refId);
													headlineComment.setRepliedUserName(name);
												}
												headlineComment.setMessage(mesContent);
												// Uses the local file path so the new row can play
												// the clip at once.
												headlineComment.setAudio(new Builder().getAsrAudioPath());
												// time holds the seconds left when recording
												// stopped, so stopping at 45 gives a duration of 61
												// - 45 = 16.
												headlineComment.setDuration(61-time);
												headlineComment.setListenCnt(0);
												// The new row goes first in the list, and the list
												// scrolls to the sort header so the row is in view.
												adapter.addItem(0, headlineComment);
												lvComment.setSelection(1);
												// The comment count is increased locally and shown
												// without a refetch.
												headLine.setCommentCnt(headLine.getCommentCnt() + 1);

												tvCommentCount.setText(headLine.getCommentCnt() + "");
												dialog.dismiss();
											}

											@Override
											public void onError(Throwable retrofitError) {
												dialog.dismiss();
											}
										});
									}

									@Override
									public void onError() {
										if (waitingDlg.isShowing()) {
											waitingDlg.dismiss();
										}
										DidaDialogUtils.showAlert(HeadLineDetailActivity.this, "发表失败请稍后再试！");
									}
								});
							}
						}

					}

					@Override
					public void onError(Throwable retrofitError) {
						if (waitingDlg.isShowing()) {
							waitingDlg.dismiss();
						}
					}
				});

			}

			@Override
			public void start(final TextView playVoice1, TextView time1, final ImageView icon1, ImageView wave1, final RelativeLayout relativeLayout1, final TextView sure, final TextView cancel, final ImageView startSay) {
				// The dialog's views are kept in fields because mHandler and clearMplayer update
				// them outside this callback.
				playVoice = playVoice1;
				timeTv = time1;
				wave = wave1;
				relativeLayout = relativeLayout1;
				// The countdown starts at 60; mHandler then counts down from there.
				Message msg = new Message();
				msg.what = CHANGE_COCLOR;
				Bundle bundle = new Bundle();
				bundle.putInt("time", 60);
				msg.setData(bundle);
				mHandler.sendMessage(msg);
				wave.startAnimation(initAnimationSet());
				speechRecognizer = new Builder().setVadEos("10000").create();
				// Starts recognition; every onResponse overwrites voice with the latest text.
				XunFeiManager.getInstance().start(HeadLineDetailActivity.this, speechRecognizer, new ResultCallBack() {


					@Override
					public void onBeginOfSpeech() {
					}

					@Override
					public void onVolumeChanged(int volume, byte[] data) {
					}

					@Override
					public void onEndOfSpeech() {
					}

					@Override
					public void onResponse(StringBuffer results, String audioPath) {
						voice = results.toString();
					}

					@Override
					public void onError(SpeechError speechError) {
						// On any recognizer error the dialog returns to its state before
						// recording; only no-speech and a denied recording permission show a
						// message.
						relativeLayout1.setVisibility(View.GONE);
						sure.setVisibility(View.GONE);
						cancel.setVisibility(View.GONE);
						playVoice1.setText("");
						startSay.setEnabled(true);
						switch (speechError.getErrorCode()) {
							case ErrorCode.MSP_ERROR_NO_DATA:
							//没有语音输入
								Toast.makeText(App.getInstance().getContext(), "没有说话", Toast.LENGTH_SHORT).show();
								break;
							case ErrorCode.ERROR_AUDIO_RECORD:
							//没有录音权限
								DidaDialogUtils.showAlertWithConfirm(HeadLineDetailActivity.this, "录音权限被禁止，请到设置权限中开启！", null);
								break;
						}

					}
				});
			}

			@Override
			public void stop(TextView playVoice1) {
				// Removing the pending tick freezes time at the seconds left, which
				// postVoiceComment uses for the duration; STOP_CHANGGE resets the labels.
				mHandler.removeMessages(CHANGE_COCLOR);
				mHandler.sendEmptyMessage(STOP_CHANGGE);
				wave.clearAnimation();
				XunFeiManager.getInstance().stop(speechRecognizer);
			}

			@Override
			public void playVoice(RelativeLayout relativeLayout1, ImageView icon1) {
				// Tapping toggles playback: the first tap starts it and the next tap stops it.
				if(!isPlaying) {
					relativeLayout1.startAnimation(AnimationUtil.getAlphaAnimation());
					isPlaying = true;
					icon = icon1;
					// Starts the two repeating messages; clearMplayer removes them when playback
					// ends or is stopped.
					mHandler.sendEmptyMessage(PLAY_VOICE);
					mHandler.sendEmptyMessage(PLAY_VOICE_ICON);
					// Each play creates a new player, which is started once it has been prepared
					// from the recorded file.
					mPlayer = new MediaPlayer();
					mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							clearMplayer();
							isPlaying = false;
						}
					});
					//重置音频
					mPlayer.reset();
					try {
						mPlayer.setDataSource(new Builder().getAsrAudioPath());
						mPlayer.prepareAsync();
						mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
							@Override
							public void onPrepared(MediaPlayer mp) {
								mPlayer.start();
							}
						});
					} catch (IOException e) {
						e.printStackTrace();
					}
				}else{
					isPlaying = false;
					clearMplayer();
				}
			}
		});
	}


	public void clearMplayer(){
		// Stops the message loops, puts the icon back on its last frame and stops playback if it
		// is running.
		mHandler.removeMessages(PLAY_VOICE);
		mHandler.removeMessages(PLAY_VOICE_ICON);
		if(icon!=null) {
			icon.setImageResource(R.drawable.icon_voice_play_3);
		}
		if(relativeLayout!=null) {
			relativeLayout.clearAnimation();
		}
		if(mPlayer!=null && mPlayer.isPlaying()) {
			mPlayer.stop();
		}
	}

	private AnimationSet initAnimationSet(){
		// Grows the wave image to 1.5 times its size around its center while it fades from 1 to
		// 0.1, repeating every second while recording.
		AnimationSet as = new AnimationSet(true);
		ScaleAnimation sa = new ScaleAnimation(1f,1.5f,1f,1.5f,Animation.RELATIVE_TO_SELF, 0.5f,Animation.RELATIVE_TO_SELF, 0.5f);
		sa.setDuration(1000);
		sa.setRepeatCount(Animation.INFINITE);
		AlphaAnimation aa = new AlphaAnimation(1f,0.1f);
		aa.setDuration(1000);
		aa.setRepeatCount(Animation.INFINITE);
		as.addAnimation(sa);
		as.addAnimation(aa);
		return as;
	}

	private void changVoiceIcon(){
		// Cycles the frames 0, 1, 2, 0 on each PLAY_VOICE_ICON tick, every 400 ms; icon must
		// already be set by playVoice.
		switch (voiceIcon){
			case 0:
				icon.setImageResource(R.drawable.icon_voice_play_1);
				voiceIcon++;
				break;
			case 1:
				icon.setImageResource(R.drawable.icon_voice_play_2);
				voiceIcon++;
				break;
			case 2:
				icon.setImageResource(R.drawable.icon_voice_play_3);
				voiceIcon = 0;
				break;
		}
	}

    /**
     * 文字评论
     *@param hintText
     */
	public void postComment(final String hintText) {
		// hintText is null for a top-level comment and names the target user for a reply.
		final HeadLineApiService apiService = RestClient.getHeadLineApiService(DidaLoginUtils.getToken());
		DidaDialogUtils.showCommentDialog(this, hintText,new DidaDialogUtils.CommentCallbackListener() {
			@Override
			public void postComment(final EditText editText, final Dialog dialog) {
                final String content = editText.getText().toString().trim();
                // An empty or blank text is rejected and the submit button is made clickable again
                // so the user can retry.
                if (TextUtils.isEmpty(content)) {
                    Toast.makeText(
                            HeadLineDetailActivity.this,
                            "请输入评论内容",
                            Toast.LENGTH_SHORT).show();
                    dialog.findViewById(R.id.bt_headline_comment_submint).setClickable(true);
                } else {
                    // addComment still carries any reply target set by onItemClick.
                    addComment.setMessage(content);
                    apiService.postComment(detailId, addComment)
                            .compose(RxJavaHelper.<ResponseGetComment>observeOnMainThread())
                            .subscribe(new RxSubscriber<ResponseGetComment>(HeadLineDetailActivity.this) {

                        @Override
                        public void onSuccess(ResponseGetComment responseGetComment) {
                            UpOrDown upOrDown = new UpOrDown();
                            upOrDown.setId(headLine.getId());
                            upOrDown.setAction(UpOrDown.ACTION_COMMENT);
                            EventBus.getDefault().post(upOrDown);
                            dialog.dismiss();
                            KeyboardManager.hideKeyboard(HeadLineDetailActivity.this,editText);
                            Contact contact = DidaLoginUtils.getContact();
                            HeadlineComment headlineComment = new HeadlineComment();
                            headlineComment.setHeadlineId(detailId);
                            headlineComment.setId(responseGetComment.getItem().getId());
                            headlineComment.setUserType(contact.getUserType());
                            headlineComment.setCommenterId(contact.getId());
                            headlineComment.setCommenterName(contact.getDisplayName());
                            headlineComment.setPictureUrl(contact.getPictureUrl());
                            headlineComment.setSysCreateDate(DidaTimeUtils.getNowTime());
                            headlineComment.setVerifyType(contact.getVerifyType());
                            long refId = addComment.getRepliedUserId();
                            String name = addComment.getRepliedUserName();
                            // For a reply, the local copy is shown as "@name: text"; for a
                            // top-level comment, the plain text.
                            if (refId != 0 && !TextUtils.isEmpty(name)) {
                                headlineComment.setMessage("@"+name+": "+content);
                            }else{
                                headlineComment.setMessage(content);
                            }
                            adapter.addItem(0, headlineComment);
							// Scrolls to the sort header so the new first row is in view.
							lvComment.setSelection(1);
                            headLine.setCommentCnt(headLine.getCommentCnt() + 1);

                            tvCommentCount.setText(headLine.getCommentCnt() + "");
                        }

                        @Override
                        public void onError(Throwable retrofitError) {
                            dialog.dismiss();
                        }
                    });
                }
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_headline, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Reporting requires login and passes detailId to the report screen under the same
		// DETAIL_ID key.
		switch (item.getItemId()) {
			case R.id.menu_headline_detail_share:
				shareHeadlineDetail();
				break;
			case R.id.menu_headline_detail_report:
                if (DidaLoginUtils.checkLoginState(HeadLineDetailActivity.this)) {
                    Intent intent = new Intent(HeadLineDetailActivity.this, HeadLineReportActivity.class);
                    intent.putExtra(HeadLineDetailActivity.DETAIL_ID, detailId);
                    startActivity(intent);
                }
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Converts the list position to an adapter index: position 3 becomes item 1, and the
		// header positions become negative and are rejected.
		int itemIndex = position - lvComment.getHeaderViewsCount();
		if (adapter == null
				|| itemIndex < 0
				|| itemIndex > adapter.getCount() - lvComment.getFooterViewsCount()) {
			return;
		}

		HeadlineComment comment = adapter.getItem(itemIndex);
        // Tapping your own comment does nothing; tapping someone else's opens a reply.
        if(comment != null && DidaLoginUtils.getCurrentID() != comment.getCommenterId()) {
			// The reply target is stored before the login check, so it stays in addComment even
			// when login is refused.
			addComment.setReferCommentId(comment.getId());
			addComment.setRepliedUserId(comment.getCommenterId());
			addComment.setRepliedUserName(comment.getCommenterName());
			if (DidaLoginUtils.checkLoginState(this)) {
				postComment("回复："+comment.getCommenterName());
			}
        }
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if(isVideo) {
		}
		// Landscape hides the comments, the bottom bar and the action bar, and lets the player
		// fill the screen.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			Log.e("info", "横屏");
			lvComment.setVisibility(View.GONE);
			llBottom.setVisibility(View.GONE);
			getActionBar().hide();
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			vvPlayer.setLayoutParams(lp);
		} else {
			Log.e("info", "竖屏");
			getActionBar().show();
			vvPlayer.setVisibility(View.VISIBLE);
			lvComment.setVisibility(View.VISIBLE);
			llBottom.setVisibility(View.VISIBLE);
			// Portrait restores the other views and gives the player a height of 200 dp.
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, DidaTelephonyUtils.dp2px(this, 200));
			vvPlayer.setLayoutParams(lp);
		}
		super.onConfigurationChanged(newConfig);
		vvPlayer.refreshDrawableState();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
        // Destroys the WebView, releases the voice player, stops the video, stops the polling
        // runnable and frees the recognizer.
        if (tvContent != null) {
            tvContent.destroy();
        }
		if (mPlayer != null) {
			mPlayer.release();
		}
		vvPlayer.stopPlayback();
		adapter.onDestory();
		if(isVideo) {
		}
		EventBus.getDefault().unregister(this);
		handler.removeCallbacks(runable);
		XunFeiManager.getInstance().destory(speechRecognizer);
	}

	/**
	 * After a login the detail and comments are reloaded, so the vote and follow state match the
	 * new user.
	 */
	public void onEventMainThread(Login login) {
		switch (login) {
			case LOGIN:
				getDetail();
				getComment(1, "thumbupCnt", "desc");
				break;
			default:
				break;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The video is paused while the activity is in the background and started again in
		// onResume.
		vvPlayer.pause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		vvPlayer.start();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Updates only the fields from the extras; nothing is reloaded here.
		getIntentData(intent);
	}

	private void getIntentData(Intent intent) {
		// Missing extras give an id of -1, false for isVideo and a null title.
		if (intent != null) {
			detailId = getIntent().getLongExtra(HeadLineDetailActivity.DETAIL_ID, -1);
			isVideo = getIntent().getBooleanExtra(HeadLineDetailActivity.DETAIL_IS_VIDEO, false);
			detailTitle = getIntent().getStringExtra(HeadLineDetailActivity.DETAIL_TITLE);
		}
	}

	@Override
	public void setOnClickIsFullScreen(ImageView button) {
		// Flips the requested orientation and swaps the button icon; onConfigurationChanged holds
		// the layout for each orientation.
		Configuration mConfiguration = this.getResources().getConfiguration(); //获取设置的配置信息
		int orientation = mConfiguration.orientation; //获取屏幕方向
		if(orientation == Configuration.ORIENTATION_PORTRAIT)
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			button.setImageResource(R.drawable.resize_2);
		}
		else
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			button.setImageResource(R.drawable.resize_1);
		}
	}



	class myWebViewClient extends WebViewClient {
		@Override
		public void onPageFinished(WebView view, String url) {

			super.onPageFinished(view, url);
				// For news items, comments load and the share row and sort header appear only
				// after the HTML body has finished loading.
				getComment(1, "thumbupCnt", "desc");
			rlShare.setVisibility(View.VISIBLE);
			headerViewComment.setVisibility(View.VISIBLE);

		}
	}

	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case CHANGE_COCLOR:
					// Each tick carries the seconds left, shows one second less and schedules the
					// next tick after 1000 ms. For example, 42 becomes 41 and shows "0:41"; 10
					// becomes 9 and shows "0:09".
					time = msg.getData().getInt("time");
					if (time > 0) {
						time = time - 1;
						if(time<10){
							timeTv.setText("0:0" + time);
						}else {
							timeTv.setText("0:" + time);
						}
						Message message = new Message();
						message.what = CHANGE_COCLOR;
						Bundle bundle = new Bundle();
						bundle.putInt("time", time);
						message.setData(bundle);
						mHandler.sendMessageDelayed(message, 1000);
					} else {
						// When the countdown reaches 0, recording stops exactly as stop() does,
						// after an alert.
						DidaDialogUtils.showAlert(HeadLineDetailActivity.this,"超过语音时长！");
						mHandler.removeMessages(CHANGE_COCLOR);
						mHandler.sendEmptyMessage(STOP_CHANGGE);
						wave.clearAnimation();
						XunFeiManager.getInstance().stop(speechRecognizer);
					}
					break;
				case STOP_CHANGGE:
					timeTv.setText("长按麦克风说话");
					playVoice.setText("点击播放");
					break;
				case PLAY_VOICE:
					// Only re-posts itself every second until clearMplayer removes it.
					mHandler.sendEmptyMessageDelayed(PLAY_VOICE, 1000);
					break;
				case PLAY_VOICE_ICON:
					changVoiceIcon();
					// Advances the playback icon every 400 ms.
					mHandler.sendEmptyMessageDelayed(PLAY_VOICE_ICON, 400);
					break;
				// popupWindow is dismissed only on Lollipop and later.
				case PROMT_MESSAGE:
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					popupWindow.dismiss();}
					break;
			}
		}
	};

	private class SaveImage extends AsyncTask<String,Void,String> {
		@Override
		protected String doInBackground(String... params) {
			String result;
			try {

				Environment.getExternalStorageDirectory().toString();
				// Images are saved to a fixed directory on the SD card, created if it is missing.
				File file = new File("/sdcard/didayundong");
				if (!file.exists()) {
					file.mkdirs();
				}
				// The extension is taken from the last dot, so ".../a.jpg" gives ".jpg"; a URL
				// without a dot throws here, and the catch reports the failure.
				int idx = imgurl.lastIndexOf(".");
				String ext = imgurl.substring(idx);
				// The file name is the current time in milliseconds followed by that extension.
				file = new File("/sdcard/didayundong/" +new Date().getTime() + ext);
				InputStream inputStream = null;
				URL url = new URL(imgurl);
				HttpURLConnection conn = (HttpURLConnection)url.openConnection();
				conn.setRequestMethod("GET");
				conn.setConnectTimeout(20 * 1000);
				// Only a 200 response opens the stream; otherwise the stream stays null, the read
				// below throws, and the catch turns that into the failure message.
				if(conn.getResponseCode() == HttpURLConnection.HTTP_OK){
					inputStream = conn.getInputStream();
				}
				// Copies the response to the file in 4 KB chunks until read returns -1.
				byte[] buffer = new byte[4096];
				int len = 0;
				FileOutputStream outStream = new FileOutputStream(file);
				while((len = inputStream.read(buffer)) != -1){
					outStream.write(buffer,0,len);
				}
				outStream.close();
				result = "图片已保存至：" + file.getAbsolutePath();
			} catch (Exception e) {
				result = "保存失败！" + e.getLocalizedMessage();
			}

			return result;
		}
		@Override
		//后台任务执行完之后被调用，在ui线程执行
		protected void onPostExecute(String result) {
			// Runs on the UI thread and shows either the saved path or the failure text.
			Toast.makeText(HeadLineDetailActivity.this, result, Toast.LENGTH_SHORT).show();
		}
	}
}
