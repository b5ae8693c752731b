/*
 * Builds two dialogs for an Activity. The wait dialog is not cancelable, shows an image bobbing up
 * and down without end, and is returned unshown, so the caller must show and dismiss it. The share
 * sheet is shown here: it sits at the bottom of the screen, and each entry first dismisses the
 * sheet, then passes the same activity and Share object to a WeChat, Weibo or Tencent manager.
 */
package com.lannovik.dida.droid.util.dialog;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.bean.Share;
import com.lannovik.dida.droid.thirdplatform.qq.TencentManager;
import com.lannovik.dida.droid.thirdplatform.weibo.WeiboManager;
import com.lannovik.dida.droid.thirdplatform.weixin.WeixinManager;
import com.lannovik.dida.droid.util.DeviceUtils;
import com.lannovik.dida.droid.util.DidaDialogUtils;
import com.lannovik.dida.droid.util.Logger;

/**
 * 弹框
 *
 */
public class DialogUtil {

    /**
     * 显示一个等待对话框
     */
    public static Dialog waitDialog(final Activity activity) {
        // The translucent, untitled theme keeps only the inflated layout visible over the
        // activity.
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
        View view = View.inflate(activity, R.layout.dialog_wait, null);
        ImageView imageView = (ImageView) view.findViewById(R.id.iv_wait);

        // With a single target value the animation runs from the image's current offset to 58 dp
        // lower, converted to pixels for this screen.
        ObjectAnimator oa = ObjectAnimator.ofFloat(imageView, "translationY", DeviceUtils.dp2px(activity, 58.0F));
        oa.setDuration(300);
        // REVERSE with INFINITE repeats makes the image drop for 300 ms, rise for 300 ms, and keep
        // doing so while the dialog exists.
        oa.setRepeatMode(ValueAnimator.REVERSE);
        oa.setRepeatCount(ValueAnimator.INFINITE);
        oa.setInterpolator(AnimationUtils.loadInterpolator(activity, android.R.anim.accelerate_interpolator));
        DidaDialogUtils.startWhileAttached(view, oa);

        // Back cannot close it, so the code that shows it is the only thing that can dismiss it.
        dialog.setCancelable(false);
        dialog.setContentView(view);

        return dialog;
    }


    /**
     * 分享dialog
     */
    public static void showShareDialog(final Activity activity, final Share share) {
        // Calls share.toString(), so share must not be null, or this throws before any dialog is
        // built.
        Logger.i("分享的信息：" + share.toString());
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);

        View view = View.inflate(activity, R.layout.dialog_share, null);
        TextView tvWeixinFriend = (TextView) view.findViewById(R.id.share_wexin);
        tvWeixinFriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each entry dismisses first, so the sheet is already gone when the platform's own
                // screen opens.
                dialog.dismiss();
                // The boolean is the only difference from the next entry, which calls the same
                // method with true.
                WeixinManager.getInstance().sendWeixinMessage(activity, share, false);
            }
        });
        TextView tvWeixinCircle = (TextView) view.findViewById(R.id.share_pyq);
        tvWeixinCircle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                WeixinManager.getInstance().sendWeixinMessage(activity, share, true);
            }
        });
        TextView tvWeibo = (TextView) view.findViewById(R.id.share_weibo);
        tvWeibo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                WeiboManager.getInstance().sendMessageToWeibo(activity, share);
            }
        });
        // QQ and Qzone are not cast to TextView, because only a click listener is set on them.
        view.findViewById(R.id.share_qq).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                TencentManager.getInstance().sendMessageToQQ(activity, share);
            }
        });
        view.findViewById(R.id.share_qzone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                TencentManager.getInstance().sendMessageToQzone(activity, share);
            }
        });

        // Full width, content height and bottom gravity make the window a sheet pinned to the
        // bottom edge.
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.BOTTOM;
        dialog.getWindow().setAttributes(lp);
        dialog.setContentView(view);

        // Both the back key and a tap outside the sheet close it without sharing anything.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

}
