/*
 * Binds recommended partner apps into list rows through data binding and handles taps on a row.
 * Each row's button label depends on the item's action: "2" marks a downloadable app and shows a
 * download label, while anything else shows a details label. A tap first reports the click to the
 * live API along with the device id. Only after that call succeeds does the adapter either start a
 * download from the item's download link or open WebActivity with the link wrapped in a Banner.
 */
package com.lannovik.dida.droid.adapter;

import android.app.Activity;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.activity.WebActivity;
import com.lannovik.dida.droid.app.BaseListAdapter;
import com.lannovik.dida.droid.bean.AppRecommend;
import com.lannovik.dida.droid.databinding.ItemAppRecommmendBinding;
import com.lannovik.dida.droid.rest.RestClient;
import com.lannovik.dida.droid.rest.Result;
import com.lannovik.dida.droid.rest.RxJavaHelper;
import com.lannovik.dida.droid.rest.RxSubscriber;
import com.lannovik.dida.droid.rest.model.RequestPartnerAppClick;
import com.lannovik.dida.droid.rest.service.LiveApiService;
import com.lannovik.dida.droid.thirdplatform.fresco.ImageLoader;
import com.lannovik.dida.droid.ui.banner.Banner;
import com.lannovik.dida.droid.util.DeviceUtils;
import com.lannovik.dida.droid.util.DidaLoginUtils;
import com.lannovik.dida.droid.util.ViewHolder;
import com.lannovik.dida.droid.util.download.DownAppUtils;

public class AppRecommendAdapter extends BaseListAdapter<AppRecommend> {

    /**
     * The activity is kept separately because the click handling uses it to inflate rows, start
     * downloads and launch activities.
     */
    public AppRecommendAdapter(Activity context, int itemViewId) {
        super(context, itemViewId);
        this.activity = context;
    }

    Activity activity;
    /**
     * Holds the binding of the row bound most recently; each row keeps its own binding as its view
     * tag.
     */
    ItemAppRecommmendBinding binding;


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Recycled rows reuse the binding stored in their tag, so inflation happens only for new
        // rows.
        if (convertView == null) {
            binding = DataBindingUtil.inflate(LayoutInflater.from(activity), R.layout.item_app_recommmend, parent, false);
            convertView = binding.getRoot();
            convertView.setTag(binding);
        } else {
            binding = (ItemAppRecommmendBinding) convertView.getTag();
        }

        binding.setApprecommend(getItem(position));
        ImageLoader.getInstance().display(binding.image, getItem(position).getPictureUrl());
        // isEmpty guards against a null action before equals is called; only the exact string "2"
        // counts as a download.
        if (!TextUtils.isEmpty(getItem(position).getAction()) && getItem(position).getAction().equals("2")) {
            binding.button.setText("下载");
        } else {
            binding.button.setText("详情");
        }
        // A new listener is set on every bind, so it captures the current position when a row is
        // recycled.
        binding.item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LiveApiService liveApiService = RestClient.getLiveApiService(DidaLoginUtils.getToken());
                RequestPartnerAppClick requestPartnerAppClick = new RequestPartnerAppClick();
                requestPartnerAppClick.setDeviceId(DeviceUtils.getDeviceId());
                // If this report fails, onSuccess never runs, so neither the download nor the web
                // page is opened.
                liveApiService.partnerAppClick(getItem(position).getId(), requestPartnerAppClick)
                        .compose(RxJavaHelper.<Result<String>>observeOnMainThread())
                        .subscribe(new RxSubscriber<Result<String>>(getActivity()) {
                            @Override
                            public void onSuccess(Result<String> stringResult) {
                                if (!TextUtils.isEmpty(getItem(position).getAction()) && getItem(position).getAction().equals("2")) {
                                    DownAppUtils.getInstance(AppRecommendAdapter.this.activity, getItem(position).getDownloadLink()).downApp();
                                } else {
                                    Intent intent = new Intent(AppRecommendAdapter.this.getActivity(), WebActivity.class);
                                    Bundle bundle = new Bundle();
                                    // A Banner is built so WebActivity gets the same extras the
                                    // banner pager sends: title, URL and the banner itself.
                                    Banner banner = new Banner();
                                    banner.setDescription(getItem(position).getDescription());
                                    banner.setName(getItem(position).getName());
                                    banner.setLink(getItem(position).getDownloadLink());
                                    bundle.putString("keyWebViewActivityTitle", banner.getName());
                                    bundle.putString("keyWebViewActivityURL", banner.getLink());
                                    bundle.putSerializable("key_web_view_banner", banner);
                                    intent.putExtras(bundle);
                                    AppRecommendAdapter.this.activity.startActivity(intent);
                                }
                            }
                        });
            }
        });
        return convertView;
    }

    /**
     * Rows are built in the overridden getView above, so this per-item hook is left empty.
     */
    @Override
    protected void getConverView(int position, ViewHolder holder, AppRecommend item) {
    }

}
