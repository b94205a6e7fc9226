/*
 * A popup menu with four clickable rows, each sending clicks to the same listener, so the caller
 * tells them apart by view id. The window wraps its content, takes focus and has a transparent
 * background. A touch released above the top of the ll_down view closes it.
 */
package com.talmemex.activity.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.talmemex.R;

public class DownPopMenu extends PopupWindow {

	private View mMenuView;
	private LinearLayout ll_group,ll_add,ll_voice,ll_help;

	@SuppressLint("InflateParams")
	public DownPopMenu(FragmentActivity context, View.OnClickListener itemsOnClick) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The view is inflated without a parent because the popup becomes its container through
		// setContentView.
		mMenuView = inflater.inflate(R.layout.down_menu_pop, null);
		
		ll_group = (LinearLayout)mMenuView.findViewById(R.id.ll_group_chat_menu);
		ll_add = (LinearLayout)mMenuView.findViewById(R.id.ll_add_menu);
		ll_voice = (LinearLayout)mMenuView.findViewById(R.id.ll_voice_menu);
		ll_help = (LinearLayout) mMenuView.findViewById(R.id.ll_help_menu);
		ll_help.setOnClickListener(itemsOnClick);
		ll_group.setOnClickListener(itemsOnClick);
        ll_add.setOnClickListener(itemsOnClick);
        ll_voice.setOnClickListener(itemsOnClick);
		// 设置弹出窗体的View
		this.setContentView(mMenuView);
		// 设置弹出窗体的宽
		this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体的高
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体可点击
		this.setFocusable(true);
		// 实例化一个透明的ColorDrawable
		ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
		// mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
		mMenuView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// getTop is read on every touch, so the threshold follows the layout as it is laid
				// out at that moment.
				int height = mMenuView.findViewById(R.id.ll_down).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				// Returning true consumes every touch on the content view, including those that do
				// not dismiss it.
				return true;
			}
		});

	}

}
