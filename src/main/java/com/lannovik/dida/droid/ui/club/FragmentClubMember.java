/*
 * Shows a club's members as a list loaded 10 per page, with pull-to-refresh, loading of the next
 * page at the list's end, and a footer text for the loading and empty states. Tapping another
 * member opens a dialog. Its entries depend on the viewer's role from ClubDetailActivity.getRole()
 * and on the member's role, and initListener matches them by their text to open a profile, start a
 * RongIM private chat, appoint or relieve an admin, or kick the member out. A successful kick or
 * role change posts REFRESHCLUBMEMBER, which this same fragment receives to clear the list and
 * reload page 1. isFetching, isLastPage, totalItemCount and visibleLastIndex are shared by the
 * scroll callbacks, refresh, the event handler and the fetch callbacks.
 */
package com.lannovik.dida.droid.ui.club;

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
import com.lannovik.dida.droid.rest.Result;
import com.lannovik.dida.droid.rest.RxJavaHelper;
import com.lannovik.dida.droid.rest.RxSubscriber;
import com.lannovik.dida.droid.rest.model.RequestAppointRelieveAdmin;
import com.lannovik.dida.droid.rest.model.ResponseGetClubMembers;
import com.lannovik.dida.droid.rest.service.ClubApiService;
import com.lannovik.dida.droid.util.DidaLoginUtils;
import com.lannovik.dida.droid.widget.swipe.SwipeRefreshLayout;

import io.rong.eventbus.EventBus;
import io.rong.imkit.RongIM;

/**
 * Acts as its own item-click, scroll and refresh listener, so those callbacks share the paging
 * fields.
 */
public class FragmentClubMember extends DidaBaseFragment implements AdapterView.OnItemClickListener, AbsListView.OnScrollListener, SwipeRefreshLayout.OnRefreshListener {
    private SwipeRefreshLayout srlList;
    private ListView lvClubMembers;
    private TextView tvListInfo;
    private long mClubId;
    private ClubMemberListAdapter adapter;
    /**
     * Built once in onCreateView with the token current at that time and reused for every request.
     */
    private ClubApiService apiService;

