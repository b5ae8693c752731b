/*
 * Builds the video section's tab bar and pager from a channel list loaded from the headline REST
 * service. If the request fails, the last response cached locally is used instead. setChannel
 * turns the channels of the response's second group into one page fragment and one title tab each.
 * Taps on a tab, and page swipes, update the tab colours and keep the horizontal tab strip
 * scrolled toward the current tab. Channels that carry sub-channels also get a drop-down list of
 * those sub-channels; choosing one reloads that page's VideoFragment with the chosen id. mContext
 * is set in onAttach and cleared in onDetach, and setChannel does nothing while it is null.
 */
package com.lannovik.dida.droid.ui.video;

import android.app.Activity;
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
import com.lannovik.dida.droid.app.DidaBaseFragment;
import com.lannovik.dida.droid.bean.ChannelItem;
import com.lannovik.dida.droid.rest.RestClient;
import com.lannovik.dida.droid.rest.RxJavaHelper;
import com.lannovik.dida.droid.rest.RxSubscriber;
import com.lannovik.dida.droid.rest.model.ResponseChannel;
import com.lannovik.dida.droid.rest.service.HeadLineApiService;
import com.lannovik.dida.droid.ui.fragment.VideoRecommendFragment;
import com.lannovik.dida.droid.ui.headline.HeadlineFragmentAdapter;
import com.lannovik.dida.droid.ui.headline.LiveFragment;
import com.lannovik.dida.droid.ui.headline.VideoFragment;
import com.lannovik.dida.droid.util.DidaLoginUtils;
import com.lannovik.dida.droid.util.DisplayUtil;
import com.lannovik.dida.droid.util.SPUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class NewVideoFragment extends DidaBaseFragment {
    /**
     * Holds the attached activity; onViewCreated and showWindow use it without a null check, so
     * they rely on the fragment being attached.
     */
    Context mContext;
    private LinearLayout title;
    private HorizontalScrollView scrollView;
    private ViewPager viewPager;
    private List<Fragment> listFragment;
    private List<String> listTitle;
    private List<ChannelItem> showChannel;
    private int position = -1;
    /**
     * Maps a tab index to the sub-channels shown in that tab's popup; only tabs with an entry ever
     * open a popup.
     */
    private HashMap<Integer, List<ChannelItem>> showChanelMap = new HashMap<>();
    private int offsetWidth = 0;
    private int screenWith = 0;
    private  int screeHeight = 0;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_new_video, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        title = (LinearLayout) view.findViewById(R.id.ll_learn_ball_title);
        viewPager = (ViewPager) view.findViewById(R.id.video_viewpager);
        scrollView = (HorizontalScrollView) view.findViewById(R.id.scrollView);
        listFragment = new ArrayList<>();
        listTitle = new ArrayList<>();
        // Full display width in pixels; setChannel divides it among the tabs when there are five
        // or fewer.
        screenWith = ((Activity) mContext).getWindow().getWindowManager().getDefaultDisplay().getWidth();
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) title.getLayoutParams();
        title.setLayoutParams(lp);
        getDate();
    }

    /**
     * 网络获取频道数据，失败时读取缓存
     */
    private void getDate() {
        HeadLineApiService apiService = RestClient.getHeadLineApiService(DidaLoginUtils.getToken());
        // On success the response is cached and then applied; on failure the cached copy is
        // applied if one exists, so the tabs can appear offline.
        apiService.getChannels().compose(RxJavaHelper.observeOnMainThread()).subscribe(new RxSubscriber<ResponseChannel>(getActivity()) {
            @Override
            public void onSuccess(ResponseChannel responseChannel) {
                // The same fixed key is used for the write here and the read in onError below, so
                // the two must stay equal.
                SPUtil.putObject("1009", responseChannel);
                setChannel(responseChannel);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                ResponseChannel responseChannel = SPUtil.getObject("1009", ResponseChannel.class);
                if (responseChannel != null) {
                    setChannel(responseChannel);
                }
            }
        });
    }

    /**
     * pop的适配器
     */
    class ViewHolder {
        /**
         * Caches the row's text view so recycled rows skip findViewById.
         */
        TextView learnTvItem;
    }

    /**
     * Plain list adapter over sub-channel names for the popup; the item id is just the row
     * position.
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A null convertView means a fresh row, which is inflated and tagged with a holder;
            // otherwise the holder stored in the tag is reused.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_address, null);
                holder.learnTvItem = (TextView) convertView.findViewById(R.id.popup_learn_ball_address_lv_item);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.learnTvItem.setText(list.get(position));
            return convertView;
        }
    }

    /**
     * Opens the sub-channel list under the given tab view; both callers only call it when
     * showChanelMap has an entry for index, since channelItems is used without a null check.
     */
    private void showWindow(final View view, final int index) {
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.popup_learn_ball_address, null);
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        // The popup is one third of the screen wide, for example 360 px on a 1080 px display, with
        // its height wrapping the list.
        int width = wm.getDefaultDisplay().getWidth() / 3;
        final PopupWindow popupWindow = new PopupWindow(contentView, width, WindowManager.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // Touches outside the popup dismiss it and are reported as consumed, so they do not reach
        // the views behind it.
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                boolean flag = false;
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    popupWindow.dismiss();
                    flag = true;
                }
                return flag;
            }
        });

        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        ListView addressLv = (ListView) contentView.findViewById(R.id.popup_learn_ball_address_lv);
        final ArrayList<String> addressList = new ArrayList<String>();
        // Names are copied in order, so a row position in the list is also the index into
        // channelItems used by the click handler.
        final List<ChannelItem> channelItems = showChanelMap.get(index);
        for (int itemIndex = 0; itemIndex < channelItems.size(); itemIndex++) {
            String name = channelItems.get(itemIndex).getName();
            addressList.add(name);
        }
        LearnBallAdapter adapter = new LearnBallAdapter(addressList);
        addressLv.setAdapter(adapter);
        // A selected sub-channel reloads the tab's page as page 1 with the sub-channel id, then
        // closes the popup.
        addressLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ((VideoFragment) listFragment.get(index)).getData(1, null, null, channelItems.get(position).getId());
                popupWindow.dismiss();
            }
        });
        popupWindow.showAsDropDown(view);
    }

    /**
     * Must run only once per view, since it appends to listFragment, listTitle and the title strip
     * without clearing them.
     */
    private void setChannel(final ResponseChannel responseChannel)
    {
        if (mContext != null) {
            // Only the second group of the response is used; channels of every other group are
            // ignored.
            final List<ChannelItem> channels = responseChannel.getItems().get(1).getItems();
            if (channels != null) {
                for (int i = 0; i < channels.size(); i++) {
                    ChannelItem channel = channels.get(i);
                    if (channel.getChannelType() == 1 && channel.getId() != 3) {
                        // Keys are tab positions, so the id 3 channel, which gets no tab, is
                        // left out.
                        showChanelMap.put(listTitle.size(), channel.getItems());
                    }
                    String name = channel.getName();
                    int id = channel.getId();
                    // Channel id 3 gets neither a page nor a tab; type 2 channels get a recommend
                    // page, id 19 gets a LiveFragment, and all others get a VideoFragment, keeping
                    // listFragment and listTitle index-aligned.
                    if (id != 3) {
                        if (channel.getChannelType() == 2) {
                            listFragment.add(VideoRecommendFragment.newInstance(id));
                        } else {
                            if (id == 19) {
                                listFragment.add(LiveFragment.newInstance(id, 3));
                            } else {
                                listFragment.add(VideoFragment.newInstance(id));
                            }
                        }
                        listTitle.add(name);
                    }
                }
                // Tab index to title view, shared by the click and page listeners to recolour the
                // tabs and to map a tapped view back to its index.
                final HashMap<Integer, TextView> views = new HashMap<>();
                for (int i = 0; i < listTitle.size(); i++) {
                    View linearView = LayoutInflater.from(mContext).inflate(R.layout.video_linear_item, null);
                    final TextView addressTv = (TextView) linearView.findViewById(R.id.tv_message_address);
                    addressTv.setText(listTitle.get(i));
                    addressTv.setTextSize(18);
                    ViewGroup.LayoutParams layoutParams = null;
                    // More than five tabs get a fixed 64 dp width and scroll; otherwise the screen
                    // is split evenly, for example four tabs on a 1080 px screen are 270 px each.
                    if (listTitle.size() > 5)
                        layoutParams = new ViewGroup.LayoutParams(DisplayUtil.dip2px(mContext, 64), DisplayUtil.dip2px(mContext, 48));
                    else {
                        int size = listTitle.size();
                        layoutParams = new ViewGroup.LayoutParams(screenWith / size, DisplayUtil.dip2px(mContext, 48));
                    }
                    linearView.setLayoutParams(layoutParams);
                    title.addView(linearView);

                    views.put(i, addressTv);

                    // Tab 0 starts highlighted to match the pager's initial page.
                    if (i == 0) {
                        addressTv.setTextColor(getResources().getColor(R.color.color_learn_ball_onclick));
                    }
                    addressTv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Finds the tapped view's index by identity while recolouring every
                            // tab, so position stays 0 if no entry matches.
                            int position = 0;
                            Iterator<HashMap.Entry<Integer, TextView>> it = views.entrySet().iterator();
                            while (it.hasNext()) {
                                HashMap.Entry<Integer, TextView> entry = it.next();
                                TextView view = entry.getValue();
                                if (view == v) {
                                    view.setTextColor(getResources().getColor(R.color.color_learn_ball_onclick));
                                    position = entry.getKey();
                                } else {
                                    view.setTextColor(getResources().getColor(R.color.color_learn_ball));
                                }
                            }
                            // The popup opens only when the tapped tab is already the current
                            // page, so the first tap switches pages and a second tap lists
                            // sub-channels.
                            if (showChanelMap.get(position) != null && viewPager.getCurrentItem() == position) {
                                showWindow(addressTv, position);
                            }
                            viewPager.setCurrentItem(position);
                        }
                    });
                }
                final HeadlineFragmentAdapter mainTabAdapter = new HeadlineFragmentAdapter(getFragmentManager(), listTitle, listFragment);
                viewPager.setAdapter(mainTabAdapter);
                // Keeps one page on each side of the current one alive.
                viewPager.setOffscreenPageLimit(1);
                viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    private boolean isAnim = false;
                    private int pos = 0;

                    @Override
                    public void onPageSelected(int arg0) {
                        // Recolours the tabs for the selected page and, unlike a tab tap, opens
                        // the popup straight away if that page has sub-channels.
                        viewPager.setCurrentItem(arg0);
                        TextView v = views.get(arg0);
                        Iterator<HashMap.Entry<Integer, TextView>> it = views.entrySet().iterator();
                        while (it.hasNext()) {
                            HashMap.Entry<Integer, TextView> entry = it.next();
                            TextView view = entry.getValue();
                            if (view == v) {
                                view.setTextColor(getResources().getColor(R.color.color_learn_ball_onclick));
                            } else {
                                view.setTextColor(getResources().getColor(R.color.color_learn_ball));
                            }
                        }
                        if (showChanelMap.get(arg0) != null) {
                            showWindow(v, arg0);
                        }
                        // With more than five tabs the strip is scrolled so the selected tab stays
                        // near the right edge; for page 7 with 160 px tabs it scrolls to (7 - 4) *
                        // 160 = 480 px, and pages 0 to 4 reset it to 0.
                        if (views.size() > 5) {
                            if (arg0 > 4)
                                scrollView.scrollTo((arg0 - 4) * v.getWidth(), 0);
                            else
                                scrollView.scrollTo(0, 0);
                        }
                    }

                    @Override
                    public void onPageScrolled(int arg0, float arg1, int arg2) {
                        // Applies the same scroll rule continuously while swiping, using the page
                        // index the pager reports during the scroll.
                        TextView v = views.get(arg0);
                        if (views.size() > 5) {
                            if (arg0 > 4)
                                scrollView.scrollTo((arg0 - 4) * v.getWidth(), 0);
                            else
                                scrollView.scrollTo(0, 0);
                        }
                    }

                    @Override
                    public void onPageScrollStateChanged(int arg0) {
                    }
                });
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Set before onViewCreated runs, which reads it to get the display width.
        mContext = activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so a channel response arriving after detach is ignored by setChannel's null
        // check.
        mContext = null;
    }
}
