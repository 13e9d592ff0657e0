package com.evvitix.ixonosott.temp1.vod;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.evvitix.ixonosott.temp1.MainApplication;
import com.evvitix.ixonosott.temp1.R;
import com.evvitix.ixonosott.temp1.cast.CastManager;
import com.evvitix.ixonosott.temp1.common.ErrorUtil;
import com.evvitix.ixonosott.temp1.securemedia.SecureClientUtils;
import com.evvitix.ixonosott.temp1.securemedia.VideoBaseActivity;
import com.evvitix.ixonosottlibrary.data.AssetData;
import com.evvitix.ixonosottlibrary.data.AssetsData;
import com.evvitix.ixonosottlibrary.data.VodData;
import com.evvitix.ixonosottlibrary.services.UpdateService;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

/**
 * Activity for playing a vod movie. The caller has already checked the entitlement and the PIN.
 * The movie assets come with the intent (after a purchase) or are loaded here. On finish the
 * reached position is returned in seconds as "playPosition".
 */
public class VodPlaybackActivity extends VideoBaseActivity implements SecureClientUtils.OnSecureClientListener,
        LoaderManager.LoaderCallbacks<List<AssetsData>> {

    public static final String TAG = VodPlaybackActivity.class.getSimpleName();

    public static final String VOD_DATA = "vodData";
    public static final String RESUME_PLAYBACK = "resumePlayback";
    public static final String ASSETS_DATA = "assetsData";
    public static final String PLAY_POSITION = "playPosition";

    /**
     * Loader id 11 is the vod asset loader.
     */
    private static final int LOADER_VOD_ASSETS_ID = 11;

    private VodData mVodData = new VodData();
    private long mDuration = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getIntent().hasExtra(VOD_DATA)) {
            mVodData = getIntent().getParcelableExtra(VOD_DATA);
        }
        // The bookmark is used only when the caller asks to resume; it is stored in seconds.
        if (getIntent().getBooleanExtra(RESUME_PLAYBACK, false)) {
            mPlayerPosition = mVodData.getPositionSeconds() * 1000L;
        }

        determineVideoSize(getResources().getConfiguration());
        setupSystemUiVisibility(getResources().getConfiguration());

        // Assets handed over by a purchase are played at once; otherwise the movie assets are
        // loaded first.
        ArrayList<AssetData> assetsData = getIntent().getParcelableArrayListExtra(ASSETS_DATA);
        if (assetsData != null && assetsData.size() > 0) {
            preparePlayback(assetsData);
        } else {
            getSupportLoaderManager().initLoader(LOADER_VOD_ASSETS_ID, null, this);
        }
    }

    @Override
    public void setContentView(int layoutResId) {
        // The given layout id is ignored, so this screen always inflates the vod playback layout.
        super.setContentView(R.layout.activity_vod_playback);
    }

    /**
     * At the finishing of the activity, set result, so that the bookmark can be stored by the
     * calling activity.
     */
    @Override
    public void finish() {
        if (CastManager.getInstance(this).isDisconnected()) {
            if (!TextUtils.isEmpty(mContentUrl)) { // video was played in this activity
                Intent intent = new Intent();
                // The caller stores the position in seconds.
                intent.putExtra(PLAY_POSITION, mPlayerPosition / 1000L);
                setResult(Activity.RESULT_OK, intent);
            } else { // video was not played
                setResult(Activity.RESULT_CANCELED);
            }
        }
        super.finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!CastManager.getInstance(this).isPlaying()) {
            // There is no cast queue for vods, so an old queue must not be cast from here.
            CastManager.getInstance(this).clearMediaQueue();
        }
    }

    @Override
    public long getDuration() {
        // When the player reports no duration, the asset duration from preparePlayback is used.
        return (super.getDuration() > 0) ? super.getDuration() : mDuration;
    }

    @Override
    public Loader<List<AssetsData>> onCreateLoader(int id, Bundle bundle) {
        return new VodAssetLoader(MainApplication.getContext(), mVodData.getId(), -1,
                VodAssetLoader.AssetTypes.MOVIE);
    }

    @Override
    public void onLoadFinished(Loader<List<AssetsData>> loader, List<AssetsData> data) {
        // Only the first entry (normal playout) is used.
        if (data.size() > 0) {
            AssetsData assetsData = data.get(0);
            switch (ErrorUtil.getResponseStatus(assetsData)) {
                case SUCCESS:
                    preparePlayback(assetsData.getAssetsData());
                    break;
                case TOKEN_EXPIRED:
                    ErrorUtil.startLoginActivity(this);
                    break;
                case ERROR:
                    // Clearing the URL makes finish() report RESULT_CANCELED.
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
    public void onLoaderReset(Loader<List<AssetsData>> loader) {

    }

    @Override
    public void onPlayPrepared(String playUrl) {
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
        // When the vod feature is no longer enabled, the application restarts.
        if (!enableOptions.contains(UpdateService.EnableOptions.VOD)) {
            ErrorUtil.restartApplication(this);
        }
    }

    @Override
    public void showControls() {
        super.showControls();
        mReplyButton.setVisibility(View.VISIBLE);
        mForwardButton.setVisibility(View.VISIBLE);
        // Vods are not cast, so the cast button stays hidden.
        mMediaRouteButton.setVisibility(View.GONE);
    }

    @Override
    public void hideControls() {
        super.hideControls();
        mReplyButton.setVisibility(View.GONE);
        mForwardButton.setVisibility(View.GONE);
        mMediaRouteButton.setVisibility(View.GONE);
    }

    /**
     * Plays the first movie asset through the secure client; the URL to play arrives in
     * onPlayPrepared.
     */
    private void preparePlayback(List<AssetData> assetsData) {
        if (assetsData.size() > 0) {
            AssetData asset = assetsData.get(0);
            // For example, 3600 s becomes 3600000 ms.
            mDuration = asset.getDurationSec() * 1000L;
            if (!SecureClientUtils.preparePlay(asset.getUrl(), false, this)) {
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
