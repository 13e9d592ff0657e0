/*
 * Wraps each backend operation (login, logout, device management, translations, video on demand,
 * channels, recordings, news, purchases and PIN or password resets) as one blocking method that
 * returns a typed result object. Each method builds a parameter map from QueryBuilder, adds the
 * location parameters, turns the map and two path segments into a request string, and sends it
 * through the GET or POST helpers inherited from RestClientBase. The reply is then mapped to a
 * return code or parsed by JsonParser. All methods share one LoginData instance: successful
 * replies write the returned token and PIN code into it, and most failure paths clear it. A caller
 * must call loginUser first so that the parameter builders have session data to work with.
 */
package com.evvitix.ixonosottlibrary;

import android.content.Context;
import android.text.TextUtils;

import com.evvitix.ixonosottlibrary.data.AssetsData;
import com.evvitix.ixonosottlibrary.data.ChannelsData;
import com.evvitix.ixonosottlibrary.data.DeviceFreeData;
import com.evvitix.ixonosottlibrary.data.DeviceListData;
import com.evvitix.ixonosottlibrary.data.DeviceSwapData;
import com.evvitix.ixonosottlibrary.data.GenericData;
import com.evvitix.ixonosottlibrary.data.HttpResponseData;
import com.evvitix.ixonosottlibrary.data.NewsData;
import com.evvitix.ixonosottlibrary.data.PinPwdResetData;
import com.evvitix.ixonosottlibrary.data.PurchaseData;
import com.evvitix.ixonosottlibrary.data.RecordingsData;
import com.evvitix.ixonosottlibrary.data.TranslationsData;
import com.evvitix.ixonosottlibrary.data.UserLoginData;
import com.evvitix.ixonosottlibrary.data.VodProvidersData;
import com.evvitix.ixonosottlibrary.data.VodsData;
import com.evvitix.ixonosottlibrary.data.shared.LoginData;
import com.evvitix.ixonosottlibrary.json.JsonParser;
import com.evvitix.ixonosottlibrary.utils.NetworkUtils;
import com.evvitix.ixonosottlibrary.utils.QueryBuilder;
import com.evvitix.ixonosottlibrary.utils.SettingUtils;

import java.net.HttpURLConnection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Every method follows the same ladder of checks, and each rung leaves a distinct code in the
 * result. A missing parameter map gives PARAMS_MISSING_ERROR, no network gives CONNECTIVITY_ERROR,
 * a null response gives UNEXPECTED_ERROR, an expired token gives 602, and any other failure gives
 * the HTTP status. Only the success branch parses the JSON body. The methods never throw for these
 * cases; callers must inspect the return code.
 */
public class RestClient extends RestClientBase {

    public static final String TAG = "RestClient";

    /**
     * Static, so one value is shared by every RestClient in the process and survives instance
     * creation. No method here reads it; it changes only through the accessors below.
     */
    private static boolean sVersionRetired = false;

    /**
     * Holds the application context instead of the context passed in. This keeps a short-lived
     * component such as an Activity from being retained for as long as this client lives.
     */
    private Context mContext;
    /**
     * Session store shared with the rest of the library through LoginData.getInstance. Methods
     * here write tokens and PIN codes into it and reset it, so its contents depend on which call
     * finished last.
     */
    private LoginData mLoginData;

    /**
     * Does no network work itself. It only captures the application context and the shared login
     * store, so an instance is cheap to build, and every request later reads its parameters from
     * that context.
     */
    public RestClient(Context context) {
        super();
        mContext = context.getApplicationContext();
        mLoginData = LoginData.getInstance(mContext);
    }

    public static boolean getVersionRetired() {
        return sVersionRetired;
    }

    /**
     * Writes the process-wide flag read by getVersionRetired. The write affects all instances at
     * once, not only the caller's.
     */
    public static void setVersionRetired(boolean retired) {
        sVersionRetired = retired;
    }

    /**
     * Logs in with a username and password and, on success, saves the session for later calls. The
     * conf string and backendLogin flag go to QueryBuilder.getLoginParams. Unlike the other
     * methods, this one sends a POST, never checks for an expired token, and leaves LoginData
     * untouched when parameters are missing.
     */
    public UserLoginData loginUser(final String mUser, final String mPass, final String conf, final boolean backendLogin) {
        UserLoginData res = new UserLoginData();
        // A null map means the login parameters could not be assembled from stored settings. The
        // request is then skipped and PARAMS_MISSING_ERROR is returned.
        final Map<String, Iterable> mQueryStrings = QueryBuilder.getLoginParams(mContext, conf, backendLogin);
        if (mQueryStrings != null) {
            // putAll replaces existing keys, so any key present in both maps takes its value from
            // the location parameters.
            mQueryStrings.putAll(QueryBuilder.getLocationParams(mContext));
            final String loginReq = QueryBuilder.createQuery(new String[]{"customers", "loginApp"}, mQueryStrings);

            if (NetworkUtils.isConnected(mContext)) {
                // The credentials travel in the map built by getAuthParams, passed as the third
                // argument of sendPostRequest, and not in the query string built by createQuery.
                HttpResponseData result = sendPostRequest(loginReq, null, QueryBuilder.getAuthParams(mUser, mPass));
                if (result != null) {
                    if (result.isSuccessful()) {
                        res = JsonParser.parseUserLogin(result.getJSONResponse());
                        // The session is stored if either check passes. A reply that the parser
                        // marks as unsuccessful but that still carries a non-empty uuid is
                        // persisted as well. A reply with neither leaves the stored configuration
                        // and LoginData unchanged and is only returned.
                        if (res.isSuccessfulResponse() || !TextUtils.isEmpty(res.getUuid())) {
                            // The uuid is saved together with "BACKEND" or "CLIENT", depending on
                            // backendLogin, so that the stored configuration records which login
                            // flavour produced it.
                            String type = backendLogin ? "BACKEND" : "CLIENT";
                            SettingUtils.writeConfiguration(mContext, res.getUuid(), type);
                            mLoginData.setData(res);
                        }
                    } else {
                        // On a non-successful HTTP reply the body is not parsed. The result
                        // carries only the status code, for example 401, in place of the parsed
                        // fields.
                        res.setReturnCode(result.getResponseCode());
                    }
                } else {
                    // A null response from sendPostRequest is reported as UNEXPECTED_ERROR and is
                    // kept separate from HTTP failures, which carry a real status code.
                    res.setReturnCode(StatusCodes.UNEXPECTED_ERROR);
                }
            } else {
                res.setReturnCode(StatusCodes.CONNECTIVITY_ERROR);
            }
        } else {
            // When no login parameters are available, nothing is sent and nothing stored is
            // cleared.
            res.setReturnCode(StatusCodes.PARAMS_MISSING_ERROR);
        }
        return res;
    }

