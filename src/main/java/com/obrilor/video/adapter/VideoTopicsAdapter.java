/*
 * Lists topics as full-width picture cards with a title, sizing each card's image from the screen
 * width. initPictureParam computes the width and height once. getView applies the width to the
 * card layout when a row is inflated and both sizes to the image on every bind, then loads the
 * topic still or a default background.
 */
package com.obrilor.video.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrilor.fwidget.util.FSScreen;
import com.obrilor.video.entity.FSBaseEntity;
import com.obrilor.video.utils.FSImageLoader;
import com.zhadui.jl.R;

import java.util.List;

public class VideoTopicsAdapter extends BaseAdapterEx<FSBaseEntity.Topic> {

	private int mWidth;
	private int mHeight;

	public VideoTopicsAdapter(Context context, List<FSBaseEntity.Topic> list) {
		super(context, list, R.drawable.feature_image_bg);
		initPictureParam();
	}

	private void initPictureParam() {
		int space = (int) mContext.getResources().getDimension(
				R.dimen.feature_layout_item_line_margin_left_and_right);
		// Screen width minus the left and right margins: 1080 px with a 24 px margin gives 1032.
		mWidth = FSScreen.getScreenWidth(mContext) - space * 2;
		// Height is 57% of the width, truncated: 1032 gives 588.
		double dLength = mWidth * (0.57);
		mHeight = (int) dLength;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHold = null;
		if (convertView == null) {
			viewHold = new ViewHolder();
			convertView = mInflater.inflate(R.layout.view_topic_list_item, null);
			viewHold.media_title_textview = (TextView) convertView.findViewById(R.id.special_layout_item_videoname_tv);
			viewHold.media_img_view = (ImageView) convertView.findViewById(R.id.special_layout_item_pic_iv);
			viewHold.imgLayout = (RelativeLayout) convertView.findViewById(R.id.feature_layout_item_main_layout);
			// These new params replace the ones from the inflated layout; only the width is
			// overridden, and the height stays WRAP_CONTENT.
			android.widget.RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			lp.width = mWidth;
			viewHold.imgLayout.setLayoutParams(lp);
			convertView.setTag(viewHold);
		} else {
			viewHold = (ViewHolder) convertView.getTag();
		}
		if (mList != null && mList.size() > 0 && position < mList.size()) {
			FSBaseEntity.Topic topic = mList.get(position);
			String title = topic.getName();
			// A null name is turned into an empty string before display.
			if (title == null || title.equals("")) {
				title = "";
			}
			viewHold.media_title_textview.setText(title);
			// A zero size is not applied, so the image keeps the size from its layout.
			if (mWidth != 0) {
				viewHold.media_img_view.getLayoutParams().width = mWidth;
			}
			if (mHeight != 0) {
				viewHold.media_img_view.getLayoutParams().height = mHeight;
			}
			String picUrl = topic.getStill();
			// Only a null URL falls back to the default background; an empty string is still
			// passed to the image loader.
			if (picUrl != null) {
				FSImageLoader.displayStill(picUrl, viewHold.media_img_view);
			} else {
				viewHold.media_img_view.setImageResource(R.drawable.feature_image_bg);
			}
		}
		return convertView;
	}

	private static class ViewHolder {

		private TextView media_title_textview;
		private ImageView media_img_view;
		private RelativeLayout imgLayout;

	}
}
