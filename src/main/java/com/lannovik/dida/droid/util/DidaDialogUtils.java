/*
 * Builds and shows the app's dialogs and toasts: alerts, waiting indicators, text and voice
 * comment sheets, pay-type pickers, option lists, two-button message boxes, the home-page add menu
 * and the end-of-live score dialog. Most methods follow the same steps. They create a Dialog on a
 * translucent, title-less theme, inflate a layout and wire click listeners, then show it. Each
 * listener dismisses the dialog and then starts an activity or calls back into a listener the
 * caller supplied. The static mDialog holds the secondary sheet opened by showPulishGame, so the
 * listeners built in showHomePageAdd and showLoadVideo can close it. Network work (wallet balance,
 * live state and score updates) goes through RestClient services, with results delivered on the
 * main thread.
 */
package com.lannovik.dida.droid.util;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.activity.CreateGameActivityFirst;
import com.lannovik.dida.droid.activity.GameTemplateActivity;
import com.lannovik.dida.droid.activity.TodayGameActivity;
import com.lannovik.dida.droid.app.App;
import com.lannovik.dida.droid.bean.LocationInfo;
import com.lannovik.dida.droid.bean.Share;
import com.lannovik.dida.droid.bean.WalletAmount;
import com.lannovik.dida.droid.eventbus.LiveStateEvent;
import com.lannovik.dida.droid.rest.RestClient;
import com.lannovik.dida.droid.rest.Result;
import com.lannovik.dida.droid.rest.RxJavaHelper;
import com.lannovik.dida.droid.rest.RxSubscriber;
import com.lannovik.dida.droid.rest.model.RequestUpdate;
import com.lannovik.dida.droid.rest.model.RequestUpdateState;
import com.lannovik.dida.droid.rest.model.ResponseGetWalletAmount;
import com.lannovik.dida.droid.rest.model.ResponseUpdateState;
import com.lannovik.dida.droid.rest.service.LiveApiService;
import com.lannovik.dida.droid.rest.service.WalletApiService;
import com.lannovik.dida.droid.thirdplatform.qiniu.OneSWCodeCamerStreamingActivity;
import com.lannovik.dida.droid.thirdplatform.qq.TencentManager;
import com.lannovik.dida.droid.thirdplatform.weibo.WeiboManager;
import com.lannovik.dida.droid.thirdplatform.weixin.WeixinManager;
import com.lannovik.dida.droid.ui.add.customuniforms.CustomUniformsActivity;
import com.lannovik.dida.droid.ui.add.game.GameActivity;
import com.lannovik.dida.droid.ui.add.gym.NearbyGymsActivity;
import com.lannovik.dida.droid.ui.add.uploadvideo.MyLocalVideoActivity;
import com.lannovik.dida.droid.ui.add.uploadvideo.VideoRecordingActivity;
import com.lannovik.dida.droid.ui.headline.HeadLineDetailActivity;

import io.rong.eventbus.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * This is a public class. 对话框Utils类，gym的也放在这里面了
 */
public class DidaDialogUtils {

    /**
     * Chooses the style used by showWaitingDialog(Context): true gives the animated showWait
     * dialog, false gives the text dialog with msg_waiting. It is public and mutable, so a change
     * affects every later call from anywhere in the app.
     */
    public static boolean showRoundWaitingDialog = true;
    public static final int VIDEOURL = 200;
    /**
     * The sheet most recently opened by showPulishGame. Each call replaces it, so the item
     * listeners and the cancel button always act on the last sheet shown, not on the sheet that
     * created them.
     */
    static Dialog mDialog;

    /**
     * The int overload resolves msgId as a string resource; both overloads show a short toast and
     * return nothing, so there is nothing for the caller to dismiss.
     */
    public static void showAlert(Context context, int msgId) {
        Toast.makeText(context, msgId, Toast.LENGTH_SHORT).show();
    }

    public static void showAlert(Context context, CharSequence msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Logs the user out first, then shows a full-screen alert with errorMessage. Tapping the
     * background dismisses the alert and starts login. The context is cast to Activity for both
     * logout and login, so it must be an activity. If building the content throws, the exception
     * is printed and the dialog is returned unshown.
     */
    public static Dialog showConnectionErrorAlert(Context context, String errorMessage) {
        Dialog alertDialog = null;
        DidaLoginUtils.logOut((Activity) context);
        if (context != null) {
            alertDialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
            try {
                alertDialog.setContentView(R.layout.dialog_alert);
                TextView tvMsg = (TextView) alertDialog.findViewById(R.id.tvMsg);
                tvMsg.setText(errorMessage);
                // alertDialog is assigned inside a branch and is not final, so this final copy
                // lets the anonymous listener capture it.
                final Dialog dialog = alertDialog;
                alertDialog.findViewById(R.id.llbackground).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The isShowing check avoids dismissing a dialog that is already gone;
                        // login still starts either way.
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        DidaLoginUtils.login((Activity) context);
                    }
                });
                alertDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return alertDialog;
    }

    /**
     * 列表底部显示的网络错误文字, 与 RxSubscriber 给出的提示一致. context 保留给调用处, 这里不用.
     */
    public static String getConnectionErrorMsg(Context context, Throwable error) {
        // Maps a Retrofit HTTP status to a user message: 401 means an expired login, 403 no
        // permission, 400 bad input and 500 a server problem. Any other status, and any
        // IOException, gets the generic network message; every other Throwable gets the
        // unknown-error text. Example: an HttpException with code 404 falls to default and shows
        // the same text as a dropped connection.
        if (error instanceof retrofit2.adapter.rxjava.HttpException) {
            switch (((retrofit2.adapter.rxjava.HttpException) error).code()) {
                case 401:
                    return "登陆超时，请重新登陆！";
                case 403:
                    return "没有权限！";
                case 400:
                    return "输入有误，请重新输入！";
                case 500:
                    return "服务器有点小情绪！";
                default:
                    return "网络好像不太给力啊！";
            }
        } else if (error instanceof java.io.IOException) {
            return "网络好像不太给力啊！";
        }
        return "抱歉,系统发生未知异常";
    }