    /**
     * Ends the session on the server and clears local login data only after the server confirms.
     * The response body is never parsed; success is reported with a fixed HTTP_OK code.
     */
    public GenericData logoutUser() {
        final GenericData res = new GenericData();
        final Map<String, Iterable> mQueryStrings = QueryBuilder.getCommonParams(mContext);
        if (mQueryStrings != null) {
            // The same common and location parameters used by authenticated calls identify which
            // session the server should end.
            mQueryStrings.putAll(QueryBuilder.getLocationParams(mContext));
            final String deviceListReq = QueryBuilder.createQuery(new String[]{"customers", "logout"}, mQueryStrings);
            if (NetworkUtils.isConnected(mContext)) {
                HttpResponseData result = sendGetRequest(deviceListReq, false);
                if (result != null) {
                    if (result.isSuccessful()) {
                        // The local session is cleared only inside the success branch. A failed or
                        // unreachable logout leaves LoginData intact, so the caller may retry.
                        mLoginData.resetData();
                        // 200 is set directly because the body is not parsed and no JsonParser
                        // result exists to supply a code.
                        res.setReturnCode(HttpURLConnection.HTTP_OK);
                    } else {
                        res.setReturnCode(result.getResponseCode());
                    }
                } else {
                    res.setReturnCode(StatusCodes.UNEXPECTED_ERROR);
                }
            } else {
                res.setReturnCode(StatusCodes.CONNECTIVITY_ERROR);
            }
        } else {
            // Missing common parameters already mean there is no usable session, so the local data
            // is cleared even though no request was sent.
            mLoginData.resetData();
            res.setReturnCode(StatusCodes.PARAMS_MISSING_ERROR);
        }
        return res;
    }

    /**
     * Fetches the devices registered to the account. This is the first example of the standard
     * authenticated pattern that almost all later methods repeat: common and location params, a
     * GET, the expired-token check, parsing, then a token and PIN refresh.
     */
    public DeviceListData getDeviceList() {
        DeviceListData res = new DeviceListData();
        // getCommonParams returning null is treated as a broken session. Every method built on it
        // clears LoginData in the else branch at the bottom.
        final Map<String, Iterable> mQueryStrings = QueryBuilder.getCommonParams(mContext);
        if (mQueryStrings != null) {
            mQueryStrings.putAll(QueryBuilder.getLocationParams(mContext));
            final String deviceListReq = QueryBuilder.createQuery(new String[]{"customers", "getDeviceList"}, mQueryStrings);
            if (NetworkUtils.isConnected(mContext)) {
                HttpResponseData result = sendGetRequest(deviceListReq, false);
                if (result != null) {
                    // The expired-token case is tested before isSuccessful, so it always clears
                    // LoginData and returns 602, whatever isSuccessful would report for the same
                    // response.
                    if (result.isTokenExpired()) {
                        mLoginData.resetData();
                        // The literal 602 is the code callers see for an expired token in every
                        // method that performs this check.
                        res.setReturnCode(602);
                    } else if (result.isSuccessful()) {
                        // The parsed object replaces the placeholder created at the top. Its
                        // return code and fields come entirely from JsonParser, not from the HTTP
                        // status.
                        res = JsonParser.parseDeviceList(result.getJSONResponse());
                        // Each successful authenticated reply may carry a new token and PIN code.
                        // Storing them here means LoginData holds whatever the most recent reply
                        // returned.
                        mLoginData.updateToken(res.getToken());
                        mLoginData.updatePinCode(res.getPinCode());
                    } else {
                        res.setReturnCode(result.getResponseCode());
                    }
                } else {
                    res.setReturnCode(StatusCodes.UNEXPECTED_ERROR);
                }
            } else {
                res.setReturnCode(StatusCodes.CONNECTIVITY_ERROR);
            }
        } else {
            // Clearing here forces a fresh login, because the parameters that identify the session
            // could not be built.
            mLoginData.resetData();
            res.setReturnCode(StatusCodes.PARAMS_MISSING_ERROR);
        }
        return res;
    }

    /**
     * Asks the server to swap the given app installation onto this device. Setting
     * includeDeviceList adds include=device_list, so the reply also carries the updated device
     * list.
     */
    public DeviceSwapData swapDevice(final String mAppInstallationId, final boolean includeDeviceList) {
        DeviceSwapData res = new DeviceSwapData();
        final Map<String, Iterable> mQueryStrings = QueryBuilder.getCommonParams(mContext);
        if (mQueryStrings != null) {
            mQueryStrings.putAll(QueryBuilder.getLocationParams(mContext));
            // The installation id is wrapped in a one-element list because the parameter map
            // stores every value as an Iterable.
            mQueryStrings.put("app_installation_id", Collections.singletonList(mAppInstallationId));
            if (includeDeviceList) {
                // The include key is added only when requested. Leaving the flag false keeps the
                // key out of the query entirely rather than sending an empty value.
                mQueryStrings.put("include", Collections.singletonList("device_list"));
            }

            final String deviceSwapReq = QueryBuilder.createQuery(new String[]{"customers", "deviceSwap"}, mQueryStrings);
            if (NetworkUtils.isConnected(mContext)) {
                HttpResponseData result = sendGetRequest(deviceSwapReq, false);
                if (result != null) {
                    if (result.isTokenExpired()) {
                        mLoginData.resetData();
                        res.setReturnCode(602);
                    } else if (result.isSuccessful()) {
                        res = JsonParser.parseDeviceSwap(result.getJSONResponse());
                        mLoginData.updateToken(res.getToken());
                        mLoginData.updatePinCode(res.getPinCode());
                    } else {
                        res.setReturnCode(result.getResponseCode());
                    }
                } else {
                    res.setReturnCode(StatusCodes.UNEXPECTED_ERROR);
                }
            } else {
                res.setReturnCode(StatusCodes.CONNECTIVITY_ERROR);
            }
        } else {
            mLoginData.resetData();
            res.setReturnCode(StatusCodes.PARAMS_MISSING_ERROR);
        }
        return res;
    }

    /**
     * Releases the given app installation, with the same parameters and optional device-list
     * include as swapDevice. Only the path segment and the parser differ.
     */
    public DeviceFreeData freeDevice(final String mAppInstallationId, final boolean includeDeviceList) {
        DeviceFreeData res = new DeviceFreeData();
        final Map<String, Iterable> mQueryStrings = QueryBuilder.getCommonParams(mContext);
        if (mQueryStrings != null) {
            mQueryStrings.putAll(QueryBuilder.getLocationParams(mContext));
            // The installation id is added after the location params, so this key cannot be
            // overwritten by them.
            mQueryStrings.put("app_installation_id", Collections.singletonList(mAppInstallationId));
            if (includeDeviceList) {
                mQueryStrings.put("include", Collections.singletonList("device_list"));
            }

            final String deviceSwapReq = QueryBuilder.createQuery(new String[]{"customers", "deviceFree"}, mQueryStrings);
            if (NetworkUtils.isConnected(mContext)) {
                HttpResponseData result = sendGetRequest(deviceSwapReq, false);
                if (result != null) {
                    if (result.isTokenExpired()) {
                        mLoginData.resetData();
                        res.setReturnCode(602);
                    } else if (result.isSuccessful()) {
                        res = JsonParser.parseDeviceFree(result.getJSONResponse());
                        mLoginData.updateToken(res.getToken());
                        mLoginData.updatePinCode(res.getPinCode());
                    } else {
                        res.setReturnCode(result.getResponseCode());
                    }
                } else {
                    res.setReturnCode(StatusCodes.UNEXPECTED_ERROR);
                }
            } else {
                res.setReturnCode(StatusCodes.CONNECTIVITY_ERROR);
            }
        } else {
            mLoginData.resetData();
            res.setReturnCode(StatusCodes.PARAMS_MISSING_ERROR);
        }
        return res;
    }

