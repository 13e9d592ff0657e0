/*
 * Stand-in for the VisualOn OSMP player SDK's player interface (not served by any registry).
 * Only the calls this project makes exist. The implementation is
 * com.visualon.OSMPPlayerImpl.VOCommonPlayerImpl.
 */
package com.visualon.OSMPPlayer;

import android.graphics.Typeface;
import android.view.SurfaceView;

import com.visualon.OSMPPlayer.VOOSMPType.VO_OSMP_ASPECT_RATIO;
import com.visualon.OSMPPlayer.VOOSMPType.VO_OSMP_PLAYER_ENGINE;
import com.visualon.OSMPPlayer.VOOSMPType.VO_OSMP_RETURN_CODE;
import com.visualon.OSMPPlayer.VOOSMPType.VO_OSMP_SRC_FLAG;
import com.visualon.OSMPPlayer.VOOSMPType.VO_OSMP_SRC_FORMAT;

/**
 * Every call reports its result through a VO_OSMP_RETURN_CODE instead of throwing. The stub
 * implementation enforces the order init, open, then start by returning VO_OSMP_ERR_STATUS for a
 * call made out of turn. open only starts the work, and its outcome arrives later through the
 * listener.
 */
public interface VOCommonPlayer extends VOCommonPlayerAssetSelection {

    VO_OSMP_RETURN_CODE init(VO_OSMP_PLAYER_ENGINE engine, VOOSMPInitParam param);

    VO_OSMP_RETURN_CODE setOnEventListener(VOCommonPlayerListener listener);

    VO_OSMP_RETURN_CODE setView(SurfaceView view);

    VO_OSMP_RETURN_CODE setViewSize(int width, int height);

    VO_OSMP_RETURN_CODE setSurfaceChangeFinished();

    VO_OSMP_RETURN_CODE setLicenseContent(byte[] data);

    VO_OSMP_RETURN_CODE setPreAgreedLicense(String license);

    VO_OSMP_RETURN_CODE setDRMLibrary(String libName, String libApiName);

    VO_OSMP_RETURN_CODE setDRMInitData(VOOSMPDRMInit initData);

    VO_OSMP_RETURN_CODE enableAudioEffect(boolean enable);

    VO_OSMP_RETURN_CODE setDeviceCapabilityByFile(String filename);

    VO_OSMP_RETURN_CODE enableSubtitle(boolean enable);

    VO_OSMP_RETURN_CODE setInitialBitrate(int bitrate);

    VO_OSMP_RETURN_CODE setBitrateThreshold(int upper, int lower);

    VO_OSMP_RETURN_CODE setHTTPHeader(String headerName, String headerValue);

    VO_OSMP_RETURN_CODE open(String url, VO_OSMP_SRC_FLAG flag, VO_OSMP_SRC_FORMAT format, VOOSMPOpenParam openParam);

    VO_OSMP_RETURN_CODE start();

    VO_OSMP_RETURN_CODE pause();

    VO_OSMP_RETURN_CODE stop();

    VO_OSMP_RETURN_CODE close();

    VO_OSMP_RETURN_CODE destroy();

    /** Position in ms. */
    VO_OSMP_RETURN_CODE setPosition(long msec);

    long getPosition();

    long getDuration();

    long getMinPosition();

    long getMaxPosition();

    VO_OSMP_RETURN_CODE setPresentationDelay(int time);

    String getFrameScrubbingThumbnail(int sec);

    VO_OSMP_RETURN_CODE setVideoAspectRatio(VO_OSMP_ASPECT_RATIO ratio);

    VO_OSMP_RETURN_CODE setSubtitleFontName(String name);

    VO_OSMP_RETURN_CODE setSubtitleFontColor(int color);

    VO_OSMP_RETURN_CODE setSubtitleFontSizeScale(int scale);

    VO_OSMP_RETURN_CODE setSubtitleFontOpacity(int alpha);

    VO_OSMP_RETURN_CODE setSubtitleFontEdgeType(int type);

    VO_OSMP_RETURN_CODE setSubtitleFontEdgeOpacity(int alpha);

    VO_OSMP_RETURN_CODE setSubtitleFontEdgeColor(int color);

    VO_OSMP_RETURN_CODE setSubtitleFontBackgroundColor(int color);

    VO_OSMP_RETURN_CODE setSubtitleFontBackgroundOpacity(int alpha);

    VO_OSMP_RETURN_CODE setSubtitleWindowBackgroundColor(int color);

    VO_OSMP_RETURN_CODE setSubtitleWindowBackgroundOpacity(int alpha);

    VO_OSMP_RETURN_CODE setSubtitleTypeface(Typeface typeface);
}
