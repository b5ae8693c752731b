/*
 * Lists the upload tasks held by an UploadVideoManager and keeps the list in step with them. The
 * constructor adopts the manager's task list and registers a listener, so manager callbacks
 * repaint rows, and row taps start or stop the matching task by its ID. When a task reports
 * success, the adapter posts the video's cover, title, description and uuid to the server. On the
 * reply it removes the row, hands the video to the hosting MyVideoActivity and deletes the cached
 * cover images, so the context must be a MyVideoActivity.
 */
package com.lannovik.dida.droid.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.bean.VideoInfo;
import com.lannovik.dida.droid.pool.UpLoadListener;
import com.lannovik.dida.droid.pool.UploadVideoManager;
import com.lannovik.dida.droid.rest.RestClient;
import com.lannovik.dida.droid.rest.RxJavaHelper;
import com.lannovik.dida.droid.rest.RxSubscriber;
import com.lannovik.dida.droid.rest.model.ResponsePointMessage;
import com.lannovik.dida.droid.rest.service.LiveApiService;
import com.lannovik.dida.droid.thirdplatform.fresco.ImageLoader;
import com.lannovik.dida.droid.ui.me.MyVideoActivity;
import com.lannovik.dida.droid.util.DidaDialogUtils;
import com.lannovik.dida.droid.util.DidaLoginUtils;
import com.lannovik.dida.droid.util.DidaTextUtils;
import com.lannovik.dida.droid.util.DidaTimeUtils;
import com.lannovik.dida.droid.util.SDUtil;

import java.io.File;
import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * 我的视频中上传界面适配器
 */
public class MyVideoAdapter extends BaseAdapter {

    private ArrayList<VideoInfo> listdata = new ArrayList<>();
    private UploadVideoManager loadManager;
    private Activity mContext;

    public MyVideoAdapter(Activity activity, UploadVideoManager loadManager) {
        this.mContext = activity;
        this.loadManager = loadManager;
        // The adapter's data is whatever list getAllTask returns. Removals made here act on that
        // list object.
        listdata = loadManager.getAllTask();
        // Registered once per adapter; all later repaints driven by the upload come through
        // LoadManagerListener.
        loadManager.setAllTaskListener(new LoadManagerListener());
    }

    @Override
    public int getCount() {
        return listdata.size();
    }

