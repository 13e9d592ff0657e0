/*
 * Shows the client's recordings in a tabbed view pager and keeps the pages in step with a
 * recordings loader that always uses id 5. The loader starts on a fresh creation and restarts on a
 * new intent, an update request or a pager request. A successful load makes every registered pager
 * fragment refresh itself, while an expired token sends the user to login. Tapping a recording
 * opens a separate details activity, or fills the inherited sliding layer with a details fragment
 * that reports deletions and updates back here.
 */
package com.evvitix.ixonosott.temp1.recording;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.evvitix.ixonosott.temp1.MainApplication;
import com.evvitix.ixonosott.temp1.R;
import com.evvitix.ixonosott.temp1.common.ErrorUtil;
import com.evvitix.ixonosott.temp1.drawer.DrawerActivity;
import com.evvitix.ixonosottlibrary.data.ChannelData;
import com.evvitix.ixonosottlibrary.data.RecordingData;
import com.evvitix.ixonosottlibrary.data.RecordingsData;
import com.evvitix.ixonosottlibrary.services.UpdateService;
import com.evvitix.ixonosottlibrary.utils.TranslationUtils;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Recordings activity (list) class.
 */
public class MyRecordingsActivity extends DrawerActivity
    implements LoaderManager.LoaderCallbacks<RecordingsData>,
      MyRecordingsFragment.OnMyRecordingsFragmentListener,
      MyRecordingsPagerAdapter.OnMyRecordingsPagerAdapterListener,
      RecordingDetailsFragment.OnRecordingDetailsFragmentListener {
	
  //Activity TAG
  public static final String TAG = "MyRecordingsActivity";
	
  //View pager
  private ViewPager mViewPager;
	
  
  
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_my_recordings);
		
    //Set Title according to language
    setTitle(TranslationUtils.getInstance(MainApplication.getContext()).getTranslation(com.evvitix.ixonosottlibrary.R.string.recordings_menu));
		
    //Set up navigation
    super.setupNavigation(R.id.menu_recordings);
		
    //Set up view pager
    mViewPager = (ViewPager)findViewById(R.id.recordings_pager);
    mViewPager.setAdapter(new MyRecordingsPagerAdapter(this, this));
    TabLayout tabLayout = (TabLayout)findViewById(R.id.tab_layout);
    tabLayout.setupWithViewPager(mViewPager);

    //Reattach listener to a restored details fragment
    RecordingDetailsFragment recordingDetailsFragment = (RecordingDetailsFragment)getSupportFragmentManager().findFragmentByTag(RecordingDetailsFragment.TAG);
    // A details fragment restored by the fragment manager is found by its tag; setting this
    // activity as its listener lets its delete and update callbacks reach the current instance.
    if (recordingDetailsFragment != null) {
      recordingDetailsFragment.setListener(this);
    }
    
    //Run loader to load recordings
    if (savedInstanceState == null) {
    	// Only a fresh start begins the load here; a restored instance skips it.
    	getSupportLoaderManager().initLoader(5, null, this);
    }
  }
  
  
  
  @Override
  protected void onNewIntent(Intent intent) {
    // restartLoader drops any earlier load for id 5, so each new intent fetches the recordings
    // again.
    super.onNewIntent(intent);

    //Reload data
    getSupportLoaderManager().restartLoader(5, null, this);
  }
	
	
	
  @Override
  public void onBackPressed() {
    MyRecordingsPagerAdapter adapter = (MyRecordingsPagerAdapter)mViewPager.getAdapter();
    if (adapter != null) {
      int position = mViewPager.getCurrentItem();
      MyRecordingsFragment fragment = (MyRecordingsFragment)adapter.getItem(position);
      // The current page's fragment decides: with its action mode on, back only closes that mode
      // through a static call and the activity stays open.
      if (fragment.isActionModeOn()) {
    	 MyRecordingsFragment.closeActionMode();
      }
			
      else {
        super.onBackPressed();
  	  }
    }
  }
  
  
  
  //----------RecordingDetailsFragment.OnRecordingDetailsFragmentListener implementations----------
  @Override
  public void onRecordingDeleted() {
    refreshRecordings();
    // The sliding layer is closed after a delete because the recording it showed is gone.
    closeSlidingLayer(true);
  }

  
  
  @Override
  public void updateRecordings() {
    // The recordings update flag is cleared before the reload is requested.
    clearUpdateFlag(UpdateService.UpdateOptions.RECORDINGS);
		
    //Reload data
    getSupportLoaderManager().restartLoader(5, null, this);
  }
  
  
  @Override
  public void onRecordingUpdated() {
    refreshRecordings();
  }
  //--------------------------------------------------------------------------------------------
  
  

  
  
  //-----------MyRecordingsPagerAdapter.OnMyRecordingsPagerAdapterListener implementations--------
  @Override
  public void onRestartRecordingsLoader() {
    getSupportLoaderManager().restartLoader(5, null, this);
  }
  
  
  
  @Override
  public void onRecordingClicked(ChannelData channel, RecordingData recording) {
    // mSlidingLayer is inherited; when it is null the details open as their own activity, with
    // channel and recording as extras under their TAG keys.
    if (mSlidingLayer == null) {
      Intent intent = new Intent(MainApplication.getContext(), RecordingDetailsActivity.class);
      intent.putExtra(ChannelData.TAG, channel);
      intent.putExtra(RecordingData.TAG, recording);
      startActivity(intent);
    }
		
    //There is sliding layer on the screen so fill it with recording details and open it
    else {
      Bundle args = new Bundle();
			
      RecordingDetailsFragment fragment = new RecordingDetailsFragment();
      // The listener is set before the commit so delete and update callbacks come back to this
      // activity.
      fragment.setListener(this);
			
      args.putParcelable(ChannelData.TAG, channel);
      args.putParcelable(RecordingData.TAG, recording);
      // Only this path sets slidingLayout to true; the activity path passes no such flag.
      args.putBoolean("slidingLayout", true);
			
      fragment.setArguments(args);
			
      //Create fragment and show it in sliding layer
      getSupportFragmentManager().beginTransaction().replace(R.id.sliding_layer, fragment, RecordingDetailsFragment.TAG).commit();

      // replace swaps out any details fragment already in the layer, so repeated clicks do not
      // stack fragments.
      openSlidingLayer(true);
    }
  }
  
  
  
  /**
   * Refresh content of all registered pager fragments.
   */
  private void refreshRecordings() {
    MyRecordingsPagerAdapter adapter = (MyRecordingsPagerAdapter)mViewPager.getAdapter();
    if (adapter != null) {
      SparseArray<MyRecordingsFragment> fragments = adapter.getRegisteredFragments();
		
      // Only fragments the adapter has registered are refreshed, and the loaded data is not handed
      // to them; each updates itself.
      for (int i = 0; i < fragments.size(); i++) {
        MyRecordingsFragment myRecordingsFragment = fragments.valueAt(i);
        myRecordingsFragment.updateRecordings();
      }
    }
  }
  //--------------------------------------------------------------------------------------------
  



  //-----------LoaderCallbacks implementation----------
  @Override
  public Loader<RecordingsData> onCreateLoader(int id, Bundle args) {
    // LinkedHashMap keeps the insertion order of the request parameters.
    Map<String, Iterable> params = new LinkedHashMap<String, Iterable>();
    params.put("include", Arrays.asList(new String[]{"npvr_space_totals", "npvr_recordings", "npvr_images"}));
		
    return new RecordingsLoader(MainApplication.getContext(), params);
  }
  
  
  
  @Override
  public void onLoadFinished(Loader<RecordingsData> loader, RecordingsData data) {
    // Only SUCCESS refreshes the pages; any other status leaves them as they are.
    switch (ErrorUtil.getResponseStatus(data)) {	
	case SUCCESS:	
	  refreshRecordings();
	  break;
			
	case TOKEN_EXPIRED:
	  ErrorUtil.startLoginActivity(this);
	  break;
			
		default:
			break;
	}
		
	// The retired-version check runs after every load, whatever its status.
	ErrorUtil.checkVersionRetired(this);
  }



  @Override
  public void onLoaderReset(Loader<RecordingsData> loader) {
  }




  @Override
  public void onUpdateFinished() {
	// NOP		
  }
  //-----------------------------------------------------
}
