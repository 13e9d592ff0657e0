/*
 * String constants for JSON keys, query option names, feature names and entity field names,
 * grouped by the endpoint or purpose noted above each block. In the shown code, UpdateService
 * sends EPG_INFO, NPVR_SPACE_TOTALS, NPVR_RECORDINGS_IDS, COUNTS and NEWS_IDS as values of an
 * "include" query parameter.
 */
package com.evvitix.ixonosottlibrary.json;

/**
 * Contains most JSON parameter and value definitions
 */
public class JsonValues {

    /**
     * Fallback values of three types: false for booleans, -1 for ints, and an empty string for
     * strings.
     */
    public static final boolean OPT_BOOLEAN = false;
    public static final int OPT_INT = -1;
    public static final String OPT_STRING = "";

    /**
     * The value contains the escaped quote marks, so it is the six-character quoted text "null",
     * not the bare JSON null token.
     */
    public static final String NULL_STRING = "\"null\"";
    /**
     * TRUE and FALSE are text forms of the booleans, not Java boolean values.
     */
    public static final String TRUE = "true";
    public static final String FALSE = "false";

    public static final String CLIENT = "CLIENT";
    public static final String BACKEND = "BACKEND";

    /**
     * API_VERSION is held as the text "3" rather than as a number.
     */
    public static final String PLATFORM = "Android";
    public static final String API_VERSION = "3";

    // NPVR query options
    public static final String NPVR_RECORDING_TOTALS = "npvr_recording_totals";
    public static final String NPVR_SPACE_BREAKDOWN = "npvr_space_breakdown";
    public static final String NPVR_SPACE_TOTALS = "npvr_space_totals";
    public static final String NPVR_TAGS = "npvr_tags";
    /**
     * These two values have no npvr_ prefix, unlike the other NPVR names around them.
     */
    public static final String NPVR_DESIRED_EXPIRATION = "desired_expiration";
    public static final String NPVR_POSITION_SECONDS = "position_seconds";
    public static final String NPVR_IMAGES = "npvr_images";
    public static final String NPVR_RECORDING_RULES = "npvr_recording_rules";
    public static final String NPVR_PROFILES = "npvr_profiles";
    public static final String NPVR_RECORDINGS_IDS = "npvr_recordings_ids";
    public static final String NPVR_RECORDINGS = "npvr_recordings";

    // /news query options
    public static final String NEWS_IDS = "news_ids";
    public static final String NEWS_BODIES = "news_bodies";
    public static final String PUBLISHED = "published";

    // /epg_programs query options
    public static final String PROPERTIES = "properties";
    public static final String CHROMECAST_STREAMS = "chromecast_streams";
    public static final String SERIES_SEASONS = "series_seasons";
    public static final String SERIES_EPISODES = "series_episodes";

    // /channels query options
    public static final String EPG_INFO = "epg_info";
    public static final String SVOD = "svod";
    public static final String CHANNEL_LOGOS = "channel_logos";
    public static final String UI_LANGUAGES = "ui_languages";

    // general translation keys
    public static final String TRANSLATION_KEYS = "translation_keys";

    // device list query options
    public static final String LANGUAGES = "languages";
    public static final String LOGOS = "logos";
    public static final String COUNTS = "counts";

    // Features
    public static final String FEATURES = "features";
    /**
     * Feature names are uppercase, unlike the lowercase query keys. They are plain strings,
     * separate from UpdateService.FeatureOptions, whose recording member is RECORDINGS rather than
     * NPVR.
     */
    public static final String FEATURE_DEVICE_COUPLING = "DEVICE_COUPLING";
    public static final String FEATURE_CHANNELS = "CHANNELS";
    public static final String FEATURE_VOD = "VOD";
    public static final String FEATURE_NPVR = "NPVR";
    public static final String FEATURE_NEWS = "NEWS";

    // Generic query options
    public static final String IMAGES = "images";
    public static final String ASC = "asc";
    public static final String DESC = "desc";
    public static final String DETAILS = "details";
    public static final String REQUIRE = "require";
    public static final String EXCLUDE = "exclude";
    public static final String ANY = "any";

    // Generic entities and entity fields
    public static final String ASSETS = "assets";
    public static final String SERIES = "series";
    public static final String TITLE = "title";
    public static final String DEVICE_LIST = "device_list";
    public static final String MOVIE = "movie";
    public static final String MOVIES = "movies";
    public static final String NEWS = "news";
    public static final String PRODUCTION_YEAR = "production_year";
    public static final String EPG_PROGRAMS = "epg_programs";
    public static final String EPG_IMAGES = "epg_images";
    public static final String WATCHLIST_ADDED = "watchlist_added";
    public static final String VALID_TO = "valid_to";
    public static final String PROGRAM_START = "program_start";
    public static final String PROGRAM_END = "program_end";
    public static final String TRAILER = "trailer";
    public static final String GENRES = "genres";
    public static final String STREAMS = "streams";
    public static final String ROTTEN_TOMATOES = "rotten_tomatoes";
    public static final String ROTTEN_TOMATOES_CRITICS_SCORE = "rotten_tomatoes_critics_score";
    public static final String FREE_CONFIRMED_TIME = "free_confirmed_time";
    public static final String SWAP_CONFIRMED_TIME = "swap_confirmed_time";
    public static final Object CHROMECAST = "chromecast";

    /**
     * TVOD and RENTALS sit outside the commented groups above.
     */
    public static final String TVOD = "tvod";
    public static final String RENTALS = "rentals";
}
