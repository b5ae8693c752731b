/*
 * Builds the rows of a voice player search. Each NearbyPerson item's getType picks the row kind: 1
 * gives a hint or status row, 2 gives the recognised speech text, and 3 gives a player card.
 * Player cards use list_item_search_friend and fill the same fields as SearchFriendListAdapter, on
 * a newly inflated view with a rounded white background. getView inflates on every call and
 * returns convertView unchanged for unknown types. The latest speech-text view is exposed through
 * getTextView.
 */
package com.lannovik.dida.droid.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.app.App;
import com.lannovik.dida.droid.app.BaseListAdapter;
import com.lannovik.dida.droid.bean.FriendSportsTag;
import com.lannovik.dida.droid.bean.NearbyPerson;
import com.lannovik.dida.droid.thirdplatform.fresco.ImageLoader;
import com.lannovik.dida.droid.util.ViewHolder;

import java.util.Iterator;
import java.util.List;

/**
 * 语音搜索球员
 */
public class SearchVoiceMemberAdapter extends BaseListAdapter<NearbyPerson> {
    //用户名的最大长度，用于缩写名字
    private static final int NAME_MAX_LENGTH = 15;

    /**
     * Overwritten each time a type-2 row is built. It stays null until the first one is built.
     */
    private TextView textView;

    public SearchVoiceMemberAdapter(Activity context, int resID) {
        super(context, resID);
    }

    @Override
    protected void getConverView(int position, ViewHolder holder, NearbyPerson item) {

    }

    /**
     * Made new for each getView call and not stored on the view, so it only holds the lookups of
     * that call.
     */
    static class Holder {
        //用户认证标签
        private ImageView ivCertified;
        //用于显示缩写
        private TextView tvEllipsize;
        //显示篮球级别
        private TextView tvBasketballLevel;
        private RelativeLayout relativeLayout;
        //显示身高
        private TextView tvHeight;
        //显示体重
        private TextView tvWeight;

        private SimpleDraweeView ivPortrait;
        private TextView tvName;
        TextView title;
        TextView text;
        TextView voiceText;
    }