    /**
     * Loads the texts shown before login. It uses the pre-login parameter set, so it works without
     * a session, yet it still clears LoginData on an expired token or missing parameters.
     */
    public TranslationsData getLoginTranslations() {
        TranslationsData res = new TranslationsData();
        final Map<String, Iterable> mQueryStrings = QueryBuilder.getPreLoginParams(mContext);
        if (mQueryStrings != null) {
            // The "languages" entry from the pre-login set is dropped before the request is built,
            // so this call never sends that key.
            mQueryStrings.remove("languages");
            mQueryStrings.putAll(QueryBuilder.getLocationParams(mContext));
            final String translationsReq = QueryBuilder.createQuery(new String[]{"data", "getTranslationsLogin"}, mQueryStrings);
            if (NetworkUtils.isConnected(mContext)) {
                HttpResponseData result = sendGetRequest(translationsReq, false);
                if (result != null) {
                    // When this branch succeeds, no token or PIN is written back. The success path
                    // below only parses the translations.
                    if (result.isTokenExpired()) {
                        mLoginData.resetData();
                        res.setReturnCode(602);
                    } else if (result.isSuccessful()) {
                        res = JsonParser.parseLoginTranslations(result.getJSONResponse());
                    } else {
                        res.setReturnCode(result.getResponseCode());
                    }
                } else {
                    res.setReturnCode(StatusCodes.UNEXPECTED_ERROR);
                }
            } else {
                res.setReturnCode(StatusCodes.CONNECTIVITY_ERROR);
            }
        } else {
            mLoginData.resetData();
            res.setReturnCode(StatusCodes.PARAMS_MISSING_ERROR);
        }
        return res;
    }

    /**
     * Fetches translations for a logged-in session. Any caller-supplied query entries are merged
     * last, so they override common or location parameters that share a key.
     */
    public TranslationsData getTranslations(final Map<String, Iterable> query) {
        TranslationsData res = new TranslationsData();
        final Map<String, Iterable> mQueryStrings = QueryBuilder.getCommonParams(mContext);
        if (mQueryStrings != null) {
            mQueryStrings.putAll(QueryBuilder.getLocationParams(mContext));
            // A null query is allowed and simply adds nothing.
            if (query != null) {
                mQueryStrings.putAll(query);
            }
            final String translationsReq = QueryBuilder.createQuery(new String[]{"data", "getTranslations"}, mQueryStrings);
            if (NetworkUtils.isConnected(mContext)) {
                HttpResponseData result = sendGetRequest(translationsReq, false);
                if (result != null) {
                    if (result.isTokenExpired()) {
                        mLoginData.resetData();
                        res.setReturnCode(602);
                    } else if (result.isSuccessful()) {
                        res = JsonParser.parseTranslations(result.getJSONResponse());
                        mLoginData.updateToken(res.getToken());
                        mLoginData.updatePinCode(res.getPinCode());
                    } else {
                        res.setReturnCode(result.getResponseCode());
                    }
                } else {
                    res.setReturnCode(StatusCodes.UNEXPECTED_ERROR);
                }
            } else {
                res.setReturnCode(StatusCodes.CONNECTIVITY_ERROR);
            }
        } else {
            mLoginData.resetData();
            res.setReturnCode(StatusCodes.PARAMS_MISSING_ERROR);
        }
        return res;
    }

    /**
     * Lists the providers of on-demand video. Besides common and location params, it includes the
     * login-confirm parameters, as getChannels, getRecordings and getNews also do.
     */
    public VodProvidersData getVodProviders(final Map<String, Iterable> query) {
        VodProvidersData res = new VodProvidersData();
        final Map<String, Iterable> mQueryStrings = QueryBuilder.getCommonParams(mContext);
        if (mQueryStrings != null) {
            mQueryStrings.putAll(QueryBuilder.getLocationParams(mContext));
            // The login-confirm parameters are merged before the caller's query, so a caller entry
            // with the same key wins.
            mQueryStrings.putAll(QueryBuilder.getLoginConfirmParams(mContext));
            if (query != null) {
                mQueryStrings.putAll(query);
            }

            final String providerReq = QueryBuilder.createQuery(new String[]{"vods", "getProviders"}, mQueryStrings);
            if (NetworkUtils.isConnected(mContext)) {
                HttpResponseData result = sendGetRequest(providerReq, false);
                if (result != null) {
                    if (result.isTokenExpired()) {
                        mLoginData.resetData();
                        res.setReturnCode(602);
                    } else if (result.isSuccessful()) {
                        res = JsonParser.parseVODProviders(result.getJSONResponse());
                        mLoginData.updateToken(res.getToken());
                        mLoginData.updatePinCode(res.getPinCode());
                    } else {
                        res.setReturnCode(result.getResponseCode());
                    }
                } else {
                    res.setReturnCode(StatusCodes.UNEXPECTED_ERROR);
                }
            } else {
                res.setReturnCode(StatusCodes.CONNECTIVITY_ERROR);
            }
        } else {
            mLoginData.resetData();
            res.setReturnCode(StatusCodes.PARAMS_MISSING_ERROR);
        }
        return res;
    }

    /**
     * Fetches on-demand titles using only common, location and caller parameters. Filtering and
     * paging, if any, come solely from the caller's query map.
     */
    public VodsData getVods(final Map<String, Iterable> query) {
        VodsData res = new VodsData();
        final Map<String, Iterable> mQueryStrings = QueryBuilder.getCommonParams(mContext);
        if (mQueryStrings != null) {
            mQueryStrings.putAll(QueryBuilder.getLocationParams(mContext));
            if (query != null) {
                mQueryStrings.putAll(query);
            }

            final String getVodsReq = QueryBuilder.createQuery(new String[]{"vods", "getVods"}, mQueryStrings);
            if (NetworkUtils.isConnected(mContext)) {
                HttpResponseData result = sendGetRequest(getVodsReq, false);
                if (result != null) {
                    if (result.isTokenExpired()) {
                        mLoginData.resetData();
                        res.setReturnCode(602);
                    } else if (result.isSuccessful()) {
                        res = JsonParser.parseVODs(result.getJSONResponse());
                        mLoginData.updateToken(res.getToken());
                        mLoginData.updatePinCode(res.getPinCode());
                    } else {
                        res.setReturnCode(result.getResponseCode());
                    }
                } else {
                    res.setReturnCode(StatusCodes.UNEXPECTED_ERROR);
                }
            } else {
                res.setReturnCode(StatusCodes.CONNECTIVITY_ERROR);
            }
        } else {
            mLoginData.resetData();
            res.setReturnCode(StatusCodes.PARAMS_MISSING_ERROR);
        }
        return res;
    }

