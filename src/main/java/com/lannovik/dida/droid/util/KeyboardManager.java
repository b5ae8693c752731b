/*
 * Static helpers that ask the system InputMethodManager to hide or show the soft keyboard; both
 * quietly do nothing when the context or the service is missing.
 */
package com.lannovik.dida.droid.util;

import android.app.Activity;
import android.content.Context;
import android.os.IBinder;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 软键盘的显示与隐藏。
 */
public class KeyboardManager {

    private KeyboardManager() {
    }

    /**
     * 收起软键盘。view 为 null 时（例如当前没有焦点控件）用 Activity 窗口的 token。
     */
    public static void hideKeyboard(Context context, View view) {
        if (context == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        // A view not attached to a window has no token, and neither does an activity without a
        // window; in both cases no hide request is sent.
        IBinder token = null;
        if (view != null) {
            token = view.getWindowToken();
        } else if (context instanceof Activity && ((Activity) context).getWindow() != null) {
            token = ((Activity) context).getWindow().getDecorView().getWindowToken();
        }
        if (token != null) {
            imm.hideSoftInputFromWindow(token, 0);
        }
    }

    /**
     * 让 view 获得焦点并弹出软键盘。
     */
    public static void showKeyboard(Context context, View view) {
        if (context == null || view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        // Focus is requested first because the input method shows the keyboard for the focused
        // view; SHOW_IMPLICIT marks the request as not coming from an explicit user action.
        view.requestFocus();
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }
}
