/*
 * Wraps one Dialog and one PopupWindow built from layout resources for the stored context. Each
 * must be built by its init method before its setters or show methods are called, because those
 * use the field without a null check. The showing checks and dismiss methods accept an unbuilt or
 * dismissed instance.
 */
package com.lannovik.dida.droid.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.PopupWindow;

/** 自定义的dialog类 */
public class CustomDialog {
	Context context;
	Dialog dialog;
	View view;
	PopupWindow popupWindow;
	
	public CustomDialog(Context context)
	{
	  this.context=context;
	}
	public void initDialog(int dialog_style,int content_view){
	  dialog=new Dialog(context,dialog_style);
	  dialog.setContentView(content_view);
	}
	public PopupWindow getPopupWindow()
	{
	  return popupWindow;
	}
	public void setDialogCanceledOnTouchOutside(boolean cancel){//设置触摸提示框外部是否消失
	  dialog.setCanceledOnTouchOutside(cancel);
	}
	public void setDialogKeyBack(boolean cancel){//设置点击back键是否消失
	  dialog.setCancelable(cancel);
	}
	public void showDialog(){
	  dialog.show();
	}
	public boolean isDialogShowing(){
		if(dialog!=null)
		{
			return dialog.isShowing();
		}
		return false;
	}
	public void dismissDialog(){
		if(dialog!=null&&dialog.isShowing())
		{
			dialog.dismiss();
			// The reference is cleared only when the dialog was showing, so isDialogShowing then
			// returns false and initDialog must run again before showDialog.
			dialog=null;
		}
	}
	public void initPopwindow(int content_view,int animation_style,int width,int height)
	{//默认的内容发布时，写此方法显示提示框
	  // The inflated view is kept so callers can reach its child views through getPopView.
	  view=View.inflate(context, content_view, null);
	  popupWindow=new PopupWindow(view,width, height);
	  // Zero means no animation resource, so the popup keeps its default animation.
	  if(animation_style!=0){
	  	popupWindow.setAnimationStyle(animation_style);
	  }
	}
	
	public void setPopDismissListener(PopupWindow.OnDismissListener listener)
	{
		popupWindow.setOnDismissListener(listener);
	}
	
	public View getPopView(){
		return view;
	}
	public void setPopwindowCanceledOnTouchOutside(boolean cancel)
	{
	  popupWindow.setOutsideTouchable(cancel);
	  // ColorDrawable(0) is a fully transparent background, leaving the popup's look to its
	  // content view.
	  popupWindow.setBackgroundDrawable(new ColorDrawable(0));
	}
	
	public void setPopwindowKeyBack(boolean cancel){
	  popupWindow.setFocusable(cancel);
	  popupWindow.setBackgroundDrawable(new ColorDrawable(0));
	}
	public void showPopwindow(View parent,int gravity,int x,int y){
	  popupWindow.showAtLocation(parent, gravity, x, y);
	}
	public void showAsDropDown(View parent,int x,int y){
	  popupWindow.showAsDropDown(parent, x, y);
	}
	public boolean isPopwindowShowing()
	{
		if(popupWindow!=null)
		{
			return popupWindow.isShowing();
		}
		return false;
	}
	public void disMissPopwindow()
	{
		if(popupWindow!=null&&popupWindow.isShowing())
		{
			// Unlike dismissDialog, the popup reference is kept, so the same popup can be shown
			// again.
			popupWindow.dismiss();
		}
	}
}
