/*
 * An empty-state panel, inflated from a layout that holds an image, a text and a retry view. The
 * constructor takes src and text from the XML and falls back to the default no-content text.
 * setImageAndText sets a caller's state and hides retry. showNetError switches to the built-in
 * image and the network-error text and shows retry, whose tap goes to the listener from
 * setOnRetryClick.
 */
package com.obrilor.fwidget.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zhadui.jl.R;

/**
 * Empty state of a list: an image and a text, taken from android:src and android:text in the
 * layout or set by code. showNetError switches to the network error with a retry button.
 */
public class FSNoContentView extends LinearLayout implements View.OnClickListener {
	/**
	 * Indexes 0 and 1 used with the TypedArray below follow the order of this array.
	 */
	private static final int[] ATTRS = { android.R.attr.src, android.R.attr.text };

	private final ImageView mImage;
	private final TextView mText;
	private final View mRetry;
	private OnRetryButtonClick mOnRetryClick = null;

	public interface OnRetryButtonClick {
		void retry();
	}

	public FSNoContentView(Context context) {
		this(context, null);
	}

	public FSNoContentView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.view_fs_state, this, true);
		mImage = (ImageView) findViewById(R.id.state_image);
		mText = (TextView) findViewById(R.id.state_text);
		mRetry = findViewById(R.id.state_retry);
		mRetry.setOnClickListener(this);
		TypedArray a = context.obtainStyledAttributes(attrs, ATTRS);
		// 0 means no src was given, so the image keeps whatever the inflated layout set.
		int image = a.getResourceId(0, 0);
		CharSequence text = a.getText(1);
		// Values are read out before the TypedArray is recycled.
		a.recycle();
		if (image != 0) {
			mImage.setImageResource(image);
		}
		mText.setText(text != null ? text : context.getText(R.string.fs_state_no_content));
	}

	public void setImageAndText(int imageRes, int textRes) {
		mImage.setImageResource(imageRes);
		mText.setText(textRes);
		// A caller-set state is not an error state, so retry is hidden.
		mRetry.setVisibility(GONE);
	}

	public void showNetError() {
		mImage.setImageResource(R.drawable.fs_state_image);
		mText.setText(R.string.fs_state_net_error);
		mRetry.setVisibility(VISIBLE);
	}

	public void setOnRetryClick(OnRetryButtonClick onRetryClick) {
		mOnRetryClick = onRetryClick;
	}

	@Override
	public void onClick(View v) {
		// With no listener set, a retry tap does nothing.
		if (mOnRetryClick != null) {
			mOnRetryClick.retry();
		}
	}
}
