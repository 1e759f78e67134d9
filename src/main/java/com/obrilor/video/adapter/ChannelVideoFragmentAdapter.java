/*
 * Builds one pager tab per subtitle whose template string is one of five known names, each tab a
 * new fragment of the matching kind. The constructor filters the subtitles by trying newPage once
 * and discarding the result, so getItem can later call newPage again and count on a non-null page.
 * Each page gets its own copy of the shared argument Bundle plus its subtitle, and the subtitle's
 * name titles the tab.
 */
package com.obrilor.video.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.obrilor.video.entity.FSSubTitlesEntity.Subtitle;
import com.obrilor.video.fragment.VideoAlbumFragment;
import com.obrilor.video.fragment.VideoRecommendFragment;
import com.obrilor.video.fragment.VideoSubChannelFragment;
import com.obrilor.video.fragment.VideoTemplateBaseFragment;
import com.obrilor.video.fragment.VideoTopFragment;
import com.obrilor.video.fragment.VideoTopicsFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * One tab per subtitle of a video channel; the subtitle's template picks the page. Subtitles
 * with a template no page knows get no tab.
 */
public class ChannelVideoFragmentAdapter extends FragmentPagerAdapter {
	private final List<Subtitle> mSubtitles = new ArrayList<Subtitle>();
	private final Bundle mArguments;

	public ChannelVideoFragmentAdapter(FragmentManager fm, List<Subtitle> subtitles, Bundle arguments) {
		super(fm);
		mArguments = arguments;
		for (Subtitle subtitle : subtitles) {
			// newPage here only tests the template, and the fragment it builds is thrown away. A
			// subtitle with template "topics" is kept; one with an unknown or null template is
			// dropped, because equals on a null argument is false.
			if (newPage(subtitle.getTemplate()) != null) {
				mSubtitles.add(subtitle);
			}
		}
	}

	/**
	 * Returns a fresh fragment on every call, so callers never share a page instance.
	 */
	private static VideoTemplateBaseFragment newPage(String template) {
		if ("recommend".equals(template)) {
			return new VideoRecommendFragment();
		} else if ("album".equals(template)) {
			return new VideoAlbumFragment();
		} else if ("subchannel".equals(template)) {
			return new VideoSubChannelFragment();
		} else if ("top".equals(template)) {
			return new VideoTopFragment();
		} else if ("topics".equals(template)) {
			return new VideoTopicsFragment();
		}
		return null;
	}

	@Override
	public Fragment getItem(int position) {
		Subtitle subtitle = mSubtitles.get(position);
		VideoTemplateBaseFragment page = newPage(subtitle.getTemplate());
		// A new Bundle per page keeps keys that one page adds or removes from reaching the other
		// pages or mArguments; a null mArguments gives the page null arguments.
		page.setArguments(mArguments == null ? null : new Bundle(mArguments));
		page.setSubTitle(subtitle);
		return page;
	}

	@Override
	public int getCount() {
		return mSubtitles.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return mSubtitles.get(position).getName();
	}
}
