package com.obrilor.fwidget.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.zhadui.jl.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of radio buttons, one per item, exactly one checked. A tap on another button, or
 * check(index), reports the old and the new item; resetCheck puts the mark back without a report.
 */
public class FSRadioButtonList<T> extends LinearLayout implements View.OnClickListener {
	private final List<T> mItems = new ArrayList<T>();
	private int mChecked = -1;
	private OnRadioBtnCheckedChangeListener<T> mListener = null;

	public interface RadioBtnListCallBack<T> {
		/** A layout whose root is a CompoundButton, or 0 for the default button. */
		int getBtnLayout(T data);

		String getBtnText(T data);
	}

	public interface OnRadioBtnCheckedChangeListener<T> {
		void onCheckedChanged(T old, T curr);
	}

	public FSRadioButtonList(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setShowDivider(boolean show) {
		setDividerDrawable(show ? getResources().getDrawable(R.drawable.fs_radio_divider) : null);
		setShowDividers(show ? SHOW_DIVIDER_MIDDLE : SHOW_DIVIDER_NONE);
	}

	public void init(List<T> items, RadioBtnListCallBack<T> callBack) {
		removeAllViews();
		mItems.clear();
		mChecked = -1;
		for (T item : items) {
			int layout = callBack.getBtnLayout(item);
			CompoundButton button;
			if (layout != 0) {
				button = (CompoundButton) LayoutInflater.from(getContext()).inflate(layout, this, false);
				addView(button);
			} else {
				button = new RadioButton(getContext());
				button.setButtonDrawable(null);
				button.setGravity(Gravity.CENTER);
				button.setTextColor(getResources().getColorStateList(R.color.fs_tab_text));
				addView(button, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
			}
			button.setText(callBack.getBtnText(item));
			button.setOnClickListener(this);
			mItems.add(item);
		}
	}

	public void setOnCheckedChangeListener(OnRadioBtnCheckedChangeListener<T> listener) {
		mListener = listener;
	}

	/** Checks the button at index and reports the change. */
	public void check(int index) {
		if (index >= 0 && index < mItems.size() && index != mChecked) {
			T old = mChecked >= 0 ? mItems.get(mChecked) : null;
			mark(index);
			if (mListener != null) {
				mListener.onCheckedChanged(old, mItems.get(index));
			}
		}
	}

	/** Checks the button of item without a report. */
	public void resetCheck(T item) {
		mark(mItems.indexOf(item));
	}

	private void mark(int index) {
		mChecked = index;
		for (int i = 0; i < getChildCount(); i++) {
			((CompoundButton) getChildAt(i)).setChecked(i == index);
		}
	}

	@Override
	public void onClick(View v) {
		int index = indexOfChild(v);
		// The tap has toggled the button itself; the mark is set again from the list.
		mark(mChecked);
		check(index);
	}
}
