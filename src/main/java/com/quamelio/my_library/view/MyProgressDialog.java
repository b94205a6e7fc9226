/*
 * A dialog using the MyDialog style and the myprogressdialog layout, whose text view shows the
 * message given to the constructor. Touches outside the dialog don't dismiss it.
 */
package com.quamelio.my_library.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.quamelio.my_library.R;

/**
 * @ClassName: MyProgressDialog
 * @Description: 自定义的进度对话框（布局myprogressdialog）：转圈和一行提示文字，点对话框外不关闭
 */
public class MyProgressDialog extends Dialog {

	public MyProgressDialog(Context context, String msg) {
		super(context, R.style.MyDialog);
		setContentView(R.layout.myprogressdialog);
		((TextView) findViewById(R.id.define_progress_msg)).setText(msg);
		setCanceledOnTouchOutside(false);
	}
}
