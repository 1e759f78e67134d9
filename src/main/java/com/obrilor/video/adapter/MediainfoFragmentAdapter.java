/*
 * Pages a caller's MediaInfoBaseFragment list through FragmentListPagerAdapter, in list order,
 * with no behaviour of its own.
 */
package com.obrilor.video.adapter;

import android.support.v4.app.FragmentManager;

import com.obrilor.video.fragment.MediaInfoBaseFragment;

import java.util.ArrayList;

public class MediainfoFragmentAdapter extends FragmentListPagerAdapter {

	public MediainfoFragmentAdapter(FragmentManager fm, ArrayList<MediaInfoBaseFragment> fragments) {
		super(fm, fragments);
	}
}
