/*
 * Same two-button dialog as MyNewDialog, but the five-argument constructor also gives its window
 * the TYPE_SYSTEM_ALERT type so it can be shown outside an activity. That window type needs the
 * SYSTEM_ALERT_WINDOW permission. Texts, the hidden cancel button when cancelText is null, the 80%
 * width and tap forwarding to ClickListenerInterface work as in MyNewDialog. The one-argument
 * constructor sets neither texts nor window type.
 */
package com.talmemex.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.talmemex.R;

/**
 * system dialog
 */
public class MySystemDialog  extends Dialog {
	private String title; //标题
	private String content;
	private String confirmButtonText; //确认按钮
	private String cancelButtonText;  //取消按钮
	private Context context;
	/**
	 * Window of this dialog; assigned only in the five-argument constructor.
	 */
	private Window mWindow;
	
	public interface ClickListenerInterface {      
		void doConfirm();

		void doCancel();
	}

	private ClickListenerInterface clickListenerInterface;

	public MySystemDialog(Context context) {
		super(context);
		this.context=context;
	}

	public MySystemDialog(Context context, String dialogtitle,String content,String confirmText,String cancelText) {
		super(context, R.style.MyDialog);
		this.context=context;
		this.title=dialogtitle;
		this.content=content;
		this.confirmButtonText=confirmText;
		this.cancelButtonText=cancelText;

        mWindow = getWindow();//获取当前窗口对象
        // Set in the constructor, before any show(), so the dialog is created as a system alert
        // window.
        mWindow.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
	}
  
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before initView because its findViewById calls need the content view.
		setContentView(R.layout.mynewdialog);
		initView();
		super.onCreate(savedInstanceState);
	}

	/**
	 * 点击监听
	 */
	public void setClicklistener(ClickListenerInterface clickListenerInterface) {
		this.clickListenerInterface = clickListenerInterface;
	}
	

	private void initView() {
		TextView tv_title = (TextView) findViewById(R.id.tv_my_dialogtitle);
		TextView tv_content= (TextView) findViewById(R.id.tv_dialog_message);
		Button btn_ok = (Button) findViewById(R.id.bn_ok);
		Button btn_cancel = (Button) findViewById(R.id.bn_cancel);
		// A null cancel text means a single-button dialog, with the cancel button removed from the
		// layout.
		if(cancelButtonText==null){
			//只有一颗按钮时候，取消的按钮会被隐藏
			btn_cancel.setVisibility(View.GONE);
		}
		tv_title.setText(title);
		tv_content.setText(content);
		btn_ok.setText(confirmButtonText);
		btn_cancel.setText(cancelButtonText);
		btn_cancel.setOnClickListener(new clickListener());
		btn_ok.setOnClickListener(new clickListener());
		//修改dialog窗口的width为屏幕宽度的0.8
		Window dialogWindow = getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		DisplayMetrics d = context.getResources().getDisplayMetrics(); // 获取屏幕尺寸
		// Example: a 720-pixel-wide screen gives a dialog 576 pixels wide; the cast truncates any
		// fraction.
		lp.width = (int) (d.widthPixels*0.8); // 宽度设置为屏幕宽度的0.8
		dialogWindow.setAttributes(lp);
	}

	/**
	 * One listener class serves both buttons and chooses doCancel or doConfirm from the clicked
	 * view's id; setClicklistener must have been called first.
	 */
	private class clickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
			case R.id.bn_cancel:
				clickListenerInterface.doCancel();
				break;
			case R.id.bn_ok:
				clickListenerInterface.doConfirm();
				break;
			default:
				break;
			}
		}
	}

}
