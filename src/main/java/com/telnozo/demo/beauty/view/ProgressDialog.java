/*
 * Builds a loading dialog that cannot be cancelled: an inflated layout with an animated image and
 * a message line, shown full screen. Callers then show it, dismiss it, change how it cancels, or
 * update the message. createLoadingDialog must run first, because until then mDialog and mTextMsg
 * are null and every other method does nothing.
 */
package com.telnozo.demo.beauty.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telnozo.R;

public class ProgressDialog
{


	private Dialog mDialog;

	private TextView mTextMsg;


	/**
	 * Each call inflates a fresh view tree and builds a new Dialog, overwriting both fields. A
	 * dialog created earlier can no longer be reached through this object.
	 */
	public void createLoadingDialog(Context context)
	{

		View v = LayoutInflater.from(context).inflate(
				R.layout.beauty_layout_loading_progress, null);
		LinearLayout layout = (LinearLayout) v.findViewById(R.id.beauty_ll_progress);
		ImageView spaceshipImage = (ImageView) v
				.findViewById(R.id.beauty_iv_progress_img);
		 mTextMsg = (TextView)v.findViewById(R.id.beauty_tv_msg);
		// 加载动画
		Animation animation = AnimationUtils.loadAnimation(
				context, R.anim.beauty_load_progress_animation);


		// 使用ImageView显示动画
		spaceshipImage.startAnimation(animation);

		mDialog = new Dialog(context, R.style.BeautyLoadingDialog);// 创建自定义样式dialog

		// Back-key cancel is off from creation. setCancelable can turn it back on afterwards.
		mDialog.setCancelable(false);// 不可以用“返回键”取消
		mDialog.setContentView(layout, new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));// 设置布局
	}

	public void setCancelable(boolean cancelable)
	{
		if (mDialog != null)
			mDialog.setCancelable(cancelable);
	}
	public void setCanceledOnTouchOutside(boolean canceledOnTouchOutside){
		if (mDialog != null)
			mDialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
	}

	public void show()
	{
		if (mDialog != null)
			mDialog.show();
	}

	public void dismiss()
	{
		if (mDialog != null)
			mDialog.dismiss();
	}

	public void setMsg(String text)
	{
		if(mTextMsg==null)
			return ;
		// The message row is revealed only when it is GONE, so a layout that hides it shows it
		// from the first setMsg on. An INVISIBLE row is left as it is.
		if(mTextMsg.getVisibility()==View.GONE)
			mTextMsg.setVisibility(View.VISIBLE);
		mTextMsg.setText(text);
	}

}