    /**
     * Adds either a single title or a whole series to the watch list, chosen by isSeries. The same
     * int is sent under vod_series_id or vod_id. For example, (42, true) sends vod_series_id=42
     * and (42, false) sends vod_id=42.
     */
    public GenericData watchListAdd(final int vodSeriesId, final boolean isSeries) {
        GenericData res = new GenericData();
        final Map<String, Iterable> mQueryStrings = QueryBuilder.getCommonParams(mContext);
        if (mQueryStrings != null) {
            mQueryStrings.putAll(QueryBuilder.getLocationParams(mContext));
            // Exactly one of the two id keys is ever sent, never both.
            mQueryStrings.put(isSeries ? "vod_series_id" : "vod_id", Collections.singletonList(vodSeriesId));
            final String vodTitleReq = QueryBuilder.createQuery(new String[]{"vods", "watchlistAdd"}, mQueryStrings);
            if (NetworkUtils.isConnected(mContext)) {
                HttpResponseData result = sendGetRequest(vodTitleReq, false);
                if (result != null) {
                    if (result.isTokenExpired()) {
                        mLoginData.resetData();
                        res.setReturnCode(602);
                    } else if (result.isSuccessful()) {
                        // parseGenericData fills the existing res in place instead of returning a
                        // new object, so the token and PIN read on the following lines come from
                        // that same instance.
                        JsonParser.parseGenericData(result.getJSONResponse(), res);
                        mLoginData.updateToken(res.getToken());
                        mLoginData.updatePinCode(res.getPinCode());
                    } else {
                        res.setReturnCode(result.getResponseCode());
                    }
                } else {
                    res.setReturnCode(StatusCodes.UNEXPECTED_ERROR);
                }
            } else {
                res.setReturnCode(StatusCodes.CONNECTIVITY_ERROR);
            }
        } else {
            mLoginData.resetData();
            res.setReturnCode(StatusCodes.PARAMS_MISSING_ERROR);
        }
        return res;
    }

    /**
     * Removes a title or series from the watch list. It uses the same key choice as watchListAdd;
     * only the path segment differs.
     */
    public GenericData watchListRemove(final int vodSeriesId, final boolean isSeries) {
        GenericData res = new GenericData();
        final Map<String, Iterable> mQueryStrings = QueryBuilder.getCommonParams(mContext);
        if (mQueryStrings != null) {
            mQueryStrings.putAll(QueryBuilder.getLocationParams(mContext));
            mQueryStrings.put(isSeries ? "vod_series_id" : "vod_id", Collections.singletonList(vodSeriesId));
            final String vodTitleReq = QueryBuilder.createQuery(new String[]{"vods", "watchlistRemove"}, mQueryStrings);
            if (NetworkUtils.isConnected(mContext)) {
                HttpResponseData result = sendGetRequest(vodTitleReq, false);
                if (result != null) {
                    if (result.isTokenExpired()) {
                        mLoginData.resetData();
                        res.setReturnCode(602);
                    } else if (result.isSuccessful()) {
                        JsonParser.parseGenericData(result.getJSONResponse(), res);
                        mLoginData.updateToken(res.getToken());
                        mLoginData.updatePinCode(res.getPinCode());
                    } else {
                        res.setReturnCode(result.getResponseCode());
                    }
                } else {
                    res.setReturnCode(StatusCodes.UNEXPECTED_ERROR);
                }
            } else {
                res.setReturnCode(StatusCodes.CONNECTIVITY_ERROR);
            }
        } else {
            mLoginData.resetData();
            res.setReturnCode(StatusCodes.PARAMS_MISSING_ERROR);
        }
        return res;
    }

    /**
     * Requests the playout assets for one title. vod_id is set before the caller's query is
     * merged, so a vod_id key in query replaces the vodId argument.
     */
    public AssetsData getVodAssets(final int vodId, final Map<String, Iterable> query) {
        AssetsData res = new AssetsData();
        final Map<String, Iterable> mQueryStrings = QueryBuilder.getCommonParams(mContext);
        if (mQueryStrings != null) {
            mQueryStrings.putAll(QueryBuilder.getLocationParams(mContext));
            mQueryStrings.put("vod_id", Collections.singletonList(vodId));
            if (query != null) {
                // Because this merge comes last, the caller's map has the final say on every key
                // it contains.
                mQueryStrings.putAll(query);
            }

            final String getVodsReq = QueryBuilder.createQuery(new String[]{"vods", "getPlayoutAssets"}, mQueryStrings);
            if (NetworkUtils.isConnected(mContext)) {
                HttpResponseData result = sendGetRequest(getVodsReq, false);
                if (result != null) {
                    if (result.isTokenExpired()) {
                        mLoginData.resetData();
                        res.setReturnCode(602);
                    } else if (result.isSuccessful()) {
                        res = JsonParser.parsePlayoutAssets(result.getJSONResponse());
                        mLoginData.updateToken(res.getToken());
                        mLoginData.updatePinCode(res.getPinCode());
                    } else {
                        res.setReturnCode(result.getResponseCode());
                    }
                } else {
                    res.setReturnCode(StatusCodes.UNEXPECTED_ERROR);
                }
            } else {
                res.setReturnCode(StatusCodes.CONNECTIVITY_ERROR);
            }
        } else {
            mLoginData.resetData();
            res.setReturnCode(StatusCodes.PARAMS_MISSING_ERROR);
        }
        return res;
    }

    /**
     * Fetches channel data. This is the only GET here that forwards a caller-chosen value,
     * updateFingerprint, as the second argument of sendGetRequest; every other GET passes false.
     */
    public ChannelsData getChannels(final Map<String, Iterable> query, final boolean updateFingerprint) {
        ChannelsData res = new ChannelsData();
        final Map<String, Iterable> mQueryStrings = QueryBuilder.getCommonParams(mContext);
        if (mQueryStrings != null) {
            mQueryStrings.putAll(QueryBuilder.getLocationParams(mContext));
            mQueryStrings.putAll(QueryBuilder.getLoginConfirmParams(mContext));
            if (query != null) {
                mQueryStrings.putAll(query);
            }
            final String channelsReq = QueryBuilder.createQuery(new String[]{"channels", "getChannelData"}, mQueryStrings);
            if (NetworkUtils.isConnected(mContext)) {
                // The flag's handling is left to RestClientBase. Apart from it, the request is
                // built exactly like the other authenticated calls.
                HttpResponseData result = sendGetRequest(channelsReq, updateFingerprint);
                if (result != null) {
                    if (result.isTokenExpired()) {
                        mLoginData.resetData();
                        res.setReturnCode(602);
                    } else if (result.isSuccessful()) {
                        res = JsonParser.parseChannelsData(result.getJSONResponse());
                        mLoginData.updateToken(res.getToken());
                        mLoginData.updatePinCode(res.getPinCode());
                    } else {
                        res.setReturnCode(result.getResponseCode());
                    }
                } else {
                    res.setReturnCode(StatusCodes.UNEXPECTED_ERROR);
                }
            } else {
                res.setReturnCode(StatusCodes.CONNECTIVITY_ERROR);
            }
        } else {
            mLoginData.resetData();
            res.setReturnCode(StatusCodes.PARAMS_MISSING_ERROR);
        }
        return res;
    }

