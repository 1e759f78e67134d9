/*
 * Lays out media stills two to a row, each row a LinearLayout holding two inflated cells with an
 * image, name, short text, score and update label. getCount turns the item count into rows, and
 * getView maps row and column to a data index, filling cells that have data and hiding the rest.
 * Filled cells get click listeners that forward the data index to the parent AdapterView's item
 * click listener. Cell size is fixed from the screen width at construction; the list, inflater,
 * context and callback belong to BaseAdapterEx.
 */
package com.obrilor.video.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrilor.video.entity.FSBaseEntity;
import com.obrilor.video.util.FSScreen;
import com.obrilor.video.utils.FSImageLoader;
import com.zhadui.jl.R;

import java.util.List;

public class RecommendAdapterStill extends BaseAdapterEx<FSBaseEntity.Media> {

	/** 每张单品 显示 2列 */
	public static final int SERIES_PER_LINE = 2;

	/** Item width */
	private int mStillRowItemWidth = 0;
	/** Item height */
	private int mStillRowItemHeight = 0;

	/**
	 * Reset to 0 by reSetData and rewritten by getView on each row, as traced there.
	 */
	private int lastCol = 0;

	public RecommendAdapterStill(Context context, List<FSBaseEntity.Media> listdata,
								 BaseAdapterEx.IGetViewCallback callback) {
		// The default image handed to the base adapter is the same still placeholder initItem uses
		// when a still URL is empty.
		super(context, listdata, R.drawable.icon_template_still_default);
		initItemSize(context);
		mIGetViewCallback = callback;
	}

	/** 初始化Item宽高 */
	private void initItemSize(Context ctx) {
		int gap = (int) ctx.getResources().getDimension(R.dimen.gridview_item_spacing);
		int width = FSScreen.getScreenWidth(ctx);
		// Two columns leave three gaps: with a 1080 px screen and 12 px spacing, (1080 - 36) / 2 =
		// 522 px wide, and 522 * 0.56 gives 292 px tall.
		mStillRowItemWidth = (width - gap * 3) / 2;
		mStillRowItemHeight = (int) (mStillRowItemWidth * 0.56);//0.56是16：9的比例
	}

	@Override
	public int getCount() {
		int count = 0;
		if (mList == null) {
			return 0;
		}
		int num = mList.size();
		// Uses a literal 2 rather than SERIES_PER_LINE and rounds up, so 5 items make 3 rows with
		// one empty cell and 4 items make 2.
		if (num % 2 == 0) {
			count = num / 2;
		} else {
			count = num / 2 + 1;
		}
		return count;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// 返回的View
		ViewHolder holder = null;
		// Only a row built by this adapter is reused; any other view is replaced by a new row.
		if (convertView != null && convertView.getTag() != null
				&& (convertView.getTag() instanceof ViewHolder)) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			convertView = new LinearLayout(parent.getContext());
			holder = new ViewHolder();
			holder.items = new Item[SERIES_PER_LINE];

			for (int i = 0; i < SERIES_PER_LINE; i++) {
				holder.items[i] = getViewItem();
				((ViewGroup) convertView).addView(holder.items[i].rootView);
			}

			convertView.setTag(holder);

		}

		boolean setLast = false;

		// Every column of the row is bound on each call, so a recycled row keeps no stale cell.
		for (int i = 0; i < SERIES_PER_LINE; i++) {
			// 数据下标等于行首下标加单元格下标
			int itemIndex = position * SERIES_PER_LINE + i;

			// 数据集超出（最后一行还未放满个数据的情况）
			if (itemIndex < mList.size()) {
				// Called for each in-range data index before the null check, so null entries are
				// reported too.
				if (mIGetViewCallback != null) {
					mIGetViewCallback.getPosition(itemIndex);
				}

				FSBaseEntity.Media item = mList.get(itemIndex);
				if (item != null) {
					initItem(holder.items[i], item);

					holder.items[i].rootView.setVisibility(View.VISIBLE);
					// Image, title and whole cell all report the same data index and the row view
					// as the clicked item.
					holder.items[i].mediaIcon
							.setOnClickListener(new OnItemViewClickListener(
									(AdapterView<?>) parent, convertView,
									itemIndex, itemIndex));
					holder.items[i].titleTextView
							.setOnClickListener(new OnItemViewClickListener(
									(AdapterView<?>) parent, convertView,
									itemIndex, itemIndex));
					holder.items[i].rootView
							.setOnClickListener(new OnItemViewClickListener(
									(AdapterView<?>) parent, convertView,
									itemIndex, itemIndex));
				} else {
					// A null entry keeps its slot as an invisible placeholder with its listeners
					// removed.
					holder.items[i].rootView.setVisibility(View.INVISIBLE);
					holder.items[i].rootView.setOnClickListener(null);
					holder.items[i].mediaIcon.setOnClickListener(null);
					holder.items[i].titleTextView.setOnClickListener(null);
				}

				// On a last row of 5 items, index 4 sets 2 - 0 - 1 = 1 and the missing index 5
				// then writes 1 as the first empty column; a full row ends with 0.
				lastCol = SERIES_PER_LINE - i - 1;
			} else {
				// INVISIBLE rather than GONE keeps the empty slot's space in the row.
				holder.items[i].rootView.setVisibility(View.INVISIBLE);
				holder.items[i].rootView.setOnClickListener(null);
				holder.items[i].mediaIcon.setOnClickListener(null);
				holder.items[i].titleTextView.setOnClickListener(null);

				if (!setLast) {
					lastCol = i;
					setLast = true;
				}

			}

		}

