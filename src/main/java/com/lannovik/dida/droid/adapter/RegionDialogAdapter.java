/*
 * Lists districts and highlights the one last tapped, matched by id, in orange, with every other
 * district in the describe colour. A tap on a row triggers a redraw, reports the district to the
 * Click listener given through setClick, and records it as the selection.
 */
package com.lannovik.dida.droid.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.app.BaseListAdapter;
import com.lannovik.dida.droid.bean.District;
import com.lannovik.dida.droid.util.ViewHolder;

public class RegionDialogAdapter extends BaseListAdapter<District>  {

 /**
  * Kept only to look up colour resources when rows are bound.
  */
 Activity activity;
 /**
  * The selected district, compared by id. It stays null until the first tap, so no row is
  * highlighted at first.
  */
 District district;

    public RegionDialogAdapter(Activity activity, int itemViewId) {
        super(activity,itemViewId);
        this.activity=activity;
    }

    private Click click;

    @Override
    protected void getConverView(final int position, ViewHolder holder, final District item) {
        TextView region  =  (TextView) holder.getView(R.id.region);
        region.setText(item.getDistrict());
        if(district!=null && district.getId()==item.getId()){
            region.setTextColor(activity.getResources().getColor(R.color.orangle));
        }else{
            region.setTextColor(activity.getResources().getColor(R.color.color_text_describe));
        }

         region.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 // setClick must have been called before any row is tapped, because the listener
                 // is used without a check; it receives the District bound to the tapped row.
                 RegionDialogAdapter.this.notifyDataSetChanged();
                 click.onClick(item);
                 district=item;

             }
         });


    }
     /**
      * Callback that receives the district the user tapped.
      */
     public interface Click{
        void onClick(District district);
     }

    public void setClick(Click click) {
        this.click = click;
    }
}
