/*
 * Shows a swipeable pager of gallery images loaded with Glide, one page per list entry, and lets
 * the user dismiss the screen by dragging an image up or down. Each page's touch listener moves
 * the image with a single finger and fades the shared background as the drag grows. It hides the
 * title, bottom bar and scroll layout once the drag passes 10 px, then on release either snaps
 * everything back or slides the image out and finishes the hosting Activity. Touch-down also posts
 * a delayed message to the adapter's Handler; when that message survives 500 ms, the Handler shows
 * a dialog offering to save the pressed page's image. A drag or an early release removes the
 * message first.
 */
package com.lannovik.dida.droid.ui.headline;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.bean.Gallery;
import com.lannovik.dida.droid.util.DidaDialogUtils;
import com.lannovik.dida.droid.util.Logger;
import com.lannovik.dida.droid.util.download.SavaImage;

import java.util.Calendar;
import java.util.List;

class NewPageAdapter extends PagerAdapter {
    private static final String TAG = "NewPageAdapter";

    List<Gallery> list;
    Context mContext;
    /**
     * Offset of the latest move from the touch-down point, computed as tempY minus the current raw
     * Y, so a positive value means the finger went up; this field is shared by the listeners of
     * every page.
     */
    int deltaY = 0;
    private int tempY;
    private int tempX;
    private RelativeLayout title;
    private RelativeLayout background;
    private RelativeLayout ll_bottom;
    /**
     * On release, a quarter of this height is the drag distance needed to dismiss, and the full
     * height is how far the exit animation moves the image.
     */
    private int viewHeight;
    private int downY;
    /**
     * System touch slop in pixels; moves no larger than this leave the image, background and bars
     * untouched.
     */
    private int mTouchSlop;
    private LinearLayout scrollLayout;
    /**
     * Wall-clock time of the last touch-down, compared on release to decide whether the pending
     * long-press message should be cancelled.
     */
    private long mCurrentClickTime;

