/*
 * Shows the headline screen: a TabLayout over a ViewPager whose pages come from a channel list,
 * plus a dialog where the user reorders, adds and removes channels. getData fetches the channel
 * list, or falls back to the copy cached in SPUtil under "1027", and hands the items to
 * setChannel, which maps each channel id to a page fragment and rebinds the pager. The dialog's
 * two grid adapters share the isChange editing flag. Finishing an edit caches the edited list and,
 * for a logged-in user, sends its ids to the server before the tabs are rebuilt. Login and logout
 * events arriving through EventBus reload the channels.
 */
package com.lannovik.dida.droid.ui.headline;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.CardView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.app.DidaBaseFragment;
import com.lannovik.dida.droid.bean.Channel;
import com.lannovik.dida.droid.bean.ChannelItem;
import com.lannovik.dida.droid.eventbus.Login;
import com.lannovik.dida.droid.rest.RestClient;
import com.lannovik.dida.droid.rest.Result;
import com.lannovik.dida.droid.rest.RxJavaHelper;
import com.lannovik.dida.droid.rest.RxSubscriber;
import com.lannovik.dida.droid.rest.model.RequestChannelIdList;
import com.lannovik.dida.droid.rest.model.ResponseChannel;
import com.lannovik.dida.droid.rest.model.ResponseCustomChannel;
import com.lannovik.dida.droid.rest.model.ResponseShareConfig;
import com.lannovik.dida.droid.rest.service.HeadLineApiService;
import com.lannovik.dida.droid.rest.service.UserApiService;
import com.lannovik.dida.droid.thirdplatform.fresco.ImageLoader;
import com.lannovik.dida.droid.thirdplatform.umeng.UmengManager;
import com.lannovik.dida.droid.util.DidaLoginUtils;
import com.lannovik.dida.droid.util.SPUtil;
import com.lannovik.dida.droid.util.ViewHolder;
import com.lannovik.dida.droid.widget.DragGridView;

