/*
 * Hands a caller's fragment list to FragmentListPagerAdapter, which pages them in list order.
 */
package com.obrilor.video.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.List;

public class HistoryFragmentAdapter extends FragmentListPagerAdapter {

	public HistoryFragmentAdapter(FragmentManager fm, List<Fragment> fragments) {
		super(fm, fragments);
	}
}
