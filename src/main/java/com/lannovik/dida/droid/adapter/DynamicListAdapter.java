/*
 * Backs a feed list whose rows come from three lists shown one after another: createDynamicList,
 * then resendDynamicList, then dynamicList. getCount adds the three sizes, and getItem maps a row
 * position to the list and index that hold it. getView fills a reused row with text, up to three
 * pictures with GIF markers, an on-top label, and praise and comment counts. Tapping a row or a
 * loaded picture opens DynamicDetailActivity, and tapping the praise area calls praiseOrUnpraise,
 * but both act only on rows from dynamicList. praiseOrUnpraise plays an animation, sends the
 * praise or unpraise request, and updates the item's count and flag when the animation ends.
 */
package com.lannovik.dida.droid.adapter;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.activity.DynamicDetailActivity;
import com.lannovik.dida.droid.app.App;
import com.lannovik.dida.droid.bean.Dynamic;
import com.lannovik.dida.droid.bean.DynamicContent;
import com.lannovik.dida.droid.bean.User;
import com.lannovik.dida.droid.rest.RestClient;
import com.lannovik.dida.droid.rest.Result;
import com.lannovik.dida.droid.rest.RxJavaHelper;
import com.lannovik.dida.droid.rest.RxSubscriber;
import com.lannovik.dida.droid.rest.model.RequestEmpty;
import com.lannovik.dida.droid.rest.service.DynamicApiService;
import com.lannovik.dida.droid.thirdplatform.fresco.ImageLoader;
import com.lannovik.dida.droid.util.DidaDialogUtils;
import com.lannovik.dida.droid.util.DidaLoginUtils;
import com.lannovik.dida.droid.util.DidaTelephonyUtils;
import com.lannovik.dida.droid.util.SPUtil;
import com.lannovik.dida.droid.widget.PraiseAnimatorDelegate;

import java.util.ArrayList;

public class DynamicListAdapter extends BaseAdapter {

    /**
     * Used to inflate rows, build detail intents, start login, and give request subscribers their
     * context.
     */
    private Activity activity;
    /**
     * Each list may be null, and null counts as empty in every count method. The adapter keeps the
     * caller's list object rather than a copy, so later changes to these lists show up after the
     * next notifyDataSetChanged.
     */
    private ArrayList<Dynamic> createDynamicList;
    private ArrayList<Dynamic> resendDynamicList;
    private ArrayList<Dynamic> dynamicList;

    public DynamicListAdapter(Activity activity) {
        this.activity = activity;
    }

    /**
     * Replaces only the last section; the create and resend sections stay as they are.
     */
    public void setListData(ArrayList<Dynamic> listData) {
        dynamicList = listData;
        notifyDataSetChanged();
    }

    /**
     * Empties all three sections, so getCount drops to 0.
     */
    public void clearList() {
        dynamicList = null;
        createDynamicList = null;
        resendDynamicList = null;
        notifyDataSetChanged();
    }

    /**
     * When nothing is held yet, the passed list itself is adopted, and later appends then add to
     * that same object. A null argument changes nothing and does not refresh.
     */
    public void appendListData(ArrayList<Dynamic> listData) {
        if (listData != null) {
            if (dynamicList == null) {
                dynamicList = listData;
                notifyDataSetChanged();
            } else {
                dynamicList.addAll(listData);
                notifyDataSetChanged();
            }
        }
    }

    public void setCreateDynamicList(ArrayList<Dynamic> createDynamicList) {
        this.createDynamicList = createDynamicList;
        notifyDataSetChanged();
    }

    public void setResendDynamicList(ArrayList<Dynamic> resendDynamicList) {
        this.resendDynamicList = resendDynamicList;
        notifyDataSetChanged();
    }


    /**
     * Inserts at the front of dynamicList, which is drawn after the create and resend sections, so
     * the new item appears at row getCreateDynamicCount() + getResendDynamicCount() and not at row
     * 0.
     */
    public void addDynamic(Dynamic dynamic) {
        if (dynamic != null) {
            if (dynamicList == null) {
                dynamicList = new ArrayList<>();
            }
            dynamicList.add(0, dynamic);
            notifyDataSetChanged();
        }
    }

