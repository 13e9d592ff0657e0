/*
 * Supplies the two tabs of the recordings screen, recorded at position 0 and scheduled at 1,
 * creating each tab with MyRecordingsFragment.newInstance and titling it with a translated string.
 * Each fragment the pager instantiates, new or restored by the fragment manager, gets the hosting
 * activity as its listener and is stored by position so the activity can reach the live tabs. The
 * listener is told once, after the first finishUpdate.
 */
package com.evvitix.ixonosott.temp1.recording;

import android.content.Context;
import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;

import com.evvitix.ixonosott.temp1.MainApplication;
import com.evvitix.ixonosottlibrary.R;
import com.evvitix.ixonosottlibrary.utils.TranslationUtils;

public class MyRecordingsPagerAdapter extends FragmentPagerAdapter {
    /**
     * Must match the RECORDED and SCHEDULED positions.
     */
    private static final int COUNT = 2;
    public static final String TAG = "com.evvitix.ixonosott.temp1.recording.MyRecordingsPagerAdapter";

    private static final int RECORDED = 0;
    private static final int SCHEDULED = 1;
    /**
     * Set once and never reset, so onUpdateFinished fires only for the first update pass.
     */
    private boolean mUpdateFinished = false;

    private Context mContext;
    private MyRecordingsActivity mActivity;
    private OnMyRecordingsPagerAdapterListener mListener;
    /**
     * Maps position to fragment; a re-instantiated position overwrites its entry.
     */
    SparseArray<MyRecordingsFragment> mRegisteredFragments = new SparseArray<MyRecordingsFragment>();

    public interface OnMyRecordingsPagerAdapterListener {
        void onUpdateFinished();
    }

    public MyRecordingsPagerAdapter(MyRecordingsActivity activity, OnMyRecordingsPagerAdapterListener listener) {
        super(activity.getSupportFragmentManager());
        mListener = listener;
        mActivity = activity;
        mContext = MainApplication.getContext();
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        // super commits the pending fragment transaction first, so the listener runs after the
        // pages are attached.
        super.finishUpdate(container);
        // call onUpdateFinished only once
        if (mListener != null && mUpdateFinished == false) {
            mUpdateFinished = true;
            mListener.onUpdateFinished();
        }
    }

    @Override
    public int getCount() {
        return COUNT;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case SCHEDULED:
                return TranslationUtils.getInstance(mContext).getTranslation(R.string.scheduled_programs);
            case RECORDED:
                return TranslationUtils.getInstance(mContext).getTranslation(R.string.recorded_programs);
            default:
                // Positions outside the two tabs get no title.
                return null;
        }
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case SCHEDULED:
                return MyRecordingsFragment.newInstance(MyRecordingsFragment.RecordingTypes.SCHEDULED);
            case RECORDED:
                return MyRecordingsFragment.newInstance(MyRecordingsFragment.RecordingTypes.RECORDED);
            // Positions outside the two tabs yield no fragment.
            default:
                return null;
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // super may return a fragment the manager already holds for this position instead of
        // calling getItem, so the listener is set here to cover restored fragments too.
        MyRecordingsFragment fragment = (MyRecordingsFragment) super.instantiateItem(container, position);
        fragment.setListener(mActivity);
        mRegisteredFragments.put(position, fragment);
        return fragment;
    }

    public SparseArray<MyRecordingsFragment> getRegisteredFragments() {
        return mRegisteredFragments;
    }
}
