/*
 * Lists a club's members in pages of 10 with a status line in the list footer, and lets the viewer
 * act on a tapped member according to both their roles. Every request goes through one
 * ClubApiService built with the login token when the view is created. Page 1 is loaded on
 * creation, on pull-to-refresh and on a REFRESHCLUBMEMBER event, and an idle scroll at the bottom
 * loads the next page. A tap builds a menu of labels chosen by roles, and the chosen label is
 * matched back to an action: profile, private chat, appointing or relieving an admin, or kicking
 * out. Successful member changes post REFRESHCLUBMEMBER, which this same fragment receives and
 * answers by reloading from page 1.
 */
package com.lannovik.dida.droid.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.activity.ClubDetailActivity;
import com.lannovik.dida.droid.adapter.ClubMemberListAdapter;
import com.lannovik.dida.droid.app.App;
import com.lannovik.dida.droid.app.DidaBaseFragment;
import com.lannovik.dida.droid.bean.ClubMember;
import com.lannovik.dida.droid.bean.TeamRoles;
import com.lannovik.dida.droid.eventbus.ClubActionEvent;
import com.lannovik.dida.droid.rest.RestClient;
import com.lannovik.dida.droid.rest.model.RequestAppointRelieveAdmin;
import com.lannovik.dida.droid.rest.model.ResponseGetClubMembers;
import com.lannovik.dida.droid.rest.service.ClubApiService;
import com.lannovik.dida.droid.util.DidaDialogUtils;
import com.lannovik.dida.droid.util.DidaLoginUtils;
import com.lannovik.dida.droid.widget.swipe.SwipeRefreshLayout;

import io.rong.eventbus.EventBus;
import io.rong.imkit.RongIM;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 球会成员界面
 */
