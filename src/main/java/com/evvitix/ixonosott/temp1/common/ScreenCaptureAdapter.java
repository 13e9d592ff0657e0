/*
 * Pager adapter over a growing list of image URLs that addItem appends to. The pager asks getCount
 * for the number of pages and getItem for each page. getItem builds a fresh ScreenCaptureFragment
 * per position and hands it that position's URL.
 */
package com.evvitix.ixonosott.temp1.common;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class ScreenCaptureAdapter extends FragmentStatePagerAdapter {

	public final static String TAG = "ScreenCaptureAdapter";

	public final static String KEY_URL = "url";

	/**
	 * Kept equal to the size of mImageUrls, because addItem increments it once for every URL it
	 * appends.
	 */
	private int mFragmentCount = 0;

	private List<String> mImageUrls = new ArrayList<String>();

	public ScreenCaptureAdapter(FragmentManager fragmentManager) {
		super(fragmentManager);
	}

	@Override
	public Fragment getItem(int position) {
		ScreenCaptureFragment screenCaptureFragment = new ScreenCaptureFragment();

		Bundle data = new Bundle();
		// Fragments made by a state pager can be recreated from their saved arguments, and the
		// fragment reads its URL back from this bundle in onCreate.
		data.putString(KEY_URL, mImageUrls.get(position));

		screenCaptureFragment.setArguments(data);

		screenCaptureFragment.setImage(mImageUrls.get(position));

		return screenCaptureFragment;
	}

	@Override
	public int getCount() {
		return mFragmentCount;
	}

	public void addItem(String imageUrl) {
		mImageUrls.add(imageUrl);

		mFragmentCount++;

		// Tells the pager to query getCount again so the new page becomes reachable.
		notifyDataSetChanged();
	}
}
