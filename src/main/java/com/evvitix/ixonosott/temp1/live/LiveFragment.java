/*
 * Shows one channel's programme guide as a pager page and tells the listener what to play for it.
 * onCreateView fills the list from the channel in the arguments and asks SecureClientUtils to
 * prepare the first stream; the resulting URL lands in mContentUrl, either at once or later
 * through onPlayPrepared. While the page is in front (setMenuVisibility(true)), a per-minute timer
 * redraws the list and reports the current programme name, and a delayed report says whether the
 * channel is playable, PIN-protected or unavailable. List buttons start playback screens or run
 * loaders that add, delete or update recordings.
 */
package com.evvitix.ixonosott.temp1.live;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.evvitix.ixonosott.temp1.MainApplication;
import com.evvitix.ixonosott.temp1.R;
import com.evvitix.ixonosott.temp1.common.Constants;
import com.evvitix.ixonosott.temp1.common.ErrorUtil;
import com.evvitix.ixonosott.temp1.common.RequestCodes;
import com.evvitix.ixonosott.temp1.programdetails.ProgramDetailsActivity;
import com.evvitix.ixonosott.temp1.programdetails.TimeShiftPlayBackActivity;
import com.evvitix.ixonosott.temp1.recording.RecordingAddLoader;
import com.evvitix.ixonosott.temp1.recording.RecordingDeleteLoader;
import com.evvitix.ixonosott.temp1.recording.RecordingPlaybackActivity;
import com.evvitix.ixonosott.temp1.recording.RecordingUpdateLoader;
import com.evvitix.ixonosott.temp1.securemedia.SecureClientUtils;
import com.evvitix.ixonosottlibrary.data.ChannelData;
import com.evvitix.ixonosottlibrary.data.ProgramData;
import com.evvitix.ixonosottlibrary.data.RecordingData;
import com.evvitix.ixonosottlibrary.data.RecordingsData;
import com.evvitix.ixonosottlibrary.data.StreamData;
import com.evvitix.ixonosottlibrary.data.shared.LoginData;
import com.evvitix.ixonosottlibrary.utils.RecordingsUtils;
import com.evvitix.ixonosottlibrary.utils.TimeUtil;
import com.evvitix.ixonosottlibrary.utils.TranslationUtils;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class LiveFragment extends Fragment implements ExpandableListView.OnGroupClickListener, LiveProgramAdapter.OnLiveProgramAdapterListener, SecureClientUtils.OnSecureClientListener {

	public static final String TAG = "LiveFragment";

	public static final String CHANNEL_DATA = "channelData";
	public static final String CHANNEL_INDEX = "channelIndex";

	public interface OnLiveFragmentListener {
		void onContentLoaded(String contentUrl);

		void onContentProtected(String contentUrl);
		
		void onChannelNotAvailable();

		void onProgramChanged(String name);
	}

	private View mRootView;
	private LiveProgramListView mProgramList;
	private TextView mEmptyText;
	private LiveProgramAdapter mAdapter;

	private Handler mHandler;
	private ChannelData mChannelData;
	private int mChannelIndex = 0;

	private OnLiveFragmentListener mListener;

	/**
	 * Each run redraws the list and schedules itself again, so once started it repeats every
	 * Constants.LIVE_CHANNEL_UPDATE_DELAY; the null check ends the chain after stopUpdateTimer has
	 * cleared mHandler.
	 */
	private Runnable mUpdateRunnable = new Runnable() {

		@Override
		public void run() {
			refreshView();

			if (mHandler != null) {
				mHandler.postDelayed(mUpdateRunnable, Constants.LIVE_CHANNEL_UPDATE_DELAY);
			}
		}
	};

	/**
	 * Null until the stream is resolved; set to an empty string when the channel has no stream or
	 * preparePlay returns false, and to the prepared URL by onPlayPrepared. reportContentLoaded
	 * treats null and empty alike as no content.
	 */
	private String mContentUrl;

	private Handler mReportHandler;

	/**
	 * Visibility is checked again when the delay ends, not only when the report is posted.
	 */
	private final Runnable mReportRunnable = () -> {
		if (isMenuVisible()) {
			reportContentLoaded();
		}
	};

	/**
	 * The listener is held only in a field, so a fragment that the system recreates takes it from
	 * its activity in onAttach; the index and the channel travel in the arguments bundle.
	 */
	public static Fragment newInstance(int index, ChannelData channelData, OnLiveFragmentListener listener) {
		LiveFragment fragment = new LiveFragment();

		fragment.setListener(listener);

		Bundle args = new Bundle();
		args.putInt(CHANNEL_INDEX, index);
		args.putParcelable(CHANNEL_DATA, channelData);
		fragment.setArguments(args);

		return fragment;
	}

	private void setListener(OnLiveFragmentListener listener) {
		mListener = listener;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// A listener already set by newInstance takes precedence over the activity.
		if (mListener == null && activity instanceof OnLiveFragmentListener) {
			mListener = (OnLiveFragmentListener) activity;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_live, container, false);
		mRootView = rootView;
		
		// Arguments are read on every view creation, so a rebuilt view shows the same channel.
		mChannelIndex = getArguments().getInt(CHANNEL_INDEX, 0);
		mChannelData = getArguments().getParcelable(CHANNEL_DATA);

		mEmptyText = rootView.findViewById(R.id.empty_text);
		mEmptyText.setText(TranslationUtils.getInstance(MainApplication.getContext()).getTranslation(com.evvitix.ixonosottlibrary.R.string.no_programme));
		
		mProgramList = rootView.findViewById(R.id.live_program_list);

		// The list view picks the mode: expandable rows route their buttons to onButtonClicked
		// through the adapter, while plain rows open the programme details screen via
		// onGroupClick.
		mAdapter = new LiveProgramAdapter(MainApplication.getContext(), mProgramList.getIsExpandable());
		mProgramList.setAdapter(mAdapter);

		if (mProgramList.getIsExpandable()) {
			mAdapter.setListener(this);
		} else {
			mProgramList.setOnGroupClickListener(this);
		}

		
		if (mChannelData != null) {
			// An empty guide leaves the adapter empty and shows the no-programme text instead.
			if (mChannelData.getEPGData().getProgramData().size() > 0) {
				mAdapter.addAll(mChannelData, mChannelData.getEPGData().getProgramData());
			}
			else {
				mEmptyText.setVisibility(View.VISIBLE);
			}
	

			// Only the first stream is prepared. A false return from preparePlay means no
			// onPlayPrepared callback is awaited, so the URL is marked empty and the no-content
			// outcome is reported at once if this page is in front; a true return leaves the
			// report to onPlayPrepared.
			List<StreamData> streamArray = mChannelData.getStreamArray();
			if (streamArray.size() > 0) {
				if (!SecureClientUtils.preparePlay(streamArray.get(0).getStreamUrl(), false, this)) {
					mContentUrl = "";
					if (this.isMenuVisible()) {
						reportContentLoaded();
					}
				}
			} else {
				mContentUrl = "";
				if (this.isMenuVisible()) {
					reportContentLoaded();
				}
			}


			// Scrolls to the programme airing now; a negative index means none is current and the
			// list stays where it is.
			int currentProgramIndex = mAdapter.getCurrentProgramIndex();
			if (currentProgramIndex >= 0) {
				mProgramList.setSelection(currentProgramIndex);
			}
		}

		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();

		refreshView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// The update timer is stopped here whenever the page is destroyed. It also stops when the
		// page is hidden through setMenuVisibility(false).
		stopUpdateTimer();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK is handled; any other result code skips both the loader and the super
		// call.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				case RequestCodes.REQUEST_PLAY_POSITION:
					// The playback screen's extras, read as recordingId and playPosition in
					// milliseconds, go to mUpdateRecordingCallback under loader id 14 to store the
					// bookmark.
					getLoaderManager().restartLoader(14, data.getExtras(), mUpdateRecordingCallback);
					break;
	
				default:
					super.onActivityResult(requestCode, resultCode, data);
			}
		}
	}

	@Override
	public void setMenuVisibility(final boolean menuVisible) {
		super.setMenuVisibility(menuVisible);

		// The pager adapter's base class calls this with true for the page in front and false for
		// the others, so only the front page runs the timer and reports to the listener.
		if (menuVisible) {
			startUpdateTimer();
			
			// Report the loaded content after a short delay
			if (mReportHandler == null) {
				mReportHandler = new Handler();
			}
			// Removing first keeps repeated visibility changes from queuing two reports.
			mReportHandler.removeCallbacks(mReportRunnable);
			mReportHandler.postDelayed(mReportRunnable, 300);
		} else {
			stopUpdateTimer();
			if (mReportHandler != null) {
				mReportHandler.removeCallbacks(mReportRunnable);
			}
		}
	}

	/**
	 * Picks the callback from the current programme: a gap in the guide, or no current programme
	 * at all, needs a PIN only when the login data asks for one on missing EPG; a real programme
	 * follows its own isPinProtected flag. For example, a current GAP entry with that setting off
	 * calls onContentLoaded. The programme name is reported afterwards in every case.
	 */
	private void reportContentLoaded() {
		if (!TextUtils.isEmpty(mContentUrl)) {
			// Callbacks are skipped while the fragment has no activity or its activity is
			// finishing.
			if (mListener != null && getActivity() != null && !getActivity().isFinishing()) {
				final int currentProgramIndex = mAdapter.getCurrentProgramIndex();
				final LoginData loginData = LoginData.getInstance(MainApplication.getContext());
				if (currentProgramIndex >= 0) {
					ProgramData program = (ProgramData) mAdapter.getGroup(currentProgramIndex);
					if (program.getViewType() == ProgramData.GAP) {
						if (loginData.getUserPinRequestedOnMissingEpg()) {
							mListener.onContentProtected(mContentUrl);
						} else {
							mListener.onContentLoaded(mContentUrl);
						}
					} else {
						if (program.isPinProtected()) {
							mListener.onContentProtected(mContentUrl);
						} else {
							mListener.onContentLoaded(mContentUrl);
						}
					}
				} else {
					if (loginData.getUserPinRequestedOnMissingEpg()) {
						mListener.onContentProtected(mContentUrl);
					} else {
						mListener.onContentLoaded(mContentUrl);
					}
				}
			}
		} else {
			// No content
			if (mListener != null && getActivity() != null && !getActivity().isFinishing()) {
				mListener.onChannelNotAvailable();
			}
		}

		reportProgramChanged();
	}

	private void reportProgramChanged() {
		// Only the page in front reports, so pages refreshed in the background through onResume do
		// not send their programme names.
		if (!this.isMenuVisible() || mListener == null || getActivity() == null || getActivity().isFinishing()) {
			return;
		}

		final int currentProgramIndex = mAdapter.getCurrentProgramIndex();
		// An empty name tells the listener that nothing is airing on this channel now.
		if (currentProgramIndex >= 0) {
			ProgramData program = (ProgramData) mAdapter.getGroup(currentProgramIndex);
			mListener.onProgramChanged(program.getName());
		} else {
			// No current program
			mListener.onProgramChanged("");
		}
	}

	@Override
	public void onPlayPrepared(String contentUrl) {
		mContentUrl = contentUrl;

		if (this.isMenuVisible()) {
			reportContentLoaded();
		}
	}

	// OnGroupClickListener implementation

	@Override
	public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
		Intent i = new Intent(getActivity(), ProgramDetailsActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.putExtra(CHANNEL_DATA, mChannelData);
		i.putExtra(CHANNEL_INDEX, mChannelIndex);
		i.putExtra("programIndex", groupPosition);
		startActivity(i);

		// Returning true consumes the click, so the list does not expand or collapse the group
		// itself.
		return true;
	}

	// OnLiveProgramAdapterListener implementation

	@Override
	public void onButtonClicked(View v, int groupPosition) {
		ProgramData program = (ProgramData) mAdapter.getGroup(groupPosition);

		int viewId = v.getId();
		if (viewId == R.id.play_from_start_button) {
			// A recorded programme plays its recording from the start with no bookmark; otherwise
			// it is played through time-shift using the channel and programme times.
			if (RecordingsUtils.isProgramRecorded(mChannelData.getChannelId(), program.getStartTime())) {
				startRecordingPlayBack(program, false);
			} else {
				startTimeShiftPlayBack(program);
			}
		} else if (viewId == R.id.play_from_bookmark_button) {
			startRecordingPlayBack(program, true);
		} else if (viewId == R.id.record_programme_button) {
			addRecording(program);
		} else if (viewId == R.id.delete_recording_button) {
			deleteRecording(program);
		}
	}

	// OnSecureClientListener implementation

	@Override
	public void onRegistrationFinished(boolean success) {
	}

	// Private methods

	private void startRecordingPlayBack(ProgramData programData, boolean useBookmark) {
		RecordingData recordingData = RecordingsUtils.getRecording(mChannelData.getChannelId(), programData.getStartTime());
		// When the lookup yields an invalid recording no screen is started, so the button does
		// nothing.
		if (recordingData.isValid()) {
			Intent i = new Intent(MainApplication.getContext(), RecordingPlaybackActivity.class);
			i.putExtra("channelId", recordingData.getChannelId());
			i.putExtra("recordingId", recordingData.getId());
			i.putExtra("epgStartTime", recordingData.getEpgStartTime());
			i.putExtra("epgEndTime", recordingData.getEpgEndTime());
			i.putExtra("isPinProtected", recordingData.isPinProtected());
			// Stored positions are seconds while the player takes milliseconds, e.g. 90 becomes
			// 90000.
			i.putExtra("playPosition", recordingData.getPositionSeconds() * 1000L);
			i.putExtra("resumePlayback", useBookmark);
			// Started for a result so onActivityResult can save the position where playback
			// stopped.
			startActivityForResult(i, RequestCodes.REQUEST_PLAY_POSITION);
		}
	}

	private void startTimeShiftPlayBack(ProgramData programData) {
		Intent i = new Intent(MainApplication.getContext(), TimeShiftPlayBackActivity.class);
		i.putExtra("channel_id", mChannelData.getChannelId());
		i.putExtra("program_start", programData.getStartTime());
		i.putExtra("program_end", programData.getEndTime());
		i.putExtra("isPinProtected", programData.isPinProtected());
		startActivity(i);
	}

	private void addRecording(ProgramData programData) {
		Bundle params = new Bundle();
		params.putInt("channel_id", mChannelData.getChannelId());
		params.putLong("program_start", programData.getStartTime());
		params.putLong("program_end", programData.getEndTime());
		// restartLoader drops any earlier loader with the same id, so every click runs a fresh
		// request whose result arrives in mAddRecordingCallback.
		getLoaderManager().restartLoader(6, params, mAddRecordingCallback);
	}

	private void deleteRecording(ProgramData programData) {
		int recordingId = RecordingsUtils.getRecordingId(mChannelData.getChannelId(), programData.getStartTime());
		// -1 means no recording matches this channel and start time, so an error is shown and no
		// request is made.
		if (recordingId != -1) {
			Bundle params = new Bundle();
			params.putInt("npvr_recording_id", recordingId);
			getLoaderManager().restartLoader(7, params, mDeleteRecordingCallback);
		} else {
			ErrorUtil.showError(MainApplication.getContext(), com.evvitix.ixonosottlibrary.R.string.general_error);
		}
	}

	private void refreshView() {
		// Redraws the rows from the adapter's data, then reports the programme name if this page
		// is in front.
		mAdapter.notifyDataSetChanged();

		reportProgramChanged();
	}

	private void startUpdateTimer() {
		// Stopping first ensures only one update chain runs even when visibility is set to true
		// twice in a row.
		stopUpdateTimer();

		mHandler = new Handler();

		// The first refresh lands on the next whole minute; e.g. 20 seconds left gives a 20000 ms
		// delay, after which mUpdateRunnable repeats at its own interval.
		int postDelay = TimeUtil.getSecondsUntilOnTheMinute();
		mHandler.postDelayed(mUpdateRunnable, postDelay * 1000L);
	}

	private void stopUpdateTimer() {
		if (mHandler != null) {
			mHandler.removeCallbacks(mUpdateRunnable);
			// Clearing mHandler also stops a run already in progress from posting its next one.
			mHandler = null;
		}
	}

	private LoaderManager.LoaderCallbacks<RecordingsData> mAddRecordingCallback = new LoaderManager.LoaderCallbacks<RecordingsData>() {

		@Override
		public Loader<RecordingsData> onCreateLoader(int id, Bundle args) {
			int channelId = args.getInt("channel_id");
			long startTime = args.getLong("program_start");
			long endTime = args.getLong("program_end");
			return new RecordingAddLoader(MainApplication.getContext(), channelId, startTime, endTime);
		}

		@Override
		public void onLoadFinished(Loader<RecordingsData> loader, RecordingsData data) {
			// Success redraws the list so the recording state is shown; an expired token sends the
			// user to login; any other status is ignored.
			switch (ErrorUtil.getResponseStatus(data)) {
				case SUCCESS:
					mAdapter.notifyDataSetChanged();
					break;

				case TOKEN_EXPIRED:
					ErrorUtil.startLoginActivity(getActivity());
					break;
			}
		}

		@Override
		public void onLoaderReset(Loader<RecordingsData> loader) {

		}
	};

	private LoaderManager.LoaderCallbacks<RecordingsData> mDeleteRecordingCallback = new LoaderManager.LoaderCallbacks<RecordingsData>() {

		@Override
		public Loader<RecordingsData> onCreateLoader(int id, Bundle args) {
			int recordingId = args.getInt("npvr_recording_id");
			return new RecordingDeleteLoader(MainApplication.getContext(), recordingId);
		}

		@Override
		public void onLoadFinished(Loader<RecordingsData> loader, RecordingsData data) {
			// Handled the same way as the add result.
			switch (ErrorUtil.getResponseStatus(data)) {
				case SUCCESS:
					mAdapter.notifyDataSetChanged();
					break;

				case TOKEN_EXPIRED:
					ErrorUtil.startLoginActivity(getActivity());
					break;
			}
		}

		@Override
		public void onLoaderReset(Loader<RecordingsData> loader) {

		}
	};

	private LoaderManager.LoaderCallbacks<RecordingsData> mUpdateRecordingCallback = new LoaderManager.LoaderCallbacks<RecordingsData>() {

		@Override
		public Loader<RecordingsData> onCreateLoader(int id, Bundle args) {
			// The -1 defaults apply when the playback result lacks these extras.
			int recordingId = args.getInt("recordingId", -1);
			long playPosition = args.getLong("playPosition", -1);

			Map<String, Iterable> values = new LinkedHashMap<>();
			values.put("npvr_recordings_ids", Arrays.asList(recordingId));
			// The position goes back to whole seconds by integer division: 90500 ms becomes 90,
			// and the -1 default becomes 0.
			values.put("position_seconds", Arrays.asList(playPosition / 1000));

			return new RecordingUpdateLoader(MainApplication.getContext(), recordingId, values);
		}

		@Override
		public void onLoadFinished(Loader<RecordingsData> loader, RecordingsData data) {
			// Handled the same way as the add and delete results.
			switch (ErrorUtil.getResponseStatus(data)) {
				case SUCCESS:
					mAdapter.notifyDataSetChanged();
					break;

				case TOKEN_EXPIRED:
					ErrorUtil.startLoginActivity(getActivity());
					break;
			}
		}

		@Override
		public void onLoaderReset(Loader<RecordingsData> loader) {

		}
	};
}
