/*
 * Turns parsed JSON responses into the library's data objects. Each public parse method creates a
 * fresh result object and returns it unfilled when given null. Otherwise it first runs
 * parseGenericData, which fills the fields every response shares and hands the version-retired
 * flag to RestClient's static setter, so each parse updates that shared state. It then reads its
 * own shape from the "data" member, which is an object for some responses and an array for others.
 * The private helpers for images, assets, persons, streams, devices, tags and recordings are
 * reused across these parsers. Absent values fall back to -1, false or "" (through optString), so
 * callers must treat those as "not sent".
 */
package com.evvitix.ixonosottlibrary.json;

import com.evvitix.ixonosottlibrary.RestClient;
import com.evvitix.ixonosottlibrary.data.AssetData;
import com.evvitix.ixonosottlibrary.data.AssetsData;
import com.evvitix.ixonosottlibrary.data.ChannelData;
import com.evvitix.ixonosottlibrary.data.ChannelsData;
import com.evvitix.ixonosottlibrary.data.DeviceData;
import com.evvitix.ixonosottlibrary.data.DeviceFreeData;
import com.evvitix.ixonosottlibrary.data.DeviceListData;
import com.evvitix.ixonosottlibrary.data.DeviceSwapData;
import com.evvitix.ixonosottlibrary.data.DevicesData;
import com.evvitix.ixonosottlibrary.data.DrmSystemData;
import com.evvitix.ixonosottlibrary.data.EpgData;
import com.evvitix.ixonosottlibrary.data.ExpirationWindowData;
import com.evvitix.ixonosottlibrary.data.GenericData;
import com.evvitix.ixonosottlibrary.data.GenreData;
import com.evvitix.ixonosottlibrary.data.ImageData;
import com.evvitix.ixonosottlibrary.data.ImagesData;
import com.evvitix.ixonosottlibrary.data.LanguageData;
import com.evvitix.ixonosottlibrary.data.NewsData;
import com.evvitix.ixonosottlibrary.data.NewsItemData;
import com.evvitix.ixonosottlibrary.data.PersonData;
import com.evvitix.ixonosottlibrary.data.PinPwdResetData;
import com.evvitix.ixonosottlibrary.data.ProgramData;
import com.evvitix.ixonosottlibrary.data.PurchaseData;
import com.evvitix.ixonosottlibrary.data.RecordingData;
import com.evvitix.ixonosottlibrary.data.RecordingDeleteData;
import com.evvitix.ixonosottlibrary.data.RecordingProfileData;
import com.evvitix.ixonosottlibrary.data.RecordingSpaceData;
import com.evvitix.ixonosottlibrary.data.RecordingTagsData;
import com.evvitix.ixonosottlibrary.data.RecordingsData;
import com.evvitix.ixonosottlibrary.data.RottenTomatoesData;
import com.evvitix.ixonosottlibrary.data.SeasonData;
import com.evvitix.ixonosottlibrary.data.StreamData;
import com.evvitix.ixonosottlibrary.data.TagData;
import com.evvitix.ixonosottlibrary.data.TranslationData;
import com.evvitix.ixonosottlibrary.data.TranslationsData;
import com.evvitix.ixonosottlibrary.data.TvodRentalData;
import com.evvitix.ixonosottlibrary.data.UiLanguagesData;
import com.evvitix.ixonosottlibrary.data.UserLoginData;
import com.evvitix.ixonosottlibrary.data.VodData;
import com.evvitix.ixonosottlibrary.data.VodProviderData;
import com.evvitix.ixonosottlibrary.data.VodProvidersData;
import com.evvitix.ixonosottlibrary.data.VodsData;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/*
 * JsonParser class
 * Parses JSONObject or JSONArray responses and packs the available information
 * into the appropriate data collections.
 */
public class JsonParser {

    public static final String TAG = "JsonParser";

    /**
     * Fills the fields common to every response into gData; every public parser's result type is
     * passed here, so those types are GenericData subtypes. A null jObj returns at once, leaving
     * gData and RestClient untouched. Absent keys give "" for strings, -1 for the return code and
     * -1 for version_retired.
     */
    public static void parseGenericData(JSONObject jObj, GenericData gData) {
        if (jObj == null) {
            return;
        }
        gData.setToken(optString(jObj, "token"));
        gData.setPinCode(optString(jObj, "pin"));
        gData.setCustomerError(optString(jObj, "customer_error"));
        gData.setReturnCode(jObj.optInt("code", -1));
        gData.setVersionRetired(jObj.optLong("version_retired", -1));
        // Features are set only when the array exists, so an absent array leaves whatever gData
        // already held. Each element is read as text, with "" for an index that cannot be read.
        JSONArray featureArray = jObj.optJSONArray("features");
        if (featureArray != null) {
            List<String> features = new ArrayList<>();
            for (int i = 0; i < featureArray.length(); i++) {
                features.add(featureArray.optString(i, ""));
            }
            gData.setFeatures(features);
        }
        // Pass the version retired state on to RestClient
        RestClient.setVersionRetired(gData.isVersionRetired());

        // "data" may be a string, a boolean, an object or an array. Only the first two kinds are
        // stored here: {"data":"ok"} sets returnData to "ok", and {"data":true} sets returnState
        // to true. Objects and arrays, and a JSON null (which opt returns as JSONObject.NULL,
        // neither String nor Boolean), are left to the specific parser.
        if (jObj.opt("data") instanceof String) {
            gData.setReturnData(optString(jObj, "data"));
        } else if (jObj.opt("data") instanceof Boolean) {
            gData.setReturnState(jObj.optBoolean("data", false));
        }
    }

    /**
     * Reads only the top-level "uuid" and returns "" when it is absent or null. jObj must not be
     * null, because optString dereferences it without a check.
     */
    public static String parseUuid(JSONObject jObj) {
        return optString(jObj, "uuid");
    }

