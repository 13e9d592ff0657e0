package com.evvitix.ixonosott.temp1.cast;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.cast.MediaSeekOptions;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.CastState;
import com.google.android.gms.cast.framework.Session;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.images.WebImage;
import com.evvitix.ixonosott.temp1.common.ImageUtil;
import com.evvitix.ixonosottlibrary.data.AssetData;
import com.evvitix.ixonosottlibrary.data.ChannelData;
import com.evvitix.ixonosottlibrary.data.ChannelsData;
import com.evvitix.ixonosottlibrary.data.ProgramData;
import com.evvitix.ixonosottlibrary.data.RecordingData;
import com.evvitix.ixonosottlibrary.utils.EpgUtils;
import com.evvitix.ixonosottlibrary.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Single point of contact with the Cast framework. The screens build a media queue here from the
 * backend's Chromecast playouts (channel cast streams, programme and recording cast assets), and
 * the queue is handed to the receiver when a cast session plays it.
 *
 * The queue is kept as a list of MediaQueueItems whether or not a session exists. Without Google
 * Play services there is no CastContext: the manager then reports no devices and no session, so
 * the screens play locally.
 */
public class CastManager {
    public static final String TAG = CastManager.class.getSimpleName();

    /**
     * Skip step of the rewind and forward actions, in milliseconds.
     */
    private static final long SKIP_STEP = 30000;

    /**
     * The cast playouts are HLS, as the local ones.
     */
    private static final String CONTENT_TYPE_HLS = "application/x-mpegurl";

    /**
     * Keys of the custom data each MediaInfo carries, so an item can be told back to its source.
     */
    public static final String CUSTOM_DATA_CHANNEL_ID = "channelId";
    public static final String CUSTOM_DATA_PROGRAM_START = "programStart";
    public static final String CUSTOM_DATA_RECORDING_ID = "recordingId";

    private static CastManager sInstance;

    /**
     * Session and player events, for the player screen in front. The position passed on ending
     * is the receiver's position just before the session ends.
     */
    public interface OnSessionManagerListener {
        void onSessionStarting(Session session);

        void onCastSessionStarted(Session session, String sessionId);

        void onSessionEnding(Session session, long position);

        void onCastSessionResumed(Session session, boolean wasSuspended);

        void onCastSessionEnded(Session session, int error);

        /**
         * @param playerState MediaStatus player state of the receiver
         */
        void onPlayerStatusUpdated(int playerState);
    }

    /**
     * Null when the Cast framework is not available on this device.
     */
    private CastContext mCastContext;

    private OnSessionManagerListener mListener;

    private final List<MediaQueueItem> mMediaQueue = new ArrayList<MediaQueueItem>();

    /**
     * Index of the queue item to play (the chosen channel), 0 for programme and recording queues.
     */
    private int mQueueIndex = 0;

    /**
     * True for the channel queue.
     */
    private boolean mLiveQueue = false;

    /**
     * True once the current queue has been loaded to the receiver; a new queue or a new session
     * clears it, and startPlayback loads the queue again.
     */
    private boolean mQueueLoaded = false;

