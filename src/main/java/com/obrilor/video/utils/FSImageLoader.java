/*
 * Static wrapper around Universal Image Loader. init configures the shared loader with an
 * unlimited disk cache in the given directory and builds four option sets. Three of them show a
 * flat-colour placeholder while loading, for an empty URL and on failure; the fourth shows none.
 * Each display method picks an option set by kind of image, and all of them do nothing while the
 * loader is not initialised.
 */
package com.obrilor.video.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;

/**
 * Loads images from the network into views, cached in memory and on disk, with a plain
 * placeholder of each kind until the image arrives or when it fails.
 */
public class FSImageLoader {

    /**
     * Null until init runs, and they are assigned only after the loader is initialised.
     */
    private static DisplayImageOptions mStillOptions;
    private static DisplayImageOptions mPosterOptions;
    private static DisplayImageOptions mIconOptions;
    private static DisplayImageOptions mNoDefOptions;

    public static void init(Context context, String cacheDir) {
        // Uses the application context so the loader does not keep an Activity alive.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context.getApplicationContext())
                .diskCache(new UnlimitedDiskCache(new File(cacheDir)))
                .build();
        ImageLoader.getInstance().init(config);
        mStillOptions = options(Color.rgb(0xd8, 0xd8, 0xd8));
        mPosterOptions = options(Color.rgb(0xc8, 0xc8, 0xd0));
        mIconOptions = options(Color.rgb(0xe4, 0xe4, 0xe4));
        // No placeholder, so the view keeps its current picture while the image loads.
        mNoDefOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
    }

    private static DisplayImageOptions options(int placeholderColor) {
        // One drawable instance serves the loading, empty and failure states of this option set.
        ColorDrawable placeholder = new ColorDrawable(placeholderColor);
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(placeholder)
                .showImageForEmptyUri(placeholder)
                .showImageOnFail(placeholder)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }

    private static void display(String url, ImageView view, DisplayImageOptions options) {
        // Guards against calls before init; such a call leaves the view unchanged.
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().displayImage(url, view, options);
        }
    }

    /** a landscape still */
    public static void displayStill(String url, ImageView view) {
        display(url, view, mStillOptions);
    }

    /** a portrait poster */
    public static void displayPoster(String url, ImageView view) {
        display(url, view, mPosterOptions);
    }

    /** an image that keeps the view's own picture until it arrives */
    public static void displayNoDef(String url, ImageView view) {
        display(url, view, mNoDefOptions);
    }

    public static void displayIcon(String url, ImageView view) {
        display(url, view, mIconOptions);
    }

    /**
     * Icons, hot apps and channels all share the same icon options and placeholder colour.
     */
    public static void displayHotapp(String url, ImageView view) {
        display(url, view, mIconOptions);
    }

    public static void displayChannel(String url, ImageView view) {
        display(url, view, mIconOptions);
    }

    public static void onDestroy() {
        // Destroys only an initialised loader, so a call before init does nothing.
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().destroy();
        }
    }
}