    public NewPageAdapter(Context context, List<Gallery> list, RelativeLayout background, RelativeLayout ll_bottom, RelativeLayout title, LinearLayout scrollLayout, int viewHeight) {
        this.list = list;
        this.mContext = context;
        this.background = background;
        this.ll_bottom = ll_bottom;
        this.title = title;
        this.viewHeight = viewHeight;
        this.scrollLayout = scrollLayout;
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {

        // Inflated without a parent; the page is attached to the pager's container only at the end
        // of this method.
        View v = LayoutInflater.from(mContext).inflate(R.layout.item_pic_viewpage, null);

        final ImageView view = (ImageView) v.findViewById(R.id.photo);
        Glide.with(mContext).load(list.get(position).getImage()).into(view);

        // Offers to save this page's image; the position captured here selects the list entry
        // handed to SavaImage.
        v.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Logger.d(TAG, "onLongClick: ");
                Intent intent = new Intent();
                DidaDialogUtils.ArrayDialogItem leftArrayDialogItem = new DidaDialogUtils.ArrayDialogItem("确定", intent);
                DidaDialogUtils.ArrayDialogItem rightArrayDialogItem = new DidaDialogUtils.ArrayDialogItem("取消", intent);
                DidaDialogUtils.showMessageBox(mContext, "提示", "下载当前图片到手机？", leftArrayDialogItem, rightArrayDialogItem,
                        new DidaDialogUtils.OnClickListener() {
                            @Override
                            public void onClick(Dialog dialog) {
                                new SavaImage(mContext, list.get(position).getImage()).execute();
                                dialog.dismiss();
                            }
                        }, new DidaDialogUtils.OnClickListener() {
                            @Override
                            public void onClick(Dialog dialog) {
                                dialog.dismiss();
                            }
                        });

                return true;
            }
        });

        view.setScaleType(ImageView.ScaleType.FIT_CENTER);

        // Returning true for every event keeps the whole gesture on this page, so the listener
        // sees each down, move and up of a drag.
        v.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                //设置响应单指上下滑和长按点击
                Logger.d(TAG, "onTouchEvent: ");
                // Only one-finger gestures drive the drag and the long-press timer; events with
                // two or more pointers are consumed without any effect.
                if (event.getPointerCount() < 2) {


                    Logger.d(TAG, "onTouch: " + event.getAction());

                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN: {
                            // Raw screen coordinates are used so the image's own translation
                            // during the drag does not shift the reference point.
                            tempY = (int) event.getRawY();
                            tempX = (int) event.getRawX();
                            Message message = new Message();
                            message.what = 100;
                            message.obj = position;
                            // Message 100 carries the page position and becomes the long-press
                            // dialog unless a drag or an early release removes it within 500 ms.
                            handler.sendMessageDelayed(message, 500);
                            Calendar mCalendar = Calendar.getInstance();
                            mCurrentClickTime = mCalendar.getTimeInMillis();
                        }
                        break;
                        case MotionEvent.ACTION_MOVE:

                            // deltaY here still holds the value from the previous move, and a
                            // drag of more than 2 px in either direction cancels the pending long press.
                            if (Math.abs(deltaY) > 2) {
                                handler.removeMessages(100);
                            }

                            int moveY = (int) event.getRawY();
                            int moveX = (int) event.getRawX();

                            Logger.d(TAG, "onTouch: moveY:" + moveY + " tempY:" + tempY);
                            // Example: down at y=900 and a move to y=600 gives deltaY = 300, an
                            // upward drag of 300 px.
                            deltaY = tempY - moveY;

                            if (Math.abs(deltaY) > mTouchSlop) {
                                Logger.d(TAG, "onTouch: deltaY: " + deltaY);

                                // The image follows the finger, so the negative of deltaY moves it
                                // up when deltaY is positive.
                                view.setTranslationY(-deltaY);


                                // The background fades linearly, reaching transparent at 1200 px;
                                // e.g. a 300 px drag gives 300*255/1200 = 63, so alpha is 255-63 =
                                // 192, and any drag over 1200 px clamps to 0.
                                int alpha = Math.abs(-deltaY);
                                int backgroundAlpha = (alpha * 255 / 1200);
                                backgroundAlpha = 255 - backgroundAlpha;
                                if (backgroundAlpha < 0) {
                                    backgroundAlpha = 0;
                                } else if (backgroundAlpha > 255) {
                                    backgroundAlpha = 255;
                                }
                                background.getBackground().setAlpha(backgroundAlpha);
                                // Past 10 px the chrome around the image is hidden, and the parent
                                // is told not to intercept, so the pager does not turn the gesture
                                // into a page swipe.
                                if (Math.abs(deltaY) > 10) {
                                    ll_bottom.setVisibility(View.GONE);
                                    title.setVisibility(View.GONE);
                                    scrollLayout.setVisibility(View.GONE);
                                    view.getParent().requestDisallowInterceptTouchEvent(true);
                                } else {
                                    ll_bottom.setVisibility(View.VISIBLE);
                                    title.setVisibility(View.VISIBLE);
                                    scrollLayout.setVisibility(View.VISIBLE);
                                }
                            }
                            break;
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL: {
                            Calendar calendar = Calendar.getInstance();
                            // A release within 500 ms of touch-down counts as a tap and drops the
                            // pending long-press message; after that the message has already been
                            // delivered.
                            if (calendar.getTimeInMillis() - mCurrentClickTime <= 500) {
                                //500ms内抬起，则取消长按弹窗
                                handler.removeMessages(100);
                            }
                            Logger.d(TAG, "ACTION_UP   :" + (viewHeight / 4) + "Math.abs(deltaY) :" + Math.abs(deltaY));
                            // Example: with viewHeight 1600 the threshold is 400, so a 300 px drag
                            // snaps the image back and restores full background and all bars.
                            if (Math.abs(deltaY) <= viewHeight / 4) {
                                background.getBackground().setAlpha(255);
                                ll_bottom.setVisibility(View.VISIBLE);
                                title.setVisibility(View.VISIBLE);
                                scrollLayout.setVisibility(View.VISIBLE);
                                view.setTranslationY(0);
                            } else {
                                Logger.d(TAG, "ACTION_UP   :startNow");
                                background.getBackground().setAlpha(0);
                                ll_bottom.setVisibility(View.GONE);
                                title.setVisibility(View.GONE);
                                scrollLayout.setVisibility(View.GONE);

                                // The exit direction follows the drag: a positive deltaY (finger
                                // moved up) slides the image up by a full view height, otherwise
                                // down.
                                TranslateAnimation animation = new TranslateAnimation(0, 0, 0, deltaY > 0 ? -viewHeight : viewHeight);
                                animation.setDuration(500);
                                // Fill-after keeps the image at its off-screen end position until
                                // the Activity closes, so it does not flash back into place.
                                animation.setFillAfter(true);
                                view.startAnimation(animation);

                                animation.setAnimationListener(new Animation.AnimationListener() {
                                    @Override
                                    public void onAnimationStart(Animation animation) {

                                    }

                                    // The Activity is closed when the slide-out ends, which
                                    // requires mContext to be an Activity; any other Context fails
                                    // the cast here.
                                    @Override
                                    public void onAnimationEnd(Animation animation) {
                                        ((Activity) mContext).finish();
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animation animation) {

                                    }
                                });
                                // Lets the parent intercept touches again now that the drag is
                                // over.
                                view.getParent().requestDisallowInterceptTouchEvent(false);
                            }
                        }
                        break;
                        default:
                            Logger.d(TAG, "onTouch: default" + event.getAction());
                            break;
                    }
                }
                return true;
            }
        });

        // The same view is added to the container and returned as the page key, which is why
        // isViewFromObject can compare by identity.
        container.addView(v);
        return v;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The key returned by instantiateItem is the page view itself, so removing it directly is
        // enough.
        container.removeView((View) object);
    }

    // handler类接收数据
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The page position comes from message.obj, set on touch-down, so the dialog always
            // refers to the page that was pressed.
            final int pagePosition = (Integer) msg.obj;
            Intent intent = new Intent();
            DidaDialogUtils.ArrayDialogItem leftArrayDialogItem = new DidaDialogUtils.ArrayDialogItem("确定", intent);
            DidaDialogUtils.ArrayDialogItem rightArrayDialogItem = new DidaDialogUtils.ArrayDialogItem("取消", intent);
            DidaDialogUtils.showMessageBox(mContext, "提示", "下载当前图片到手机？", leftArrayDialogItem, rightArrayDialogItem,
                    new DidaDialogUtils.OnClickListener() {
                        @Override
                        public void onClick(Dialog dialog) {
                            // pagePosition is the page position set on ACTION_DOWN.
                            new SavaImage(mContext, list.get(pagePosition).getImage()).execute();
                            dialog.dismiss();
                        }
                    }, new DidaDialogUtils.OnClickListener() {
                        @Override
                        public void onClick(Dialog dialog) {
                            dialog.dismiss();
                        }
                    });
        }
    };
}
