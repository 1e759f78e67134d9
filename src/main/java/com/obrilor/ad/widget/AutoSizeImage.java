/*
 * An image view that keeps the drawable's aspect ratio: it takes the offered width and derives the
 * height from it, and falls back to ImageView's own measuring when there is no drawable, the
 * drawable has no intrinsic size, or the width is unbounded.
 */
package com.obrilor.ad.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 宽度随父控件, 高度按图片宽高比计算的图片控件
 */
public class AutoSizeImage extends ImageView {

    public AutoSizeImage(Context context) {
        super(context);
    }

    public AutoSizeImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable drawable = getDrawable();
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0
                || MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        // E.g. width 720 with a 1280x640 image gives 720 * 640 / 1280 = 360; integer division
        // rounds down.
        int height = width * drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth();
        setMeasuredDimension(width, height);
    }
}