    /**
     * ArrayList.remove(Object) removes only the first element equal to the argument, and does
     * nothing if none matches.
     */
    public void deleteDynamic(Dynamic dynamic) {

        if (dynamic != null && dynamicList != null && dynamicList.size() != 0) {
            dynamicList.remove(dynamic);
            notifyDataSetChanged();
        }
    }

    public int getCreateDynamicCount() {
        return createDynamicList == null ? 0 : createDynamicList.size();
    }

    public int getResendDynamicCount() {
        return resendDynamicList == null ? 0 : resendDynamicList.size();
    }

    public int getDynamicCount() {
        return dynamicList == null ? 0 : dynamicList.size();
    }

    /**
     * Row count is the sum of the non-null sections, e.g. 2 created + 1 resent + 10 loaded gives
     * 13.
     */
    @Override
    public int getCount() {
        int count = 0;
        if (dynamicList == null && createDynamicList == null && resendDynamicList == null) {
            count = 0;
        } else {
            if (createDynamicList != null) {
                count += createDynamicList.size();
            }

            if (resendDynamicList != null) {
                count += resendDynamicList.size();
            }

            if (dynamicList != null) {
                count += dynamicList.size();
            }
        }
        return count;
    }

    /**
     * Rows run through the sections in order. With 2 created and 1 resent, positions 0 and 1 read
     * createDynamicList, position 2 reads resendDynamicList[0], and position 4 reads dynamicList[4
     * - 2 - 1] = dynamicList[1].
     */
    @Override
    public Object getItem(int position) {
        Object o = null;
        if (createDynamicList == null && resendDynamicList == null) {
            o = dynamicList.get(position);
        } else {
            // Offsets of the second and third sections. A null section gives 0, so the position
            // falls through to the next section.
            int firstIndex = getCreateDynamicCount();
            int secondIndex = getResendDynamicCount();
            if (position < firstIndex) {
                o = createDynamicList.get(position);
            } else if (position < firstIndex + secondIndex) {
                o = resendDynamicList.get(position - firstIndex);
            } else {
                o = dynamicList.get(position - firstIndex - secondIndex);
            }
        }
        return o;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Every visibility and text is set on each call because convertView may be a recycled row that
     * still shows another item's state.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // The views are looked up only when a row is first inflated. The holder is stored in the
        // tag and read back on reuse.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(activity, R.layout.list_item_dynamic, null);
            holder.rlItemDynamic = (RelativeLayout) convertView
                    .findViewById(R.id.rl_item_dynamic);
            holder.tvContent = (TextView) convertView
                    .findViewById(R.id.tv_dynamic_item_content);
            holder.flFirst = (FrameLayout) convertView.findViewById(R.id.fl_first);
            holder.flSecond = (FrameLayout) convertView.findViewById(R.id.fl_second);
            holder.flThird = (FrameLayout) convertView.findViewById(R.id.fl_third);
            holder.sdvFirst = (SimpleDraweeView) convertView
                    .findViewById(R.id.sdv_dynamic_item_first);
            holder.sdvSecond = (SimpleDraweeView) convertView
                    .findViewById(R.id.sdv_dynamic_item_second);
            holder.sdvThird = (SimpleDraweeView) convertView
                    .findViewById(R.id.sdv_dynamic_item_third);
            holder.ivGifFirst = (ImageView) convertView.findViewById(R.id.iv_gif_first);
            holder.ivGifSecond = (ImageView) convertView.findViewById(R.id.iv_gif_second);
            holder.ivGifThird = (ImageView) convertView.findViewById(R.id.iv_gif_third);

            holder.tvCommentCnt = (TextView) convertView.findViewById(R.id.tvCommentCnt);
            holder.llPraise = (LinearLayout) convertView
                    .findViewById(R.id.ll_item_praise);
            holder.tvPraistcnt = (TextView) convertView
                    .findViewById(R.id.tv_dyanmic_item_praise_cnt);
            holder.ivPraise = (ImageView) convertView.findViewById(R.id.iv_dynamic_item_raise);
            holder.ivNotPraise = (ImageView) convertView
                    .findViewById(R.id.iv_dynamic_item_not_praise);
            holder.tvOnTop = (TextView) convertView.findViewById(R.id.tv_on_top);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final Dynamic dynamic = (Dynamic) getItem(position);

        //是否置顶
        if (dynamic.getOnTop() == 1) {
            holder.tvOnTop.setVisibility(View.VISIBLE);
        } else {
            holder.tvOnTop.setVisibility(View.GONE);
        }

        if (dynamic != null) {
            DynamicContent content = dynamic.getContent();
            if (content != null) {
                //显示文本内容
                if (TextUtils.isEmpty(content.getMessage())) {
                    holder.tvContent.setVisibility(View.GONE);
                } else {
                    holder.tvContent.setVisibility(View.VISIBLE);
                    holder.tvContent.setText(content.getMessage());
                }
                //显示图片

                ArrayList<String> photoList = content.getPhotoSet();
                ArrayList<String> pictureExt = content.getItemPictureExt();
                ArrayList<String> thumbnailSet = content.getThumbnailSet();

                if (photoList != null) {
                    String urlFirst = null;
                    String urlSecond = null;
                    String urlThird = null;

                    String firstExt = null;
                    String secondExt = null;
                    String thirdExt = null;

                    // Only the first three photos are shown. A size of 3 or more shows all three
                    // frames, 2 hides the third, 1 hides the last two, and 0 hides all three.
                    int size = photoList.size();
                    if (size >= 3) {
                        holder.flFirst.setVisibility(View.VISIBLE);
                        holder.flSecond.setVisibility(View.VISIBLE);
                        holder.flThird.setVisibility(View.VISIBLE);

                        // getExt and getUrl expect pictureExt, when it is not empty, and
                        // thumbnailSet to be at least as long as the index used.
                        firstExt = getExt(pictureExt, 0);
                        secondExt = getExt(pictureExt, 1);
                        thirdExt = getExt(pictureExt, 2);

                        urlFirst = getUrl(photoList, thumbnailSet, pictureExt, 0);
                        urlSecond = getUrl(photoList, thumbnailSet, pictureExt, 1);
                        urlThird = getUrl(photoList, thumbnailSet, pictureExt, 2);
                    } else if (size >= 2) {

                        holder.flFirst.setVisibility(View.VISIBLE);
                        holder.flSecond.setVisibility(View.VISIBLE);
                        holder.flThird.setVisibility(View.GONE);

                        firstExt = getExt(pictureExt, 0);
                        secondExt = getExt(pictureExt, 1);

                        urlFirst = getUrl(photoList, thumbnailSet, pictureExt, 0);
                        urlSecond = getUrl(photoList, thumbnailSet, pictureExt, 1);
                    } else if (size >= 1) {
                        holder.flFirst.setVisibility(View.VISIBLE);
                        holder.flSecond.setVisibility(View.GONE);
                        holder.flThird.setVisibility(View.GONE);

                        firstExt = getExt(pictureExt, 0);
                        urlFirst = getUrl(photoList, thumbnailSet, pictureExt, 0);
                    } else {
                        holder.flFirst.setVisibility(View.GONE);
                        holder.flSecond.setVisibility(View.GONE);
                        holder.flThird.setVisibility(View.GONE);
                    }

                    // A GIF marker is shown only when that slot's extension is "gif", ignoring
                    // case. Slots that were not filled keep a null extension and so hide their
                    // marker.
                    if (!TextUtils.isEmpty(firstExt) && "gif".equalsIgnoreCase(firstExt)) {
                        holder.ivGifFirst.setVisibility(View.VISIBLE);
                    } else {
                        holder.ivGifFirst.setVisibility(View.GONE);
                    }

                    if (!TextUtils.isEmpty(secondExt) && "gif".equalsIgnoreCase(secondExt)) {
                        holder.ivGifSecond.setVisibility(View.VISIBLE);
                    } else {
                        holder.ivGifSecond.setVisibility(View.GONE);
                    }

                    if (!TextUtils.isEmpty(thirdExt) && "gif".equalsIgnoreCase(thirdExt)) {
                        holder.ivGifThird.setVisibility(View.VISIBLE);
                    } else {
                        holder.ivGifThird.setVisibility(View.GONE);
                    }

                    // Only slots given a URL start a load. A hidden slot keeps whatever image its
                    // reused view last had.
                    if (!TextUtils.isEmpty(urlFirst)) {
                        getImage(dynamic, position, holder.sdvFirst, urlFirst);
                    }
                    if (!TextUtils.isEmpty(urlSecond)) {
                        getImage(dynamic, position, holder.sdvSecond, urlSecond);
                    }
                    if (!TextUtils.isEmpty(urlThird)) {
                        getImage(dynamic, position, holder.sdvThird, urlThird);
                    }
                } else {
                    holder.flFirst.setVisibility(View.GONE);
                    holder.flSecond.setVisibility(View.GONE);
                    holder.flThird.setVisibility(View.GONE);
                }
            }

            if (dynamic.isRecommend()) {
                holder.ivPraise.setVisibility(View.VISIBLE);
                holder.ivNotPraise.setVisibility(View.GONE);
            } else {
                holder.ivPraise.setVisibility(View.GONE);
                holder.ivNotPraise.setVisibility(View.VISIBLE);
            }

            // The numbers are turned into strings by concatenation. Passing a bare int to setText
            // would be read as a string resource id instead.
            holder.tvPraistcnt.setText(dynamic.getRecommendCnt() + "");
            holder.tvCommentCnt.setText(dynamic.getCommentCnt() + "");
        }

        holder.rlItemDynamic.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Rows in the create and resend sections do not open the detail screen. Only rows
                // at or beyond the combined size of those two sections do.
                if (dynamic != null && position >= getCreateDynamicCount() + getResendDynamicCount()) {
                    Intent intent = new Intent(activity, DynamicDetailActivity.class);
                    intent.putExtra("PARAM_DYNAMIC_ID", dynamic.getId());
                    intent.putExtra("PARAM_USER_ID", dynamic.getUserId());
                    activity.startActivity(intent);
                }
            }
        });

        holder.llPraise.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A user who is not logged in is sent to login, and the tap is not turned into a
                // praise.
                if (DidaLoginUtils.isLogin()) {
                    if (dynamic != null && position >= getCreateDynamicCount() + getResendDynamicCount()) {
                        praiseOrUnpraise(dynamic, v);
                    }
                } else {
                    DidaLoginUtils.login(activity);
                }
            }
        });
        return convertView;
    }

    /**
     * The click and long-click listeners are attached only in onFinish of the load. Until an image
     * finishes loading, tapping the picture does not open the detail screen and a long press does
     * not save it.
     */
    private void getImage(final Dynamic dynamic, final int position, final SimpleDraweeView sdv, final String url) {
        // The target width is the display width minus the pixel value DidaTelephonyUtils.dp2px
        // returns for 32. For example, with a width of 1080 and a result of 96, finalW is 984.
        int w = DidaTelephonyUtils.getDeviceDisplayWidth(App.getInstance().getContext());
        int pw = DidaTelephonyUtils.dp2px(App.getInstance().getContext(), 32.0f);
        final int finalW = w - pw;
        ImageLoader.getInstance().display(sdv, url, finalW, new ImageLoader.LoadCallbackListener() {
            @Override
            public void onFinish() {
                sdv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (dynamic != null && position >= getCreateDynamicCount() + getResendDynamicCount()) {
                            Intent intent = new Intent(activity, DynamicDetailActivity.class);
                            intent.putExtra("PARAM_DYNAMIC_ID", dynamic.getId());
                            intent.putExtra("PARAM_USER_ID", dynamic.getUserId());
                            activity.startActivity(intent);
                        }
                    }
                });
                sdv.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // Returning true consumes the long press, so no normal click follows it.
                        ImageLoader.getInstance().saveImage(activity, sdv, url);
                        return true;
                    }
                });
            }
        });
    }

    /**
     * For a GIF entry the URL comes from thumbnailSet at the same index; otherwise it comes from
     * photoList. When pictureExt is null or empty, every slot uses photoList.
     */
    private String getUrl(ArrayList<String> photoList, ArrayList<String> thumbnailSet, ArrayList<String> pictureExt, int index) {
        String url = null;
        if (pictureExt == null || pictureExt.size() == 0) {
            url = photoList.get(index);
        } else {
            if ("gif".equalsIgnoreCase(pictureExt.get(index))) {
                url = thumbnailSet.get(index);
            } else {
                url = photoList.get(index);
            }
        }
        return url;
    }

    /**
     * Returns null when no extensions are given, so the caller hides that GIF marker.
     */
    private String getExt(ArrayList<String> pictureExt, int index) {
        if (pictureExt == null || pictureExt.size() == 0) {
            return null;
        }
        return pictureExt.get(index);
    }

    /**
     * Reads the stored User under the key "1019" and does nothing if none is found. The request is
     * built with that user's token.
     */
    private void praiseOrUnpraise(final Dynamic dynamic, final View view) {
        User user = SPUtil.getObject("1019", User.class);
        if (user != null && dynamic != null) {
            DynamicApiService api = RestClient.getDynamicApiService(user.getToken());
            // The praise area is disabled until the animation callback runs again, which blocks
            // repeated taps during the animation.
            view.setEnabled(false);
            // The view passed in is the tapped praise container, so these lookups find the two
            // icons inside that row.
            final View toView = view.findViewById(R.id.iv_dynamic_item_raise);
            final View outView = view.findViewById(R.id.iv_dynamic_item_not_praise);
            RequestEmpty requestEmpty = new RequestEmpty();
            // The two icons are passed in opposite order for the two directions. Count and flag
            // change in the callback when the animation ends, for example from 5 and praised to 4
            // and not praised, and then the list redraws.
            if (dynamic.isRecommend()) {
                PraiseAnimatorDelegate dele = new PraiseAnimatorDelegate(outView,
                        toView, new PraiseAnimatorDelegate.Callback() {
                            @Override
                            public void callback() {
                                view.setEnabled(true);
                                //执行取消点赞
                                dynamic.setRecommendCnt(dynamic.getRecommendCnt() - 1);
                                dynamic.setIsRecommend(false);
                                notifyDataSetChanged();
                            }
                        });
                dele.start();

                // The request runs alongside the animation. Its success handler leaves the item as
                // the animation callback set it, and errors go to RxSubscriber's default handling.
                api.deletePraise(dynamic.getId())
                        .compose(RxJavaHelper.<Result<String>>observeOnMainThread())
                        .subscribe(new RxSubscriber<Result<String>>(activity) {
                    @Override
                    public void onSuccess(Result<String> response) {
                    }

                    @Override
                    public void onError(Throwable retrofitError) {
                        super.onError(retrofitError);
                    }
                });

            } else {
                // Praise path: the count goes up by one and isRecommend becomes true when the
                // animation ends, for example from 5 to 6.
                PraiseAnimatorDelegate dele = new PraiseAnimatorDelegate(toView,
                        outView, new PraiseAnimatorDelegate.Callback() {
                            @Override
                            public void callback() {
                                view.setEnabled(true);
                                //执行点赞
                                dynamic.setRecommendCnt(dynamic.getRecommendCnt() + 1);
                                dynamic.setIsRecommend(true);
                                notifyDataSetChanged();
                            }
                        });
                dele.start();

                api.praise(dynamic.getId(), requestEmpty)
                        .compose(RxJavaHelper.<Result<String>>observeOnMainThread())
                        .subscribe(new RxSubscriber<Result<String>>(activity) {
                    @Override
                    public void onSuccess(Result<String> response) {
                    }

                    @Override
                    public void onError(Throwable retrofitError) {
                        super.onError(retrofitError);
                    }
                });
            }

        }
    }

    /**
     * Caches the views of one inflated row so that getView calls findViewById only when a new row
     * is created.
     */
    static class ViewHolder {
        private RelativeLayout rlItemDynamic;
        private TextView tvContent;
        private SimpleDraweeView sdvFirst;
        private SimpleDraweeView sdvSecond;
        private SimpleDraweeView sdvThird;
        private FrameLayout flFirst;
        private FrameLayout flSecond;
        private FrameLayout flThird;
        private ImageView ivGifFirst;
        private ImageView ivGifSecond;
        private ImageView ivGifThird;
        private TextView tvCommentCnt;
        private LinearLayout llPraise;
        private TextView tvPraistcnt;
        private ImageView ivPraise, ivNotPraise;
        private TextView tvOnTop;
    }

}
