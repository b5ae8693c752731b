/*
 * Builds the rows of a voice club search. Each Club item's getType picks the row kind: 1 gives a
 * hint or status row, 2 gives the recognised speech text, and 3 gives a club card whose background
 * image opens ClubDetailActivity. getView inflates a new view on every call and uses convertView
 * only for unknown types, which get it back unchanged. getConverView has an empty body, so all
 * binding happens in getView. The TextView of the speech-text row is kept in a field and exposed
 * through getTextView.
 */
package com.lannovik.dida.droid.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.activity.ClubDetailActivity;
import com.lannovik.dida.droid.app.BaseListAdapter;
import com.lannovik.dida.droid.bean.Club;
import com.lannovik.dida.droid.thirdplatform.fresco.ImageLoader;
import com.lannovik.dida.droid.util.ViewHolder;

/**
 * 语音搜索俱乐部
 */
public class SearchVoiceClubAdapter extends BaseListAdapter<Club> {

    /**
     * Set to the voice-text view of the most recently built type-2 row and overwritten each time
     * such a row is built. It stays null until the first one is built.
     */
    private TextView textView;

    public SearchVoiceClubAdapter(Activity context, int layout) {
        super(context, layout);
    }

    @Override
    protected void getConverView(int position, ViewHolder holder, Club item) {

    }

    @Override
    public int getCount() {
        return super.getCount();
    }

    /**
     * A new Holder is made for each getView call and never attached to the view, so it only groups
     * the lookups of that one call.
     */
    static class Holder {

        TextView title;
        TextView text;
        TextView voiceText;

        private SimpleDraweeView sdvBackground;
        private SimpleDraweeView sdvLogo;
        private TextView tvName;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder = new Holder();
        Club club = getItem(position);

        View view;
        // 1=提示，2=语音文字，3=俱乐部
        switch (club.getType()) {
            case 1:

                view = LayoutInflater.from(getActivity()).inflate(R.layout.item_search_voice, null);
                holder.title = (TextView) view.findViewById(R.id.title);
                holder.text = (TextView) view.findViewById(R.id.text);
                boolean textIsVisible = false;
                // Position 0 always shows the example phrase, whatever its voiceState. Other
                // positions pick the message from voiceState 1, 2 or 3.
                if (position == 0) {
                    holder.title.setText("请您这样说：");
                    holder.title.setTextSize(14);
                    holder.text.setText("火星篮球篮球俱乐部");
                    holder.text.setTextSize(20);
                    textIsVisible = true;
                } else {
                    if (club.getVoiceState() == 1) {
                        holder.title.setText("抱歉，没有听清");
                        holder.title.setTextSize(20);
                        holder.text.setText("尝试提高音量，语速保持适中");
                        holder.text.setTextSize(14);
                        textIsVisible = true;
                    } else if (club.getVoiceState() == 2) {
                        holder.title.setText("网络有问题");
                        holder.title.setTextSize(20);
                        holder.text.setText("请检查后重试");
                        holder.text.setTextSize(14);
                        textIsVisible = true;
                    } else if (club.getVoiceState() == 3) {
                        holder.title.setText("没有搜索到俱乐部");
                        holder.title.setTextSize(20);
                        textIsVisible = false;
                    }
                }
                // Visibility and colors are applied after the branches, so every hint and status
                // row, position 0 included, gets a gray second line and a black title.
                holder.text.setVisibility(textIsVisible ? View.VISIBLE : View.GONE);
                holder.text.setTextColor(getActivity().getResources().getColor(R.color.color_gray_wallet));
                holder.title.setTextColor(getActivity().getResources().getColor(R.color.black));
                break;
            case 2:
                view = LayoutInflater.from(getActivity()).inflate(R.layout.item_search_voice_text, null);
                holder.voiceText = (TextView) view.findViewById(R.id.voice_text);
                holder.voiceText.setText(club.getVoice());
                // Only the last inflated speech-text row is reachable through getTextView.
                textView = holder.voiceText;
                break;
            case 3:
                view = LayoutInflater.from(getActivity()).inflate(R.layout.list_item_club, null);
                holder.sdvBackground = (SimpleDraweeView) view.findViewById(R.id.sdv_background);
                holder.sdvLogo = (SimpleDraweeView) view.findViewById(R.id.sdv_logo);
                holder.tvName = (TextView) view.findViewById(R.id.tv_club_name);

                // A null URL skips loading and leaves the view's layout default; the logo below
                // follows the same rule.
                if (club.getGroupPictureUrl() != null) {
                    ImageLoader.getInstance().display(holder.sdvBackground, club.getGroupPictureUrl());
                }

                if (club.getPictureUrl() != null) {
                    //加载俱乐部图标
                    ImageLoader.getInstance().displayPortrait(holder.sdvLogo, club.getPictureUrl());
                }

                holder.tvName.setText(club.getName());

                holder.sdvBackground.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The item is read again at click time, so the tap uses whatever the
                        // adapter holds at this position then. A null item does nothing.
                        Club item = getItem(position);
                        if (item != null) {
                            Intent intent = new Intent(getActivity(), ClubDetailActivity.class);
                            intent.putExtra(ClubDetailActivity.PARAM_CLUB_ID, item.getId());
                            getActivity().startActivity(intent);
                        }
                    }
                });
                break;
            default:
                // Unknown types return the view the list passed in, without binding anything to
                // it.
                view = convertView;
                break;
        }

        return view;
    }

    /**
     * Returns the view stored when a type-2 row was last built, or null if none has been built.
     */
    public TextView getTextView() {
        return textView;
    }
}
