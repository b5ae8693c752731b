/*
 * Builds the headline screen: a tab strip over a pager whose pages come from a channel list
 * fetched from the server. onViewCreated binds the views, starts a timing event, then requests a
 * skin image and the channel list, and both requests answer through callbacks. On success the
 * channel response is cached and turned into tabs by setChannel; on failure the cached copy, if
 * any, is used instead. The page and title lists built there stay in step and are handed together
 * to HeadlineFragmentAdapter.
 */
package com.lannovik.dida.droid.headline;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.app.App;
import com.lannovik.dida.droid.app.DidaBaseFragment;
import com.lannovik.dida.droid.bean.Channel;
import com.lannovik.dida.droid.bean.ChannelItem;
import com.lannovik.dida.droid.facade.CacheFacade;
import com.lannovik.dida.droid.rest.RestClient;
import com.lannovik.dida.droid.rest.model.ResponseChannel;
import com.lannovik.dida.droid.rest.model.ResponseShareConfig;
import com.lannovik.dida.droid.rest.service.HeadLineApiService;
import com.lannovik.dida.droid.rest.service.UserApiService;
import com.lannovik.dida.droid.thirdplatform.fresco.ImageLoader;
import com.lannovik.dida.droid.thirdplatform.umeng.UmengManager;
import com.lannovik.dida.droid.util.DidaLoginUtils;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 头条的Fragment
 */
public class HeadlineFragment extends DidaBaseFragment {
    private TabLayout tabTitle;
    private ViewPager viewPager;
    /**
     * Pages and titles are appended in the same order in setChannel, so index i of each list
     * describes the same tab.
     */
    private List<Fragment> listFragment;
    private List<String> listTitle;
    /**
     * Shows the special theme image when the server sends a URL for one.
     */
    private SimpleDraweeView tlSkin;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_toutiao, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tabTitle = (TabLayout) view.findViewById(R.id.tl_toutiao);
        viewPager = (ViewPager) view.findViewById(R.id.vp_toutiao);
        listFragment = new ArrayList<>();
        listTitle = new ArrayList<>();
        tlSkin = (SimpleDraweeView) view.findViewById(R.id.tl_skin);
        // Starts the timing event; onResume records its duration and onDestroyView ends it under
        // the same key, so the three calls must keep the same name.
        UmengManager.getInstance().customEventBegin(getActivity(), "main_icon_dynamic_time");
        // Both requests run after the views are bound because their callbacks write into tlSkin,
        // tabTitle and viewPager.
        getBackgroudSkin();
        getData();
    }

    private void getBackgroudSkin() {
        UserApiService apiService =  RestClient.getUserApiService();
        apiService.getShareSetting(new Callback<ResponseShareConfig>() {
            @Override
            public void success(ResponseShareConfig responseShareConfig, Response response) {
                // A null URL leaves the skin view as the layout sets it, and a failed request is
                // ignored the same way.
                String url = responseShareConfig.getItem().getSpecialtheme();
                if (url != null) {
                    ImageLoader.getInstance().display(tlSkin, url);
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        UmengManager.getInstance().customEventDuration(getActivity(), "main_icon_dynamic_time");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        UmengManager.getInstance().customEventEnd(getActivity(), "main_icon_dynamic_time");
    }

    private void getData(){
        HeadLineApiService apiService = RestClient.getHeadLineApiService(DidaLoginUtils.getToken());
        apiService.getChannels(new Callback<ResponseChannel>() {
            @Override
            public void success(ResponseChannel responseChannel, Response response) {
                // The activity may be gone by the time the response arrives, so the response is
                // cached only while attached, but the tabs are still built.
                if (getActivity() != null) {
                    CacheFacade.setChannel(getActivity(), responseChannel);
                }
                setChannel(responseChannel);
            }

            @Override
            public void failure(RetrofitError retrofitError) {

                // Reads the cache through the application context because this fragment may
                // already be detached; if nothing was cached, no tabs are built.
                ResponseChannel responseChannel = CacheFacade.getChannel(App.getInstance().getContext());
                if (responseChannel != null) {
                    setChannel(responseChannel);
                }
            }
        });

    }
    /**
     * Reads only the first channel, and each of its items except id 3 becomes one page and one
     * tab, in order.
     */
    private void setChannel(ResponseChannel responseChannel){
        List<Channel> channels = responseChannel.getItems();
        Channel channel = channels.get(0);
        List<ChannelItem> items = channel.getItems();
        if (items != null){
            for (int i = 0; i < items.size(); i++) {
                ChannelItem channelItem  = items.get(i);
                String title = channelItem.getName();
                int contentId = channelItem.getId();

                // channel 3 gets no tab
                if (contentId != 3) {
                    // Ids 7 and 8 get an image page, 19 a live page with a second argument of 2,
                    // and every other id a hot page; items with ids 1, 3 and 7 yield a hot tab and
                    // then an image tab.
                    switch (contentId) {
                        case 7:
                        case 8:
                            listFragment.add(ImageFragment.newInstance(contentId));
                            break;
                        case 19:
                            listFragment.add(LiveFragment.newInstance(contentId, 2));
                            break;
                        default:
                            listFragment.add(HotFragment.newInstance(contentId));
                            break;
                    }
                    listTitle.add(title);
                    TabLayout.Tab tab = tabTitle.newTab().setText(title);
                    tabTitle.addTab(tab);
                }
            }

            // The count includes any id 3 item, so six items with one id 3 give five tabs in
            // scrollable mode.
            if (items.size()>5) {
                tabTitle.setTabMode(TabLayout.MODE_SCROLLABLE);
            } else {
                tabTitle.setTabMode(TabLayout.MODE_FIXED);
            }
            HeadlineFragmentAdapter mainTabAdapter = new HeadlineFragmentAdapter(getChildFragmentManager(), listTitle,listFragment);
            viewPager.setAdapter(mainTabAdapter);
            // Keeps one page on each side of the current page alive.
            viewPager.setOffscreenPageLimit(1);
            // Linking the tab strip to the pager lets tab taps and page swipes follow each other.
            tabTitle.setupWithViewPager(viewPager);

        }



    }
}
