/*
 * Binds game players into list rows, with two modes switched by setIsSelect. In selection mode,
 * tapping a row toggles its checkbox (except for the current user's own row); the state is kept by
 * position in mCheckedList, and getCheckedList turns the checked positions into user ids.
 * Otherwise, tapping a row opens that player's contact page, and the row shows a pay-state label
 * and a call button. Whether those two are visible depends on the game from setGame and on the
 * team fields from the other setters, so all of these should be set before the list is drawn.
 * Without a game, both stay hidden.
 */
package com.lannovik.dida.droid.adapter;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.app.App;
import com.lannovik.dida.droid.app.BaseListAdapter;
import com.lannovik.dida.droid.bean.Game;
import com.lannovik.dida.droid.bean.Player;
import com.lannovik.dida.droid.thirdplatform.fresco.ImageLoader;
import com.lannovik.dida.droid.util.DeviceUtils;
import com.lannovik.dida.droid.util.DidaLoginUtils;
import com.lannovik.dida.droid.util.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class PlayerListAdapter extends BaseListAdapter<Player> {

    /**
     * When true, the team-list phone rules apply, including the challenge-game branch; when false,
     * only the creator-versus-member rule is used.
     */
    private boolean isTeamAdapter = false;
    /**
     * Team the current user joined. In the challenge branch, 0 means the user has not joined, and
     * the call button is then hidden.
     */
    private long joinTeamId = -1;
    /**
     * Team whose players are listed; it is compared with the game's team id to tell the host side
     * from the opponent side.
     */
    private long teamId = -1;
    /**
     * Compared with each player's user id to find the opposing team's creator when the host
     * creator views the opponent list.
     */
    private long teamCreateId = -1;
    /**
     * Selection-mode switch. It changes both the row tap behaviour and which row widgets are
     * shown.
     */
    private boolean isSelect = false;
    /**
     * Keyed by list position, not user id, so entries stay valid only while the list keeps the
     * same order. getCheckedList indexes getAll() with these keys.
     */
    public SparseBooleanArray mCheckedList = new SparseBooleanArray();
    private Game mGame;
    public PlayerListAdapter(Activity activity, int itemViewId) {
        super(activity, itemViewId);
    }

    /**
     * 设置当前比赛对象
     * @param game
     */
    public void setGame(Game game){
        this.mGame = game;
    }

    public void setJoinTeamId(long joinTeamId){
        this.joinTeamId = joinTeamId;
    }
    public void setTeamId(long teamId){
        this.teamId = teamId;
    }
    public void setTeamCreateId(long teamCreateId){
        this.teamCreateId = teamCreateId;
    }

    public void setIsTeamAdapter(boolean isTeamAdapter){
        this.isTeamAdapter = isTeamAdapter;
    }

    public void setIsSelect(boolean isSelect){
        this.isSelect = isSelect;
    }

    /**
     * For example, entries {0:true, 2:false, 3:true} return the user ids of items 0 and 3; rows
     * that were checked and then unchecked stay in the map as false and are skipped.
     */
    public List<Long> getCheckedList(){
        List<Long> idList = new ArrayList<>();
        for (int i = 0; i < mCheckedList.size(); i++) {
            if(mCheckedList.valueAt(i)){
                idList.add(getAll().get(mCheckedList.keyAt(i)).getUserId());
            }
        }
        return idList;
    }

    /**
     * Replaces the map instead of clearing it, so any code still holding the old mCheckedList
     * reference keeps the old entries.
     */
    public void clearCheckedList(){
        mCheckedList = new SparseBooleanArray();
    }

    @Override
    protected void getConverView(final int position, ViewHolder holder, final Player player) {
        SimpleDraweeView sdvPlayerPortrait = (SimpleDraweeView) holder.getView(R.id.sdv_game_player_portrait);
        ImageView ivCertified = (ImageView) holder.getView(R.id.ivCertified);
        TextView tvName = (TextView) holder.getView(R.id.tvName);
        TextView tvHeight = (TextView) holder.getView(R.id.tv_user_height);
        TextView tvWeight = (TextView) holder.getView(R.id.tv_user_weight);
        TextView tvPayState = (TextView)holder.getView(R.id.tv_pay_style);
        View ivPhone = holder.getView(R.id.ivPhone);
        View check_layout = holder.getView(R.id.check_layout);
        final  CheckBox cbSelect = (CheckBox) holder.getView(R.id.cb_select);

        // A new listener is attached on every bind, so it always captures this row's current
        // position and player.
        check_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isSelect) {
                    // The current user cannot select their own row; this matches the checkbox
                    // being hidden for that row further down.
                    if (player != null && player.getUserId() == DidaLoginUtils.getCurrentID()) {
                        return;
                    }
                    cbSelect.setChecked(!cbSelect.isChecked());
                    // The new state is stored by position, and the redraw that follows restores
                    // the checkbox from this map.
                    mCheckedList.put(position, cbSelect.isChecked());
                    notifyDataSetChanged();
                } else {
                    // This local player shadows the parameter and is read again by position at tap
                    // time.
                    Player player = getItem(position);
                    if(player != null){
                        DidaLoginUtils.gotoContactDetailActivity(getActivity(),player.getUserId());
                    }
                }
            }
        });

        if(player != null){
            // Only verify type 4 shows the certified badge. Other values hide it, which also
            // resets a recycled row.
            if (4 == player.getVerifyType()){
                ivCertified.setVisibility(View.VISIBLE);
            }else{
                ivCertified.setVisibility(View.GONE);
            }
            ImageLoader.getInstance().displayPortrait(sdvPlayerPortrait, player.getPictureUrl());
            tvName.setText(player.getUserName());
            tvHeight.setText(player.getHeight() + App.getInstance().getString(R.string.str_height_cm));
            tvWeight.setText(player.getWeight() + App.getInstance().getString(R.string.str_weight_kg));
            ivPhone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String phone = player.getPhone();
                    // Tapping the call button on the game creator's row dials the game's cell
                    // phone number instead of the player's own number.
                    if(player.getUserId() == mGame.getCreator()){
                        phone = mGame.getCellPhone();
                    }
                    Intent intent = DeviceUtils.getPhoneCallIntent(phone);
                    getActivity().startActivity(intent);
                }
            });

            int paystate = player.getPayState();
            long currentUserId = DidaLoginUtils.getCurrentID();
            // Selection mode hides the pay label and the call button, and shows the checkbox on
            // every row except the current user's.
            if(isSelect){
                tvPayState.setVisibility(View.GONE);
                ivPhone.setVisibility(View.GONE);
                if (currentUserId == player.getUserId()){
                    cbSelect.setVisibility(View.GONE);
                }else {
                    cbSelect.setVisibility(View.VISIBLE);
                }
                // Positions never toggled read as false from the SparseBooleanArray, so a recycled
                // row starts unchecked.
                cbSelect.setChecked(mCheckedList.get(position));
            }else{
                cbSelect.setVisibility(View.GONE);
                if(mGame != null) {

                    long createrId = mGame.getCreator();
                    // For games with online pay, every player except the creator gets a pay label:
                    // state 1 reads unpaid in gray and state 2 reads paid in green.
                    if (createrId != player.getUserId() && mGame.getOnlinePay() > 0) {
                        tvPayState.setVisibility(View.VISIBLE);
                        if(paystate == 1){
                            tvPayState.setText("未支付");
                            tvPayState.setTextColor(App.getInstance().getResources().getColor(R.color.gray));
                        }else if(paystate == 2){
                            tvPayState.setText("已支付");
                            tvPayState.setTextColor(App.getInstance().getResources().getColor(R.color.green));
                        }
                    } else if(mGame.getCategory()==Game.CATEGORY_LOOKING_FOR_GUEST_TEAM && player.getUserId() == mGame.getChallengeTeamManager()){
                        tvPayState.setVisibility(View.VISIBLE);
                        if(paystate == 1){
                            tvPayState.setText("未支付");
                            tvPayState.setTextColor(App.getInstance().getResources().getColor(R.color.gray));
                        }else if(paystate == 2){
                            tvPayState.setText("已支付");
                            tvPayState.setTextColor(App.getInstance().getResources().getColor(R.color.green));
                        }
                    }else{
                        tvPayState.setVisibility(View.GONE);
                    }

                    // The call button is hidden when the player has no phone number or the current
                    // user has not joined the game; the rules below only run when both are
                    // present.
                    if (TextUtils.isEmpty(player.getPhone()) || !mGame.isJoined()) {
                        ivPhone.setVisibility(View.GONE);
                    } else {
                        if (isTeamAdapter) {
                            // A challenge team id above 0 marks a challenge game, and the
                            // visibility then depends on which team the user joined and which team
                            // is listed.
                            if (mGame.getChallengeTeamId() > 0) {// 比赛是挑战赛
                                if (0 == joinTeamId) { // 未加入比赛
                                    ivPhone.setVisibility(View.GONE);
                                } else {
                                    // The user's joined team equals the game's team, so the user
                                    // is on the host side. When the listed team is also the game's
                                    // team, the creator-versus-member rule applies.
                                    if (joinTeamId == mGame.getTeamId()) {// 我的队伍 是创建者
                                        if (mGame.getTeamId() == teamId) {// 对方是同一队
                                            if (createrId == player.getUserId()) {
                                                if (currentUserId == createrId) {
                                                    ivPhone.setVisibility(View.GONE);
                                                } else {
                                                    ivPhone.setVisibility(View.VISIBLE);
                                                    ivPhone.setTag(player.getPhone());
                                                }
                                            } else {
                                                if (currentUserId == createrId) {
                                                    ivPhone.setVisibility(View.VISIBLE);
                                                    ivPhone.setTag(player.getPhone());
                                                } else {
                                                    ivPhone.setVisibility(View.GONE);
                                                }
                                            }
                                        } else {// 看对手队
                                            // When the host side views the opponent list, the only
                                            // number shown is the opposing team creator's, and
                                            // only to the game creator.
                                            if (currentUserId == createrId
                                                    && teamCreateId == player.getUserId()) {// 自己是消队 && 对队队长
                                                ivPhone.setVisibility(View.VISIBLE);
                                                ivPhone.setTag(player.getPhone());
                                            } else {
                                                ivPhone.setVisibility(View.GONE);
                                            }
                                        }
                                    } else {// 我的队伍 不是创建者
                                        if (mGame.getTeamId() == teamId) {// 对方是同一队
                                            if (currentUserId == mGame.getChallengeTeamManager()
                                                    && createrId == player.getUserId()) {// 自己是 消/队长 && 对方是消长
                                                ivPhone.setVisibility(View.VISIBLE);
                                                ivPhone.setTag(player.getPhone());
                                            } else {
                                                ivPhone.setVisibility(View.GONE);
                                            }
                                        } else {// 对方不是其中队员
                                            if (currentUserId == mGame.getChallengeTeamManager()) {// 自己是队长
                                                if(currentUserId == player.getUserId()){
                                                    ivPhone.setVisibility(View.GONE);
                                                }else{
                                                    ivPhone.setVisibility(View.VISIBLE);
                                                    ivPhone.setTag(player.getPhone());
                                                }
                                            } else {// 自己普通队员
                                                if(currentUserId == player.getUserId()){
                                                    ivPhone.setVisibility(View.VISIBLE);
                                                    ivPhone.setTag(player.getPhone());
                                                }else{
                                                    ivPhone.setVisibility(View.GONE);
                                                }
                                            }
                                        }
                                        // Every row here gets its visibility from this manager
                                        // rule: the manager's number is shown to everyone but the
                                        // manager, and every other player's number is shown only
                                        // to the manager.
                                        if(mGame.getChallengeTeamManager() == player.getUserId()){// 队员是队长
                                            if(currentUserId == mGame.getChallengeTeamManager()){
                                                ivPhone.setVisibility(View.GONE);
                                            }else{
                                                ivPhone.setVisibility(View.VISIBLE);
                                                ivPhone.setTag(player.getPhone());
                                            }
                                        }else{// 队员不是队长
                                            if(currentUserId == mGame.getChallengeTeamManager()){// 自己是队长
                                                ivPhone.setVisibility(View.VISIBLE);
                                                ivPhone.setTag(player.getPhone());
                                            }else{
                                                ivPhone.setVisibility(View.GONE);
                                            }
                                        }
                                    }

                                }
                            } else {//// 比赛不是挑战赛 队员取电话
                                // Example: if the creator is user 5 and user 5 is viewing, every
                                // row except their own shows the call button; if user 7 is
                                // viewing, only user 5's row shows it.
                                if (createrId == player.getUserId()) {
                                    if (currentUserId == createrId) {
                                        ivPhone.setVisibility(View.GONE);
                                    } else {
                                        ivPhone.setVisibility(View.VISIBLE);
                                        ivPhone.setTag(player.getPhone());
                                    }
                                } else {
                                    if (currentUserId == createrId) {
                                        ivPhone.setVisibility(View.VISIBLE);
                                        ivPhone.setTag(player.getPhone());
                                    } else {
                                        ivPhone.setVisibility(View.GONE);
                                    }
                                }

                            }
                        } else {
                            // Outside team lists, the same creator-versus-member rule applies:
                            // nobody sees their own button, the creator sees everyone else's, and
                            // others see only the creator's.
                            if (createrId == player.getUserId()) {
                                if (currentUserId == createrId) {
                                    ivPhone.setVisibility(View.GONE);
                                } else {
                                    ivPhone.setVisibility(View.VISIBLE);
                                    ivPhone.setTag(player.getPhone());
                                }
                            } else {
                                if (currentUserId == createrId) {
                                    ivPhone.setVisibility(View.VISIBLE);
                                    ivPhone.setTag(player.getPhone());
                                } else {
                                    ivPhone.setVisibility(View.GONE);
                                }
                            }
                        }
                    }
                }else{
                    // Without a game there is nothing to decide the rules on, so the pay label and
                    // the call button are both hidden.
                    tvPayState.setVisibility(View.GONE);
                    ivPhone.setVisibility(View.GONE);
                }
            }
        }
    }
}
