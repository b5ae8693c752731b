/*
 * Shows one banner's picture as a pager page and, on tap, logs an analytics event and opens a
 * screen chosen by the banner's action code. newInstance puts the Banner into the arguments
 * bundle, onCreate reads it back into item, and onViewCreated binds the picture and the click
 * listener from that field. Because the banner travels through arguments rather than a
 * constructor, the framework can recreate the fragment with the same banner.
 */
package com.lannovik.dida.droid.ui.video.videoBanner;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.activity.LiveDetailActivity;
import com.lannovik.dida.droid.activity.WebActivity;
import com.lannovik.dida.droid.ui.banner.Banner;
import com.lannovik.dida.droid.ui.headline.HeadLineDetailActivity;
import com.lannovik.dida.droid.thirdplatform.fresco.ImageLoader;
import com.lannovik.dida.droid.thirdplatform.umeng.UmengManager;

public class BannerFragment extends Fragment {

    private static final String PARAM_BANNER_ITEM = "param_banner_item";

    private String imagePath;
    private Banner item;

    public static BannerFragment newInstance(Banner item) {
        BannerFragment fragment = new BannerFragment();
        Bundle args = new Bundle();
        args.putSerializable(PARAM_BANNER_ITEM, item);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // item stays null when no arguments were set, which is why the click handler checks it
            // before building an intent.
            item = (Banner) getArguments().getSerializable(PARAM_BANNER_ITEM);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_banner2, container, false);
        return root;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        SimpleDraweeView imageView = (SimpleDraweeView)view.findViewById(R.id.sdv_banner);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The event is logged on every tap, before the null checks, so it counts taps even
                // when nothing opens.
                UmengManager.getInstance().customEvent(getActivity(), "banner");

                if (getActivity() != null && item != null) {
                    Intent intent = null;
                    // Action 4 treats the link as a headline id, so link "123" gives detail_id
                    // 123L; an empty link leaves intent null.
                    if (item.getAction() == 4) {
                        if (!TextUtils.isEmpty(item.getLink())) {
                            intent = new Intent(getActivity(), HeadLineDetailActivity.class);
                            intent.putExtra("detail_id", Long.parseLong(item.getLink()));
                        }
                    } else if (item.getAction() == 5) {
                        // Action 5 parses the link as an int live id; a non-numeric link would
                        // throw NumberFormatException here.
                        if (!TextUtils.isEmpty(item.getLink())) {
                            intent = new Intent(getActivity(), LiveDetailActivity.class);
                            intent.putExtra("live_id", Integer.parseInt(item.getLink()));
                        }
                    } else {
                        // Every other action code opens a web page, passing the name as title, the
                        // link as URL and the whole banner.
                        intent = new Intent(getActivity(), WebActivity.class);

                        Bundle bundle = new Bundle();
                        bundle.putString("keyWebViewActivityTitle", item.getName());
                        bundle.putString("keyWebViewActivityURL", item.getLink());
                        bundle.putSerializable("key_web_view_banner", item);
                        intent.putExtras(bundle);
                    }

                    // intent is still null only when action 4 or 5 had an empty link, so the tap
                    // does nothing.
                    if (intent != null) {
                        getActivity().startActivity(intent);
                    }
                }
            }
        });
        ImageLoader.getInstance().display(imageView, item.getPictureUrl());
    }
}
