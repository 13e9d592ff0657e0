package com.evvitix.ixonosottlibrary.json;

/**
 * Class that contains the names for HTTP request paths.
 *
 */
public class JsonPaths {

    /**
     * Request scheme of URLs
     */
    public static final String SCHEME = "https";
    /**
     * Get the login token from server, which is needed for authentication in other requests
     */
    public static final String GET_LOGIN_APP_PATH = "loginApp";
    /**
     * Get translations from server with login token
     */
    public static final String GET_TRANSLATIONS_LOGIN_PATH = "getTranslationsLogin";
    /**
     * Get translations from server with login token and with user token
     */
    public static final String GET_TRANSLATIONS_PATH = "getTranslations";
    /**
     * Get the channel data from server, which is needed for extracting channel information
     */
    public static final String GET_CHANNELS_PATH = "getChannelData";
    /**
     * Get providers from server, which is needed for purchase
     */
    public static final String GET_PROVIDERS_PATH = "getProviders";
    /**
     * Get the purchase response from server, which is needed for extracting the offer data information
     */
    public static final String GET_PURCHASE_PATH = "purchase";
    /**
     * Log the user out on the server
     */
    public static final String GET_LOGOUT_PATH = "logout";
    /**
     * Get news from server, which is needed for extracting article data information
     */
    public static final String GET_NEWS_PATH = "getNews";
    /**
     * Get the channel responses from server, which is needed for extracting the programs data information
     */
    public static final String GET_PLAYOUT_ASSETS_PATH = "getPlayoutAssets";
    /**
     * Get the timeshift response from server, which is needed for extracting the timeshift data information
     */
    public static final String GET_TIMESHIFT_PLAYOUT_ASSETS_PATH = "getTimeshiftPlayoutAssets";
    /**
     * Get the vods from server
     */
    public static final String GET_VODS_PATH = "getVods";
    /**
     * Get the device list from server, which is needed for extracting the device list data information
     */
    public static final String GET_DEVICE_LIST_PATH = "getDeviceList";
    /**
     * Swap a coupled device on the server
     */
    public static final String GET_DEVICE_SWAP_PATH = "deviceSwap";
    /**
     * Get the device list from server, which is needed for extracting the device free's data information
     */
    public static final String GET_DEVICE_FREE_PATH = "deviceFree";
    /**
     * Get the recordings list from server, which is needed for extracting the recordings data information
     */
    public static final String GET_RECORDINGS_PATH = "getNpvrRecordings";
    /**
     * Adding the response from server, which is needed for extracting the added recordings data information
     */
    public static final String ADD_NPVR_RECORDINGS_PATH = "addNpvrRecording";
    /**
     * Delete the response from server, which is needed for extracting the deleted recordings data information
     */
    public static final String DELETE_NPVR_RECORDINGS_PATH = "deleteNpvrRecordings";
    /**
     * Update a recording on the server
     */
    public static final String UPDATE_NPVR_RECORDING_PATH = "updateNpvrRecording";
    /**
     * Setting the response from server, which is needed for extracting the set recordings data information
     */
    public static final String SET_POSITION_PATH = "setPosition";

    /**
     * Path segments are case-sensitive camelCase names. Some constants here lack the _PATH suffix
     * but are used the same way.
     */
    public static final String FORGOT_PASSWORD = "forgotPassword";

    public static final String RESET_PASSWORD = "resetPassword";

    public static final String MARK_NEWS_READ_PATH = "markNewsRead";

    /**
     * RESET_PIN and UPDATE_PIN are separate paths, just as RESET_PASSWORD and UPDATE_PASSWORD are.
     */
    public static final String RESET_PIN = "resetPin";

    public static final String UPDATE_PASSWORD = "updatePassword";

    public static final String WATCH_LIST_ADD_PATH = "watchlistAdd";

    public static final String WATCH_LIST_REMOVE_PATH = "watchlistRemove";

    public static final String UPDATE_PIN = "updatePin";

    /**
     * DATA_PATH and CUSTOMERS_PATH are plain nouns, unlike the verb-style request names above.
     */
    public static final String DATA_PATH = "data";

    public static final String CUSTOMERS_PATH = "customers";
    /**
     * Get vods from server, which is needed for extracting the individual vod data information
     */
    public static final String VODS_PATH = "vods";
    /**
     * Get channels from server, which is needed for extracting the individual Channel data information
     */
    public static final String CHANNELS_PATH = "channels";

    /**
     * Same string as JsonTags.RECORDINGS, but this one is a path segment and that one is a
     * response key. Change them separately.
     */
    public static final String RECORDINGS_PATH = "recordings";

}