		return convertView;
	}

	/**
	 * 初始化item
	 */
	private void initItem(Item item, FSBaseEntity.Media mediaItem) {
		if (mediaItem.getName() != null) {
			item.titleTextView.setText(mediaItem.getName());
		} else {
			item.titleTextView.setText("");
		}

		// The short text is cleared when absent so a recycled cell does not show the previous
		// item's text.
		if (mediaItem.getAword() != null) {
			item.stillMediaAword.setText(mediaItem.getAword());
		} else {
			item.stillMediaAword.setText("");
		}

		if (mediaItem.getScore() != null) {
			item.scoreTextView.setText(mediaItem.getScore());
		} else {
			item.scoreTextView.setText("");
		}

		// With update text the score badge turns transparent; otherwise the background saved at
		// inflation is rebuilt, undoing a transparent setting a recycled cell may carry.
		if (mediaItem.getUpdate() != null && !mediaItem.getUpdate().equals("")) {
			item.updateTextView.setText(mediaItem.getUpdate());
			item.scoreTextView.setBackgroundColor(mContext.getResources().getColor(R.color.transparent));
		} else {
			item.updateTextView.setText("");
			item.scoreTextView.setBackgroundDrawable(item.scoreBackgroundState != null
					? item.scoreBackgroundState.newDrawable(mContext.getResources()) : null);
		}
        // Layout params are edited in place to the cell size from initItemSize.
        ViewGroup.LayoutParams params = item.mediaIcon.getLayoutParams();
        params.height = mStillRowItemHeight;
        params.width = mStillRowItemWidth;

        // With no still URL the icon shows the default still image.
        if (!TextUtils.isEmpty(mediaItem.getStill())) {
            FSImageLoader.displayStill(mediaItem.getStill(), item.mediaIcon);
        } else {
            item.mediaIcon.setImageResource(R.drawable.icon_template_still_default);
        }
	}

	private Item getViewItem() {
		Item item = new Item();
		LayoutInflater layoutInflater = mInflater;
		// Inflated with no parent; getView adds each cell to the row itself.
		View convertView = layoutInflater.inflate(
				R.layout.view_media_item_still, null);

		item.rootView = convertView;
		item.updateTextView = (TextView) convertView
				.findViewById(R.id.still_update);
		item.titleTextView = (TextView) convertView
				.findViewById(R.id.still_media_name);
		item.stillMediaAword = (TextView) convertView
				.findViewById(R.id.still_media_aword);
		item.scoreTextView = (TextView) convertView
				.findViewById(R.id.still_score);
		Drawable scoreBackground = item.scoreTextView.getBackground();
		// Keeping the constant state lets every bind build a fresh copy of the original badge
		// background.
		item.scoreBackgroundState = scoreBackground != null ? scoreBackground.getConstantState() : null;
		item.mediaIcon = (ImageView) convertView.findViewById(R.id.still_icon);
		return item;
	}

	private static class Item {
		private View rootView;
		private TextView titleTextView;
		private TextView updateTextView;
		private TextView stillMediaAword;
		private TextView scoreTextView;
		private Drawable.ConstantState scoreBackgroundState;
		private ImageView mediaIcon;
	}

	/**
	 * Set as the row's tag, with cells in column order.
	 */
	private static class ViewHolder {
		private Item[] items;
	}

	private class OnItemViewClickListener implements View.OnClickListener {
		private int mPosition;
		private AdapterView<?> mAdapterView;
		private View mParent;
		private int mId;

		public OnItemViewClickListener(AdapterView<?> adapterView,
									   View parent, int position, int id) {
			super();
			mPosition = position;
			mAdapterView = adapterView;
			mParent = parent;
			mId = id;
		}

		@Override
		public void onClick(View v) {
			// Fetched at click time, so a listener set after binding is used, and a click does
			// nothing when none is set.
			AdapterView.OnItemClickListener listener = mAdapterView
					.getOnItemClickListener();
			if (listener != null) {
				listener.onItemClick(mAdapterView, mParent, mPosition, mId);
			}
		}

	}

	@Override
	public void reSetData() {
		super.reSetData();
		// Clears the column marker alongside the base class reset.
		lastCol = 0;
	}
}
