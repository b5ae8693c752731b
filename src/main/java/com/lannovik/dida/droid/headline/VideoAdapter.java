/*
 * Renders headline items as video list rows and wires up the row controls for voting, following
 * and sharing. getView inflates a new row per position and fills in the title, author, elapsed
 * time, duration, comment count and thumbnail. setVideo binds the vote, follow and share views;
 * each action sends a request through HeadLineApiService. On success it updates the HeadLine in
 * place, refreshes the row views and posts HeadlineEvent.REFULSH on the EventBus. The share
 * platforms set in the constructor are registered with UmengManager and reused for every share.
 */
package com.lannovik.dida.droid.headline;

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
import com.lannovik.dida.droid.rest.service.HeadLineApiService;
import com.lannovik.dida.droid.thirdplatform.fresco.ImageLoader;
import com.lannovik.dida.droid.thirdplatform.umeng.UmengManager;
import com.lannovik.dida.droid.util.DidaLoginUtils;
import com.lannovik.dida.droid.util.DidaTimeUtils;
import com.lannovik.dida.droid.util.ShareUtils;
import com.lannovik.dida.droid.util.ViewHolder;
import com.umeng.socialize.bean.SHARE_MEDIA;

import io.rong.eventbus.EventBus;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class VideoAdapter extends BaseListAdapter<HeadLine> {

	/**
	 * Static, so it is shared by all adapter instances. Each click handler reassigns it with a
	 * client built from the current login token right before its call, so no handler reads a value
	 * left over from an earlier login.
	 */
	private static HeadLineApiService apiService = null;

	private Activity activity;

    /**
     * The same array is registered with UmengManager in the constructor and passed to share, so
     * both always use one platform list.
     */
    private SHARE_MEDIA[] platforms;

	public VideoAdapter(Activity context, int itemViewId) {
		super(context, itemViewId);
		this.activity = context;
        this.platforms = new SHARE_MEDIA[] { SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE };
       UmengManager.getInstance().addPlatform(context, this.platforms);
	}

	@Override
	protected void getConverView(int position, ViewHolder holder,
			HeadLine item) {
	}

	/**
	 * content must be non-null, because getDuration and getTitle are called on it without a check.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final HeadLine item = getItem(position);
		Holder holder = new Holder();
		final Content content = item.getContent();
		int contentType = item.getContentType();
		// A fresh row is inflated for every position; convertView is not reused
		View Videoview = View.inflate(getContext(),
				R.layout.item_video_adapter, null);

		holder.tvTitle = (TextView) Videoview.findViewById(R.id.sdv_item_title);
		holder.tvComment = (TextView) Videoview.findViewById(R.id.sdv_item_line);
		holder.sdv1 = (SimpleDraweeView) Videoview.findViewById(R.id.sdv_item_toutiao1);
		holder.tvAuthor = (TextView) Videoview.findViewById(R.id.sdv_item_author);
		holder.tvDuration = (TextView) Videoview.findViewById(R.id.sdv_item_duration);
		holder.tvTime = (TextView) Videoview.findViewById(R.id.sdv_item_time);
		// The creation date is converted to a long and then formatted as elapsed-time text.
		holder.tvTime.setText(DidaTimeUtils.getTimeElapse(DidaTimeUtils.dateToLong(item.getCreateDate())));

		// A null or empty user name hides the author view with GONE, so it takes no space in the
		// row.
		if (TextUtils.isEmpty(item.getUserName())) {
			holder.tvAuthor.setVisibility(View.GONE);
		} else {
			holder.tvAuthor.setVisibility(View.VISIBLE);
			holder.tvAuthor.setText(item.getUserName());		
		}
		int time = content.getDuration();		
		String timeTv = DidaTimeUtils.formatTime(time);
		
		holder.tvDuration.setText(timeTv);
		holder.tvTitle.setText(content.getTitle());
		// The count is joined with the suffix, so 12 becomes "12条评论".
		holder.tvComment.setText(item.getCommentCnt() + "条评论");
		// The thumbnail loads only for contentType 1 with a non-empty URL. Otherwise the drawee
		// keeps whatever the layout gives it.
		if(contentType == 1 && !TextUtils.isEmpty(content.getThumbnailUrl())) {
			ImageLoader.getInstance().display(holder.sdv1, content.getThumbnailUrl());
		}
		return Videoview;
	}

	/**
	 * Holds view references for one row. getView fills the text and thumbnail fields, and setVideo
	 * fills the vote, follow and share fields.
	 */
	static class Holder {
		TextView tvTitle;
		TextView tvSources;
		TextView tvCommentCnt;
		ImageView ivIcon;
		ImageView ivIconGif;
		SimpleDraweeView sdv1;
		SimpleDraweeView sdv2;
		SimpleDraweeView sdv3;
		TextView tvComment;
		TextView tvAuthor;
		TextView tvTime;
		TextView tvDuration;
		RadioButton rbUp;
		RadioButton rbDown;
		RadioButton rbFlow;
		ImageView ivShare;
		ImageView ivIconVdeo;
	}

	/**
	 * convertView must contain the headline vote, comment, follow, share and thumbnail ids, or the
	 * casts and calls below fail.
	 */
	private void setVideo(View convertView, final HeadLine item,
			final Holder holder, Content content, int contentType) {
		holder.rbUp = (RadioButton) convertView
				.findViewById(R.id.tv_item_headline_up);
		holder.rbDown = (RadioButton) convertView
				.findViewById(R.id.tv_item_headline_down);
		holder.tvComment = (TextView) convertView
				.findViewById(R.id.tv_item_headline_comment);
		holder.rbFlow = (RadioButton) convertView
				.findViewById(R.id.iv_item_headline_follow);
		holder.ivShare = (ImageView) convertView
				.findViewById(R.id.iv_item_headline_share);
		holder.ivIconVdeo = (ImageView) convertView
				.findViewById(R.id.iv_icon_center_video);

		// The counts are turned into text with + "", for example 5 becomes "5".
		holder.rbUp.setText(item.getThumbupCnt() + "");
		holder.rbDown.setText(item.getThumbdownCnt() + "");
		holder.tvComment.setText(item.getCommentCnt() + "");
		holder.rbFlow.setChecked(item.isFollowed());
		holder.sdv1 = (SimpleDraweeView) convertView
				.findViewById(R.id.sdv_item_toutiao1);
		if(item.getContentType() == 1 && !TextUtils.isEmpty(content.getThumbnailUrl())) {
			ImageLoader.getInstance().display(holder.sdv1, content.getThumbnailUrl());
		}
		
		// Already voted: show the vote and lock both buttons
		if (item.isThumbupDown()) {
			// isThumbup decides which of the two buttons shows as checked.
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
		// One request object is shared by both vote listeners. Each listener sets its type just
		// before posting: 1 for up, 0 for down.
		final HeadlineLike like = new HeadlineLike();
		holder.rbUp.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Reverting the check fires this listener again with isChecked false. That call
				// takes the same path, and it stops because setChecked(false) no longer changes
				// the state.
				if (!DidaLoginUtils.checkLoginState(getContext())) {
					holder.rbUp.setChecked(false);
					return;
				}
				// Only one vote per item is allowed, so a second tap is undone at once.
				if (item.isThumbupDown()) {
					holder.rbUp.setChecked(false);
					return;
				}
				// The flag is set before the request starts, so a tap on either button while the
				// request is in flight hits the check above.
				item.setThumbupDown(true);
				apiService = RestClient.getHeadLineApiService(DidaLoginUtils
						.getToken());
				like.setType(1);
				apiService.postLike(item.getId(), like, new Callback<Response>() {

					@Override
					public void success(Response arg0, Response response) {
						// The counter is bumped locally instead of reloaded, for example 7 becomes
						// 8 and the button shows "8". Other screens are then told to refresh.
						item.setThumbupDown(true);
						item.setThumbup(true);
						item.setThumbupCnt(item.getThumbupCnt() + 1);
						holder.rbUp.setText(item.getThumbupCnt() + "");
						holder.rbUp.setChecked(true);
						EventBus.getDefault().post(HeadlineEvent.REFULSH);
					}

					@Override
					public void failure(RetrofitError arg0) {
					}
				});
			}

		});

		// Mirrors the up-vote listener with type 0, the thumb-down counter and the down button.
		holder.rbDown.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (!DidaLoginUtils.checkLoginState(getContext())) {
					holder.rbDown.setChecked(false);
					return;
				}
				if (item.isThumbupDown()) {
					holder.rbDown.setChecked(false);
					return;
				}
				item.setThumbupDown(true);
				apiService = RestClient.getHeadLineApiService(DidaLoginUtils
						.getToken());
				like.setType(0);
				apiService.postLike(item.getId(), like, new Callback<Response>() {

					@Override
					public void success(Response arg0, Response response) {
						item.setThumbupDown(true);
						item.setThumbup(false);
						item.setThumbdownCnt(item.getThumbdownCnt() + 1);
						holder.rbDown.setText(item.getThumbdownCnt() + "");
						holder.rbDown.setChecked(true);
						EventBus.getDefault().post(HeadlineEvent.REFULSH);
					}

					@Override
					public void failure(RetrofitError arg0) {
					}
				});

			}
		});
		// A click listener is used here, not a checked-change one. isFollowed picks between the
		// unfollow and follow calls, and the stored follow state changes only when the server
		// reports success.
		holder.rbFlow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!DidaLoginUtils.checkLoginState(getContext())) {
					holder.rbFlow.setChecked(false);
					return;
				}
				apiService = RestClient.getHeadLineApiService(DidaLoginUtils
						.getToken());
				if (item.isFollowed()) {
					apiService.unfollowHeadLine(item.getId(),
							new Callback<Response>() {

								@Override
								public void success(Response arg0,
										Response response) {
									// On unfollow the event is posted before the item and the
									// button are updated. On follow it is posted after.
									EventBus.getDefault().post(HeadlineEvent.REFULSH);
									item.setFollowed(false);
									holder.rbFlow.setChecked(false);
								}

								@Override
								public void failure(RetrofitError arg0) {
								}
							});
				} else {
					apiService.followHeadLine(item.getId(),
							new Callback<Response>() {
						
								@Override
								public void success(Response arg0,
										Response response) {
									item.setFollowed(true);
									holder.rbFlow.setChecked(true);
									EventBus.getDefault().post(HeadlineEvent.REFULSH);
								}

								@Override
								public void failure(RetrofitError arg0) {
								}
							});
				}
			}
		});
		
		holder.ivShare.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Share share = ShareUtils.getHeadlineDetail(item);
                // Unlike the row thumbnail check, this only tests for null, so an empty URL would
                // still be set as the shared image.
                if (item.getContentType() == 1 && item.getContent().getThumbnailUrl() != null) {
                        share.setSharedImage(item.getContent().getThumbnailUrl());
                }
                // The share goes to the platforms list registered in the constructor.
                UmengManager.getInstance().share(activity, platforms, share, false);
            }
        });
	
	}
}
