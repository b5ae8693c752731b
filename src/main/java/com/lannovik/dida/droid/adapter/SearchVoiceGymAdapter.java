/*
 * Builds the rows of a voice gym search. Each Gym item's getType picks the row kind: 3 gives a gym
 * card, 2 gives the recognised speech text, and 1 gives a hint or status row. A new view is
 * inflated on every getView call, and unknown types get convertView back unchanged. Gym cards show
 * distance, a reserve marker, and charge and field-type labels with icons. Distance comes from the
 * item when it is positive; otherwise it is computed from a location stored through SPUtil. The
 * constructor's type is kept only for getType, and the TextView of the latest speech-text row is
 * exposed through getTextView.
 */
package com.lannovik.dida.droid.adapter;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.app.App;
import com.lannovik.dida.droid.app.BaseListAdapter;
import com.lannovik.dida.droid.bean.Gym;
import com.lannovik.dida.droid.bean.LocationInfo;
import com.lannovik.dida.droid.thirdplatform.fresco.ImageLoader;
import com.lannovik.dida.droid.util.DidaTextUtils;
import com.lannovik.dida.droid.util.SPUtil;
import com.lannovik.dida.droid.util.ViewHolder;

public class SearchVoiceGymAdapter extends BaseListAdapter<Gym> {

    private TextView textView;
    /**
     * Set once in the constructor and read only through getType; getView ignores it.
     */
    private int type;

    public SearchVoiceGymAdapter(Activity context, int layout, int type) {
        super(context, layout);
        this.type = type;
    }

    @Override
    protected void getConverView(int position, ViewHolder holder, Gym item) {

    }

    /**
     * Made new for each getView call and not attached to the returned view.
     */
    static class Holder {

        TextView title;
        TextView text;
        TextView voiceText;

        private SimpleDraweeView sdvPortrait;
        private TextView tvGymName;
        private TextView tvGymAddress;
        private TextView tvFieldType;
        private TextView tvCharge;
        private TextView tvDistance;
        private TextView tvName;
        private TextView tvAddress;
        private View tvToReserve;
    }