    /**
     * Fills a login result in two cases. With a "data" object it reads user details, DRM systems,
     * app uuid and the login-confirm prompt. Without one, and when the code is 409, it reads the
     * uuid from the top level. In any other case only the generic fields are set.
     */
    public static UserLoginData parseUserLogin(JSONObject jObj) {
        UserLoginData result = new UserLoginData();
        if (jObj == null) {
            return result;
        }
        parseGenericData(jObj, result);

        JSONObject data = jObj.optJSONObject("data");
        if (data != null) {
            JSONObject user = data.optJSONObject("user");
            if (user != null) {
                // The user id falls back to -1 when absent, so -1 means the response carried no
                // id.
                result.setUserId(user.optInt("id", -1));
                result.setFirstName(optString(user, "first_name"));
                result.setLastName(optString(user, "last_name"));
                // parseGenericData has already called setPinCode with the top-level "pin". This
                // later call runs after it, so when a user object is present the nested value, or
                // "" if that key is missing, is the last one passed.
                result.setPinCode(optString(user, "pin"));
                result.setPinRequestOnMissingEpg(user.optBoolean("pin_requested_on_missing_epg", false));
            }
            // The list is created whenever "data" exists, so setDrmSystemsInfo below receives an
            // empty list rather than nothing when "drm_systems" is absent.
            List<DrmSystemData> drmSystems = new ArrayList<>();

            JSONArray drmResult = data.optJSONArray("drm_systems");
            if (drmResult != null) {
                for (int i = 0; i < drmResult.length(); i++) {
                    DrmSystemData drmSystemData = new DrmSystemData();
                    // Entries that are not objects are skipped, so positions in drmSystems can
                    // differ from positions in the JSON array.
                    JSONObject drmObject = drmResult.optJSONObject(i);
                    if (drmObject != null) {
                        drmSystemData.setUrl(optString(drmObject, "url"));
                        drmSystemData.setSystem(optString(drmObject, "drm_system"));
                        drmSystems.add(drmSystemData);
                    }
                }
            }
            JSONObject app = data.optJSONObject("app");
            if (app != null) {
                result.setUuid(optString(app, "uuid"));
                result.setUuidSource(optString(app, "uuid_source"));
            }
            // The mere presence of "login_confirm" turns the prompt on. Its fields default to ""
            // and require_pin to false, and the else branch sets the flag false explicitly.
            JSONObject loginConfirm = data.optJSONObject("login_confirm");
            if (loginConfirm != null) {
                result.setLoginConfirmEnabled(true);
                result.setLoginConfirmTitle(optString(loginConfirm, "title"));
                result.setLoginConfirmBody(optString(loginConfirm, "body"));
                result.setLoginConfirmRequirePin(loginConfirm.optBoolean("require_pin", false));
                result.setLoginConfirmKey(optString(loginConfirm, "login_confirm_key"));
            } else {
                result.setLoginConfirmEnabled(false);
            }
            result.setDrmSystemsInfo(drmSystems);
        } else if (result.getReturnCode() == HttpURLConnection.HTTP_CONFLICT) { // conflict for uuid usage
            result.setUuid(optString(jObj, "uuid"));
        }
        return result;
    }

    /**
     * Adds only "debug_reset_token", read from the top level and not from "data", on top of the
     * generic fields.
     */
    public static PinPwdResetData parsePinPwdReset(JSONObject jObj) {
        PinPwdResetData result = new PinPwdResetData();
        if (jObj == null) {
            return result;
        }
        parseGenericData(jObj, result);
        result.setDebugResetToken(optString(jObj, "debug_reset_token"));
        return result;
    }



    /**
     * Reads data.device_list through parseDevicesData. If either level is missing, setDevicesData
     * is never called.
     */
    public static DeviceListData parseDeviceList(JSONObject jObj) {
        DeviceListData result = new DeviceListData();
        if (jObj == null) {
            return result;
        }
        parseGenericData(jObj, result);

        JSONObject data = jObj.optJSONObject("data");
        if (data != null) {
            JSONObject deviceList = data.optJSONObject("device_list");
            if (deviceList != null) {
                DevicesData devices = parseDevicesData(deviceList);
                result.setDevicesData(devices);
            }
        }
        return result;
    }

    /**
     * Same shape as parseDeviceList plus a confirmation time.
     */
    public static DeviceSwapData parseDeviceSwap(JSONObject jObj) {
        DeviceSwapData result = new DeviceSwapData();
        if (jObj == null) {
            return result;
        }
        parseGenericData(jObj, result);

        JSONObject data = jObj.optJSONObject("data");
        if (data != null) {
            // optLong without an explicit fallback gives 0 when the key is absent, not the -1 used
            // by most other fields in this class.
            result.setSwapConfirmedTime(data.optLong("swap_confirmed_time"));
            JSONObject deviceList = data.optJSONObject("device_list");
            if (deviceList != null) {
                DevicesData devices = parseDevicesData(deviceList);
                result.setDevicesData(devices);
            }
        }
        return result;
    }

    /**
     * Mirrors parseDeviceSwap, reading "free_confirmed_time" instead of "swap_confirmed_time".
     */
    public static DeviceFreeData parseDeviceFree(JSONObject jObj) {
        DeviceFreeData result = new DeviceFreeData();
        if (jObj == null) {
            return result;
        }
        parseGenericData(jObj, result);

        JSONObject data = jObj.optJSONObject("data");
        if (data != null) {
            // As in parseDeviceSwap, an absent time comes back as 0.
            result.setFreeConfirmedTime(data.optLong("free_confirmed_time"));
            JSONObject deviceList = data.optJSONObject("device_list");
            if (deviceList != null) {
                DevicesData devices = parseDevicesData(deviceList);
                result.setDevicesData(devices);
            }
        }
        return result;
    }

    /**
     * Builds the device overview shared by the list, swap and free responses. The apps and stbs
     * lists are set only when their arrays exist under "coupled_devices". The uncouple time falls
     * back to -1 and the PIN requirement to false.
     */
    private static DevicesData parseDevicesData(JSONObject deviceList) {
        DevicesData data = new DevicesData();
        if (deviceList != null) {
            data.setTitle(optString(deviceList, "title"));
            data.setBody(optString(deviceList, "body"));
            data.setPinConfirmText(optString(deviceList, "pin_confirm_text"));
            JSONObject coupledDevices = deviceList.optJSONObject("coupled_devices");
            if (coupledDevices != null) {
                JSONArray apps = coupledDevices.optJSONArray("apps");
                if (apps != null) {
                    data.setApps(parseDevices(apps));
                }
                JSONArray stbs = coupledDevices.optJSONArray("stbs");
                if (stbs != null) {
                    data.setStbs(parseDevices(stbs));
                }
            }
            data.setNextUncoupleAllowedTime(deviceList.optLong("next_uncouple_allowed_time", -1));
            data.setPinRequiredForUncoupling(deviceList.optBoolean("pin_required_for_uncoupling", false));
        }
        return data;
    }

    /**
     * Converts each object in the array into a DeviceData and skips non-object entries. A null
     * array yields an empty list. Both timestamps fall back to -1, and can_be_uncoupled falls back
     * to false.
     */
    private static List<DeviceData> parseDevices(JSONArray devices) {
        List<DeviceData> result = new ArrayList<>();
        if (devices == null) {
            return result;
        }

        for (int i = 0; i < devices.length(); i++) {
            DeviceData data = new DeviceData();
            JSONObject jObj = devices.optJSONObject(i);
            if (jObj != null) {
                data.setAppInstallationId(optString(jObj, "app_installation_id"));
                data.setDeviceUuid(optString(jObj, "device_uuid"));
                data.setDeviceName(optString(jObj, "device_name"));
                data.setDeviceModel(optString(jObj, "device_model"));
                data.setCanBeUncoupled(jObj.optBoolean("can_be_uncoupled", false));
                data.setAddedTime(jObj.optLong("added_time", -1));
                data.setLastUsedTime(jObj.optLong("last_used_time", -1));
                result.add(data);
            }
        }
        return result;
    }


