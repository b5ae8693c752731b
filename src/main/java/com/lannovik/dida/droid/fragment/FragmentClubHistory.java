/*
 * Shows a club's history: up to three photos and a description, or an empty panel that offers an
 * add button to members whose role is 2. The club id and the role are read from static fields of
 * ClubDetailActivity, so that activity must have set them before this view is created.
 * getClubHistory fetches the record through the club API callback and switches between the content
 * and empty panels. showClubHistoryCount fills in the photos and text, and each photo opens the
 * image viewer once it has loaded. Edit and create events on the event bus trigger a fresh fetch
 * while the view exists.
 */
package com.lannovik.dida.droid.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.activity.ClubDetailActivity;
import com.lannovik.dida.droid.activity.CompleteUserInfoActivity;
import com.lannovik.dida.droid.activity.CreateClubHistoryActivity;
import com.lannovik.dida.droid.activity.ImageViewerActivity;
import com.lannovik.dida.droid.app.App;
import com.lannovik.dida.droid.app.DidaBaseFragment;
import com.lannovik.dida.droid.bean.ClubHistory;
import com.lannovik.dida.droid.eventbus.ClubActionEvent;
import com.lannovik.dida.droid.facade.CacheFacade;
import com.lannovik.dida.droid.rest.RestClient;
import com.lannovik.dida.droid.rest.model.ResponseClubHistory;
import com.lannovik.dida.droid.rest.service.ClubApiService;
import com.lannovik.dida.droid.thirdplatform.fresco.ImageLoader;
import com.lannovik.dida.droid.util.DidaLoginUtils;
import com.lannovik.dida.droid.util.DidaTelephonyUtils;
import com.lannovik.dida.droid.util.Logger;

