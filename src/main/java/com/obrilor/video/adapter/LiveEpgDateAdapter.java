package com.obrilor.video.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.obrilor.video.entity.FSLiveEpgDateEntity.Week;
import com.obrilor.video.fragment.LiveEpgFragment;

import java.util.ArrayList;
import java.util.List;

/** One programme-guide page per day of a live channel, titled by the day. */
public class LiveEpgDateAdapter extends FragmentPagerAdapter {
	private final List<Week> mWeeks;
	private final String mId;
	private String mTv;
	private final List<LiveEpgFragment> mPages = new ArrayList<LiveEpgFragment>();

	public LiveEpgDateAdapter(FragmentManager fm, List<Week> weeks, String id, String tv) {
		super(fm);
		mWeeks = weeks;
		mId = id;
		mTv = tv;
	}

	/** The channel name for the pages made later and for those already made. */
	public void setTv(String tv) {
		mTv = tv;
		for (LiveEpgFragment page : mPages) {
			page.setTv(tv);
		}
	}

	@Override
	public Fragment getItem(int position) {
		LiveEpgFragment page = LiveEpgFragment.newInstance(position, mWeeks.get(position), mId, mTv);
		mPages.add(page);
		return page;
	}

	@Override
	public int getCount() {
		return mWeeks.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return mWeeks.get(position).getName();
	}
}
