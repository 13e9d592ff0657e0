/*
 * Plays a single recording. onCreate reads the channel, recording id, programme start and end
 * times, PIN flag and optional resume position from the intent, then either asks for a PIN first
 * or starts loader 10, which fetches the recording's asset lists. When the loader succeeds, the
 * activity builds a cast queue and hands the first asset's URL to SecureClientUtils.preparePlay,
 * whose onPlayPrepared callback starts the player or shows the static view. For a recording whose
 * end time is still ahead, the seek bar's secondary progress caps how far the user may seek. On
 * finish, the recording id and play position go back to the caller only when content was played
 * and no cast session is connected.
 */
package com.evvitix.ixonosott.temp1.recording;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.SeekBar;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.evvitix.ixonosott.temp1.MainApplication;
import com.evvitix.ixonosott.temp1.R;
import com.evvitix.ixonosott.temp1.cast.CastManager;
import com.evvitix.ixonosott.temp1.cast.CastUtils;
import com.evvitix.ixonosott.temp1.common.ErrorUtil;
import com.evvitix.ixonosott.temp1.common.RequestCodes;
import com.evvitix.ixonosott.temp1.pin.PinQueryActivity;
import com.evvitix.ixonosott.temp1.securemedia.SecureClientUtils;
import com.evvitix.ixonosott.temp1.securemedia.VideoBaseActivity;
import com.evvitix.ixonosottlibrary.data.AssetData;
import com.evvitix.ixonosottlibrary.data.AssetsData;
import com.evvitix.ixonosottlibrary.data.RecordingData;
import com.evvitix.ixonosottlibrary.services.UpdateService;
import com.evvitix.ixonosottlibrary.utils.RecordingsUtils;
import com.evvitix.ixonosottlibrary.utils.TimeUtil;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

/**
 * Activity for playing the recording
 */
