/*
 * Wraps each visible period of a fragment in a page-start and a page-end analytics call.
 */
package com.lannovik.dida.droid.app;

import android.support.v4.app.Fragment;

import com.umeng.analytics.MobclickAgent;

/**
 * 所有页面 Fragment 的基类。
 * 友盟统计里关闭了 Activity 的自动页面统计（openActivityDurationTrack(false)），
 * 所以页面时长在这里按 Fragment 记录：onResume 开始，onPause 结束，页面名是类名。
 * 与 DidaBaseActivity 一样，调试版不上报。
 */
public class DidaBaseFragment extends Fragment {

    /**
     * 统计用的页面名，默认是类名。
     */
    protected String getPageName() {
        // Subclasses can override this to report under another name; getSimpleName gives the class
        // name without its package.
        return getClass().getSimpleName();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checked on every call, so debug builds skip both the start call and the end call.
        if (!App.getInstance().isDebug()) {
            MobclickAgent.onPageStart(getPageName());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (!App.getInstance().isDebug()) {
            MobclickAgent.onPageEnd(getPageName());
        }
    }
}