    /**
     * Reads the languages offered before login. "chosen_alpha3" is stored as the chosen language.
     * Each translation carries codes, a locale, a flag code and its "keys" object. The list is
     * always set when "data" exists, even if empty.
     */
    public static TranslationsData parseLoginTranslations(JSONObject jObj) {
        TranslationsData result = new TranslationsData();
        if (jObj == null) {
            return result;
        }
        parseGenericData(jObj, result);

        JSONObject data = jObj.optJSONObject("data");
        if (data != null) {
            result.setChosenLanguage(optString(data, "chosen_alpha3"));
            List<TranslationData> loginTranslations = new ArrayList<>();
            JSONArray translations = data.optJSONArray("translations");
            if (translations != null) {
                for (int i = 0; i < translations.length(); i++) {
                    TranslationData loginTranslation = new TranslationData();
                    JSONObject translation = translations.optJSONObject(i);
                    if (translation != null) {
                        loginTranslation.setName(optString(translation, "name"));
                        loginTranslation.setAlpha2(optString(translation, "alpha2"));
                        loginTranslation.setAlpha3(optString(translation, "alpha3"));
                        loginTranslation.setLocale(optString(translation, "locale"));
                        // The JSON key "emoji_flag_unicode" is stored through setEmojiFlagCode.
                        loginTranslation.setEmojiFlagCode(optString(translation, "emoji_flag_unicode"));
                        JSONObject keys = translation.optJSONObject("keys");
                        if (keys != null) {
                            // The "keys" object is handed over as a JSONObject rather than
                            // unpacked into fields. It is left unset when absent.
                            loginTranslation.setTranslations(keys);
                        }
                        loginTranslations.add(loginTranslation);
                    }
                }
            }
            result.setLoginTranslations(loginTranslations);
        }
        return result;
    }

    /**
     * Reads two independent sections of "data". "ui_languages" gives the chosen and available
     * languages. "translations" gives the active language with its key object. setTranslations
     * runs whenever "data" exists, so an empty TranslationData is stored even when "translations"
     * is missing.
     */
    public static TranslationsData parseTranslations(JSONObject jObj) {
        TranslationsData result = new TranslationsData();
        if (jObj == null) {
            return result;
        }

        parseGenericData(jObj, result);

        JSONObject data = jObj.optJSONObject("data");
        if (data != null) {
            UiLanguagesData uiLanguagesData = new UiLanguagesData();
            JSONObject uiLanguages = data.optJSONObject("ui_languages");
            if (uiLanguages != null) {
                uiLanguagesData.setChosen(optString(uiLanguages, "chosen_alpha3"));
                List<TranslationData> translationList = new ArrayList<>();
                JSONArray available = uiLanguages.optJSONArray("available");
                if (available != null) {
                    for (int i = 0; i < available.length(); i++) {
                        // Only name and alpha3 are read for available languages; the other
                        // TranslationData fields are never set in this branch.
                        TranslationData loginTranslation = new TranslationData();
                        JSONObject translation = available.optJSONObject(i);
                        if (translation != null) {
                            loginTranslation.setName(optString(translation, "name"));
                            loginTranslation.setAlpha3(optString(translation, "alpha3"));
                            translationList.add(loginTranslation);
                        }
                    }
                    // setAvailableData is called only when the "available" array exists, while
                    // setUiLanguagesData runs whenever "ui_languages" exists.
                    uiLanguagesData.setAvailableData(translationList);
                }
                result.setUiLanguagesData(uiLanguagesData);
            }

            TranslationData translations = new TranslationData();
            JSONObject translationDataObj = data.optJSONObject("translations");
            if (translationDataObj != null) {
                translations.setName(optString(translationDataObj, "name"));
                translations.setAlpha3(optString(translationDataObj, "alpha3"));
                JSONObject jObjData = translationDataObj.optJSONObject("keys");
                if (jObjData != null) {
                    translations.setTranslations(jObjData);
                }
            }
            result.setTranslations(translations);
        }
        return result;
    }

    /**
     * Here "data" is an array of providers. parseGenericData ignored it because it is neither a
     * string nor a boolean. Each provider gets its genres, languages and logos. Non-object entries
     * at every level are skipped.
     */
    public static VodProvidersData parseVODProviders(JSONObject jObj) {
        VodProvidersData result = new VodProvidersData();
        if (jObj == null) {
            return result;
        }

        parseGenericData(jObj, result);

        JSONArray data = jObj.optJSONArray("data");
        if (data != null) {
            List<VodProviderData> vodProviders = new ArrayList<>();
            for (int i = 0; i < data.length(); i++) {
                VodProviderData vodProviderData = new VodProviderData();
                JSONObject dataObj = data.optJSONObject(i);
                if (dataObj != null) {
                    vodProviderData.setId(dataObj.optInt("id", -1));
                    vodProviderData.setName(optString(dataObj, "name"));
                    vodProviderData.setHasRottenTomatoes(dataObj.optBoolean("has_rotten_tomatoes", false));
                    vodProviderData.setIsAdult(dataObj.optBoolean("is_adult", false));

                    JSONArray genres = dataObj.optJSONArray("genres");
                    if (genres != null) {
                        List<GenreData> genreDataList = new ArrayList<>();
                        for (int y = 0; y < genres.length(); y++) {
                            GenreData genreData = new GenreData();
                            JSONObject genresObj = genres.optJSONObject(y);
                            if (genresObj != null) {
                                genreData.setId(genresObj.optInt("id", -1));
                                genreData.setName(optString(genresObj, "name"));
                                genreData.setIsSearchable(genresObj.optBoolean("is_searchable", false));
                                genreData.setIsOrderable(genresObj.optBoolean("is_orderable", false));
                                JSONArray images = genresObj.optJSONArray("images");
                                // Genre images are parsed only for a non-empty array, so an empty
                                // array leaves imageData unset. Logos below are parsed for any
                                // array, so an empty "logos" gives an empty list instead.
                                if (images != null && images.length() > 0) {
                                    genreData.setImageData(parseImages(images));
                                }
                                genreDataList.add(genreData);
                            }
                        }
                        vodProviderData.setGenreData(genreDataList);
                    }

                    JSONArray languages = dataObj.optJSONArray("languages");
                    if (languages != null) {
                        List<LanguageData> languageDataList = new ArrayList<>();
                        for (int y = 0; y < languages.length(); y++) {
                            LanguageData languageData = new LanguageData();
                            JSONObject langObj = languages.optJSONObject(y);
                            if (langObj != null) {
                                languageData.setName(optString(langObj, "name"));
                                languageData.setAlpha3(optString(langObj, "alpha3"));
                                languageDataList.add(languageData);
                            }
                        }
                        vodProviderData.setLanguageData(languageDataList);
                    }

                    JSONArray logos = dataObj.optJSONArray("logos");
                    if (logos != null) {
                        vodProviderData.setLogosData(parseImages(logos));
                    }
                    vodProviders.add(vodProviderData);
                }
            }
            result.setProviderData(vodProviders);
        }
        return result;
    }

    /**
     * "data" is an array of VOD items, all converted by parseVodsData. If it is absent, setVODData
     * is never called.
     */
    public static VodsData parseVODs(JSONObject jObj) {
        VodsData result = new VodsData();
        if (jObj == null) {
            return result;
        }

        parseGenericData(jObj, result);

        JSONArray data = jObj.optJSONArray("data");
        if (data != null) {
            List<VodData> vodDataList = JsonParser.parseVodsData(data);
            result.setVODData(vodDataList);
        }
        return result;
    }

