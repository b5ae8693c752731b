package com.lannovik.dida.droid.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.activity.CircleActivity;
import com.lannovik.dida.droid.activity.ClubListActivity;
import com.lannovik.dida.droid.activity.FindMemberActivity;
import com.lannovik.dida.droid.activity.GameActivity;
import com.lannovik.dida.droid.activity.MatchActivity;
import com.lannovik.dida.droid.activity.NearbyGymsActivity;
import com.lannovik.dida.droid.activity.WebActivity;
import com.lannovik.dida.droid.app.DidaBaseFragment;
import com.lannovik.dida.droid.banner.Banner;
import com.lannovik.dida.droid.banner.BannerCallback;
import com.lannovik.dida.droid.banner.BannerFragment;
import com.lannovik.dida.droid.banner.ResponseBanner;
import com.lannovik.dida.droid.facade.CacheFacade;
import com.lannovik.dida.droid.rest.RestClient;
import com.lannovik.dida.droid.rest.service.GameApiService;
import com.lannovik.dida.droid.thirdplatform.umeng.UmengManager;
import com.lannovik.dida.droid.util.DidaDialogUtils;
import com.lannovik.dida.droid.util.DidaTelephonyUtils;
import com.lannovik.dida.droid.util.PackageUtils;
import com.lannovik.dida.droid.widget.swipe.SwipeRefreshLayout;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Discover tab: a banner carousel above fixed entries that each open another screen, with
 * pull-to-refresh reloading the banners.
 */
public class FragmentDiscover extends DidaBaseFragment implements View.OnClickListener,SwipeRefreshLayout.OnRefreshListener {
    private static final int BANNER_HEIGHT = 140;   //dp
    // 是否需要重新加载Banner数据
    private boolean mNeedReloadBannerList;
    // 首次进入时的加载Dialog
    private Dialog waitingDlg;
    // 显示Banner的控件
    private FrameLayout flHeaderViewBanner;
    //SwipeRefreshLayout
    private SwipeRefreshLayout srFragmentDiscover;
    private boolean isFetching=false;

