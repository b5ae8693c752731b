package com.lannovik.dida.droid.slidelistview;

/**
 * Notified when a slide item's menu opens or closes, with the item position and which side.
 */
public interface SlideItemListener {
	/**
	 * 菜单打开时的回调
	 * @param position 当前打开的item位置
	 * @param left false为左菜单，true为右菜单
	 */
	void onOpend(int position,boolean left);
	
	/**
	 * 菜单关闭时的回调
	 * @param position 当前关闭的item位置
	 * @param left false为左菜单，true为右菜单
	 */
	void onClosed(int position,boolean left);
}
