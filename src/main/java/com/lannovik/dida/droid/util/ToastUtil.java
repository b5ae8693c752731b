/*
 * Shows a short toast from any thread. Off the main thread the toast is built inside a Runnable
 * posted to App's handler, because a Toast must be created on a thread with a Looper.
 */
package com.lannovik.dida.droid.util;

import android.os.Looper;
import android.widget.Toast;

import com.lannovik.dida.droid.app.App;

/**
 * 用 Application 的 Context 弹出短提示；在其他线程调用时转到主线程。
 */
public class ToastUtil {

    private ToastUtil() {
    }

    public static void showShort(final CharSequence text) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(App.getInstance().getContext(), text, Toast.LENGTH_SHORT).show();
        } else {
            App.getInstance().getHandler().post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(App.getInstance().getContext(), text, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
