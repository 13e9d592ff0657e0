/*
 * Stand-in for the VisualOn OSMP player engine (native SDK, not served by any registry).
 * A plain player with no decoder: open() fetches the HLS playlist it is given over HTTP(S) and
 * reads its audio and subtitle renditions, the player keeps position and track selection, and
 * every event goes to the listener on the player's own event thread. Decoding needs a player
 * licence; the stand-in holds no vendor key to verify one with, so start() refuses every licence,
 * MSC's placeholder included, and reports VO_OSMP_CB_LICENSE_FAIL.
 */
package com.visualon.OSMPPlayerImpl;

import android.graphics.Typeface;
import android.view.SurfaceView;

import com.visualon.OSMPPlayer.VOCommonPlayer;
import com.visualon.OSMPPlayer.VOCommonPlayerListener;
import com.visualon.OSMPPlayer.VOCommonPlayerListener.VO_OSMP_CB_EVENT_ID;
import com.visualon.OSMPPlayer.VOOSMPDRMInit;
import com.visualon.OSMPPlayer.VOOSMPInitParam;
import com.visualon.OSMPPlayer.VOOSMPOpenParam;
import com.visualon.OSMPPlayer.VOOSMPType.VO_OSMP_ASPECT_RATIO;
import com.visualon.OSMPPlayer.VOOSMPType.VO_OSMP_PLAYER_ENGINE;
import com.visualon.OSMPPlayer.VOOSMPType.VO_OSMP_RETURN_CODE;
import com.visualon.OSMPPlayer.VOOSMPType.VO_OSMP_SRC_FLAG;
import com.visualon.OSMPPlayer.VOOSMPType.VO_OSMP_SRC_FORMAT;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Moves from NEW to INITIALIZED on init, which creates the single daemon event thread, then to
 * OPENING on open. When the fetch ends it goes to OPENED or back to INITIALIZED, and destroy makes
 * it DESTROYED. Player state changes only under the object's monitor, while listener calls run
 * outside it on the event thread. A fetch whose open was undone by close or destroy drops its
 * result without posting an event. Choices from selectAudio and selectSubtitle stay pending until
 * commitSelection, and getPosition never advances because start never plays.
 */
public class VOCommonPlayerImpl implements VOCommonPlayer {

    private enum State { NEW, INITIALIZED, OPENING, OPENED, DESTROYED }

    private static final Pattern ATTRIBUTE = Pattern.compile("([A-Z0-9-]+)=(\"[^\"]*\"|[^,]*)");
    private static final int TIMEOUT_MS = 10000;

    private State mState = State.NEW;
    private ExecutorService mEventThread;
    private VOCommonPlayerListener mListener;
    private final Map<String, String> mHeaders = new LinkedHashMap<String, String>();
    private byte[] mLicenseContent;
    private String mPreAgreedLicense;

    private long mPosition;
    private long mDuration;
    private final List<Property> mAudio = new ArrayList<Property>();
    private final List<Property> mSubtitles = new ArrayList<Property>();
    private int mAudioIndex = -1, mSubtitleIndex = -1;
    private int mPendingAudio = -1, mPendingSubtitle = -1;

    public VOCommonPlayerImpl() {
    }

