/*
 * Plays a past or still-running program of a channel. The channel id, start and end times and PIN
 * flag come from the intent. A PIN-protected program first opens PinQueryActivity, and only a
 * positive result starts loader 4. That loader fetches asset lists with TimeShiftAssetLoader. The
 * status of the first list decides the outcome: on success a cast queue is built and
 * SecureClientUtils.preparePlay is called, which calls onPlayPrepared with the URL to play. While
 * the program is still airing, the seek bar's secondary progress marks how far the broadcast has
 * got, and user seeks cannot pass it.
 */
package com.evvitix.ixonosott.temp1.programdetails;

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
import com.evvitix.ixonosott.temp1.common.TimeShiftAssetLoader;
import com.evvitix.ixonosott.temp1.pin.PinQueryActivity;
import com.evvitix.ixonosott.temp1.securemedia.SecureClientUtils;
import com.evvitix.ixonosott.temp1.securemedia.VideoBaseActivity;
import com.evvitix.ixonosottlibrary.data.AssetData;
import com.evvitix.ixonosottlibrary.data.AssetsData;
import com.evvitix.ixonosottlibrary.data.ProgramData;
import com.evvitix.ixonosottlibrary.services.UpdateService;
import com.evvitix.ixonosottlibrary.utils.EpgUtils;
import com.evvitix.ixonosottlibrary.utils.TimeUtil;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

/**
 * Activity that plays back a time-shifted program of a channel.
 */
