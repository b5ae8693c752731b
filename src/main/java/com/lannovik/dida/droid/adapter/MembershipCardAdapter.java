/*
 * Binds each MembershipCard into a card-shaped row showing balance, gym name, card name and card
 * type name. getConverView fetches the row's views through the base ViewHolder and picks a
 * background drawable from the card's numeric type.
 */
package com.lannovik.dida.droid.adapter;

import android.app.Activity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.app.BaseListAdapter;
import com.lannovik.dida.droid.bean.MembershipCard;
import com.lannovik.dida.droid.util.ViewHolder;

public class MembershipCardAdapter extends BaseListAdapter<MembershipCard> {

    public MembershipCardAdapter(Activity activity, int itemView) {
        super(activity, itemView);
    }

    @Override
    protected void getConverView(int position, ViewHolder holder, MembershipCard data) {
        SimpleDraweeView membershipImage = (SimpleDraweeView) holder.getView(R.id.membership_image);
        TextView gymName = (TextView) holder.getView(R.id.gym_name);
        TextView sale = (TextView) holder.getView(R.id.sale);
        TextView type = (TextView) holder.getView(R.id.type);
        TextView balance = (TextView) holder.getView(R.id.balance);
        LinearLayout bg = (LinearLayout) holder.getView(R.id.bg);

        MembershipCard item = data;
        // A null item leaves the row's views as they already are.
        if (item != null) {
            balance.setText(String.valueOf(item.getBalance()));
            gymName.setText(item.getGymName());
            // Names longer than 10 characters drop to 16sp, so a 12-character name shows at 16 and
            // a 10-character one at 19. getGymName() must not be null here, because length() is
            // called on it.
            if (item.getGymName().length() > 10)
                gymName.setTextSize(16);
            else
                gymName.setTextSize(19);
            sale.setText(item.getCardName());
            type.setText(item.getCardTypeName());

            // Types 0 to 4 each map to card_bg_0 through card_bg_4. Any other type sets no
            // background, so the row keeps the one it already has.
            switch (item.getCardType()) {
                case 0:
                    bg.setBackgroundResource(R.drawable.card_bg_0);
                    break;
                case 1:
                    bg.setBackgroundResource(R.drawable.card_bg_1);
                    break;
                case 2:
                    bg.setBackgroundResource(R.drawable.card_bg_2);
                    break;
                case 3:
                    bg.setBackgroundResource(R.drawable.card_bg_3);
                    break;
                case 4:
                    bg.setBackgroundResource(R.drawable.card_bg_4);
                    break;
            }
        }
    }
}
