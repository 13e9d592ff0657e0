/*
 * Shared timing, EPG range and store-link constants; the values built as seconds times 1000 are
 * milliseconds, as their comments show.
 */
package com.evvitix.ixonosott.temp1.common;

public class Constants {
    public static final int SPLASH_DELAY = 2000;

    public static final int NOW_AND_NEXT_UPDATE_DELAY = 60 * 1000; // 1min
    public static final int PROGRAM_DETAILS_UPDATE_DELAY = 60 * 1000; // 1min
    public static final int LIVE_CHANNEL_UPDATE_DELAY = 60 * 1000; // 1min
    public static final int EPG_TIME_LINE_GAP_IN_MINUTES = 15;
    public static final int EPG_TIME_LINE_HOURS_OFFSET = 4;
    public static final int EPG_SCROLL_TO_START_OFFSET = -35000;
    public static final int EPG_NOW_LINE_UPDATE_START_DELAY = 0; // Now
    public static final int EPG_NOW_LINE_UPDATE_DELAY = 5 * 1000;
    /**
     * Day offsets from today, so the EPG spans 7 days back to 14 days ahead: 22 days including
     * today.
     */
    public static final int EPG_PAST_OFFSET_MAX = -7; // 7 days
    public static final int EPG_TODAY_OFFSET = 0;
    public static final int EPG_FUTURE_OFFSET_MAX = 14; // +2 weeks
    public static final int EPG_DATE_BAR_CLICK_DELAY = 1000;

    /**
     * Format strings that take the app's package id; the first is the store app's link form, the
     * second the web page form.
     */
    public static String PLAY_STORE_URL = "market://details?id=%s";
    public static String PLAY_STORE_HTTP_URL = "https://play.google.com/store/apps/details?id=%s";

    public static String SCREEN_TYPE_PHONE = "phone";
    public static String SCREEN_TYPE_TABLET = "tablet";

}
