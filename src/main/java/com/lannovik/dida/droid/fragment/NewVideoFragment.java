/*
 * Builds a tabbed video screen from the headline API's channel list, turning each channel into a
 * tab title in a horizontal strip and a page in a ViewPager. getDate fetches the channels, caches
 * them and hands them to setChannel; on failure it uses the cached copy if one exists. setChannel
 * creates one fragment per channel and records which tab positions have sub-items in
 * showChanelMap. It then lays out the tab strip and links tab taps with page changes, so the
 * selected title is highlighted and the strip scrolls to it. Selecting a tab with sub-items opens
 * a drop-down from showWindow, and choosing an entry reloads that page's VideoFragment for the
 * sub-item's id.
 */
package com.lannovik.dida.droid.fragment;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.app.App;
import com.lannovik.dida.droid.app.DidaBaseFragment;
import com.lannovik.dida.droid.bean.ChannelItem;
import com.lannovik.dida.droid.facade.CacheFacade;
import com.lannovik.dida.droid.headline.HeadlineFragmentAdapter;
import com.lannovik.dida.droid.headline.LiveFragment;
import com.lannovik.dida.droid.headline.VideoFragment;
import com.lannovik.dida.droid.rest.RestClient;
import com.lannovik.dida.droid.rest.model.ResponseChannel;
import com.lannovik.dida.droid.rest.service.HeadLineApiService;
import com.lannovik.dida.droid.util.DidaLoginUtils;
import com.lannovik.dida.droid.util.DisplayUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class NewVideoFragment extends DidaBaseFragment {
    /**
     * Page fragments in tab order, so index i is both page i and tab i.
     */
    private List<Fragment> listFragment;
    /**
     * Tab titles, kept parallel to listFragment.
     */
    private List<String> listTitle;
    private LinearLayout title;
    private ViewPager viewPager;
    private ListView addressLv;//地址的listview
    private ArrayList<String> addressList;//地址的数据源
    private int position = -1;
    /**
     * Keyed by the channel's tab/page position and holding its sub-items. Filled only for
     * channels of type 1.
     */
    private HashMap<Integer, List<ChannelItem>> showChanelMap = new HashMap<>();//保存有三级目录的集合
    private List<ChannelItem> showChannel;
    private int offsetWidth = 0;
    private HorizontalScrollView scrollView;// 当栏目大于5个时，实现滑动功能
    private int screenWith = 0;
    private int screeHeight = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_new_video, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        title = (LinearLayout) view.findViewById(R.id.ll_learn_ball_title);
        viewPager = (ViewPager) view.findViewById(R.id.video_viewpager);
        scrollView = (HorizontalScrollView) view.findViewById(R.id.scrollView);
        listFragment = new ArrayList<>();
        listTitle = new ArrayList<>();
        // Screen width in pixels, used to split the tab strip evenly when there are five tabs or
        // fewer.
        screenWith = getActivity().getWindow().getWindowManager().getDefaultDisplay().getWidth();
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) title.getLayoutParams();
        title.setLayoutParams(lp);
        getDate();
    }

    private void getDate() {
        HeadLineApiService apiService = RestClient.getHeadLineApiService(DidaLoginUtils.getToken());
        apiService.getChannels(new Callback<ResponseChannel>() {
            @Override
            public void success(ResponseChannel responseChannel, Response response) {
                // Skips the update when the fragment is no longer attached, since caching and
                // building the tabs both need the activity.
                if (getActivity() == null) return;
                CacheFacade.setChannel(getActivity(), responseChannel);
                setChannel(responseChannel);
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                // Uses the application context because the fragment may already be detached when
                // the request fails.
                ResponseChannel responseChannel = CacheFacade.getChannel(App.getInstance().getContext());
                if (responseChannel != null) setChannel(responseChannel);
            }
        });
    }

    /**
     * 显示三级目录的状况
     *
     * @param view         栏目textview控件
     * @param channelIndex 栏目的位置
     */
    private void showWindow(View view, final int channelIndex) {
        // 加载popupWindow的布局文件
        final View contentView = LayoutInflater.from(getActivity()).inflate(
                R.layout.popup_learn_ball_address, null);
        WindowManager wm = (WindowManager) getActivity().getSystemService(
                Context.WINDOW_SERVICE);
        // The popup is a third of the screen wide, and its height follows its list.
        int width = wm.getDefaultDisplay().getWidth() / 3;
        final PopupWindow popupWindow = new PopupWindow(contentView, width,
                WindowManager.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        // On older platform versions a background drawable is needed for outside taps and back to
        // dismiss the popup.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // 点击弹窗外部时关闭
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // ACTION_OUTSIDE arrives because outside touches are enabled; returning true
                // consumes it after the popup closes.
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    popupWindow.dismiss();
                    return true;
                }
                return false;
            }
        });
        // 设置popupWindow的背景
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        addressLv = (ListView) contentView
                .findViewById(R.id.popup_learn_ball_address_lv);
        addressList = new ArrayList<>();
        // Callers open the popup only when this map has an entry for the index, so channelItems is
        // not null here.
        final List<ChannelItem> channelItems = showChanelMap.get(channelIndex);
        for (int j = 0; j < channelItems.size(); j++) {
            String name = channelItems.get(j).getName();
            addressList.add(name);
        }
        LearnBallAdapter adapter = new LearnBallAdapter(addressList);
        addressLv.setAdapter(adapter);
        addressLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int postition, long id) {
                // Only VideoFragment pages are reloaded for a sub-item; getData is called with 1,
                // two nulls and the chosen sub-item's id.
                if (listFragment.get(channelIndex) instanceof VideoFragment) {
                    ((VideoFragment) listFragment.get(channelIndex)).getData(1, null, null, channelItems.get(postition).getId());
                }
                popupWindow.dismiss();
            }
        });
        popupWindow.showAsDropDown(view);
    }

    /**
     * Plain list adapter over the sub-item names; each row view is reused through a ViewHolder
     * stored as its tag.
     */
    class LearnBallAdapter extends BaseAdapter {
        private ArrayList<String> list = null;

        public LearnBallAdapter(ArrayList<String> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(getActivity()).inflate(
                        R.layout.list_item_address, null);
                viewHolder.learnTvItem = (TextView) convertView
                        .findViewById(R.id.popup_learn_ball_address_lv_item);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.learnTvItem.setText(list.get(position));
            return convertView;
        }
    }

    class ViewHolder {
        TextView learnTvItem;
    }

    /**
     * 设置三级目录的数据及操作
     *
     * @param responseChannel
     */
    private void setChannel(ResponseChannel responseChannel) {
        // Only the channels of the second top-level group are used, so get(1) needs at least two
        // groups in the response.
        List<ChannelItem> channels = responseChannel.getItems().get(1).getItems();
        if (channels != null) {
            for (int index = 0; index < channels.size(); index++) {
                ChannelItem channel = channels.get(index);
                if (channel.getChannelType() == 1 && channel.getId() != 3) {
                    // The key is listFragment.size() before this channel's fragment is added,
                    // which equals the tab position the channel will get because id 3 adds
                    // nothing. Example: channels A (type 1), id 3, B (type 1) give keys 0 for A
                    // and 1 for B. A type-1 channel with no items stores null, which later reads
                    // as having no sub-items.
                    showChanelMap.put(listFragment.size(), channel.getItems());
                }
                String name = channel.getName();
                int id = channel.getId();
                // Channel id 3 gets no tab, no title and no entry in showChanelMap.
                if (id == 3) continue;
                // Type-2 channels get a recommendation page, id 19 gets a live page, and every
                // other channel gets a plain video page.
                if (channel.getChannelType() == 2) {
                    listFragment.add(VideoRecommendFragment.newInstance(id));
                } else if(id == 19){
                    listFragment.add(LiveFragment.newInstance(id,3));
                }else {
                    listFragment.add(VideoFragment.newInstance(id));
                }
                listTitle.add(name);
            }
            final HashMap<Integer, TextView> views = new HashMap<>();
            for (int i = 0; i < listTitle.size(); i++) {
                View linearView = LayoutInflater.from(getActivity()).inflate(R.layout.video_linear_item, null);
                final TextView addressTv = (TextView) linearView.findViewById(R.id.tv_message_address);
                addressTv.setText(listTitle.get(i));
                addressTv.setTextSize(18);

                ViewGroup.LayoutParams layoutParams;
                // With more than five tabs, each tab is a fixed 64dp wide and the strip scrolls
                // inside the HorizontalScrollView. Five or fewer tabs share the screen width, e.g.
                // 1080 px over 4 tabs gives 270 px each.
                if (listTitle.size() > 5) {
                    layoutParams = new ViewGroup.LayoutParams(DisplayUtil.dip2px(getActivity(), 64), DisplayUtil.dip2px(getActivity(), 48));
                } else {
                    int length = listTitle.size();
                    layoutParams = new ViewGroup.LayoutParams(screenWith / length, DisplayUtil.dip2px(getActivity(), 48));
                }

                linearView.setLayoutParams(layoutParams);

                title.addView(linearView);
                views.put(i, addressTv);
                // The first tab starts highlighted to match the pager's initial page.
                if (i == 0) {
                    addressTv.setTextColor(getResources().getColor(R.color.color_learn_ball_onclick));
                }
                addressTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Recolors every title and finds the tapped tab's index by matching the
                        // tapped view against the entries in views.
                        int selected = 0;
                        Iterator<Map.Entry<Integer, TextView>> it = views.entrySet().iterator();
                        while (it.hasNext()) {
                            Map.Entry<Integer, TextView> entry = it.next();
                            TextView view = entry.getValue();
                            if (view == v) {
                                view.setTextColor(getResources().getColor(R.color.color_learn_ball_onclick));
                                selected = entry.getKey();
                            } else {
                                view.setTextColor(getResources().getColor(R.color.color_learn_ball));
                            }
                        }
                        if (showChanelMap.get(selected) != null) {
                            // setCurrentItem on the page already shown does not fire
                            // onPageSelected, so the popup is opened here; for a different page,
                            // onPageSelected opens it instead.
                            if (viewPager.getCurrentItem() == selected) {
                                showWindow(addressTv, selected);
                            }
                        }
                        viewPager.setCurrentItem(selected);
                    }
                });
            }
            HeadlineFragmentAdapter mainTabAdapter = new HeadlineFragmentAdapter(getFragmentManager(), listTitle, listFragment);
            viewPager.setAdapter(mainTabAdapter);
            // Keeps one page on each side of the current one alive.
            viewPager.setOffscreenPageLimit(1);
            viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                private boolean isAnim = false;
                private int pos = 0;

                @Override
                public void onPageScrolled(final int position, float positionOffset, int positionOffsetPixels) {

                    // Keeps the current tab in view when there are more than five tabs. Positions
                    // past 4 shift the strip by one tab width per extra position, e.g. position 7
                    // with 168 px tabs scrolls to 504 px, and earlier positions scroll back to the
                    // start.
                    TextView v = views.get(position);
                    if (views.size() > 5) {
                        if (position > 4) {
                            scrollView.scrollTo((position - 4) * v.getWidth(), 0);
                        } else {
                            scrollView.scrollTo(0, 0);
                        }
                    }
                }

                @Override
                public void onPageSelected(final int position) {
                    viewPager.setCurrentItem(position);
                    TextView v = views.get(position);
                    Iterator<Map.Entry<Integer, TextView>> it = views.entrySet().iterator();
                    while (it.hasNext()) {
                        Map.Entry<Integer, TextView> entry = it.next();
                        TextView view = entry.getValue();
                        if (view == v) {
                            view.setTextColor(getResources().getColor(R.color.color_learn_ball_onclick));
                        } else {
                            view.setTextColor(getResources().getColor(R.color.color_learn_ball));
                        }
                    }
                    // A page with sub-items opens its popup under its title as soon as it is
                    // selected, whether by swipe or by tap.
                    if (showChanelMap.get(position) != null) {
                        showWindow(v, position);
                    }

                    if (views.size() > 5) {
                        if (position > 4) {
                            scrollView.scrollTo((position - 4) * v.getWidth(), 0);
                        } else {
                            scrollView.scrollTo(0, 0);
                        }
                    }

                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        }
    }
}
