/*
 * Holds the key names read from JSON response bodies, one constant per field. Only the string
 * value has to match the server, and several identifiers differ from their values, for example
 * lcn, keys and the *_time program bounds. Some values repeat elsewhere as separate constants:
 * token, the device_* keys and channel_id in JsonParams, and features, first_name, last_name,
 * login_confirm_key and pin_requested_on_missing_epg as preference keys in LoginData.
 */
package com.evvitix.ixonosottlibrary.json;

/**
 * Class that contains the names for JSON tags of response bodies.
 */
public class JsonTags {

    /**
     * error is a different key from CUSTOMER_ERROR further down, which reads customer_error.
     */
    public static final String ERROR = "error";
    public static final String PIN_CONFIRM_TEXT = "pin_confirm_text";
    public static final String MAX_CHARS = "max_chars";
    public static final String VALIDATION_REGEX = "validation_regex";
    public static final String PRICE = "price";
    public static final String CURRENCY = "currency";
    public static final String SVOD_AVAILABLE = "svod_available";
    public static final String TVOD_AVAILABLE = "tvod_available";
    public static final String COPIES = "copies";
    /**
     * duration_sec uses the short suffix while DESIRED_RETENTION_SECONDS spells it out, so each
     * value has to be copied exactly.
     */
    public static final String DURATION_SEC = "duration_sec";
    public static final String FILESIZE = "filesize";
    public static final String BITRATE_KBPS = "bitrate_kbps";
    public static final String WIDTH = "width";
    public static final String HEIGHT = "height";
    public static final String CHANNEL = "channel";
    /**
     * desired_retention_seconds and DESIRED_RETENTION, which reads desired_retention, are two
     * distinct keys.
     */
    public static final String DESIRED_RETENTION_SECONDS = "desired_retention_seconds";
    public static final String RENTED_AS = "rented_as";
    public static final String CAN_BE_UNCOUPLED = "can_be_uncoupled";
    public static final String LAST_USED_TIME = "last_used_time";
    /**
     * hours is separate from the hours_freed, hours_free and hours_total keys below.
     */
    public static final String HOURS = "hours";
    public static final String ACTIVE_UNTIL = "active_until";
    public static final String MOVIES = "movies";
    public static final String TRAILERS = "trailers";
    public static final String EPISODE = "episode";
    public static final String DELETED = "deleted";
    public static final String TVOD_RENTAL = "tvod_rental";
    public static final String STREAMS = "streams";
    public static final String CHROMECAST_STREAMS = "chromecast_streams";
    public static final String RECORDING = "recording";
    public static final String CODE = "code";
    /**
     * require_pin, PIN and PIN_PROTECTED are three different keys.
     */
    public static final String REQUIRE_PIN = "require_pin";
    public static final String AVAILABLE_FROM = "available_from";
    /**
     * expiration_time, expiration_windows and the plain expiration further down are all distinct.
     */
    public static final String EXPIRATION_TIME = "expiration_time";
    public static final String EXPIRATION_WINDOWS = "expiration_windows";
    public static final String DESIRED_RETENTION = "desired_retention";
    public static final String MAX_RETENTION = "max_retention";
    public static final String TIMESHIFT = "timeshift";
    public static final String CAN_STARTOVER = "can_startover";
    public static final String TOTALS = "totals";
    public static final String CONSENSUS = "consensus";
    public static final String UNREAD = "unread";
    public static final String USER = "user";
    /**
     * Same string as JsonParams.TOKEN, declared independently.
     */
    public static final String TOKEN = "token";
    public static final String LAST_UPDATE = "last_update";
    public static final String COUPLED_DEVICES = "coupled_devices";
    public static final String CUSTOMER_ERROR = "customer_error";
    public static final String LOCALE = "locale";
    public static final String LANGUAGES = "languages";
    public static final String EPG = "epg";
    public static final String TAGS = "tags";
    public static final String LIVE_INGEST_SOURCE = "live_ingest_source";
    public static final String APP = "app";
    public static final String APPS = "apps";
    public static final String NPVR_TAGS = "npvr_tags";
    public static final String NPVR_PROFILES = "npvr_profiles";
    public static final String NPVR_RECORDING_ADDED = "npvr_recording_added";
    public static final String NPVR_RECORDING_UPDATED = "npvr_recording_updated";
    public static final String TOTAL = "total";
    /**
     * hours_freed and hours_free differ by one letter and name different fields.
     */
    public static final String HOURS_FREED = "hours_freed";
    public static final String HOURS_FREE = "hours_free";
    public static final String HOURS_TOTAL = "hours_total";
    public static final String NPVR_SPACE = "npvr_space";
    /**
     * npvr_recordings_deleted is distinct from the plain deleted key above.
     */
    public static final String NPVR_RECORDINGS_DELETED = "npvr_recordings_deleted";
    public static final String RECORDINGS = "recordings";
    /**
     * The key is recordings_ids, with a plural first word, unlike JsonParams.NPVR_RECORDING_IDS,
     * which sends npvr_recording_ids.
     */
    public static final String RECORDINGS_IDS = "recordings_ids";
    public static final String DATA = "data";
    public static final String TITLE = "title";
    public static final String DESCRIPTION = "description";
    public static final String RATING = "rating";
    public static final String ADDED_TIME = "added_time";
    public static final String ID = "id";
    public static final String SYNOPSIS = "synopsis";
    public static final String DIRECTORS = "directors";
    public static final String ACTORS = "actors";
    public static final String GENRES = "genres";
    public static final String RATING_AGE = "rating_age";
    /**
     * The plural drm_systems differs from DRM_SYSTEM below. That singular drm_system is also the
     * string LoginData uses as a preference key.
     */
    public static final String DRM_SYSTEMS = "drm_systems";
    public static final String TVOD_SERIES_AVAILABLE = "tvod_series_available";
    public static final String START_TIME = "start_time";
    public static final String END_TIME = "end_time";
    /**
     * The identifier order differs from the key: LAST_PROGRAM_END maps to last_program_end_time
     * and FIRST_PROGRAM_START to first_program_start_time.
     */
    public static final String LAST_PROGRAM_END = "last_program_end_time";
    public static final String FIRST_PROGRAM_START = "first_program_start_time";
    public static final String PROGRAM_COUNT = "program_count";
    public static final String ASSETS = "assets";
    public static final String TYPE = "type";
    public static final String NAME = "name";
    public static final String SERIES_ID = "series_id";
    public static final String POSITION_SECONDS = "position_seconds";
    public static final String EPISODES = "episodes";
    public static final String CHANNEL_ID = "channel_id";
    public static final String SCORE = "score";
    public static final String ROTTEN_TOMATOES = "rotten_tomatoes";
    public static final String LAST_PLAYBACK_STATUS = "last_playback_status";
    public static final String DRM_SYSTEM = "drm_system";
    public static final String DESCRIPTIONS = "descriptions";
    public static final String APP_INSTALLATION_ID = "app_installation_id";
    public static final String INFO = "info";
    public static final String LOGOS = "logos";
    public static final String MIME = "mime";
    public static final String BODY = "body";
    public static final String SEASON = "season";
    public static final String SEASONS = "seasons";
    public static final String CUSTOMER_ACCESS = "customer_access";
    public static final String INTRO = "intro";
    public static final String TRANSLATIONS = "translations";
    public static final String PROGRAMS = "programs";
    /**
     * The key is the short lcn, not the identifier's full wording.
     */
    public static final String LOGICAL_CHANNEL_NUMBER = "lcn";
    public static final String CHANNEL_NAME = "channel_name";
    public static final String CHANNEL_LOGOS = "channel_logos";
    public static final String CHANNEL_PROPERTIES = "channel_properties";
    public static final String STBS = "stbs";
    public static final String PROVIDER_ID = "provider_id";
    public static final String RENTED = "rented";
    public static final String URL = "url";
    public static final String PUBLISHED = "published";
    public static final String READ_STAMP = "read_stamp";
    public static final String NEWS = "news";
    public static final String SERIES_INFO = "series_info";
    public static final String CONSIDER_WATCHED = "consider_watched";
    public static final String RECORDABLE = "recordable";
    public static final String AVAILABLE = "available";
    public static final String VALID = "valid";
    /**
     * The identifier says TRANSLATION_KEYS, but the key is plain keys.
     */
    public static final String TRANSLATION_KEYS = "keys";
    /**
     * The singular tag is separate from TAGS, NPVR_TAGS and ACTIVE_TAGS.
     */
    public static final String TAG = "tag";
    public static final String SIZE = "size";
    public static final String AUDIENCE = "audience";
    public static final String DEVICE_LIST = "device_list";
    public static final String IMDB_ID = "imdb_id";
    public static final String REQUIRES_AUTH_CODE = "requires_auth_code";
    public static final String VERSION_RETIRED = "version_retired";
    public static final String EMOJI_FLAG_UNICODE = "emoji_flag_unicode";
    public static final String UUID = "uuid";
    public static final String UUID_SOURCE = "uuid_source";
    public static final String EXPIRATION = "expiration";
    public static final String RECORDABLE_ALLOWED = "recordable_allowed";
    public static final String UI_LANGUAGES = "ui_languages";
    /**
     * alpha3 and alpha2 are separate keys, and CHOSEN_ALPHA3 adds the chosen_ prefix.
     */
    public static final String ALPHA3 = "alpha3";
    public static final String ALPHA2 = "alpha2";
    public static final String CHOSEN_ALPHA3 = "chosen_alpha3";
    public static final String DEBUG_RESET_TOKEN = "debug_reset_token";
    public static final String IS_ADULT = "is_adult";
    public static final String HAS_CHANNEL = "has_channel";