public class TimeShiftPlayBackActivity extends VideoBaseActivity
        implements SecureClientUtils.OnSecureClientListener,
        LoaderManager.LoaderCallbacks<List<AssetsData>> {
    public static final String TAG = "com.evvitix.ixonosott.temp1.programdetails."
            + TimeShiftPlayBackActivity.class.getSimpleName();

    /**
     * Intent extra keys that callers must use when starting this activity.
     */
    public static final String CHANNEL_ID = "channel_id";
    public static final String PROGRAM_START = "program_start";
    public static final String PROGRAM_END = "program_end";
    public static final String IS_PIN_PROTECTED = "isPinProtected";
    private int mChannelId;
    private long mStartTime;
    private long mEndTime;
    private boolean mIsPinProtected;
    private long mSecondaryProgress = 0; //In milliseconds
    private boolean mIsOngoing = false;
    protected long mDuration = 0; // In milliseconds
    private List<AssetsData> mAssetsData = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing extras give -1 for the id and times and false for the PIN flag.
        mChannelId = getIntent().getIntExtra(CHANNEL_ID, -1);
        mStartTime = getIntent().getLongExtra(PROGRAM_START, -1);
        mEndTime = getIntent().getLongExtra(PROGRAM_END, -1);
        mIsPinProtected = getIntent().getBooleanExtra(IS_PIN_PROTECTED, false);
        // For example, an end time of 1000 with a current time of 900 makes the program ongoing,
        // which turns on the secondary progress handling.
        mIsOngoing = (mEndTime > TimeUtil.getCurrentUnixTime()) ? true : false;
        determineVideoSize(getResources().getConfiguration());
        setupSystemUiVisibility(getResources().getConfiguration());
        // The asset loader is not started until the PIN check passes.
        if (mIsPinProtected) {
            startPinQueryActivity();
        } else {
            getSupportLoaderManager().initLoader(4, null, this);
        }
    }

    @Override
    public void setContentView(int layoutResId) {

        // The given layout id is ignored and this activity's layout is always used, so the base
        // class's setContentView call produces this screen.
        super.setContentView(R.layout.activity_time_shift_playback);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A PIN query that returns RESULT_OK starts the asset loader only when "queryResult" is
        // true, and otherwise closes the screen; RESULT_CANCELED also closes the screen.
        switch (resultCode) {
            case RESULT_OK:
                switch (requestCode) {
                    case RequestCodes.REQUEST_PIN_QUERY:
                        boolean result =
                                data.getBooleanExtra("queryResult", false);
                        if (result) {
                            getSupportLoaderManager()
                                    .initLoader(4, null, this);
                        } else {
                            finish();
                        }
                        break;

                    default:
                        break;
                }
                break;

            case RESULT_CANCELED:
                finish();

            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The cast queue is cleared only when the cast device is idle, so a stream already casting
        // keeps running.
        if (!CastManager.getInstance(this).isPlaying()) {
            // Nothing is playing on the cast device, so clear media queue
            CastManager.getInstance(this).clearMediaQueue();
        }
    }

    @Override
    public void setupSeekBar() {
        super.setupSeekBar();
        if (mPlayer != null && mSeekBarEnabled && mIsOngoing) {
            // The time difference from the program start is scaled by 1000 to milliseconds; a
            // value of 600 gives 600000, which is then cast to int for the seek bar.
            mSecondaryProgress = TimeUtil.getDiffUnixTime(mStartTime) * 1000L;
            mSeekBar.setSecondaryProgress((int) mSecondaryProgress);
        }
    }

    @Override
    public void updateSeekBar() {
        super.updateSeekBar();
        if (mPlayer != null && mSeekBarEnabled && mIsOngoing) {
            // Repeated on every seek bar update so the live limit keeps moving forward while the
            // program airs.
            mSecondaryProgress = TimeUtil.getDiffUnixTime(mStartTime) * 1000L;
            mSeekBar.setSecondaryProgress((int) mSecondaryProgress);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress changes not made by the user are not passed to the base class at all.
        if (fromUser) {
            if (mSecondaryProgress > 0) {
                // User seeks are capped at the live limit; with a limit of 600000, dragging to
                // 700000 is passed on as 600000.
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
        // The player's duration is preferred; until it is positive, the asset's duration is used,
        // for example 3600 seconds giving 3600000 ms.
        return super.getDuration() > 0 ? super.getDuration() : mDuration;
    }

    @Override
    public Loader<List<AssetsData>> onCreateLoader(int id, Bundle args) {
        return new TimeShiftAssetLoader(MainApplication.getContext(), mChannelId,
                mStartTime, mEndTime);
    }

    @Override
    public void onLoadFinished(Loader<List<AssetsData>> loader, List<AssetsData> data) {
        mAssetsData = data;
        // An empty list leaves the screen unchanged; otherwise the status of the first list
        // applies to the whole response.
        if (data.size() > 0) {
            switch (ErrorUtil.getResponseStatus(data.get(0))) {
                case SUCCESS:
                    createCastQueue();
                    preparePlayback();
                    break;

                case TOKEN_EXPIRED:
                    ErrorUtil.startLoginActivity(this);
                    break;

                case ERROR:
                    // On error the URL is cleared and the player released, so the static view
                    // replaces any stale playback.
                    mContentUrl = "";
                    releasePlayer();
                    showStaticView();
                    break;

                default:
                    break;
            }
        }
    }

    @Override
    public void onPlayPrepared(String contentUrl) {
        // Called back by SecureClientUtils.preparePlay; a non-empty URL rebuilds the player from
        // scratch, and an empty one falls back to the static view.
        mContentUrl = contentUrl;
        if (!TextUtils.isEmpty(contentUrl)) {
            releasePlayer();
            preparePlayer();
        } else {
            releasePlayer();
            showStaticView();
        }
    }

    @Override
    public void refreshData(EnumSet<UpdateService.EnableOptions> enableOptions,
                            EnumSet<UpdateService.UpdateOptions> updateOptions
    ) {
        // Without the CHANNELS option this screen has no channel data to rely on, so the
        // application is restarted.
        if (!enableOptions.contains(UpdateService.EnableOptions.CHANNELS)) {
            ErrorUtil.restartApplication(this);
        }
    }

    @Override
    public void onRegistrationFinished(boolean success) {
    }

    @Override
    public void showControls() {
        super.showControls();
        mReplyButton.setVisibility(View.VISIBLE);
        mForwardButton.setVisibility(View.VISIBLE);
        // The cast button is shown only when cast devices are available and the loaded assets are
        // castable.
        mMediaRouteButton.
                setVisibility(CastManager.getInstance(this).isDevicesAvailable()
                        && CastUtils.isStreamCastable(mAssetsData)
                        ? View.VISIBLE : View.GONE);
    }

    @Override
    public void hideControls() {
        super.hideControls();
        mReplyButton.setVisibility(View.GONE);
        mForwardButton.setVisibility(View.GONE);
        mMediaRouteButton.setVisibility(View.GONE);
    }

    /**
     * Plays the first asset of the first list and records its duration for getDuration. An empty
     * asset list, or a preparePlay call that returns false, leads to the static view.
     */
    private void preparePlayback() {
        if (mAssetsData.size() > 0) {
            List<AssetData> assets = mAssetsData.get(0).getAssetsData();
            if (assets.size() > 0) {
                AssetData asset = assets.get(0);
                String url = asset.getUrl();
                mDuration = asset.getDurationSec() * 1000L; //In Millis
                boolean result = SecureClientUtils.preparePlay(url, false, this);
                if (!result) {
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

    private void startPinQueryActivity() {
        Intent intent = new Intent(MainApplication.getContext(),
                PinQueryActivity.class);
        startActivityForResult(intent, RequestCodes.REQUEST_PIN_QUERY);
    }

    private void createCastQueue() {
        // The program is looked up by channel id and start time; if none is found, no cast queue
        // is built and no error is shown.
        ProgramData program = EpgUtils.getChannelsData().getChannelById(mChannelId)
                .getEPGData().getProgramByStartTime(mStartTime);
        if (program != null) {
            // When the stream is castable, the queue is built from the assets of the second list;
            // otherwise a cast error toast is shown, but only if a cast session is not
            // disconnected.
            if (CastUtils.isStreamCastable(mAssetsData)) {
                List<AssetData> asset = mAssetsData.get(1).getAssetsData();
                CastManager.getInstance(this).
                        createProgramQueue(mChannelId, program, asset);
            } else {
                if (!CastManager.getInstance(this).isDisconnected()) {
                    ErrorUtil.showToast(MainApplication.getContext(),
                            CastUtils.getCastError(this, mAssetsData));
                }
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<List<AssetsData>> loader) {

    }
}