public class FragmentClubMember extends DidaBaseFragment implements AdapterView.OnItemClickListener,
        AbsListView.OnScrollListener, SwipeRefreshLayout.OnRefreshListener {
    /**
     * Set only by fetches started with showDialog false; while true, refresh and paging start no
     * request and the footer shows the loading text.
     */
    private boolean isFetching = false;

    /**
     * 取消管理员
     */
    public static final int CLUB_NUMBER_REMOVE_MANAGER = 0;
    /**
     * 任命管理员
     */
    public static final int CLUB_NUMBER_SET_MANAGER = 1;
    private ListView lvClubMembers;
    /**
     * The viewer's role in the club, read again from ClubDetailActivity on every tap.
     */
    private int memberRole;
    /**
     * Stays -1 until initData copies ClubDetailActivity.clubId.
     */
    private long mClubId;
    /**
     * Built once per view with the token current at that moment and used by every request here.
     */
    private ClubApiService apiService;
    private SwipeRefreshLayout srlList;
    /**
     * Footer text that updateListInfo switches between loading, error and empty messages.
     */
    private TextView tvListInfo;
    /**
     * Position of the last visible row counting headers and the footer, written by onScroll.
     */
    private int visibleLastIndex;
    private ClubMemberListAdapter adapter;
    private boolean isLastPage = false;
    private View footerView;
    /**
     * Member total from the latest successful response; zero or less means the club list is empty.
     */
    private int totalItemCount;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_game_member, container, false);

        // The service must exist before fetchClubMembers, which uses it at once.
        apiService = RestClient.getClubApiService(DidaLoginUtils.getToken());

        initView(inflater, view);
        initData();
        fetchClubMembers(1, true);

        // The check keeps a recreated view from registering this fragment a second time, since
        // unregistering happens only in onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        return view;
    }

    private void initView(LayoutInflater inflater, View view) {
        srlList = (SwipeRefreshLayout) view.findViewById(R.id.srlList);
        lvClubMembers = (ListView) view.findViewById(R.id.lv_club_members);
        footerView = inflater.inflate(R.layout.list_footer_general, null);
        tvListInfo = (TextView) footerView.findViewById(R.id.tvListInfo);
        // The footer is attached before setAdapter, which older Android versions require.
        lvClubMembers.addFooterView(footerView);
        adapter = new ClubMemberListAdapter(getActivity());
        srlList.setOnRefreshListener(this);
        lvClubMembers.setAdapter(adapter);
        lvClubMembers.setOnItemClickListener(this);
        lvClubMembers.setOnScrollListener(this);

    }

    private void initData() {
        mClubId = -1;
        if (getActivity() != null) {
            mClubId = ClubDetailActivity.clubId;
        }
    }

    /**
     * The checks run in priority order: loading first, then the given error, then the end-of-list
     * state, otherwise hidden.
     */
    private void updateListInfo(RetrofitError retrofitError) {
        if (isFetching) {
            tvListInfo.setVisibility(View.VISIBLE);
            tvListInfo.setText(R.string.msg_list_fetcthing);
        } else if (retrofitError != null) {
            tvListInfo.setVisibility(View.VISIBLE);
            tvListInfo.setText(DidaDialogUtils.getConnectionErrorMsg(getActivity(), retrofitError));
        } else if (isLastPage) {
            tvListInfo.setVisibility(View.VISIBLE);
            // At the end of the list only an empty result keeps a visible message; for a non-empty
            // list the finished text is set and then hidden.
            if (totalItemCount <= 0) {
                tvListInfo.setText(R.string.msg_list_emtpy);
            } else {
                tvListInfo.setText(R.string.msg_timeline_list_fetched);
                tvListInfo.setVisibility(View.GONE);
            }
        } else {
            tvListInfo.setVisibility(View.GONE);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        // Example: 10 members, no header and one footer give lastIndex 10, matched when the footer
        // row is the last visible one.
        int lastIndex = adapter.getCount() - 1 + lvClubMembers.getHeaderViewsCount() + lvClubMembers.getFooterViewsCount();
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && visibleLastIndex == lastIndex && !isFetching) {
            if (isLastPage) {
                Toast.makeText(getActivity(), R.string.msg_club_member_load_full, Toast.LENGTH_SHORT).show();
            } else {
                // The next page follows from rows already loaded: 30 members gives 30 / 10 + 1 =
                // 4.
                int requestPage = adapter.getCount() / 10 + 1;
                fetchClubMembers(requestPage, false);
            }
        }
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        this.visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        memberRole = ClubDetailActivity.getRole();
        // ListView positions include headers, so they are shifted to adapter indexes; a footer tap
        // gives an index equal to the count and is rejected by the range check.
        int realPosition = position - lvClubMembers.getHeaderViewsCount();
        if (adapter != null && realPosition >= 0 && realPosition <= adapter.getCount() - 1) {
            ClubMember clubMember = (ClubMember) adapter.getItem(realPosition);
            // Tapping the viewer's own row opens no menu.
            if (clubMember != null && this.getActivity() != null && clubMember.getUserId() != DidaLoginUtils.getCurrentID()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
                CharSequence[] operation = null;
                // For a viewer of role 2, another role 2 member gets no options, so operation
                // stays null and no dialog appears.
                if (memberRole == 2) {//:我是球会老板
                    if (clubMember.getRole() == 2) {
                        // 对球会老板不提供任何操作
                    } else if (clubMember.getRole() == 1) {
                        operation = new CharSequence[]{App.getInstance().getString(R.string.club_member_function_main)
                                , App.getInstance().getString(R.string.club_member_function_chat)
                                , App.getInstance().getString(R.string.club_member_function_remove_manager), App.getInstance().getString(R.string.club_member_function_kickout)};

                    } else if (clubMember.getRole() == 0) {
                        operation = new CharSequence[]{App.getInstance().getString(R.string.club_member_function_main)
                                , App.getInstance().getString(R.string.club_member_function_chat)
                                , App.getInstance().getString(R.string.club_member_function_set_manager), App.getInstance().getString(R.string.club_member_function_kickout)};

                    }
                } else if (memberRole == 1) {//:我是球会管理员

                    // A viewer of role 1 can only open the profile or chat with members of role 2
                    // or 1, and can also kick out members of role 0.
                    if (clubMember.getRole() == 2) {
                        operation = new CharSequence[]{App.getInstance().getString(R.string.club_member_function_main)
                                , App.getInstance().getString(R.string.club_member_function_chat)};

                    } else if (clubMember.getRole() == 1) {
                        operation = new CharSequence[]{App.getInstance().getString(R.string.club_member_function_main)
                                , App.getInstance().getString(R.string.club_member_function_chat)};

                    } else if (clubMember.getRole() == 0) {
                        operation = new CharSequence[]{App.getInstance().getString(R.string.club_member_function_main)
                                , App.getInstance().getString(R.string.club_member_function_chat), App.getInstance().getString(R.string.club_member_function_kickout)};

                    }
                } else if (memberRole == 0) {//:我是球会成员

                    operation = new CharSequence[]{App.getInstance().getString(R.string.club_member_function_main)
                            , App.getInstance().getString(R.string.club_member_function_chat)};

                } else if (memberRole == -1) {

                    operation = new CharSequence[]{App.getInstance().getString(R.string.club_member_function_main)
                            , App.getInstance().getString(R.string.club_member_function_chat)};
                }
                // A null menu, for example role 2 tapping role 2 or a role value not handled
                // above, shows nothing.
                if (operation != null) {
                    // The listener receives the same array, so it can turn the clicked index back
                    // into its label.
                    builder.setItems(operation, initListener(clubMember, operation));
                    builder.create().show();
                }
            }
        }
    }

    /**
     * 初始化点击监听
     */
    public DialogInterface.OnClickListener initListener(final ClubMember clubMember, final CharSequence[] operation) {
        // Actions are matched by label text, not index, because an index means different things
        // per menu: index 2 is remove-manager in an owner's menu for an admin but kick-out in an
        // admin's menu for a plain member.
        DialogInterface.OnClickListener listener = (new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (operation[i].equals(App.getInstance().getString(R.string.club_member_function_main))) {//个人主页
                    DidaLoginUtils.gotoContactDetailActivity(getActivity(), clubMember.getUserId());
                } else if (operation[i].equals(App.getInstance().getString(R.string.club_member_function_chat))) {//发起聊天

                    // Chat needs a login; without one the login flow starts, and no chat opens if
                    // RongIM has no instance.
                    if (DidaLoginUtils.isLogin(getActivity())) {
                        if (RongIM.getInstance() != null) {
                            RongIM.getInstance().startPrivateChat(getActivity(), String.valueOf(clubMember.getUserId()), clubMember.getUserName());
                        }
                    } else {
                        DidaLoginUtils.login(getActivity());
                    }
                } else if (operation[i].equals(App.getInstance().getString(R.string.club_member_function_set_manager))) {//设置管理员
                    operateManager(clubMember, CLUB_NUMBER_SET_MANAGER);
                } else if (operation[i].equals(App.getInstance().getString(R.string.club_member_function_remove_manager))) {//取消管理员
                    operateManager(clubMember, CLUB_NUMBER_REMOVE_MANAGER);
                } else if (operation[i].equals(App.getInstance().getString(R.string.club_member_function_kickout))) {//踢出球会
                    kickOutClub(clubMember);
                }
            }
        });
        return listener;
    }

    /**
     * @param showDialog 为 false 时标记为加载中并更新列表底部信息
     */
    private void fetchClubMembers(final int page, final boolean showDialog) {

        // With showDialog false the footer shows loading before the request is sent, because
        // updateListInfo checks isFetching first.
        if (!showDialog) {
            this.isFetching = true;
            this.updateListInfo(null);
        }
        apiService.getClubMembers(mClubId, page, 10, new Callback<ResponseGetClubMembers>() {

            @Override
            public void failure(RetrofitError retrofitError) {
                if (!showDialog) {
                    isFetching = false;
                    srlList.setRefreshing(false);
                }

                updateListInfo(retrofitError);
            }

            @Override
            public void success(ResponseGetClubMembers responseGetClubMembers, Response response) {
                if (!showDialog) {
                    isFetching = false;
                    srlList.setRefreshing(false);
                }
                // Success never clears the adapter; callers that reload page 1 call clearList
                // first, and the first load appends to a new, empty adapter.
                totalItemCount = responseGetClubMembers.getTotalItems();
                List<ClubMember> clubMemberList = responseGetClubMembers.getItems();
                adapter.appendListData(clubMemberList);

                // Example: with 23 members, after pages 1 and 2 the adapter holds 20, so more
                // pages remain; after page 3 it holds 23, so isLastPage is true.
                isLastPage = totalItemCount <= adapter.getCount() ? true : false;

                updateListInfo(null);
            }
        });
    }

    /**
     * 踢出球会
     */
    private void kickOutClub(ClubMember clubMember) {
        // A null member sends nothing; getActivity is checked in both callbacks because the
        // fragment may be detached by the time the reply arrives.
        if (clubMember != null) {
            apiService.KickOutOrQuitClub(clubMember.getTeamId(), clubMember.getUserId(), new Callback<Response>() {

                @Override
                public void success(Response response, Response clientResponse) {
                    // This event also reaches this fragment's onEventMainThread, which reloads the
                    // list so the removed member disappears.
                    EventBus.getDefault().post(ClubActionEvent.REFRESHCLUBMEMBER);
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), R.string.club_member_function_kickout_success, Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void failure(RetrofitError retrofitError) {
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), R.string.club_member_function_kickout_failure, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }

    }


    /**
     * 任命或取消管理员
     */

    public void operateManager(ClubMember clubMember, int teamRoles) {
        if (clubMember != null) {
            // The member's current team role values are copied into an int array and sent back
            // unchanged, together with the new role and the member's current state.
            int[] teamRole = new int[clubMember.getTeamRoles().size()];
            for (int i = 0; i < teamRole.length; i++) {
                teamRole[i] = ((TeamRoles) clubMember.getTeamRoles().get(i)).getTeamRole();
            }
            RequestAppointRelieveAdmin requestAppointRelieveAdmin = new RequestAppointRelieveAdmin();
            requestAppointRelieveAdmin.setTeamRoles(teamRole);
            // teamRoles is one of the constants above: CLUB_NUMBER_SET_MANAGER (1) or
            // CLUB_NUMBER_REMOVE_MANAGER (0).
            requestAppointRelieveAdmin.setRole(teamRoles);
            requestAppointRelieveAdmin.setState(clubMember.getState());
            apiService.appointOrRelieveAdmin(clubMember.getTeamId(), clubMember.getUserId(), requestAppointRelieveAdmin, new Callback<Response>() {

                @Override
                public void success(Response response, Response clientResponse) {
                    // Reloading through the event shows the member's new role in the list.
                    EventBus.getDefault().post(ClubActionEvent.REFRESHCLUBMEMBER);
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), R.string.club_member_function_manager_success, Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void failure(RetrofitError retrofitError) {
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), R.string.club_member_function_manager_failure, Toast.LENGTH_SHORT).show();
                    }

                }
            });
        }

    }

    @Override
    public void onRefresh() {
        // A fetch is already running, so only the spinner is dismissed.
        if (isFetching) {
            srlList.setRefreshing(false);
        } else {
            clearList();
            fetchClubMembers(1, false);
        }
    }

    /**
     * 清空list数据
     */
    private void clearList() {
        // Resets the adapter and paging state so the next fetch, requested as page 1, fills an
        // empty list.
        adapter.clear();
        isLastPage = false;
        visibleLastIndex = 0;
        // The footer text stays hidden until the next fetch or error updates it.
        tvListInfo.setVisibility(View.GONE);
    }

    public void onEventMainThread(ClubActionEvent event) {
        switch (event) {
            // showDialog false marks isFetching, so a scroll cannot request another page while the
            // reload runs.
            case REFRESHCLUBMEMBER:
                clearList();
                fetchClubMembers(1, false);
                break;
            default:
                break;
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Balances the registration made in onCreateView.
        EventBus.getDefault().unregister(this);
    }


}
