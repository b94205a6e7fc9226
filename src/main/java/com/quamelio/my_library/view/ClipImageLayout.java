/*
 * Draws a bitmap through a transform matrix under a fixed square frame, lets the user drag and
 * pinch-zoom it, and copies the framed part into a new bitmap. onSizeChanged places the frame, and
 * fitToFrame scales and centres the image to the smallest scale that covers the frame. The drag
 * and scale gestures post-translate or post-scale the shared matrix, and keepFrameCovered then
 * shifts the image back so no part of the frame is left uncovered. clip replays the same matrix
 * onto a frame-sized canvas, so its result matches what is shown inside the frame.
 */
package com.quamelio.my_library.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.RelativeLayout;

/**
 * @ClassName: ClipImageLayout
 * @Description: 头像裁剪：图片可拖动、双指缩放，中间一个固定的正方形框（左右各留20dp），框始终被图片盖满；
 *               clip()裁出框内的图，可在后台线程调用
 */
public class ClipImageLayout extends RelativeLayout {

	/** 框离左右两边的距离（dp） */
	private static final int FRAME_MARGIN_DP = 20;

	/**
	 * Maps bitmap pixels to view coordinates. It is shared by onDraw, clip and both gesture
	 * handlers.
	 */
	private final Matrix mMatrix = new Matrix();

	private final Paint mBitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

	private final Paint mShadePaint = new Paint();

	private final Paint mFramePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private final RectF mFrame = new RectF();

	private final ScaleGestureDetector mScaleDetector;

	private Bitmap mBitmap;

	/** 盖满框所需的最小缩放 */
	private float mMinScale = 1f;

	private boolean mDragging;

	private float mLastX, mLastY;

	public ClipImageLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// ViewGroups skip onDraw by default. This call turns it on so the image, the shade and the
		// frame get drawn.
		setWillNotDraw(false);
		mShadePaint.setColor(0xAA000000);
		mFramePaint.setColor(0xFFFFFFFF);
		mFramePaint.setStyle(Paint.Style.STROKE);
		mFramePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// Clamps each step so the total scale never falls below mMinScale. At scale 2 with
				// a minimum of 1.5, a pinch factor of 0.5 becomes max(0.5, 0.75) = 0.75, which
				// lands exactly on 1.5. Zooming in is not limited.
				float factor = Math.max(detector.getScaleFactor(), mMinScale / getScale());
				mMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				keepFrameCovered();
				invalidate();
				return true;
			}
		});
	}

	/** 设置要裁剪的图片，缩放到正好盖满框并居中 */
	public void setBitmap(Bitmap bitmap) {
		mBitmap = bitmap;
		fitToFrame();
		invalidate();
	}

	/** 裁出框内的图，大小与框相同 */
	public Bitmap clip() {
		// Draws with a copy of the current transform instead of the shared matrix.
		Matrix matrix = new Matrix(mMatrix);
		// The output is frame-sized and is returned blank when no bitmap is set. Translating by
		// the frame's top-left corner moves that corner to the output's origin.
		Bitmap out = Bitmap.createBitmap(Math.round(mFrame.width()), Math.round(mFrame.height()), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out);
		canvas.translate(-mFrame.left, -mFrame.top);
		if (mBitmap != null) {
			canvas.drawBitmap(mBitmap, matrix, mBitmapPaint);
		}
		return out;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		float margin = FRAME_MARGIN_DP * getResources().getDisplayMetrics().density;
		// The frame is a square on the shorter side minus a margin on each side. A 1080x1920 view
		// at density 3 has a margin of 60, giving size 960 with left 60 and top 480.
		float size = Math.min(w, h) - 2 * margin;
		mFrame.set((w - size) / 2, (h - size) / 2, (w + size) / 2, (h + size) / 2);
		// Refits on every size change, which discards any pan or zoom the user made.
		fitToFrame();
	}

	private void fitToFrame() {
		if (mBitmap == null || mFrame.isEmpty()) {
			return;
		}
		// Takes the larger of the two ratios so both sides cover the frame. A 480x960 bitmap in a
		// 960 frame gives max(2, 1) = 2, so the width fills the frame and the height overflows to
		// 1920.
		mMinScale = Math.max(mFrame.width() / mBitmap.getWidth(), mFrame.height() / mBitmap.getHeight());
		mMatrix.setScale(mMinScale, mMinScale);
		mMatrix.postTranslate(mFrame.centerX() - mBitmap.getWidth() * mMinScale / 2,
				mFrame.centerY() - mBitmap.getHeight() * mMinScale / 2);
	}

	private float getScale() {
		float[] values = new float[9];
		mMatrix.getValues(values);
		// The matrix only ever holds a uniform scale plus a translation, so the x scale is the
		// zoom level.
		return values[Matrix.MSCALE_X];
	}

	/** 平移图片，使框内没有空白 */
	private void keepFrameCovered() {
		RectF image = new RectF(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
		mMatrix.mapRect(image);
		// Pulls back whichever edge has moved inside the frame. The scale is kept at or above
		// mMinScale, so at most one edge per axis can be inside.
		float dx = image.left > mFrame.left ? mFrame.left - image.left
				: image.right < mFrame.right ? mFrame.right - image.right : 0;
		float dy = image.top > mFrame.top ? mFrame.top - image.top
				: image.bottom < mFrame.bottom ? mFrame.bottom - image.bottom : 0;
		mMatrix.postTranslate(dx, dy);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mBitmap != null) {
			canvas.drawBitmap(mBitmap, mMatrix, mBitmapPaint);
		}
		// Four rectangles shade the area around the frame without covering it, and then the frame
		// outline is stroked.
		canvas.drawRect(0, 0, getWidth(), mFrame.top, mShadePaint);
		canvas.drawRect(0, mFrame.bottom, getWidth(), getHeight(), mShadePaint);
		canvas.drawRect(0, mFrame.top, mFrame.left, mFrame.bottom, mShadePaint);
		canvas.drawRect(mFrame.right, mFrame.top, getWidth(), mFrame.bottom, mShadePaint);
		canvas.drawRect(mFrame, mFramePaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mBitmap == null) {
			return super.onTouchEvent(event);
		}
		// The scale detector sees every event first. Single-finger moves pan only while no pinch
		// is running.
		mScaleDetector.onTouchEvent(event);
		if (event.getActionMasked() == MotionEvent.ACTION_MOVE && event.getPointerCount() == 1
				&& !mScaleDetector.isInProgress()) {
			// The first move after a reset only records the position. This stops the image jumping
			// from a point left over from an earlier gesture or from a second finger.
			if (mDragging) {
				mMatrix.postTranslate(event.getX() - mLastX, event.getY() - mLastY);
				keepFrameCovered();
				invalidate();
			}
			mDragging = true;
			mLastX = event.getX();
			mLastY = event.getY();
		} else if (event.getActionMasked() != MotionEvent.ACTION_MOVE) {
			// 按下、抬起或手指数变化时重新开始拖动
			mDragging = false;
		}
		// Consumes every event while a bitmap is set, so the rest of the move stream keeps
		// arriving.
		return true;
	}
}