    /**
     * Returns the manager, creating it on first use. Must be called on the main thread, as the
     * Cast framework requires.
     */
    public static CastManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new CastManager(context.getApplicationContext());
        }
        return sInstance;
    }

    private CastManager(Context context) {
        try {
            mCastContext = CastContext.getSharedInstance(context);
            mCastContext.getSessionManager().addSessionManagerListener(mSessionManagerListener, CastSession.class);
        } catch (RuntimeException e) {
            // Thrown when Google Play services (and with them the Cast framework) are missing.
            LogUtils.e(TAG, "Cast framework not available: " + e.getMessage());
            mCastContext = null;
        }
    }

    public void setSessionListener(OnSessionManagerListener listener) {
        mListener = listener;
    }

    public void removeSessionListener() {
        mListener = null;
    }

    /**
     * @return true when no cast session is connected
     */
    public boolean isDisconnected() {
        CastSession session = getCastSession();
        return session == null || !session.isConnected();
    }

    /**
     * @return true when cast devices are found on the network
     */
    public boolean isDevicesAvailable() {
        return mCastContext != null && mCastContext.getCastState() != CastState.NO_DEVICES_AVAILABLE;
    }

    /**
     * @return true when the receiver plays or buffers
     */
    public boolean isPlaying() {
        RemoteMediaClient client = getRemoteMediaClient();
        return client != null && (client.isPlaying() || client.isBuffering());
    }

    /**
     * @return true when the receiver plays a live stream or, without a receiver, when the queue is
     * the channel queue
     */
    public boolean isLiveStream() {
        RemoteMediaClient client = getRemoteMediaClient();
        if (client != null && client.getMediaInfo() != null) {
            return client.isLiveStream();
        }
        return mLiveQueue;
    }

    public boolean hasNext() {
        Integer index = getRemoteQueueIndex();
        if (index != null) {
            return index < getRemoteMediaClient().getMediaStatus().getQueueItemCount() - 1;
        }
        return mQueueIndex < mMediaQueue.size() - 1;
    }

    public boolean hasPrevious() {
        Integer index = getRemoteQueueIndex();
        if (index != null) {
            return index > 0;
        }
        return mQueueIndex > 0;
    }

    /**
     * @return duration of the receiver's media in milliseconds, 0 without a receiver
     */
    public long getDuration() {
        RemoteMediaClient client = getRemoteMediaClient();
        return client != null ? client.getStreamDuration() : 0;
    }

    /**
     * @return position of the receiver's media in milliseconds, 0 without a receiver
     */
    public long getPosition() {
        RemoteMediaClient client = getRemoteMediaClient();
        return client != null ? client.getApproximateStreamPosition() : 0;
    }

    /**
     * Plays the queue on the receiver. The queue is loaded when the session has just started or
     * when it changed since it was last loaded; otherwise paused playback is resumed.
     *
     * @param sessionStarted true when called for a session that has just started
     * @param position       start position in milliseconds (ignored for live streams)
     */
    public void startPlayback(boolean sessionStarted, long position) {
        RemoteMediaClient client = getRemoteMediaClient();
        if (client == null || mMediaQueue.isEmpty()) {
            return;
        }

        if (sessionStarted || !mQueueLoaded || client.getMediaStatus() == null) {
            MediaQueueItem[] items = mMediaQueue.toArray(new MediaQueueItem[mMediaQueue.size()]);
            if (mLiveQueue) {
                // Live streams start at the live edge.
                client.queueLoad(items, mQueueIndex, MediaStatus.REPEAT_MODE_REPEAT_OFF, null);
            } else {
                client.queueLoad(items, mQueueIndex, MediaStatus.REPEAT_MODE_REPEAT_OFF, Math.max(position, 0), null);
            }
            mQueueLoaded = true;
        } else if (client.isPaused()) {
            client.play();
        }
    }

    public void pausePlayback() {
        RemoteMediaClient client = getRemoteMediaClient();
        if (client != null) {
            client.pause();
        }
    }

    public void resumePlayback() {
        RemoteMediaClient client = getRemoteMediaClient();
        if (client != null) {
            client.play();
        }
    }

    /**
     * @param position target position in milliseconds
     */
    public void seekTo(long position) {
        RemoteMediaClient client = getRemoteMediaClient();
        if (client != null) {
            client.seek(new MediaSeekOptions.Builder().setPosition(Math.max(position, 0)).build());
        }
    }

    public void skipForward() {
        seekTo(getPosition() + SKIP_STEP);
    }

    public void skipBackward() {
        seekTo(getPosition() - SKIP_STEP);
    }

    public void skipNext() {
        RemoteMediaClient client = getRemoteMediaClient();
        if (client != null) {
            client.queueNext(null);
        }
    }

    public void skipPrevious() {
        RemoteMediaClient client = getRemoteMediaClient();
        if (client != null) {
            client.queuePrev(null);
        }
    }

    /**
     * Rebuilds the cast notification, so its actions follow the current stream (live or not).
     */
    public void updateNotification() {
        if (mCastContext != null && mCastContext.getMediaNotificationManager() != null) {
            mCastContext.getMediaNotificationManager().updateNotification();
        }
    }

    /**
     * Empties the queue; nothing is sent to the receiver.
     */
    public void clearMediaQueue() {
        mMediaQueue.clear();
        mQueueIndex = 0;
        mLiveQueue = false;
        mQueueLoaded = false;
    }

    /**
     * Builds the live queue: one item per castable channel, in channel order, playing the
     * channel's first cast stream.
     *
     * @param channels channels of the TV guide
     */
    public void createChannelQueue(List<ChannelData> channels) {
        clearMediaQueue();
        mLiveQueue = true;

        for (ChannelData channel : channels) {
            if (channel.isCastable()) {
                MediaMetadata metadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_GENERIC);
                metadata.putString(MediaMetadata.KEY_TITLE, channel.getChannelName());
                if (channel.getEPGData() != null) {
                    ProgramData program = channel.getEPGData().getCurrentProgram();
                    if (!TextUtils.isEmpty(program.getName())) {
                        metadata.putString(MediaMetadata.KEY_SUBTITLE, program.getName());
                    }
                }
                addImage(metadata, ImageUtil.getChannelLogo(channel.getChannelLogos(), ImageUtil.LOGO_7_32));

                JSONObject customData = new JSONObject();
                putCustomData(customData, CUSTOM_DATA_CHANNEL_ID, channel.getChannelId());

                mMediaQueue.add(createQueueItem(channel.getCastStreamUrl(), MediaInfo.STREAM_TYPE_LIVE,
                        -1, metadata, customData));
            }
        }
    }

    /**
     * Makes the item of the given channel the one to play. While the queue plays on the receiver,
     * the receiver jumps to it.
     *
     * @param channel channel to play
     * @return index of the channel in the queue, -1 when it is not in the queue (not castable)
     */
    public int setChannelQueueIndex(ChannelData channel) {
        int index = -1;
        for (int i = 0; i < mMediaQueue.size(); i++) {
            JSONObject customData = mMediaQueue.get(i).getMedia().getCustomData();
            if (customData != null && customData.optInt(CUSTOM_DATA_CHANNEL_ID, -1) == channel.getChannelId()) {
                index = i;
                break;
            }
        }

        if (index != -1) {
            mQueueIndex = index;

            RemoteMediaClient client = getRemoteMediaClient();
            if (client != null && mQueueLoaded && client.getMediaStatus() != null) {
                // The receiver numbers the items itself, so its item id is looked up by index.
                MediaQueueItem item = client.getMediaStatus().getQueueItem(index);
                if (item != null) {
                    client.queueJumpToItem(item.getItemId(), null);
                }
            }
        }
        return index;
    }

    /**
     * Builds the queue of a time-shifted programme from its first cast asset.
     *
     * @param channelId channel of the programme
     * @param program   programme to play
     * @param assets    cast assets of the programme
     */
    public void createProgramQueue(int channelId, ProgramData program, List<AssetData> assets) {
        clearMediaQueue();

        if (assets.size() > 0 && !TextUtils.isEmpty(assets.get(0).getUrl())) {
            AssetData asset = assets.get(0);

            MediaMetadata metadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_GENERIC);
            metadata.putString(MediaMetadata.KEY_TITLE, program.getName());
            ChannelsData channelsData = EpgUtils.getChannelsData();
            ChannelData channel = channelsData != null ? channelsData.getChannelById(channelId) : null;
            if (channel != null) {
                metadata.putString(MediaMetadata.KEY_SUBTITLE, channel.getChannelName());
            }
            addImage(metadata, ImageUtil.getEpgImage(program.getImagesList(), ImageUtil.EPG_IMAGE_20_0));

            JSONObject customData = new JSONObject();
            putCustomData(customData, CUSTOM_DATA_CHANNEL_ID, channelId);
            putCustomData(customData, CUSTOM_DATA_PROGRAM_START, program.getStartTime());

            mMediaQueue.add(createQueueItem(asset.getUrl(), MediaInfo.STREAM_TYPE_BUFFERED,
                    asset.getDurationSec(), metadata, customData));
        }
    }

    /**
     * Builds the queue of a recording from its first cast asset.
     *
     * @param recording recording to play
     * @param assets    cast assets of the recording
     */
    public void createRecordingQueue(RecordingData recording, List<AssetData> assets) {
        clearMediaQueue();

        if (assets.size() > 0 && !TextUtils.isEmpty(assets.get(0).getUrl())) {
            AssetData asset = assets.get(0);

            MediaMetadata metadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_GENERIC);
            metadata.putString(MediaMetadata.KEY_TITLE, recording.getEpgName());
            metadata.putString(MediaMetadata.KEY_SUBTITLE, recording.getChannelName());
            addImage(metadata, ImageUtil.getEpgImage(recording.getImages(), ImageUtil.EPG_IMAGE_20_0));

            JSONObject customData = new JSONObject();
            putCustomData(customData, CUSTOM_DATA_CHANNEL_ID, recording.getChannelId());
            putCustomData(customData, CUSTOM_DATA_RECORDING_ID, recording.getId());

            mMediaQueue.add(createQueueItem(asset.getUrl(), MediaInfo.STREAM_TYPE_BUFFERED,
                    asset.getDurationSec(), metadata, customData));
        }
    }

    /**
     * @return a copy of the queue as built, whether or not it was loaded to a receiver
     */
    public List<MediaQueueItem> getMediaQueue() {
        return new ArrayList<MediaQueueItem>(mMediaQueue);
    }

    /**
     * @return index of the queue item to play (the chosen channel)
     */
    public int getQueueIndex() {
        return mQueueIndex;
    }

    private MediaQueueItem createQueueItem(String url, int streamType, int durationSec,
                                           MediaMetadata metadata, JSONObject customData) {
        MediaInfo.Builder builder = new MediaInfo.Builder(url)
                .setContentUrl(url)
                .setContentType(CONTENT_TYPE_HLS)
                .setStreamType(streamType)
                .setMetadata(metadata)
                .setCustomData(customData);
        if (durationSec > 0) {
            builder.setStreamDuration(durationSec * 1000L);
        }
        return new MediaQueueItem.Builder(builder.build()).setAutoplay(true).build();
    }

    private void addImage(MediaMetadata metadata, String imageUrl) {
        if (!TextUtils.isEmpty(imageUrl)) {
            metadata.addImage(new WebImage(Uri.parse(imageUrl)));
        }
    }

    private void putCustomData(JSONObject customData, String key, long value) {
        try {
            customData.put(key, value);
        } catch (JSONException e) {
            LogUtils.e(TAG, "JSONException: " + e.getMessage());
        }
    }

    private CastSession getCastSession() {
        return mCastContext != null ? mCastContext.getSessionManager().getCurrentCastSession() : null;
    }

    private RemoteMediaClient getRemoteMediaClient() {
        CastSession session = getCastSession();
        return (session != null && session.isConnected()) ? session.getRemoteMediaClient() : null;
    }

    /**
     * @return index of the item the receiver plays, null when the receiver has no queue
     */
    private Integer getRemoteQueueIndex() {
        RemoteMediaClient client = getRemoteMediaClient();
        if (client != null && client.getMediaStatus() != null) {
            MediaStatus status = client.getMediaStatus();
            return status.getIndexById(status.getCurrentItemId());
        }
        return null;
    }

    /**
     * Passes receiver status updates on, and follows the item the receiver plays.
     */
    private final RemoteMediaClient.Callback mRemoteMediaClientCallback = new RemoteMediaClient.Callback() {
        @Override
        public void onStatusUpdated() {
            Integer index = getRemoteQueueIndex();
            if (index != null && mQueueLoaded && index < mMediaQueue.size()) {
                mQueueIndex = index;
            }

            RemoteMediaClient client = getRemoteMediaClient();
            if (mListener != null && client != null) {
                mListener.onPlayerStatusUpdated(client.getPlayerState());
            }
        }
    };

    private void registerRemoteMediaClientCallback(CastSession session) {
        RemoteMediaClient client = session.getRemoteMediaClient();
        if (client != null) {
            client.unregisterCallback(mRemoteMediaClientCallback);
            client.registerCallback(mRemoteMediaClientCallback);
        }
    }

    private final SessionManagerListener<CastSession> mSessionManagerListener = new SessionManagerListener<CastSession>() {
        @Override
        public void onSessionStarting(CastSession session) {
            if (mListener != null) {
                mListener.onSessionStarting(session);
            }
        }

        @Override
        public void onSessionStarted(CastSession session, String sessionId) {
            // A new receiver has none of our queue yet.
            mQueueLoaded = false;
            registerRemoteMediaClientCallback(session);
            if (mListener != null) {
                mListener.onCastSessionStarted(session, sessionId);
            }
        }

        @Override
        public void onSessionStartFailed(CastSession session, int error) {
            // The player screen released its local player when the session was starting, so it
            // is told that casting ended and plays locally again.
            if (mListener != null) {
                mListener.onCastSessionEnded(session, error);
            }
        }

        @Override
        public void onSessionEnding(CastSession session) {
            // The position is read while the receiver is still connected.
            long position = 0;
            RemoteMediaClient client = session.getRemoteMediaClient();
            if (client != null) {
                position = client.getApproximateStreamPosition();
                client.unregisterCallback(mRemoteMediaClientCallback);
            }
            if (mListener != null) {
                mListener.onSessionEnding(session, position);
            }
        }

        @Override
        public void onSessionEnded(CastSession session, int error) {
            mQueueLoaded = false;
            if (mListener != null) {
                mListener.onCastSessionEnded(session, error);
            }
        }

        @Override
        public void onSessionResuming(CastSession session, String sessionId) {
        }

        @Override
        public void onSessionResumed(CastSession session, boolean wasSuspended) {
            registerRemoteMediaClientCallback(session);
            if (mListener != null) {
                mListener.onCastSessionResumed(session, wasSuspended);
            }
        }

        @Override
        public void onSessionResumeFailed(CastSession session, int error) {
        }

        @Override
        public void onSessionSuspended(CastSession session, int reason) {
        }
    };
}