    public static final String SHORT = "short";
    /**
     * long is also the value of JsonParams.LONGITUDE; the two constants are independent.
     */
    public static final String LONG = "long";
    public static final String HUMAN = "human";
    public static final String BREAKDOWN = "breakdown";
    public static final String ACTIVE_TAGS = "active_tags";
    public static final String HAS_ROTTEN_TOMATOES = "has_rotten_tomatoes";
    public static final String EDITABLE = "editable";
    public static final String IS_ORDERABLE = "is_orderable";
    public static final String IS_SEARCHABLE = "is_searchable";
    public static final String IS_DEFAULT = "is_default";
    public static final String COUNT = "count";
    public static final String NEWS_IDS = "news_ids";
    /**
     * period_human and period_seconds pair with the bare HUMAN key above but are distinct fields.
     */
    public static final String PERIOD_HUMAN = "period_human";
    public static final String PERIOD_SECONDS = "period_seconds";
    /**
     * login_confirm here differs from LoginData's preference key login_confirm_enabled.
     * LOGIN_CONFIRM_KEY below matches LoginData's key exactly.
     */
    public static final String LOGIN_CONFIRM = "login_confirm";
    public static final String LOGIN_CONFIRM_KEY = "login_confirm_key";
    public static final String PIN_REQUIRED_FOR_UNCOUPLING = "pin_required_for_uncoupling";
    public static final String NEXT_UNCOUPLE_ALLOWED_TIME = "next_uncouple_allowed_time";
    public static final String REMOVED_FROM_EPG_TIME = "removed_from_epg_time";
    /**
     * The identifier is shortened, but the value is the full pin_requested_on_missing_epg, the
     * same string as LoginData's preference key.
     */
    public static final String PIN_REQ_IN_MISSING_EPG = "pin_requested_on_missing_epg";
    public static final String CRITICS = "critics";
    /**
     * These device_* values repeat JsonParams' device keys.
     */
    public static final String DEVICE_MODEL = "device_model";
    public static final String DEVICE_NAME = "device_name";
    public static final String DEVICE_UUID = "device_uuid";
    /**
     * The same features string is LoginData's preference key for the stored feature set.
     */
    public static final String FEATURES = "features";
    /**
     * first_name and last_name match LoginData's preference keys.
     */
    public static final String FIRST_NAME = "first_name";
    public static final String LAST_NAME = "last_name";
    public static final String FROM = "from";
    public static final String TO = "to";
    public static final String IMAGES = "images";
    public static final String LIMITS = "limits";
    /**
     * npvr_recordings differs from RECORDINGS above. NPVR_RECORDING_ID below has the same value as
     * JsonParams.NPVR_RECORDING_ID.
     */
    public static final String NPVR_RECORDINGS = "npvr_recordings";
    public static final String NPVR_RECORDING_ID = "npvr_recording_id";
    public static final String PIN = "pin";
    public static final String PIN_PROTECTED = "pin_protected";
    public static final String SEASON_ID = "season_id";
    /**
     * watchlisted differs from JsonParams.WATCHLIST, which sends watchlist.
     */
    public static final String WATCHLISTED = "watchlisted";

}