    @Override
    public Object getItem(int position) {
        return listdata.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports the same ID, 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        // On first use the row is inflated and its child views are cached in a Holder kept as the
        // view tag; recycled views reuse that Holder.
        if (convertView == null) {
            holder = new Holder();
            convertView = LayoutInflater.from(mContext)
                    .inflate(R.layout.item_my_video, parent, false);
            holder.backgroud = (SimpleDraweeView) convertView.findViewById(R.id.backgroud);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.time = (TextView) convertView.findViewById(R.id.time);
            holder.duration = (TextView) convertView.findViewById(R.id.duration);
            holder.speed = (TextView) convertView.findViewById(R.id.speed);
            holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progressBar);
            holder.delete = (ImageView) convertView.findViewById(R.id.delete);
            holder.uploading = (TextView) convertView.findViewById(R.id.uploading_text);
            holder.layout = (RelativeLayout) convertView.findViewById(R.id.layout);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        // Only the first row shows the header with the total task count; for example, 3 tasks give
        // "正在上传（3）". Other rows hide it explicitly because a recycled view may have shown it.
        if (position == 0) {
            holder.uploading.setText("正在上传（" + this.getCount() + "）");
            holder.uploading.setVisibility(View.VISIBLE);
        } else {
            holder.uploading.setVisibility(View.GONE);
        }

        final VideoInfo info = listdata.get(position);
        String thumb = info.getPath();
        if (!TextUtils.isEmpty(thumb)) {
            ImageLoader.getInstance().display(holder.backgroud, new File(thumb), 100, 56, false);
        }
        holder.name.setText(info.getTitle());
        holder.progressBar.setMax(100);
        // Progress is treated as a fraction of 1: 0.42 becomes 42 of a maximum of 100, and the
        // cast truncates, so 0.999 shows 99.
        holder.progressBar.setProgress((int) (info.getProgress() * 100));
        // A paused task shows the paused label with the speed hidden; a running task shows the
        // uploading label and its speed.
        if (!info.isOnLoading()) {
            holder.time.setText("暂停上传");
            holder.speed.setVisibility(View.GONE);
        } else {
            holder.time.setText("正在上传");
            holder.speed.setVisibility(View.VISIBLE);
        }

        holder.speed.setText(info.getSpeed());
        holder.duration.setText(DidaTimeUtils.formatTime(info.getDuration()));

        // 删除任务
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes the row locally, asks the manager to delete the task by ID, then
                // repaints. The info captured here is the item bound when the view was last drawn.
                listdata.remove(info);
                loadManager.deleteTask(info.getTaskID());
                notifyDataSetChanged();
            }
        });

        // The listener keeps the bind-time position. getView runs again after every
        // notifyDataSetChanged, so each repaint refreshes that position.
        holder.layout.setOnClickListener(new ItemClickListener(position));
        return convertView;
    }

    /**
     * 添加对象
     *
     * @param info 要添加的视频
     */
    public void addItem(VideoInfo info) {
        listdata.add(info);
        notifyDataSetInvalidated();
    }

    public void setListdata(ArrayList<VideoInfo> listdata) {
        // Swaps in a new list object; from then on, the listener callbacks match task IDs against
        // this list.
        this.listdata = listdata;
        notifyDataSetInvalidated();
    }

    static class Holder {
        SimpleDraweeView backgroud = null;
        TextView name = null;
        TextView time = null;
        TextView duration = null;
        TextView speed = null;
        ProgressBar progressBar = null;
        ImageView delete = null;
        TextView uploading = null;
        RelativeLayout layout = null;
    }


    /**
     * Each callback looks up the listed row whose task ID equals the reported one. Tasks that are
     * not in listdata are ignored.
     */
    private class LoadManagerListener implements UpLoadListener {

        @Override
        public void onStart(VideoInfo videoInfo) {

        }

        @Override
        public void onProgress(VideoInfo info) {
            // Nothing is copied from the reported info. The repaint shows whatever values the
            // listed VideoInfo holds at draw time.
            for (final VideoInfo videoInfo : listdata) {
                if (videoInfo.getTaskID().equals(info.getTaskID())) {
                    notifyDataSetChanged();
                    break;
                }
            }
        }

        @Override
        public void onStop(VideoInfo info) {
            for (final VideoInfo videoInfo : listdata) {
                if (videoInfo.getTaskID().equals(info.getTaskID())) {
                    notifyDataSetChanged();
                    break;
                }
            }
        }

        @Override
        public void onSuccess(VideoInfo info) {
            for (final VideoInfo videoInfo : listdata) {
                if (videoInfo.getTaskID().equals(info.getTaskID())) {
                    // For the matched task, builds a multipart upload. The photo part is optional
                    // and its MIME type is "image/" plus whatever getFileType returns for the
                    // picture path; title, description and uuid are sent as text parts.
                    LiveApiService apiService = RestClient.getLiveApiService(DidaLoginUtils.getToken());
                    MultipartBody.Part photo = null;
                    // Without a picture path, photo stays null and is passed to bestVideo as null.
                    if (!TextUtils.isEmpty(info.getPicture())) {
                        File file = new File(info.getPicture());
                        RequestBody requestFile = RequestBody.create(
                                MediaType.parse("image/" + DidaTextUtils.getFileType(info.getPicture())),
                                file);
                        photo = MultipartBody.Part.createFormData("photo", file.getName(), requestFile);// 照片

                    }
                    RequestBody title = RequestBody.create(MediaType.parse("multipart/form-data"), info.getTitle());
                    RequestBody description = RequestBody.create(MediaType.parse("multipart/form-data"), info.getDescription());
                    RequestBody uuid = RequestBody.create(MediaType.parse("multipart/form-data"), info.getUuid());

                    // The reply is delivered on the main thread, so the list, dialog and toast
                    // updates inside run on the UI thread.
                    apiService.bestVideo(photo, title, description, uuid)
                            .compose(RxJavaHelper.<ResponsePointMessage>observeOnMainThread())
                            .subscribe(new RxSubscriber<ResponsePointMessage>(mContext) {
                                @Override
                                public void onSuccess(ResponsePointMessage response) {
                                    // The points dialog appears only when the response carries a
                                    // nonzero point value; for example, 5 gives "汗水 +5" with the
                                    // server's message.
                                    if (response != null && response.getItem() != null && response.getItem().getPoint() != 0) {
                                        DidaDialogUtils.showIntegralDialog(mContext, "汗水 +" + response.getItem().getPoint(), response.getItem().getPointMessage());
                                    }

                                    // Removes the listed videoInfo rather than the callback's
                                    // info. It then stamps the item with the current epoch
                                    // milliseconds as a string, the form MyVideoUploadedAdapter
                                    // parses with Long.parseLong for items without a thumb path.
                                    listdata.remove(videoInfo);
                                    notifyDataSetChanged();
                                    videoInfo.setDate(System.currentTimeMillis() + "");
                                    Toast.makeText(mContext, "上传成功!", Toast.LENGTH_SHORT).show();
                                    ((MyVideoActivity) mContext).addItem(videoInfo);
                                    // 清除封面图
                                    String vfilePath = SDUtil.getFileDir().getPath() + "/VideoImage";
                                    // After every successful upload, the whole VideoImage
                                    // directory under SDUtil's file directory is deleted.
                                    SDUtil.deleteFile(vfilePath);
                                }
                            });
                    // Only the first matching task is handled. The loop ends before the
                    // asynchronous reply arrives, so the removal in onSuccess never runs during
                    // this iteration.
                    break;
                }
            }
        }

        @Override
        public void onError(VideoInfo info) {
            for (final VideoInfo videoInfo : listdata) {
                if (videoInfo.getTaskID().equals(info.getTaskID())) {
                    // Marks the row as paused, so the next tap on it calls startTask again.
                    videoInfo.setOnLoading(false);
                    notifyDataSetChanged();
                    break;
                }
            }
        }
    }

    /**
     * Toggles the task at its bind-time position. A running task is marked paused and stopped, and
     * a paused one is marked running and started, both by task ID.
     */
    private class ItemClickListener implements View.OnClickListener {
        int position = 0;

        public ItemClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            if (listdata.get(position).isOnLoading()) {
                listdata.get(position).setOnLoading(false);
                loadManager.stopTask(listdata.get(position).getTaskID());
            } else {
                listdata.get(position).setOnLoading(true);
                loadManager.startTask(listdata.get(position).getTaskID());
            }

            notifyDataSetChanged();
        }

    }
}