    @Override
    public synchronized VO_OSMP_RETURN_CODE init(VO_OSMP_PLAYER_ENGINE engine, VOOSMPInitParam param) {
        if (mState != State.NEW) {
            return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_STATUS;
        }
        if (param == null || param.getContext() == null) {
            return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_ARGUMENT;
        }
        mEventThread = Executors.newSingleThreadExecutor(r -> {
            Thread t = new Thread(r, "VOCommonPlayer events");
            t.setDaemon(true);
            return t;
        });
        mState = State.INITIALIZED;
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    @Override
    public synchronized VO_OSMP_RETURN_CODE setOnEventListener(VOCommonPlayerListener listener) {
        mListener = listener;
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    /** Queues an event for the listener on the event thread, in the order raised. */
    private void post(final VO_OSMP_CB_EVENT_ID id, final int param1, final int param2, final Object value) {
        mEventThread.execute(() -> {
            VOCommonPlayerListener listener;
            synchronized (VOCommonPlayerImpl.this) {
                listener = mListener;
            }
            if (listener != null) {
                listener.onVOEvent(id, param1, param2, value);
            }
        });
    }

    @Override
    public synchronized VO_OSMP_RETURN_CODE setLicenseContent(byte[] data) {
        mLicenseContent = data;
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    @Override
    public synchronized VO_OSMP_RETURN_CODE setPreAgreedLicense(String license) {
        mPreAgreedLicense = license;
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    /**
     * Why the licence handed to the player is refused. A licence is good only if it verifies
     * against the vendor's key; the stand-in holds none, so no licence content and no pre-agreed
     * licence verifies.
     */
    private String licenceRefusal() {
        if (mLicenseContent == null && mPreAgreedLicense == null) {
            return "no player licence";
        }
        return "player licence cannot be verified";
    }

    @Override
    public synchronized VO_OSMP_RETURN_CODE setHTTPHeader(String headerName, String headerValue) {
        mHeaders.put(headerName, headerValue);
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    /**
     * Accepts the source and fetches the playlist on the event thread. Success is reported with
     * VO_OSMP_SRC_CB_OPEN_FINISHED(VO_OSMP_ERR_NONE); a failed connection with CONNECTION_FAIL,
     * an HTTP error with DOWNLOAD_FAIL(status) and a body that is no playlist with
     * PLAYLIST_PARSE_ERR.
     */
    @Override
    public synchronized VO_OSMP_RETURN_CODE open(final String url, VO_OSMP_SRC_FLAG flag, VO_OSMP_SRC_FORMAT format,
            VOOSMPOpenParam openParam) {
        if (mState != State.INITIALIZED) {
            return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_STATUS;
        }
        mState = State.OPENING;
        final Map<String, String> headers = new LinkedHashMap<String, String>(mHeaders);
        mEventThread.execute(() -> {
            List<String> lines = new ArrayList<String>();
            HttpURLConnection conn = null;
            try {
                conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setConnectTimeout(TIMEOUT_MS);
                conn.setReadTimeout(TIMEOUT_MS);
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    conn.setRequestProperty(header.getKey(), header.getValue());
                }
                int status = conn.getResponseCode();
                if (status != HttpURLConnection.HTTP_OK) {
                    if (opened(false)) {
                        post(VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_DOWNLOAD_FAIL, status, 0, url);
                    }
                    return;
                }
                BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
                String line;
                while ((line = in.readLine()) != null) {
                    lines.add(line.trim());
                }
                in.close();
            } catch (IOException e) {
                if (opened(false)) {
                    post(VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_CONNECTION_FAIL, 0, 0, e.toString());
                }
                return;
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
            if (lines.isEmpty() || !lines.get(0).startsWith("#EXTM3U") || !readPlaylist(lines)) {
                if (opened(false)) {
                    post(VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_PLAYLIST_PARSE_ERR, 0, 0, url);
                }
                return;
            }
            if (opened(true)) {
                post(VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_OPEN_FINISHED,
                        VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE.getValue(), 0, null);
            }
        });
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    /** Ends an open; false if the source was closed or the player destroyed meanwhile. */
    private synchronized boolean opened(boolean success) {
        if (mState != State.OPENING) {
            return false;
        }
        mState = success ? State.OPENED : State.INITIALIZED;
        return true;
    }

    /**
     * Renditions (#EXT-X-MEDIA TYPE=AUDIO / SUBTITLES) become the tracks. The audio marked
     * DEFAULT=YES (else the first) plays; subtitles only when one is DEFAULT=YES. A playlist that ends (#EXT-X-ENDLIST) has the
     * sum of its #EXTINF durations; a live or master playlist has none (0). False if an #EXTINF
     * duration is no number.
     */
    private synchronized boolean readPlaylist(List<String> lines) {
        double seconds = 0;
        boolean ended = false;
        mAudio.clear();
        mSubtitles.clear();
        mAudioIndex = mSubtitleIndex = -1;
        for (String line : lines) {
            if (line.startsWith("#EXT-X-MEDIA:")) {
                Map<String, String> attributes = new HashMap<String, String>();
                Matcher m = ATTRIBUTE.matcher(line.substring("#EXT-X-MEDIA:".length()));
                while (m.find()) {
                    attributes.put(m.group(1), m.group(2).replace("\"", ""));
                }
                Property track = new Property();
                if (attributes.containsKey("LANGUAGE")) {
                    track.put("language", attributes.get("LANGUAGE"));
                }
                boolean isDefault = "YES".equals(attributes.get("DEFAULT"));
                if ("AUDIO".equals(attributes.get("TYPE"))) {
                    mAudio.add(track);
                    if (isDefault || mAudioIndex < 0) {
                        mAudioIndex = mAudio.size() - 1;
                    }
                } else if ("SUBTITLES".equals(attributes.get("TYPE"))) {
                    mSubtitles.add(track);
                    if (isDefault) {
                        mSubtitleIndex = mSubtitles.size() - 1;
                    }
                }
            } else if (line.startsWith("#EXTINF:")) {
                String value = line.substring("#EXTINF:".length());
                int comma = value.indexOf(',');
                try {
                    seconds += Double.parseDouble(comma < 0 ? value : value.substring(0, comma));
                } catch (NumberFormatException e) {
                    return false;
                }
            } else if (line.startsWith("#EXT-X-ENDLIST")) {
                ended = true;
            }
        }
        mDuration = ended ? (long) (seconds * 1000) : 0;
        mPosition = 0;
        mPendingAudio = mAudioIndex;
        mPendingSubtitle = mSubtitleIndex;
        return true;
    }

    /**
     * Playback needs a verified player licence. It is refused here: the call fails with
     * VO_OSMP_ERR_LICENSE_FAIL and the listener gets VO_OSMP_CB_LICENSE_FAIL with the reason.
     */
    @Override
    public synchronized VO_OSMP_RETURN_CODE start() {
        if (mState != State.OPENED) {
            return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_STATUS;
        }
        post(VO_OSMP_CB_EVENT_ID.VO_OSMP_CB_LICENSE_FAIL, 0, 0, licenceRefusal());
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_LICENSE_FAIL;
    }

    /** Nothing ever plays (see start), so there is nothing to pause. */
    @Override
    public synchronized VO_OSMP_RETURN_CODE pause() {
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_STATUS;
    }

    @Override
    public synchronized VO_OSMP_RETURN_CODE stop() {
        if (mState != State.OPENED) {
            return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_STATUS;
        }
        mPosition = 0;
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    @Override
    public synchronized VO_OSMP_RETURN_CODE close() {
        if (mState != State.OPENED && mState != State.OPENING) {
            return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_STATUS;
        }
        mState = State.INITIALIZED;
        mAudio.clear();
        mSubtitles.clear();
        mAudioIndex = mSubtitleIndex = mPendingAudio = mPendingSubtitle = -1;
        mPosition = mDuration = 0;
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    @Override
    public synchronized VO_OSMP_RETURN_CODE destroy() {
        if (mState == State.NEW || mState == State.DESTROYED) {
            return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_STATUS;
        }
        mState = State.DESTROYED;
        mListener = null;
        mEventThread.shutdown();
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    /** Seeks within [0, duration] (unbounded above for live) and reports SEEK_COMPLETE. */
    @Override
    public synchronized VO_OSMP_RETURN_CODE setPosition(long msec) {
        if (mState != State.OPENED) {
            return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_STATUS;
        }
        mPosition = Math.max(0, mDuration > 0 ? Math.min(msec, mDuration) : msec);
        post(VO_OSMP_CB_EVENT_ID.VO_OSMP_CB_SEEK_COMPLETE, 0, 0, null);
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    @Override
    public synchronized long getPosition() {
        return mPosition;
    }

    @Override
    public synchronized long getDuration() {
        return mDuration;
    }

    @Override
    public synchronized long getMinPosition() {
        return 0;
    }

    @Override
    public synchronized long getMaxPosition() {
        return mDuration;
    }

    @Override
    public synchronized int getAudioCount() {
        return mAudio.size();
    }

    @Override
    public synchronized VOOSMPAssetProperty getAudioProperty(int index) {
        return index >= 0 && index < mAudio.size() ? mAudio.get(index) : null;
    }

    @Override
    public synchronized VO_OSMP_RETURN_CODE selectAudio(int index) {
        if (index < 0 || index >= mAudio.size()) {
            return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_ARGUMENT;
        }
        mPendingAudio = index;
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    @Override
    public synchronized int getSubtitleCount() {
        return mSubtitles.size();
    }

    @Override
    public synchronized VOOSMPAssetProperty getSubtitleProperty(int index) {
        return index >= 0 && index < mSubtitles.size() ? mSubtitles.get(index) : null;
    }

    @Override
    public synchronized VO_OSMP_RETURN_CODE selectSubtitle(int index) {
        if (index < 0 || index >= mSubtitles.size()) {
            return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_ARGUMENT;
        }
        mPendingSubtitle = index;
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    @Override
    public synchronized VO_OSMP_RETURN_CODE commitSelection() {
        mAudioIndex = mPendingAudio;
        mSubtitleIndex = mPendingSubtitle;
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    @Override
    public synchronized VOOSMPAssetIndex getPlayingAsset() {
        final int audio = mAudioIndex, subtitle = mSubtitleIndex;
        return new VOOSMPAssetIndex() {
            @Override
            public int getAudioIndex() {
                return audio;
            }

            @Override
            public int getSubtitleIndex() {
                return subtitle;
            }
        };
    }

    /** No decoder, so no thumbnails. */
    @Override
    public String getFrameScrubbingThumbnail(int sec) {
        return null;
    }

    // Rendering, decoding, DRM plug-in and bitrate settings: the stand-in neither renders nor
    // decodes, so they are accepted and have no effect.

    @Override
    public VO_OSMP_RETURN_CODE setView(SurfaceView view) {
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    @Override
    public VO_OSMP_RETURN_CODE setViewSize(int width, int height) {
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    @Override
    public VO_OSMP_RETURN_CODE setSurfaceChangeFinished() {
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    @Override
    public VO_OSMP_RETURN_CODE setDRMLibrary(String libName, String libApiName) {
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    @Override
    public VO_OSMP_RETURN_CODE setDRMInitData(VOOSMPDRMInit initData) {
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    @Override
    public VO_OSMP_RETURN_CODE enableAudioEffect(boolean enable) {
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    @Override
    public VO_OSMP_RETURN_CODE setDeviceCapabilityByFile(String filename) {
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    @Override
    public VO_OSMP_RETURN_CODE enableSubtitle(boolean enable) {
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    @Override
    public VO_OSMP_RETURN_CODE setInitialBitrate(int bitrate) {
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    @Override
    public VO_OSMP_RETURN_CODE setBitrateThreshold(int upper, int lower) {
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    @Override
    public VO_OSMP_RETURN_CODE setPresentationDelay(int time) {
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    @Override
    public VO_OSMP_RETURN_CODE setVideoAspectRatio(VO_OSMP_ASPECT_RATIO ratio) {
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    @Override
    public VO_OSMP_RETURN_CODE setSubtitleFontName(String name) {
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    @Override
    public VO_OSMP_RETURN_CODE setSubtitleFontColor(int color) {
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    @Override
    public VO_OSMP_RETURN_CODE setSubtitleFontSizeScale(int scale) {
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    @Override
    public VO_OSMP_RETURN_CODE setSubtitleFontOpacity(int alpha) {
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    @Override
    public VO_OSMP_RETURN_CODE setSubtitleFontEdgeType(int type) {
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    @Override
    public VO_OSMP_RETURN_CODE setSubtitleFontEdgeOpacity(int alpha) {
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    @Override
    public VO_OSMP_RETURN_CODE setSubtitleFontEdgeColor(int color) {
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    @Override
    public VO_OSMP_RETURN_CODE setSubtitleFontBackgroundColor(int color) {
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    @Override
    public VO_OSMP_RETURN_CODE setSubtitleFontBackgroundOpacity(int alpha) {
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    @Override
    public VO_OSMP_RETURN_CODE setSubtitleWindowBackgroundColor(int color) {
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    @Override
    public VO_OSMP_RETURN_CODE setSubtitleWindowBackgroundOpacity(int alpha) {
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    @Override
    public VO_OSMP_RETURN_CODE setSubtitleTypeface(Typeface typeface) {
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    /** Properties of one track, in the order added. */
    private static class Property implements VOOSMPAssetProperty {
        private final List<String> keys = new ArrayList<String>();
        private final List<Object> values = new ArrayList<Object>();

        void put(String key, Object value) {
            keys.add(key);
            values.add(value);
        }

        @Override
        public int getPropertyCount() {
            return keys.size();
        }

        @Override
        public String getKey(int index) {
            return keys.get(index);
        }

        @Override
        public Object getValue(int index) {
            return values.get(index);
        }
    }
}
