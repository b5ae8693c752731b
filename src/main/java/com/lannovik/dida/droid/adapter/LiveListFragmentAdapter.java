/*
 * Renders each headline as a video-style list row with its title, thumbnail, vote counts and
 * comment count, and wires the row's thumb-up, thumb-down, follow and share controls to server
 * calls. getView inflates a new row for every position and hands it to setVideo, which fills the
 * row from the HeadLine item and installs listeners that close over that item and the row's
 * Holder. Vote and follow results are written back into the HeadLine object itself, so they
 * survive when the row is rebuilt, and each success posts HeadlineEvent.REFULSH on the default
 * EventBus. Every request first rebuilds the shared static service with the current login token.
 */
package com.lannovik.dida.droid.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.app.BaseListAdapter;
import com.lannovik.dida.droid.bean.Content;
import com.lannovik.dida.droid.bean.HeadLine;
import com.lannovik.dida.droid.bean.HeadlineLike;
import com.lannovik.dida.droid.bean.Share;
import com.lannovik.dida.droid.eventbus.HeadlineEvent;
import com.lannovik.dida.droid.rest.RestClient;
import com.lannovik.dida.droid.rest.Result;
import com.lannovik.dida.droid.rest.RxJavaHelper;
import com.lannovik.dida.droid.rest.RxSubscriber;
import com.lannovik.dida.droid.rest.model.ResponsePointMessage;
import com.lannovik.dida.droid.rest.service.HeadLineApiService;
import com.lannovik.dida.droid.thirdplatform.fresco.ImageLoader;
import com.lannovik.dida.droid.thirdplatform.umeng.UmengManager;
import com.lannovik.dida.droid.util.DidaLoginUtils;
import com.lannovik.dida.droid.util.ShareUtils;
import com.lannovik.dida.droid.util.ViewHolder;
import com.umeng.socialize.bean.SHARE_MEDIA;

import io.rong.eventbus.EventBus;

public class LiveListFragmentAdapter extends BaseListAdapter<HeadLine> {
	/**
	 * Shared by all adapter instances and reassigned with the current token just before each
	 * request, so a token change after login takes effect on the next tap.
	 */
	private static HeadLineApiService apiService = null;
	private Activity activity;
	/**
	 * The constructor registers this array with UmengManager, and the share listener passes the
	 * same array, so both use one platform list.
	 */
	private SHARE_MEDIA[] platforms;

	public LiveListFragmentAdapter(Activity context, int itemViewId) {
		super(context, itemViewId);
		activity = context;
		platforms = new SHARE_MEDIA[] { SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE };
		UmengManager.getInstance().addPlatform(context, platforms);
	}

	/**
	 * Left empty because getView below is overridden and never calls this method.
	 */
	@Override
	protected void getConverView(int position, ViewHolder holder, HeadLine item) {

	}

	/**
	 * Per-row view references; getView makes a new one per call, and setVideo fills only the
	 * controls of the video layout, so ivIcon, tvAuthor, ivIconGif, tvCommentCnt, tvTime,
	 * tvDuration, tvSources, sdv2 and sdv3 stay null.
	 */
	static class Holder {
		ImageView ivIcon;
		TextView tvTitle;
		TextView tvAuthor;
		ImageView ivIconGif;
		TextView tvCommentCnt;
		TextView tvTime;
		ImageView ivIconVdeo;
		RadioButton rbUp;
		RadioButton rbDown;
		TextView tvComment;
		RadioButton rbFlow;

		TextView tvDuration;
		TextView tvSources;
		SimpleDraweeView sdv1;
		SimpleDraweeView sdv2;
		SimpleDraweeView sdv3;
		ImageView ivShare;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The incoming convertView is ignored: every call inflates list_item_toutiao_video anew,
		// so listeners always bind to a fresh view.
		final HeadLine item = getItem(position);
		Holder holder = new Holder();
		Content content = item.getContent();
		int contentType = item.getContentType();
		View view = View.inflate(getContext(), R.layout.list_item_toutiao_video, null);
		setVideo(view, item, holder, content, contentType);
		holder.tvTitle = (TextView) view.findViewById(R.id.tv_item_toutiao_title);
		holder.tvTitle.setText(content.getTitle());
		return view;
	}