    /**
     * Requests timeshift playout assets for a window on one channel. The start and end are sent
     * unchanged as program_start and program_end; their unit is whatever the caller uses, as
     * nothing here converts them.
     */
    public AssetsData getTimeShiftAssets(int mChannelId, long mStart, long mEnd, Map<String, Iterable> query) {
        AssetsData res = new AssetsData();
        final Map<String, Iterable> mQueryStrings = QueryBuilder.getCommonParams(mContext);
        if (mQueryStrings != null) {
            mQueryStrings.putAll(QueryBuilder.getLocationParams(mContext));
            mQueryStrings.put("channel_id", Collections.singletonList(mChannelId));
            mQueryStrings.put("program_start", Collections.singletonList(mStart));
            mQueryStrings.put("program_end", Collections.singletonList(mEnd));
            // The caller's query is merged after the channel and time keys, so it can replace any
            // of them.
            if (query != null) {
                mQueryStrings.putAll(query);
            }

            final String getTvshiftAssetsReq = QueryBuilder.createQuery(new String[]{"channels", "getTimeshiftPlayoutAssets"}, mQueryStrings);
            if (NetworkUtils.isConnected(mContext)) {
                HttpResponseData result = sendGetRequest(getTvshiftAssetsReq, false);
                if (result != null) {
                    if (result.isTokenExpired()) {
                        mLoginData.resetData();
                        res.setReturnCode(602);
                    } else if (result.isSuccessful()) {
                        res = JsonParser.parsePlayoutAssets(result.getJSONResponse());
                        mLoginData.updateToken(res.getToken());
                        mLoginData.updatePinCode(res.getPinCode());
                    } else {
                        res.setReturnCode(result.getResponseCode());
                    }
                } else {
                    res.setReturnCode(StatusCodes.UNEXPECTED_ERROR);
                }
            } else {
                res.setReturnCode(StatusCodes.CONNECTIVITY_ERROR);
            }
        } else {
            mLoginData.resetData();
            res.setReturnCode(StatusCodes.PARAMS_MISSING_ERROR);
        }
        return res;
    }

    /**
     * Lists network recordings and adds the login-confirm parameters.
     */
    public RecordingsData getRecordings(final Map<String, Iterable> query) {
        RecordingsData res = new RecordingsData();
        final Map<String, Iterable> mQueryStrings = QueryBuilder.getCommonParams(mContext);
        if (mQueryStrings != null) {
            mQueryStrings.putAll(QueryBuilder.getLocationParams(mContext));
            mQueryStrings.putAll(QueryBuilder.getLoginConfirmParams(mContext));
            // The size check changes nothing in the outcome, because merging an empty map adds no
            // keys. Only a null query is actually skipped.
            if (query != null && query.size() > 0) {
                mQueryStrings.putAll(query);
            }

            final String getRecordingsReq = QueryBuilder.createQuery(new String[]{"recordings", "getNpvrRecordings"}, mQueryStrings);
            if (NetworkUtils.isConnected(mContext)) {
                HttpResponseData result = sendGetRequest(getRecordingsReq, false);
                if (result != null) {
                    if (result.isTokenExpired()) {
                        mLoginData.resetData();
                        res.setReturnCode(602);
                    } else if (result.isSuccessful()) {
                        res = JsonParser.parseRecordingsData(result.getJSONResponse());
                        mLoginData.updateToken(res.getToken());
                        mLoginData.updatePinCode(res.getPinCode());
                    } else {
                        res.setReturnCode(result.getResponseCode());
                    }
                } else {
                    res.setReturnCode(StatusCodes.UNEXPECTED_ERROR);
                }
            } else {
                res.setReturnCode(StatusCodes.CONNECTIVITY_ERROR);
            }
        } else {
            mLoginData.resetData();
            res.setReturnCode(StatusCodes.PARAMS_MISSING_ERROR);
        }
        return res;
    }

    /**
     * Schedules a recording for a channel window, then parses the reply with the same parser as
     * getRecordings.
     */
    public RecordingsData addRecording(int mChannelId, long mStart, long mEnd, Map<String, Iterable> query) {
        RecordingsData res = new RecordingsData();
        final Map<String, Iterable> mQueryStrings = QueryBuilder.getCommonParams(mContext);
        if (mQueryStrings != null) {
            mQueryStrings.putAll(QueryBuilder.getLocationParams(mContext));
            mQueryStrings.put("channel_id", Collections.singletonList(mChannelId));
            mQueryStrings.put("program_start", Collections.singletonList(mStart));
            mQueryStrings.put("program_end", Collections.singletonList(mEnd));
            if (query != null) {
                mQueryStrings.putAll(query);
            }
            // new_format=1 is put after the caller's query, so a caller cannot override it.
            // addRecording, deleteRecordings and updateRecording all force it the same way.
            mQueryStrings.put("new_format", Collections.singletonList(1));

            final String addRecReq = QueryBuilder.createQuery(new String[]{"recordings", "addNpvrRecording"}, mQueryStrings);
            if (NetworkUtils.isConnected(mContext)) {
                HttpResponseData result = sendGetRequest(addRecReq, false);
                if (result != null) {
                    if (result.isTokenExpired()) {
                        mLoginData.resetData();
                        res.setReturnCode(602);
                    } else if (result.isSuccessful()) {
                        res = JsonParser.parseRecordingsData(result.getJSONResponse());
                        mLoginData.updateToken(res.getToken());
                        mLoginData.updatePinCode(res.getPinCode());
                    } else {
                        res.setReturnCode(result.getResponseCode());
                    }
                } else {
                    res.setReturnCode(StatusCodes.UNEXPECTED_ERROR);
                }
            } else {
                res.setReturnCode(StatusCodes.CONNECTIVITY_ERROR);
            }
        } else {
            mLoginData.resetData();
            res.setReturnCode(StatusCodes.PARAMS_MISSING_ERROR);
        }
        return res;
    }

    /**
     * Deletes several recordings in one request and returns the parsed recordings reply.
     */
    public RecordingsData deleteRecordings(List<Integer> mRecordingIds, Map<String, Iterable> query) {
        RecordingsData res = new RecordingsData();
        final Map<String, Iterable> mQueryStrings = QueryBuilder.getCommonParams(mContext);
        if (mQueryStrings != null) {
            mQueryStrings.putAll(QueryBuilder.getLocationParams(mContext));
            // The id list is stored as-is, so all ids travel under one key as a multi-valued
            // parameter. How the values are joined is decided by QueryBuilder.createQuery.
            mQueryStrings.put("delete_npvr_recording_ids", mRecordingIds);
            if (query != null) {
                mQueryStrings.putAll(query);
            }
            mQueryStrings.put("new_format", Collections.singletonList(1));

            final String delRecReq = QueryBuilder.createQuery(new String[]{"recordings", "deleteNpvrRecordings"}, mQueryStrings);
            if (NetworkUtils.isConnected(mContext)) {
                HttpResponseData result = sendGetRequest(delRecReq, false);
                if (result != null) {
                    if (result.isTokenExpired()) {
                        mLoginData.resetData();
                        res.setReturnCode(602);
                    } else if (result.isSuccessful()) {
                        res = JsonParser.parseRecordingsData(result.getJSONResponse());
                        mLoginData.updateToken(res.getToken());
                        mLoginData.updatePinCode(res.getPinCode());
                    } else {
                        res.setReturnCode(result.getResponseCode());
                    }
                } else {
                    res.setReturnCode(StatusCodes.UNEXPECTED_ERROR);
                }
            } else {
                res.setReturnCode(StatusCodes.CONNECTIVITY_ERROR);
            }
        } else {
            mLoginData.resetData();
            res.setReturnCode(StatusCodes.PARAMS_MISSING_ERROR);
        }
        return res;
    }

