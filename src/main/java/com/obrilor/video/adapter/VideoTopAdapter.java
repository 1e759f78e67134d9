/*
 * Renders a ranked list of videos, numbering rows from 1 and colouring the first three ranks
 * differently. The still size is computed once at construction from the screen width and dimension
 * resources, then applied to each row's image. Text fields go through resetText, which hides a
 * view whose text is empty. View counts of ten thousand or more are shown in units of ten thousand
 * with one decimal.
 */
package com.obrilor.video.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrilor.video.entity.FSBaseEntity;
import com.obrilor.video.util.FSScreen;
import com.obrilor.video.utils.FSImageLoader;
import com.zhadui.jl.R;

import java.math.BigDecimal;
import java.util.List;

public class VideoTopAdapter extends BaseAdapterEx<FSBaseEntity.Video> {

	private int mStillRowItemWidth;
	private int mStillRowItemHeight;

	public VideoTopAdapter(Context context, List<FSBaseEntity.Video> list) {
		super(context, list, R.drawable.icon_template_poster_default);
		initItemSize(context);
	}

	private void initItemSize(Context ctx) {
		int margin = (int) ctx.getResources().getDimension(
				R.dimen.ranksort_marginleft);
		int rankId = (int) ctx.getResources()
				.getDimension(R.dimen.rankid_width);
		int screenWidth = FSScreen.getScreenWidth(ctx);
		// Half the screen minus both side margins and the rank column: a 1080 px screen with
		// margin 16 and rank 40 gives 540 - 32 - 40 = 468.
		mStillRowItemWidth = screenWidth / 2 - (margin * 2) - rankId;
		// Height is 56% of the width, truncated: 468 gives 262.
		mStillRowItemHeight = (int) (mStillRowItemWidth * 0.56);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.video_top_item, null);
			holder.rankItemNo = (TextView) convertView
					.findViewById(R.id.rank_item_no);
			holder.icon = (ImageView) convertView
					.findViewById(R.id.media_video_icon);
			holder.duration = (TextView) convertView
					.findViewById(R.id.media_video_duration);
			holder.title = (TextView) convertView
					.findViewById(R.id.media_video_name);
			holder.playDesc = (TextView) convertView
					.findViewById(R.id.media_video_play_desc);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (mList != null && mList.size() > 0 && position < mList.size()) {
			FSBaseEntity.Video video = mList.get(position);

			int num = position + 1;
			holder.rankItemNo.setText("" + num);
			// num is always at least 1 here, so this selects ranks one to three.
			if (0 < num && num <= 3) {
				holder.rankItemNo.setTextColor(mContext.getResources()
						.getColor(R.color.rank_num_text));
			} else {
				holder.rankItemNo.setTextColor(mContext.getResources()
						.getColor(R.color.aviablespacecolor));
			}

			refreshStillIcon(holder.icon, video.getStill());
			resetDuration(holder.duration, video.getDuration());
			resetTitle(holder.title, video.getName());
			resetPlayDesc(holder.playDesc, video.getVv(), video.getRelease());
		}
		return convertView;
	}

	private void refreshStillIcon(ImageView iconView, String iconUrl) {
		ViewGroup.LayoutParams params = iconView.getLayoutParams();
		// The existing params object is changed in place, so the type of layout params the row
		// layout gave the view is kept.
		params.width = mStillRowItemWidth;
		params.height = mStillRowItemHeight;
		FSImageLoader.displayStill(iconUrl, iconView);
	}

	private void resetDuration(TextView durationView, String duration) {
		resetText(durationView,
				TextUtils.equals(duration, "0") ? null : duration);
	}

	private void resetTitle(TextView titleView, String title) {
		// The name may contain HTML markup, which is rendered as styled text.
		resetText(titleView, Html.fromHtml(title));
	}

	private void resetPlayDesc(TextView playView, long vv, String release) {
		Context ctx = playView.getContext();
		// A null release becomes empty so the format string never prints "null".
		String s = release == null ? "" : release;
		resetText(playView,
				ctx.getString(R.string.desc_video_play, getVvString(ctx, vv), s));
	}

	private void resetText(TextView textView, CharSequence text) {
		// Empty or null text collapses the view with GONE, so it takes no space.
		if (TextUtils.isEmpty(text)) {
			textView.setVisibility(View.GONE);
		} else {
			textView.setText(text);
			textView.setVisibility(View.VISIBLE);
		}
	}

	private String getVvString(Context ctx, long vv) {
		String s;
		// Below 10000 the raw count is shown, e.g. 9999 stays "9999".
		if (vv < 10000) {
			s = String.valueOf(vv);
		} else {
			// BigDecimal.valueOf(vv, 4) divides by 10^4 exactly, then rounds half up to one
			// decimal: 123456 becomes 12.3456 and then 12.3.
			double vvd = BigDecimal.valueOf(vv, 4).setScale(1, BigDecimal.ROUND_HALF_UP)
					.doubleValue();
			s = ctx.getString(R.string.tenthousand, vvd);
		}
		return s;
	}

	private static class ViewHolder {
		private TextView rankItemNo;
		private ImageView icon;
		private TextView duration;
		private TextView title;
		private TextView playDesc;
	}

}
