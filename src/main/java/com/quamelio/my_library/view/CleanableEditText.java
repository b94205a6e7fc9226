/*
 * An EditText that shows a clear icon in its right compound-drawable slot only while it is focused
 * and holds text, and empties itself when a touch is released over that icon. The constructor, the
 * text watcher and focus changes all call updateClearIcon, which rewrites only the right slot and
 * keeps the other three drawables. onTouchEvent checks that the right slot is set, so a tap clears
 * the text only while the icon is shown.
 */
package com.quamelio.my_library.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.quamelio.my_library.R;

/**
 * @ClassName: CleanableEditText
 * @Description: 带清除图标的输入框：有文字且有焦点时右侧显示清除图标，点图标清空文字
 */
public class CleanableEditText extends EditText {

	private Drawable mClearDrawable;

	public CleanableEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		mClearDrawable = getResources().getDrawable(R.drawable.default_delete);
		// setCompoundDrawables draws each drawable with its own bounds, so without these bounds
		// the icon would have no size.
		mClearDrawable.setBounds(0, 0, mClearDrawable.getIntrinsicWidth(), mClearDrawable.getIntrinsicHeight());
		addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				updateClearIcon();
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// Runs once at construction, so text set from XML on an unfocused field shows no icon.
		updateClearIcon();
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		updateClearIcon();
	}

	private void updateClearIcon() {
		Drawable[] drawables = getCompoundDrawables();
		boolean show = isFocused() && length() > 0;
		setCompoundDrawables(drawables[0], drawables[1], show ? mClearDrawable : null, drawables[3]);
	}

	/** 抬起的位置落在清除图标上时清空文字 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The hit area is the icon's width measured back from the right padding edge: width 300,
		// padding 10 and icon 40 give x from 250 to 290. Only ACTION_UP is tested, so down and
		// move events still reach the superclass.
		if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
				&& event.getX() >= getWidth() - getPaddingRight() - mClearDrawable.getIntrinsicWidth()
				&& event.getX() <= getWidth() - getPaddingRight()) {
			setText("");
			return true;
		}
		return super.onTouchEvent(event);
	}
}
