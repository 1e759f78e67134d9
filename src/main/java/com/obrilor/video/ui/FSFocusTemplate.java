package com.obrilor.video.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrilor.video.entity.FSBaseEntity;
import com.obrilor.video.util.FSScreen;
import com.obrilor.video.utils.FSImageLoader;

import com.zhadui.jl.R;

/**
 * Singleton that builds the pages of the focus carousel from Content items, reusing recycled
 * views through holder tags. A focus picture is as wide as the shorter screen side and half as
 * high, computed once, when the instance is created.
 */
public class FSFocusTemplate {
	private LayoutInflater mInflater = null;
	private int mFocusHeight = 0;

	private FSFocusTemplate(Context context) {
		mInflater = LayoutInflater.from(context);
		int min = Math.min(FSScreen.getScreenWidth(context), FSScreen.getScreenHeight(context));
		mFocusHeight = min / 2;
	}

	private static FSFocusTemplate mTemplate = null;
	/**
	 * Only the first context is used. Later calls return the same instance whatever context they
	 * pass.
	 */
	public static FSFocusTemplate getInstance(Context context) {
		if (mTemplate == null) {
			mTemplate = new FSFocusTemplate(context.getApplicationContext());
		}
		return mTemplate;
	}

	public int getFocusHeight() {
		return mFocusHeight;
	}

	public View getView(View convertView, FSBaseEntity.Content content, Template template) {
		// FOCUSE is the only focus template.
		return getTemplateFocus(convertView, content);
	}

	@SuppressLint("InflateParams")
	private View getTemplateFocus(View convertView, FSBaseEntity.Content content) {
		View view = null;
		FocusHolder holder = null;
		if (convertView != null && convertView.getTag() instanceof FocusHolder) {
			view = convertView;
			holder = (FocusHolder) view.getTag();
			holder.icon.setImageDrawable(null);
		} else {
			view = mInflater.inflate(R.layout.view_template_focus, null, false);
			holder = new FocusHolder();
			holder.icon = (ImageView) view.findViewById(R.id.focus_icon);
			holder.title = (TextView) view.findViewById(R.id.focus_title);
			view.setTag(holder);
		}
		ViewGroup.LayoutParams lp = holder.icon.getLayoutParams();
		lp.height = mFocusHeight;
		FSImageLoader.displayStill(content.getStill(), holder.icon);
		String title = content.getName();
		holder.title.setText(title);
		holder.title.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
		return view;
	}

	private static class FocusHolder {
		public ImageView icon;
		public TextView title;
	}

	public enum Template {
		FOCUSE
	}
}
