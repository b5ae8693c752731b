/*
 * Lists videos that are already uploaded, each with a thumbnail, title, duration and publish time,
 * plus a delete button. Items without a thumb path are drawn from the local video file, with the
 * duration used as-is and the date parsed as epoch milliseconds. Items with a thumb path load that
 * image, treat the duration as seconds and show the first ten characters of the date string.
 * Deleting sends a request to the server and removes the row at once.
 */
package com.lannovik.dida.droid.adapter;

import android.app.Activity;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.app.BaseListAdapter;
import com.lannovik.dida.droid.bean.VideoInfo;
import com.lannovik.dida.droid.rest.RestClient;
import com.lannovik.dida.droid.rest.Result;
import com.lannovik.dida.droid.rest.RxJavaHelper;
import com.lannovik.dida.droid.rest.RxSubscriber;
import com.lannovik.dida.droid.rest.service.LiveApiService;
import com.lannovik.dida.droid.thirdplatform.fresco.ImageLoader;
import com.lannovik.dida.droid.util.DidaLoginUtils;
import com.lannovik.dida.droid.util.DidaTimeUtils;
import com.lannovik.dida.droid.util.DisplayUtil;
import com.lannovik.dida.droid.util.ViewHolder;

public class MyVideoUploadedAdapter extends BaseListAdapter<VideoInfo> {
    public MyVideoUploadedAdapter(Activity context, final int itemViewId) {
        super(context, itemViewId);
    }

    @Override
    protected void getConverView(int position, ViewHolder holder, final VideoInfo item) {
        SimpleDraweeView backgroud = holder.getView(R.id.backgroud);
        TextView name = holder.getView(R.id.name);
        TextView time = holder.getView(R.id.time);
        TextView duration = holder.getView(R.id.duration);
        TextView speed = holder.getView(R.id.speed);
        ProgressBar progressBar = holder.getView(R.id.progressBar);
        ImageView delete = holder.getView(R.id.delete);
        TextView uploading = holder.getView(R.id.uploading_text);
        // Only the first row shows the header with the item count; for example, 4 items give
        // "已上传（4）".
        if (position == 0) {
            uploading.setText("已上传（" + this.getCount() + "）");
            uploading.setVisibility(View.VISIBLE);
        } else {
            uploading.setVisibility(View.GONE);
        }

        // The speed and progress views are always hidden in this list.
        speed.setVisibility(View.GONE);// 上传视频时显示


        if (TextUtils.isEmpty(item.getThumbPath())) {
            // In the local branch, the date string must hold epoch milliseconds; a non-numeric
            // value makes Long.parseLong throw NumberFormatException.
            backgroud.setImageBitmap(DisplayUtil.getVideoThumbnail(item.getPath(), 100, 56, MediaStore.Images.Thumbnails.MINI_KIND));
            duration.setText(DidaTimeUtils.formatTime(item.getDuration()));
            if (item.getDate() != null)
                time.setText(DidaTimeUtils.transferLongToDate("yyy/MM/dd HH:mm:ss", Long.parseLong(item.getDate())) + "发布");
        } else {
            ImageLoader.getInstance().displayPortrait(backgroud, item.getThumbPath());
            // The duration is in seconds here: 90 becomes 90000 ms before formatting.
            duration.setText(DidaTimeUtils.formatTime(item.getDuration() * 1000L));
            // Keeps the first ten characters of the date; a string shorter than ten characters
            // throws StringIndexOutOfBoundsException.
            if (item.getDate() != null)
                time.setText(item.getDate().substring(0, 10) + "发布");
        }
        name.setText(item.getTitle());

        progressBar.setVisibility(View.GONE);

        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LiveApiService apiService = RestClient.getLiveApiService(DidaLoginUtils.getToken());
                // The delete request is sent, then the row is removed and repainted without
                // waiting. The toast appears only on success, and the row stays removed whatever
                // the server replies.
                apiService.deleteMyVideo(item.getVideoId())
                        .compose(RxJavaHelper.<Result<String>>observeOnMainThread())
                        .subscribe(new RxSubscriber<Result<String>>(getActivity()) {
                            @Override
                            public void onSuccess(Result<String> stringResult) {
                                Toast.makeText(getActivity(), "删除成功!", Toast.LENGTH_SHORT).show();
                            }
                        });

                deleteItem(item);
                notifyDataSetChanged();
            }
        });
    }
}