    /**
     * Can return null: with showRoundWaitingDialog set, showWait returns null when the activity is
     * finishing, so callers must null-check before dismissing.
     */
    public static Dialog showWaitingDialog(Context context) {
        Dialog dialog;
        if (showRoundWaitingDialog) {
            dialog = showWait(context);
        } else {
            String msg = context.getString(R.string.msg_waiting);
            dialog = showWaitingDialog(context, msg);
        }
        return dialog;
    }

    /**
     * Made non-cancelable, so neither the back key nor an outside touch closes it; the caller owns
     * the returned dialog and must dismiss it.
     */
    public static Dialog showWaitingDialog(Context context, String msg) {
        Dialog dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.setContentView(R.layout.dialog_waiting);
        TextView tvMsg = (TextView) dialog.findViewById(R.id.tvMsg);
        tvMsg.setText(msg);
        dialog.setCancelable(false);
        dialog.show();
        return dialog;
    }

    /**
     * Called when the comment submit button is tapped. The implementer gets the text field to read
     * and the dialog, and decides whether and when to dismiss it.
     */
    public interface CommentCallbackListener {
        void postComment(EditText et, Dialog dialog);
    }

    /**
     * Opens a full-width comment sheet anchored to the bottom, with the keyboard raised and the
     * hint applied when it is non-empty. Tapping the voice icon casts the activity to
     * HeadLineDetailActivity, so this must be called from that screen.
     */
    public static void showCommentDialog(final Activity activity, String hintText, final CommentCallbackListener listener) {
        AlertDialog dialog = new AlertDialog.Builder(activity).create();
        // show comes before setContentView because AlertDialog installs its own content when first
        // shown; the custom view set on the last line then replaces it.
        dialog.show();
        View view = View.inflate(activity, R.layout.dialog_headline_comment, null);
        final EditText et = (EditText) view.findViewById(R.id.et_headline_comment);
        // Posted so the keyboard request runs after the field has been attached and laid out; an
        // immediate request can be ignored while the view has no window.
        et.post(new Runnable() {
            public void run() {
                InputMethodManager inputManager =
                        (InputMethodManager) et.getContext().
                                getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(et, 0);
            }
        });
        // A null or empty hint leaves the layout's own hint in place.
        if (!TextUtils.isEmpty(hintText)) {
            et.setHint(hintText);
        }
        final Button btSubmit = (Button) view.findViewById(R.id.bt_headline_comment_submint);
        btSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled on the first tap so a double tap cannot post twice. Nothing in this
                // method turns it back on, so the listener must handle a retry through the dialog
                // it receives.
                btSubmit.setClickable(false);
                listener.postComment(et, dialog);
            }
        });
        final ImageView imChangeVoice = (ImageView) view.findViewById(R.id.im_change_voice);
        imChangeVoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the text sheet before the activity opens its voice sheet, so the two are
                // never shown together.
                dialog.dismiss();
                ((HeadLineDetailActivity) activity).postVoiceComment();
            }
        });

        // Stretches the window to full width and pins it to the bottom edge, which makes the
        // dialog a bottom sheet.
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.FILL_PARENT;
        lp.gravity = Gravity.BOTTOM;
        dialog.getWindow().setAttributes(lp);
        // AlertDialog sets FLAG_ALT_FOCUSABLE_IM when its own content has no text-editable view.
        // Clearing it lets the custom EditText receive the soft keyboard.
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        et.setClickable(true);
        et.setPressed(true);
        et.setSelected(true);
        et.setSelection(0);
        et.setFocusable(true);
        et.setFocusableInTouchMode(true);
        et.requestFocus();
        // A second keyboard request alongside the posted one, made after focus has been requested.
        KeyboardManager.showKeyboard(activity, et);
        dialog.setContentView(view);
    }

    /**
     * Callbacks from the voice dialog. playVoice runs when the recorded clip is tapped, start when
     * the record button is pressed, with every view it may update passed in, stop on release, and
     * postVoiceComment on confirm.
     */
    public interface VoiceCommentListenr {
        void playVoice(RelativeLayout relativeLayout, ImageView imageView);

        void start(TextView mTextView, TextView tvSec, ImageView imageView, ImageView imageWave, RelativeLayout relativeLayout, TextView tv_post_voice, TextView cancel, ImageView imageView_change_input);

        void stop(TextView mTextView);

        void postVoiceComment(Dialog dialog);
    }

    /**
     * Shows a hold-to-record voice comment dialog. Pressing starts recording and reveals the
     * playback row and the confirm and cancel buttons. Releasing stops recording, and a press
     * under one second is discarded. Cancel, confirm and the text-input icon all cast the activity
     * to HeadLineDetailActivity. mPlayer is stopped when the dialog is dismissed.
     */
    public static void showVoiceContentDialog(final Activity activity, final MediaPlayer mPlayer, final VoiceCommentListenr listener) {
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.show();
        View view = View.inflate(activity, R.layout.dialog_headline_voice_comment, null);
        final TextView tv = (TextView) view.findViewById(R.id.tv_play_voice);
        final TextView cancel = (TextView) view.findViewById(R.id.tv_cancel_comment);
        final TextView sure = (TextView) view.findViewById(R.id.tv_sure_post_comment);
        final TextView time = (TextView) view.findViewById(R.id.tv_time_limit);
        final ImageView voiceIcon = (ImageView) view.findViewById(R.id.im_voice_icon);
        final ImageView wave = (ImageView) view.findViewById(R.id.wave);
        final ImageView change = (ImageView) view.findViewById(R.id.input_change);
        final ImageView startSay = (ImageView) view.findViewById(R.id.start_say);
        final RelativeLayout relativeLayout = (RelativeLayout) view.findViewById(R.id.rl_play);
        // Starts with an empty playback label; cancel and the too-short path also reset it to
        // empty.
        tv.setText("");
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.playVoice(relativeLayout, voiceIcon);
            }
        });
        // Returns the dialog to its initial state: the playback row and buttons are hidden, the
        // label is cleared, recording is enabled again and the activity's player is cleared.
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                relativeLayout.setVisibility(View.GONE);
                sure.setVisibility(View.GONE);
                cancel.setVisibility(View.GONE);
                tv.setText("");
                startSay.setEnabled(true);
                ((HeadLineDetailActivity) activity).clearMplayer();
            }
        });
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Made unclickable at once so a second tap cannot post the same recording twice.
                v.setClickable(false);
                ((HeadLineDetailActivity) activity).clearMplayer();
                listener.postVoiceComment(dialog);
            }
        });
        // Switches to text input: this sheet is dismissed and the activity's postComment is called
        // with null.
        change.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
               ((HeadLineDetailActivity) activity).postComment(null);
            }
        });
        // A map is used as a mutable holder so the touch listener can keep the press time between
        // events, since locals captured by an anonymous class must be final. Only the key
        // "downTime" is used.
        final Map<String, Long> timeMap = new HashMap<>();
        startSay.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Every event returns true, so the button consumes the whole gesture and receives
                // the UP or CANCEL that follows a DOWN.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        listener.start(tv, time, voiceIcon, wave, relativeLayout, sure, cancel, startSay);
                        relativeLayout.setVisibility(View.VISIBLE);
                        sure.setVisibility(View.VISIBLE);
                        cancel.setVisibility(View.VISIBLE);
                        timeMap.put("downTime", System.currentTimeMillis());
                        break;
                    case MotionEvent.ACTION_UP:
                        voiceIcon.setVisibility(View.VISIBLE);
                        listener.stop(tv);
                        // Recording stays disabled after a release until cancel or the too-short
                        // reset enables it, so only one clip exists at a time.
                        startSay.setEnabled(false);
                        long upTime = System.currentTimeMillis();
                        long downTime = timeMap.get("downTime");
                        // Presses shorter than one second are dropped. Example: down at 10000 ms
                        // and up at 10600 ms gives 600 < 1000, so the view is reset and the
                        // too-short toast appears. Up at 11200 ms gives 1200, and the clip is
                        // kept.
                        if (upTime - downTime < 1000) {
                            relativeLayout.setVisibility(View.GONE);
                            sure.setVisibility(View.GONE);
                            cancel.setVisibility(View.GONE);
                            tv.setText("");
                            startSay.setEnabled(true);
                            showAlert(activity, "录音时间太短！");
                        }
                        break;
                    // A cancelled gesture, such as one a parent view intercepts, is handled like a
                    // release. It also sets the play icon to the icon_voice_play_3 image.
                    case MotionEvent.ACTION_CANCEL:
                        voiceIcon.setVisibility(View.VISIBLE);
                        listener.stop(tv);
                        voiceIcon.setImageResource(R.drawable.icon_voice_play_3);
                        startSay.setEnabled(false);
                        long upTime1 = System.currentTimeMillis();
                        long downTime1 = timeMap.get("downTime");
                        if (upTime1 - downTime1 < 1000) {
                            relativeLayout.setVisibility(View.GONE);
                            sure.setVisibility(View.GONE);
                            cancel.setVisibility(View.GONE);
                            tv.setText("");
                            startSay.setEnabled(true);
                            showAlert(activity, "录音时间太短！");
                        }
                        break;
                }
                return true;
            }
        });
        // Stops the player passed in whenever the dialog goes, however it was closed.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (mPlayer != null) {
                    mPlayer.stop();
                }
                dialog.dismiss();
            }
        });
        dialog.setContentView(view);
    }

    /**
     * Pay method callbacks from the pay sheets; each is called after the sheet has been dismissed.
     */
    public interface PayCallbackListener {
        void payByAlipay();

        void payByWallet();

        void payByWeChat();
    }

    /**
     * Shows the pay type dialog (wallet, Alipay, WeChat) and loads the wallet balance.
     */
    public static void showPayDialog(final Activity activity, final PayCallbackListener listener) {
        // Shown before setContentView for the same reason as in showCommentDialog: AlertDialog
        // installs its own content on first show.
        final AlertDialog dialog = new AlertDialog.Builder(activity).create();
        dialog.show();
        View view = View.inflate(activity, R.layout.dialog_pay_type, null);
        final TextView tvWalletBalance = (TextView) view.findViewById(R.id.tv_wallet_balance);
        view.findViewById(R.id.iv_pay_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        view.findViewById(R.id.ll_pay_wallet).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sheet is closed before the callback, so the pay flow starts with no sheet on
                // screen; the same order applies to the other two options.
                dialog.dismiss();
                listener.payByWallet();
            }
        });
        view.findViewById(R.id.ll_pay_alipay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                listener.payByAlipay();
            }
        });
        view.findViewById(R.id.ll_pay_wechat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                listener.payByWeChat();
            }
        });
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.FILL_PARENT;
        lp.gravity = Gravity.BOTTOM;
        dialog.getWindow().setAttributes(lp);
        dialog.setContentView(view);
        // The balance is requested only after the sheet is visible, so the wallet row first shows
        // the layout's text. It is updated only when both the response and its item are non-null;
        // otherwise the default text stays.
        WalletApiService apiService = RestClient.getWalletApiService(DidaLoginUtils.getToken());
        apiService.getWalletAmount().compose(RxJavaHelper.<ResponseGetWalletAmount>observeOnMainThread())
                .subscribe(new RxSubscriber<ResponseGetWalletAmount>(activity) {
                    @Override
                    public void onSuccess(ResponseGetWalletAmount responseGetWalletAmount) {
                        if (responseGetWalletAmount != null) {
                            WalletAmount walletAmount = responseGetWalletAmount.getItem();
                            if (walletAmount != null) {
                                // Formats str_pay_wallet_title with the settled balance turned
                                // into a string, using the application's resources rather than the
                                // activity's.
                                tvWalletBalance.setText(App.getInstance().getResources()
                                        .getString(R.string.str_pay_wallet_title,
                                                String.valueOf(walletAmount.getSettledBalance())));
                            }
                        }
                    }
                });
    }

    /**
     * Shows the pay type dialog with only Alipay and WeChat.
     */
    public static void showAliWXPayDialog(final Activity activity, final PayCallbackListener listener) {
        // Reuses the dialog_pay_type layout with the wallet row hidden and no balance request, so
        // payByWallet is never called from this sheet.
        final AlertDialog dialog = new AlertDialog.Builder(activity).create();
        dialog.show();
        View view = View.inflate(activity, R.layout.dialog_pay_type, null);
        TextView tvWalletBalance = (TextView) view.findViewById(R.id.tv_wallet_balance);
        view.findViewById(R.id.iv_pay_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        view.findViewById(R.id.ll_pay_wallet).setVisibility(View.GONE);
        view.findViewById(R.id.ll_pay_alipay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                listener.payByAlipay();
            }
        });
        view.findViewById(R.id.ll_pay_wechat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                listener.payByWeChat();
            }
        });
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.FILL_PARENT;
        lp.gravity = Gravity.BOTTOM;
        dialog.getWindow().setAttributes(lp);
        dialog.setContentView(view);
    }

    /**
     * Shows the animated waiting dialog unless the activity is finishing.
     *
     * @param context the context, must be an activity
     * @return the dialog, or null if the activity is finishing
     */
    public static Dialog showWait(Context context) {
        Dialog dialog = null;
        // The context is cast to Activity, so it must be one. A finishing activity gets no dialog
        // and null is returned, which avoids adding a window for a screen that is closing.
        if (!((Activity) context).isFinishing()) {
            dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
            View view = View.inflate(context, R.layout.dialog_wait, null);
            ImageView imageView = (ImageView) view.findViewById(R.id.iv_wait);
            // Bounces the image 58 dp down and back, 300 ms each way with acceleration, and
            // repeats while the view is in a window. One full down-and-back cycle takes 600 ms.
            ObjectAnimator oa = ObjectAnimator.ofFloat(imageView, "translationY", DeviceUtils.dp2px(context, 58.0F));
            oa.setDuration(300);
            oa.setRepeatMode(ValueAnimator.REVERSE);
            oa.setRepeatCount(ValueAnimator.INFINITE);
            oa.setInterpolator(AnimationUtils.loadInterpolator(context, android.R.anim.accelerate_interpolator));
            // Ties the endless animation to the view being attached, so dismissing the dialog
            // cancels it instead of leaving it running.
            startWhileAttached(view, oa);
            // Non-cancelable, so it stays until the caller dismisses the returned dialog.
            dialog.setCancelable(false);
            dialog.setContentView(view);
            dialog.show();
        }
        return dialog;
    }

    /**
     * Starts the animator and keeps it running only while the view is in a window: it is
     * cancelled when the view's dialog goes and started again when the dialog shows again.
     */
    public static void startWhileAttached(View view, final ObjectAnimator oa) {
        // Started at once, before the view is in a window. The first attach then finds isStarted
        // true and does not start it a second time.
        oa.start();
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                // On later attaches, for example when the same dialog is shown again, the
                // cancelled animator is started afresh.
                if (!oa.isStarted()) {
                    oa.start();
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                // Detaching, which happens when the dialog is dismissed, cancels the repeating
                // animator so it stops updating the view.
                oa.cancel();
            }
        });
    }

    /**
     * OK is the only way out, because the dialog is non-cancelable. It always finishes the
     * activity, and when intent is non-null that intent is started first.
     */
    public static Dialog showAlertWithConfirm(Activity activity, CharSequence msg, final Intent intent) {
        final Activity context = activity;
        final Dialog dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.setContentView(R.layout.dialog_alert_with_confirm);
        dialog.setCancelable(false);
        TextView tvMsg = (TextView) dialog.findViewById(R.id.tvMsg);
        tvMsg.setText(msg);

        dialog.findViewById(R.id.tvOkBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (intent != null) {
                    context.startActivity(intent);
                    context.finish();
                } else {
                    context.finish();
                }
            }
        });
        dialog.show();
        return dialog;
    }

    /**
     * Same dialog, with the arguments in a different order and different behaviour: with a
     * non-null intent the activity starts it and stays open, and only a null intent finishes the
     * activity. If the activity is already finishing, the dialog is returned without being shown.
     */
    public static Dialog showAlertWithConfirm(CharSequence msg, final Intent intent, Activity activity) {
        final Activity context = activity;
        final Dialog dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.setContentView(R.layout.dialog_alert_with_confirm);
        dialog.setCancelable(false);
        TextView tvMsg = (TextView) dialog.findViewById(R.id.tvMsg);
        tvMsg.setText(msg);

        dialog.findViewById(R.id.tvOkBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (intent != null) {
                    context.startActivity(intent);
                } else {
                    context.finish();
                }
            }
        });
        if (!activity.isFinishing()) {
            dialog.show();
        }
        return dialog;
    }

    /**
     * Show alert with confirm.
     *
     * @param context the context
     * @param msg      the msg
     * @return the dialog
     */
    public static Dialog showAlertWithConfirm(Context context, CharSequence msg) {
        // Plain acknowledgement: OK only dismisses, and nothing is started or finished.
        final Dialog dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.setContentView(R.layout.dialog_alert_with_confirm);
        dialog.setCancelable(false);
        TextView tvMsg = (TextView) dialog.findViewById(R.id.tvMsg);
        tvMsg.setText(msg);

        dialog.findViewById(R.id.tvOkBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
        return dialog;
    }

    /**
     * With a non-null intent, both branches finish after starting it; isNewIntentFinish only
     * decides whether RESULT_OK is set first. Example: with isNewIntentFinish false, the caller
     * gets the default result code. A null intent always sets RESULT_OK and finishes.
     */
    public static Dialog showAlertWithConfirm(Activity activity, CharSequence msg, final Intent intent, final boolean isNewIntentFinish) {
        final Activity context = activity;
        final Dialog dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.setContentView(R.layout.dialog_alert_with_confirm);
        dialog.setCancelable(false);
        TextView tvMsg = (TextView) dialog.findViewById(R.id.tvMsg);
        tvMsg.setText(msg);

        dialog.findViewById(R.id.tvOkBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (intent != null) {
                    context.startActivity(intent);
                    if (isNewIntentFinish) {
                        context.setResult(Activity.RESULT_OK);
                        context.finish();
                    } else {
                        context.finish();
                    }

                } else {
                    context.setResult(Activity.RESULT_OK);
                    context.finish();
                }

            }
        });
        dialog.show();
        return dialog;
    }

    /**
     * Lists the item titles. Tapping the background dismisses the dialog. Tapping an item starts
     * its intent for a result when its request code is above 0 and with a plain startActivity
     * otherwise, then dismisses. An item with a null intent only dismisses.
     */
    public static Dialog showArrayDialog(Activity activity, ArrayList<ArrayDialogItem> itemList) {
        final Activity context = activity;
        final Dialog dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.setContentView(R.layout.dialog_simple_array);

        ListView lvArrayItems = (ListView) dialog.findViewById(R.id.lvArrayItems);
        final ArrayDialogItemListAdapter adapter = new ArrayDialogItemListAdapter(activity, itemList);
        lvArrayItems.setAdapter(adapter);
        dialog.findViewById(R.id.llbackground).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        lvArrayItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ArrayDialogItem item = (ArrayDialogItem) adapter.getItem(position);
                if (item.getIntent() != null) {
                    // Items built without a request code keep the default of -1, so they take the
                    // plain startActivity path and return no result.
                    if (item.getRequestCode() > 0) {
                        context.startActivityForResult(item.getIntent(), item.getRequestCode());
                    } else {
                        context.startActivity(item.getIntent());
                    }

                }
                dialog.dismiss();
            }
        });
        dialog.show();
        return dialog;
    }

    /**
     * Both options open DidaGetPictureUtilActivity with the request code equal to param_type, so
     * the result code tells the caller whether the image came from the camera or from the picker.
     * If either constant is 0 or less, that option is started without a result.
     */
    public static void showGetCropImageOptionDialog(Activity activity) {
        ArrayList<ArrayDialogItem> list = new ArrayList<ArrayDialogItem>();

        Intent intent = new Intent(activity, DidaGetPictureUtilActivity.class);
        intent.putExtra("param_type", DidaGetPictureUtilActivity.REQUEST_CAMERA_CROP);
        list.add(new ArrayDialogItem(App.getInstance().getString(R.string.str_camera_image), intent, DidaGetPictureUtilActivity.REQUEST_CAMERA_CROP));

        Intent intent2 = new Intent(activity, DidaGetPictureUtilActivity.class);
        intent2.putExtra("param_type", DidaGetPictureUtilActivity.REQUEST_PICK_CROP);
        list.add(new ArrayDialogItem(App.getInstance().getString(R.string.str_pick_image), intent2, DidaGetPictureUtilActivity.REQUEST_PICK_CROP));

        showArrayDialog(activity, list);
    }

    /**
     * targetWidth is sent as both the target width and the target height, so the requested image
     * is square. Only the pick option carries maxCount.
     */
    public static void showGetImageOptionDialog(Activity activity, int targetWidth, int maxCount) {
        ArrayList<ArrayDialogItem> list = new ArrayList<ArrayDialogItem>();

        Intent intent = new Intent(activity, DidaGetPictureUtilActivity.class);
        intent.putExtra("param_type", DidaGetPictureUtilActivity.REQUSET_CAMERA);
        intent.putExtra("param_target_width", targetWidth);
        intent.putExtra("param_target_height", targetWidth);
        list.add(new ArrayDialogItem(App.getInstance().getString(R.string.str_camera_image), intent, DidaGetPictureUtilActivity.REQUSET_CAMERA));

        Intent intent2 = new Intent(activity, DidaGetPictureUtilActivity.class);
        intent2.putExtra("param_type", DidaGetPictureUtilActivity.REQUEST_PICK);
        intent2.putExtra("param_target_width", targetWidth);
        intent2.putExtra("param_target_height", targetWidth);
        intent2.putExtra("param_add_picture_max_count", maxCount);
        list.add(new ArrayDialogItem(App.getInstance().getString(R.string.str_pick_image), intent2, DidaGetPictureUtilActivity.REQUEST_PICK));

        showArrayDialog(activity, list);
    }

    /**
     * Two-button box, non-cancelable. For each button, a non-null listener takes over completely,
     * and the dialog is not dismissed unless the listener does it. Without a listener, the
     * command's intent is started if present, then the dialog closes. Button text comes from the
     * command title when it is non-empty; otherwise the layout's text stays.
     */
    public static Dialog showMessageBox(Context context, CharSequence title, CharSequence msg, ArrayDialogItem leftCommand,
                                        ArrayDialogItem rightCommand, OnClickListener leftCommandListener, OnClickListener rightCommandListener) {
        final Context finalContext = context;
        final Dialog dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.setContentView(R.layout.dialog_messagebox);
        dialog.setCancelable(false);
        TextView tvTitle = (TextView) dialog.findViewById(R.id.tvTitle);
        TextView tvMsg = (TextView) dialog.findViewById(R.id.tvMsg);
        TextView tvOkBtn = (TextView) dialog.findViewById(R.id.tvOkBtn);
        TextView tvCancelBtn = (TextView) dialog.findViewById(R.id.tvCancelBtn);

        tvTitle.setText(title);
        // An empty or null title or message hides its view, so a box with only a message shows no
        // blank title row.
        if (TextUtils.isEmpty(title)) {
            tvTitle.setVisibility(View.GONE);
        }
        if (TextUtils.isEmpty(msg)) {
            tvMsg.setVisibility(View.GONE);
        }
        tvMsg.setText(msg);

        if (leftCommand != null && !TextUtils.isEmpty(leftCommand.getTitle())) {
            tvOkBtn.setText(leftCommand.getTitle());
        }
        tvOkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (leftCommandListener != null) {
                    leftCommandListener.onClick(dialog);
                } else {
                    if (leftCommand != null && leftCommand.getIntent() != null) {
                        finalContext.startActivity(leftCommand.getIntent());
                    }
                    dialog.dismiss();
                }
            }
        });

        if (rightCommand != null && !TextUtils.isEmpty(rightCommand.getTitle())) {
            tvCancelBtn.setText(rightCommand.getTitle());
        }
        tvCancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rightCommandListener != null) {
                    rightCommandListener.onClick(dialog);
                } else {
                    if (rightCommand != null && rightCommand.getIntent() != null) {
                        finalContext.startActivity(rightCommand.getIntent());
                    }
                    dialog.dismiss();
                }
            }
        });
        dialog.show();
        return dialog;
    }

    /**
     * No listeners, so each button starts its command's intent, if any, and dismisses the dialog.
     */
    public static Dialog showMessageBox(Context context, CharSequence title, CharSequence msg, ArrayDialogItem leftCommand, ArrayDialogItem rightCommand) {
        return showMessageBox(context, title, msg, leftCommand, rightCommand, null, null);
    }

    /**
     * One choice for showArrayDialog or a button for the message boxes: a title, an optional
     * intent and a request code. Only showArrayDialog reads the request code.
     */
    public static class ArrayDialogItem {
        private CharSequence title;
        private Intent intent;
        /**
         * -1 marks no request code: showArrayDialog launches with a plain startActivity unless
         * this is above 0.
         */
        private int requestCode = -1;

        public ArrayDialogItem() {
        }

        public ArrayDialogItem(CharSequence title, Intent intent) {
            this.title = title;
            this.intent = intent;
        }

        public ArrayDialogItem(CharSequence title, Intent intent, int requestCode) {
            this.title = title;
            this.intent = intent;
            this.requestCode = requestCode;
        }

        public CharSequence getTitle() {
            return title;
        }

        public void setTitle(CharSequence title) {
            this.title = title;
        }

        public Intent getIntent() {
            return intent;
        }

        public void setIntent(Intent intent) {
            this.intent = intent;
        }

        public int getRequestCode() {
            return requestCode;
        }

        public void setRequestCode(int requestCode) {
            this.requestCode = requestCode;
        }
    }

    /**
     * Feeds ArrayDialogItem titles to the list in showArrayDialog. A null list gives a count of 0,
     * so getItem and getView are not reached for it.
     */
    private static class ArrayDialogItemListAdapter extends BaseAdapter {
        private ArrayList<ArrayDialogItem> itemList;
        private Activity activity;

        public ArrayDialogItemListAdapter(Activity activity, ArrayList<ArrayDialogItem> itemList) {
            this.activity = activity;
            this.itemList = itemList;
        }

        @Override
        public int getCount() {
            return itemList == null ? 0 : itemList.size();
        }

        @Override
        public Object getItem(int position) {
            return itemList == null ? null : itemList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id; the item click handler reads the item through
            // getItem, not by id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ArrayDialogViewHolder holder;
            // Recycles rows: a new row is inflated only when there is no old view, and its
            // TextView is cached in a holder stored in the view's tag for later reuse.
            if (convertView == null) {
                convertView = activity.getLayoutInflater().inflate(R.layout.list_item_dialog_simple_array, null);
                holder = new ArrayDialogViewHolder();
                holder.tvItem = (TextView) convertView.findViewById(R.id.tvItem);
                convertView.setTag(holder);
            } else {
                holder = (ArrayDialogViewHolder) convertView.getTag();
            }

            ArrayDialogItem item = itemList.get(position);
            holder.tvItem.setText(item.getTitle());
            return convertView;
        }
    }

    /**
     * Row holder kept in the view's tag, so findViewById runs once per inflated row.
     */
    private static class ArrayDialogViewHolder {
        private TextView tvItem;
    }

    /**
     * Dialog-level click callback that receives the dialog. In showMessageBox the implementer must
     * dismiss it; showBottomDialog dismisses it after the call.
     */
    public interface OnClickListener {
        void onClick(Dialog dialog);
    }

    //show home page add menu

    public static void showHomePageAdd(final Activity context) {
        // Home add menu, shown before its content is set. Tapping the root layout closes it. Live,
        // publish and upload first check the login state; the game, uniforms and gym entries open
        // without a check. Each successful choice dismisses the menu.
        final Dialog dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.show();
        View view = View.inflate(context, R.layout.dialog_home_page_add, null);
        TextView findGym = (TextView) view.findViewById(R.id.find_gym);
        TextView pulishGame = (TextView) view.findViewById(R.id.pulish_game);
        TextView uplodeVideo = (TextView) view.findViewById(R.id.uplode_video);
        TextView buy = (TextView) view.findViewById(R.id.buy_buy_buy);
        TextView find_game_friend = (TextView) view.findViewById(R.id.find_game_friend);
        TextView live_video = (TextView) view.findViewById(R.id.live_video);
        RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.root_layout);
        //点击页面消失
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        //约人赛
        find_game_friend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, GameActivity.class);
                context.startActivity(intent);
                dialog.dismiss();
            }
        });
        //球衣定制
        buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, CustomUniformsActivity.class);
                context.startActivity(intent);
                dialog.dismiss();
            }
        });
        //直播
        live_video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the login check fails, this returns at once and leaves the menu open.
                if (!DidaLoginUtils.checkLoginState2(context)) {
                    return;
                }

                // The camera is checked before audio, so at most one toast appears. On any denial
                // the menu stays open and streaming does not start.
                boolean isCanUseCamera = DeviceUtils.isCameraCanUse();
                boolean isCanUseAudio = DeviceUtils.isCanUseAudio();
                if (!isCanUseCamera) {
                    Toast.makeText(context, "请在权限设置中打开摄像头权限", Toast.LENGTH_SHORT).show();
                } else if (!isCanUseAudio) {
                    Toast.makeText(context, "请在权限设置中打开录音权限", Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(context, OneSWCodeCamerStreamingActivity.class);
                    context.startActivity(intent);
                    dialog.dismiss();
                }

            }
        });
        //约球场
        findGym.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, NearbyGymsActivity.class);
                intent.putExtra("param_sports_type", 0);
                // Passes the LocationInfo stored in SPUtil under this key as a Serializable extra,
                // together with a sports type of 0.
                intent.putExtra("param_location", (Serializable) SPUtil.getObject("1015", LocationInfo.class));
                context.startActivity(intent);
                dialog.dismiss();
            }
        });
        //约球
        pulishGame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (DidaLoginUtils.checkLoginState2(context)) {
                    // Labels, icons and the three listeners below are matched by index: the first
                    // opens TodayGameActivity, the second CreateGameActivityFirst and the third
                    // GameTemplateActivity.
                    String[] text = new String[]{"约人球局", "约战球局", "对战模版"};
                    int[] drawables = {R.drawable.yueren, R.drawable.yuezhan, R.drawable.moban};
                    showPulishGame(context, 3, text, drawables, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, TodayGameActivity.class);
                            context.startActivity(intent);
                            // These listeners close mDialog, the sheet opened by showPulishGame,
                            // because the menu dialog was already dismissed right after that sheet
                            // opened.
                            if (mDialog != null && mDialog.isShowing()) {
                                mDialog.dismiss();
                            }
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, CreateGameActivityFirst.class);
                            context.startActivity(intent);
                            if (mDialog != null && mDialog.isShowing()) {
                                mDialog.dismiss();
                            }
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, GameTemplateActivity.class);
                            context.startActivity(intent);
                            if (mDialog != null && mDialog.isShowing()) {
                                mDialog.dismiss();
                            }
                        }
                    });
                    // The menu closes only after the login check passes and the second sheet is
                    // showing.
                    dialog.dismiss();
                }
            }
        });
        //上传视频
        uplodeVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (DidaLoginUtils.checkLoginState2(context)) {
                    showLoadVideo(context);
                    dialog.dismiss();
                }
            }
        });
        dialog.setContentView(view);
    }

    /**
     * Two-option sheet for recording or picking a video. The third listener is null because a
     * count of 2 hides the third entry.
     */
    public static void showLoadVideo(final Context context){
        String[] text = new String[]{"秒  拍  视  频", " 本   地  视   频 "};
        int[] drawables = {R.drawable.miao_pai, R.drawable.local_video};
        showPulishGame(context, 2, text, drawables, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isCanUseCamera = DeviceUtils.isCameraCanUse();
                boolean isCanUseAudio = DeviceUtils.isCanUseAudio();
                if (!isCanUseCamera) {
                    Toast.makeText(context, "请在权限设置中打开摄像头权限", Toast.LENGTH_SHORT).show();
                } else if (!isCanUseAudio) {
                    Toast.makeText(context, "请在权限设置中打开录音权限", Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(context, VideoRecordingActivity.class);
                    context.startActivity(intent);
                }
                // The sheet closes even when a permission is missing; the home menu's live option
                // instead stays open in that case.
                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                }

            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, MyLocalVideoActivity.class);
                context.startActivity(intent);
                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                }
            }
        }, null);
    }

    /**
     * Fills the first two entries every time and the third only when number is 3, so text and
     * drawables need at least number elements. mDialog is assigned before anything else, so the
     * cancel button and the callers' listeners all reach this sheet.
     */
    private static void showPulishGame(Context context, int number, String[] text, int[] drawables, View.OnClickListener clickListener, View.OnClickListener clickListener2, View.OnClickListener
            clickListener3) {
        mDialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
        mDialog.show();
        View view = View.inflate(context, R.layout.dialog_pulish_game, null);
        TextView textView1 = (TextView) view.findViewById(R.id.tv_yue_ren);
        TextView textView2 = (TextView) view.findViewById(R.id.tv_yue_zhan);
        TextView textView3 = (TextView) view.findViewById(R.id.tv_template);
        TextView cancel = (TextView) view.findViewById(R.id.cancel);
        textView1.setText(text[0]);
        textView2.setText(text[1]);
        Drawable drawable = context.getResources().getDrawable(drawables[0]);
        // setCompoundDrawables draws nothing without bounds, hence setBounds. Every icon is sized
        // from the first drawable's minimum width and height, so all icons end up the same size.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        textView1.setCompoundDrawables(drawable, null, null, null);
        Drawable drawable1 = context.getResources().getDrawable(drawables[1]);
        drawable1.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        textView2.setCompoundDrawables(drawable1, null, null, null);

        textView1.setOnClickListener(clickListener);
        textView2.setOnClickListener(clickListener2);
        if (number == 3) {
            textView3.setText(text[2]);
            Drawable drawable2 = context.getResources().getDrawable(drawables[2]);
            drawable2.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            textView3.setCompoundDrawables(drawable2, null, null, null);
            textView3.setOnClickListener(clickListener3);
        } else {
            textView3.setVisibility(View.GONE);
        }
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        mDialog.setContentView(view);
    }

    /**
     * A toast with a custom view showing number and name, centred vertically. It is not a dialog
     * and closes by itself after a short time.
     */
    public static void showIntegralDialog(Activity context, String number, String name) {
        LayoutInflater inflater = context.getLayoutInflater();
        View layout = inflater.inflate(R.layout.dialog_integral,
                null);
        TextView numberTv = (TextView) layout.findViewById(R.id.integral_number);
        TextView nameTv = (TextView) layout.findViewById(R.id.integral_name);
        numberTv.setText(number);
        nameTv.setText(name);
        Toast toast = new Toast(context);
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(layout);
        toast.show();
    }

    /**
     * Two actions and a close entry on the device-default dialog theme, centred with the
     * channel_style window animation. Each action calls its listener if it is non-null and then
     * always dismisses, so listeners need not close the dialog.
     */
    public static void showBottomDialog(final Activity context, String name, String name1, OnClickListener listener, OnClickListener listener1) {
        final Dialog dialog = new Dialog(context, android.R.style.Theme_DeviceDefault_Dialog_NoActionBar);
        dialog.show();
        View view = View.inflate(context, R.layout.dialog_bottom, null);
        TextView one = (TextView) view.findViewById(R.id.dialog_name_1);
        TextView two = (TextView) view.findViewById(R.id.dialog_name_2);
        TextView close = (TextView) view.findViewById(R.id.dialog_name_3);
        one.setText(name);
        two.setText(name1);
        one.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(dialog);
                }
                dialog.dismiss();
            }
        });
        two.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener1 != null) {
                    listener1.onClick(dialog);
                }
                dialog.dismiss();
            }
        });
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        window.setWindowAnimations(R.style.channel_style);
        dialog.setContentView(view);
    }

    /**
     * End-of-live dialog. It shows the viewer count and offers share buttons, each of which builds
     * a Share from the title, the team names and rid and sends it to one service. Return-home
     * checks both scores and sets state type 3. Only when that succeeds does it submit the scores,
     * and on that success it closes the dialog and posts LiveStateEvent.end.
     */
    public static void showLiveEnd(final Activity context, String number, final String tilte, final String homeName, final String awayName, final int rid) {
        final Dialog dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.show();
        View view = View.inflate(context, R.layout.dialog_end_live, null);
        final EditText homeScore = (EditText) view.findViewById(R.id.home_score);
        final EditText awayScore = (EditText) view.findViewById(R.id.away_score);
        TextView lookNumber = (TextView) view.findViewById(R.id.look_number);
        TextView sina = (TextView) view.findViewById(R.id.sina);
        TextView wechat = (TextView) view.findViewById(R.id.wechat);
        TextView wechat_friend = (TextView) view.findViewById(R.id.wechat_friend);
        TextView qq = (TextView) view.findViewById(R.id.qq);
        TextView qq_c = (TextView) view.findViewById(R.id.qq_c);
        TextView return_home = (TextView) view.findViewById(R.id.return_home);
        lookNumber.setText(number);
        sina.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Share share = ShareUtils.getLivedetail(tilte, homeName, awayName, rid);
                WeiboManager.getInstance().sendMessageToWeibo(context, share);
            }
        });
        wechat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Share share = ShareUtils.getLivedetail(tilte, homeName, awayName, rid);
                WeixinManager.getInstance().sendWeixinMessage(context, share, false);
            }
        });
        wechat_friend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Share share = ShareUtils.getLivedetail(tilte, homeName, awayName, rid);
                WeixinManager.getInstance().sendWeixinMessage(context, share, true);
            }
        });
        qq_c.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Share share = ShareUtils.getLivedetail(tilte, homeName, awayName, rid);
                TencentManager.getInstance().sendMessageToQzone(context, share);
            }
        });
        qq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Share share = ShareUtils.getLivedetail(tilte, homeName, awayName, rid);
                TencentManager.getInstance().sendMessageToQQ(context, share);
            }
        });


        return_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final LiveApiService apiService = RestClient.getLiveApiService(DidaLoginUtils.getToken());
                // Both fields must be non-empty, and both reading exactly "0" is rejected. The
                // check compares text, so "0" and "2" are accepted, while "00" with "0" also
                // passes because "00" is not equal to "0".
                if (!TextUtils.isEmpty(homeScore.getText().toString()) && !TextUtils.isEmpty(awayScore.getText().toString())) {
                    if (homeScore.getText().toString().equals("0") && awayScore.getText().toString().equals("0")) {
                        Toast.makeText(context, "得分不可以同时为0!", Toast.LENGTH_SHORT).show();
                    } else {
                        final RequestUpdateState stateRequest = new RequestUpdateState();
                        stateRequest.setType(3);
                        // The score update is sent only after the state update succeeds. If either
                        // request fails, its onSuccess is not reached, so the dialog stays open
                        // and no event is posted.
                        apiService.updateState(stateRequest, rid).compose(RxJavaHelper.<ResponseUpdateState>observeOnMainThread())
                                .subscribe(new RxSubscriber<ResponseUpdateState>(context) {
                                    @Override
                                    public void onSuccess(ResponseUpdateState responseUpdateState) {
                                        final RequestUpdate request = new RequestUpdate();
                                        // The scores are read when the state update returns, not
                                        // when the button was tapped, so edits made in between are
                                        // what gets sent.
                                        request.setAwayScore(Integer.parseInt(awayScore.getText().toString()));
                                        request.setHomeScore(Integer.parseInt(homeScore.getText().toString()));
                                        apiService.update(request, rid).compose(RxJavaHelper.<Result<String>>observeOnMainThread())
                                                .subscribe(new RxSubscriber<Result<String>>(context) {
                                                    @Override
                                                    public void onSuccess(Result<String> stringResult) {
                                                        dialog.dismiss();
                                                        // Posted after dismissal, so screens subscribed on
                                                        // this EventBus learn the live has ended.
                                                        EventBus.getDefault().post(LiveStateEvent.end);
                                                    }
                                                });
                                    }
                                });
                    }
                } else {
                    Toast.makeText(context, "请输入得分!", Toast.LENGTH_SHORT).show();
                }

            }
        });
        // Centred window with the channel_style window animation, set after show and before the
        // content view, as in showBottomDialog.
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        window.setWindowAnimations(R.style.channel_style);
        dialog.setContentView(view);
    }

    /**
     * Same behaviour as showMessageBox (hidden empty title or message, listener-or-intent buttons,
     * non-cancelable) but built on the dialog_land_box layout.
     */
    public static Dialog showLandMessageBox(Context context, CharSequence title, CharSequence msg, ArrayDialogItem leftCommand, ArrayDialogItem rightCommand, OnClickListener leftCommandListener,
                                            OnClickListener rightCommandListener) {
        final Context finalContext = context;
        final Dialog dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.setContentView(R.layout.dialog_land_box);
        dialog.setCancelable(false);
        TextView tvTitle = (TextView) dialog.findViewById(R.id.tvTitle);
        TextView tvMsg = (TextView) dialog.findViewById(R.id.tvMsg);
        TextView tvOkBtn = (TextView) dialog.findViewById(R.id.tvOkBtn);
        TextView tvCancelBtn = (TextView) dialog.findViewById(R.id.tvCancelBtn);

        tvTitle.setText(title);
        if (TextUtils.isEmpty(title)) {
            tvTitle.setVisibility(View.GONE);
        }
        if (TextUtils.isEmpty(msg)) {
            tvMsg.setVisibility(View.GONE);
        }
        tvMsg.setText(msg);

        if (leftCommand != null && !TextUtils.isEmpty(leftCommand.getTitle())) {
            tvOkBtn.setText(leftCommand.getTitle());
        }
        tvOkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (leftCommandListener != null) {
                    leftCommandListener.onClick(dialog);
                } else {
                    if (leftCommand != null && leftCommand.getIntent() != null) {
                        finalContext.startActivity(leftCommand.getIntent());
                    }
                    dialog.dismiss();
                }
            }
        });

        if (rightCommand != null && !TextUtils.isEmpty(rightCommand.getTitle())) {
            tvCancelBtn.setText(rightCommand.getTitle());
        }
        tvCancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rightCommandListener != null) {
                    rightCommandListener.onClick(dialog);
                } else {
                    if (rightCommand != null && rightCommand.getIntent() != null) {
                        finalContext.startActivity(rightCommand.getIntent());
                    }
                    dialog.dismiss();
                }
            }
        });
        dialog.show();
        return dialog;
    }
}
