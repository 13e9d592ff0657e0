/*
 * Wraps a VOCommonPlayer engine behind the BasePlayer calls used by the rest of the player API.
 * The constructor copies the cap.xml asset into the app data directory, initialises the engine
 * with the native library path and registers this object for engine callbacks. play() then loads
 * the decoder licence asset, chooses a DRM library, applies options and opens the URL
 * asynchronously; playback itself starts later, in onVOEvent, when the open-finished callback
 * reports success. Engine callbacks are turned into integer codes for onPlayerEventListener
 * subscribers and also relayed unchanged to VO listeners, with all three listener lists guarded by
 * mListenerLock. stop() destroys the engine and nulls vonMediaPlayer, which turns most later calls
 * into no-ops.
 */
package com.qualelia.playerapi;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.Log;
import android.view.SurfaceView;

import com.calbevel.DrmPointerAPI;
import com.qualelia.client.MSC;
import com.qualelia.client.SMLog;
import com.qualelia.playerapi.SMMediaPlayer.onPlayerEventListener;
import com.qualelia.playerapi.SMMediaPlayer.onVOEventListener;
import com.qualelia.playerapi.SMMediaPlayer.onVOSyncEventListener;
import com.visualon.OSMPPlayer.VOCommonPlayer;
import com.visualon.OSMPPlayer.VOCommonPlayerAssetSelection.VOOSMPAssetProperty;
import com.visualon.OSMPPlayer.VOCommonPlayerListener;
import com.visualon.OSMPPlayer.VOOSMPDRMInit;
import com.visualon.OSMPPlayer.VOOSMPInitParam;
import com.visualon.OSMPPlayer.VOOSMPOpenParam;
import com.visualon.OSMPPlayer.VOOSMPType.VO_OSMP_ASPECT_RATIO;
import com.visualon.OSMPPlayer.VOOSMPType.VO_OSMP_DECODER_TYPE;
import com.visualon.OSMPPlayer.VOOSMPType.VO_OSMP_PLAYER_ENGINE;
import com.visualon.OSMPPlayer.VOOSMPType.VO_OSMP_RETURN_CODE;
import com.visualon.OSMPPlayer.VOOSMPType.VO_OSMP_SRC_FLAG;
import com.visualon.OSMPPlayer.VOOSMPType.VO_OSMP_SRC_FORMAT;
import com.visualon.OSMPPlayerImpl.VOCommonPlayerImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class HLSPlayer extends BasePlayer implements VOCommonPlayerListener {

    /**
     * Class.toString() prefixes the name with "class ", so the tag reads "class
     * com.qualelia.playerapi.HLSPlayer".
     */
    private static final String TAG = HLSPlayer.class.toString();
    /**
     * Static and set only by the first instance, so every later HLSPlayer, and the static
     * copyfile, uses the first Context passed in.
     */
    private static Context sContext = null;
    /**
     * Becomes null after stop(); nearly every method checks for null and then does nothing or
     * returns 0, false, "" or null.
     */
    private VOCommonPlayer vonMediaPlayer = null;
    /**
     * mCdnCookie holds the last header built by setCDNCookie and is read nowhere else in this
     * class.
     */
    private String mDataDir, mCdnCookie = null;
    private List<onPlayerEventListener> mListeners = null;
    private List<onVOEventListener> mVOEventListeners = null;
    private List<onVOSyncEventListener> mVOSyncEventListeners = null;
    /**
     * Set to true at each play() so that only the first chunk-download event of a session is
     * logged; events for later chunks still fire code 111.
     */
    private Boolean mFirstChunk = true;
    /**
     * Read only inside play(), so it must be set before play() to choose the initial bitrate for
     * that session.
     */
    private boolean mEnableInitialHighBitrate = false;
    /**
     * Guards creation, additions and iteration of all three listener lists; callbacks run while it
     * is held.
     */
    private Lock mListenerLock = new ReentrantLock();

    /**
     * The no-argument Handler binds to the Looper of the thread that builds this player, so
     * construction has to happen on a thread that has a Looper.
     */
    private Handler mBitrateHandler = new Handler();
    /**
     * When run, clears the engine's bitrate threshold to (0, 0), provided the engine still exists.
     */
    private Runnable mBitrateTask = new Runnable() {

        @Override
        public void run() {
            if (vonMediaPlayer != null) {
                vonMediaPlayer.setBitrateThreshold(0, 0);
            }
        }
    };

    /**
     * Steps run in a fixed order: the Context is captured, the lists are created, the data
     * directory is resolved, and cap.xml is copied there before play() later points the engine at
     * it.
     */
    HLSPlayer(Context cxt) {
        if (sContext == null) {
            sContext = cxt;
        }

        // Lists are created under the lock so that the add and iterate paths see them fully built.
        mListenerLock.lock();
        mListeners = new ArrayList<onPlayerEventListener>();
        mVOEventListeners = new ArrayList<onVOEventListener>();
        mVOSyncEventListeners = new ArrayList<onVOSyncEventListener>();
        mListenerLock.unlock();

        try {
            // If the package lookup fails, the path falls back to "/data/data/<package name>".
            mDataDir = sContext.getPackageManager().getPackageInfo(sContext.getPackageName(), 0).applicationInfo.dataDir;
        } catch (NameNotFoundException e) {
            mDataDir = "/data/data/" + sContext.getPackageName();
        }

        // The file is copied again, and overwritten, each time a player is constructed.
        copyfile("cap.xml", "cap.xml" , mDataDir);
        SMLog.i(TAG, "SMMediaPlayer()");
        vonMediaPlayer = new VOCommonPlayerImpl();
        // A trailing slash is added because the engine receives a directory path, for example
        // "/system/lib/".
        String nativeLibPath = getUserNativeLibPath(sContext) + "/";

        VO_OSMP_PLAYER_ENGINE API_ID = VO_OSMP_PLAYER_ENGINE.VO_OSMP_VOME2_PLAYER;
        VOOSMPInitParam param = new VOOSMPInitParam();
        param.setContext(sContext);
        param.setLibraryPath(nativeLibPath);
        VO_OSMP_RETURN_CODE errCode = vonMediaPlayer.init(API_ID, param);

        if (errCode == VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE) {
            SMLog.v(TAG, "MediaPlayer is created.");
            // Callbacks are wired only after a successful init; on failure the engine object stays
            // assigned but is not listening.
            vonMediaPlayer.setOnEventListener(this);
        } else {
            SMLog.v(TAG, "MediaPlayer create error: " + errCode);
            // The listener list is still empty during construction, because listeners can only be
            // added afterwards, so this event reaches no subscriber.
            fireEvent(0, 0, 0, null);
        }
    }

    /**
     * Sets up the engine state needed for the session, then calls open in async mode; success here
     * only means the open was accepted, and start() is issued from onVOEvent once
     * VO_OSMP_SRC_CB_OPEN_FINISHED reports no error.
     */
    @Override
    void play(String url, SurfaceView surfaceView) {
        SMLog.i(TAG, "Play start");

        // Integer.parseInt throws NumberFormatException when MSC_R_PORT is unset or not a number,
        // so play() requires it; any value above 0 selects the third-party DRM branch.
        boolean drmMode = Integer.parseInt(System.getenv("MSC_R_PORT")) > 0;

        VO_OSMP_RETURN_CODE errCode;
        vonMediaPlayer.setView(surfaceView);

        AssetManager asset = sContext.getAssets();
        byte[] content = new byte[32 * 1024];
        try {
            InputStream file = asset.open("voVidDec.dat");
            // A single read call fills at most 32 KiB, and it may return fewer bytes. If an
            // IOException occurs, it is printed and setLicenseContent still receives the buffer as
            // it stands.
            file.read(content);
            file.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        vonMediaPlayer.setLicenseContent(content);
        long drmPtr = 0;
        if (drmMode) {
            try{
                // Get DRM function set pointer
                DrmPointerAPI drmAPI = new DrmPointerAPI();
                // If this call throws, drmPtr stays 0 and that value is still passed to
                // setDRMInitData below.
                drmPtr = drmAPI.get_DRMPointer();
            }catch(Exception e){
                e.printStackTrace() ;
            }
            vonMediaPlayer.setDRMLibrary("voDRM_Moto_AES128", "voGetDRMAPI");

            VOOSMPDRMInit drmInit = new VOOSMPDRMInit(0, null);
            // The third-party function-set pointer is attached to the init object, and the result
            // of that call is what the engine receives.
            vonMediaPlayer.setDRMInitData(drmInit.setThirdPartyFunctionSet(drmPtr));

            SMLog.v(TAG, "DRM Pointer: " + drmPtr);
        } else {
            vonMediaPlayer.setDRMLibrary("voDRM_VisualOn_AES128", "voGetDRMAPI");                    
        }

        vonMediaPlayer.enableAudioEffect(false);

        String capPath = mDataDir + "/" + "cap.xml" ;
        // Points to the file that the constructor copied from assets, for example
        // "<dataDir>/cap.xml".
        vonMediaPlayer.setDeviceCapabilityByFile(capPath);

        vonMediaPlayer.enableSubtitle(true);

        MSC.setPlayerOptions(vonMediaPlayer);

        // Resets first-chunk logging for the new session.
        mFirstChunk = true;

        if (mEnableInitialHighBitrate) {
            // Passes 6000000 or 500000 depending on enableInitialHighBitrate; the engine is
            // recreated only by constructing a new player, so the choice holds for this play()
            // call only.
            vonMediaPlayer.setInitialBitrate(6000000);
        } else {
            vonMediaPlayer.setInitialBitrate(500000);
        }

        VO_OSMP_SRC_FLAG flag = VO_OSMP_SRC_FLAG.VO_OSMP_FLAG_SRC_OPEN_ASYNC;
        VO_OSMP_SRC_FORMAT format = VO_OSMP_SRC_FORMAT.VO_OSMP_SRC_AUTO_DETECT;
        VOOSMPOpenParam Param = new VOOSMPOpenParam();

        // The two flag values are combined with a bitwise OR, so both the software video and
        // software audio decoder types are requested in one int.
        Param.setDecoderType(
                VO_OSMP_DECODER_TYPE.VO_OSMP_DEC_VIDEO_SW.getValue()
                        | VO_OSMP_DECODER_TYPE.VO_OSMP_DEC_AUDIO_SW.getValue());

        errCode = vonMediaPlayer.open(url, flag, format, Param);

        if (errCode == VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE) {
            SMLog.v(TAG, "MediaPlayer is Opened.");
        } else {
            SMLog.v(TAG, "MediaPlayer Open error: "+ errCode);
            SMLog.v(TAG, "MediaPlayer Open url: "+ url);
            // Only a synchronous open failure is reported here, as code 0 with arguments 0 and 0;
            // asynchronous failures arrive later through onVOEvent.
            fireEvent(0, 0, 0, null);
        }
    }

    @Override
    void pause() {
        if (vonMediaPlayer != null) {
            vonMediaPlayer.pause();
            SMLog.i(TAG, "vonMediaPlayer.pause()");
        }
    }

    @Override
    void resume() {
        if (vonMediaPlayer != null) {
            // Restarts the engine with start(), which is the same call onVOEvent uses to begin
            // playback after open.
            vonMediaPlayer.start();
            SMLog.i(TAG, "vonMediaPlayer.resume()");
        }
    }

    @Override
    void stop() {
        SMLog.i(TAG, "Stop");
        // Stop, close and destroy run in that order, then the reference is dropped; a new
        // HLSPlayer is needed for further playback because play() calls the engine without a null
        // check.
        if (vonMediaPlayer != null) {
            vonMediaPlayer.stop();
            vonMediaPlayer.close();

            vonMediaPlayer.destroy();
            vonMediaPlayer = null;
        }
    }

    @Override
    void setDisplaySize(int width, int height) {
        if (vonMediaPlayer != null) {
            vonMediaPlayer.setViewSize(width, height);
        }
    }

    @Override
    void setDisplay(SurfaceView sv) {
        if (vonMediaPlayer != null) {
            vonMediaPlayer.setView(sv);
        }
    }

    @Override
    void setEventListener(onPlayerEventListener onEventListener) {
        SMLog.d(TAG, "setEventListener lock.");
        mListenerLock.lock();
        // The same listener added twice is stored twice and is called twice for each event.
        mListeners.add(onEventListener);
        mListenerLock.unlock();
        SMLog.d(TAG, "setEventListener unlock.");
    }

    @Override
    void seekTo(long msec) {
        if (vonMediaPlayer != null) {
            // The position is in milliseconds and is passed through unchanged; completion is
            // reported later as event code 3.
            vonMediaPlayer.setPosition(msec);
            SMLog.i(TAG, "seekTo");
        }
    }

    @Override
    void enableClosedCaption(boolean enable) {
        if (vonMediaPlayer != null) {
            vonMediaPlayer.enableSubtitle(enable);
        }
    }

    @Override
    long getPosition() {
        if (vonMediaPlayer != null) {
            return vonMediaPlayer.getPosition();
        }
        return 0;
    }

    @Override
    long getDuration() {
        if (vonMediaPlayer != null) {
            return vonMediaPlayer.getDuration();
        }
        return 0;
    }

    @Override
    String getFrameScrubbingThumbnail(int sec) {
        if (vonMediaPlayer != null) {
            return vonMediaPlayer.getFrameScrubbingThumbnail(sec);
        }
        return null;
    }

    @Override
    public void setCDNCookie(String name, String value, String expire,
            String path, String domain) {
        SMLog.d(TAG, "setCDNCookie : name:" + name + ", value:" + value + ", expire:"
                + expire + " , path:" + path + ", domain:" + domain);
        mCdnCookie = name + "=" + value + "; Path=" + path + "; Domain=" + domain 
                + "; Expires=" + expire + ";" + "\r\n";
        if (vonMediaPlayer != null) {
            vonMediaPlayer.setHTTPHeader("Set-Cookie", mCdnCookie);
        }
    }

    @Override
    public void setHeader(String name, String value){
        if (vonMediaPlayer != null) {
            SMLog.d(TAG, "setHeader : name:" + name + ", value:" + value);
            vonMediaPlayer.setHTTPHeader(name, value);
        }
    }

    @Override
    public void queryAudioTrack() {
        return;
    }

    @Override
    public int getAudioTrackSize() {
        if (vonMediaPlayer != null) {
            return vonMediaPlayer.getAudioCount();
        }
        return 0;
    }

    /**
     * Track IDs are the positional indexes themselves; the same holds for getCCTrackID.
     */
    @Override
    public int getAudioTrackID(int index) {
        return index;
    }

    /**
     * Returns "" without an engine. Otherwise it scans the audio properties for the first
     * "language" key and uses its value, falling back to "A" plus the index, for example "A2" for
     * index 2.
     */
    @Override
    public String getAudioTrackDisplay(int index) {
        if (vonMediaPlayer == null) {
            return "";
        }

        String strName = null;
        VOOSMPAssetProperty prop = vonMediaPlayer.getAudioProperty(index);

        for (int i = 0; i < prop.getPropertyCount(); i++) {
            if (prop.getKey(i).compareTo("language") == 0) {
                strName = (String) prop.getValue(i);
                break;
            }
        }
        return strName == null ? "A" + index : strName;
    }

    @Override
    public boolean getAudioTrackPlaying(int index) {
        if (vonMediaPlayer == null) {
            return false;
        }
        // Compares the caller's index against the engine's currently playing audio index; the int
        // is widened to long for the comparison.
        long indexPlaying = vonMediaPlayer.getPlayingAsset().getAudioIndex();

        return index == indexPlaying;
    }

    @Override
    public void selectAudioTrack(int index) {
        if (vonMediaPlayer != null) {
            // The selection takes effect only after commitSelection, so both calls are needed; the
            // same applies to selectCCTrack.
            vonMediaPlayer.selectAudio(index);
            vonMediaPlayer.commitSelection();
        }
    }

    @Override
    public void queryCCTrack() {
        return;
    }

    @Override
    public int getCCTrackSize() {
        if (vonMediaPlayer != null) {
            return vonMediaPlayer.getSubtitleCount();
        }
        return 0;
    }

    @Override
    public int getCCTrackID(int index) {
        return index;
    }

    /**
     * Works like getAudioTrackDisplay but reads subtitle properties, and falls back to "Subt" plus
     * the index, for example "Subt0" for index 0.
     */
    @Override
    public String getCCTrackDisplay(int index) {
        if (vonMediaPlayer == null) {
            return "";
        }

        String strName = null;
        VOOSMPAssetProperty prop = vonMediaPlayer.getSubtitleProperty(index);

        for (int i = 0; i < prop.getPropertyCount(); i++) {
            if (prop.getKey(i).compareTo("language") == 0) {
                strName = (String) prop.getValue(i);
                break;
            }
        }
        return strName == null ? "Subt" + index : strName;
    }

    @Override
    public boolean getCCTrackPlaying(int index) {
        if (vonMediaPlayer == null) {
            return false;
        }
        long indexPlaying = vonMediaPlayer.getPlayingAsset().getSubtitleIndex();

        return index == indexPlaying;
    }

    @Override
    public void selectCCTrack(int index) {
        if (vonMediaPlayer != null) {
            vonMediaPlayer.selectSubtitle(index);
            vonMediaPlayer.commitSelection();
        }
    }

    @Override
    public void selectClosedCaptionType(boolean eia708) {
        SMLog.w(TAG, "selectClosedCaptionType has been deprecated.");
    }

    /**
     * Copies an asset into dataDir under desPath in 4 KiB blocks. It relies on sContext already
     * being set, so it can only run from the constructor onward.
     */
    private static void copyfile(String srPath, String desPath , String dataDir) {

        AssetManager assetManager = sContext.getAssets();

        //copy the file from asset to data folder
        try {

            //open the asset file
            InputStream in = assetManager.open(srPath);
            FileOutputStream fos = null;
            try {
                //create new file in data folder
                File dirFile = new File(dataDir +"/"+ desPath);
                // FileOutputStream truncates an existing file anyway, so an older copy is replaced
                // rather than appended to.
                dirFile.createNewFile();

                fos = new FileOutputStream(dirFile);

                byte[] buffer = new byte[4096];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    fos.write(buffer, 0, count);
                }

                fos.flush();
            } finally {
                // The nested finally blocks close the output stream even when closing the input
                // stream throws.
                try {
                    in.close();
                } finally {
                    if (fos != null) {
                        fos.close();
                    }
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps each engine callback to a player event code plus two integer arguments and fires it to
     * onPlayerEventListener subscribers. Some callbacks are only logged, and unmatched IDs fire
     * nothing. Every callback, matched or not, is then passed unchanged to the VO event listeners,
     * and the method returns null.
     */
    @Override
    public VO_OSMP_RETURN_CODE onVOEvent(VO_OSMP_CB_EVENT_ID nID, int nParam1,
            int nParam2, Object pValue) {
        if (nID == VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_ADAPTIVE_STREAMING_INFO) {
            if (nParam1 == VO_OSMP_SRC_ADAPTIVE_STREAMING_INFO_EVENT.VO_OSMP_SRC_ADAPTIVE_STREAMING_INFO_EVENT_BITRATE_CHANGE
                    .getValue()) {
                SMLog.v(TAG, "OnEvent VOOSMP_SRC_ADAPTIVE_STREAMING_INFO_EVENT_BITRATE_CHANGE, param2 is "
                        + nParam2);
                // Bitrate change fires code 101 with the new value from nParam2 in arg2.
                fireEvent(101, 0, nParam2, pValue);
            } else if (nParam1 == VO_OSMP_SRC_ADAPTIVE_STREAMING_INFO_EVENT.VO_OSMP_SRC_ADAPTIVE_STREAMING_INFO_EVENT_CHUNK_DOWNLOADOK
                    .getValue()) {
                if (mFirstChunk) {
                    mFirstChunk = false;
                    SMLog.v(TAG, "OnEvent VOOSMP_SRC_ADAPTIVE_STREAMING_INFO_EVENT_CHUNK_DOWNLOADOK, param2 is "
                            + nParam2);
                }
                // Fires code 111 for every successful chunk download; only the log line is limited
                // to the first chunk.
                fireEvent(111, 0, 0, pValue);
            } else if (nParam1 == VO_OSMP_SRC_ADAPTIVE_STREAMING_INFO_EVENT.VO_OSMP_SRC_ADAPTIVE_STREAMING_INFO_EVENT_MEDIATYPE_CHANGE
                    .getValue()) {
                if (nParam2 == VO_OSMP_AVAILABLE_TRACK_TYPE.VO_OSMP_AVAILABLE_PUREAUDIO
                        .getValue()) {
                    SMLog.v(TAG, "OnEvent VOOSMP_SRC_ADAPTIVE_STREAMING_INFO_EVENT_MEDIATYPE_CHANGE, VOOSMP_AVAILABLE_PUREAUDIO");
                    // A media type change fires code 102 with arg1 103, 104 or 105 for pure audio,
                    // pure video or audio plus video; any other track type fires nothing.
                    fireEvent(102, 103, nParam2, pValue);
                } else if (nParam2 == VO_OSMP_AVAILABLE_TRACK_TYPE.VO_OSMP_AVAILABLE_PUREVIDEO
                        .getValue()) {
                    SMLog.v(TAG, "OnEvent VOOSMP_SRC_ADAPTIVE_STREAMING_INFO_EVENT_MEDIATYPE_CHANGE, VOOSMP_AVAILABLE_PUREVIDEO");
                    fireEvent(102, 104, nParam2, pValue);
                } else if (nParam2 == VO_OSMP_AVAILABLE_TRACK_TYPE.VO_OSMP_AVAILABLE_AUDIOVIDEO
                        .getValue()) {
                    SMLog.v(TAG, "OnEvent VOOSMP_SRC_ADAPTIVE_STREAMING_INFO_EVENT_MEDIATYPE_CHANGE, VOOSMP_AVAILABLE_AUDIOVIDEO");
                    fireEvent(102, 105, nParam2, pValue);
                }
            }
        } else if (nID == VO_OSMP_CB_EVENT_ID.VO_OSMP_CB_ERROR) {
            SMLog.v(TAG, "OnEvent VO_OSMP_CB_EVENT_ID.VO_OSMP_CB_ERROR");
            fireEvent(0, 1, 0, pValue);
        } else if (nID == VO_OSMP_CB_EVENT_ID.VO_OSMP_CB_PLAY_COMPLETE) {
            SMLog.v(TAG, "VO_OSMP_CB_EVENT_ID.VO_OSMP_CB_PLAY_COMPLETE");
            fireEvent(5, 0, 0, pValue);
        } else if (nID == VO_OSMP_CB_EVENT_ID.VO_OSMP_CB_SEEK_COMPLETE) {
            SMLog.v(TAG, "VO_OSMP_CB_EVENT_ID.VO_OSMP_CB_SEEK_COMPLETE");
            fireEvent(3, 0, 0, pValue);
        } else if (nID == VO_OSMP_CB_EVENT_ID.VO_OSMP_CB_VIDEO_SIZE_CHANGED) {
            SMLog.v(TAG, "VO_OSMP_CB_EVENT_ID.VO_OSMP_CB_VIDEO_SIZE_CHANGED");
            fireEvent(2, nParam1, nParam2, pValue);
        } else if (nID == VO_OSMP_CB_EVENT_ID.VO_OSMP_CB_VIDEO_ASPECT_RATIO) {
            SMLog.v(TAG, "VO_OSMP_CB_EVENT_ID.VO_OSMP_CB_VIDEO_ASPECT_RATIO");
            fireEvent(6, nParam1, nParam2, pValue);
        } else if (nID == VO_OSMP_CB_EVENT_ID.VO_OSMP_CB_VIDEO_RENDER_START) {
            SMLog.v(TAG, "Event VO_OSMP_CB_EVENT_ID.VO_OSMP_CB_VIDEO_RENDER_START");
            fireEvent(107, nParam1, nParam2, pValue);
        } else if (nID == VO_OSMP_CB_EVENT_ID.VO_OSMP_CB_VIDEO_STOP_BUFFER) {
            SMLog.v(TAG, "Event VO_OSMP_CB_EVENT_ID.VO_OSMP_CB_VIDEO_STOP_BUFFER");
            fireEvent(108, nParam1, nParam2, pValue);
        } else if (nID == VO_OSMP_CB_EVENT_ID.VO_OSMP_CB_VIDEO_START_BUFFER) {
            SMLog.v(TAG, "Event VO_OSMP_CB_EVENT_ID.VO_OSMP_CB_VIDEO_START_BUFFER");
            fireEvent(109, nParam1, nParam2, pValue);
        } else if (nID == VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_CONNECTION_FAIL
                || nID == VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_DOWNLOAD_FAIL
                || nID == VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_PLAYLIST_PARSE_ERR
                || nID == VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_CONNECTION_REJECTED
                || nID == VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_DRM_NOT_SECURE
                || nID == VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_DRM_AV_OUT_FAIL
                || nID == VO_OSMP_CB_EVENT_ID.VO_OSMP_CB_LICENSE_FAIL) {
            SMLog.v(TAG, "OnEvent Error, nID is " + nID);
            // Connection, download, playlist, DRM-output and licence failures all fire code 0,
            // with the callback ID's numeric value in arg1 so subscribers can tell them apart.
            fireEvent(0, nID.getValue(), 0, pValue);
        } else if (nID == VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_DRM_FAIL) {
            SMLog.v(TAG, "OnEvent Error, VO_OSMP_SRC_CB_DRM_FAIL: " + nParam1);
            // A DRM failure uses the fixed arg1 1001 and carries the engine's detail value from
            // nParam1 in arg2.
            fireEvent(0, 1001, nParam1, pValue);
        } else if (nID == VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_BA_HAPPENED) {
            // Bitrate adaptation and download-recovery notices are only logged; no player event
            // fires for them.
            SMLog.v(TAG, "OnEvent VOOSMP_SRC_CB_BA_Happened, param is "
                    + nParam1);
        } else if (nID == VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_DOWNLOAD_FAIL_WAITING_RECOVER) {
            SMLog.v(TAG, "OnEvent VO_OSMP_SRC_CB_DOWNLOAD_FAIL_WAITING_RECOVER, param is "
                    + nParam1);
        } else if (nID == VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_DOWNLOAD_FAIL_RECOVER_SUCCESS) {
            SMLog.v(TAG, "OnEvent VO_OSMP_SRC_CB_DOWNLOAD_FAIL_RECOVER_SUCCESS, param is "
                    + nParam1);
        } else if (nID == VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_OPEN_FINISHED) {
            SMLog.v(TAG, "OnEvent VO_OSMP_SRC_CB_OPEN_FINISHED, param is "
                    + nParam1);
            // This is the second half of play(): a successful async open triggers start(), and
            // only a successful start fires code 112, whose arg1 is the ERR_NONE value. A failed
            // open is only logged here.
            if (nParam1 == VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE.getValue()) {
                Log.v(TAG, "MediaPlayer is opened async.");
                VO_OSMP_RETURN_CODE errCode = vonMediaPlayer.start();
                if (errCode == VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE) {
                    Log.v(TAG, "MediaPlayer is running.");
                    fireEvent(112, nParam1, 0, null);
                } else {
                    Log.v(TAG, "MediaPlayer run error: " + errCode);
                    // A start failure uses the same code 0, with arguments 0 and 0, as the init
                    // and synchronous open failures.
                    fireEvent(0, 0, 0, null);
                }
            } else {
                Log.v(TAG, "MediaPlayer open error.");
            }
        } else if (nID == VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_ADAPTIVE_STREAMING_ERROR) {
            SMLog.e(TAG, "VOOSMP_SRC_CB_Adaptive_Streaming_Error arrive , " + nParam1);
            // The specific sub-error is only logged; code 7 fires afterwards for every adaptive
            // streaming error, carrying nParam1 in arg1, including values not listed here.
            if (nParam1 == VO_OSMP_SRC_ADAPTIVE_STREAMING_ERROR_EVENT.VO_OSMP_SRC_ADAPTIVE_STREAMING_ERROR_EVENT_PLAYLIST_PARSEFAIL.getValue()) {
                SMLog.e(TAG, "VOOSMP_SRC_ADAPTIVE_STREAMING_ERROR_EVENT_PLAYLIST_PARSEFAIL");
            } else if (nParam1 == VO_OSMP_SRC_ADAPTIVE_STREAMING_ERROR_EVENT.VO_OSMP_SRC_ADAPTIVE_STREAMING_ERROR_EVENT_PLAYLIST_UNSUPPORTED.getValue()) {
                SMLog.e(TAG, "VOOSMP_SRC_ADAPTIVE_STREAMING_ERROR_EVENT_PLAYLIST_UNSUPPORTED");
            } else if (nParam1 == VO_OSMP_SRC_ADAPTIVE_STREAMING_ERROR_EVENT.VO_OSMP_SRC_ADAPTIVE_STREAMING_ERROR_EVENT_STREAMING_UNSUPPORTED.getValue()) {
                SMLog.e(TAG, "VOOSMP_SRC_ADAPTIVE_STREAMING_ERROR_EVENT_STREAMING_UNSUPPORTED");
            } else if (nParam1 == VO_OSMP_SRC_ADAPTIVE_STREAMING_ERROR_EVENT.VO_OSMP_SRC_ADAPTIVE_STREAMING_ERROR_EVENT_STREAMING_DOWNLOADFAIL.getValue()) {
                SMLog.e(TAG, "VO_OSMP_SRC_ADAPTIVE_STREAMING_ERROR_EVENT_STREAMING_DOWNLOADFAIL");
            } else if (nParam1 == VO_OSMP_SRC_ADAPTIVE_STREAMING_ERROR_EVENT.VO_OSMP_SRC_ADAPTIVE_STREAMING_ERROR_EVENT_STREAMING_DRMLICENSEERROR.getValue()) {
                SMLog.e(TAG, "VO_OSMP_SRC_ADAPTIVE_STREAMING_ERROR_EVENT_STREAMING_DRMLICENSEERROR");
            }
            fireEvent(7, nParam1, 0, null);
        } else if (nID == VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_ADAPTIVE_STREAMING_WARNING) {
            SMLog.w(TAG, "VOOSMP_SRC_CB_Adaptive_Streaming_Warning arrive, " + nParam1);
            if (nParam1 == VO_OSMP_SRC_ADAPTIVE_STREAMING_WARNING_EVENT.VO_OSMP_SRC_ADAPTIVE_STREAMING_WARNING_EVENT_CHUNK_DOWNLOADERROR.getValue()) {
                SMLog.w(TAG, "VOOSMP_SRC_ADAPTIVE_STREAMING_WARNING_EVENT_CHUNK_DOWNLOADERROR");
            } else if (nParam1 == VO_OSMP_SRC_ADAPTIVE_STREAMING_WARNING_EVENT.VO_OSMP_SRC_ADAPTIVE_STREAMING_WARNING_EVENT_CHUNK_DRMERROR.getValue()) {
                SMLog.w(TAG, "VOOSMP_SRC_ADAPTIVE_STREAMING_WARNING_EVENT_CHUNK_DRMERROR");
            } else if (nParam1 == VO_OSMP_SRC_ADAPTIVE_STREAMING_WARNING_EVENT.VO_OSMP_SRC_ADAPTIVE_STREAMING_WARNING_EVENT_CHUNK_FILEFORMATUNSUPPORTED.getValue()) {
                SMLog.w(TAG, "VOOSMP_SRC_ADAPTIVE_STREAMING_WARNING_EVENT_CHUNK_FILEFORMATUNSUPPORTED");
            } else if (nParam1 == VO_OSMP_SRC_ADAPTIVE_STREAMING_WARNING_EVENT.VO_OSMP_SRC_ADAPTIVE_STREAMING_WARNING_EVENT_MAX.getValue()) {
                SMLog.w(TAG, "VOOSMP_SRC_ADAPTIVE_STREAMING_WARNING_EVENT_MAX");
            } else if (nParam1 == VO_OSMP_SRC_ADAPTIVE_STREAMING_WARNING_EVENT.VO_OSMP_SRC_ADAPTIVE_STREAMING_WARNING_EVENT_PLAYLIST_DOWNLOADERROR.getValue()) {
                SMLog.w(TAG, "VOOSMP_SRC_ADAPTIVE_STREAMING_WARNING_EVENT_PLAYLIST_DOWNLOADERROR");
            }

            // Warnings fire code 8 with nParam1 in arg1, whether or not the sub-type matched one
            // of the logged cases.
            fireEvent(8, nParam1, 0, null);
        } else if (nID == VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_IO_HTTP_START_DOWNLOAD) {
            SMLog.v(TAG, "VO_OSMP_SRC_CB_IO_HTTP_START_DOWNLOAD");
            fireEvent(202, 0, 0, pValue);
        } else if (nID == VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_IO_HTTP_DOWNLOAD_FAIL) {
            SMLog.i(TAG, "onRequest VO_OSMP_SRC_CB_IO_HTTP_DOWNLOAD_FAIL");
            fireEvent(201, 0, 0, pValue);
        }

        SMLog.d(TAG, "VOEventListener lock.");
        // Raw events are relayed after the translated event, so VO listeners see each callback
        // after the player listeners do.
        mListenerLock.lock();
        for (onVOEventListener listener : mVOEventListeners) {
            if (listener != null) {
                listener.onVOEvent(nID, nParam1, nParam2, pValue);
            }
        }
        mListenerLock.unlock();
        SMLog.d(TAG, "VOEventListener unlock.");

        return null;
    }

    @Override
    public VO_OSMP_RETURN_CODE onVOSyncEvent(VO_OSMP_CB_SYNC_EVENT_ID nID,
            int nParam1, int nParam2, Object pValue) {

        SMLog.d(TAG, "VoSyncEvent lock.");
        mListenerLock.lock();
        for (onVOSyncEventListener listener : mVOSyncEventListeners) {
            if (listener != null) {
                listener.onVOSyncEvent(nID, nParam1, nParam2, pValue);
            }
        }
        mListenerLock.unlock();
        SMLog.d(TAG, "VOSyncEvent unlock.");

        return null;
    }

    /**
     * Delivers one event to every registered non-null player listener in the order they were
     * added. The lock is held for the whole loop, so concurrent listener registration waits until
     * delivery finishes.
     */
    private void fireEvent(int what, int arg1, int arg2, Object obj) {
        SMLog.d(TAG, "fireEvent lock.");
        mListenerLock.lock();
        for (onPlayerEventListener listener : mListeners) {
            if (listener != null) {
                listener.onPlayerEvent(what, arg1, arg2, obj);
            }
        }
        mListenerLock.unlock();
        SMLog.d(TAG, "fireEvent unlock.");
    }

    @Override
    void updateVideoAspectRatio(int videoWidth, int videoHeight) {
        // The width and height arguments are ignored; the engine is always switched to automatic
        // aspect ratio.
        vonMediaPlayer
        .setVideoAspectRatio(VO_OSMP_ASPECT_RATIO.VO_OSMP_RATIO_AUTO);        
    }

    @Override
    void notifySurfaceChanged() {
        if (null != vonMediaPlayer) {
            vonMediaPlayer.setSurfaceChangeFinished();
        }
    }

    @Override
    Object getClosedCaptionSettings() {
        SMLog.w(TAG, "getClosedCaptionSettings has been deprecated.");
        return null;
    }

    /**
     * Falls back to "/data/data/<package>/lib" if the package lookup fails. A system app that has
     * not been updated gets "/system/lib"; any other app gets nativeLibraryDir.
     */
    private String getUserNativeLibPath(Context context) {
        String comName = context.getPackageName();
        String libraryPath = "/data/data/" + comName + "/lib";

        try {
            ApplicationInfo appInfo = context.getPackageManager().getPackageInfo(
                    comName, 0).applicationInfo;

            int flagSys = appInfo.flags & ApplicationInfo.FLAG_SYSTEM;
            int flagUpSys = appInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP;
            // FLAG_SYSTEM is bit value 1, so the masked result equals 1 exactly when the flag is
            // set; an updated system app has its own native library dir and therefore takes the
            // second branch.
            libraryPath = ((1 == flagSys) && (0 == flagUpSys)) ? "/system/lib" : appInfo.nativeLibraryDir;
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }

        return libraryPath;
    }

    @Override
    Object getPlayer() {
        // Returns the engine itself, or null after stop(), so callers can reach engine features
        // not wrapped here.
        return vonMediaPlayer;
    }

    @Override
    void setVOEventListener(onVOEventListener listener) {
        SMLog.d(TAG, "setVOEventListener lock.");
        mListenerLock.lock();
        mVOEventListeners.add(listener);
        mListenerLock.unlock();
        SMLog.d(TAG, "setVOEventListener unlock.");
    }

    @Override
    void setVOSyncEventListener(onVOSyncEventListener listener) {
        SMLog.d(TAG, "setVOSyncEventListener lock.");
        mListenerLock.lock();
        mVOSyncEventListeners.add(listener);
        mListenerLock.unlock();
        SMLog.d(TAG, "setVOSyncEventListener unlock.");
    }

    @Override
    void setSubtitleFontName(String FontName) {
        if (null != vonMediaPlayer) {
            vonMediaPlayer.setSubtitleFontName(FontName);
        }
    }

    @Override
    void setSubtitleFontColor(int rgbColor) {
        if (null != vonMediaPlayer) {
            vonMediaPlayer.setSubtitleFontColor(rgbColor);
        }
    }

    @Override
    void setSubtitleFontSize(float fontSize) {
        if (null != vonMediaPlayer) {
            // Converts a scale factor to a percentage by truncation, for example 1.25 becomes 125
            // and 0.999 becomes 99, then uses the same engine call as setSubtitleFontSizeScale.
            vonMediaPlayer.setSubtitleFontSizeScale((int)(fontSize * 100));
        }
    }

    @Override
    void setSubtitleFontSizeScale(int sizeScale) {
        if (null != vonMediaPlayer) {
            vonMediaPlayer.setSubtitleFontSizeScale(sizeScale);
        }
    }

    @Override
    void setSubtitleFontOpacity(int opacity) {
        if (null != vonMediaPlayer) {
            vonMediaPlayer.setSubtitleFontOpacity(opacity);
        }
    }

    @Override
    void setSubtitleFontEdgeType(int edgeType) {
        if (null != vonMediaPlayer) {
            vonMediaPlayer.setSubtitleFontEdgeType(edgeType);
        }
    }

    @Override
    void setSubtitleFontEdgeOpacity(int edgeOpacity) {
        if (null != vonMediaPlayer) {
            vonMediaPlayer.setSubtitleFontEdgeOpacity(edgeOpacity);
        }
    }

    @Override
    void setSubtitleFontEdgeColor(int rgbEdgeColor) {
        if (null != vonMediaPlayer) {
            vonMediaPlayer.setSubtitleFontEdgeColor(rgbEdgeColor);
        }
    }

    @Override
    void setSubtitleBackgroundColor(int rgbBackgroundColor) {
        if (null != vonMediaPlayer) {
            vonMediaPlayer.setSubtitleFontBackgroundColor(rgbBackgroundColor);
        }
    }

    @Override
    void setSubtitleBackgroundOpacity(int backgroundOpacity) {
        if (null != vonMediaPlayer) {
            vonMediaPlayer.setSubtitleFontBackgroundOpacity(backgroundOpacity);
        }
    }

    @Override
    void setSubtitleWindowColor(int rgbWindowColor) {
        if (null != vonMediaPlayer) {
            vonMediaPlayer.setSubtitleWindowBackgroundColor(rgbWindowColor);
        }
    }

    @Override
    void setSubtitleWindowOpacity(int windowOpacity) {
        if (null != vonMediaPlayer) {
            vonMediaPlayer.setSubtitleWindowBackgroundOpacity(windowOpacity);
        }
    }

    @Override
    void setSubtitleTypeface(Typeface typeface) {
        if (null != vonMediaPlayer) {
            vonMediaPlayer.setSubtitleTypeface(typeface);
        }
    }
    
    @Override
    long getMinPosition() {
        if (null != vonMediaPlayer) {
            // Values come straight from the engine; without an engine both the minimum and maximum
            // positions read as 0.
            return vonMediaPlayer.getMinPosition();
        }
        return 0;
    }

    @Override
    long getMaxPosition() {
        if (null != vonMediaPlayer) {
            return vonMediaPlayer.getMaxPosition();
        }
        return 0;
    }

    @Override
    void setPresentationDelay(int delay) {
        if (null != vonMediaPlayer) {
            vonMediaPlayer.setPresentationDelay(delay);
        }
    }

    @Override
    void enableInitialHighBitrate(boolean enable) {
        // Only stores the flag; it is applied at the next play() call.
        mEnableInitialHighBitrate = enable;
    }
}