    @Override
    public int getCount() {
        return super.getCount();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder = new Holder();

        View view;
        Gym item = getItem(position);
        // 1=提示，2=语音文字，3=场馆
        switch (item.getType()) {
            // Case order does not matter: each case builds its own view and ends with break.
            case 3:
                view = LayoutInflater.from(getActivity()).inflate(R.layout.list_item_gym, null);
                holder.sdvPortrait = (SimpleDraweeView) view.findViewById(R.id.sdv_gym_list_portrait);
                holder.tvName = (TextView) view.findViewById(R.id.tvName);
                holder.tvAddress = (TextView) view.findViewById(R.id.tvAddress);

                holder.tvDistance = (TextView) view.findViewById(R.id.tvDistance);
                holder.tvToReserve = view.findViewById(R.id.tvToReserve);
                holder.tvCharge = (TextView) view.findViewById(R.id.tv_charge);
                holder.tvFieldType = (TextView) view.findViewById(R.id.tv_fieldType);

                //加载封面图
                ImageLoader.getInstance().displayPortrait(holder.sdvPortrait, item.getPhoto());
                holder.tvName.setText(item.getName());
                holder.tvAddress.setText(item.getAddress());
                // A distance of zero or less means the item has none, so the distance is computed
                // from the stored location instead.
                if (item.getDistance() <= 0) {
                    double lon = 0;
                    double lat = 0;
                    LocationInfo info = SPUtil.getObject("1015", LocationInfo.class);
                    // The gym's latitude and longitude must both be above 0, and a LocationInfo
                    // must exist under key "1015". Otherwise the distance view is hidden. A gym at
                    // latitude 0, or with any negative coordinate, also hides it.
                    if (info != null && item.getLatitude() > 0 && item.getLongitude() > 0) {
                        lon = info.getLongitude();
                        lat = info.getLatitude();


                        // Adding "" turns the result of getDistanceString into the String given to
                        // setText.
                        holder.tvDistance.setText(DidaTextUtils.getDistanceString(lat, lon, item.getLatitude(), item.getLongitude()) + "");
                        holder.tvDistance.setVisibility(View.VISIBLE);
                    } else {
                        holder.tvDistance.setVisibility(View.GONE);
                    }
                } else {
                    // A positive item distance is formatted by the single-argument overload, with
                    // no lookup of the stored location.
                    holder.tvDistance.setText(DidaTextUtils.getDistanceString(item.getDistance()));
                    holder.tvDistance.setVisibility(View.VISIBLE);
                }

                // The reserve view shows only for opened gyms and is hidden otherwise.
                if (item.isOpened()) {
                    holder.tvToReserve.setVisibility(View.VISIBLE);
                } else {
                    holder.tvToReserve.setVisibility(View.GONE);
                }

                //显示收费信息
                String chargeText = null;
                Drawable chargeDraw = null;
                // 0 and every value outside 0 to 2 both map to the unknown text and icon. Each
                // branch sets both chargeText and chargeDraw, so neither is null at setBounds.
                switch (item.getCharge()) {
                    case 0:
                        chargeText = App.getInstance().getString(R.string.str_unknow);
                        chargeDraw = App.getInstance().getResources().getDrawable(R.drawable.icon_unknow);
                        break;
                    case 1:
                        chargeText = App.getInstance().getString(R.string.str_charge_free);
                        chargeDraw = App.getInstance().getResources().getDrawable(R.drawable.icon_charge_free);
                        break;
                    case 2:
                        chargeText = App.getInstance().getString(R.string.str_charge_need);
                        chargeDraw = App.getInstance().getResources().getDrawable(R.drawable.icon_charge_need);
                        break;
                    default:
                        chargeText = App.getInstance().getString(R.string.str_unknow);
                        chargeDraw = App.getInstance().getResources().getDrawable(R.drawable.icon_unknow);
                        break;
                }
                // setCompoundDrawables draws the drawable at the bounds it already has, so the
                // bounds are set first to the drawable's minimum size. Without them the icon would
                // have empty bounds.
                chargeDraw.setBounds(0, 0, chargeDraw.getMinimumWidth(), chargeDraw.getMinimumHeight());
                holder.tvCharge.setCompoundDrawables(chargeDraw, null, null, null);
                holder.tvCharge.setText(chargeText);

                // 场地类型（0=未知；1=室内；2=室外；3=室内室外；其他类型沿用收费信息）
                String fielyTypeText = chargeText;
                Drawable fielyTypeDraw = chargeDraw;
                // There is no default case. A fieldType of 5 with charge 1 leaves the free-charge
                // text and icon in tvFieldType.
                switch (item.getFieldType()) {
                    case 0:
                        fielyTypeText = App.getInstance().getString(R.string.str_unknow);
                        fielyTypeDraw = App.getInstance().getResources().getDrawable(R.drawable.icon_unknow);
                        break;
                    case 1:
                        fielyTypeText = App.getInstance().getString(R.string.str_fieldtype_indoor);
                        fielyTypeDraw = App.getInstance().getResources().getDrawable(R.drawable.icon_fieldtype_indoor);
                        break;
                    case 2:
                        fielyTypeText = App.getInstance().getString(R.string.str_fieldtype_outdoor);
                        fielyTypeDraw = App.getInstance().getResources().getDrawable(R.drawable.icon_fieldtype_outdoor);
                        break;
                    case 3:
                        fielyTypeText = App.getInstance().getString(R.string.str_fieldtype_in_and_out);
                        // Indoor-and-outdoor has its own text but uses the indoor icon.
                        fielyTypeDraw = App.getInstance().getResources().getDrawable(R.drawable.icon_fieldtype_indoor);
                        break;
                }
                // When no case matched, this is the same Drawable object as chargeDraw, and it
                // gets the same bounds again.
                fielyTypeDraw.setBounds(0, 0, fielyTypeDraw.getMinimumWidth(), fielyTypeDraw.getMinimumHeight());
                holder.tvFieldType.setCompoundDrawables(fielyTypeDraw, null, null, null);
                holder.tvFieldType.setText(fielyTypeText);

                break;
            case 2:
                view = LayoutInflater.from(getActivity()).inflate(R.layout.item_search_voice_text, null);
                holder.voiceText = (TextView) view.findViewById(R.id.voice_text);
                holder.voiceText.setText(item.getVoice());
                // Only the last inflated speech-text row is kept for getTextView.
                textView = holder.voiceText;
                break;
            case 1:
                view = LayoutInflater.from(getActivity()).inflate(R.layout.item_search_voice, null);
                holder.title = (TextView) view.findViewById(R.id.title);
                holder.text = (TextView) view.findViewById(R.id.text);

                // Position 0 is always the example-phrase hint, with a gray title and black text.
                // The status rows below use the opposite colors.
                if (position == 0) {
                    holder.title.setText("请您这样说：");
                    holder.title.setTextSize(14);
                    holder.text.setText("火星篮球场馆");
                    holder.text.setTextSize(20);
                    holder.title.setTextColor(getActivity().getResources().getColor(R.color.color_gray_wallet));
                    holder.text.setTextColor(getActivity().getResources().getColor(R.color.black));
                    holder.text.setVisibility(View.VISIBLE);
                } else {

                    // Each status branch sets its own colors and visibility. A voiceState other
                    // than 1 to 3 sets nothing, leaving the inflated layout's defaults.
                    if (item.getVoiceState() == 1) {
                        holder.title.setText("抱歉，没有听清");
                        holder.title.setTextSize(20);
                        holder.text.setText("尝试提高音量，语速保持适中");
                        holder.text.setTextSize(14);
                        holder.text.setTextColor(getActivity().getResources().getColor(R.color.color_gray_wallet));
                        holder.title.setTextColor(getActivity().getResources().getColor(R.color.black));
                        holder.text.setVisibility(View.VISIBLE);
                    } else if (item.getVoiceState() == 2) {
                        holder.title.setText("网络有问题");
                        holder.title.setTextSize(20);
                        holder.text.setText("请检查后重试");
                        holder.text.setTextSize(14);
                        holder.text.setTextColor(getActivity().getResources().getColor(R.color.color_gray_wallet));
                        holder.title.setTextColor(getActivity().getResources().getColor(R.color.black));
                        holder.text.setVisibility(View.VISIBLE);
                    } else if (item.getVoiceState() == 3) {
                        holder.title.setText("没有搜索到场馆");
                        holder.title.setTextSize(20);
                        holder.text.setTextColor(getActivity().getResources().getColor(R.color.color_gray_wallet));
                        holder.title.setTextColor(getActivity().getResources().getColor(R.color.black));
                        // The no-result state hides the second line and keeps only the title.
                        holder.text.setVisibility(View.GONE);
                    }
                }
                break;
            default:
                // Unknown types return convertView as passed, with nothing bound.
                view = convertView;
                break;
        }
        return view;
    }

    /**
     * Returns the type given to the constructor.
     */
    public int getType() {
        return type;
    }

    /**
     * Returns the voice-text view of the last built type-2 row, or null before one exists.
     */
    public TextView getTextView() {
        return textView;
    }
}
