/*
 * Holds the string keys used when building request bodies for the server API. Only the string
 * value reaches the server, so the identifier can be renamed freely while the value must not
 * change. Several values, such as token, channel_id, position_seconds and device_model, repeat in
 * JsonTags as independent constants, so a change to one key has to be made in both classes.
 */
package com.evvitix.ixonosottlibrary.json;

/**
 * Class that contains the names for JSON params of request bodies.
 */
public class JsonParams {
    /**
     * login token
     */
    public static final String TOKEN = "token";
    /**
     * Username - Ottplatform.username
     */
    public static final String USERNAME = "username";
    /**
     * Password - Ottplatform.password
     */
    public static final String PASSWORD = "password";
    /**
     * Password - Ottplatform.new_password
     */
    public static final String NEW_PASSWORD = "new_password";

    /**
     * Sent as new_pin, a separate key from NEW_PASSWORD above.
     */
    public static final String NEW_PIN = "new_pin";
    /**
     * List of languages - Login
     */
    public static final String LANGUAGES = "languages";
    /**
     * reset token- Ottplatform.reset_token
     */
    public static final String RESET_TOKEN = "reset_token";
    /**
     * Login assetType - ChannelRequest
     */
    public static final String ASSET_TYPE = "asset_type";

    /**
     * The device_model, device_name and device_uuid values here are also declared separately in
     * JsonTags, so editing one string here leaves the response-side constant unchanged.
     */
    public static final String DEVICE_PLATFORM = "device_platform";

    public static final String DEVICE_OS_VERSION = "device_os_version";

    public static final String DEVICE_MODEL = "device_model";

    public static final String DEVICE_UUID = "device_uuid";

    /**
     * generate_uuid is a separate key from device_uuid above, despite the shared uuid suffix.
     */
    public static final String GENERATE_UUID = "generate_uuid";

    public static final String DEVICE_NAME = "device_name";

    /**
     * Same string as JsonTags.APP_INSTALLATION_ID, kept as its own constant.
     */
    public static final String APP_INSTALLATION_ID = "app_installation_id";
    /**
     * ChannelRequest
     */
    public static final String APP_IDENTIFIER = "app_identifier";
    /**
     * ChannelRequest
     */
    public static final String APP_VERSION = "app_version";
    /**
     * Login
     */
    public static final String API_VERSION = "api_version";

    /**
     * The four search_* keys share a prefix but are distinct fields, next to the plain search key
     * below.
     */
    public static final String SEARCH_TITLE = "search_title";

    public static final String SEARCH_DESCRIPTION = "search_description";

    public static final String SEARCH_DIRECTORS = "search_directors";

    public static final String SEARCH_ACTORS = "search_actors";

    public static final String SEARCH = "search";

    /**
     * order_by and order_direction form one pair, and offset and limit below form another.
     */
    public static final String ORDER_BY = "order_by";

    public static final String ORDER_DIRECTION = "order_direction";

    public static final String OFFSET = "offset";

    public static final String LIMIT = "limit";

    public static final String ASSET_ID = "asset_id";

    public static final String SERIES_FORMAT = "series_format";

    public static final String VOD_ID = "vod_id";

    /**
     * The plural vod_ids is a different key from vod_id above, and vod_series_id below is
     * different again.
     */
    public static final String VOD_IDS = "vod_ids";

    public static final String VOD_SERIES_ID = "vod_series_id";

    public static final String PRICE = "price";

    public static final String CURRENCY = "currency";
    /**
     * Ottplatfrom-user:TVOD user selected preference: "buy" or "rent"
     */
    public static final String STATE = "state";

    /**
     * The identifier says LATITUDE but the key sent is the short lat. LONGITUDE likewise sends
     * long, the same string as JsonTags.LONG.
     */
    public static final String LATITUDE = "lat";

    public static final String LONGITUDE = "long";

    /**
     * update_npvr_recording_id is distinct from NPVR_RECORDING_ID and from
     * DELETE_NPVR_RECORDING_IDS, which is plural.
     */
    public static final String UPDATE_NPVR_RECORDING_ID = "update_npvr_recording_id";

    public static final String IDS = "ids";

    public static final String TAGS = "tags";

    public static final String TYPES = "types";

    /**
     * series_ids and provider_ids are plural keys. JsonTags holds the singular series_id and
     * provider_id as separate constants.
     */
    public static final String SERIES_IDS = "series_ids";

    public static final String PROVIDER_IDS = "provider_ids";

    public static final String DELETE_NPVR_RECORDING_IDS = "delete_npvr_recording_ids";

    /**
     * rentals_active and rentals_history are two separate keys.
     */
    public static final String RENTALS_ACTIVE = "rentals_active";

    public static final String RENTALS_HISTORY = "rentals_history";

    public static final String VOD_TYPES = "vod_types";
    /**
     * Vod/epg
     */
    public static final String WATCHLIST = "watchlist";

    /**
     * The identifier mentions news, but the key sent is only read_ids.
     */
    public static final String NEWS_READ_IDS = "read_ids";

    /**
     * This is the plural channel_ids. CHANNEL_ID further down sends channel_id.
     */
    public static final String CHANNEL_IDS = "channel_ids";

    /**
     * GetVod
     */
    public static final String RATING_AGE_FROM = "rating_age_from";
    /**
     * GetVod
     */
    public static final String RATING_AGE_TO = "rating_age_to";
    /**
     * GetVod
     */
    public static final String INCLUDE = "include";
    /**
     * GetVod
     */
    public static final String GENRE_ID = "genre_id";
    /**
     * GetVod
     */
    public static final String PLAYOUT_MODE = "playout_mode";
    /**
     * GetVod
     */
    public static final String EPG_FROM = "epg_from";
    /**
     * GetVodTimeshift, setposition
     */
    public static final String EPG_FROM_CUTOFF = "epg_from_cutoff";
    /**
     * GetVod
     */
    public static final String EPG_TO = "epg_to";
    /**
     * GetVod TImeshift, setposition
     */
    public static final String EPG_TO_CUTOFF = "epg_to_cutoff";
    /**
     * GetVods, deleterecording,
     */
    public static final String NPVR_RECORDING_ID = "npvr_recording_id";
    /**
     * GetVods
     */
    public static final String PROGRAM_START = "program_start";
    /**
     * GetVods
     */
    public static final String PROGRAM_END = "program_end";
    /**
     * GetVods
     */
    public static final String NPVR_PROFILE_ID = "npvr_profile_id";
    /**
     * GetVods
     */
    public static final String NPVR_RECORDING_IDS = "npvr_recording_ids";
    /**
     * getprovider
     */
    public static final String BILLING_AUTH_CODE = "billing_auth_code";
    /**
     * getprovider
     */
    public static final String DESIRED_EXPIRATION = "desired_expiration";
    /**
     * news
     */
    public static final String PUBLISHED_AFTER = "published_after";
    /**
     * news
     */
    public static final String PUBLISHED_BEFORE = "published_before";
    /**
     * purchase
     */
    public static final String SMS_DEBUG_KEY = "sms_debug_key";
    /**
     *  ForgotPwd
     */
    public static final String NEW_FORMAT = "new_format";
    /**
     * setposition
     */
    public static final String CHANNEL_ID="channel_id";
    /**
     * setposition
     */
    public static final String POSITION_SECONDS="position_seconds";

}
