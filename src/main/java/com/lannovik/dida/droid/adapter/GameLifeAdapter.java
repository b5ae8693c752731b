/*
 * Renders a club timeline as a two-sided list where each entry sits on the left or right half
 * depending on its position, with the centre dot and the date next to it. getConverView picks the
 * half first, and all later work goes through the views of that half. The entry's source then
 * picks which content section shows: none, a text line, or a game card. The game card's ext value
 * then sets the label, the dot image and the screen its title opens. Click listeners capture the
 * bound item and start activities through the adapter's activity.
 */
package com.lannovik.dida.droid.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.app.BaseListAdapter;
import com.lannovik.dida.droid.bean.ClubTimeLine;
import com.lannovik.dida.droid.ui.add.game.GameDetailsActivity;
import com.lannovik.dida.droid.ui.add.game.GameListDetailsActivity;
import com.lannovik.dida.droid.util.DidaLoginUtils;
import com.lannovik.dida.droid.util.DidaTimeUtils;
import com.lannovik.dida.droid.util.ViewHolder;

/**
 * 功能: Game生命Adapter
 */

public class GameLifeAdapter extends BaseListAdapter<ClubTimeLine> {

    public GameLifeAdapter(Activity context, int itemViewId) {
        super(context, itemViewId);
    }

    /**
     * Binds one ClubTimeLine to a recycled row. Even positions use the left half and odd positions
     * use the right, so position 3 gives 3 % 2 = 1 and shows the right half with the left one
     * gone.
     */
    @Override
    protected void getConverView(int position, ViewHolder holder, final ClubTimeLine item) {
        //部分控件初始化
        final RelativeLayout rlLeft = holder.getView(R.id.rl_game_life_item_left);
        final RelativeLayout rlRight = holder.getView(R.id.rl_game_life_item_right);

        // These three views are taken from the chosen half only, so every write below leaves the
        // hidden half's content as it was.
        final View rlContent;
        final ImageView viewpoint;
        final TextView tvTime;
        //奇偶判定
        if (position % 2 == 0) {
            rlLeft.setVisibility(View.VISIBLE);
            rlRight.setVisibility(View.GONE);
            rlContent = holder.getView(R.id.rl_game_life_item_left_content);
            viewpoint = holder.getView(R.id.v_game_life_item_left_point);
            tvTime = holder.getView(R.id.tv_game_life_item_left_time);
        } else {
            rlLeft.setVisibility(View.GONE);
            rlRight.setVisibility(View.VISIBLE);
            rlContent = holder.getView(R.id.rl_game_life_item_right_content);
            viewpoint = holder.getView(R.id.v_game_life_item_right_point);
            tvTime = holder.getView(R.id.tv_game_life_item_right_time);
        }

        // The three content sections are looked up inside the chosen half's content view. For
        // sources 1 and 2, one of them is made visible and the other two are hidden.
        final RelativeLayout rlTypeTxt = (RelativeLayout) rlContent.findViewById(R.id.rl_type_txt);
        final RelativeLayout rlTypeTeam = (RelativeLayout) rlContent.findViewById(R.id.rl_type_team);
        final LinearLayout llTypeGame = (LinearLayout) rlContent.findViewById(R.id.ll_type_game);

        // With a null item, only the half switch above applies, and time and section views keep
        // their previous state.
        if (null != item) {
            //时间
            tvTime.setText(DidaTimeUtils.getDateFormat(item.getSysCreateDate(), "yyyy-MM-dd"));
            // The time label is made visible again on every bind because source 0 hides it and
            // this row may be reused.
            tvTime.setVisibility(View.VISIBLE);
            //内容
            switch (item.getSource()) {
                // Source 0 hides both halves and the time, so nothing from either side shows. The
                // name is still written into the hidden text view.
                case 0:
                    //整行隐藏
                    rlTypeTxt.setVisibility(View.GONE);
                    llTypeGame.setVisibility(View.GONE);
                    rlTypeTeam.setVisibility(View.GONE);
                    viewpoint.setImageResource(R.drawable.circle01);
                    TextView tvContext = (TextView) rlTypeTxt.findViewById(R.id.tv_type_txt_content);
                    tvContext.setText(item.getName());

                    tvTime.setVisibility(View.GONE);
                    rlLeft.setVisibility(View.GONE);
                    rlRight.setVisibility(View.GONE);

                    break;
                case 1:
                    //文字类型Item
                    rlTypeTxt.setVisibility(View.VISIBLE);
                    // Each handled source sets all three sections' visibility, since a reused row
                    // may still show another source's section.
                    llTypeGame.setVisibility(View.GONE);
                    rlTypeTeam.setVisibility(View.GONE);
                    viewpoint.setImageResource(R.drawable.circle01);
                    TextView tvContent = (TextView) rlTypeTxt.findViewById(R.id.tv_type_txt_content);
                    // The user name and the entry name are joined with no separator between them.
                    tvContent.setText(item.getUserName()+ item.getName());

                    tvContent.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The click acts only when the name equals that exact literal, and
                            // then opens the contact detail for the target id. For any other name,
                            // the tap does nothing.
                            if(item.getName().equals("加入俱乐部")){
                               DidaLoginUtils.gotoContactDetailActivity(getActivity(),item.getTargetId());
                            }
                        }
                    });