    /**
     * Converts each object in the array into a VodData and skips non-objects. It calls itself for
     * the episodes inside series seasons, so episodes get the same full treatment as top-level
     * items. Numbers fall back to -1, booleans to false, strings to "".
     */
    private static List<VodData> parseVodsData(JSONArray data) {
        List<VodData> vodDataList = new ArrayList<>();
        for (int i = 0; i < data.length(); i++) {
            VodData vodData = new VodData();
            JSONObject dataObj = data.optJSONObject(i);
            if (dataObj != null) {
                vodData.setId(dataObj.optInt("id", -1));
                vodData.setProviderId(dataObj.optInt("provider_id", -1));
                vodData.setTitle(optString(dataObj, "title"));
                vodData.setRatingAge(dataObj.optInt("rating_age", -1));
                vodData.setRating(optString(dataObj, "rating"));
                vodData.setType(optString(dataObj, "type"));
                vodData.setPinProtected(dataObj.optBoolean("pin_protected", false));
                vodData.setIsAdult(dataObj.optBoolean("is_adult", false));
                vodData.setPublished(dataObj.optLong("published", -1));
                vodData.setWatchListed(dataObj.optInt("watchlisted", -1));

                // The validity window is set only when "valid" is present; either bound on its own
                // falls back to -1.
                JSONObject valid = dataObj.optJSONObject("valid");
                if (valid != null) {
                    vodData.setValidTo(valid.optLong("to", -1));
                    vodData.setValidFrom(valid.optLong("from", -1));
                }

                // "series_info" has two shapes. With a "seasons" array, the item is a series, and
                // each season holds its episodes as VodData. Without one, the item is itself an
                // episode: {"series_id":7,"season":2,"episode":5} gives seriesId 7, season 2 and
                // episode 5, with no seasons list.
                JSONObject seriesInfo = dataObj.optJSONObject("series_info");
                if (seriesInfo != null) {
                    vodData.setSeriesId(seriesInfo.optInt("series_id", -1));
                    JSONArray seasons = seriesInfo.optJSONArray("seasons");
                    if (seasons != null) {
                        List<SeasonData> seasonDataList = new ArrayList<>();
                        for (int y = 0; y < seasons.length(); y++) {
                            // Despite the variable name, each element here is a season object
                            // holding a season number and an "episodes" array.
                            JSONObject episode = seasons.optJSONObject(y);
                            if (episode != null) {
                                SeasonData seasonData = new SeasonData();
                                seasonData.setSeason(episode.optInt("season", -1));
                                JSONArray episodes = episode.optJSONArray("episodes");
                                if (episodes != null) {
                                    // Recursion depth follows the JSON nesting, so an episode that
                                    // itself carries "series_info" with "seasons" is expanded the
                                    // same way.
                                    List<VodData> episodesData = JsonParser.parseVodsData(episodes);
                                    seasonData.setEpisodeData(episodesData);
                                }
                                seasonDataList.add(seasonData);
                            }
                        }
                        vodData.setSeasonsData(seasonDataList);
                    } else {
                        vodData.setSeriesInfoSeason(seriesInfo.optInt("season", -1));
                        vodData.setSeriesInfoEpisode(seriesInfo.optInt("episode", -1));
                    }
                }

                JSONObject customerAccess = dataObj.optJSONObject("customer_access");
                if (customerAccess != null) {
                    vodData.setCustomerAccessSVodAvailable(customerAccess.optBoolean("svod_available", false));
                    vodData.setCustomerAccessTVodAvailable(customerAccess.optBoolean("tvod_available", false));
                    // Rental terms are parsed only when "tvod_rental" is present under
                    // "customer_access".
                    JSONObject tvodRental = customerAccess.optJSONObject("tvod_rental");
                    if (tvodRental != null) {
                        vodData.setTvodRentalData(parseTvodRental(tvodRental));
                    }
                    // "rented" and "active_until" fall back to -1 and "rented_as" to "".
                    vodData.setCustomerAccessRented(customerAccess.optLong("rented", -1));
                    vodData.setCustomerAccessRentedAs(optString(customerAccess, "rented_as"));
                    vodData.setCustomerAccessActiveUntil(customerAccess.optLong("active_until", -1));
                }

                JSONObject liveIngestSource = dataObj.optJSONObject("live_ingest_source");
                if (liveIngestSource != null) {
                    vodData.setLiveIngestSourceChannelId(liveIngestSource.optInt("channel_id", -1));
                    vodData.setLiveIngestSourceChannelName(optString(liveIngestSource, "channel_name"));
                    // The "epg" object is read from the item itself, at the same level as
                    // "live_ingest_source", and only when "live_ingest_source" is present.
                    JSONObject epg = dataObj.optJSONObject("epg");
                    if (epg != null) {
                        vodData.setLiveIngestSourceEpgStartTime(epg.optLong("start_time", -1));
                        vodData.setLiveIngestSourceEpgEndTime(epg.optLong("end_time", -1));
                    }

                }

                JSONObject descriptions = dataObj.optJSONObject("descriptions");
                if (descriptions != null) {
                    vodData.setShortDescriptions(optString(descriptions, "short"));
                    vodData.setLongDescriptions(optString(descriptions, "long"));
                }

                JSONObject playbackstatus = dataObj.optJSONObject("last_playback_status");
                if (playbackstatus != null) {
                    // consider_watched has no explicit fallback and so gives false when absent;
                    // the position falls back to -1.
                    vodData.setConsiderWatched(playbackstatus.optBoolean("consider_watched"));
                    vodData.setPositionSeconds(playbackstatus.optInt("position_seconds", -1));
                }

                // Actors and directors both go through parsePersons, which keeps only each
                // person's name.
                JSONArray actors = dataObj.optJSONArray("actors");
                if (actors != null) {
                    vodData.setActorsData(parsePersons(actors));
                }

                JSONArray directors = dataObj.optJSONArray("directors");
                if (directors != null) {
                    vodData.setDirectorsData(parsePersons(directors));
                }

                // Trailers and movies share the AssetData shape, so both go through parseAssets.
                // Each list is set only when its array exists.
                JSONObject assets = dataObj.optJSONObject("assets");
                if (assets != null) {
                    JSONArray trailers = assets.optJSONArray("trailers");
                    if (trailers != null) {
                        vodData.setTrailersData(parseAssets(trailers));
                    }
                    JSONArray movies = assets.optJSONArray("movies");
                    if (movies != null) {
                        vodData.setMoviesData(parseAssets(movies));
                    }
                }
                JSONArray imagesArray = dataObj.optJSONArray("images");
                if (imagesArray != null) {
                    vodData.setImagesData(parseImages(imagesArray));
                }

                // The ratings block is built only when present. Every missing id, score, rating or
                // consensus falls back to -1, and every missing text falls back to "".
                JSONObject rottenTomatoesObj = dataObj.optJSONObject("rotten_tomatoes");
                if (rottenTomatoesObj != null) {
                    RottenTomatoesData rottenTomatoesData = new RottenTomatoesData();
                    rottenTomatoesData.setId(rottenTomatoesObj.optInt("id", -1));
                    rottenTomatoesData.setUrl(optString(rottenTomatoesObj, "url"));
                    rottenTomatoesData.setTitle(optString(rottenTomatoesObj, "title"));
                    rottenTomatoesData.setSynopsis(optString(rottenTomatoesObj, "synopsis"));
                    rottenTomatoesData.setImdbId(rottenTomatoesObj.optInt("imdb_id", -1));

                    JSONObject critics = rottenTomatoesObj.optJSONObject("critics");
                    if (critics != null) {
                        rottenTomatoesData.setCriticsScore(critics.optInt("score", -1));
                        rottenTomatoesData.setCriticsRating(critics.optInt("rating", -1));
                        rottenTomatoesData.setCriticsConsensus(critics.optInt("consensus", -1));
                    }

                    JSONObject audience = rottenTomatoesObj.optJSONObject("audience");
                    if (audience != null) {
                        rottenTomatoesData.setAudienceScore(audience.optInt("score", -1));
                        rottenTomatoesData.setAudienceRating(audience.optInt("rating", -1));

                    }
                    vodData.setRottenTomatoesData(rottenTomatoesData);
                }
                vodDataList.add(vodData);
            }
        }
        return vodDataList;
    }

