/*
 * Shows a short toast centred on the screen, built from the my_toast layout with the message
 * placed in its text view. The resource-id overload resolves the string and passes it to the
 * String overload. Each call inflates a new view and creates a new Toast.
 */
package com.quamelio.my_library.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.quamelio.my_library.R;

/**
 * @ClassName: MyToast
 * @Description: 自定义样式的提示（布局my_toast）
 */
public class MyToast {

	public MyToast() {
	}

	/** 显示字符串资源 */
	public void showToast(Context context, int resId) {
		showToast(context, context.getString(resId));
	}

	/** 显示文字 */
	public void showToast(Context context, String msg) {
		View view = LayoutInflater.from(context).inflate(R.layout.my_toast, null);
		((TextView) view.findViewById(R.id.tv_toast_msg)).setText(msg);
		Toast toast = new Toast(context);
		toast.setView(view);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
}
