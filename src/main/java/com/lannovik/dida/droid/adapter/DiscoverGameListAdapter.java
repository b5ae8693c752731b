/*
 * Backs a list of games with no padding, filled by setListData and appendListData and trimmed by
 * removeData. getView binds the picture, name, address, time label and two badges through a
 * ViewHolder stored in each row's tag. Each row container also carries its Game as a tag. onClick
 * reads that tag back to open GameDetailsActivity with the game's id.
 */
package com.lannovik.dida.droid.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lannovik.dida.droid.ui.add.game.GameDetailsActivity;
import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.bean.Game;
import com.lannovik.dida.droid.util.DidaImageUtils;
import com.lannovik.dida.droid.util.DidaTextUtils;
import com.lannovik.dida.droid.util.PicassoRoundTransformation;
import com.squareup.picasso.Picasso;

import java.util.Iterator;
import java.util.List;

public class DiscoverGameListAdapter extends BaseAdapter implements View.OnClickListener {

    private Activity activity;
    private List<Game> gameList;

    public DiscoverGameListAdapter(Activity activity,int count) {
        this.activity = activity;
    }

    /**
     * Stores the given reference as it is; a null list makes getCount return 0, so nothing is
     * drawn.
     */
    public void setListData(List<Game> listData) {
        this.gameList = listData;
        notifyDataSetChanged();
    }

    /**
     * A null list is ignored. With nothing stored yet, the given list is adopted as it is.
     * Otherwise its items are added to the end.
     */
    public void appendListData(List<Game> listData) {
        if (listData == null) {
            return;
        }
        if (this.gameList == null) {
            this.gameList = listData;
            notifyDataSetChanged();
            return;
        }
        this.gameList.addAll(listData);
        notifyDataSetChanged();
    }

    /**
     * Goes through an iterator so entries can be removed during the walk. It removes every entry
     * whose id equals the given game's id, and notifies the list after each removal.
     */
    public void removeData(Game data) {
        if (data == null || gameList == null) {
            return;
        }
        Iterator<Game> it = this.gameList.iterator();
        while (it.hasNext()) {
            Game gameActivity = it.next();
            if (gameActivity.getId() == data.getId()) {
                it.remove();
                notifyDataSetChanged();
            }
        }
    }

    @Override
    public int getCount() {
        return this.gameList == null ? 0 : this.gameList.size();
    }

    @Override
    public Object getItem(int position) {
        return this.gameList == null ? null : this.gameList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = activity.getLayoutInflater();
            convertView = inflater.inflate(R.layout.list_item_game, null);
            ViewHolder vh = new ViewHolder();
            vh.llListItemGame = (LinearLayout) convertView.findViewById(R.id.llListItemGame);
            vh.ivPortrait= (ImageView) convertView.findViewById(R.id.ivPortrait);
            vh.ivRecommend= (ImageView) convertView.findViewById(R.id.ivRecommend);
            vh.ivAdd = convertView.findViewById(R.id.ivAdd);
            vh.ivIcon = convertView.findViewById(R.id.ivIcon);
            vh.tvName= (TextView) convertView.findViewById(R.id.tvName);
            vh.tvAddress= (TextView) convertView.findViewById(R.id.tvAddress);
            vh.tvTime= (TextView) convertView.findViewById(R.id.tvTime);
            vh.llListItemGame.setOnClickListener(this);
            convertView.setTag(vh);
        }

        ViewHolder vh = (ViewHolder) convertView.getTag();
        // Reads the list directly rather than through getItem; getView is called only for
        // positions below getCount, so the list is non-null here.
        Game game= this.gameList.get(position);
        vh.llListItemGame.setTag(game);
        if (game!=null) {
            String imageUrl = game.getPictureUrl();
            // The fallback is the default portrait cropped to a circle, so it matches the round
            // transformation applied to loaded pictures. It is built again on every bind.
            BitmapDrawable bd = new BitmapDrawable(activity.getResources(),
                    DidaImageUtils.getCircleCroppedBitmap(activity, R.drawable.default_portrait));
            // With a URL, Picasso loads a picture sized to the view and rounds it. Without one,
            // any pending load on the recycled view is cancelled before the fallback is shown, so
            // an older request cannot replace it.
            if(!TextUtils.isEmpty(imageUrl)){
                Picasso.with(activity).load(imageUrl).fit().transform(new PicassoRoundTransformation()).error(bd)
                        .into(vh.ivPortrait);
            } else {
                Picasso.with(activity).cancelRequest(vh.ivPortrait);
                vh.ivPortrait.setImageDrawable(bd);
            }
            vh.tvName.setText(game.getName());
            vh.tvAddress.setText(game.getAddress());
            // The time label comes from DidaTextUtils, built from the begin date, begin time and
            // end time.
            vh.tvTime.setText(DidaTextUtils.getGameCustomDateLabel(game.getBeginDate(),game.getBeginTime(),game.getEndTime()));
            // Both branches set visibility because a recycled row keeps the state of the game it
            // showed before; the icon appears only for CATEGORY_LOOKING_FOR_GUEST_TEAM.
            if(game.getCategory() == Game.CATEGORY_LOOKING_FOR_GUEST_TEAM){
                vh.ivIcon.setVisibility(View.VISIBLE);
            }else{
                vh.ivIcon.setVisibility(View.GONE);
            }
            // INVISIBLE keeps the badge's space in the layout, so rows line up whether or not a
            // game is recommended.
            if(game.isRecommend())
                vh.ivRecommend.setVisibility(View.VISIBLE);
            else
                vh.ivRecommend.setVisibility(View.INVISIBLE);

            // The add control from the shared row layout is always hidden in this list.
            vh.ivAdd.setVisibility(View.GONE);
        }
        return convertView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.llListItemGame:{
                // The tag set in getView gives the clicked row's game, which is passed to the
                // details screen under "param_game_id".
                Game game = (Game)v.getTag();
                if(game!=null) {
                    Intent intent = new Intent(activity, GameDetailsActivity.class);
                    intent.putExtra("param_game_id", game.getId());
                    activity.startActivity(intent);
                }
                break;
            }
        }

    }

    /**
     * ivAdd and ivIcon are held as plain View because only their visibility is changed.
     */
    private static class ViewHolder {
        private LinearLayout llListItemGame;
        private ImageView ivPortrait;
        private ImageView ivRecommend;
        private TextView tvName;
        private TextView tvAddress;
        private TextView tvTime;
        private View ivAdd;
        private View ivIcon;
    }
}