    /**
     * Reads the rental terms of a VOD item; tvodRental must not be null, which the only caller
     * checks. For example, {"price":3.99,"period_seconds":172800} gives price 3.99 and
     * periodSeconds 172800. A missing price gives -1.0, while a missing period_seconds gives 0.
     */
    private static TvodRentalData parseTvodRental(JSONObject tvodRental) {
        TvodRentalData tvodRentalData = new TvodRentalData();
        tvodRentalData.setPrice(tvodRental.optDouble("price", -1));
        tvodRentalData.setCurrency(optString(tvodRental, "currency"));
        tvodRentalData.setPeriodHuman(optString(tvodRental, "period_human"));
        tvodRentalData.setPeriodSeconds(tvodRental.optLong("period_seconds"));
        tvodRentalData.setRequiresAuthCode(tvodRental.optBoolean("requires_auth_code", false));
        return tvodRentalData;
    }

    /**
     * "data" is an array of playout assets converted by parseAssets. If it is absent,
     * setAssetsData is never called.
     */
    public static AssetsData parsePlayoutAssets(JSONObject jObj) {
        AssetsData result = new AssetsData();
        if (jObj == null) {
            return result;
        }

        parseGenericData(jObj, result);

        JSONArray data = jObj.optJSONArray("data");
        if (data != null) {
            result.setAssetsData(parseAssets(data));
        }
        return result;
    }

    /**
     * Builds one ImagesData per image type, each holding its copies in different sizes. A null
     * array yields an empty list, which callers such as parseRecordingData rely on.
     */
    private static List<ImagesData> parseImages(JSONArray data) {
        List<ImagesData> result = new ArrayList<>();
        if (data == null) {
            return result;
        }

        for (int i = 0; i < data.length(); i++) {
            ImagesData imagesData = new ImagesData();
            List<ImageData> imageData = new ArrayList<>();

            JSONObject dataObj = data.optJSONObject(i);
            // An entry may also be an array of objects; then only its first object is used. For
            // example, [[{"type":"poster",...},{...}]] yields one ImagesData, from the poster
            // object.
            if (dataObj == null && data.optJSONArray(i) != null && data.optJSONArray(i).length() > 0) {
                dataObj = data.optJSONArray(i).optJSONObject(0);
            }

            if (dataObj != null) {
                imagesData.setType(optString(dataObj, "type"));
                JSONArray copies = dataObj.optJSONArray("copies");
                // An ImagesData is added only when its "copies" array exists, so an entry with a
                // type but no copies is dropped from the result.
                if (copies != null) {
                    for (int y = 0; y < copies.length(); y++) {
                        ImageData imageDataSub = new ImageData();
                        JSONObject copyObj = copies.optJSONObject(y);
                        if (copyObj != null) {
                            imageDataSub.setUrl(optString(copyObj, "url"));
                            imageDataSub.setWidth(copyObj.optInt("width", -1));
                            imageDataSub.setHeight(copyObj.optInt("height", -1));
                            // The file size is read as an int and falls back to -1, like width and
                            // height.
                            imageDataSub.setFileSize(copyObj.optInt("filesize", -1));
                            imageDataSub.setMime(optString(copyObj, "mime"));
                            JSONArray tags = copyObj.optJSONArray("tags");
                            if (tags != null) {
                                List<String> tagList = new ArrayList<>();
                                for (int z = 0; z < tags.length(); z++) {
                                    // Tags are read as text, with "" for an index that cannot be
                                    // read; the tag list is set only when the array exists.
                                    tagList.add(tags.optString(z, ""));
                                }
                                imageDataSub.setTags(tagList);
                            }
                            imageData.add(imageDataSub);
                        }
                    }
                    imagesData.setCopiesData(imageData);
                    result.add(imagesData);
                }
            }
        }
        return result;
    }

    /**
     * Converts each object into an AssetData and skips non-objects. A null array yields an empty
     * list.
     */
    private static List<AssetData> parseAssets(JSONArray data) {
        List<AssetData> result = new ArrayList<>();
        if (data == null) {
            return result;
        }

        for (int i = 0; i < data.length(); i++) {
            AssetData assetData = new AssetData();
            JSONObject dataObj = data.optJSONObject(i);
            if (dataObj != null) {
                assetData.setId(dataObj.optInt("id", -1));
                assetData.setDurationSec(dataObj.optInt("duration_sec", -1));
                assetData.setDrmSystem(optString(dataObj, "drm_system"));
                assetData.setUrl(optString(dataObj, "url"));
                JSONArray bitrates = dataObj.optJSONArray("bitrate_kbps");
                if (bitrates != null) {
                    // The int array is sized from the JSON array, and unreadable entries become
                    // -1. For example, [1500,"x",4000] gives {1500,-1,4000}, keeping the
                    // positions.
                    int[] bitrateList = new int[bitrates.length()];
                    for (int y = 0; y < bitrates.length(); y++) {
                        bitrateList[y] = bitrates.optInt(y, -1);
                    }
                    assetData.setBitRatesData(bitrateList);
                }
                result.add(assetData);
            }
        }
        return result;
    }

    /**
     * Keeps only each person's "name" and skips entries that are not objects.
     */
    private static List<PersonData> parsePersons(JSONArray data) {
        List<PersonData> result = new ArrayList<>();
        if (data == null) {
            return result;
        }

        for (int i = 0; i < data.length(); i++) {
            PersonData personData = new PersonData();
            JSONObject dataObj = data.optJSONObject(i);
            if (dataObj != null) {
                personData.setName(optString(dataObj, "name"));
                result.add(personData);
            }
        }
        return result;
    }


