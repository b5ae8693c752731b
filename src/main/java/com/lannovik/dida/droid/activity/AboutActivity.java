/*
 * Shows an About screen with the installed version name and three tappable rows. Taps are sent to
 * onClick by view id: back closes the screen, one row copies a profile link and tells the user
 * with a toast, and the other opens a profile page through an ACTION_VIEW intent. Wiring happens
 * once in onCreate.
 */
package com.lannovik.dida.droid.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.app.DidaBaseActivity;
import com.lannovik.dida.droid.util.DeviceUtils;

public class AboutActivity extends DidaBaseActivity implements View.OnClickListener {

    ImageView back;
    RelativeLayout weixin;
    RelativeLayout sina;
    TextView version;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        back = (ImageView) findViewById(R.id.back);
        weixin = (RelativeLayout) findViewById(R.id.weixin);
        sina = (RelativeLayout) findViewById(R.id.sina);
        version = (TextView) findViewById(R.id.version);

        back.setOnClickListener(this);
        weixin.setOnClickListener(this);
        sina.setOnClickListener(this);

        // If the package lookup throws, the exception is ignored and versionName stays null, so
        // the label reads "vnull".
        String versionName = null;
        PackageManager pm = getPackageManager();
        try {
            // Flags 0 asks for basic package info only, which includes versionName.
            PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
            versionName = pi.versionName;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        version.setText("v" + versionName);


    }

    @Override
    public void onClick(View v) {
        // Only the three registered views reach this method; any other id matches no case and does
        // nothing.
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.weixin:
                // The link is only copied and never opened here; the toast tells the user to open
                // it in the messaging app.
                DeviceUtils.copy("https://mp.weixin.qq.com/mp/profile_ext?action=home&scene=110&__biz=MzAwMDAwMDAwMA==#wechat_redirect", this);
                Toast.makeText(this, "链接已复制到剪贴板，请在微信中打开！", Toast.LENGTH_SHORT).show();
                break;
            case R.id.sina:
                // ACTION_VIEW with an http Uri lets the system choose which app shows the page.
                Uri uri = Uri.parse("http://m.weibo.cn/u/1000000001?from=1069095010&wm=9848_0009&sourceType=qq&uid=1000000002");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);

                break;
        }
    }
}