public class RecordingPlaybackActivity extends VideoBaseActivity implements SecureClientUtils.OnSecureClientListener,
        LoaderManager.LoaderCallbacks<List<AssetsData>> {

    public static final String TAG = RecordingPlaybackActivity.class.getCanonicalName();

    public static final String CHANNEL_ID = "channelId";
    public static final String RECORDING_ID = "recordingId";
    public static final String EPG_START_TIME = "epgStartTime";
    public static final String EPG_END_TIME = "epgEndTime";
    public static final String IS_PIN_PROTECTED = "isPinProtected";
    public static final String RESUME_PLAYBACK = "resumePlayback";
    public static final String PLAY_POSITION = "playPosition";

    private int mChannelId;
    private int mRecordingId;
    private long mEpgStartTime;
    private long mEpgEndTime;
    private boolean mIsPinProtected;
    private long mSecondaryProgress = 0;
    private boolean mIsOngoing = false;
    protected long mDuration = 0;

    private List<AssetsData> mAssetsData = new ArrayList<AssetsData>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Missing extras default to -1 for ids and times and to false for the PIN flag; -1 values
        // pass unchanged to the loader and to the RecordingsUtils lookup.
        mChannelId = getIntent().getIntExtra(CHANNEL_ID, -1);
        mRecordingId = getIntent().getIntExtra(RECORDING_ID, -1);
        mEpgStartTime = getIntent().getLongExtra(EPG_START_TIME, -1);
        mEpgEndTime = getIntent().getLongExtra(EPG_END_TIME, -1);
        mIsPinProtected = getIntent().getBooleanExtra(IS_PIN_PROTECTED, false);
        if (getIntent().getBooleanExtra(RESUME_PLAYBACK, false)) {
            // The resume position is applied only when RESUME_PLAYBACK is set; otherwise
            // mPlayerPosition keeps the value VideoBaseActivity gave it.
            mPlayerPosition = getIntent().getLongExtra(PLAY_POSITION, 0);
        }
        // Ongoing means the programme's end time is after now; a missing end time of -1 makes it
        // false, which turns off the seek cap in setupSeekBar, updateSeekBar and
        // onProgressChanged.
        mIsOngoing = mEpgEndTime > TimeUtil.getCurrentUnixTime();

        determineVideoSize(getResources().getConfiguration());
        setupSystemUiVisibility(getResources().getConfiguration());

        if (mIsPinProtected) {
            // Assets are not loaded until PinQueryActivity returns; onActivityResult starts loader
            // 10 only if the PIN check passed.
            startPinQueryActivity();
        } else {
            // loader id 10 is used for the recording assets
            getSupportLoaderManager().initLoader(10, null, this);
        }
    }

    @Override
    public void setContentView(int layoutResId) {
        // The requested layout id is ignored, so every base-class call inflates the recording
        // playback layout.
        super.setContentView(R.layout.activity_recording_playback);
    }
    /**
     * At the finishing of the activity, set result, so that some updates can be performed on the calling
     * activity
     */
    @Override
    public void finish() {
        // A result is set only while no cast session is connected; when casting, whatever result
        // was set before stays in place.
        if(CastManager.getInstance(this).isDisconnected()) {
            if (!TextUtils.isEmpty(mContentUrl)) { // video was played in Recording Activity
                Intent intent = new Intent();
                intent.putExtra(RECORDING_ID, mRecordingId);
                intent.putExtra(PLAY_POSITION, mPlayerPosition);
                setResult(Activity.RESULT_OK, intent);
            } else { // video was not played in Recording Activity
                setResult(Activity.RESULT_CANCELED);
            }
        }
        super.finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any cancelled result, from any request, closes the screen; an OK result from the PIN
        // query starts the asset loader, or finishes when queryResult is false.
        switch (resultCode) {
            case Activity.RESULT_OK:
                switch (requestCode) {
                    case RequestCodes.REQUEST_PIN_QUERY:
                        if (data.getBooleanExtra("queryResult", false)) {
                            getSupportLoaderManager().initLoader(10, null, this);
                        } else {
                            finish();
                        }
                        break;
                }
                break;
            case Activity.RESULT_CANCELED:
                finish();
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The cast media queue is cleared on each resume unless the cast device is currently
        // playing.
        if(!CastManager.getInstance(this).isPlaying()) {
            CastManager.getInstance(this).clearMediaQueue();
        }
    }

    @Override
    public void setupSeekBar() {
        super.setupSeekBar();
        if ((mPlayer != null) && mSeekBarEnabled && mIsOngoing) {
            // The difference for the start time is scaled by 1000, so a difference of 600 gives a
            // secondary progress of 600000; the int cast is what SeekBar accepts.
            mSecondaryProgress = TimeUtil.getDiffUnixTime(mEpgStartTime) * 1000L;
            mSeekBar.setSecondaryProgress((int) mSecondaryProgress);
        }
    }

    @Override
    public void updateSeekBar() {
        super.updateSeekBar();
        if ((mPlayer != null) && mSeekBarEnabled && mIsOngoing) {
            // Recomputed on every update, so the cap keeps moving forward while the recording is
            // ongoing.
            mSecondaryProgress = TimeUtil.getDiffUnixTime(mEpgStartTime) * 1000L;
            mSeekBar.setSecondaryProgress((int) mSecondaryProgress);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags are forwarded; programmatic progress changes never reach the base
        // handler.
        if(fromUser) {
            // With a positive cap, a drag past it is forwarded as the cap itself: with a cap of
            // 600000, progress 700000 is passed on as 600000 and 500000 unchanged.
            if (mSecondaryProgress > 0) {
                if (progress < mSecondaryProgress) {
                    super.onProgressChanged(seekBar, progress, fromUser);
                } else {
                    super.onProgressChanged(seekBar, (int) mSecondaryProgress, fromUser);
                }
            } else {
                super.onProgressChanged(seekBar, progress, fromUser);
            }
        }
    }

    @Override
    public long getDuration() {
        // Prefers the player's duration; while that is 0 or less, it falls back to the asset
        // duration stored by preparePlayback.
        return (super.getDuration() > 0) ? super.getDuration() : mDuration;
    }

    @Override
    public Loader<List<AssetsData>> onCreateLoader(int id, Bundle bundle) {
        // Built with the application context rather than this activity; it loads the assets for
        // mRecordingId.
        return new RecordingAssetLoader(MainApplication.getContext(), mRecordingId);
    }

    @Override
    public void onLoadFinished(Loader<List<AssetsData>> loader, List<AssetsData> data) {
        // The whole list is kept for preparePlayback, createCastQueue and the cast button check,
        // but only the first entry's status decides what happens; an empty list leaves the screen
        // as it is.
        mAssetsData = data;
        if(data.size() > 0) {
            AssetsData assetsData = data.get(0);
            switch (ErrorUtil.getResponseStatus(assetsData)) {
                case SUCCESS:
                    // The cast queue is built before playback is prepared; both read the
                    // mAssetsData set above.
                    createCastQueue();
                    preparePlayback();
                    break;
                case TOKEN_EXPIRED:
                    ErrorUtil.startLoginActivity(this);
                    break;
                case ERROR:
                    // Clearing the content URL makes finish() return RESULT_CANCELED instead of a
                    // play position.
                    mContentUrl = "";
                    releasePlayer();
                    showStaticView();
                    break;
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<List<AssetsData>> loader) {

    }

    @Override
    public void onPlayPrepared(String playUrl) {
        // An empty URL means nothing can play, so the static view replaces the player; any
        // existing player is released before a new one is prepared.
        mContentUrl = playUrl;
        if (!TextUtils.isEmpty(mContentUrl)) {
            releasePlayer();
            preparePlayer();
        } else {
            releasePlayer();
            showStaticView();
        }
    }

    @Override
    public void onRegistrationFinished(boolean success) {

    }

    @Override
    public void refreshData(EnumSet<UpdateService.EnableOptions> enableOptions, EnumSet<UpdateService.UpdateOptions> updateOptions) {
        // If recordings are not among the enabled options, the whole application is restarted
        // rather than keeping this screen open.
        if (!enableOptions.contains(UpdateService.EnableOptions.RECORDINGS)) {
            ErrorUtil.restartApplication(this);
        }
    }

    @Override
    public void showControls() {
        super.showControls();
        mReplyButton.setVisibility(View.VISIBLE);
        mForwardButton.setVisibility(View.VISIBLE);
        // The cast button shows only when cast devices are available and the loaded asset lists
        // are castable.
        mMediaRouteButton.setVisibility(CastManager.getInstance(this).isDevicesAvailable() && CastUtils.isStreamCastable(mAssetsData) ? View.VISIBLE : View.GONE);
    }

    @Override
    public void hideControls() {
        super.hideControls();
        mReplyButton.setVisibility(View.GONE);
        mForwardButton.setVisibility(View.GONE);
        mMediaRouteButton.setVisibility(View.GONE);
    }

    private void startPinQueryActivity() {
        Intent intent = new Intent(MainApplication.getContext(), PinQueryActivity.class);
        startActivityForResult(intent, RequestCodes.REQUEST_PIN_QUERY);
    }

    private void preparePlayback() {
        // Local playback uses only the first asset of the first list, and its duration in seconds
        // becomes milliseconds for getDuration, e.g. 3600 gives 3600000.
        if (mAssetsData.size() > 0) {
            List<AssetData> assetsData = mAssetsData.get(0).getAssetsData();
            if (assetsData.size() > 0) {
                AssetData asset = assetsData.get(0);
                String url = asset.getUrl();
                mDuration = asset.getDurationSec() * 1000L;
                // A false return means playback could not start, so the static view is shown; on
                // true, the URL arrives later through onPlayPrepared.
                if (!SecureClientUtils.preparePlay(url, false, this)) {
                    mContentUrl = "";
                    releasePlayer();
                    showStaticView();
                }
            } else {
                mContentUrl = "";
                releasePlayer();
                showStaticView();
            }
        }
    }

    private void createCastQueue() {
        // A cast queue is built only when RecordingsUtils finds a recording for this channel and
        // start time.
        RecordingData recordingData = RecordingsUtils.getRecording(mChannelId, mEpgStartTime);
        if (recordingData != null) {
            if (CastUtils.isStreamCastable(mAssetsData)) {
                // Casting reads the second asset list (index 1), while local playback uses the
                // first.
                List<AssetData> castAssets = mAssetsData.get(1).getAssetsData();
                CastManager.getInstance(this).createRecordingQueue(recordingData, castAssets);
            } else if (!CastManager.getInstance(this).isDisconnected()) {
                // When the stream is not castable but a cast session is connected, a toast shows
                // the cast error instead.
                ErrorUtil.showToast(MainApplication.getContext(), CastUtils.getCastError(this, mAssetsData));
            }
        }
    }
}
