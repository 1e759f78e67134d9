/* Stand-in for the Taobao (Alimama) exchange ad SDK: only the members the app calls; it has no ad to give. */
package com.taobao.newxp.view.feed;

import android.app.Activity;
import android.content.Context;
import android.view.View;

public class FeedViewFactory {
    public static Context context;

    public static View getFeedView(Activity activity, Feed feed) {
        return new View(activity);
    }
}
