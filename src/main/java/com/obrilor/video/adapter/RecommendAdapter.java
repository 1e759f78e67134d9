/*
 * Lays out media posters three to a row, so each list position is one LinearLayout holding three
 * inflated poster cells. getCount converts the item count into rows, and getView maps each row and
 * column back to a data index, filling cells that have data and hiding the rest. Every filled cell
 * gets click listeners that forward to the parent AdapterView's item click listener with the data
 * index, not the row index. Poster size is worked out once from the screen width in the
 * constructor; the list, inflater, context and view callback belong to BaseAdapterEx.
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

public class RecommendAdapter extends BaseAdapterEx<FSBaseEntity.Media> {

    /**
     * getCount divides by a literal 3 rather than this constant, so both must change together.
     */
    public static final int SERIES_PER_LINE = 3; //每张poster 一行3列

    /**
     * 每张Item 的宽高
     */
    private int mPosterRowItemWidth = 0;
    /**
     * Set by initItemSize before any bind; initItem copies both onto each poster icon.
     */
    private int mPosterRowItemHeight = 0;
    /**
     * Reset to 0 by reSetData; getView rewrites it while walking each row, as traced there.
     */
    private int lastCol = 0;

    public RecommendAdapter(Context context, List<FSBaseEntity.Media> listdata,
                            BaseAdapterEx.IGetViewCallback callback) {
        super(context, listdata, R.drawable.icon_template_poster_default);
        this.initItemSize(context);
        this.mIGetViewCallback = callback;
    }

    /**
     * 初始化cell的大小
     */
    private void initItemSize(Context ctx) {
        int gapSize = (int) ctx.getResources().getDimension(R.dimen.gridview_item_spacing);
        int width = FSScreen.getScreenWidth(ctx);
        // Three columns leave four gaps across the screen: with a 1080 px screen and 12 px
        // spacing, (1080 - 48) / 3 = 344 px wide, and 344 * 1.33 gives 457 px tall.
        mPosterRowItemWidth = (width - gapSize * 4) / 3;
        mPosterRowItemHeight = (int) (mPosterRowItemWidth * 1.33); //高宽比是4:3
    }

    @Override
    public int getCount() {
        int count = 0;
        if (this.mList == null) {
            return 0;
        }

        int num = this.mList.size();

        // Rounds up so a partial last row still gets a row: 7 items make 7 / 3 + 1 = 3 rows, while
        // 6 items make 2.
        if (num % 3 == 0) {
            count = num / 3;
        } else {
            count = num / 3 + 1;
        }
        return count;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // 返回的View
        ViewHolder holder = null;
        // The instanceof check reuses only a row built here; any other view is replaced by a new
        // row.
        if (convertView != null && convertView.getTag() != null
                && convertView.getTag() instanceof ViewHolder) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            convertView = new LinearLayout(parent.getContext());

            holder = new ViewHolder();
            // Each row owns one cell per column, added left to right in the same order as the data
            // indices.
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
                // The callback hears every in-range data index, including those whose item is
                // null.
                if (mIGetViewCallback != null) {
                    mIGetViewCallback.getPosition(itemIndex);
                }
                FSBaseEntity.Media item = mList.get(itemIndex);
                if (item != null) {
                    initItem(holder.items[i], item);
                    holder.items[i].rootView.setVisibility(View.VISIBLE);
                    // Icon, title and whole cell each get their own listener, all reporting the
                    // same data index along with the row view.
                    holder.items[i].posterIcon
                            .setOnClickListener(new OnItemViewClickListener(
                                    (AdapterView<?>) parent, convertView,
                                    itemIndex, itemIndex));
                    holder.items[i].posterTitle
                            .setOnClickListener(new OnItemViewClickListener(
                                    (AdapterView<?>) parent, convertView,
                                    itemIndex, itemIndex));
                    holder.items[i].rootView
                            .setOnClickListener(new OnItemViewClickListener(
                                    (AdapterView<?>) parent, convertView,
                                    itemIndex, itemIndex));
                } else {
                    // A null entry leaves a hidden placeholder that still takes its width, and its
                    // listeners are cleared so a recycled cell is not clickable.
                    holder.items[i].rootView.setVisibility(View.INVISIBLE);
                    holder.items[i].rootView.setOnClickListener(null);
                    holder.items[i].posterIcon.setOnClickListener(null);
                    holder.items[i].posterTitle.setOnClickListener(null);
                }
                // An in-range column stores the number of columns to its right, and the first
                // out-of-range column overwrites it. For row 2 with 7 items: column 0 sets 2,
                // column 1 is past the end and sets 1, column 2 is skipped, so the row ends with
                // 1; a full row ends with 0.
                lastCol = SERIES_PER_LINE - i - 1;

            } else {
                // Columns past the last item, such as indices 7 and 8 when there are 7 items, stay
                // INVISIBLE so their space in the row is kept.
                holder.items[i].rootView.setVisibility(View.INVISIBLE);
                holder.items[i].rootView.setOnClickListener(null);
                holder.items[i].posterIcon.setOnClickListener(null);
                holder.items[i].posterTitle.setOnClickListener(null);
                if (!setLast) {
                    lastCol = i;
                    setLast = true;
                }

            }
        }
        return convertView;
    }

    private void initItem(Item item, FSBaseEntity.Media poster) {
        // The special mark is hidden on every bind and never shown by this adapter.
        item.posterSpecialMark.setVisibility(View.GONE);
        if (poster.getName() != null) {
            item.posterTitle.setText(poster.getName());
        } else {
            item.posterTitle.setText("");
        }

        if (poster.getScore() != null) {
            item.poster_score.setText(poster.getScore());
        } else {
            item.poster_score.setText("");
        }

        // With update text the score badge drops its background; otherwise the saved background is
        // rebuilt, which undoes a transparent setting a recycled cell may still carry.
        if (poster.getUpdate() != null && !poster.getUpdate().equals("")) {
            item.posterUpdate.setText(poster.getUpdate());
            item.poster_score.setBackgroundColor(mContext.getResources().getColor(R.color.transparent));
        } else {
            item.posterUpdate.setText("");
            // newDrawable builds a separate drawable from the state saved at inflation, so cells
            // do not share one instance.
            item.poster_score.setBackgroundDrawable(item.scoreBackground != null
                    ? item.scoreBackground.newDrawable(mContext.getResources()) : null);
        }

        // The icon's existing layout params are changed in place to the size from initItemSize.
        ViewGroup.LayoutParams params = item.posterIcon.getLayoutParams();
        params.height = mPosterRowItemHeight;
        params.width = mPosterRowItemWidth;

        // With no poster URL the icon shows the default poster image.
        if (!TextUtils.isEmpty(poster.getPoster())) {
            FSImageLoader.displayPoster(poster.getPoster(), item.posterIcon);
        } else {
            item.posterIcon.setImageResource(R.drawable.icon_template_poster_default);
        }

    }

    private Item getViewItem() {
        Item item = new Item();
        LayoutInflater layoutInflater = this.mInflater;
        // Cells are inflated without a parent; getView adds each one to the row itself.
        View convertView = layoutInflater.inflate(
                R.layout.view_recommend_listview_item, null);

        item.rootView = convertView;
        item.posterUpdate = (TextView) convertView
                .findViewById(R.id.poster_update);
        item.posterTitle = (TextView) convertView
                .findViewById(R.id.poster_title);
        item.poster_score = (TextView) convertView
                .findViewById(R.id.poster_score);
        Drawable scoreBg = item.poster_score.getBackground();
        // Only the constant state is kept, so each later bind can rebuild the original badge
        // background.
        item.scoreBackground = scoreBg != null ? scoreBg.getConstantState() : null;
        item.posterIcon = (ImageView) convertView.findViewById(R.id.poster_icon);
        item.posterSpecialMark = (ImageView) convertView
                .findViewById(R.id.poster_special_mark);
        return item;
    }

    private static class Item {
        private View rootView;
        private TextView posterTitle;
        private TextView posterUpdate;
        private TextView poster_score;
        private Drawable.ConstantState scoreBackground;
        private ImageView posterIcon;
        private ImageView posterSpecialMark;
    }

    /**
     * Stored as the row's tag, with cells in column order.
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
            // The listener is looked up at click time, so one set on the AdapterView after binding
            // still gets the click, and nothing happens when none is set.
            AdapterView.OnItemClickListener listener = mAdapterView.getOnItemClickListener();
            if (listener != null) {
                listener.onItemClick(mAdapterView, mParent, mPosition, mId);
            }
        }

    }

    @Override
    public void reSetData() {
        super.reSetData();
        // Clears the column marker together with the base adapter's data reset.
        lastCol = 0;
    }
}
