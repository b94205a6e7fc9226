package com.quamelio.my_library;

/**
 * @class com.quamelio.my_library.R
 * @brief 库文件中的R文件需要手动生成
 */
public final class R {

	public static final class attr {

		public static final int checkedButton=0x7f010002;
		
		public static final int drag_edge=0x7f010003;
		
		public static final int leftEdgeSwipeOffset=0x7f010004;
		
		public static final int rightEdgeSwipeOffset=0x7f010005;
		
		public static final int topEdgeSwipeOffset=0x7f010006;
		
		public static final int bottomEdgeSwipeOffset=0x7f010007;
		
		public static final int show_mode=0x7f010008;
		
		public static final int text=0x7f010000;
		
		public static final int visible=0x7f010001;
	}
	
	public static final class color {
		
		public static final int btn_rgst_green_on=0x7f090001;
		
		public static final int gray_a7=0x7f090004;
		
		public static final int gray_line=0x7f090002;
		
		public static final int gray_line_e0=0x7f090003;
		
		public static final int white_f9=0x7f090000;
	}
	
	public static final class dimen {
		/** Default screen margins, per the Android Design guidelines. */
		public static final int activity_horizontal_margin=0x7f0a0000;
		/** Default screen margins, per the Android Design guidelines. */
		public static final int activity_vertical_margin=0x7f0a0001;
	}
	
	public static final class drawable {
		/** toast圆角矩形背景 */
		public static final int call_toast_bg=0x7f020038;
		
		public static final int default_delete=0x7f020065;
		
		public static final int default_delete_press=0x7f020066;
		
		public static final int ic_launcher=0x7f0200a7;
		
		public static final int left_delete_press=0x7f0200b8;
		/** loading页面动画 */
		public static final int loading=0x7f0200bc;
		
		public static final int progressbar1=0x7f0200f9;
		
		public static final int toast_frame=0x7f020132;
	}

	public static final class id {
		
		public static final int action_settings=0x7f0c01ad;
		/** 取消 */
		public static final int bn_cancel=0x7f0c0101;
		
		public static final int bn_ok=0x7f0c0102;
		/** 对话框提示内容 */
		public static final int tv_dialog_message=0x7f0c0100;
		
		public static final int bottom=0x7f0c001b;
		
		public static final int content=0x7f0c00ed;
		
		public static final int define_progress_msg=0x7f0c0106;
		
		public static final int iv_toast_img=0x7f0c00fd;
		/** 标题 */
		public static final int my_dialogtitle=0x7f0c00ff;

		public static final int left=0x7f0c001c;
		
		public static final int lay_down=0x7f0c001f;
		
		public static final int leftButton=0x7f0c00eb;
		
		public static final int leftDelete=0x7f0c00ec;
		/** 删除按钮的左右布局 */
		public static final int leftrightdeletView=0x7f0c00ea;

		public static final int progressBar1=0x7f0c0105;
		
		public static final int pull_out=0x7f0c0020;
		
		public static final int right=0x7f0c001d;

		public static final int top=0x7f0c001e;
		/** toast消息提示 */
		public static final int tv_toast_msg=0x7f0c00fe;
	}

	public static final class layout {
		
		/** 删除按钮布局 */
		public static final int left_right_delete_view=0x7f030026;
		
		public static final int my_toast=0x7f03002c;
		/** 自定义提示框布局 */
		public static final int mydialog=0x7f03002d;

		/** 自定义的进度对话框 */
		public static final int myprogressdialog=0x7f030030;
	}

	public static final class menu {
		public static final int main=0x7f0d0000;
	}
	
	public static final class string {
		
		public static final int action_settings=0x7f0701eb;

		public static final int app_name=0x7f0701e9;
		
		public static final int hello_world=0x7f0701ea;

		public static final int second=0x7f0701ec;
		
		public static final int unconnected=0x7f0701ed;
		
		public static final int minute=0x7f0701ee;

		public static final int loading=0x7f0701ef;

		public static final int my_dialog_sure=0x7f0701f0;

		public static final int my_dialog_cancel=0x7f0701f1;

		public static final int local_call=0x7f0701f2;

		public static final int unknown_location=0x7f0701f3;
		
		public static final int simulator=0x7f0701f4;
		
		public static final int local=0x7f0701f5;
	}

	public static final class style {
		/** Base application theme, dependent on API level. This theme is replaced
             by AppBaseTheme from res/values-vXX/styles.xml on newer devices.

            Theme customizations available in newer API levels can go in
            res/values-vXX/styles.xml, while customizations related to
            backward-compatibility can go here.
        */
		public static final int AppBaseTheme=0x7f0b0000;
		/** Application theme. */
		public static final int AppTheme=0x7f0b0001;
		/** 样式 */
		public static final int DefineprogressBarStyleSmall=0x7f0b0002;
		/** 自定义确认取消对话框 */
		public static final int MyDialog=0x7f0b0003;
	}

	public static final class styleable {
		
		public static final int RadioGroup_checkedButton=0;

		public static final int[] RadioGroup={
			0x7f010002
		};

		public static final int[] SwipeLayout={
			0x7f010003, 0x7f010004, 0x7f010005, 0x7f010006, 
			0x7f010007, 0x7f010008
		};
		
		public static final int SwipeLayout_bottomEdgeSwipeOffset=4;
		
		public static final int SwipeLayout_drag_edge=0;
		
		public static final int SwipeLayout_leftEdgeSwipeOffset=1;
		
		public static final int SwipeLayout_rightEdgeSwipeOffset=2;
		
		public static final int SwipeLayout_show_mode=5;
		
		public static final int SwipeLayout_topEdgeSwipeOffset=3;

		public static final int[] left_button={
			0x7f010001
		};
		
		public static final int left_button_visible=0;

		public static final int[] top_title={
			0x7f010000
		};
		
		public static final int top_title_text=0;
	}
}
