/*
 * Represents one focus item backed by content. Its view comes from the shared focus template, and
 * a click opens the content by its template, mid and url.
 */
package com.obrilor.video.ui;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.obrilor.video.entity.FSBaseEntity;
import com.obrilor.video.utils.FSOpen;

public class FocusItemView {
	protected static final String TAG = "FocusItem";
	private FSBaseEntity.Content mContent = null;
	
	public FocusItemView(FSBaseEntity.Content content) {
		mContent = content;
	}
	
	public FSBaseEntity.Content getContent() {
		return mContent;
	}
	
	public View getView(Context context, View convertView){
		return FSFocusTemplate.getInstance(context).getView(convertView, mContent, FSFocusTemplate.Template.FOCUSE);
	}
	
	public void click(Activity context) {
		FSOpen.OpenMovie.getIntance().open(context, mContent.getTemplate(), mContent.getMid(), "", "", mContent.getUrl());
	}
	
	/**
	 * Empty here; the ad subclass overrides it to send exposure reports.
	 */
	public void reportView(Context context) {
	}
}
