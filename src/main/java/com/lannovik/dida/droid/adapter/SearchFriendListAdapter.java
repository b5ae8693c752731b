/*
 * Fills one NearbyPerson row of a friend-search list: getConverView receives the row's ViewHolder
 * and the item, looks up the child views, and sets each from the person's data. The certification
 * badge, the name capped at NAME_MAX_LENGTH characters with a separate ellipsis view, and the
 * level text are reset on every call, so a reused row never keeps the previous person's state. The
 * level comes from the first tag only, and height and weight are shown with unit strings from
 * resources.
 */
package com.lannovik.dida.droid.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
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
 * 搜索球友列表适配器
 */
public class SearchFriendListAdapter extends BaseListAdapter<NearbyPerson> {
    /**
     * Names longer than this are cut. A 20-character name shows characters 0 to 14, and
     * tvEllipsize becomes visible. A name of exactly 15 characters is shown whole.
     */
    private static final int NAME_MAX_LENGTH = 15;
    //用户头像框颜色
    private static final int PORTRAIT_BORDER_COLOR = 0xfffafafa;

    public SearchFriendListAdapter(Activity context, int resID) {
        super(context, resID);
    }

    @Override
    protected void getConverView(int position, ViewHolder holder, NearbyPerson item) {
        SimpleDraweeView ivPortrait = holder.getView(R.id.sdv_search_friend_item_Portrait);
        ImageView ivCertified = holder.getView(R.id.ivCertified);
        TextView tvName = holder.getView(R.id.tvDisplayName);
        TextView tvEllipsize = holder.getView(R.id.tvEllipsize);
        TextView tvBasketballLevel = holder.getView(R.id.tvBasketballLevel);
        TextView tvHeight = holder.getView(R.id.tv_user_height);
        TextView tvWeight = holder.getView(R.id.tv_user_weight);

        //认证类型为4时显示认证标签
        if (4 == item.getVerifyType()) {
            ivCertified.setVisibility(View.VISIBLE);
        } else {
            ivCertified.setVisibility(View.GONE);
        }

        //加载头像
        ImageLoader.getInstance().displayPortrait(ivPortrait, item.getPictureUrl());

        //过长省略缩写
        if (item.getDisplayName().length() > NAME_MAX_LENGTH) {
            // substring(0, NAME_MAX_LENGTH) keeps the first 15 characters; the cut-off marker is a
            // separate view rather than text added to the name.
            tvName.setText(item.getDisplayName().substring(0, NAME_MAX_LENGTH));
            tvEllipsize.setVisibility(View.VISIBLE);
        } else {
            tvName.setText(item.getDisplayName());

            // The marker must be hidden explicitly, or a reused row that held a long name would
            // keep showing it next to a short one.
            tvEllipsize.setVisibility(View.GONE);
        }
        List<FriendSportsTag> tagslist = item.getTags();
        // A null tag list skips the level line entirely, so tvBasketballLevel stays empty rather
        // than keeping a recycled row's text.
        tvBasketballLevel.setText("");
        if (tagslist != null) {
            Iterator<FriendSportsTag> iterator = tagslist.iterator();
            while (iterator.hasNext()) {
                FriendSportsTag friendSportsTag = iterator.next();
                // A level name that is null, empty or only whitespace falls back to the default
                // level string, so a tag always produces visible level text.
                if (friendSportsTag.getLevelName() != null && !TextUtils.isEmpty(friendSportsTag.getLevelName().trim())) {
                    tvBasketballLevel.setText(friendSportsTag.getLevelName());
                } else {
                    tvBasketballLevel.setText(App.getInstance().getString(R.string.str_levelName_default));
                }
                // The loop ends after the first element, so only the first tag decides the level.
                // An empty list leaves the text cleared above.
                break;
            }

        }

        // The height value is joined to the str_height_cm resource text with plain string
        // concatenation; the next line does the same for weight.
        tvHeight.setText(item.getHeight() + App.getInstance().getString(R.string.str_height_cm));

        tvWeight.setText(item.getWeight() + App.getInstance().getString(R.string.str_weight_kg));
    }
}
