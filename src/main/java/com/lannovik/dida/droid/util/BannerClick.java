/*
 * Opens the screen a banner points to. It returns early for a null activity, a null banner or an
 * empty link. Otherwise it maps the banner's action code to an intent that carries the link in the
 * form each target screen expects, and starts that intent from the given activity.
 */
package com.lannovik.dida.droid.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.lannovik.dida.droid.activity.LiveDetailActivity;
import com.lannovik.dida.droid.activity.WebActivity;
import com.lannovik.dida.droid.ui.add.customuniforms.CustomUniformsActivity;
import com.lannovik.dida.droid.ui.banner.Banner;
import com.lannovik.dida.droid.ui.headline.HeadLineDetailActivity;

public class BannerClick {
    public static void bannerClick(Activity activity, Banner item){
        if (activity == null) return;
        if (item == null) return;
        // Every branch needs the link, so a banner without one does nothing.
        if (TextUtils.isEmpty(item.getLink())) return;
        Intent intent = null;
        // Actions 1 to 3 all open the web screen, which receives the name, the link and the whole
        // serializable banner in one bundle.
        switch (item.getAction()) {
            case 1:
            case 2:
            case 3:
                intent = new Intent(activity, WebActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("keyWebViewActivityTitle", item.getName());
                bundle.putString("keyWebViewActivityURL", item.getLink());
                bundle.putSerializable("key_web_view_banner", item);
                intent.putExtras(bundle);
                break;
            case 4:
                intent = new Intent(activity, HeadLineDetailActivity.class);
                // The link must be a decimal number here; for example "abc" makes Long.parseLong
                // throw NumberFormatException out of this method, and nothing is started.
                intent.putExtra("detail_id", Long.parseLong(item.getLink()));
                break;
            case 5:
                intent = new Intent(activity, LiveDetailActivity.class);
                // The live screen takes an int id, so the link must also fit the int range.
                intent.putExtra("live_id", Integer.parseInt(item.getLink()));
                break;
            case 6:
                intent = new Intent(activity, CustomUniformsActivity.class);
                intent.putExtra("banner_url", item.getLink());
                break;
            // Unknown action codes are handled like action 4, so their link must be numeric too.
            default:
                intent = new Intent(activity, HeadLineDetailActivity.class);
                intent.putExtra("detail_id", Long.parseLong(item.getLink()));
                break;
        }
        if (intent != null) {
            activity.startActivity(intent);
        }
    }
}