import io.rong.eventbus.EventBus;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class FragmentClubHistory extends DidaBaseFragment {

    private LinearLayout llClubHistoryContent;
    private SimpleDraweeView sdvClubHistoryContentPhoto0;
    private SimpleDraweeView sdvClubHistoryContentPhoto1;
    private SimpleDraweeView sdvClubHistoryContentPhoto2;
    private TextView tvClubHistoryContent;
    private RelativeLayout rlClubHistoryEmpty;
    private ImageView ivClubHistoryAdd;
    private TextView tvClubHistoryAdd;
    /**
     * Copied from ClubDetailActivity.clubId in initData and sent with every fetch and with the
     * create screen's intent.
     */
    private long clubId;
    /**
     * The last record from a successful fetch; it stays null until one arrives and is read by the
     * photo viewer and getClubHistoryDetail.
     */
    private ClubHistory mClubHistory;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_game_history, container, false);
        initView(inflater, view);
        initData();
        // Paired with unregister in onDestroyView. Edit and create events then reload through
        // onEventMainThread.
        EventBus.getDefault().register(this);
        return view;
    }

    private void initView(LayoutInflater inflater, View view) {
        llClubHistoryContent = (LinearLayout) view.findViewById(R.id.ll_club_history_content);
        sdvClubHistoryContentPhoto0 = (SimpleDraweeView) view.findViewById(R.id.sdv_club_history_content_photo0);
        sdvClubHistoryContentPhoto1 = (SimpleDraweeView) view.findViewById(R.id.sdv_club_history_content_photo1);
        sdvClubHistoryContentPhoto2 = (SimpleDraweeView) view.findViewById(R.id.sdv_club_history_content_photo2);
        tvClubHistoryContent = (TextView) view.findViewById(R.id.tv_club_history_content);
        rlClubHistoryEmpty = (RelativeLayout) view.findViewById(R.id.rl_club_history_empty);
        ivClubHistoryAdd = (ImageView) view.findViewById(R.id.iv_club_history_add);
        tvClubHistoryAdd = (TextView) view.findViewById(R.id.tv_club_history_add);
        ivClubHistoryAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Adding history needs a login and a bound account; otherwise the login flow or
                // profile completion opens. The create screen receives the club id.
                if (!DidaLoginUtils.isLogin(getActivity())) {
                    DidaLoginUtils.login(getActivity());
                } else {
                    if (!CacheFacade.getCurrentUserInfo(getActivity()).isBinded()) {
                        Intent intent = new Intent(getActivity(), CompleteUserInfoActivity.class);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(getActivity(), CreateClubHistoryActivity.class);
                        intent.putExtra(ClubDetailActivity.PARAM_CLUB_ID, clubId);
                        getActivity().startActivity(intent);
                    }
                }
            }
        });
    }

    private void initData() {
        // The id is read only once, here; a later change to the static field reaches this fragment
        // only when the view is recreated.
        clubId = ClubDetailActivity.clubId;
        getClubHistory();
    }

    public void onEventMainThread(ClubActionEvent clubAction) {
        switch (clubAction) {
            // EDITCLUBHISTORY falls through to CREATECLUBHISTORY, so both events reload the
            // history.
            case EDITCLUBHISTORY:

            case CREATECLUBHISTORY:
                getClubHistory();
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    public void getClubHistory() {
        ClubApiService api = RestClient.getClubApiService(DidaLoginUtils.getToken(getActivity()));
        // A null response or null item leaves the panels untouched, and a failure only logs, so
        // the previous state stays on screen.
        api.getClubHistory(clubId, new Callback<ResponseClubHistory>() {
            @Override
            public void success(ResponseClubHistory responseClubHistory, Response response) {
                if (responseClubHistory != null) {
                    mClubHistory = responseClubHistory.getItem();
                    if (mClubHistory != null) {
                        // Content shows when either the photo array or the description is
                        // non-null, even if the array is empty or the text is blank; otherwise the
                        // empty panel shows.
                        if (mClubHistory.getPhoto() != null || mClubHistory.getDescription() != null) {
                            Logger.i("zhangsan", "---------clubHistory---------" + mClubHistory.toString());
                            rlClubHistoryEmpty.setVisibility(View.GONE);
                            llClubHistoryContent.setVisibility(View.VISIBLE);
                            showClubHistoryCount(mClubHistory.getPhoto(), mClubHistory.getDescription());
                        } else {
                            rlClubHistoryEmpty.setVisibility(View.VISIBLE);
                            llClubHistoryContent.setVisibility(View.GONE);
                            // For other roles the add controls become INVISIBLE rather than GONE,
                            // so they still take their space in the layout.
                            if (ClubDetailActivity.memberRole == 2) {
                                tvClubHistoryAdd.setVisibility(View.VISIBLE);
                                ivClubHistoryAdd.setVisibility(View.VISIBLE);
                            } else {
                                tvClubHistoryAdd.setVisibility(View.INVISIBLE);
                                ivClubHistoryAdd.setVisibility(View.INVISIBLE);
                            }
                        }
                    }
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                Logger.i("zhangsan", "---------failure---------");
            }
        });
    }

    public void showClubHistoryCount(String[] clubHistoryPhoto, String clubHistoryDescription) {
        // Target width for image loading is the display width minus 32 dp; for example, 1080 px at
        // density 3 gives 1080 - 96 = 984.
        int width = DidaTelephonyUtils.getDeviceDisplayWidth(App.getInstance().getContext()) - DidaTelephonyUtils.dp2px(App.getInstance().getContext(), 32);
        // All three slots are hidden first, so a reload with fewer photos does not leave earlier
        // ones visible.
        sdvClubHistoryContentPhoto0.setVisibility(View.GONE);
        sdvClubHistoryContentPhoto1.setVisibility(View.GONE);
        sdvClubHistoryContentPhoto2.setVisibility(View.GONE);
        if (clubHistoryPhoto != null) {
            // Only indexes 0 to 2 have a slot; any further photos in the array are skipped.
            for (int i = 0; i < clubHistoryPhoto.length; i++) {
                if (i == 0) {
                    sdvClubHistoryContentPhoto0.setVisibility(View.VISIBLE);
                    ImageLoader.getInstance().display(sdvClubHistoryContentPhoto0, clubHistoryPhoto[0], width, new ImageLoader.LoadCallbackListener() {
                        @Override
                        public void onFinish() {
                            // The click listener is attached only after the image finishes
                            // loading, so a photo cannot be opened before it is shown.
                            sdvClubHistoryContentPhoto0.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    gotoImagView(0);
                                }
                            });
                        }
                    });
                }

                if (i == 1) {
                    sdvClubHistoryContentPhoto1.setVisibility(View.VISIBLE);
                    ImageLoader.getInstance().display(sdvClubHistoryContentPhoto1, clubHistoryPhoto[1], width, new ImageLoader.LoadCallbackListener() {
                        @Override
                        public void onFinish() {
                            sdvClubHistoryContentPhoto1.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    gotoImagView(1);
                                }
                            });
                        }
                    });
                }

                if (i == 2) {
                    sdvClubHistoryContentPhoto2.setVisibility(View.VISIBLE);
                    ImageLoader.getInstance().display(sdvClubHistoryContentPhoto2, clubHistoryPhoto[2], width, new ImageLoader.LoadCallbackListener() {
                        @Override
                        public void onFinish() {
                            sdvClubHistoryContentPhoto2.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    gotoImagView(2);
                                }
                            });
                        }
                    });
                }

            }
        }
        // An empty or null description leaves the text view's previous content in place.
        if (!TextUtils.isEmpty(clubHistoryDescription)) {
            tvClubHistoryContent.setText(clubHistoryDescription);
        }
    }

    private void gotoImagView(int index) {
        // The index is checked against the current record, because a reload may have replaced the
        // record after the listener was attached.
        if (mClubHistory != null && mClubHistory.getPhoto() != null && index < mClubHistory.getPhoto().length) {
            Intent intent = new Intent(getActivity(), ImageViewerActivity.class);
            // The viewer gets the whole photo array plus the tapped index, and the same array
            // again as preview_url.
            intent.putExtra("param_urls", mClubHistory.getPhoto());
            intent.putExtra("param_index", index);
            intent.putExtra("preview_url", mClubHistory.getPhoto());
            intent.putExtra("param_is_dynamic", true);
            startActivity(intent);
        }
    }

    /**
     * Returns the last loaded record, or null before any successful fetch or when the response had
     * no item.
     */
    public ClubHistory getClubHistoryDetail() {
        return mClubHistory;
    }
}