    /**
     * Changes one recording, identified by update_npvr_recording_id. What changes is defined
     * entirely by the caller's query, which is merged before new_format is forced to 1.
     */
    public RecordingsData updateRecording(int mRecordingId, Map<String, Iterable> query) {
        RecordingsData res = new RecordingsData();
        final Map<String, Iterable> mQueryStrings = QueryBuilder.getCommonParams(mContext);
        if (mQueryStrings != null) {
            mQueryStrings.putAll(QueryBuilder.getLocationParams(mContext));
            // The id is set before the merge, so a caller key with the same name replaces it.
            mQueryStrings.put("update_npvr_recording_id", Collections.singletonList(mRecordingId));
            if (query != null) {
                mQueryStrings.putAll(query);
            }
            mQueryStrings.put("new_format", Collections.singletonList(1));

            final String updRecReq = QueryBuilder.createQuery(new String[]{"recordings", "updateNpvrRecording"}, mQueryStrings);
            if (NetworkUtils.isConnected(mContext)) {
                HttpResponseData result = sendGetRequest(updRecReq, false);
                if (result != null) {
                    if (result.isTokenExpired()) {
                        mLoginData.resetData();
                        res.setReturnCode(602);
                    } else if (result.isSuccessful()) {
                        res = JsonParser.parseRecordingsData(result.getJSONResponse());
                        mLoginData.updateToken(res.getToken());
                        mLoginData.updatePinCode(res.getPinCode());
                    } else {
                        res.setReturnCode(result.getResponseCode());
                    }
                } else {
                    res.setReturnCode(StatusCodes.UNEXPECTED_ERROR);
                }
            } else {
                res.setReturnCode(StatusCodes.CONNECTIVITY_ERROR);
            }
        } else {
            mLoginData.resetData();
            res.setReturnCode(StatusCodes.PARAMS_MISSING_ERROR);
        }
        return res;
    }

    /**
     * Requests playout assets for one recording. It reuses parsePlayoutAssets, the same parser as
     * getVodAssets and getTimeShiftAssets, so all three return the same AssetsData shape.
     */
    public AssetsData getRecordingAssets(int mRecordingId, Map<String, Iterable> query) {
        AssetsData res = new AssetsData();
        final Map<String, Iterable> mQueryStrings = QueryBuilder.getCommonParams(mContext);
        if (mQueryStrings != null) {
            mQueryStrings.putAll(QueryBuilder.getLocationParams(mContext));
            mQueryStrings.put("npvr_recording_id", Collections.singletonList(mRecordingId));
            if (query != null) {
                mQueryStrings.putAll(query);
            }

            final String getReaccAssetsReq = QueryBuilder.createQuery(new String[]{"recordings", "getPlayoutAssets"}, mQueryStrings);
            if (NetworkUtils.isConnected(mContext)) {
                HttpResponseData result = sendGetRequest(getReaccAssetsReq, false);
                if (result != null) {
                    if (result.isTokenExpired()) {
                        mLoginData.resetData();
                        res.setReturnCode(602);
                    } else if (result.isSuccessful()) {
                        res = JsonParser.parsePlayoutAssets(result.getJSONResponse());
                        mLoginData.updateToken(res.getToken());
                        mLoginData.updatePinCode(res.getPinCode());
                    } else {
                        res.setReturnCode(result.getResponseCode());
                    }
                } else {
                    res.setReturnCode(StatusCodes.UNEXPECTED_ERROR);
                }
            } else {
                res.setReturnCode(StatusCodes.CONNECTIVITY_ERROR);
            }
        } else {
            mLoginData.resetData();
            res.setReturnCode(StatusCodes.PARAMS_MISSING_ERROR);
        }
        return res;
    }

    /**
     * Fetches news messages for the account, including the login-confirm parameters.
     */
    public NewsData getNews(final Map<String, Iterable> query) {
        NewsData res = new NewsData();
        final Map<String, Iterable> mQueryStrings = QueryBuilder.getCommonParams(mContext);
        if (mQueryStrings != null) {
            mQueryStrings.putAll(QueryBuilder.getLocationParams(mContext));
            mQueryStrings.putAll(QueryBuilder.getLoginConfirmParams(mContext));
            if (query != null) {
                mQueryStrings.putAll(query);
            }
            final String getNewsReq = QueryBuilder.createQuery(new String[]{"customers", "getNews"}, mQueryStrings);
            if (NetworkUtils.isConnected(mContext)) {
                HttpResponseData result = sendGetRequest(getNewsReq, false);
                if (result != null) {
                    if (result.isTokenExpired()) {
                        mLoginData.resetData();
                        res.setReturnCode(602);
                    } else if (result.isSuccessful()) {
                        res = JsonParser.parseNews(result.getJSONResponse());
                        mLoginData.updateToken(res.getToken());
                        mLoginData.updatePinCode(res.getPinCode());
                    } else {
                        res.setReturnCode(result.getResponseCode());
                    }
                } else {
                    res.setReturnCode(StatusCodes.UNEXPECTED_ERROR);
                }
            } else {
                res.setReturnCode(StatusCodes.CONNECTIVITY_ERROR);
            }
        } else {
            mLoginData.resetData();
            res.setReturnCode(StatusCodes.PARAMS_MISSING_ERROR);
        }
        return res;
    }

    /**
     * Marks the given news items as read, then parses the reply with the same parser as getNews.
     */
    public NewsData markNewsRead(final List<Integer> mNewsIds, final Map<String, Iterable> query) {
        NewsData res = new NewsData();
        final Map<String, Iterable> mQueryStrings = QueryBuilder.getCommonParams(mContext);
        if (mQueryStrings != null) {
            mQueryStrings.putAll(QueryBuilder.getLocationParams(mContext));
            // Like the recording ids in deleteRecordings, the whole list is passed as one Iterable
            // under read_ids.
            mQueryStrings.put("read_ids", mNewsIds);
            if (query != null) {
                mQueryStrings.putAll(query);
            }
            final String markNewsReq = QueryBuilder.createQuery(new String[]{"customers", "markNewsRead"}, mQueryStrings);
            if (NetworkUtils.isConnected(mContext)) {
                HttpResponseData result = sendGetRequest(markNewsReq, false);
                if (result != null) {
                    if (result.isTokenExpired()) {
                        mLoginData.resetData();
                        res.setReturnCode(602);
                    } else if (result.isSuccessful()) {
                        res = JsonParser.parseNews(result.getJSONResponse());
                        mLoginData.updateToken(res.getToken());
                        mLoginData.updatePinCode(res.getPinCode());
                    } else {
                        res.setReturnCode(result.getResponseCode());
                    }
                } else {
                    res.setReturnCode(StatusCodes.UNEXPECTED_ERROR);
                }
            } else {
                res.setReturnCode(StatusCodes.CONNECTIVITY_ERROR);
            }
        } else {
            mLoginData.resetData();
            res.setReturnCode(StatusCodes.PARAMS_MISSING_ERROR);
        }
        return res;
    }

