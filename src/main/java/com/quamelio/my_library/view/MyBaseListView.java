/*
 * A ListView measured with an AT_MOST height of Integer.MAX_VALUE >> 2. It therefore grows to the
 * total height of all its rows instead of scrolling.
 */
package com.quamelio.my_library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * @ClassName: MyBaseListView
 * @Description: 放在ScrollView中的ListView：高度取所有行的总高度，全部行都显示出来
 */
public class MyBaseListView extends ListView {

	public MyBaseListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The shift keeps the size inside the bits a MeasureSpec leaves beside its mode bits.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