    @Override
    public int getCount() {
        return super.getCount();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder = new Holder();
        NearbyPerson person = getItem(position);

        View view;
        // 1=提示，2=语音文字，3=球员
        switch (person.getType()) {
            case 1:
                view = LayoutInflater.from(getActivity()).inflate(R.layout.item_search_voice, null);
                holder.title = (TextView) view.findViewById(R.id.title);
                holder.text = (TextView) view.findViewById(R.id.text);
                boolean textIsVisible = false;
                // Position 0 always shows the example phrase. Other positions choose their message
                // by voiceState 1, 2 or 3.
                if (position == 0) {
                    holder.title.setText("请您这样说：");
                    holder.title.setTextSize(14);
                    holder.text.setText("火星篮球");
                    holder.text.setTextSize(20);
                    textIsVisible = true;
                } else {
                    if (person.getVoiceState() == 1) {
                        holder.title.setText("抱歉，没有听清");
                        holder.title.setTextSize(20);
                        holder.text.setText("尝试提高音量，语速保持适中");
                        holder.text.setTextSize(14);
                        textIsVisible = true;
                    } else if (person.getVoiceState() == 2) {
                        holder.title.setText("网络有问题");
                        holder.title.setTextSize(20);
                        holder.text.setText("请检查后重试");
                        holder.text.setTextSize(14);
                        textIsVisible = true;
                    } else if (person.getVoiceState() == 3) {
                        holder.title.setText("没有搜索到球员");
                        holder.title.setTextSize(20);
                        textIsVisible = false;
                    }
                }
                // Visibility and colors are applied after the branches, so every hint and status
                // row gets a gray second line and a black title.
                holder.text.setVisibility(textIsVisible ? View.VISIBLE : View.GONE);
                holder.text.setTextColor(getActivity().getResources().getColor(R.color.color_gray_wallet));
                holder.title.setTextColor(getActivity().getResources().getColor(R.color.black));
                break;
            case 2:
                view = LayoutInflater.from(getActivity()).inflate(R.layout.item_search_voice_text, null);
                holder.voiceText = (TextView) view.findViewById(R.id.voice_text);
                holder.voiceText.setText(person.getVoice());
                // Only the last inflated speech-text row stays reachable through getTextView.
                textView = holder.voiceText;
                break;
            case 3:
                view = LayoutInflater.from(getActivity()).inflate(R.layout.list_item_search_friend, null);

                holder.ivPortrait = (SimpleDraweeView) view.findViewById(R.id.sdv_search_friend_item_Portrait);
                holder.ivCertified = (ImageView) view.findViewById(R.id.ivCertified);
                holder.tvName = (TextView) view.findViewById(R.id.tvDisplayName);
                holder.tvEllipsize = (TextView) view.findViewById(R.id.tvEllipsize);
                holder.tvBasketballLevel = (TextView) view.findViewById(R.id.tvBasketballLevel);
                holder.tvHeight = (TextView) view.findViewById(R.id.tv_user_height);
                holder.tvWeight = (TextView) view.findViewById(R.id.tv_user_weight);

                holder.relativeLayout = (RelativeLayout) view.findViewById(R.id.relativeLayout);
                // The rounded white background is set here in code, on top of the shared row
                // layout.
                holder.relativeLayout.setBackground(getActivity().getResources().getDrawable(R.drawable.round_background_white));
                //认证类型为4时显示认证标签
                if (4 == person.getVerifyType()) {
                    holder.ivCertified.setVisibility(View.VISIBLE);
                } else {
                    holder.ivCertified.setVisibility(View.GONE);
                }

                //加载头像
                ImageLoader.getInstance().displayPortrait(holder.ivPortrait, person.getPictureUrl());
                //过长省略缩写
                if (person.getDisplayName().length() > NAME_MAX_LENGTH) {
                    // A 20-character name shows its first 15 characters, and tvEllipsize is made
                    // visible. Names of 15 characters or fewer are shown whole, and the marker is
                    // hidden.
                    holder.tvName.setText(person.getDisplayName().substring(0, NAME_MAX_LENGTH));
                    holder.tvEllipsize.setVisibility(View.VISIBLE);
                } else {
                    holder.tvName.setText(person.getDisplayName());
                    holder.tvEllipsize.setVisibility(View.GONE);
                }

                List<FriendSportsTag> tagslist = person.getTags();
                // A null or empty tag list leaves the level view with its layout text; it is not
                // cleared, because the view has just been inflated.
                if (tagslist != null) {
                    Iterator<FriendSportsTag> iterator = tagslist.iterator();
                    while (iterator.hasNext()) {
                        FriendSportsTag friendSportsTag = iterator.next();
                        // A blank or whitespace-only level name falls back to the default level
                        // string.
                        if (friendSportsTag.getLevelName() != null && !TextUtils.isEmpty(friendSportsTag.getLevelName().trim())) {
                            holder.tvBasketballLevel.setText(friendSportsTag.getLevelName());
                        } else {
                            holder.tvBasketballLevel.setText(App.getInstance().getString(R.string.str_levelName_default));
                        }

                        // The loop ends after the first tag, so only that tag decides the level.
                        break;
                    }
                }
                // Height and weight are each joined to their unit resource text by string
                // concatenation.
                holder.tvHeight.setText(person.getHeight() + App.getInstance().getString(R.string.str_height_cm));
                holder.tvWeight.setText(person.getWeight() + App.getInstance().getString(R.string.str_weight_kg));
                break;
            default:
                // Unknown types return the passed-in convertView without binding.
                view = convertView;
                break;
        }

        return view;
    }

    /**
     * Returns the voice-text view of the most recent type-2 row, or null if none has been built.
     */
    public TextView getTextView() {
        return textView;
    }
}