    /**
     * Buys a title or a series with a POST that carries no body map. The value -1 acts as "not
     * given" for both ids, and mBillingAuthCode must not be null because equals is called on it.
     */
    public PurchaseData purchaseVod(int mVodId, int mVodSeriesId, double mPrice, String mCurrency, String mBillingAuthCode, boolean includeAssets) {
        PurchaseData res = new PurchaseData();
        final Map<String, Iterable> mQueryStrings = QueryBuilder.getCommonParams(mContext);
        if (mQueryStrings != null) {
            mQueryStrings.putAll(QueryBuilder.getLocationParams(mContext));
            // The title id takes precedence. For example, (12, 7) sends only vod_id=12, (-1, 7)
            // sends only vod_series_id=7, and (-1, -1) sends neither.
            if (mVodId != -1) {
                mQueryStrings.put("vod_id", Collections.singletonList(mVodId));
            } else if (mVodSeriesId != -1) {
                mQueryStrings.put("vod_series_id", Collections.singletonList(mVodSeriesId));
            }
            // The price is stored as a Double and the currency as given. Neither value is checked
            // here.
            mQueryStrings.put("price", Collections.singletonList(mPrice));
            mQueryStrings.put("currency", Collections.singletonList(mCurrency));
            // An empty billing code leaves billing_auth_code out of the request entirely.
            if (!mBillingAuthCode.equals("")) {
                mQueryStrings.put("billing_auth_code", Collections.singletonList(mBillingAuthCode));
            }
            if (includeAssets) {
                mQueryStrings.put("include", Collections.singletonList("assets"));
            }
            final String vodTitleReq = QueryBuilder.createQuery(new String[]{"vods", "purchase"}, mQueryStrings);
            if (NetworkUtils.isConnected(mContext)) {
                // Everything is sent in the query string; both the second and third arguments of
                // sendPostRequest are null.
                HttpResponseData result = sendPostRequest(vodTitleReq, null, null);
                if (result != null) {
                    if (result.isTokenExpired()) {
                        mLoginData.resetData();
                        res.setReturnCode(602);
                    } else if (result.isSuccessful()) {
                        res = JsonParser.parsePurchaseData(result.getJSONResponse());
                        mLoginData.updateToken(res.getToken());
                        mLoginData.updatePinCode(res.getPinCode());
                    } else {
                        res.setReturnCode(result.getResponseCode());
                    }
                } else {
                    // This branch and the two after it set literal codes (600, 601, 603) where the
                    // other methods name StatusCodes constants. Callers compare against these
                    // numbers.
                    res.setReturnCode(600);
                }
            } else {
                // Reached when NetworkUtils reports no connection, before any request is
                // attempted.
                res.setReturnCode(601);
            }
        } else {
            mLoginData.resetData();
            // Set only after LoginData has been cleared because the common parameters could not be
            // built.
            res.setReturnCode(603);
        }
        return res;
    }

    /**
     * Stores a playback position for one title, sent as position_seconds. The reply is parsed into
     * a GenericData only to refresh the token and PIN.
     */
    public GenericData setVodPosition(int mVodId, long mPosition) {
        GenericData res = new GenericData();
        final Map<String, Iterable> mQueryStrings = QueryBuilder.getCommonParams(mContext);
        if (mQueryStrings != null) {
            mQueryStrings.putAll(QueryBuilder.getLocationParams(mContext));
            mQueryStrings.put("vod_id", Collections.singletonList(mVodId));
            // The position is a long and is sent unchanged, so the caller must pass seconds to
            // match the key name.
            mQueryStrings.put("position_seconds", Collections.singletonList(mPosition));
            final String setPositionReq = QueryBuilder.createQuery(new String[]{"vods", "setPosition"}, mQueryStrings);
            if (NetworkUtils.isConnected(mContext)) {
                HttpResponseData result = sendGetRequest(setPositionReq, false);
                if (result != null) {
                    if (result.isTokenExpired()) {
                        mLoginData.resetData();
                        res.setReturnCode(602);
                    } else if (result.isSuccessful()) {
                        JsonParser.parseGenericData(result.getJSONResponse(), res);
                        mLoginData.updateToken(res.getToken());
                        mLoginData.updatePinCode(res.getPinCode());
                    } else {
                        res.setReturnCode(result.getResponseCode());
                    }
                } else {
                    res.setReturnCode(StatusCodes.UNEXPECTED_ERROR);
                }
            } else {
                res.setReturnCode(StatusCodes.CONNECTIVITY_ERROR);
            }
        } else {
            mLoginData.resetData();
            res.setReturnCode(StatusCodes.PARAMS_MISSING_ERROR);
        }
        return res;
    }

    /**
     * Starts a password reset for a username before login. Because it uses the pre-login set plus
     * the reset parameters, it needs no session. It never checks for an expired token and never
     * writes a token or PIN.
     */
    public PinPwdResetData forgotPassword(String username) {
        PinPwdResetData res = new PinPwdResetData();
        // Even on this pre-login path, a null parameter map still clears LoginData below.
        final Map<String, Iterable> mQueryStrings = QueryBuilder.getPreLoginParams(mContext);
        if (mQueryStrings != null) {
            mQueryStrings.putAll(QueryBuilder.getLocationParams(mContext));
            mQueryStrings.putAll(QueryBuilder.getPinPwdResetParams(mContext));
            mQueryStrings.put("username", Collections.singletonList(username));
            final String forgotPpwReq = QueryBuilder.createQuery(new String[]{"customers", "forgotPassword"}, mQueryStrings);
            if (NetworkUtils.isConnected(mContext)) {
                HttpResponseData result = sendGetRequest(forgotPpwReq, false);
                if (result != null) {
                    // The parsed reset data is returned as-is; no session state is updated from
                    // it.
                    if (result.isSuccessful()) {
                        res = JsonParser.parsePinPwdReset(result.getJSONResponse());
                    } else {
                        res.setReturnCode(result.getResponseCode());
                    }
                } else {
                    res.setReturnCode(StatusCodes.UNEXPECTED_ERROR);
                }
            } else {
                res.setReturnCode(StatusCodes.CONNECTIVITY_ERROR);
            }
        } else {
            // Clearing the session here also signs out a user who was logged in.
            mLoginData.resetData();
            res.setReturnCode(StatusCodes.PARAMS_MISSING_ERROR);
        }
        return res;
    }