    private RelativeLayout rlCircle;
    private RelativeLayout rlGym;
    private RelativeLayout rlFindMember;
    private RelativeLayout rlMatch;
    private RelativeLayout rlClub;
    private RelativeLayout rlGame;
    private ArrayList<Banner> bannerList;
    private View mPage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The views must exist before the request, since both callbacks use the refresh layout and
        // the banner container.
        initView(inflater, container);
        requestBannerList(true);
        //发现闪屏统计
        UmengManager.getInstance().customEventBegin(getActivity(), "main_icon_discover_time");
        return mPage;
    }

    private void initView(LayoutInflater inflater, ViewGroup container) {
        mPage = inflater.inflate(R.layout.fragment_discover, container, false);
        flHeaderViewBanner = (FrameLayout) mPage.findViewById(R.id.flHeaderViewBanner);
        //初始化下拉刷新
        srFragmentDiscover=(SwipeRefreshLayout)mPage. findViewById(R.id.srFragmentDiscover);
        rlCircle=(RelativeLayout)mPage.findViewById(R.id.rl_discover_circle);
        rlGym=(RelativeLayout)mPage.findViewById(R.id.rl_discover_gym);
        rlFindMember=(RelativeLayout)mPage.findViewById(R.id.rl_discover_find_member);
        rlMatch=(RelativeLayout)mPage.findViewById(R.id.rl_discover_match);
        rlClub=(RelativeLayout)mPage.findViewById(R.id.rl_discover_club);
        rlGame=(RelativeLayout)mPage.findViewById(R.id.rl_discover_game);

        // 设置加载刷新监听
        srFragmentDiscover.setOnRefreshListener(this);
        rlCircle.setOnClickListener(this);
        rlGym.setOnClickListener(this);
        rlFindMember.setOnClickListener(this);
        rlMatch.setOnClickListener(this);
        rlClub.setOnClickListener(this);
        rlGame.setOnClickListener(this);
    }

    /**
     * 获取Banner列表
     */
    public void requestBannerList(final boolean showDialog) {
        // The first load shows a waiting dialog, reused if it already exists. A refresh instead
        // sets isFetching, so onRefresh ignores further pulls until a callback clears it.
        if (showDialog) {
            if (waitingDlg == null) {
                // 显示加载界面
                waitingDlg = DidaDialogUtils.showWaitingDialog(getActivity());
            } else {
                waitingDlg.show();
            }
        } else {
            isFetching = true;
        }
        String appVersion = PackageUtils.getVersionName(getActivity());
        GameApiService api = RestClient.getGameApiService();
        api.getBannerList(appVersion, 0, new Callback<ResponseBanner>() {

            @Override
            public void failure(RetrofitError error) {
                mNeedReloadBannerList = true;
                if (showDialog) {
                    if (waitingDlg != null && waitingDlg.isShowing()) {
                        waitingDlg.dismiss();
                    }
                } else {
                    isFetching = false;
                    srFragmentDiscover.setRefreshing(false);
                }
            }

            @Override
            public void success(ResponseBanner resp, Response res) {
                mNeedReloadBannerList = false;
                if (showDialog) {
                    if (waitingDlg != null && waitingDlg.isShowing()) {
                        waitingDlg.dismiss();
                    }
                } else {
                    isFetching = false;
                    srFragmentDiscover.setRefreshing(false);
                }
                // A null response still builds a BannerFragment, with a null list, and flags the
                // list for reload.
                bannerList = null;

                if (resp != null) {
                    // 获取BannerList
                    bannerList = resp.getItems();
                } else {
                    mNeedReloadBannerList = true;
                }

                // The response can arrive after the fragment has left its activity, and
                // getActivity() would then return null here.
                if (!isDetached() && getActivity() != null && getActivity().getSupportFragmentManager() != null) {
                    FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();

                    Bundle bundle = new Bundle();
                    bundle.putInt("keyWidth", DidaTelephonyUtils.getDeviceDisplayWidth(getActivity()));
                    bundle.putInt("keyHeight", DidaTelephonyUtils.dp2px(getActivity(), 0.0F));

                    bundle.putSerializable("keyBannerList", bannerList);
                    BannerFragment fragment = new BannerFragment();
                    fragment.setCallback(new BannerCallback() {

                        @Override
                        public void onBannerItemClick(View itemView, Banner item) {
                            bannerItemClick(itemView, item);
                        }
                    });
                    fragment.setData(bundle);

                    // replace drops any BannerFragment put in this container by an earlier load,
                    // so refreshes don't stack carousels.
                    transaction.replace(flHeaderViewBanner.getId(), fragment);
                    // commitAllowingStateLoss avoids the IllegalStateException that commit()
                    // throws if the activity has already saved its state when the network answer
                    // comes back.
                    transaction.commitAllowingStateLoss();
                }
            }
        });
    }
    /**
     * Banner项点击事件
     *
     * @param itemView
     * @param item
     */
    public void bannerItemClick(View itemView, Banner item) {
        //Umeng自定义统计Banner使用次数
        UmengManager.getInstance().customEvent(getActivity(), "banner");

        // The click is counted before this check, so it is logged even when nothing opens. The
        // banner is passed whole as well as by its name and link.
        if (getActivity() != null && item != null) {
            Intent intent = new Intent(getActivity(), WebActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("keyWebViewActivityTitle", item.getName());
            bundle.putString("keyWebViewActivityURL", item.getLink());
            bundle.putSerializable("key_web_view_banner", item);
            intent.putExtras(bundle);
            getActivity().startActivity(intent);
        }
    }
    @Override
    public void onClick(View v) {
        Intent intent;
        switch(v.getId()) {
            case R.id.rl_discover_circle:
                UmengManager.getInstance().customEvent(getActivity(), "discover_circle");
                if (getActivity() != null) {
                    intent = new Intent(getActivity(), CircleActivity.class);
                    getActivity().startActivity(intent);
                }
                break;
            case R.id.rl_discover_game:
                intent = new Intent(getActivity(), GameActivity.class);
                getActivity().startActivity(intent);
                break;
            case R.id.rl_discover_gym:
                UmengManager.getInstance().customEvent(getActivity(), "discover_gym");
                if (getActivity() != null) {
                    //定位附近健身房
                    intent = new Intent(getActivity(), NearbyGymsActivity.class);
                    // Sports type 0 and the cached location fix are passed to the gym search. This
                    // call goes through the fragment's startActivity rather than the activity's.
                    intent.putExtra("param_sports_type", 0);
                    intent.putExtra("param_location", CacheFacade.getLocationFix(getActivity()));
                    startActivity(intent);
                }
                break;
            case R.id.rl_discover_find_member:
                UmengManager.getInstance().customEvent(getActivity(), "discover_friend");
                if (getActivity() != null) {
                    intent = new Intent(getActivity(), FindMemberActivity.class);
                    getActivity().startActivity(intent);
                }
                break;
            case R.id.rl_discover_match:
                UmengManager.getInstance().customEvent(getActivity(), "discover_match");
                if (getActivity() != null) {
                    intent = new Intent(getActivity(), MatchActivity.class);
                    getActivity().startActivity(intent);
                }
                break;
            case R.id.rl_discover_club:
                UmengManager.getInstance().customEvent(getActivity(), "discover_club");
                if (getActivity() != null) {
                    intent = new Intent(getActivity(), ClubListActivity.class);
                    getActivity().startActivity(intent);
                }
                break;
        }
    }

    @Override
    public void onRefresh() {
        // isFetching is set only by a refresh request, so a second pull while one is running just
        // stops the spinner.
        if (isFetching) {
            srFragmentDiscover.setRefreshing(false);
        } else {
            requestBannerList(false);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        //发现闪屏统计
        UmengManager.getInstance().customEventDuration(getActivity(), "main_icon_discover_time");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Ends the timing begun in onCreateView, so each created view yields one begin and one end
        // for the same key.
        UmengManager.getInstance().customEventEnd(getActivity(), "main_icon_discover_time");
    }
}
