/*
 * Draws the 27 symbols of LETTERS in equal vertical cells and maps a touch's y position to one
 * cell. Each time the touched cell changes, it looks that letter up in the map and scrolls the
 * list with setSelection. mTouchIndex is shared between onTouchEvent and onDraw, and it drives the
 * highlight colour. Scrolling happens only after both setListView and setListSearchMap have been
 * called; before that, touches only highlight a letter.
 */
package com.talmemex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.talmemex.R;

import java.util.Map;

/**
 * 列表右侧的字母快速查找条（A–Z、#）：按住或滑到一个字母时，列表跳到该字母的索引行
 * （索引表为 索引字母 → 索引行位置，没有该字母时不动）。
 */
public class QuickSearchBar extends View {

	private static final String LETTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ#";

	private ListView mListView;
	private Map<String, Integer> mListSearchMap;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/** 正在按住的字母，没有时为 -1 */
	private int mTouchIndex = -1;

	public QuickSearchBar(Context context) {
		this(context, null);
	}

	public QuickSearchBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setTextAlign(Paint.Align.CENTER);
		// 12 scaled pixels are turned into pixels with scaledDensity, so the letter size follows
		// the user's font scale setting.
		mPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
	}

	public void setListView(ListView listView) {
		mListView = listView;
	}

	public void setListSearchMap(Map<String, Integer> listSearchMap) {
		mListSearchMap = listSearchMap;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// For example, a height of 540 px gives 540 / 27 = 20 px per cell.
		float cell = (float) getHeight() / LETTERS.length();
		for (int i = 0; i < LETTERS.length(); i++) {
			mPaint.setColor(getResources().getColor(i == mTouchIndex ? R.color.top_bg : R.color.act_text_color_gray));
			// Moves the baseline so the glyph is centred in its cell. With a cell of 20, i = 0,
			// ascent -11 and descent 3: y = 0 + 10 - (3 - 11) / 2 = 14.
			float y = cell * i + cell / 2 - (mPaint.descent() + mPaint.ascent()) / 2;
			canvas.drawText(LETTERS.substring(i, i + 1), getWidth() / 2f, y, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			// Scales y to a cell number and truncates it. With height 540, y = 45 gives 45 / 540 *
			// 27 = 2.25, so index 2, the letter "C".
			int index = (int) (event.getY() / getHeight() * LETTERS.length());
			// Clamps touches dragged past the view's edges. At height 540, y = -30 gives -1.5,
			// truncated to -1 and clamped to 0; y = 540 gives 27, clamped to 26, which is "#".
			index = Math.max(0, Math.min(LETTERS.length() - 1, index));
			// Moving inside the same cell does nothing, so the list is not scrolled again on every
			// move event.
			if (index != mTouchIndex) {
				mTouchIndex = index;
				selectLetter(LETTERS.substring(index, index + 1));
				invalidate();
			}
			// Returning true on ACTION_DOWN keeps the following move and up events coming to this
			// view.
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Clears the highlight. Because -1 matches no cell, the next press on the same letter
			// selects it again.
			mTouchIndex = -1;
			invalidate();
			return true;
		default:
			return super.onTouchEvent(event);
		}
	}

	/** 列表跳到该字母的索引行 */
	private void selectLetter(String letter) {
		if (mListView == null || mListSearchMap == null) {
			return;
		}
		Integer position = mListSearchMap.get(letter);
		// A letter with no index row gives null from the map, and the list stays where it is.
		if (position != null) {
			mListView.setSelection(position);
		}
	}
}
