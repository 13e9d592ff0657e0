/*
 * Feeds a ViewPager one LiveFragment page per channel, built on demand from the current list with
 * its page index and the shared listener. refreshChannels replaces the list and notifies the
 * pager.
 */
package com.evvitix.ixonosott.temp1.live;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;

import com.evvitix.ixonosottlibrary.data.ChannelData;

import java.util.List;

public class ChannelPagerAdapter extends FragmentStatePagerAdapter {

	private List<ChannelData> mChannels;
	private LiveFragment.OnLiveFragmentListener mListener;

	public ChannelPagerAdapter(FragmentManager manager, List<ChannelData> channels, LiveFragment.OnLiveFragmentListener listener) {
		super(manager);

		mChannels = channels;
		mListener = listener;
	}

	@Override
	public int getCount() {
		return mChannels.size();
	}

	@Override
	public Fragment getItem(int position) {
		return LiveFragment.newInstance(position, mChannels.get(position), mListener);
	}

	public void refreshChannels(List<ChannelData> channels) {
		mChannels = channels;
		notifyDataSetChanged();
	}

	@Override
	public int getItemPosition(Object object) {
		// Reporting every page as gone makes notifyDataSetChanged recreate all pages, so none
		// keeps an old channel.
		return PagerAdapter.POSITION_NONE;
	}
}