import io.rong.eventbus.EventBus;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class HeadlineFragment extends DidaBaseFragment implements View.OnClickListener {


    /**
     * Tab strip and pager are linked in setChannel; listFragment and listTitle are kept
     * index-aligned so page i shows title i.
     */
    private TabLayout tabTitle;
    private ViewPager viewPager;
    private List<Fragment> listFragment ;
    private List<String> listTitle;

    private ImageView addChannel;
    private ImageView line;
    private TextView change;
    private TextView dragText;
    /**
     * True while the channel dialog is in edit mode; GridAdapter reads it on every redraw to show
     * close buttons and the jiggle animation, and dismissing the dialog resets it.
     */
    private boolean isChange=false;
    private DragGridView myChannel;
    /**
     * Both adapters stay null until the add_channel dialog is first opened; the change branch of
     * onClick, getChannel, userChannel and the adapters' own click handlers all dereference them,
     * so they rely on the dialog having been built.
     */
    private GridAdapter gridAdapter=null;
    private GridAllAdapter gridAllAdapter=null;
    private SimpleDraweeView tlSkin;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_toutiao,container,false);
        return layout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tabTitle = (TabLayout) view.findViewById(R.id.tl_toutiao);
        viewPager = (ViewPager) view.findViewById(R.id.vp_toutiao);
        addChannel = (ImageView) view.findViewById(R.id.add_channel);

        line = (ImageView) view.findViewById(R.id.line);

        // The lists must exist before getData runs, because setChannel clears and refills them
        // when the response arrives.
        listFragment = new ArrayList<Fragment>();
        listTitle=new ArrayList<String>();
        tlSkin = (SimpleDraweeView) view.findViewById(R.id.tl_skin);
        // Starts a timing event under this key; onResume reports its duration and onDestroyView
        // ends it, so all three calls must use the same key string.
        UmengManager.getInstance().customEventBegin(getActivity(),"main_icon_dynamic_time");
        getBackgroudSkin();
        getData();
        addChannel.setOnClickListener(this);
        // Registration lasts until onDestroy, so Login events can still reach this fragment
        // between onDestroyView and onDestroy.
        EventBus.getDefault().register(this);
    }

    /**
     * Asks the user service for share settings and, on the main thread, loads the special theme
     * image into tlSkin only when its URL is non-null; otherwise the skin view keeps its layout
     * default.
     */
    private void getBackgroudSkin() {
        UserApiService apiService = RestClient.getUserApiService();

        apiService.getShareSetting()
                .compose(RxJavaHelper.<ResponseShareConfig>observeOnMainThread() )
                .subscribe(new RxSubscriber<ResponseShareConfig>(getActivity()) {
                    @Override
                    public void onSuccess(ResponseShareConfig responseShareConfig) {
                        String url = responseShareConfig.getItem().getSpecialtheme();
                        if (url != null) {
                            ImageLoader.getInstance().display(tlSkin,url);
                        }
                    }
                });

    }

    @Override
    public void onResume() {
        super.onResume();
        UmengManager.getInstance().customEventDuration(getActivity(),"main_icon_dynamic_time");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        UmengManager.getInstance().customEventEnd(getActivity(),"main_icon_dynamic_time");
    }

    /**
     * Uses a service built with the current token. On success a logged-out user who has a cached
     * list keeps that list, so local edits survive a refresh; otherwise the first channel group of
     * the response is shown and cached. On failure the cached list is shown if there is one, and
     * the current tabs are left alone if not.
     */
    private void getData() {
        HeadLineApiService apiService = RestClient.getHeadLineApiService(DidaLoginUtils.getToken());
        apiService.getChannels()
                  .compose(RxJavaHelper.<ResponseChannel>observeOnMainThread() )
                  .subscribe(new RxSubscriber<ResponseChannel>(getActivity()) {
                      @Override
                      public void onSuccess(ResponseChannel responseChannel) {
                          // Example: logged out with a cached list gives the cached items; logged
                          // in gives the server's first group, which also overwrites the cache.
                          if (!DidaLoginUtils.isLogin()&&SPUtil.getObject("1027", Channel.class)!=null) {
                              setChannel(SPUtil.getObject("1027", Channel.class).getItems());
                          }else {
                              setChannel(responseChannel.getItems().get(0).getItems());
                              // The cache write is skipped once the fragment has no activity, but
                              // the tabs are still set from the response.
                              if (getActivity() != null)
                                  SPUtil.putObject("1027", responseChannel.getItems().get(0));
                          }
                      }

                      @Override
                      public void onError(Throwable e) {
                          super.onError(e);
                          Channel responseChannel = SPUtil.getObject("1027", Channel.class);
                          if (responseChannel != null) {
                              setChannel(responseChannel.getItems());
                          }
                      }
                  });


    }

    /**
     * A null list is ignored and leaves the current pages in place. Otherwise both lists are
     * cleared and each item becomes one page chosen by id; because case 3 uses continue, it adds
     * neither a fragment nor a title, keeping the two lists aligned. Example: ids [1, 3, 7, 19]
     * give three pages, HotFragment(1), ImageFragment(7) and LiveFragment(19, 2).
     */
    private void setChannel(List<ChannelItem> responseChannel) {

        if (responseChannel != null) {
            if (listTitle.size()>0)
                listTitle.clear();
            if (listFragment.size()>0)
                listFragment.clear();
            for (int i = 0; i < responseChannel.size(); i++) {
                ChannelItem channel=responseChannel.get(i);
                String name=channel.getName();
                int id=channel.getId();
                switch (id) {
                    case 7:
                    case 8:
                        listFragment.add(ImageFragment.newInstance(id));
                        break;
                    case 19:
                        listFragment.add(LiveFragment.newInstance(id, 2));
                        break;
                    case 3:
                        // channel 3 gets no tab
                        continue;
                    default:
                        listFragment.add(HotFragment.newInstance(id));
                        break;
                }
                listTitle.add(name);
                tabTitle.addTab(tabTitle.newTab().setText(name));
            }
            // A fresh adapter is built on every call and replaces the previous one;
            // setupWithViewPager runs last so the tabs follow the newly set adapter.
            HeadlineFragmentAdapter mainTabAdapter=new HeadlineFragmentAdapter(getFragmentManager(),listTitle,listFragment);
            viewPager.setAdapter(mainTabAdapter);
            mainTabAdapter.notifyDataSetChanged();
            // Keeps one page on each side of the current page alive in addition to the visible
            // one.
            viewPager.setOffscreenPageLimit(1);
            tabTitle.setupWithViewPager(viewPager);
        }
    }

    @Override
    public void onClick(View v) {
        // Handles two ids: the dialog's change label toggles edit mode, and add_channel builds and
        // opens the channel dialog.
        switch (v.getId()) {
            case R.id.change:
                // Leaving edit mode: the user's grid is cached under "1027" while the fragment is
                // attached, then a logged-in user's ids are sent through userChannel, which
                // rebuilds the tabs once the request ends; a logged-out user gets the tabs rebuilt
                // at once.
                if (isChange) {
                    isChange=false;
                    change.setText("\u7f16\u8f91");
                    if (getActivity()!=null) {
                        Channel channel=new Channel();
                        channel.setItems(gridAdapter.getAll());
                        SPUtil.putObject("1027",channel);
                    }
                    if (DidaLoginUtils.isLogin()) {
                        List<Integer> list=new ArrayList<>();
                        for (ChannelItem item:gridAdapter.getAll()) {
                            list.add(item.getId());
                        }
                       userChannel(list);
                    }else {
                        setChannel(gridAdapter.getAll());
                    }
                    isChange=false;
                    gridAdapter.notifyDataSetChanged();
                }else {
                    // Entering edit mode only flips the flag and the label; the redraw below makes
                    // GridAdapter show close buttons and start the animation on removable
                    // channels.
                    isChange=true;
                    change.setText("\u5b8c\u6210\u7f16\u8f91");
                }
                gridAdapter.notifyDataSetChanged();
                break;
            case R.id.add_channel:
                // Every tap builds a new dialog and new adapters, overwriting change, dragText,
                // myChannel and both adapter fields; the content view is set after show(), and
                // getChannel fills the grids last.
                Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar);
                dialog.show();
                View view = View.inflate(getActivity(), R.layout.dialog_my_channel, null);
                ImageView close = (ImageView) view.findViewById(R.id.close);
                change = (TextView) view.findViewById(R.id.change);
                dragText= (TextView) view.findViewById(R.id.drag_text);
                change.setOnClickListener(this);
                myChannel = (DragGridView) view.findViewById(R.id.my_channel);
                DragGridView allChannel = (DragGridView) view.findViewById(R.id.all_channel);
                gridAdapter=new GridAdapter(getActivity(),R.layout.item_channel_grid);
                myChannel.setAdapter(gridAdapter);
                gridAllAdapter=new GridAllAdapter(getActivity(),R.layout.item_channel_grid_all);
                allChannel.setAdapter(gridAllAdapter);
                // Dismissing only resets edit mode; the edited grid is cached and applied to the
                // tabs only through the change label.
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        isChange=false;
                    }
                });
                close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                Window window = dialog.getWindow();
                window.setGravity(Gravity.CENTER);
                window.setWindowAnimations(R.style.channel_style);
                dialog.setContentView(view);

                getChannel();
                break;
        }
    }
    /**
     * Posts the ordered id list with the user's token. Success and failure both rebuild the tabs
     * from gridAdapter's current items, so the pager shows the edit even when the server call
     * fails.
     */
    private void userChannel(List<Integer> list) {
        UserApiService api =RestClient.getUserApiService();
        RequestChannelIdList request = new RequestChannelIdList();
        request.setChannelIdList(list);
        api.userChannel(DidaLoginUtils.getToken(), request)
                .compose(RxJavaHelper.<Result <String>>observeOnMainThread() )
                .subscribe(new RxSubscriber<Result <String>> (getActivity()) {
                    @Override
                    public void onSuccess(Result<String> stringResult) {
                        setChannel(gridAdapter.getAll());
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        setChannel(gridAdapter.getAll());
                    }
                });
    }

    /**
     * Requests channel data with the token and the argument 9. The all-channel grid always
     * receives the full list; the user's grid receives the server's customized list when logged
     * in, otherwise the cached list, and stays empty when nothing is cached.
     */
    private void getChannel() {
        UserApiService api =RestClient.getUserApiService();
        api.customizeChannel(DidaLoginUtils.getToken(),9)
                .compose(RxJavaHelper.<ResponseCustomChannel>observeOnMainThread() )
                .subscribe(new RxSubscriber<ResponseCustomChannel>(getActivity()) {
                    @Override
                    public void onSuccess(ResponseCustomChannel responseCustomChannel) {
                            gridAllAdapter.addListData(responseCustomChannel.getItem().getChannelList());
                            if (DidaLoginUtils.isLogin()) {
                                 gridAdapter.addListData(responseCustomChannel.getItem().getCustomizedChannel());
                            } else {

                                Channel cached = SPUtil.getObject("1027", Channel.class);
                                if (cached != null) {
                                    gridAdapter.addListData(cached.getItems());
                                }
                            }
                    }
                });
    }
    /**
     * Adapter for the user's own channel grid; it redraws its cells from isChange and
     * hidePosition, and its close buttons hand channels back to gridAllAdapter.
     */
    class GridAdapter extends GridViewAdapter
    {
        private Animation push_left_in;
        private Animation push_right_in;
        private int duration=1000;
        public GridAdapter(Activity activity, int itemViewId) {
            super(activity, itemViewId);
            push_left_in = AnimationUtils.loadAnimation(activity, R.anim.push_left_in);
            push_right_in = AnimationUtils.loadAnimation(activity, R.anim.push_right_in);
        }

        @Override
        protected void getConverView(final int position, ViewHolder holder, final ChannelItem item) {
            final TextView channel=holder.getView(R.id.channel);
            final ImageView close=holder.getView(R.id.close);
            final RelativeLayout channelView=holder.getView(R.id.chennel_view);
            if (isChange) {
                // A channel with removable 0 never gets a close button or the animation, so it
                // cannot be taken out of the list.
                if (item.getRemovable()==0){
                    close.setVisibility(View.GONE);
                }else {
                    // jiggle the removable channels while editing
                    AnimationSet set=new AnimationSet(true);
                    // Slides between -2 and 2 pixels horizontally while rotating between -2 and 2
                    // degrees around pivot (40, 20) pixels, each reversing every 50 ms without end
                    // until clearAnimation runs outside edit mode.
                    Animation translateAnim=new TranslateAnimation(-2,2, 0, 0);
                    translateAnim.setRepeatCount(Animation.INFINITE);
                    translateAnim.setRepeatMode(Animation.REVERSE);
                    translateAnim.setDuration(50);
                    set.addAnimation(translateAnim);
                    RotateAnimation rotateAnim=new RotateAnimation(-2,2,40,20);
                    rotateAnim.setRepeatCount(Animation.INFINITE);
                    rotateAnim.setRepeatMode(Animation.REVERSE);
                    rotateAnim.setDuration(50);
                    set.addAnimation(rotateAnim);
                    channel.startAnimation(set);
                    close.setVisibility(View.VISIBLE);
                }
            } else {
                close.setVisibility(View.GONE);
                channel.clearAnimation();
            }
            channel.setText(item.getName());
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The item is read again at tap time and moved: first added to the all-channel
                    // grid, then deleted here.
                    ChannelItem temp=getItem(position);
                    gridAllAdapter.addItem(temp);
                    deleteItem(position);
                }
            });
            // The cell at hidePosition is drawn as GONE; hideView sets that index.
            if (position != hidePosition) {
                channelView.setVisibility(View.VISIBLE);
            } else {
                channelView.setVisibility(View.GONE);
            }
            // Even positions slide in with push_left_in and odd positions with push_right_in, both
            // at 1000 ms; each adapter reuses one Animation object per direction for all its
            // cells.
            if (position % 2 == 0) {
                push_left_in.setDuration(duration);
                channelView.setAnimation(push_left_in);
            } else {
                push_right_in.setDuration(duration);
                channelView.setAnimation(push_right_in);
            }
        }
        @Override
        public void hideView(int pos) {
            hidePosition = pos;
            isChange();
            notifyDataSetChanged();
        }
    }
    /**
     * Adapter for the grid of all channels; tapping a channel copies it into the user's grid and
     * removes it here.
     */
    class GridAllAdapter extends GridViewAdapter
    {
        private Animation push_left_in;
        private Animation push_right_in;
        private int duration=1000;
        public GridAllAdapter(Activity activity, int itemViewId) {
            super(activity, itemViewId);
            push_left_in = AnimationUtils.loadAnimation(activity, R.anim.push_left_in);
            push_right_in = AnimationUtils.loadAnimation(activity, R.anim.push_right_in);
        }

        @Override
        protected void getConverView(int position, ViewHolder holder, final ChannelItem item) {
            final TextView channel=holder.getView(R.id.channel);
            CardView card=holder.getView(R.id.card);
            channel.setText(item.getName());
            channel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A channel matching any entry in the user's grid by name or by id is rejected
                    // with a toast and nothing moves; for example an id-5 channel is refused when
                    // id 5 is already present, even if the names differ.
                    for (int i=0;i<gridAdapter.getCount();i++){
                        if (item.getName().equals(gridAdapter.getItem(i).getName()) || item.getId() == gridAdapter.getItem(i).getId()) {
                            Toast.makeText(getActivity(),"\u9891\u9053\u5df2\u7ecf\u5b58\u5728",Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                    // Adding a channel turns on edit mode, so the change label must then be tapped
                    // to save and apply the new list.
                    isChange();
                    gridAdapter.addItem(item);
                    gridAllAdapter.deleteItem(item);
                }
            });

            // Uses the same hidePosition rule and alternating slide-in animations as GridAdapter,
            // applied to the card.
            if (position != hidePosition) {
                card.setVisibility(View.VISIBLE);
            } else {
                card.setVisibility(View.GONE);
            }
            if (position % 2 == 0) {
                push_left_in.setDuration(duration);
                card.setAnimation(push_left_in);
            } else {
                push_right_in.setDuration(duration);
                card.setAnimation(push_right_in);
            }
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Both LOGIN and LOGOUT refetch, because getData decides between the server list and the
     * cached list from the login state.
     */
    public void onEventMainThread(Login event) {
        switch (event) {
            case LOGIN:
                getData();
                break;
            case LOGOUT:
                getData();
                break;
        }
    }

    @Override
    public void onDetach() {
        // Sets the support Fragment's private mChildFragmentManager field to null by reflection
        // before the normal detach; if the field is absent or cannot be written, the stack trace
        // is printed and detach still proceeds.
        try {
            Field childFragmentManager = Fragment.class
                    .getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        super.onDetach();
    }
    /**
     * Enters edit mode and updates the label; change is only assigned when the dialog is built, so
     * this needs the dialog to have been opened first.
     */
    public void isChange() {
            isChange=true;
            change.setText("\u5b8c\u6210\u7f16\u8f91");
    }
}