    /**
     * "data" is an array of channels. For each channel it reads access flags, the adult flag,
     * playback and cast streams, the embedded EPG and the logos. With a non-null input the channel
     * list is always set, even if empty. A null input returns before setChannelsArray is reached.
     */
    public static ChannelsData parseChannelsData(JSONObject jObj) {
        ChannelsData channelsData = new ChannelsData();
        List<ChannelData> channels = new ArrayList<>();
        if (jObj == null) {
            return channelsData;
        }
        parseGenericData(jObj, channelsData);

        JSONArray channelsArray = jObj.optJSONArray("data");
        if (channelsArray != null) {
            for (int i = 0; i < channelsArray.length(); i++) {
                ChannelData channelData = new ChannelData();
                JSONObject channelObj = channelsArray.optJSONObject(i);
                if (channelObj != null) {
                    channelData.setChannelId(channelObj.optInt("id", -1));
                    channelData.setChannelName(optString(channelObj, "name"));
                    // The JSON key "lcn" is stored as the logical channel number, falling back to
                    // -1.
                    channelData.setLogicalChannelNumber(channelObj.optInt("lcn", -1));

                    JSONObject customerAccess = channelObj.optJSONObject("customer_access");
                    if (customerAccess != null) {
                        channelData.setCustomerHasChannel(customerAccess.optBoolean("has_channel", false));
                        channelData.setCustomerCanStartOver(customerAccess.optBoolean("can_startover", false));
                    }

                    JSONObject properties = channelObj.optJSONObject("channel_properties");
                    if (properties != null) {
                        channelData.setChannelIsAdult(properties.optBoolean("is_adult", false));
                    }

                    JSONArray streams = channelObj.optJSONArray("streams");
                    if (streams != null) {
                        // Regular and "chromecast_streams" arrays share one shape and both go
                        // through parseStreamData.
                        channelData.setStreamArray(parseStreamData(streams));
                    }

                    JSONArray castStreams = channelObj.optJSONArray("chromecast_streams");
                    if (castStreams != null) {
                        channelData.setCastStreamArray(parseStreamData(castStreams));
                    }

                    JSONObject epgObj = channelObj.optJSONObject("epg");
                    if (epgObj != null) {
                        channelData.setEPGData(parseEPGData(epgObj));
                    }
                    JSONArray logos = channelObj.optJSONArray("channel_logos");
                    if (logos != null) {
                        channelData.setChannelLogos(parseImages(logos));
                    }
                    channels.add(channelData);
                }
            }
        }
        channelsData.setChannelsArray(channels);
        return channelsData;
    }

    /**
     * Converts each stream object and skips non-objects. Unlike parseAssets, bitrates are kept as
     * strings: [800,3000] becomes ["800","3000"], and an unreadable entry becomes "-1". The
     * bitrate list is always set, so a missing "bitrate_kbps" gives an empty list.
     */
    private static List<StreamData> parseStreamData(JSONArray streams) {
        List<StreamData> result = new ArrayList<>();
        if (streams == null) {
            return result;
        }

        for (int i = 0; i < streams.length(); i++) {
            StreamData streamData = new StreamData();
            JSONObject streamObj = streams.optJSONObject(i);
            if (streamObj != null) {
                streamData.setId(streamObj.optInt("id", -1));
                streamData.setStreamUrl(optString(streamObj, "url"));
                streamData.setDRMSystem(optString(streamObj, "drm_system"));
                streamData.setRecordableAllowed(streamObj.optBoolean("recordable_allowed", false));
                List<String> bitrateList = new ArrayList<>();
                JSONArray bitrate = streamObj.optJSONArray("bitrate_kbps");
                if (bitrate != null) {
                    for (int y = 0; y < bitrate.length(); y++) {
                        bitrateList.add(Integer.toString(bitrate.optInt(y, -1)));
                    }
                }
                streamData.setBitrates(bitrateList);
                result.add(streamData);
            }
        }
        return result;
    }

    /**
     * Reads a channel's embedded programme guide. The "info" block holds update and range times
     * and the languages. The "programs" array holds the programmes in array order. A null epgObj
     * returns an empty EpgData. The programme list is always set, even when empty.
     */
    private static EpgData parseEPGData(JSONObject epgObj) {
        EpgData epgData = new EpgData();
        if (epgObj == null) {
            return epgData;
        }

        JSONObject infoObj = epgObj.optJSONObject("info");
        if (infoObj != null) {
            epgData.setLastUpdate(infoObj.optLong("last_update", -1));
            epgData.setProgramCount(infoObj.optInt("program_count", -1));
            epgData.setFirstProgramStartDate(infoObj.optLong("first_program_start_time", -1));
            epgData.setLastProgramEndTime(infoObj.optLong("last_program_end_time", -1));
            JSONArray languages = infoObj.optJSONArray("languages");
            List<String> languageList = new ArrayList<>();
            // The language list is set whenever "info" exists, so it is empty rather than unset
            // when "languages" is missing.
            if (languages != null) {
                for (int i = 0; i < languages.length(); i++) {
                    languageList.add(languages.optString(i, ""));
                }
            }
            epgData.setLanguages(languageList);
        }

        List<ProgramData> programDataList = new ArrayList<>();
        JSONArray programs = epgObj.optJSONArray("programs");
        if (programs != null) {
            for (int i = 0; i < programs.length(); i++) {
                JSONObject programObj = programs.optJSONObject(i);
                ProgramData programData = new ProgramData();
                programData.setName(optString(programObj, "name"));
                programData.setDescription(optString(programObj, "description"));
                programData.setStartTime(programObj.optLong("start_time", -1));
                programData.setEndTime(programObj.optLong("end_time", -1));
                programData.setPinProtected(programObj.optBoolean("pin_protected", false));
                programData.setAdult(programObj.optBoolean("is_adult", false));
                programData.setRatingAge(programObj.optInt("rating_age", -1));

                // The recordable and timeshift windows are set only when their objects exist;
                // missing bounds fall back to -1.
                JSONObject recordableObj = programObj.optJSONObject("recordable");
                if (recordableObj != null) {
                    programData.setRecordableFrom(recordableObj.optLong("from", -1));
                    programData.setRecordableTo(recordableObj.optLong("to", -1));
                }

                JSONObject timeshiftObj = programObj.optJSONObject("timeshift");
                if (timeshiftObj != null) {
                    programData.setTimeShiftFrom(timeshiftObj.optLong("from", -1));
                    programData.setTimeShiftTo(timeshiftObj.optLong("to", -1));
                }

                JSONArray images = programObj.optJSONArray("images");
                if (images != null) {
                    programData.setImagesList(parseImages(images));
                }

                programDataList.add(programData);
            }
        }

        epgData.setProgramData(programDataList);
        return epgData;
    }


