/*
 * Hosts the VOD search screen, with a search fragment filling the list container. Clicking a
 * result shows its details in a sliding layer when the layout has one, or otherwise in a separate
 * details activity started for a result. Updates from either path are passed back into the search
 * fragment, and this activity's own result is set to OK so its caller can refresh. The toolbar
 * uses a custom view whose text stands in for the standard title. Pause and resume start and stop
 * an application-wide transition timer.
 */
package com.evvitix.ixonosott.temp1.vod;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.evvitix.ixonosott.temp1.MainApplication;
import com.evvitix.ixonosott.temp1.R;
import com.evvitix.ixonosott.temp1.common.Constants;
import com.evvitix.ixonosott.temp1.common.RequestCodes;
import com.evvitix.ixonosottlibrary.data.VodData;
import com.evvitix.ixonosottlibrary.utils.TranslationUtils;
import com.wunderlist.slidinglayer.SlidingLayer;

public class VodSearchActivity extends AppCompatActivity implements
		VodSearchFragment.OnVodSearchFragmentListener, VodDetailsFragment.OnVodDetailsFragmentListener
{
	public static final String TAG = VodSearchActivity.class.getSimpleName();
	
	/**
	 * Delay in milliseconds that openSlidingLayer waits before opening the layer.
	 */
	private static final int SLIDING_LAYER_OPEN_DELAY = 200;
	
	private Toolbar mToolbar;
	
	protected SlidingLayer mSlidingLayer;
	
	private VodSearchFragment mSearchFragment;
	
	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_vod_search);

		setTitle(TranslationUtils.getInstance(MainApplication.getContext()).getTranslation(com.evvitix.ixonosottlibrary.R.string.vod_search));

		// Phone layouts are locked to portrait; other screen types follow the device.
		if (getResources().getString(R.string.screen_type).equals(Constants.SCREEN_TYPE_PHONE))
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		mToolbar = (Toolbar)findViewById(R.id.tool_bar);
		setSupportActionBar(mToolbar);

		if (getSupportActionBar() != null)
		{
			getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
			getSupportActionBar().setCustomView(R.layout.custom_tool_bar);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setDisplayShowTitleEnabled(false);
		}
		
		mSlidingLayer = (SlidingLayer)findViewById(R.id.sliding_layer);

		// On a fresh start the fragment is created and added. After recreation the fragment
		// manager has already restored it, so it is looked up by tag to avoid adding a duplicate.
		// In both cases the listener is set again, because this new activity instance is the one
		// to notify.
		if (null == savedInstanceState)
		{
			mSearchFragment = new VodSearchFragment();

			getSupportFragmentManager().beginTransaction().replace(R.id.vod_search_list_container, mSearchFragment, VodSearchFragment.TAG).commit();
		}
		else
		{
			mSearchFragment = (VodSearchFragment)getSupportFragmentManager().findFragmentByTag(VodSearchFragment.TAG);
		}
		
		mSearchFragment.setListener(this);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState)
	{
		super.onPostCreate(savedInstanceState);

		// Runs after onCreate, when the custom toolbar view is in place, and copies the translated
		// title set there into it.
		setActionBarTitle(getTitle().toString());
	}

	@Override
	public void onActivityCreated(final Bundle savedInstanceState)
	{
	}

	@Override
	protected void onPause()
	{
		super.onPause();

		MainApplication.startActivityTransitionTimer();
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		MainApplication.stopActivityTransitionTimer();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		// Results other than RESULT_OK are ignored entirely.
		if (resultCode == RESULT_OK)
		{
			switch (requestCode)
			{
				// Returned from VodDetailsActivity
				case RequestCodes.REQUEST_VOD_DATA_UPDATE:
					
					if (mSearchFragment != null)
					{
						mSearchFragment.reloadContent();
					}
					
					// Passes on to whichever screen opened this search that VOD data changed.
					setResult(RESULT_OK);
					
					break;
					
				default:
					
					super.onActivityResult(requestCode, resultCode, data);
					
					break;
			}
		}
	}
	
	@Override
	public void onVodDataUpdated(VodData vodData)
	{
		if (mSearchFragment != null)
		{
			mSearchFragment.updateVodData(vodData);
		}
		
		// Marks the result as OK so the caller also learns that something changed.
		setResult(RESULT_OK);
	}
	
	@Override
	public void onVodClicked(VodData vodData)
	{
		// Start the details fragment or activity
		
		if (mSlidingLayer == null)
		{
			Intent intent = new Intent(MainApplication.getContext(), VodDetailsActivity.class);
			intent.putExtra(VodData.TAG, vodData);
	
			startActivityForResult(intent, RequestCodes.REQUEST_VOD_DATA_UPDATE);
		}
		else
		{
			Bundle args = new Bundle();
			
			VodDetailsFragment fragment = new VodDetailsFragment();
			fragment.setListener(this);
			
			args.putParcelable(VodData.TAG, vodData);
			// Tells the details fragment that it is shown inside the sliding layer.
			args.putBoolean("slidingLayout", true);
			
			fragment.setArguments(args);
			
			getSupportFragmentManager().beginTransaction().replace(R.id.sliding_layer, fragment, VodDetailsFragment.TAG).commit();
			
			// The fragment is committed first, then the layer opens after the delay.
			openSlidingLayer(true);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int id = item.getItemId();

		switch (id)
		{
			case android.R.id.home:
				
				onBackPressed();
				
				break;

			default:
				
				return super.onOptionsItemSelected(item);
		}

		return true;
	}
	
	@Override
	public void onBackPressed()
	{
		// Back first closes an open sliding layer. Otherwise the press is ignored while the search
		// fragment reports that it is loading.
		if (mSlidingLayer != null && mSlidingLayer.isOpened())
		{
			closeSlidingLayer(true);
			
			return;
		}
		
		if (!mSearchFragment.isLoading())
		{
			super.onBackPressed();
		}
	}
	
	public void setActionBarTitle(String title)
	{
		if (getSupportActionBar() != null)
		{
			View customView = getSupportActionBar().getCustomView();
			// Hides the image in the custom toolbar so only the text title shows.
			customView.findViewById(R.id.title_image).setVisibility(View.GONE);

			TextView titleTextView = (TextView)customView.findViewById(R.id.title_text);
			titleTextView.setText(title);
		}
	}
	
	public void openSlidingLayer(final boolean smooth)
	{

		if (mSlidingLayer != null)
		{
			mSlidingLayer.postDelayed(new Runnable()
			{

				@Override
				public void run()
				{
					mSlidingLayer.openLayer(smooth);
				}
			}, SLIDING_LAYER_OPEN_DELAY);

		}
	}

	public void closeSlidingLayer(boolean smooth)
	{
		if (mSlidingLayer != null)
		{
			mSlidingLayer.closeLayer(smooth);
		}
	}
}
