/*
 * Shows album photos in a three-column grid with a checkbox on each cell and keeps a selection
 * list capped at addPicturesMaxAmount. Every cell click goes through PictureOnClickListener, which
 * toggles the checkbox, updates selectList and the item's selected flag, and reports the new count
 * through Callback. The host reads the result through getSelectPhotosList.
 */
package com.lannovik.dida.droid.album;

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
import com.lannovik.dida.droid.util.DidaDialogUtils;
import com.lannovik.dida.droid.util.DidaTelephonyUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 在gridview中展示图片,并判断点击图片时是否能够多选图片
 * 
 * @ClassName: AlbumAdapter
 */
public class AlbumAdapter extends BaseAdapter {
	// 当前列表中的所有图片数据
	private List<PhotoUpImageItem> list;
	// 当前实例的上下文
	private Context context;
	/**
	 * Inflater built once from the constructor's context and reused for every new cell.
	 */
	private LayoutInflater layoutInflater;
	/**
	 * Items in the order they were chosen; getView derives each checkbox state from membership
	 * here, so recycled cells show the right state.
	 */
	private ArrayList<PhotoUpImageItem> selectList;
	// 接口对象
	private Callback callback;
	// 控件布局持有者
	private Holder holder;
	/** 添加图片最多选择照片数量 */
	private int addPicturesMaxAmount;

	/**
	 * 回调状态
	 */
	public interface Callback {
		/**
		 * Receives the selection size after each successful select or deselect, not after a
		 * refused one.
		 */
		public void setCurrentChooseNum(int currentNum);
	}

	/**
	 * The selection starts empty, and the given list is kept as passed, not copied.
	 */
	public AlbumAdapter(List<PhotoUpImageItem> list, Context context, int addPicturesMaxAmount, Callback callback) {
		this.callback = callback;
		this.list = list;
		this.context = context;
		this.addPicturesMaxAmount = addPicturesMaxAmount;
		layoutInflater = LayoutInflater.from(context);
		selectList = new ArrayList<PhotoUpImageItem>();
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
		// Cell side is (display width − 10 dp) / 3, recomputed on each call. For example, a 1080
		// px display at 3x density gives (1080 − 30) / 3 = 350 px.
		final int width = (DidaTelephonyUtils.getDeviceDisplayWidth(App.getInstance().getContext()) - DidaTelephonyUtils.dp2px(App.getInstance().getContext(), 10.0F)) / 3;
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.grid_item_album_image_view, parent, false);
			holder = new Holder();
			holder.imageView = (SimpleDraweeView) convertView.findViewById(R.id.image_item);
			// Reuses the layout's params when present, otherwise creates them, then forces a
			// square of the computed side.
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) holder.imageView.getLayoutParams();
			if (params == null) {
				params = new FrameLayout.LayoutParams(width, width);
			}
			params.width = width;
			params.height = width;
			holder.imageView.setLayoutParams(params);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.check_item);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		final String path = list.get(position).getImagePath();
		// The image file is loaded at the cell size rather than at full resolution.
		ImageLoader.getInstance().display(holder.imageView, new File(path), width, width, false);

		// A new listener on each bind ties this position to this cell's checkbox, so a recycled
		// cell never acts for its old position.
		convertView.setOnClickListener(new PictureOnClickListener(holder.checkBox, position, callback));
		// Checked state comes from selectList membership because the checkbox view itself is
		// reused across positions.
		if (selectList != null && selectList.contains(list.get(position))) {
			holder.checkBox.setChecked(true);
		} else {
			holder.checkBox.setChecked(false);
		}
		return convertView;
	}

	/**
	 * 点击图片时切换选中状态,超过最多数量时提示
	 */
	private class PictureOnClickListener implements View.OnClickListener {
		private Callback callback;
		private CheckBox checkBox;
		int position;

		public PictureOnClickListener(CheckBox checkBox, int position, Callback callback) {
			this.callback = callback;
			this.checkBox = checkBox;
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// Deselecting always succeeds: the box is unchecked, the item is removed and its flag
			// cleared, and the new count is reported.
			if (checkBox.isChecked()) {
				checkBox.setChecked(false);
				if (selectList != null && list != null) {
					selectList.remove(list.get(position));
					list.get(position).setSelected(false);
					callback.setCurrentChooseNum(selectList.size());
				}
			} else {
				// At the cap, the tap is refused and a dialog shows the formatted cap; for
				// example, with 9 chosen and a cap of 9, a tenth tap only shows the alert.
				if (selectList != null && selectList.size() >= addPicturesMaxAmount) {
					String maxFormat = App.getInstance().getContext().getString(R.string.album_adapter_max_selected_pictures_amount);
					String maxPicturesAmount = String.format(maxFormat, addPicturesMaxAmount);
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
	 * 返回选中的相册图片集合
	 */
	public ArrayList<PhotoUpImageItem> getSelectPhotosList() {
		// Returns the live selection list, so later taps keep changing what the caller holds.
		return selectList;
	}

	class Holder {
		SimpleDraweeView imageView;
		CheckBox checkBox;
	}
}