    /**
     * One response can carry several independent sections under "data": added, updated and deleted
     * recordings, storage space, the recording listing, id lists, profiles and tags. Each is
     * parsed only when present, so a result may hold any mix of them and leave the rest unset.
     */
    public static RecordingsData parseRecordingsData(JSONObject jObj) {
        RecordingsData result = new RecordingsData();
        if (jObj == null) {
            return result;
        }
        JSONObject recordingData;
        parseGenericData(jObj, result);

        JSONObject data = jObj.optJSONObject("data");
        if (data != null) {

            // Added and updated recordings share the full recording shape parsed by
            // parseRecordingData.
            JSONObject addedRecording = data.optJSONObject("npvr_recording_added");
            if (addedRecording != null) {
                result.setAddedRecordingData(parseRecordingData(addedRecording));
            }

            JSONObject updatedRecording = data.optJSONObject("npvr_recording_updated");
            if (updatedRecording != null) {
                result.setUpdatedRecordingData(parseRecordingData(updatedRecording));
            }
            // Each deletion entry reports a flag and the affected id, defaulting to false and -1.
            // Non-object entries are skipped.
            JSONArray deletedRecordings = data.optJSONArray("npvr_recordings_deleted");
            if (deletedRecordings != null) {
                List<RecordingDeleteData> recordingDeleteDataList = new ArrayList<>();
                for (int i = 0; i < deletedRecordings.length(); i++) {
                    JSONObject deletedRecording = deletedRecordings.optJSONObject(i);
                    if (deletedRecording != null) {
                        RecordingDeleteData recordingDeleteData = new RecordingDeleteData();
                        recordingDeleteData.setDeleted(deletedRecording.optBoolean("deleted", false));
                        recordingDeleteData.setNPVRRecordingId(deletedRecording.optInt("npvr_recording_id", -1));
                        recordingDeleteDataList.add(recordingDeleteData);
                    }
                }
                result.setDeletedRecordingsData(recordingDeleteDataList);
            }

            JSONObject space = data.optJSONObject("npvr_space");
            if (space != null) {
                JSONObject total = space.optJSONObject("total");
                if (total != null) {
                    result.setRecordingTotalSpace(parseSpaceData(total));
                }
                JSONArray breakdown = space.optJSONArray("breakdown");
                List<RecordingSpaceData> breakdownList = new ArrayList<>();
                if (breakdown != null) {
                    for (int i = 0; i < breakdown.length(); i++) {
                        // Every element goes to parseSpaceData, which returns an empty
                        // RecordingSpaceData for a non-object. The breakdown list therefore keeps
                        // one entry per JSON element, in the same order.
                        breakdownList.add(parseSpaceData(breakdown.optJSONObject(i)));
                    }
                }
                // The breakdown list is set whenever "npvr_space" exists, so it is empty rather
                // than unset when "breakdown" is missing.
                result.setRecordingSpaceBreakdown(breakdownList);
            }

            recordingData = data.optJSONObject("npvr_recordings");
            if (recordingData != null) {
                JSONObject totals = recordingData.optJSONObject("totals");
                if (totals != null) {
                    // The total count comes from "totals" and falls back to -1. It can differ from
                    // the number of recordings in this page.
                    result.setTotalRecordingsCount(totals.optInt("count", -1));
                }
                JSONArray recordings = recordingData.optJSONArray("recordings");
                if (recordings != null) {
                    List<RecordingData> recordingsList = new ArrayList<>();
                    for (int i = 0; i < recordings.length(); i++) {
                        JSONObject recordingJObj = recordings.optJSONObject(i);
                        if (recordingJObj != null) {
                            recordingsList.add(parseRecordingData(recordingJObj));
                        }
                    }
                    result.setRecordings(recordingsList);
                }
            }
            JSONArray recordingIds = data.optJSONArray("recordings_ids");
            if (recordingIds != null) {
                // Ids go into an int array of the JSON length. Unreadable entries become -1, so
                // [12,"x"] gives {12,-1}.
                int[] rIds = new int[recordingIds.length()];
                for (int i = 0; i < recordingIds.length(); i++) {
                    rIds[i] = recordingIds.optInt(i, -1);
                }
                result.setRecordingIds(rIds);
            }
            JSONArray profiles = data.optJSONArray("npvr_profiles");
            if (profiles != null) {
                result.setRecordingProfiles(parseRecordingProfileData(profiles));
            }
            JSONObject tags = data.optJSONObject("npvr_tags");
            if (tags != null) {
                result.setRecordingTags(parseRecordingTags(tags));
            }

        }
        return result;
    }


    /**
     * Reads a news response: unread and total counts, the list of news ids, and the news items.
     * Each part is set only when its JSON member exists. Counts, ids and times fall back to -1.
     */
    public static NewsData parseNews(JSONObject jObj) {
        NewsData result = new NewsData();

        if (jObj == null) {
            return result;
        }

        parseGenericData(jObj, result);

        JSONObject data = jObj.optJSONObject("data");
        if (data != null) {
            JSONObject count = data.optJSONObject("count");
            if (count != null) {
                result.setTotalCount(count.optInt("total", -1));
                result.setUnreadCount(count.optInt("unread", -1));
            }

            List<Integer> newsIdList = new ArrayList<>();
            JSONArray newsIds = data.optJSONArray("news_ids");
            if (newsIds != null) {
                for (int i = 0; i < newsIds.length(); i++) {
                    // Ids keep their JSON order, and an unreadable entry is stored as -1 rather
                    // than skipped.
                    newsIdList.add(newsIds.optInt(i, -1));
                }
                result.setNewsIds(newsIdList);
            }

            List<NewsItemData> newsItemDataList = new ArrayList<>();

            JSONArray news = data.optJSONArray("news");
            if (news != null) {
                for (int i = 0; i < news.length(); i++) {
                    NewsItemData newsItemData = new NewsItemData();
                    JSONObject newsObj = news.optJSONObject(i);

                    // Non-object entries are skipped, so the item list can be shorter than the
                    // JSON array.
                    if (newsObj != null) {
                        newsItemData.setId(newsObj.optInt("id", -1));
                        newsItemData.setTitle(optString(newsObj, "title"));
                        newsItemData.setIntro(optString(newsObj, "intro"));
                        newsItemData.setBody(optString(newsObj, "body"));
                        newsItemData.setPublished(newsObj.optLong("published", -1));
                        newsItemData.setReadStamp(newsObj.optLong("read_stamp", -1));
                        newsItemDataList.add(newsItemData);
                    }
                }
                result.setNewsItemData(newsItemDataList);
            }
        }

        return result;
    }


    /**
     * Converts one storage block, either the total or a breakdown entry. A null input returns an
     * empty object, which keeps breakdown positions aligned.
     */
    private static RecordingSpaceData parseSpaceData(JSONObject spaceData) {
        RecordingSpaceData recordingSpaceData = new RecordingSpaceData();
        if (spaceData == null) {
            return recordingSpaceData;
        }

        JSONObject maxRetention = spaceData.optJSONObject("max_retention");
        if (maxRetention != null) {
            recordingSpaceData.setMaxRetentionDescription(optString(maxRetention, "human"));
            recordingSpaceData.setMaxRetentionHours(maxRetention.optInt("hours", -1));
        }
        JSONObject size = spaceData.optJSONObject("size");
        if (size != null) {
            recordingSpaceData.setHoursTotal(size.optInt("hours_total", -1));
            // The free hours are read as text and converted to a float, so fractional values
            // survive. For example, 12.5 gives "12.5" and then 12.5f, and an absent key gives "-1"
            // and then -1.0f.
            recordingSpaceData.setHoursFree(Float.valueOf(size.optString("hours_free", String.valueOf(-1))));
        }
        JSONArray expWindows = spaceData.optJSONArray("expiration_windows");
        if (expWindows != null) {
            recordingSpaceData.setExpirationWindows(parseExpirationWindows(expWindows));
        }
        return recordingSpaceData;
    }

