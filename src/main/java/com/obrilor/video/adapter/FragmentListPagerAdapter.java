package com.obrilor.video.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/** Pages over a fixed list of fragments, in list order. The named pager adapters are this shape. */
public class FragmentListPagerAdapter extends FragmentPagerAdapter {
	private final List<? extends Fragment> mFragments;

	public FragmentListPagerAdapter(FragmentManager fm, List<? extends Fragment> fragments) {
		super(fm);
		mFragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return mFragments.get(position);
	}

	@Override
	public int getCount() {
		return mFragments.size();
	}
}
