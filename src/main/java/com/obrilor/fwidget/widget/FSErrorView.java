package com.obrilor.fwidget.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zhadui.jl.R;

/**
 * Error state of a page, hidden until show(kind): kind 0 tells that the network is unavailable,
 * any other kind that loading failed. The retry button hides the view and calls the listener.
 */
public class FSErrorView extends LinearLayout implements View.OnClickListener {
	private static final int KIND_NET = 0;

	private final TextView mText;
	private OnRetryClick mOnRetryClick = null;

	public interface OnRetryClick {
		void retry(FSErrorView view);
	}

	public FSErrorView(Context context) {
		this(context, null);
	}

	public FSErrorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.view_fs_state, this, true);
		mText = (TextView) findViewById(R.id.state_text);
		View retry = findViewById(R.id.state_retry);
		retry.setVisibility(VISIBLE);
		retry.setOnClickListener(this);
		setVisibility(GONE);
	}

	public void setOnRetryClick(OnRetryClick onRetryClick) {
		mOnRetryClick = onRetryClick;
	}

	public void show(int kind) {
		mText.setText(kind == KIND_NET ? R.string.fs_state_net_error : R.string.fs_state_load_failed);
		setVisibility(VISIBLE);
	}

	public void hide() {
		setVisibility(GONE);
	}

	@Override
	public void onClick(View v) {
		hide();
		if (mOnRetryClick != null) {
			mOnRetryClick.retry(this);
		}
	}
}
