/*
 * Plays a stream URL passed in the starting intent, either locally through an ExoPlayer with an
 * HLS media source or on a cast device when CastManager reports a connection. Nearly every
 * playback call (start, pause, resume, seek, duration, position, playing state) branches on
 * CastManager.isDisconnected(), so local and remote playback share one set of controls. onCreate
 * builds the track selector and reads the stored caption settings. onResume creates or resumes the
 * player, and onPause pauses or releases it, saving the position in mPlayerPosition so the next
 * player or cast session resumes there. Three Handlers drive a self-rescheduling seek bar refresh
 * and the delayed hiding of the controls and system bars, while a caption picker lists text track
 * groups and persists the choice in shared preferences.
 */
package com.evvitix.ixonosott.temp1.securemedia;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.mediarouter.app.MediaRouteButton;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Tracks;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionParameters;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.Session;
import com.evvitix.ixonosott.temp1.MainApplication;
import com.evvitix.ixonosott.temp1.R;
import com.evvitix.ixonosott.temp1.cast.CastManager;
import com.evvitix.ixonosott.temp1.common.ErrorUtil;
import com.evvitix.ixonosott.temp1.common.SystemUiHandler;
import com.evvitix.ixonosott.temp1.drawer.DrawerActivity;
import com.evvitix.ixonosottlibrary.services.UpdateService;
import com.evvitix.ixonosottlibrary.utils.DisplayUtils;
import com.evvitix.ixonosottlibrary.utils.LogUtils;
import com.evvitix.ixonosottlibrary.utils.TimeUtil;
import com.evvitix.ixonosottlibrary.utils.TranslationUtils;

import java.util.EnumSet;

/**
 * VideoBaseActivity serves as a base class for playing back video streams.
 * It can also display a 'static_tv' style view.
 */
