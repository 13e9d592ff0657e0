/*
 * Fragment that shows one screen capture image. onCreate takes the URL from the arguments bundle,
 * and onCreateView inflates the layout and has Glide load that URL into the image view.
 */
package com.evvitix.ixonosott.temp1.common;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.evvitix.ixonosott.temp1.MainApplication;
import com.evvitix.ixonosott.temp1.R;

public class ScreenCaptureFragment extends Fragment {

	public final static String TAG = "ScreenCaptureFragment";

	private String mImageUrl;

	private ImageView mImageView;

	public ScreenCaptureFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle data = getArguments();

		// Replaces any value given through setImage, and requires arguments to have been set, as
		// ScreenCaptureAdapter.getItem does.
		mImageUrl = data.getString(ScreenCaptureAdapter.KEY_URL, null);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment_vod_details_screencapture, container, false);

		mImageView = (ImageView) rootView.findViewById(R.id.screencapture_img);

		// A missing URL leaves the image view without a loaded image.
		if (mImageUrl != null) {
			Glide.with(MainApplication.getContext()).load(mImageUrl).into(mImageView);
		}

		return rootView;
	}

	/**
	 * A value set here is overwritten by the argument in onCreate, and it is only loaded when the
	 * view is next created.
	 */
	public void setImage(String imageUrl) {
		mImageUrl = imageUrl;
	}
}