    /**
     * Passed as the role in RequestAppointRelieveAdmin: 0 when relieving an admin, 1 when
     * appointing one.
     */
    public static final int CLUB_NUMBER_REMOVE_MANAGER = 0;
    public static final int CLUB_NUMBER_SET_MANAGER = 1;
    /**
     * Set from the last response: true once the adapter holds at least the server's total.
     */
    private boolean isLastPage = false;
    private boolean isFetching = false;
    private int totalItemCount;
    /**
     * Updated by onScroll and reset to 0 by clearList.
     */
    private int visibleLastIndex;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_game_member, container, false);
        // Must exist before fetchClubMembers runs on the next lines.
        apiService = RestClient.getClubApiService(DidaLoginUtils.getToken());
        initView(inflater, view);
        initData();
        // The first load uses showDialog true, so the footer shows no loading text during it.
        fetchClubMembers(1, true);
        // Unregistered in onDestroyView.
        EventBus.getDefault().register(this);
        return view;
    }

    private void initView(LayoutInflater inflater, View view) {
        srlList = (SwipeRefreshLayout) view.findViewById(R.id.srlList);
        lvClubMembers = (ListView) view.findViewById(R.id.lv_club_members);
        View footerView = inflater.inflate(R.layout.list_footer_general, null);
        tvListInfo = (TextView) footerView.findViewById(R.id.tvListInfo);
        lvClubMembers.addFooterView(footerView);
        adapter = new ClubMemberListAdapter(getActivity(), R.layout.list_item_club_member);
        srlList.setOnRefreshListener(this);
        lvClubMembers.setAdapter(adapter);
        lvClubMembers.setOnItemClickListener(this);
        lvClubMembers.setOnScrollListener(this);
    }

    private void initData() {
        mClubId = -1l;
        if (getActivity() != null)
            mClubId = ClubDetailActivity.clubId;
    }


    /**
     * The footer text is visible in only two cases: while a non-dialog fetch runs, or when the
     * last page is reached with a total of 0. With items present and every item loaded, the text
     * is set but then hidden.
     */
    private void updateListInfo() {
        if (isFetching) {
            tvListInfo.setVisibility(View.VISIBLE);
            tvListInfo.setText(R.string.msg_list_fetcthing);
        } else {
            if (isLastPage) {
                tvListInfo.setVisibility(View.VISIBLE);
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
    }


    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Adapter position of the last row, footer included. Example: 10 members and one footer
        // gives 10.
        int lastIndex = (adapter.getCount() - 1) + lvClubMembers.getHeaderViewsCount() + lvClubMembers.getFooterViewsCount();

        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                && visibleLastIndex == lastIndex) {

            if (!isFetching) {
                if (isLastPage) {
                    Toast.makeText(getActivity(), R.string.msg_club_member_load_full, Toast.LENGTH_SHORT).show();
                } else {
                    // Example: 30 members loaded requests page 30 / 10 + 1 = 4.
                    int requestPage = (adapter.getCount() / 10) + 1;
                    fetchClubMembers(requestPage, false);
                }
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        this.visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        int memberRole = ClubDetailActivity.getRole();
        // Converts the list position to an adapter index. The upper bound then excludes the footer
        // row, whose index equals the adapter count.
        position = position - lvClubMembers.getHeaderViewsCount();
        if (adapter != null &&
                position >= 0 && position <= (adapter.getCount() - 1)) {
            final ClubMember clubMember = adapter.getItem(position);
            if (clubMember != null && getActivity() != null) {
                // Tapping your own row does nothing.
                if (clubMember.getUserId() != DidaLoginUtils.getCurrentID()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    CharSequence[] operation = null;
                    // A viewer with role 2 gets the manager and kick-out entries. A viewer with
                    // role 1 gets kick-out only for members with role 0. Roles 0 and -1 get the
                    // profile and chat entries only.
                    if (memberRole == 2) {
                        if (clubMember.getRole() == 2) {
                        } else if (clubMember.getRole() == 1) {//管理员
                            operation = new CharSequence[]{App.getInstance().getString(R.string.club_member_function_main), App.getInstance().getString(R.string.club_member_function_chat), App.getInstance().getString(R.string.club_member_function_remove_manager), App.getInstance().getString(R.string.club_member_function_kickout)
                            };
                        } else if (clubMember.getRole() == 0) {//普通成员
                            operation = new CharSequence[]{App.getInstance().getString(R.string.club_member_function_main), App.getInstance().getString(R.string.club_member_function_chat), App.getInstance().getString(R.string.club_member_function_set_manager), App.getInstance().getString(R.string.club_member_function_kickout)
                            };
                        }
                    } else if (memberRole == 1) {
                        if (clubMember.getRole() == 2) {
                            operation = new CharSequence[]{App.getInstance().getString(R.string.club_member_function_main), App.getInstance().getString(R.string.club_member_function_chat)};
                        } else if (clubMember.getRole() == 1) {
                            operation = new CharSequence[]{App.getInstance().getString(R.string.club_member_function_main), App.getInstance().getString(R.string.club_member_function_chat)};
                        } else if (clubMember.getRole() == 0) {
                            operation = new CharSequence[]{App.getInstance().getString(R.string.club_member_function_main), App.getInstance().getString(R.string.club_member_function_chat), App.getInstance().getString(R.string.club_member_function_kickout)
                            };
                        }
                    } else if (memberRole == 0) {
                        operation = new CharSequence[]{App.getInstance().getString(R.string.club_member_function_main), App.getInstance().getString(R.string.club_member_function_chat)};
                    } else if (memberRole == -1) {
                        operation = new CharSequence[]{App.getInstance().getString(R.string.club_member_function_main), App.getInstance().getString(R.string.club_member_function_chat)};
                    }
                    // operation stays null when a role-2 viewer taps a role-2 member, or for role
                    // values not listed above; then no dialog opens.
                    if (operation != null) {
                        builder.setItems(operation, initListener(clubMember, operation));
                        builder.create().show();
                    }
                }
            }
        }
    }

    /**
     * Entries are matched by text, not by index, because their order differs by role. Example:
     * index 2 is set-manager for a role-2 viewer but kick-out for a role-1 viewer tapping a role-0
     * member.
     */
    public DialogInterface.OnClickListener initListener(final ClubMember clubMember, final CharSequence[] operation) {

        DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (operation[which].equals(App.getInstance().getString(R.string.club_member_function_main))) {
                    DidaLoginUtils.gotoContactDetailActivity(getActivity(), clubMember.getUserId());
                } else if (operation[which].equals(App.getInstance().getString(R.string.club_member_function_chat))) {
                    // Without a login the user is sent to log in instead. If RongIM has no
                    // instance, nothing happens.
                    if (DidaLoginUtils.isLogin()) {
                        if (RongIM.getInstance() != null) {
                            RongIM.getInstance().startPrivateChat(getActivity(), String.valueOf(clubMember.getUserId()), clubMember.getUserName());
                        }
                    } else {
                        DidaLoginUtils.login(getActivity());
                    }
                } else if (operation[which].equals(App.getInstance().getString(R.string.club_member_function_set_manager))) {
                    operateManager(clubMember, CLUB_NUMBER_SET_MANAGER);
                } else if (operation[which].equals(App.getInstance().getString(R.string.club_member_function_remove_manager))) {
                    operateManager(clubMember, CLUB_NUMBER_REMOVE_MANAGER);
                } else if (operation[which].equals(App.getInstance().getString(R.string.club_member_function_kickout))) {
                    kickOutClub(clubMember);
                }
            }
        };
        return clickListener;
    }

    /**
     * Appends the page without clearing the list, so callers that reload page 1 call clearList
     * first. In non-dialog mode it marks the fetch and shows the loading text before the request.
     */
    private void fetchClubMembers(final int page, final boolean showDialog) {
        if (!showDialog) {
            isFetching = true;
            updateListInfo();
        }
        apiService.getClubMembers(mClubId, page, 10).compose(RxJavaHelper.<ResponseGetClubMembers>observeOnMainThread()).subscribe(new RxSubscriber<ResponseGetClubMembers>(getActivity()) {
            @Override
            public void onSuccess(ResponseGetClubMembers responseGetClubMembers) {
                if (!showDialog) {
                    isFetching = false;
                    srlList.setRefreshing(false);
                }
                totalItemCount = responseGetClubMembers.getTotalItems();
                adapter.addListData(responseGetClubMembers.getItems());
                // Example: total 23 with 20 loaded gives false; after the next page, 23 loaded
                // gives true.
                isLastPage = totalItemCount > adapter.getCount() ? false : true;
                // Runs after the flags change so that the footer shows the new state.
                updateListInfo();
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                if (!showDialog) {
                    isFetching = false;
                    srlList.setRefreshing(false);
                }
                // On error isLastPage is unchanged, so the next scroll to the end retries the same
                // page.
                updateListInfo();
            }
        });
    }

    /**
     * Identifies the member by team id and user id. The list refresh comes from the posted event,
     * not from this method.
     */
    private void kickOutClub(final ClubMember clubMember) {
        if (clubMember != null) {
            apiService.KickOutOrQuitClub(clubMember.getTeamId(), clubMember.getUserId()).compose(RxJavaHelper.<Result<String>>observeOnMainThread()).subscribe(new RxSubscriber<Result<String>>(getActivity()) {
                @Override
                public void onSuccess(Result<String> stringResult) {
                    EventBus.getDefault().post(ClubActionEvent.REFRESHCLUBMEMBER);
                    Toast.makeText(getActivity(), R.string.club_member_function_kickout_success, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    Toast.makeText(getActivity(), R.string.club_member_function_kickout_failure, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }


    /**
     * teamRoles is the new role value (one of the CLUB_NUMBER_ constants). The member's current
     * team-role values are copied in order into an int array and sent with it. Example: a member
     * with two team roles sends an array of length two. The member's current state is sent
     * unchanged.
     */
    public void operateManager(final ClubMember clubMember, final int teamRoles) {
        if (clubMember != null) {
            int size = clubMember.getTeamRoles().size();
            int[] teamRole = new int[size];
            for (int i = 0; i < size; i++) {
                teamRole[i] = clubMember.getTeamRoles().get(i).getTeamRole();
            }
            RequestAppointRelieveAdmin request = new RequestAppointRelieveAdmin();
            request.setTeamRoles(teamRole);
            request.setRole(teamRoles);
            request.setState(clubMember.getState());
            apiService.appointOrRelieveAdmin(clubMember.getTeamId(), clubMember.getUserId(), request).compose(RxJavaHelper.<Result<String>>observeOnMainThread()).subscribe(new RxSubscriber<Result<String>>(getActivity()) {
                @Override
                public void onSuccess(Result<String> stringResult) {
                    // This event comes back to onEventMainThread in this fragment and reloads the
                    // list.
                    EventBus.getDefault().post(ClubActionEvent.REFRESHCLUBMEMBER);
                    Toast.makeText(getActivity(), R.string.club_member_function_manager_success, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    Toast.makeText(getActivity(), R.string.club_member_function_manager_failure, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    @Override
    public void onRefresh() {
        // A refresh gesture during a running fetch only stops the spinner.
        if (isFetching) {
            srlList.setRefreshing(false);
        } else {
            clearList();
            fetchClubMembers(1, false);
        }
    }

    /**
     * Resets paging so that the next fetch starts from an empty list and a scroll load does not
     * fire right away.
     */
    private void clearList() {
        adapter.clear();
        isLastPage = false;
        visibleLastIndex = 0;
        tvListInfo.setVisibility(View.GONE);
    }

    /**
     * Reloads from page 1 on REFRESHCLUBMEMBER, including events posted by kickOutClub and
     * operateManager.
     */
    public void onEventMainThread(ClubActionEvent event) {
        switch (event) {
            case REFRESHCLUBMEMBER:
                clearList();
                fetchClubMembers(1, false);
                break;
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Matches the register call in onCreateView, so events stop after the view is gone.
        EventBus.getDefault().unregister(this);
    }
}
