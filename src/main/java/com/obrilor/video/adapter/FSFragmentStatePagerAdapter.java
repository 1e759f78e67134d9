/*
 * Creates each page by reflection from its class's no-argument constructor, so every listed class
 * must be a Fragment with such a constructor. FragmentStatePagerAdapter may destroy a page, and
 * getItem then builds a new instance.
 */
package com.obrilor.video.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

/** Pages made from fragment classes, one new instance of each class when its page is needed. */
public class FSFragmentStatePagerAdapter extends FragmentStatePagerAdapter {
	private final ArrayList<Class<?>> mClasses;

	public FSFragmentStatePagerAdapter(FragmentManager fm, ArrayList<Class<?>> classes) {
		super(fm);
		mClasses = classes;
	}

	@Override
	public Fragment getItem(int position) {
		try {
			return (Fragment) mClasses.get(position).getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			// A class without an accessible no-argument constructor, or an abstract one, fails
			// here with the class named in the message.
			throw new IllegalStateException("cannot create page " + mClasses.get(position), e);
		}
	}

	@Override
	public int getCount() {
		return mClasses.size();
	}
}
