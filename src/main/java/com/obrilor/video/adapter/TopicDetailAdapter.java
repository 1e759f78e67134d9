/*
 * Shows each media item of a topic as a grid cell with its name and still image, reusing cells
 * through a ViewHolder tag, and hands the default poster drawable to BaseAdapterEx.
 */
package com.obrilor.video.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrilor.video.entity.FSBaseEntity;
import com.obrilor.video.utils.FSImageLoader;
import com.zhadui.jl.R;

import java.util.List;

public class TopicDetailAdapter extends BaseAdapterEx<FSBaseEntity.Media> {

	public TopicDetailAdapter(Context context, List<FSBaseEntity.Media> list) {
		super(context, list, R.drawable.icon_template_poster_default);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHold = null;
		if (convertView == null) {
			viewHold = new ViewHolder();
			convertView = mInflater.inflate(R.layout.view_normal_gridview_item,
					null);
			viewHold.poster_update = (TextView) convertView
					.findViewById(R.id.poster_update);
			viewHold.poster_title = (TextView) convertView
					.findViewById(R.id.poster_title);
			viewHold.poster_icon = (ImageView) convertView
					.findViewById(R.id.poster_icon);
			convertView.setTag(viewHold);
		} else {
			viewHold = (ViewHolder) convertView.getTag();
		}

		// Positions outside the list leave the recycled cell as it was.
		if (mList != null && mList.size() > 0 && position < mList.size()) {
			FSBaseEntity.Media mda = mList.get(position);
			viewHold.poster_update.setText(mda.getName());
			// Both text views receive the same name.
			viewHold.poster_title.setText(mda.getName());
			// Only items with a still start an image load.
			if (!TextUtils.isEmpty(mda.getStill())) {
				FSImageLoader.displayStill(mda.getStill(), viewHold.poster_icon);
			}
		}
		return convertView;
	}

	private static class ViewHolder {
		private TextView poster_update;
		private TextView poster_title;
		private ImageView poster_icon;
	}

}
