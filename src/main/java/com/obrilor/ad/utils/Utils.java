/*
 * Static helpers for the ad module: null-safe empty checks, measuring a view before layout,
 * splitting a string on any of several separator characters, listing installed packages and
 * detaching an ImageView's drawable.
 */
package com.obrilor.ad.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * 广告模块工具方法
 */
public class Utils {

    public static boolean isEmpty(Collection<?> list) {
        return list == null || list.isEmpty();
    }

    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    /**
     * 测量未布局的控件, 之后 getMeasuredWidth/Height 可用
     */
    public static void measureView(View view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // Only a positive layout size is measured EXACTLY; wrap_content and match_parent are
        // negative constants, so they, like missing params, fall to UNSPECIFIED and the view picks
        // its own size.
        int width = params != null && params.width > 0 ? View.MeasureSpec.makeMeasureSpec(params.width, View.MeasureSpec.EXACTLY)
                : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int height = params != null && params.height > 0 ? View.MeasureSpec.makeMeasureSpec(params.height, View.MeasureSpec.EXACTLY)
                : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(width, height);
    }

    /**
     * 按分隔字符拆分字符串, 例如 ("0.1,0.2，0.3", ",，") 得到 [0.1, 0.2, 0.3]
     */
    public static ArrayList<String> string2ArrayList(String str, String separators) {
        ArrayList<String> list = new ArrayList<String>();
        if (str == null) {
            return list;
        }
        // Each character of separators splits on its own, and runs of separators yield no empty
        // token, so "a,,b" with "," gives [a, b].
        StringTokenizer tokenizer = new StringTokenizer(str, separators);
        while (tokenizer.hasMoreTokens()) {
            String token = tokenizer.nextToken().trim();
            // A token made only of spaces trims to empty and is dropped, e.g. "a, ,b" gives [a,
            // b].
            if (token.length() > 0) {
                list.add(token);
            }
        }
        return list;
    }

    /**
     * 已安装的应用
     */
    public static List<PackageInfo> getAppList(Context context) {
        // Flag 0 asks for the basic PackageInfo of each package, with no optional parts filled in.
        return context.getPackageManager().getInstalledPackages(0);
    }

    /**
     * 释放图片控件的素材
     */
    public static void releaseView(View view) {
        if (view instanceof ImageView) {
            Drawable drawable = ((ImageView) view).getDrawable();
            if (drawable != null) {
                // Clearing the callback first stops the old drawable from calling back into this
                // view once it is no longer shown.
                drawable.setCallback(null);
            }
            ((ImageView) view).setImageDrawable(null);
        }
    }
}
