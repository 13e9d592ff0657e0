/*
 * Declares the player contract with no state and no method bodies, so all behaviour comes from a
 * concrete subclass. Most operations are package-private abstract, and by Java's access rules only
 * a subclass in com.qualelia.playerapi can implement them; a subclass in another package could
 * implement only the public CDN and track methods and would itself stay abstract. Events leave the
 * player through the three listener types of SMMediaPlayer, each registered by its own setter.
 */
package com.qualelia.playerapi;

import android.graphics.Typeface;
import android.view.SurfaceView;

import com.qualelia.playerapi.SMMediaPlayer.onPlayerEventListener;
import com.qualelia.playerapi.SMMediaPlayer.onVOEventListener;
import com.qualelia.playerapi.SMMediaPlayer.onVOSyncEventListener;

/**
 * The player operations of the secure-media player API. Playback control is package-private,
 * for the API's own classes; CDN headers and track selection are public.
 */
public abstract class BasePlayer {

    abstract void play(String url, SurfaceView surfaceView);

    abstract void pause();

    abstract void resume();

    abstract void stop();

    abstract void setDisplaySize(int width, int height);

    abstract void setDisplay(SurfaceView sv);

    /**
     * Takes the SMMediaPlayer listener for the player's own events; the two setters after it take
     * the raw engine listeners.
     */
    abstract void setEventListener(onPlayerEventListener onEventListener);

    abstract void setVOEventListener(onVOEventListener listener);

    abstract void setVOSyncEventListener(onVOSyncEventListener listener);

    abstract void seekTo(long msec);

    abstract void enableClosedCaption(boolean enable);

    abstract long getPosition();

    abstract long getDuration();

    abstract long getMinPosition();

    abstract long getMaxPosition();

    abstract String getFrameScrubbingThumbnail(int sec);

    abstract void updateVideoAspectRatio(int videoWidth, int videoHeight);

    abstract void notifySurfaceChanged();

    /**
     * This and getPlayer return Object, so callers must cast to whatever type the implementation
     * hands back.
     */
    abstract Object getClosedCaptionSettings();

    abstract Object getPlayer();

    abstract void setPresentationDelay(int delay);

    abstract void enableInitialHighBitrate(boolean enable);

    abstract void setSubtitleFontName(String FontName);

    abstract void setSubtitleFontColor(int rgbColor);

    abstract void setSubtitleFontSize(float fontSize);

    abstract void setSubtitleFontSizeScale(int sizeScale);

    abstract void setSubtitleFontOpacity(int opacity);

    abstract void setSubtitleFontEdgeType(int edgeType);

    abstract void setSubtitleFontEdgeOpacity(int edgeOpacity);

    abstract void setSubtitleFontEdgeColor(int rgbEdgeColor);

    abstract void setSubtitleBackgroundColor(int rgbBackgroundColor);

    abstract void setSubtitleBackgroundOpacity(int backgroundOpacity);

    abstract void setSubtitleWindowColor(int rgbWindowColor);

    abstract void setSubtitleWindowOpacity(int windowOpacity);

    abstract void setSubtitleTypeface(Typeface typeface);

    public abstract void setCDNCookie(String name, String value, String expire, String path, String domain);

    public abstract void setHeader(String name, String value);

    /**
     * Audio and closed-caption tracks are addressed by int index in every getter and select method
     * below.
     */
    public abstract void queryAudioTrack();

    public abstract int getAudioTrackSize();

    public abstract int getAudioTrackID(int index);

    public abstract String getAudioTrackDisplay(int index);

    public abstract boolean getAudioTrackPlaying(int index);

    public abstract void selectAudioTrack(int index);

    public abstract void queryCCTrack();

    public abstract int getCCTrackSize();

    public abstract int getCCTrackID(int index);

    public abstract String getCCTrackDisplay(int index);

    public abstract boolean getCCTrackPlaying(int index);

    public abstract void selectCCTrack(int index);

    /**
     * Takes a boolean rather than a type code, so this method can choose between only two caption
     * types.
     */
    public abstract void selectClosedCaptionType(boolean eia708);
}