    /**
     * Converts expiration windows into their description, hours and freed hours, with -1 for
     * missing numbers. windows must not be null, which the only caller checks.
     */
    private static List<ExpirationWindowData> parseExpirationWindows(JSONArray windows) {
        List<ExpirationWindowData> result = new ArrayList<>();
        for (int i = 0; i < windows.length(); i++) {
            JSONObject window = windows.optJSONObject(i);
            ExpirationWindowData expWData = new ExpirationWindowData();
            expWData.setWindowDescription(optString(window, "human"));
            expWData.setWindowHours(window.optInt("hours", -1));
            expWData.setWindowHoursFreed(window.optInt("hours_freed", -1));
            result.add(expWData);
        }
        return result;
    }

    /**
     * Converts recording tags into text and an editable flag; editable defaults to false. A null
     * array gives an empty list, which parseRecordingData relies on.
     */
    private static List<TagData> parseTagsData(JSONArray tagsArray) {
        List<TagData> tagList = new ArrayList<>();
        if (tagsArray == null) {
            return tagList;
        }

        for (int i = 0; i < tagsArray.length(); i++) {
            TagData tagData = new TagData();
            JSONObject tagObj = tagsArray.optJSONObject(i);
            tagData.setTag(optString(tagObj, "tag"));
            tagData.setEditable(tagObj.optBoolean("editable"));
            tagList.add(tagData);
        }
        return tagList;
    }

    /**
     * Builds one recording from its channel, EPG, recording-window, expiration and playback
     * sections, each read only when present. It is used for added, updated and listed recordings
     * alike. A null input returns an empty RecordingData.
     */
    private static RecordingData parseRecordingData(JSONObject recording) {
        RecordingData result = new RecordingData();
        if (recording == null) {
            return result;
        }

        result.setId(recording.optInt("id", -1));

        JSONObject channel = recording.optJSONObject("channel");
        if (channel != null) {
            result.setChannelId(channel.optInt("id", -1));
            result.setChannelName(optString(channel, "name"));
        }
        JSONObject epg = recording.optJSONObject("epg");
        if (epg != null) {
            result.setEpgName(optString(epg, "name"));
            result.setEpgDescription(optString(epg, "description"));
            result.setEpgStartTime(epg.optLong("start_time", -1));
            result.setEpgEndTime(epg.optLong("end_time", -1));
            result.setEpgRatingAge(epg.optInt("rating_age", -1));
        }
        JSONObject recordingData = recording.optJSONObject("recording");
        if (recordingData != null) {
            result.setRecordingStartTime(recordingData.optLong("start_time", -1));
            result.setRecordingEndTime(recordingData.optLong("end_time", -1));
            result.setRecordingAvailableFrom(recordingData.optLong("available_from", -1));
            result.setRemovedFromEpgTime(recordingData.optLong("removed_from_epg_time", -1));
            result.setError(optString(recordingData, "error"));
            result.setPinProtected(recordingData.optBoolean("pin_protected"));
            result.setIsAdult(recordingData.optBoolean("is_adult"));
        }
        JSONObject expiration = recording.optJSONObject("expiration");
        if (expiration != null) {
            // These two reads have no explicit fallback, so an absent expiration time or retention
            // gives 0 rather than -1.
            result.setExpirationTime(expiration.optLong("expiration_time"));
            result.setDesiredRetentionSeconds(expiration.optInt("desired_retention_seconds"));
        }
        JSONObject playbackStatus = recording.optJSONObject("last_playback_status");
        if (playbackStatus != null) {
            result.setConsiderWatched(playbackStatus.optBoolean("consider_watched"));
            result.setPositionSeconds(playbackStatus.optInt("position_seconds", -1));
        }
        // Images and tags are always set. Both helpers accept the null that optJSONArray returns
        // for a missing key and turn it into an empty list.
        result.setImages(parseImages(recording.optJSONArray("images")));
        result.setTags(parseTagsData(recording.optJSONArray("tags")));
        return result;
    }


    /**
     * Converts the available recording profiles, each with an id, a name, a retention period and
     * editable/default flags. Both flags default to false. A null array gives an empty list.
     */
    private static List<RecordingProfileData> parseRecordingProfileData(JSONArray profiles) {
        List<RecordingProfileData> result = new ArrayList<>();
        if (profiles == null) {
            return result;
        }

        for (int i = 0; i < profiles.length(); i++) {
            RecordingProfileData recordingProfileData = new RecordingProfileData();
            JSONObject profileObj = profiles.optJSONObject(i);
            recordingProfileData.setId(profileObj.optInt("id", -1));
            recordingProfileData.setName(optString(profileObj, "name"));

            JSONObject retention = profileObj.optJSONObject("desired_retention");
            // A missing "desired_retention" is replaced by an empty object, so the reads below
            // still run and give -1 hours and "" as description without a separate branch.
            if (retention == null) {
                retention = new JSONObject();
            }
            recordingProfileData.setRetentionHours(retention.optInt("hours", -1));
            recordingProfileData.setRetentionDescription(optString(retention, "human"));
            recordingProfileData.setEditable(profileObj.optBoolean("editable"));
            recordingProfileData.setDefault(profileObj.optBoolean("is_default"));
            result.add(recordingProfileData);
        }
        return result;
    }

    /**
     * Reads the tag limits (characters per tag, validation pattern, total and per-recording
     * counts), which fall back to -1 or "", and the currently active tags. Each part is set only
     * when its JSON member exists.
     */
    private static RecordingTagsData parseRecordingTags(JSONObject tags) {
        RecordingTagsData recordingTagsData = new RecordingTagsData();
        if (tags == null) {
            return recordingTagsData;
        }

        JSONObject limits = tags.optJSONObject("limits");
        if (limits != null) {
            JSONObject tagLimit = limits.optJSONObject("tag");
            if (tagLimit != null) {
                recordingTagsData.setMaxChars(tagLimit.optInt("max_chars", -1));
                recordingTagsData.setValidationRegex(optString(tagLimit, "validation_regex"));
            }

            JSONObject countLimit = limits.optJSONObject("count");
            if (countLimit != null) {
                recordingTagsData.setMaxTotalCount(countLimit.optInt("total", -1));
                recordingTagsData.setMaxRecordingCount(countLimit.optInt("recording", -1));
            }
        }
        JSONArray activeTags = tags.optJSONArray("active_tags");
        if (activeTags != null) {
            recordingTagsData.setActiveTags(parseTagsData(activeTags));
        }
        return recordingTagsData;
    }


    /**
     * Reads a purchase result: the expiration value as an int, with -1 when absent, and the
     * purchased assets through parseAssets. Both are read only when "data" is an object.
     */
    public static PurchaseData parsePurchaseData(JSONObject jObj) {
        PurchaseData result = new PurchaseData();
        if (jObj == null) {
            return result;
        }



        parseGenericData(jObj, result);

        JSONObject data = jObj.optJSONObject("data");
        if (data != null) {
            result.setExpiration(data.optInt("expiration", -1));
            JSONArray assets = data.optJSONArray("assets");
            if (assets != null) {
                result.setAssetsData(parseAssets(assets));
            }

        }
        return result;
    }


    /**
     * Returns "" both for an absent key and for an explicit JSON null, so callers never receive
     * that null as text; any other value comes back as its string form. jObj must not be null.
     */
    private static String optString(JSONObject jObj, String key) {
        return jObj.isNull(key) ? "" : jObj.optString(key);
    }

}
