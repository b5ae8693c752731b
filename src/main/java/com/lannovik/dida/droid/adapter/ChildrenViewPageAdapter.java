/*
 * Builds banner pages for a view pager and sends a tap to a screen chosen by the banner's action
 * code. Each page inflates its own view and loads the banner picture. A tap first reports a
 * "banner" custom event through UmengManager and then navigates. Actions 4, 5 and 6 open a
 * headline detail, a live detail or the custom uniforms screen and each needs a non-empty link;
 * any other action opens WebActivity with the banner's name and link.
 */
package com.lannovik.dida.droid.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.activity.LiveDetailActivity;
import com.lannovik.dida.droid.activity.WebActivity;
import com.lannovik.dida.droid.app.BaseViewPageAdapter;
import com.lannovik.dida.droid.thirdplatform.fresco.ImageLoader;
import com.lannovik.dida.droid.thirdplatform.umeng.UmengManager;
import com.lannovik.dida.droid.ui.add.customuniforms.CustomUniformsActivity;
import com.lannovik.dida.droid.ui.banner.Banner;
import com.lannovik.dida.droid.ui.headline.HeadLineDetailActivity;

import java.util.List;

public class ChildrenViewPageAdapter extends BaseViewPageAdapter<Banner> {

    public ChildrenViewPageAdapter(Activity activity, List<Banner> vpLists) {
        super(activity, vpLists);
    }

    @Override
    protected View getItemView(final Banner item) {
        View childrenView = View.inflate(getActivity(), R.layout.fragment_banner2, null);
        SimpleDraweeView imageView = (SimpleDraweeView) childrenView.findViewById(R.id.sdv_banner);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The event is recorded on every tap, even when no screen is opened afterwards.
                UmengManager.getInstance().customEvent(getActivity(), "banner");
                if (getActivity() != null && item != null) {
                    Intent intent = null;
                    if (item.getAction() == 4){
                        // 头条
                        if (!TextUtils.isEmpty(item.getLink())){
                            // For action 4 the link must hold a numeric headline id;
                            // Long.parseLong throws NumberFormatException otherwise.
                            intent = new Intent(getActivity(), HeadLineDetailActivity.class);
                            intent.putExtra("detail_id", Long.parseLong(item.getLink()));
                        }
                    }else if (item.getAction() == 5){
                        // 直播
                        if (!TextUtils.isEmpty(item.getLink())){
                            // For action 5 the link must hold an int live id, parsed the same way.
                            intent = new Intent(getActivity(), LiveDetailActivity.class);
                            intent.putExtra("live_id", Integer.parseInt(item.getLink()));
                        }
                    }else if (item.getAction() == 6){
                        // 定制队服
                        if (!TextUtils.isEmpty(item.getLink())){
                            // For action 6 the link is only checked for being non-empty; it is not
                            // passed to the screen.
                            intent = new Intent(getActivity(), CustomUniformsActivity.class);
                        }
                    }else {
                        // 网页
                        intent = new Intent(getActivity(), WebActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("keyWebViewActivityTitle", item.getName());
                        bundle.putString("keyWebViewActivityURL", item.getLink());
                        bundle.putSerializable("key_web_view_banner", item);
                        intent.putExtras(bundle);
                    }
                    // Stays null when action 4, 5 or 6 comes with an empty link, so the tap then
                    // only records the event.
                    if (intent != null){
                        getActivity().startActivity(intent);
                    }
                }
            }
        });
        ImageLoader.getInstance().display(imageView, item.getPictureUrl());
        return childrenView;
    }

}
