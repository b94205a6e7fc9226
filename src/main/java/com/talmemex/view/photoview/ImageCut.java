/*
 * An ImageView subclass that keeps the three standard view constructors, so it can be built in
 * code or inflated from layout XML, with or without a default style.
 */
package com.talmemex.view.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 裁剪图片用的图片控件（CutPicActivity的字段类型），目前就是一个普通的ImageView
 */
public class ImageCut extends ImageView {

	public ImageCut(Context context) {
		super(context);
	}

	public ImageCut(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ImageCut(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