public class VideoBaseActivity extends AppCompatActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener,
        View.OnSystemUiVisibilityChangeListener, SurfaceHolder.Callback,
        SeekBar.OnSeekBarChangeListener,
        CastManager.OnSessionManagerListener {
    /**
     * Log tag passed to LogUtils; it is static, so it is always the simple name of this class.
     */
    public static final String TAG = VideoBaseActivity.class.getSimpleName();

    /**
     * Content URL is set prior to calling startActivity() to define what to stream
     */
    public static final String CONTENT_URL = "contentUrl";

    /**
     * Buffer percentage at or above which updateProgressIndicator hides the loading indicator: 99
     * and 100 hide it, 98 shows it.
     */
    public static final int VIDEO_BUFFER_THRESHOLD = 99;
    public static final int INITIAL_BUFFER_TIME = 4000;
    public static final int PLAYBACK_BUFFER_TIME = 5000;
    public static final int MAX_BUFFER_TIME = 40000;
    /**
     * Milliseconds between seek bar refreshes, so the thumb and time label move once a second
     * while playing.
     */
    public static final int SEEK_BAR_UPDATE_DELAY = 1000;
    /**
     * Milliseconds the player controls stay up after the last touch or resume before
     * HideControlsRunnable hides them.
     */
    public static final int VIDEO_CONTROL_HIDE_DELAY = 3000;
    /**
     * Milliseconds before HideSystemUiRunnable runs; it hides the bars only in landscape.
     */
    public static final int SYSTEM_UI_HIDE_DELAY = 3000;

    /**
     * Shared preference keys for the caption on/off flag and the chosen text track group index;
     * both are read in onCreate and written only when the picker's done button is pressed.
     */
    private static final String CLOSE_CAPTION_ENABLED = "close_caption_enabled";
    private static final String CLOSE_CAPTION_TRACK_ID = "close_caption_tracking_id";

    /**
     * Adapter row index of the "subtitles off" entry, which getCloseCaptionTracks adds first on
     * every rebuild.
     */
    public static final int FIRST_CLOSE_CAPTION_TRACK_ID = 0;

    /**
     * Presets chosen by index in aspectRationChanged, so the declaration order is the mapping from
     * caller values and reordering changes their meaning.
     */
    private enum AspectRatios {
        RATIO_DEFAULT,
        RATIO_1X1,
        RATIO_4X3,
        RATIO_16X19,
        RATIO_2X1
    };

    /**
     * Player UI view the ExoPlayer renders into; preparePlayer sets its resize mode to fit.
     */
    public PlayerView playerView;
    /**
     * Registers mUpdateReceiver in onResume and unregisters it in onPause, so updates are handled
     * only while resumed.
     */
    protected LocalBroadcastManager mLocalBroadcastManager;
    /**
     * HLS stream URL from the CONTENT_URL extra; when it is null or empty, preparePlayer shows the
     * loading indicator and returns without building a player.
     */
    protected String mContentUrl;
    /**
     * Last known playback position in milliseconds, kept across player releases and cast session
     * changes; set by releasePlayer, seekTo and onSessionEnding, and used as the start point of
     * the next local player or cast playback.
     */
    protected long mPlayerPosition = 0;
    /**
     * Each Handler binds to the looper of the thread constructing the activity, the main thread,
     * so the runnables posted to them can update views.
     */
    private Handler mSeekBarHandler = new Handler();
    private Handler mHideControlsHandler = new Handler();
    private Handler mHideSystemUiHandler = new Handler();

    /**
     * Adapter row index of the currently marked caption entry, not a track group index; row 0 is
     * "off", so with one text renderer group g sits at row g + 1.
     */
    private int mCloseCaptionId = FIRST_CLOSE_CAPTION_TRACK_ID;

    /* Seek bar progress stored while the user drags the seek bar.
       It is applied as the seek target when the user stops dragging. */
    private int mSeekBarProgress = 0;
    /**
     * Local playing flag; isPlaying returns it only while no cast session is connected.
     */
    private boolean mIsPlaying = false;
    /**
     * True only after setupSeekBar saw a positive duration; it gates showing the seek bar and the
     * rescheduling in updateSeekBar.
     */
    protected boolean mSeekBarEnabled = false;
    /**
     * Index of the chosen text track group, or CloseCaptionData.TRACK_ID_OFF after the user picks
     * off; onCreate replaces the -1 with the stored value, defaulting to 0.
     */
    private int mCloseCaptionTrackId = -1;

    /**
     * Set by determineVideoSize; until the first configuration change it stays undefined, so the
     * landscape-only behavior (darkening, close button, hiding the system bars) does not apply.
     */
    protected int mCurrentOrientation = Configuration.ORIENTATION_UNDEFINED;

    /**
     * Set together by aspectRationChanged; the width and height fields hold the ratio's two parts,
     * for example 4 and 3.
     */
    private AspectRatios mAspectRatio = AspectRatios.RATIO_DEFAULT;
    private int mAspectRatioWidth = 0;
    private int mAspectRatioHeight = 0;
    /**
     * Pixel size last given to the video container by setPortraitVideoSize or
     * setLandscapeVideoSize.
     */
    protected int mPlayerDisplayWidth = 0;
    protected int mPlayerDisplayHeight = 0;

    /**
     * Player control view's visibility state
     */
    protected boolean mControlsVisible = false;
    /**
     * Updated from onSystemUiVisibilityChange; startHideSystemUiRunnable schedules hiding only
     * while this is true.
     */
    protected boolean mSystemUiVisible = false;
    /**
     * Read from a boolean resource; when false, showStaticView and hideStaticView leave the static
     * VideoView untouched.
     */
    protected boolean mStaticViewEnabled = false;
    protected boolean mSecureSurfaceEnabled = false;
    /**
     * Whether captions are on. It is loaded from preferences with a default of true, changed in
     * memory by onItemClick, reloaded from preferences when the picker is dismissed with back, and
     * applied to each new track list in onTracksChanged.
     */
    protected boolean mCloseCaptionEnabled = false;

    /**
     * Null before preparePlayer, after releasePlayer and while casting, so every local use checks
     * it first.
     */
    protected ExoPlayer mPlayer;

    /**
     * Fixed shared preference handle
     */
    private SharedPreferences mSharedPrefs;

    /**
     * Periodically updates the seek bar state.
     */
    private SeekBarRunnable mSeekBarRunnable;

    /**
     * Posted by startUpdateSeekBarRunnable; updateSeekBar posts it again, forming a one-second
     * loop that ends when the seek bar is disabled or the callbacks are removed on pause or
     * release.
     */
    public class SeekBarRunnable implements Runnable {
        @Override
        public void run() {
            updateSeekBar();
        }
    }

    /**
     * Hides the system UI components in landscape after a delay.
     */
    private HideSystemUiRunnable mHideSystemUiRunnable;

    /**
     * Hides the system bars only in landscape; in portrait or before the orientation is known it
     * does nothing.
     */
    public class HideSystemUiRunnable implements Runnable {
        @Override
        public void run() {
            if (mCurrentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                SystemUiHandler.hideSystemUi(VideoBaseActivity.this);
            }
        }
    }

    /**
     * Hides the player controls after a delay.
     */
    private HideControlsRunnable mHideControlsRunnable;

    /**
     * Posted by startHideControlsRunnable after VIDEO_CONTROL_HIDE_DELAY.
     */
    public class HideControlsRunnable implements Runnable {
        @Override
        public void run() {
            hideControls();
        }
    }

    protected TextView mNameArea;
    protected ImageView mIconArea;
    /**
     * Overlay shown behind the controls only in landscape.
     */
    protected ImageView mVideoDarken;

    private View mVideoSeekBar;

    protected View mVideoContainer;
    private View mLoadingIndicator;

    private ImageView mPlayPauseButton;
    private ImageView mFullScreenButton;
    protected ImageView mReplyButton;
    protected ImageView mForwardButton;

    /**
     * VideoView that loops the bundled static clip; mStaticVideoPath holds its android.resource
     * URI, built in onCreate.
     */
    private VideoView mStaticTvView;
    private String mStaticVideoPath;

    /**
     * Cast button; it is wired to the cast framework one second after each onResume.
     */
    protected MediaRouteButton mMediaRouteButton;
    protected SeekBar mSeekBar;
    private TextView mCurrentTime;
    private TextView mEndTime;

    protected ImageView mCloseButton;

    private ListView mCloseCaptionView;

    private View mCloseCaptionSelection;
    private Button mCloseCaptionSelectionDoneButton;
    private ImageView mCloseCaptionSelectorButton;

    protected TextView mCloseCaptionSelectorTitle;

    /**
     * Rows of the caption picker; they are cleared and rebuilt each time the picker opens.
     */
    private CloseCaptionAdapter mCloseCaptionAdapter;

    /**
     * Handles service update broadcasts while resumed. The flags are always passed to
     * DrawerActivity first; then an expired session sends the user to login, and otherwise the
     * flags go to refreshData, which does nothing in this class.
     */
    private BroadcastReceiver mUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // getSerializableExtra returns null for an absent extra, so either set may be null;
            // both are passed on unchanged.
            EnumSet<UpdateService.EnableOptions> enableFlags = (EnumSet<UpdateService.EnableOptions>) intent.getSerializableExtra("INTENT_EXTRA_ENABLE_FLAGS");
            EnumSet<UpdateService.UpdateOptions> updateFlags = (EnumSet<UpdateService.UpdateOptions>) intent.getSerializableExtra("INTENT_EXTRA_UPDATE_FLAGS");
            boolean sessionExpire = intent.getBooleanExtra("INTENT_EXTRA_SESSION_EXPIRED", false);
            DrawerActivity.updateFlags(enableFlags, updateFlags);
            if (sessionExpire) {
                ErrorUtil.startLoginActivity(VideoBaseActivity.this);
            } else {
                refreshData(enableFlags, updateFlags);
            }
        }
    };


    /**
     * One selector shared by every player built in preparePlayer, so text-track overrides and
     * disabled flags set on it carry over when the player is rebuilt after a pause, release or
     * cast session.
     */
    DefaultTrackSelector trackSelector;
    /**
     * Builds the track selector, loads the layout (the overridden setContentView binds every view
     * there), reads the stream URL and stored caption settings, and builds the static clip URI;
     * the player itself is built later in onResume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        trackSelector = new DefaultTrackSelector(/* context= */ this);
        // Starts with the video, audio and text renderers enabled and any text override cleared,
        // so the caption track comes only from the stored choice applied in onTracksChanged.
        trackSelector.setParameters(
                trackSelector.buildUponParameters()
                        .setRendererDisabled(C.TRACK_TYPE_VIDEO, false)
                        .setRendererDisabled(C.TRACK_TYPE_AUDIO, false)
                        .setRendererDisabled(C.TRACK_TYPE_TEXT, false)
                        .clearSelectionOverrides(C.TRACK_TYPE_TEXT));


        // Disable/enable surface recording & screenshot prevention if needed:
        SystemUiHandler.setSecureWindow(this);

        // Must come before any view use: the override binds all controls and listeners here, so
        // those fields are set for the rest of the lifecycle.
        setContentView(R.layout.video_player_view);
        playerView = findViewById(R.id.video_player_surface_view);


        // Get the stream url
        Intent intent = getIntent();
        // May be null when the extra is missing; preparePlayer then returns early.
        mContentUrl = intent.getStringExtra(CONTENT_URL);

        // Initialize some helper runnables
        mSeekBarRunnable = new SeekBarRunnable();
        mHideSystemUiRunnable = new HideSystemUiRunnable();
        mHideControlsRunnable = new HideControlsRunnable();

        // Caption settings live in a private preferences file named after CloseCaptionData.TAG;
        // captions default to on with track group 0.
        mSharedPrefs = MainApplication.getContext().getSharedPreferences(CloseCaptionData.TAG, Context.MODE_PRIVATE);
        mCloseCaptionEnabled = mSharedPrefs.getBoolean(CLOSE_CAPTION_ENABLED, true);
        mCloseCaptionTrackId = mSharedPrefs.getInt(CLOSE_CAPTION_TRACK_ID, 0);

        // Feature switches read from boolean resources.
        mStaticViewEnabled = getResources().getBoolean(R.bool.static_view_enabled);
        mSecureSurfaceEnabled = getResources().getBoolean(R.bool.secure_surface_enabled);

        mLocalBroadcastManager = LocalBroadcastManager.getInstance(MainApplication.getContext());

        // android.resource URI form: scheme, package name, then the raw resource id.
        mStaticVideoPath = "android.resource://" + getPackageName() + "/" + R.raw.tv_static_480;
    }

    /**
     * Every view lookup and listener registration happens here, so any layout passed must contain
     * all of these ids, or the listener calls throw NullPointerException.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        mVideoSeekBar = findViewById(R.id.video_seek_bar);
        mLoadingIndicator = findViewById(R.id.video_player_loading_indicator);
        mSeekBar = findViewById(R.id.seek_bar);
        mCurrentTime = findViewById(R.id.current_time);
        mEndTime = findViewById(R.id.end_time);
        mMediaRouteButton = findViewById(R.id.media_route_button);

        // The activity receives seek bar events: dragging pauses playback and releasing seeks.
        mSeekBar.setOnSeekBarChangeListener(this);

        mCloseButton = findViewById(R.id.video_player_close_button);
        mCloseButton.setOnClickListener(this);

        mNameArea = findViewById(R.id.video_player_name_area);
        mIconArea = findViewById(R.id.video_player_icon_area);

        mReplyButton = findViewById(R.id.video_player_reply_button);
        mReplyButton.setOnClickListener(this);

        mPlayPauseButton = findViewById(R.id.video_player_play_pause_button);
        mPlayPauseButton.setOnClickListener(this);

        mForwardButton = findViewById(R.id.video_player_forward_button);
        mForwardButton.setOnClickListener(this);

        mVideoContainer = findViewById(R.id.video_player_container);
        mVideoDarken = findViewById(R.id.video_player_darken);

        mStaticTvView = findViewById(R.id.static_tv_view);

        mFullScreenButton = findViewById(R.id.fullscreen_button);
        mFullScreenButton.setOnClickListener(this);

        mCloseCaptionSelection = findViewById(R.id.close_caption_selection);

        mCloseCaptionSelectionDoneButton = findViewById(R.id.close_caption_selection_done_button);
        // The button and title text come from TranslationUtils rather than from the layout.
        mCloseCaptionSelectionDoneButton.setText(TranslationUtils.getInstance(MainApplication.getContext()).getTranslation(com.evvitix.ixonosottlibrary.R.string.captionview_button_done));
        mCloseCaptionSelectionDoneButton.setOnClickListener(this);

        mCloseCaptionSelectorTitle = findViewById(R.id.close_caption_selection_title);
        mCloseCaptionSelectorTitle.setText(TranslationUtils.getInstance(MainApplication.getContext()).getTranslation(com.evvitix.ixonosottlibrary.R.string.captionview_title_text));

        mCloseCaptionSelectorButton = findViewById(R.id.close_caption_selection_button);
        mCloseCaptionSelectorButton.setOnClickListener(this);

        // The adapter uses the application context; it gets rows only when the picker opens.
        mCloseCaptionAdapter = new CloseCaptionAdapter(MainApplication.getContext());
        mCloseCaptionView = findViewById(R.id.close_caption_container);
        mCloseCaptionView.setOnItemClickListener(this);
        mCloseCaptionView.setAdapter(mCloseCaptionAdapter);
    }

    /**
     * With the caption picker open, back only closes it: the last tapped row is unmarked, and the
     * enabled flag and track id are reloaded from preferences, dropping choices made in
     * onItemClick since the last done. Otherwise the player is released (which saves the position)
     * before the default back handling runs.
     */
    @Override
    public void onBackPressed() {
        if(mCloseCaptionSelection.getVisibility() == View.VISIBLE){
            mCloseCaptionSelection.setVisibility(View.GONE);
            // mCloseCaptionId is a row index, so this unmarks the row the user last tapped, not a
            // track.
            CloseCaptionData data = mCloseCaptionAdapter.getItem(mCloseCaptionId);
            if(data != null){
                data.setIsEnabled(false);
            }

            mCloseCaptionEnabled = mSharedPrefs.getBoolean(CLOSE_CAPTION_ENABLED, true);
            mCloseCaptionTrackId = mSharedPrefs.getInt(CLOSE_CAPTION_TRACK_ID, 0);
        }else {
            releasePlayer();
            super.onBackPressed();
        }
    }

    /**
     * Starts the application's transition timer and stops listening for updates. With no cast
     * session, a stream with a positive duration is only paused and the player is kept for
     * onResume, while a stream whose duration is zero or negative is released. While casting, the
     * local player is released. The cast session listener is removed in every case.
     */
    @Override
    public void onPause(){
        super.onPause();
        MainApplication.startActivityTransitionTimer();
        mLocalBroadcastManager.unregisterReceiver(mUpdateReceiver);

        if (CastManager.getInstance(this).isDisconnected())
        {
            if(getDuration() > 0) {
                pausePlayer();
            } else {
                releasePlayer();
            }
        } else {
            releasePlayer();
        }

        CastManager.getInstance(this).removeSessionListener();
    }

    /**
     * Mirrors onPause: it registers for update broadcasts, then builds a player if none exists or
     * resumes the kept one. With a cast session connected, local playback is released and the cast
     * device plays from mPlayerPosition; one second later onPlayerStatusUpdated(2) refreshes the
     * seek bar and controls, and 2 is among the states that hide the loading indicator.
     */
    @Override
    public void onResume() {
        super.onResume();
        MainApplication.stopActivityTransitionTimer();
        IntentFilter intentFilter = new IntentFilter("com.evvitix.ixonosottlibrary.services.ACTION_SERVICE_UPDATE");
        mLocalBroadcastManager.registerReceiver(mUpdateReceiver, intentFilter);

        if (CastManager.getInstance(this).isDisconnected()) {
            if (mPlayer == null) {
                preparePlayer();
            } else {
                resumePlayer();
            }
        } else {
            releasePlayer();
            CastManager.getInstance(this).startPlayback(false, mPlayerPosition);
            new Handler().postDelayed(() -> onPlayerStatusUpdated(2), 1000);
        }
        CastManager.getInstance(this).setSessionListener(this);

        // The cast button is wired after a one-second delay, posted on a main-thread Handler like
        // the status refresh above.
        new Handler().postDelayed(() -> CastButtonFactory.setUpMediaRouteButton(getApplicationContext(), mMediaRouteButton), 1000);
    }

    /**
     * Keeps the surface format transparent whenever the surface is created or changed.
     */
    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        surfaceHolder.setFormat(PixelFormat.TRANSPARENT);
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        surfaceHolder.setFormat(PixelFormat.TRANSPARENT);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
    }

    /**
     * Only user drags are recorded; the programmatic progress set by updateSeekBar does not
     * overwrite the drag target. The time label shows the dragged position before any seek
     * happens.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if(fromUser) {
            mSeekBarProgress = progress;
            mCurrentTime.setText(TimeUtil.convertDurationToDeviceTime2(MainApplication.getContext(), progress));
        }
    }

    /**
     * Cancels the pending hide timers so the controls stay up during the drag, and pauses
     * playback, which also stops the seek bar loop so it cannot move the thumb under the finger.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        mHideControlsHandler.removeCallbacks(mHideControlsRunnable);
        mHideSystemUiHandler.removeCallbacks(mHideSystemUiRunnable);
        pausePlayer();
    }

    /**
     * Seeks to mSeekBarProgress, the last value set by a user drag, then resumes, which restarts
     * the hide timers and the seek bar loop.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        seekTo(mSeekBarProgress);
        resumePlayer();
    }

    /**
     * Always builds an HLS source, so the content URL must point at an HLS playlist; each call
     * makes a new default data source factory.
     */
    private MediaSource buildMediaSource(Uri uri) {
        DataSource.Factory dataSourceFactory = new DefaultDataSourceFactory(this);
        return new HlsMediaSource.Factory(dataSourceFactory)
                .createMediaSource(MediaItem.fromUri(uri));
    }

    /**
     * Create & prepare the stream player for the content url
     * set by the creating activity.
     */
    protected void preparePlayer() {
        // The indicator is shown before the URL check, so with no URL it stays visible and no
        // player is built.
        mLoadingIndicator.setVisibility(View.VISIBLE);
        if(TextUtils.isEmpty(mContentUrl)) {
            LogUtils.d(TAG, "preparePlayer no content URL set");
            return;
        }
        // The new player uses the shared trackSelector, so caption parameters set for earlier
        // players still apply.
        mPlayer = new ExoPlayer.Builder(this).setTrackSelector(trackSelector).build();
        mPlayer.addListener(new Player.Listener() {
            @Override
            public void onRenderedFirstFrame() {
                Player.Listener.super.onRenderedFirstFrame();
                mLoadingIndicator.setVisibility(View.GONE);
            }

            @Override
            public void onTrackSelectionParametersChanged(TrackSelectionParameters parameters) {
                Player.Listener.super.onTrackSelectionParametersChanged(parameters);
            }

            @Override
            public void onTracksChanged(Tracks tracks) {
                // The stored caption choice is applied to each new player's tracks.
                if (mCloseCaptionEnabled) {
                    enableCloseCaption();
                } else {
                    // With captions off, the whole text track type is disabled on the selector for
                    // this track list.
                    trackSelector.setParameters(trackSelector.buildUponParameters().setTrackTypeDisabled(C.TRACK_TYPE_TEXT, true));
                }
            }

            @Override
            public void onPlaybackStateChanged(int playbackState) {
                // Sets up the seek bar once the duration is known.
                setupSeekBar();
            }
        });
        // The new player's playlist is empty, so this source is its only item.
        mPlayer.addMediaSource(buildMediaSource(Uri.parse(mContentUrl)));
        // A saved position from an earlier player or cast session resumes playback there; 0 starts
        // from the beginning.
        if (mPlayerPosition > 0) {
            mPlayer.seekTo(mPlayerPosition);
        }
        mPlayer.prepare();
        // Playback begins once enough is buffered; startPlayback below also calls play and sets
        // mIsPlaying.
        mPlayer.setPlayWhenReady(true);

        playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
        playerView.setPlayer(mPlayer);

        startPlayback();
        // The system UI hide timer posts only if the bars were last reported visible and no cast
        // session is connected.
        startHideSystemUiRunnable();
        SystemUiHandler.setScreenOnState(this, true);
    }

    /**
     * Release the stream player.
     */
    protected void releasePlayer() {
        // The position is saved only when the duration is positive; otherwise mPlayerPosition
        // keeps its earlier value.
        if (mPlayer != null) {
            if (mPlayer.getDuration() > 0) {
                mPlayerPosition = mPlayer.getCurrentPosition();
            }
            mPlayer.release();
            mPlayer = null;
        }
        // These steps run even when mPlayer is already null, so callers may call this repeatedly;
        // the seek bar loop stops and the screen may turn off again.
        mIsPlaying = false;
        mSeekBarHandler.removeCallbacks(mSeekBarRunnable);
        SystemUiHandler.setScreenOnState(this, false);
    }

    /**
     * Landscape hides the system bars and listens for them reappearing so they can be hidden
     * again; portrait stops listening and shows them. Any other orientation value changes nothing.
     */
    public void setupSystemUiVisibility(Configuration configuration) {
        if(configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Listen for system UI changes:
            SystemUiHandler.setOnSystemUiListener(this, this);
            SystemUiHandler.hideSystemUi(this);
        } else if(configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Stop listening for system UI changes:
            SystemUiHandler.setOnSystemUiListener(this, null);
            SystemUiHandler.showSystemUi(this);
        }
    }

    /**
     * Fills the display width at 16:9; for example, a display 1080 pixels wide gives (1080 * 9) /
     * 16 = 607 pixels high, the integer division dropping the remainder.
     */
    public void setPortraitVideoSize() {
        ViewGroup.LayoutParams params = mVideoContainer.getLayoutParams();
        int displayWidth = DisplayUtils.getDisplayMetrics(this).x;
        params.width = displayWidth;
        mPlayerDisplayWidth = params.width;
        int calculatedHeight = (params.width * 9) / 16;
        params.height = calculatedHeight;
        mPlayerDisplayHeight = params.height;
        mVideoContainer.setLayoutParams(params);
    }

    /**
     * Fills the whole display in both directions; the player view's fit mode then letterboxes the
     * video inside it.
     */
    public void setLandscapeVideoSize() {
        ViewGroup.LayoutParams params = mVideoContainer.getLayoutParams();
        params.width = DisplayUtils.getDisplayMetrics(this).x;
        mPlayerDisplayWidth = params.width;
        params.height = DisplayUtils.getDisplayMetrics(this).y;
        mPlayerDisplayHeight = params.height;
        mVideoContainer.setLayoutParams(params);
    }

    /**
     * Controls are hidden first, then the container is resized and mCurrentOrientation updated
     * before the icons are refreshed, because the play and full-screen icons depend on the new
     * orientation.
     */
    @Override
    public void onConfigurationChanged(Configuration configuration) {
        hideControls();
        determineVideoSize(configuration);
        setupSystemUiVisibility(configuration);
        updatePlayButtonState();
        updateFullScreenButtonState();
        super.onConfigurationChanged(configuration);
    }

    public void determineVideoSize(Configuration configuration) {
        // The orientation is recorded even when it is neither landscape nor portrait; in that case
        // the container size is left as it is.
        mCurrentOrientation = configuration.orientation;
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setLandscapeVideoSize();
        } else if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            setPortraitVideoSize();
        }
    }

    /**
     * Method to set the progress indicator View state.
     * @param valueInPercent buffering progress in percent
     */
    public void updateProgressIndicator(int valueInPercent) {
        // Values of VIDEO_BUFFER_THRESHOLD (99) or more hide the indicator; runOnUiThread lets
        // callers report from any thread.
        if(valueInPercent >= VIDEO_BUFFER_THRESHOLD) {
            runOnUiThread(() ->
                    mLoadingIndicator.setVisibility(View.GONE));
        } else {
            runOnUiThread(() ->
                    mLoadingIndicator.setVisibility(View.VISIBLE));
        }
    }

    /**
     * Small values index AspectRatios directly: 2 selects RATIO_4X3 and sets 4 by 3. A value of 0
     * or any value at or beyond the enum size lands in RATIO_DEFAULT, which unpacks the value
     * itself as a ratio.
     */
    public void aspectRationChanged(int aspectRatio) {
        if(aspectRatio < AspectRatios.values().length) {
            mAspectRatio = AspectRatios.values()[aspectRatio];
        } else {
            mAspectRatio = AspectRatios.RATIO_DEFAULT;
        }
        switch (mAspectRatio) {
            case RATIO_1X1:
                mAspectRatioWidth = 1;
                mAspectRatioHeight = 1;
                break;
            case RATIO_4X3:
                mAspectRatioWidth = 4;
                mAspectRatioHeight = 3;
                break;
            case RATIO_16X19:
                mAspectRatioWidth = 16;
                mAspectRatioHeight = 9;
                break;
            case RATIO_2X1:
                mAspectRatioWidth = 2;
                mAspectRatioHeight = 1;
                break;
            case RATIO_DEFAULT:
                // Packed form: width in the upper 16 bits, height in the lower 16. For example,
                // 0x00100009 (1048585) gives width 16 and height 9, and 0 gives 0 by 0.
                mAspectRatioWidth = (aspectRatio >> 16);
                mAspectRatioHeight = (aspectRatio & 0xFFFF);
            default:
                break;
        }
    }

    /**
     * Plays the bundled clip on a loop in the static VideoView when the feature is on; the loading
     * indicator is hidden whether or not the clip is shown.
     */
    public void showStaticView() {
        if(mStaticViewEnabled) {
            mStaticTvView.setVisibility(View.VISIBLE);

            //Load static video
            mStaticTvView.setVideoURI(Uri.parse(mStaticVideoPath));
            mStaticTvView.setOnPreparedListener(mediaPlayer -> mediaPlayer.setLooping(true));
            mStaticTvView.start();
        }
        mLoadingIndicator.setVisibility(View.GONE);
    }

    public void hideStaticView() {
        // Stops and hides the clip only when the feature is on, matching showStaticView.
        if(mStaticViewEnabled) {
            mStaticTvView.stopPlayback();
            mStaticTvView.setVisibility(View.GONE);
        }
    }

    /**
     * Show the main controls of this fragment.
     */
    public void showControls() {
        // The darkening overlay and close button appear only in landscape; in portrait they are
        // hidden.
        if (mCurrentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            mVideoDarken.setVisibility(View.VISIBLE);
            mCloseButton.setVisibility(View.VISIBLE);
        } else {
            mVideoDarken.setVisibility(View.GONE);
            mCloseButton.setVisibility(View.GONE);
        }
        mFullScreenButton.setVisibility(View.VISIBLE);
        mCloseCaptionSelectorButton.setVisibility(View.VISIBLE);
        mPlayPauseButton.setVisibility(View.VISIBLE);
        // Reads the flag last set by setupSeekBar, so visibility follows the most recent duration
        // check.
        mVideoSeekBar.setVisibility(mSeekBarEnabled ? View.VISIBLE : View.GONE);  // Show seek bar only if duration is known
        mControlsVisible = true;
    }

    /**
     * Hide the main controls of this fragment.
     */
    public void hideControls() {
        // Hides every control that showControls can show, and clears the flag so
        // startHideControlsRunnable stops posting.
        mControlsVisible = false;
        mVideoDarken.setVisibility(View.GONE);
        mCloseButton.setVisibility(View.GONE);
        mPlayPauseButton.setVisibility(View.GONE);
        mVideoSeekBar.setVisibility(View.GONE);
        mFullScreenButton.setVisibility(View.GONE);
        mCloseCaptionSelectorButton.setVisibility(View.GONE);
    }

    /**
     * Posts the hide timer only while the controls are visible and no cast session is connected,
     * so while casting the controls stay up. Removing the callback first means each touch restarts
     * the full delay instead of stacking timers.
     */
    public void startHideControlsRunnable() {
        if(mControlsVisible) {
            if (CastManager.getInstance(this).isDisconnected()) {
                mHideControlsHandler.removeCallbacks(mHideControlsRunnable);
                mHideControlsHandler.postDelayed(mHideControlsRunnable, VIDEO_CONTROL_HIDE_DELAY);
            }
        }
    }

    /**
     * Same pattern as startHideControlsRunnable, gated on the system bars being visible.
     */
    public void startHideSystemUiRunnable() {
        if(mSystemUiVisible) {
            if (CastManager.getInstance(this).isDisconnected()) {
                mHideSystemUiHandler.removeCallbacks(mHideSystemUiRunnable);
                mHideSystemUiHandler.postDelayed(mHideSystemUiRunnable, SYSTEM_UI_HIDE_DELAY);
            }
        }
    }

    /**
     * Removing before posting keeps at most one pending refresh, so repeated calls from resume and
     * seek do not speed up the loop.
     */
    public void startUpdateSeekBarRunnable() {
        mSeekBarHandler.removeCallbacks(mSeekBarRunnable);
        mSeekBarHandler.postDelayed(mSeekBarRunnable, SEEK_BAR_UPDATE_DELAY);
    }

    /**
     * Called on every playback state change and cast status update. The seek bar range is the
     * duration in milliseconds cast to int, which covers up to about 24.8 days. A zero or negative
     * duration only clears the flag; the bar stays visible until the next showControls or
     * hideControls.
     */
    public void setupSeekBar() {
        long duration = getDuration();
        long position = getPosition();
        if(duration > 0) {
            mEndTime.setText(TimeUtil.convertDurationToDeviceTime2(MainApplication.getContext(),duration));
            mCurrentTime.setText(TimeUtil.convertDurationToDeviceTime2(MainApplication.getContext(),position));
            mSeekBar.setMax((int) duration);
            mSeekBar.setProgress((int) position);
            startUpdateSeekBarRunnable();
            mSeekBarEnabled = true;
        } else {
            mSeekBarEnabled = false;
        }
    }

    /**
     * Runs from the handler loop and posts itself again only while enabled, so disabling in
     * setupSeekBar ends the loop after the current tick.
     */
    public void updateSeekBar() {
        if(mSeekBarEnabled) {
            long position = getPosition();
            mSeekBar.setProgress((int) position);
            mCurrentTime.setText(TimeUtil.convertDurationToDeviceTime2(MainApplication.getContext(),position));
            startUpdateSeekBarRunnable();
        }
    }

    /**
     * While casting, passing 100 hides the loading indicator and the cast device starts from
     * mPlayerPosition; locally, nothing happens without a player.
     */
    public void startPlayback() {
        if (CastManager.getInstance(this).isDisconnected()) {
            if (mPlayer != null) {
                mIsPlaying = true;
                mPlayer.play();
            }
        } else {
            updateProgressIndicator(100);
            CastManager.getInstance(this).startPlayback(false, mPlayerPosition);
        }
    }

    /**
     * Chooses by isPlaying, which reads the cast state when connected and mIsPlaying otherwise.
     */
    public void pauseResumePlayer() {
    if (isPlaying()) {
            pausePlayer();
        } else {
            resumePlayer();
        }
    }

    /**
     * The icon refresh, stopping the seek bar loop and letting the screen turn off happen for both
     * local and cast playback.
     */
    public void pausePlayer() {
    if (CastManager.getInstance(this).isDisconnected()) {
            if (mPlayer != null) {
                mPlayer.pause();
                mIsPlaying = false;
            }
        } else {
            CastManager.getInstance(this).pausePlayback();
        }
        updatePlayButtonState();
        mSeekBarHandler.removeCallbacks(mSeekBarRunnable);
        SystemUiHandler.setScreenOnState(this, false);
    }

    /**
     * Restarts both hide timers and the seek bar loop; the timers post only if their views are
     * visible and no cast session is connected.
     */
    public void resumePlayer() {
        if (CastManager.getInstance(this).isDisconnected()) {
            if (mPlayer != null) {
                mPlayer.play();
                mIsPlaying = true;
            }
        } else {
            CastManager.getInstance(this).resumePlayback();
        }
        updatePlayButtonState();
        startHideControlsRunnable();
        startHideSystemUiRunnable();
        startUpdateSeekBarRunnable();
        SystemUiHandler.setScreenOnState(this, true);
    }

    /**
     * Rebuilds the picker rows. Row 0 is "off", followed by one row per text track group of each
     * text renderer, each with its row index as id, its group index as track id, and the group's
     * first format language as its label. The stored choice is then marked; for example, with
     * groups en and fr and a stored track id of 1, the rows are off, en (track 0) and fr (track
     * 1), and row 2 is marked with mCloseCaptionId set to 2.
     */
    private void getCloseCaptionTracks() {
        mCloseCaptionAdapter.clear();

        String textOff = TranslationUtils.getInstance(MainApplication.getContext()).getTranslation(com.evvitix.ixonosottlibrary.R.string.captionview_text_subtitles_off);
        // The off row starts marked when captions are disabled.
        CloseCaptionData offData = new CloseCaptionData(FIRST_CLOSE_CAPTION_TRACK_ID, CloseCaptionData.TRACK_ID_OFF, !mCloseCaptionEnabled, textOff);
        mCloseCaptionAdapter.add(offData);

        if (mPlayer != null) {
            MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
            if (mappedTrackInfo != null) {
                for (int i = 0; i < mappedTrackInfo.getRendererCount(); i++) {
                    if (mappedTrackInfo.getRendererType(i) == C.TRACK_TYPE_TEXT) {
                        TrackGroupArray groups = mappedTrackInfo.getTrackGroups(i);
                        // One row per text track group; its track id is the group index.
                        for (int g = 0; g < groups.length; g++) {
                            mCloseCaptionAdapter.add(new CloseCaptionData(mCloseCaptionAdapter.getCount(), g, false, groups.get(g).getFormat(0).language));
                        }
                    }
                }
            }
        }

        if(mCloseCaptionEnabled){
            // Starts at 1 to skip the off row; if no row matches, mCloseCaptionId keeps its
            // previous value.
            for (int cId = 1; cId < mCloseCaptionAdapter.getCount(); cId++) {
                CloseCaptionData data = mCloseCaptionAdapter.getItem(cId);
                if(data != null) {
                    if (data.getTrackId() == mCloseCaptionTrackId) {
                        data.setIsEnabled(true);
                        mCloseCaptionId = cId;
                    }
                }
            }
        }

        // When captions are off, row 0 is marked and becomes the current row.
        if(!mCloseCaptionEnabled){
            CloseCaptionData data = mCloseCaptionAdapter.getItem(FIRST_CLOSE_CAPTION_TRACK_ID);
            if(data != null) {
                data.setIsEnabled(true);
                mCloseCaptionId = FIRST_CLOSE_CAPTION_TRACK_ID;
            }
        }

        mCloseCaptionAdapter.notifyDataSetChanged();
    }

    /**
     * Points each text renderer that has more than mCloseCaptionTrackId groups at the first track
     * of group mCloseCaptionTrackId. Renderers with fewer groups, or a null mapping before tracks
     * are known, are left unchanged.
     */
    private void enableCloseCaption() {
        if (mPlayer != null) {
            MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
            if (mappedTrackInfo != null) {
                for (int i = 0; i < mappedTrackInfo.getRendererCount(); i++) {
                    if (mappedTrackInfo.getRendererType(i) == C.TRACK_TYPE_TEXT) {
                        TrackGroupArray groups = mappedTrackInfo.getTrackGroups(i);
                        if (groups.length > mCloseCaptionTrackId) {
                            // SelectionOverride takes a group index and a track index; 0 picks the
                            // first track in the chosen group.
                            DefaultTrackSelector.SelectionOverride selectionOverride = new DefaultTrackSelector.SelectionOverride(mCloseCaptionTrackId, 0);
                            trackSelector.setParameters(trackSelector.buildUponParameters().setSelectionOverride(i, groups, selectionOverride));
                        }
                    }
                }
            }
        }
    }

    /**
     * Return the duration of the current media or 0, if there
     * is no player.
     * @return the duration of current media or 0 if there is no player
     */
    public long getDuration() {
        // ExoPlayer reports C.TIME_UNSET, a negative value, while the duration is unknown, so
        // callers test for a duration above 0; while casting, the value comes from CastManager.
        if (CastManager.getInstance(this).isDisconnected()) {
            return mPlayer != null ? mPlayer.getDuration() : 0;
        } else {
            return CastManager.getInstance(this).getDuration();
        }
    }

    /**
     * Return the position of the current playback or 0, if
     * there is no player.
     * @return the position of current playback or 0, if there is no player.
     */
    public long getPosition() {
        if (CastManager.getInstance(this).isDisconnected()) {
            if (mPlayer != null) {
                long duration = mPlayer.getDuration();
                long position;
                if (duration > 0) {
                    position = mPlayer.getCurrentPosition();
                } else {
                    // When the duration is not positive, the value is the absolute value of 1
                    // minus the position: a position of 5000 gives 4999, and 0 gives 1.
                    position = Math.abs(1L - mPlayer.getCurrentPosition());
                }
                return position;
            } else {
                return 0;
            }
        } else {
            return CastManager.getInstance(this).getPosition();
        }
    }

    /**
     * Seek the player to a position. If the duration is unknown,
     * the given value is added to the current position.
     * @param position target position in milliseconds
     */
    public void seekTo(long position) {
        // With an unknown duration, the forward button passes 30000, so from a reported position
        // of 4999 the target becomes 34999. Either way the target is stored in mPlayerPosition for
        // the next player or cast session.
        if(getDuration() <= 0) {
            position += getPosition();
        }
        if (CastManager.getInstance(this).isDisconnected()) {
            if (mPlayer != null) {
                mPlayer.seekTo(position);
            }
        } else {
            CastManager.getInstance(this).seekTo(position);
        }
        mPlayerPosition = position;
    }

    /**
     * Return whether the video is playing or not
     * @return true if the video is playing, otherwise false
     */
    public boolean isPlaying() {
        // While casting, the cast state is returned, not mIsPlaying.
        if (CastManager.getInstance(this).isDisconnected()) {
            return mIsPlaying;
        } else {
            return CastManager.getInstance(this).isPlaying();
        }
    }

    /**
     * Landscape counts as full screen, so the exit icon shows there even when the window is not
     * flagged full screen.
     */
    public void updateFullScreenButtonState() {
        boolean isFullScreen = SystemUiHandler.isFullScreen(this);
        boolean isLandscape = mCurrentOrientation == Configuration.ORIENTATION_LANDSCAPE;
        mFullScreenButton.setImageDrawable(getResources().getDrawable(
                (isFullScreen || isLandscape) ? R.drawable.baseline_fullscreen_exit_white_24 : R.drawable.baseline_fullscreen_white_24));
    }

    /**
     * Large icons in landscape, small ones otherwise; the shown icon follows isPlaying.
     */
    public void updatePlayButtonState() {
        if(mCurrentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            mPlayPauseButton.setImageResource(isPlaying() ? R.drawable.large_pause : R.drawable.large_play);
        } else {
            mPlayPauseButton.setImageResource(isPlaying() ? R.drawable.small_pause : R.drawable.small_play);
        }
    }

    /**
     * Dispatches by view id. The reply and forward buttons move 30 seconds from the current
     * position when the duration is known; otherwise they pass a relative 30-second offset, which
     * seekTo adds to the position.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if(id == R.id.video_player_surface_view) {
            showControls();
            updatePlayButtonState();
            updateFullScreenButtonState();
            startHideControlsRunnable();
            startHideSystemUiRunnable();
        } else if(id == R.id.video_player_close_button) {
            releasePlayer();
            finish();
        } else if(id == R.id.video_player_play_pause_button) {
            pauseResumePlayer();
        } else if(id == R.id.fullscreen_button) {
            boolean isFullScreen = SystemUiHandler.isFullScreen(this);
            boolean isLandscape = mCurrentOrientation == Configuration.ORIENTATION_LANDSCAPE;
            // In landscape or full screen the button turns full screen off; otherwise it turns it
            // on.
            SystemUiHandler.setFullScreen(this, !(isFullScreen || isLandscape));
            updateFullScreenButtonState();
        } else if(id == R.id.close_caption_selection_button) {
            // The rows are rebuilt from the current tracks each time the picker opens.
            getCloseCaptionTracks();
            mCloseCaptionSelection.setVisibility(View.VISIBLE);
        } else if(id == R.id.close_caption_selection_done_button) {
            // Done applies and saves the row chosen in onItemClick.
            selectCloseCaptionTrack();
            mCloseCaptionSelection.setVisibility(View.GONE);
        } else if(id == R.id.video_player_reply_button) {
            // Seek back 30 seconds
            seekTo(getDuration() > 0 ? getPosition() - 30000 : -30000);
        }else if(id == R.id.video_player_forward_button) {
            // Forward 30 seconds
            seekTo(getDuration() > 0 ? getPosition() + 30000 : 30000);
        }
    }

    /**
     * Moves the mark from the previous row to the tapped one and updates the enabled flag and
     * track id in memory only; nothing reaches the player or preferences until done. Tapping row 0
     * turns captions off because its track id is TRACK_ID_OFF. Taps are ignored while there is no
     * local player.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if(mPlayer != null) {
            CloseCaptionData selection = mCloseCaptionAdapter.getItem(position);
            CloseCaptionData previous = mCloseCaptionAdapter.getItem(mCloseCaptionId);
            if((previous != null) && (selection != null)) {
                selection.setIsEnabled(true);
                previous.setIsEnabled(false);
                mCloseCaptionId = position;
                mCloseCaptionEnabled = selection.getTrackId() != CloseCaptionData.TRACK_ID_OFF;
                mCloseCaptionTrackId = selection.getTrackId();
            }
            mCloseCaptionAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Applies the in-memory choice to the selector and saves it, but only when a local player
     * exists; while casting nothing is applied or saved.
     */
    private void selectCloseCaptionTrack() {
        if(mPlayer != null) {
            SharedPreferences.Editor editor = mSharedPrefs.edit();
            // The enabled flag and the chosen track id are persisted. The adapter rows are not
            // saved.
            editor.putBoolean(CLOSE_CAPTION_ENABLED, mCloseCaptionEnabled);
            // "Off" turns the text tracks off; choosing a track turns them on again.
            trackSelector.setParameters(trackSelector.buildUponParameters().setTrackTypeDisabled(C.TRACK_TYPE_TEXT, !mCloseCaptionEnabled));
            // With captions on, each text renderer with enough groups is overridden to the chosen
            // group, as in enableCloseCaption.
            if(mCloseCaptionEnabled) {
                MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
                if (mappedTrackInfo != null) {
                    for (int i = 0; i < mappedTrackInfo.getRendererCount(); i++) {
                        if (mappedTrackInfo.getRendererType(i) == C.TRACK_TYPE_TEXT) {
                            TrackGroupArray groups = mappedTrackInfo.getTrackGroups(i);
                            if (groups.length > mCloseCaptionTrackId) {
                                DefaultTrackSelector.SelectionOverride selectionOverride = new DefaultTrackSelector.SelectionOverride(mCloseCaptionTrackId, 0);
                                trackSelector.setParameters(trackSelector.buildUponParameters().setSelectionOverride(i, groups, selectionOverride));
                            }
                        }
                    }
                } else {
                    // With no track mapping yet, a row labeled "Off" and already marked is
                    // appended to the adapter; the preferences are still written below.
                    String textOff = "Off";
                    CloseCaptionData offData = new CloseCaptionData(FIRST_CLOSE_CAPTION_TRACK_ID, CloseCaptionData.TRACK_ID_OFF, true, textOff);
                    mCloseCaptionAdapter.add(offData);
                }
            }
            // Written in both cases; after picking off in onItemClick this stores TRACK_ID_OFF.
            editor.putInt(CLOSE_CAPTION_TRACK_ID, mCloseCaptionTrackId);
            // apply writes asynchronously, and the in-memory fields already hold the same values.
            editor.apply();
        }
    }

    /**
     * Any touch that no view consumes shows the controls, refreshes both icons and restarts the
     * hide timers before the default handling.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        showControls();
        updatePlayButtonState();
        updateFullScreenButtonState();
        startHideControlsRunnable();
        startHideSystemUiRunnable();
        return super.onTouchEvent(event);
    }

    /*
     * System UI visibility listener. Tracks whether the system UI
     * is visible and schedules hiding it again.
     */
    @Override
    public void onSystemUiVisibilityChange(int visibility) {
        // A visibility of 0 means no system UI flags are set, which is treated as the bars being
        // shown.
        mSystemUiVisible = visibility == 0;
        startHideSystemUiRunnable();
    }


    /**
     * Local playback stops as soon as a cast session starts, saving the position for the cast
     * device.
     */
    @Override
    public void onSessionStarting(Session session) {
        releasePlayer();

    }

    @Override
    public void onCastSessionStarted(Session session, String sessionId) {
        // Cast playback begins from the position saved when the local player was released.
        CastManager.getInstance(this).startPlayback(true, mPlayerPosition);
    }

    @Override
    public void onSessionEnding(Session session, long position) {
        // The cast device reports its position as the session ends, so the local player rebuilt in
        // onCastSessionEnded continues from there.
        mPlayerPosition = position;
    }

    @Override
    public void onCastSessionResumed(Session session, boolean wasSuspended) {

    }

    /**
     * Rebuilds local playback from mPlayerPosition and restarts the hide timers, which post only
     * if CastManager now reports disconnected.
     */
    @Override
    public void onCastSessionEnded(Session session, int error) {
        preparePlayer();
        startHideControlsRunnable();
        startHideSystemUiRunnable();
    }

    /**
     * This will be called for every remote playback status update and local playback status update
     *
     * @param playerState is the current playback status
     */
    @Override
    public void onPlayerStatusUpdated(int playerState) {
        // Each update re-reads the duration and position into the seek bar, shows the controls and
        // refreshes both icons; states 1 through 4 hide the loading indicator, and any other value
        // leaves it as it is.
        setupSeekBar();
        showControls();
        updatePlayButtonState();
        updateFullScreenButtonState();
        if (playerState == 1
                || playerState == 2
                || playerState == 3
                || playerState == 4) {
            mLoadingIndicator.setVisibility(View.GONE);
        }
    }

    /**
     * Receives the update flags from mUpdateReceiver when the session has not expired; it does
     * nothing in this class.
     */
    public void refreshData(EnumSet<UpdateService.EnableOptions> enableOptions, EnumSet<UpdateService.UpdateOptions> updateFlags) {
    }
}