	private void setVideo(View convertView, final HeadLine item, final Holder holder, Content content,
			int contentType) {
		holder.rbUp = (RadioButton) convertView.findViewById(R.id.tv_item_headline_up);
		holder.rbDown = (RadioButton) convertView.findViewById(R.id.tv_item_headline_down);
		holder.tvComment = (TextView) convertView.findViewById(R.id.tv_item_headline_comment);
		holder.rbFlow = (RadioButton) convertView.findViewById(R.id.iv_item_headline_follow);
		holder.ivShare = (ImageView) convertView.findViewById(R.id.iv_item_headline_share);
		holder.ivIconVdeo = (ImageView) convertView.findViewById(R.id.iv_icon_center_video);
		// Counts are joined to "" to make String text, because an int passed straight to setText
		// would be read as a string resource id.
		holder.rbUp.setText("" + item.getThumbupCnt());
		holder.rbDown.setText("" + item.getThumbdownCnt());
		holder.tvComment.setText("" + item.getCommentCnt());
		holder.rbFlow.setChecked(item.isFollowed());
		holder.sdv1 = (SimpleDraweeView) convertView.findViewById(R.id.sdv_item_toutiao1);
		// The thumbnail loads only for video content with a non-empty URL; otherwise sdv1 shows
		// whatever the layout defines.
		if (item.getContentType() == HeadLine.CONTENT_TYPE_VIDEO && !TextUtils.isEmpty(content.getThumbnailUrl())) {
			ImageLoader.getInstance().display(holder.sdv1, content.getThumbnailUrl());
		}
		// Once a vote exists, both buttons show it and become unclickable, so this row offers only
		// one vote per headline.
		if (item.isThumbupDown()) {
			if (item.isThumbup()) {
				holder.rbUp.setChecked(true);
				holder.rbDown.setChecked(false);
			} else {
				holder.rbUp.setChecked(false);
				holder.rbDown.setChecked(true);
			}
			holder.rbUp.setClickable(false);
			holder.rbDown.setClickable(false);
		}
		// One HeadlineLike per row, shared by both vote listeners; its type is set right before
		// each post, 1 for up and 0 for down.
		final HeadlineLike like = new HeadlineLike();
		holder.rbUp.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Not logged in, or already voted, means the check the radio button just applied
				// to itself is undone.
				if (!DidaLoginUtils.checkLoginState(getContext())) {
					holder.rbUp.setChecked(false);
				} else if (item.isThumbupDown()) {
					holder.rbUp.setChecked(false);
				} else {
					// The item is marked as voted before the request, so a second tap while the
					// call is in flight takes the already-voted branch; onError clears the flag
					// again.
					item.setThumbupDown(true);
					apiService = RestClient.getHeadLineApiService(DidaLoginUtils.getToken());
					like.setType(1);
					apiService.postLike(item.getId(), like)
							.compose(RxJavaHelper.<ResponsePointMessage>observeOnMainThread())
							.subscribe(new RxSubscriber<ResponsePointMessage>(activity) {
						@Override
						public void onSuccess(ResponsePointMessage response) {
							item.setThumbupDown(true);
							item.setThumbup(true);
							// The count is bumped locally instead of reloaded, e.g. 12 up-votes
							// becomes 12 + 1 = 13 on the button.
							item.setThumbupCnt(item.getThumbupCnt() + 1);
							holder.rbUp.setText("" + item.getThumbupCnt());
							holder.rbUp.setChecked(true);
							EventBus.getDefault().post(HeadlineEvent.REFULSH);
						}

						@Override
						public void onError(Throwable retrofitError) {
							holder.rbUp.setChecked(false);
							item.setThumbupDown(false);
						}
					});
				}
			}
		});
		// Mirrors the up-vote listener, with type 0, thumbup false and the down-vote count.
		holder.rbDown.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (!DidaLoginUtils.checkLoginState(getContext())) {
					holder.rbDown.setChecked(false);
				} else if (item.isThumbupDown()) {
					holder.rbDown.setChecked(false);
				} else {
					item.setThumbupDown(true);
					apiService = RestClient.getHeadLineApiService(DidaLoginUtils.getToken());
					like.setType(0);
					apiService.postLike(item.getId(), like)
							.compose(RxJavaHelper.<ResponsePointMessage>observeOnMainThread())
							.subscribe(new RxSubscriber<ResponsePointMessage>(activity) {

						@Override
						public void onSuccess(ResponsePointMessage response) {
							item.setThumbupDown(true);
							item.setThumbup(false);
							item.setThumbdownCnt(item.getThumbdownCnt() + 1);
							holder.rbDown.setText("" + item.getThumbdownCnt());
							holder.rbDown.setChecked(true);
							EventBus.getDefault().post(HeadlineEvent.REFULSH);
						}

						@Override
						public void onError(Throwable retrofitError) {
							holder.rbDown.setChecked(false);
							item.setThumbupDown(false);
						}
					});
				}
			}
		});
		// Follow reacts to clicks, not check changes; the item's current isFollowed value picks
		// unfollow or follow, and item and button are updated only on success.
		holder.rbFlow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!DidaLoginUtils.checkLoginState(getContext())) {
					holder.rbFlow.setChecked(false);
				} else {
					apiService = RestClient.getHeadLineApiService(DidaLoginUtils.getToken());
					if (item.isFollowed()) {
						apiService.unfollowHeadLine(item.getId())
								.compose(RxJavaHelper.<Result<String>>observeOnMainThread())
								.subscribe(new RxSubscriber<Result<String>>(activity) {
							@Override
							public void onSuccess(Result<String> response) {
								EventBus.getDefault().post(HeadlineEvent.REFULSH);
								item.setFollowed(false);
								holder.rbFlow.setChecked(false);
							}

							// On failure item.isFollowed keeps its old value.
							@Override
							public void onError(Throwable retrofitError) {
							}
						});
					} else {
						apiService.followHeadLine(item.getId())
								.compose(RxJavaHelper.<Result<String>>observeOnMainThread())
								.subscribe(new RxSubscriber<Result<String>>(activity) {
							@Override
							public void onSuccess(Result<String> response) {
								item.setFollowed(true);
								holder.rbFlow.setChecked(true);
								EventBus.getDefault().post(HeadlineEvent.REFULSH);
							}

							@Override
							public void onError(Throwable retrofitError) {
							}
						});
					}
				}

			}
		});
		holder.ivShare.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Share share = ShareUtils.getHeadlineDetail(item);
				// For video content the thumbnail becomes the share image when its URL is
				// non-null; this test checks null only, unlike the empty test used for display.
				if (item.getContentType() == HeadLine.CONTENT_TYPE_VIDEO && item.getContent().getThumbnailUrl() != null) {
					share.setSharedImage(item.getContent().getThumbnailUrl());
				}
				UmengManager.getInstance().share(activity, platforms, share, false);
			}
		});
	}
}
