/*
 * Fills a three-column grid of album images, each with a checkbox, and keeps the list of picked
 * items. getView sizes each cell to a third of the screen width, loads the image and attaches a
 * click listener that toggles that row's selection. The listener updates selectList and the item's
 * selected flag, then reports the new count through Callback; once addPicturesMaxAmount items are
 * chosen it refuses further picks and shows an alert. getSelectPhotosList returns the live
 * selection list itself.
 */
package com.lannovik.dida.droid.ui.album;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lannovik.dida.droid.R;
import com.lannovik.dida.droid.app.App;
import com.lannovik.dida.droid.thirdplatform.fresco.ImageLoader;
import com.lannovik.dida.droid.util.DeviceUtils;
import com.lannovik.dida.droid.util.DidaDialogUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AlbumAdapter extends BaseAdapter {
    private Callback callback;
    private LayoutInflater layoutInflater;
    private List<PhotoUpImageItem> list;
    private Context context;
    /**
     * Upper bound on the size of selectList, checked by the listener before each add.
     */
    private int addPicturesMaxAmount;

    public AlbumAdapter(List<PhotoUpImageItem> list,
                        Context context, int addPicturesMaxAmount, Callback callback) {
        super();
        this.callback = callback;
        this.list = list;
        this.context = context;
        this.addPicturesMaxAmount = addPicturesMaxAmount;
        layoutInflater = LayoutInflater.from(context);
        // selectList starts empty for each adapter; the items' selected flags are not read back
        // into it.
        selectList = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list == null ? null : list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Holder holder;
        // Cell side in pixels is the screen width minus 10 dp, divided by three. Example: a width
        // of 1080 px with 10 dp converted to 30 px gives (1080 - 30) / 3 = 350.
        int width = (DeviceUtils.getWidthPixels() -
                DeviceUtils.dp2px(App.getInstance().getContext(), 10))/3;
        if(convertView == null){
            convertView = layoutInflater.inflate(R.layout.grid_item_album_image_view, parent, false);
            holder = new Holder();
            holder.imageView = (SimpleDraweeView) convertView.findViewById(R.id.image_item);
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) holder.imageView.getLayoutParams();
            // Keeps the inflated layout's params when present and, in both cases, forces a square
            // whose side is width.
            FrameLayout.LayoutParams params = layoutParams != null ? layoutParams :
                    new FrameLayout.LayoutParams(width, width);
            params.width = width;
            params.height = width;
            holder.imageView.setLayoutParams(params);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.check_item);
            convertView.setTag(holder);
        }else{
            holder = (Holder) convertView.getTag();
        }

        String thumbnailsPath = list.get(position).getImagePath();
        // Loads the full image file at imagePath, requested at the cell size.
        ImageLoader.getInstance().display(holder.imageView, new File(thumbnailsPath), width, width, false);
        // A new listener is set on every bind so that a recycled view toggles the item at its
        // current position, not the one it showed before.
        convertView.setOnClickListener(new PictureOnClickListener(holder.checkBox, position, callback));
        // The checked state is recomputed from selectList (by equals) on each bind, since a
        // recycled view would otherwise keep the previous row's checkbox state.
        if (selectList != null && selectList.contains(list.get(position))) {
            holder.checkBox.setChecked(true);
        } else {
            holder.checkBox.setChecked(false);
        }
        return convertView;
    }

    /**
     * Stored as the cell's tag, so recycled cells reuse the found views without calling
     * findViewById again.
     */
    class Holder {
        SimpleDraweeView imageView;
        CheckBox checkBox;
    }

    /**
     * 选择要添加的图片列表
     */
    private ArrayList<PhotoUpImageItem> selectList;

    /**
     * 返回选择的图片
     */
    public ArrayList<PhotoUpImageItem> getSelectPhotosList() {
        return selectList;
    }

    /**
     * 图片选择的点击事件
     * <p/>
     * Title: PictureOnClickListener<br>
     */
    private class PictureOnClickListener implements View.OnClickListener {
        int position;
        private CheckBox checkBox;
        private Callback callback;

        public PictureOnClickListener(CheckBox checkBox, int position,
                                      Callback callback) {
            this.callback = callback;
            this.checkBox = checkBox;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // The checkbox serves as the current selection state; getView keeps it in step with
            // selectList.
            if (checkBox.isChecked()) {
                checkBox.setChecked(false);
                if (selectList != null && list != null) {
                    selectList.remove(list.get(position));
                    list.get(position).setSelected(false);
                    callback.setCurrentChooseNum(selectList.size());
                }
            } else {
                // At the limit the item is not added and an alert shows the maximum. With the
                // activity's default of 9, a tenth tap only shows the alert.
                if (selectList != null && selectList.size() >= addPicturesMaxAmount) {
                    String maxFormat = App.getInstance().getContext().getString(R.string.album_adapter_max_selected_pictures_amount);
                    String maxPicturesAmount = String.format(maxFormat, String.valueOf(addPicturesMaxAmount));
                    DidaDialogUtils.showAlertWithConfirm(context, maxPicturesAmount);
                } else {
                    checkBox.setChecked(true);
                    if (selectList != null && list != null) {
                        selectList.add(list.get(position));
                        list.get(position).setSelected(true);
                        callback.setCurrentChooseNum(selectList.size());
                    }
                }
            }
        }
    }

    /**
     * 回调，设置选择图片数量
     *
     * @Title: Callback<br>
     */
    public interface Callback {
        /**
         * Called with the new selection size after every add or remove.
         */
        void setCurrentChooseNum(int num);
    }
}