                    break;
                case 2:
                    //每个游戏类型Item
                    rlTypeTxt.setVisibility(View.GONE);
                    // Only the game section shows. Its label and dot come from the ext switch
                    // below.
                    llTypeGame.setVisibility(View.VISIBLE);
                    rlTypeTeam.setVisibility(View.GONE);
                    TextView tvDes = (TextView) llTypeGame.findViewById(R.id.tv_type_game_des);
                    TextView tvTitle = (TextView) llTypeGame.findViewById(R.id.tv_type_game_title);
                    TextView tvContentTime = (TextView) llTypeGame.findViewById(R.id.tv_type_game_time);

                    //不同类型的处理
                    tvTitle.setText(item.getName());
                    // The card time is shown down to the minute, while the side label above shows
                    // only the date.
                    tvContentTime.setText(DidaTimeUtils.getDateFormatYearToMinute(item.getBeginTime()));
                    // Ext picks the label, the timeline dot and the destination. Ext 0 and 2
                    // open GameListDetailsActivity, and ext 3 and 4 open GameDetailsActivity; all pass
                    // the target id under "param_game_id". Any other value sets nothing beyond
                    // title and time.
                    switch (item.getExt()) {
                        case 0:
                            tvDes.setText("队内训练");
                            viewpoint.setImageResource(R.drawable.circle01);
                            tvTitle.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(getActivity(), GameListDetailsActivity.class);
                                    intent.putExtra("param_game_id", item.getTargetId());
                                    getActivity().startActivity(intent);
                                }
                            });

                            break;
                        case 2:
                            tvDes.setText("公开球局");
                            viewpoint.setImageResource(R.drawable.circle02);
                            //点击跳转
                            tvTitle.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(getActivity(), GameListDetailsActivity.class);
                                    intent.putExtra("param_game_id", item.getTargetId());
                                    getActivity().startActivity(intent);
                                }
                            });

                            break;
                        case 3:
                            tvDes.setText("比赛");
                            viewpoint.setImageResource(R.drawable.circle03);
                            tvTitle.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(getActivity(), GameDetailsActivity.class);
                                    intent.putExtra("param_game_id", item.getTargetId());
                                    getActivity().startActivity(intent);

                                }
                            });

                            break;
                        case 4:
                            tvDes.setText("约队");
                            viewpoint.setImageResource(R.drawable.circle04);
                            //点击跳转
                            tvTitle.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(getActivity(), GameDetailsActivity.class);
                                    intent.putExtra("param_game_id", item.getTargetId());
                                    getActivity().startActivity(intent);
                                }
                            });
                            break;
                        default:
                            break;
                    }
                    break;
                // Any other source leaves the section visibilities and the dot as they were from
                // the row's last binding.
                default:
                    break;
            }


        }

    }
}
