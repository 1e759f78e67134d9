/*
 * Stands a stock SeekBar on its side: width and height are swapped when it is measured and
 * resized, and the canvas is turned before the stock drawing. Touch Y is mapped to progress here
 * instead of by the stock code. Because the stock touch handling never runs, the listener is also
 * kept in a field, so start and stop tracking can be called around a drag.
 */
package com.obrilor.video.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/** A SeekBar standing upright: the bottom is 0, the top is the maximum. */
public class VerticalSeekBar extends SeekBar {
	private OnSeekBarChangeListener mListener = null;

	public VerticalSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
		mListener = listener;
		super.setOnSeekBarChangeListener(listener);
	}

	@Override
	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(heightMeasureSpec, widthMeasureSpec);
		// The bar is measured as a horizontal bar with the specs swapped, and then the result is
		// swapped back so the view is tall.
		setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(h, w, oldh, oldw);
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		canvas.rotate(-90);
		// After the -90 degree turn the horizontal drawing lies above the view; shifting it by the
		// height brings it back into view, with progress rising upward.
		canvas.translate(-getHeight(), 0);
		super.onDraw(canvas);
	}

	@Override
	public synchronized void setProgress(int progress) {
		super.setProgress(progress);
		// The drawing is rotated, so the thumb is placed again for the new progress.
		onSizeChanged(getWidth(), getHeight(), 0, 0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (mListener != null) {
				mListener.onStartTrackingTouch(this);
			}
			setProgressFromTouch(event);
			break;
		case MotionEvent.ACTION_MOVE:
			setProgressFromTouch(event);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			setProgressFromTouch(event);
			if (mListener != null) {
				mListener.onStopTrackingTouch(this);
			}
			break;
		}
		// Every event is consumed while the view is enabled, so the stock horizontal touch
		// handling never sees it.
		return true;
	}

	private void setProgressFromTouch(MotionEvent event) {
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		if (height > 0) {
			float fromBottom = getHeight() - getPaddingBottom() - event.getY();
			// Progress is the distance from the bottom padding edge divided by the track height,
			// clamped to 0..1 and then scaled. With a track height of 200, max 100 and a touch 50
			// px above the bottom padding, the result is round(100 * 0.25) = 25.
			int progress = Math.round(getMax() * Math.max(0, Math.min(1, fromBottom / height)));
			setProgress(progress);
		}
	}
}
