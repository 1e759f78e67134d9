/*
 * Adds nothing of its own to FragmentListPagerAdapter: it passes the fragment manager and fragment
 * list straight to that constructor.
 */
package com.obrilor.video.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.obrilor.video.adapter.FragmentListPagerAdapter;

import java.util.ArrayList;

public class DownloadSlidePagerAdapter extends FragmentListPagerAdapter {

	public DownloadSlidePagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
		super(fm, fragments);
	}
}