    /**
     * Requests a password reset while logged in. Unlike forgotPassword, it uses the common
     * parameters, handles an expired token and refreshes the token and PIN on success.
     */
    public PinPwdResetData resetPassword(String username) {
        PinPwdResetData res = new PinPwdResetData();
        final Map<String, Iterable> mQueryStrings = QueryBuilder.getCommonParams(mContext);
        if (mQueryStrings != null) {
            mQueryStrings.putAll(QueryBuilder.getLocationParams(mContext));
            // The reset parameters are merged before username, so username is always the argument
            // given to this method.
            mQueryStrings.putAll(QueryBuilder.getPinPwdResetParams(mContext));
            mQueryStrings.put("username", Collections.singletonList(username));
            final String resetPpwReq = QueryBuilder.createQuery(new String[]{"customers", "resetPassword"}, mQueryStrings);
            if (NetworkUtils.isConnected(mContext)) {
                HttpResponseData result = sendGetRequest(resetPpwReq, false);
                if (result != null) {
                    if (result.isTokenExpired()) {
                        mLoginData.resetData();
                        res.setReturnCode(602);
                    } else if (result.isSuccessful()) {
                        res = JsonParser.parsePinPwdReset(result.getJSONResponse());
                        mLoginData.updateToken(res.getToken());
                        mLoginData.updatePinCode(res.getPinCode());
                    } else {
                        res.setReturnCode(result.getResponseCode());
                    }
                } else {
                    res.setReturnCode(StatusCodes.UNEXPECTED_ERROR);
                }
            } else {
                res.setReturnCode(StatusCodes.CONNECTIVITY_ERROR);
            }
        } else {
            mLoginData.resetData();
            res.setReturnCode(StatusCodes.PARAMS_MISSING_ERROR);
        }
        return res;
    }

    /**
     * Sets a new password using a reset token, without needing a session. It returns a GenericData
     * filled in place and never touches the stored token or PIN.
     */
    public GenericData updatePassword(String token, String username, String newPassword) {
        GenericData res = new GenericData();
        // The pre-login set is used because a user finishing a reset is usually not logged in.
        final Map<String, Iterable> mQueryStrings = QueryBuilder.getPreLoginParams(mContext);

        if (mQueryStrings != null) {
            mQueryStrings.putAll(QueryBuilder.getLocationParams(mContext));
            mQueryStrings.put("reset_token", Collections.singletonList(token));
            mQueryStrings.put("username", Collections.singletonList(username));
            final String updatePwReq = QueryBuilder.createQuery(new String[]{"customers", "updatePassword"}, mQueryStrings);
            if (NetworkUtils.isConnected(mContext)) {
                // The new password is sent in the POST map instead of the query string, while
                // reset_token and username stay in the query. A mutable HashMap copy is built from
                // the singleton map.
                HttpResponseData result = sendPostRequest(updatePwReq, null, new HashMap<>(Collections.singletonMap("new_password", newPassword)));
                if (result != null) {
                    if (result.isSuccessful()) {
                        // As in the watch-list calls, the parser fills res in place, so res keeps
                        // its identity.
                        JsonParser.parseGenericData(result.getJSONResponse(), res);
                    } else {
                        res.setReturnCode(result.getResponseCode());
                    }
                } else {
                    res.setReturnCode(StatusCodes.UNEXPECTED_ERROR);
                }
            } else {
                res.setReturnCode(StatusCodes.CONNECTIVITY_ERROR);
            }
        } else {
            mLoginData.resetData();
            res.setReturnCode(StatusCodes.PARAMS_MISSING_ERROR);
        }
        return res;
    }

    /**
     * Requests a PIN reset for the logged-in account. It takes no arguments; everything sent comes
     * from the common, location and reset parameter sets.
     */
    public PinPwdResetData resetPin() {
        PinPwdResetData res = new PinPwdResetData();
        final Map<String, Iterable> mQueryStrings = QueryBuilder.getCommonParams(mContext);
        if (mQueryStrings != null) {
            mQueryStrings.putAll(QueryBuilder.getLocationParams(mContext));
            mQueryStrings.putAll(QueryBuilder.getPinPwdResetParams(mContext));
            final String resetPinReq = QueryBuilder.createQuery(new String[]{"customers", "resetPin"}, mQueryStrings);
            if (NetworkUtils.isConnected(mContext)) {
                HttpResponseData result = sendGetRequest(resetPinReq, false);
                if (result != null) {
                    if (result.isTokenExpired()) {
                        mLoginData.resetData();
                        res.setReturnCode(602);
                    } else if (result.isSuccessful()) {
                        res = JsonParser.parsePinPwdReset(result.getJSONResponse());
                        mLoginData.updateToken(res.getToken());
                        mLoginData.updatePinCode(res.getPinCode());
                    } else {
                        res.setReturnCode(result.getResponseCode());
                    }
                } else {
                    res.setReturnCode(StatusCodes.UNEXPECTED_ERROR);
                }
            } else {
                res.setReturnCode(StatusCodes.CONNECTIVITY_ERROR);
            }
        } else {
            mLoginData.resetData();
            res.setReturnCode(StatusCodes.PARAMS_MISSING_ERROR);
        }
        return res;
    }

    /**
     * Sets a new PIN using the reset token from resetPin and refreshes the stored token and PIN
     * from the reply. Both values travel in the GET query string.
     */
    public PinPwdResetData updatePin(String token, String newPin) {
        PinPwdResetData res = new PinPwdResetData();
        final Map<String, Iterable> mQueryStrings = QueryBuilder.getCommonParams(mContext);
        if (mQueryStrings != null) {
            mQueryStrings.putAll(QueryBuilder.getLocationParams(mContext));
            mQueryStrings.put("reset_token", Collections.singletonList(token));
            // new_pin is the last key added. Since there is no caller query, nothing can overwrite
            // it.
            mQueryStrings.put("new_pin", Collections.singletonList(newPin));
            final String updatePinReq = QueryBuilder.createQuery(new String[]{"customers", "updatePin"}, mQueryStrings);
            if (NetworkUtils.isConnected(mContext)) {
                HttpResponseData result = sendGetRequest(updatePinReq, false);
                if (result != null) {
                    if (result.isTokenExpired()) {
                        mLoginData.resetData();
                        res.setReturnCode(602);
                    } else if (result.isSuccessful()) {
                    	res = JsonParser.parsePinPwdReset(result.getJSONResponse());
                    	mLoginData.updateToken(res.getToken());
                    	mLoginData.updatePinCode(res.getPinCode());
                    } else {
                        res.setReturnCode(result.getResponseCode());
                    }
                } else {
                    res.setReturnCode(StatusCodes.UNEXPECTED_ERROR);
                }
            } else {
                res.setReturnCode(StatusCodes.CONNECTIVITY_ERROR);
            }
        } else {
            mLoginData.resetData();
            res.setReturnCode(StatusCodes.PARAMS_MISSING_ERROR);
        }
        return res;
    }
}
