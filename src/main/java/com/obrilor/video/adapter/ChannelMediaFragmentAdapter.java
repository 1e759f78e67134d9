/*
 * Hands a caller's fragment list to FragmentListPagerAdapter, which pages them in list order; it
 * adds no behaviour of its own.
 */
package com.obrilor.video.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.ArrayList;

public class ChannelMediaFragmentAdapter extends FragmentListPagerAdapter {

	public ChannelMediaFragmentAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
		super(fm, fragments);
	}
}
