/*
 * Resolves user-visible strings for the library, preferring server-supplied translations over the
 * app's string resources. Login translation sets for several languages are held in a
 * TranslationsData. Choosing a language merges that language's TranslationData into one in-memory
 * key/value table. It also writes every pair, plus the chosen language code under "alpha3", into
 * one private SharedPreferences file. getTranslation maps a string resource id to a translation
 * key through a fixed table, reads the in-memory table (reloading it from preferences when it is
 * empty), and falls back to the resource text when no translation applies.
 */
package com.evvitix.ixonosottlibrary.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.evvitix.ixonosottlibrary.R;
import com.evvitix.ixonosottlibrary.data.TranslationData;
import com.evvitix.ixonosottlibrary.data.TranslationsData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IllegalFormatConversionException;
import java.util.Locale;
import java.util.Map;
import java.util.UnknownFormatConversionException;

public class TranslationUtils {

    /**
     * The one shared instance, created lazily by getInstance with the first context passed in;
     * contexts passed on later calls are ignored.
     */
    private static TranslationUtils sTranslationUtils;
    /**
     * Also used as the SharedPreferences file name, so the translations and the chosen language
     * code live in the same file.
     */
    private String TAG = "TranslationUtils";
    private Context mContext;
    private SharedPreferences mSharedPrefs;
    /**
     * Editor kept for the object's lifetime; storeTranslations and setChosenLanguage both write
     * through it and commit synchronously.
     */
    private SharedPreferences.Editor mSharedPrefsEditor;
    /**
     * Merged key/value translations that getTranslation reads; starts empty and is filled by
     * addTranslations or, lazily, by restoreTranslations.
     */
    private TranslationData mTranslations = new TranslationData();
    /**
     * All downloaded login translation sets; replaced wholesale by addLoginTranslations and
     * consulted by every language lookup below.
     */
    private TranslationsData mLoginTranslations = new TranslationsData();
    /**
     * Alpha-3 code last passed to setChosenLanguage; until that call it is empty, so
     * getChosenLanguageName matches against the empty string.
     */
    private String mCurrentLoginLanguage = "";

    /**
     * Maps each string resource id to the key under which the server sends its translation; ids
     * not listed here always resolve to their resource text in getTranslation. Several keys differ
     * from the resource names, e.g. R.string.menu looks up "main_menu_title" and R.string.selected
     * looks up "recordings_selected_recordings_format".
     */
    private final HashMap<Integer, String> TRANSLATIONS_MAP = new HashMap<Integer, String>() {{
        // login related texts
        put(R.string.login_submit, "login_submit_text");
        put(R.string.username, "login_username");
        put(R.string.password, "login_password");
        put(R.string.remember_me, "login_remember_me");
        put(R.string.forgot_password, "login_forgot_password");
        put(R.string.login_failed, "login_failed_text");
        put(R.string.smart_lock_disabled, "smart_lock_disabled");
        put(R.string.login_empty_username_or_password, "login_empty_username_or_password");
        put(R.string.login_info_text, "login_info_text");
        put(R.string.optional_footer, "login_optional_footer");
        put(R.string.registration_title, "login_registration_title");
        put(R.string.registration_url, "login_registration_url");
        put(R.string.backend_unreachable, "login_error_backend_unreachable");

        // Reset password related texts
        put(R.string.reset_pin_password_button_send, "reset_pin_password_button_send");
        put(R.string.reset_pin_password_button_reset, "reset_pin_password_button_reset");
        put(R.string.reset_pin_password_button_cancel, "reset_pin_password_button_cancel");
        put(R.string.reset_pin_password_username, "reset_pin_password_username");
        put(R.string.reset_password_send_info_text, "reset_password_send_info_text");
        put(R.string.reset_password_title_text, "reset_password_title_text");
        put(R.string.reset_password_message_text, "reset_password_message_text");
        put(R.string.reset_password_info_text, "reset_password_info_text");
        put(R.string.reset_password_token, "reset_password_token");
        put(R.string.reset_password_new_password, "reset_password_new_password");
        put(R.string.reset_password_confirm_password, "reset_password_confirm_password");
        put(R.string.reset_password_success_text, "reset_password_success_text");
        put(R.string.reset_password_not_equal_text, "reset_password_not_equal_text");
        put(R.string.reset_password_resend_token_title_text, "reset_password_resend_token_title_text");
        put(R.string.reset_password_resend_token_message_text, "reset_password_resend_token_message_text");
        put(R.string.reset_password_resend_token_dialog_title, "resend_token_password_confirmation_dialog_title");

        // Reset pin related texts
        put(R.string.reset_pin_title_text, "reset_pin_title_text");
        put(R.string.reset_pin_message_text, "reset_pin_message_text");
        put(R.string.reset_pin_info_text, "reset_pin_info_text");
        put(R.string.reset_pin_reset_token_text, "reset_pin_reset_token_text");
        put(R.string.reset_pin_new_pin_text, "reset_pin_new_pin_text");
        put(R.string.reset_pin_confirm_pin_text, "reset_pin_confirm_pin_text");
        put(R.string.reset_pin_success_text, "reset_pin_success_text");
        put(R.string.reset_pin_not_equal_text, "reset_pin_not_equal_text");
        put(R.string.reset_pin_resend_token_title_text, "reset_pin_resend_token_title_text");
        put(R.string.reset_pin_resend_token_message_text, "reset_pin_resend_token_message_text");
        put(R.string.reset_pin_resend_token_dialog_title, "resend_token_pin_confirmation_dialog_title");

        // Device dialogs related texts
        put(R.string.add_button_ok, "add_button_ok");
        put(R.string.add_button_cancel, "add_button_cancel");
        put(R.string.swap_button_ok, "swap_button_ok");
        put(R.string.swap_button_cancel, "swap_button_cancel");
        put(R.string.device_free_button_ok, "devicefree_button_ok");
        put(R.string.device_free_button_cancel, "devicefree_button_cancel");
        put(R.string.swap_button_remove_device, "swap_button_remove_device");
        put(R.string.login_placeholder_text_pin, "login_placeholdertext_pin");
        put(R.string.swap_text_allowed_to_swap_in_time, "swap_allowed_swap_time_text");
        put(R.string.swap_text_select_device_to_swap, "swap_text_select_device_to_swap");
        put(R.string.swap_device_added_and_last_time, "swap_device_added_and_last_time_text");
        put(R.string.device_free_remove_device_text, "device_remove_device_text");
        put(R.string.device_swap_device_swap_text, "deviceswap_device_swap_text");
        put(R.string.device_user_and_model, "device_user_and_model");

        // language picker text
        put(R.string.language_picker_title_text, "language_picker_title_text");
        put(R.string.language_picker_button_positive, "language_picker_button_positive");
        put(R.string.language_picker_button_negative, "language_picker_button_negative");

        // location services texts
        put(R.string.login_location_service_are_disabled, "login_location_service_are_disabled");
        put(R.string.login_location_services_must_be_enabled, "login_location_services_must_be_enabled");

        // Ask user for update dialog
        put(R.string.alert_dialog_app_update_title, "alert_dialog_app_update_title");
        put(R.string.alert_dialog_app_update_message, "alert_dialog_app_update_message");
        put(R.string.alert_dialog_app_update_button_text, "alert_dialog_app_update_button_text");
        put(R.string.alert_dialog_app_dismiss_button_text, "alert_dialog_app_dismiss_button_text");

        // Action related texts
        put(R.string.epg_action, "epg_action_title");
        put(R.string.now_button, "epg_now_button_text");
        put(R.string.now_next_action, "now_and_next_action_title");
        put(R.string.channel_up_action, "live_channel_channel_up_action_title");
        put(R.string.channel_down_action, "live_channel_channel_down_action_title");
        put(R.string.play_live_action, "program_details_play_live_action_title");
        put(R.string.play_from_start_action, "program_details_play_from_start_action_title");
        put(R.string.play_from_bookmark_action, "program_details_play_from_bookmark_action_title");
        put(R.string.record_programme_action, "program_details_record_programme_action_title");
        put(R.string.delete_recording_action, "program_details_delete_recording_action_title");
        put(R.string.add_to_watchlist_action, "vod_details_add_to_watchlist_action_title");
        put(R.string.remove_from_watchlist_action, "vod_details_remove_from_watchlist_action_title");
        put(R.string.vod_drawer_action, "vod_filter_menu_action_title");

        // Menu related texts
        put(R.string.menu, "main_menu_title");
        put(R.string.tv_guide_menu, "main_menu_tv_guide_title");
        put(R.string.on_demand_menu, "main_menu_on_demand_title");
        put(R.string.recordings_menu, "main_menu_recordings_title");
        put(R.string.settings_menu, "main_menu_settings_title");
        put(R.string.news_menu, "main_menu_news_title");
        put(R.string.sign_out_menu, "main_menu_sign_out_title");
        put(R.string.shop_menu, "main_menu_shop_title");

        // program related texts
        put(R.string.no_programme, "now_and_next_no_programme_text");
        put(R.string.live_channel, "live_channel_page_title");
        put(R.string.now_next, "now_and_next_bar_title");

        // recording related text and formats
        put(R.string.recorded_programs, "recordings_recorded_programs_tab_title");
        put(R.string.scheduled_programs, "recordings_scheduled_programs_tab_title");
        put(R.string.no_recording_info, "recordings_no_recording_text");
        put(R.string.recording_space, "recordings_recording_space_format");
        put(R.string.selected, "recordings_selected_recordings_format");

        // settings
        put(R.string.settings_terms_conditions_title, "settings_terms_conditions_title");
        put(R.string.settings_terms_conditions_content, "settings_terms_conditions_content");
        put(R.string.settings_privacy_policy_title, "settings_privacy_policy_title");
        put(R.string.settings_privacy_policy_content, "settings_privacy_policy_content");
        put(R.string.settings_web_settings_link_title, "settings_web_settings_link_title");
        put(R.string.settings_web_settings_link_url, "settings_web_settings_link_url");
        put(R.string.settings_device_swap_title, "settings_device_swap_title");
        put(R.string.settings_reset_pin, "settings_reset_pin");
        put(R.string.settings_reset_password, "settings_reset_password");
        put(R.string.settings_footer_contact_title, "settings_footer_contact_title");
        put(R.string.settings_footer_contact_email, "settings_footer_contact_email");

        // PIN texts
        put(R.string.pin_enter_pin, "pin_enter_pin");
        put(R.string.pin_0, "pin_0");
        put(R.string.pin_1, "pin_1");
        put(R.string.pin_2, "pin_2");
        put(R.string.pin_3, "pin_3");
        put(R.string.pin_4, "pin_4");
        put(R.string.pin_5, "pin_5");
        put(R.string.pin_6, "pin_6");
        put(R.string.pin_7, "pin_7");
        put(R.string.pin_8, "pin_8");
        put(R.string.pin_9, "pin_9");

        // Caption View
        put(R.string.captionview_title_text, "captionview_title_text");
        put(R.string.captionview_header_subtitles, "captionview_header_subtitles");
        put(R.string.captionview_text_subtitles_off, "captionview_text_subtitles_off");
        put(R.string.captionview_button_done, "captionview_button_done");

        // VOD related text and format
        put(R.string.actors, "vod_details_actors_text");
        put(R.string.director, "vod_details_director_text");
        put(R.string.libraries, "vod_header_libraries_text");
        put(R.string.rentals, "vod_header_rentals_text");
        put(R.string.history, "vod_header_rentals_history_text");
        put(R.string.watchlist, "vod_header_watchlist_text");
        put(R.string.vod_search, "vod_topnavigation_title_text");
        put(R.string.vod_see_all, "vod_header_see_all_text");
        put(R.string.vod_watchlist_item_added, "vod_detail_watchlist_item_added_text");
        put(R.string.vod_watchlist_item_removed, "vod_detail_watchlist_item_removed_text");
        put(R.string.vod_series_header_season, "vod_series_season_header");
        put(R.string.vod_details_button_rent, "vod_details_rent_button_label");
        put(R.string.vod_search_no_results, "vod_search_no_results");

        // Authentication code texts
        put(R.string.authentication_code_hint, "pin_placeholder_text");
        put(R.string.enter_authentication_code, "vodpin_title_text");
        put(R.string.authentication_button_text, "vodpin_button_done");

        // weekdays
        put(R.string.weekday_monday, "general_weekday_monday");
        put(R.string.weekday_tuesday, "general_weekday_tuesday");
        put(R.string.weekday_wednesday, "general_weekday_wednesday");
        put(R.string.weekday_thursday, "general_weekday_thursday");
        put(R.string.weekday_friday, "general_weekday_friday");
        put(R.string.weekday_saturday, "general_weekday_saturday");
        put(R.string.weekday_sunday, "general_weekday_sunday");

        // durations
        put(R.string.duration_days, "program_details_days_format");
        put(R.string.duration_hours, "program_details_hours_format");
        put(R.string.duration_minutes, "program_details_minutes_format");
        put(R.string.duration_seconds, "program_details_seconds_format");
        put(R.string.duration_hours_minutes, "program_details_hours_minutes_format");
        put(R.string.duration_hours_minutes_seconds, "video_seek_bar_time_format");
        // time
        put(R.string.time_format, "general_time_format");
        // dates
        put(R.string.date_format_short, "general_date_format_short");
        put(R.string.date_format_long, "general_date_format_long");
        put(R.string.date_format_year, "general_date_format_year");

        // errors
        put(R.string.general_error, "general_error");
        put(R.string.error_video_not_playable, "error_video_not_playable_description");
        put(R.string.error_empty_pin, "error_empty_pin");
        put(R.string.error_wrong_pin, "error_wrong_pin");
        put(R.string.error_select_device_to_swap, "error_select_device_to_swap");
        put(R.string.error_security_compromised, "security_compromised_text");
        put(R.string.error_chromecast_cannot_play_stream, "chromecast_cannot_play_stream");

        // runtime permissions
        put(R.string.permission_required_button_ok, "permission_required_button_ok");
        put(R.string.access_fine_location_required, "access_fine_location_required");
    }};

    private TranslationUtils(Context context) {
        // Only the application context is kept, so the long-lived singleton does not hold on to an
        // activity passed in by a caller.
        mContext = context.getApplicationContext();
        // Set up the preferences
        mSharedPrefs = mContext.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        mSharedPrefsEditor = mSharedPrefs.edit();
    }

    public static TranslationUtils getInstance(Context context){
        if (sTranslationUtils == null) {
            sTranslationUtils = new TranslationUtils(context);
        }
        return sTranslationUtils;
    }

    public void addLoginTranslations(TranslationsData translations){
        // The new set is assigned before the language choice below, because setChosenLanguage
        // reads the chosen translation from this field.
        mLoginTranslations = translations;
        /*
         * Without a stored device uuid, the system language is used if it is supported,
         * otherwise the current chosen language is kept.
         */
        SettingUtils.Configuration config = SettingUtils.restoredConfiguration(mContext);
        if (TextUtils.isEmpty(config.mUuid)) {
            // getISO3Language gives a three-letter code such as "eng" or "fin", the same form as
            // the codes stored under "alpha3".
            String langCode = Locale.getDefault().getISO3Language();
            if (mLoginTranslations.isSupportedLanguage(langCode)) {
                setChosenLanguage(langCode);
            } else {
                // Re-applying the stored choice (or the set's own default when nothing is stored)
                // still merges and persists that language's translations from the newly supplied
                // set.
                setChosenLanguage(getChosenLanguage());
            }
        } else {
            // With a device uuid present, the earlier choice is kept regardless of the system
            // language.
            setChosenLanguage(getChosenLanguage());
        }
    }

    /**
     * Switches the active language: it records the code, tells the login set which language is
     * chosen, merges and persists that language's translations, then stores the code so
     * getChosenLanguage returns it in later runs.
     */
    public void setChosenLanguage(String chosenLanguage) {
        mCurrentLoginLanguage = chosenLanguage;
        mLoginTranslations.setChosenLanguage(chosenLanguage);
        // If getChosenLoginTranslation returns null, addTranslations skips it and only the
        // language code gets saved.
        addTranslations(mLoginTranslations.getChosenLoginTranslation());
        // store the chosen language in preferences
        mSharedPrefsEditor.putString("alpha3", chosenLanguage).commit();
    }

    /**
     * Returns the locale string of the chosen login translation, or an empty string when no
     * translation is chosen.
     */
    public String getChosenLocale() {
        TranslationData chosen = mLoginTranslations.getChosenLoginTranslation();
        return chosen != null ? chosen.getLocale() : "";
    }

    public String getChosenLanguage() {
        // The stored choice wins; the login set's own chosen language is only the fallback when
        // nothing was ever stored under "alpha3".
        return mSharedPrefs.getString("alpha3", mLoginTranslations.getChosenLanguage());
    }

    /**
     * Returns the chosen translation's emoji flag code, or an empty string when the login set has
     * no chosen translation.
     */
    public String getChosenLanguageFlag() {
        String emoji = "";
        if (mLoginTranslations.getChosenLoginTranslation() != null)
            emoji = mLoginTranslations.getChosenLoginTranslation().getEmojiFlagCode();
        return emoji;
    }

    /**
     * Looks the name up by mCurrentLoginLanguage, the code set in this session, not by the stored
     * preference. The first set whose alpha-3 code matches wins, and "" is returned when none
     * matches.
     */
    public String getChosenLanguageName() {
        String languageName = "";
        for (TranslationData data : mLoginTranslations.getLoginTranslations()) {
            if (data.getAlpha3().equals(mCurrentLoginLanguage)) {
                languageName = data.getName();
                break;
            }
        }
        return languageName;
    }

    /**
     * Same linear search as getChosenLanguageName, but for any given alpha-3 code; an unknown code
     * gives an empty name.
     */
    public String getLanguageName(String language) {
        String languageName = "";
        for (TranslationData data : mLoginTranslations.getLoginTranslations()) {
            if (data.getAlpha3().equals(language)) {
                languageName = data.getName();
                break;
            }
        }
        return languageName;
    }

    /**
     * Wraps the stored choice in a list of zero or one element; a null or empty code yields an
     * empty list.
     */
    public ArrayList<String> getChosenLanguages() {
        ArrayList<String> languageSettings = new ArrayList<>();
        String language = getChosenLanguage();
        if (!TextUtils.isEmpty(language)) {
            languageSettings.add(language);
        }
        return languageSettings;
    }

    public ArrayList<String> getLoginLanguages() {
        return mLoginTranslations.getLoginLanguages();
    }

    /**
     * Persists first, then merges into the in-memory table, so a later restore sees the same
     * pairs; a null set is ignored.
     */
    public void addTranslations(TranslationData translations) {
        if (translations != null) {
            storeTranslations(translations);
            mTranslations.addTranslations(translations.getTranslations());
        }
    }

    /**
     * Resource text for the id, or "" when the id is not a string resource, because getText with a
     * default value returns the default instead of throwing.
     */
    public String getDefaultTranslation(int resourceId) {
        return mContext.getResources().getText(resourceId, "").toString();
    }

    /**
     * Resolution order, e.g. for R.string.username: the table maps it to "login_username". A
     * loaded value such as "Name" is returned as is. A value equal to the key itself, or a null
     * value, gives "". A missing key gives the resource text, and so do an unmapped id and a table
     * that is still empty.
     */
    public String getTranslation(int resourceId) {
        // The default is read first because most fallback paths return it.
        String defaultValue = getDefaultTranslation(resourceId);
        // Try to restore translations, if missing.
        if (mTranslations.getTranslations().size() == 0) {
            // A fresh instance starts with an empty table, so translations persisted in an earlier
            // run are reloaded here; every stored pair, the "alpha3" entry included, goes into the
            // table.
            restoreTranslations();
        }
        // Use current language if there are translations, and if it exists, otherwise return defaultValue.
        if (mTranslations.getTranslations().size() > 0) {
            if (TRANSLATIONS_MAP.containsKey(resourceId)) {
                // A mapping exists, look up the translation by its key.
                String key = TRANSLATIONS_MAP.get(resourceId);
                if (mTranslations.hasTranslation(key)) {
                    // There is a translation for the current language.
                    String translation = mTranslations.getTranslation(key);
                    if (translation != null) {
                        // A value identical to its key is treated as untranslated and shown as
                        // empty text rather than as the raw key.
                        if(translation.equals(key)) {
                            LogUtils.e(TAG, "No translation (key == value) for key: " + key);
                            return "";
                        }
                        else
                            return translation;
                    } else {
                        LogUtils.e(TAG, "Empty (null) translation for key: " + key);
                        return "";
                    }
                } else {
                    // The translation is missing, use the default value.
                    LogUtils.e(TAG, "Missing translation for key: " + key);
                    return defaultValue;
                }
            } else {
                // The translation mapping does not exist
                LogUtils.e(TAG, "Missing translation mapping for value: " + defaultValue);
            }
        }
        // Reached when the table is still empty after restoring, or when the resource id has no
        // entry in TRANSLATIONS_MAP.
        return defaultValue;
    }

    /**
     * Formats the resolved text with args; a format of "%d of %d" with args 3 and 10 gives "3 of
     * 10", and an empty translation formats to "". Only illegal or unknown conversions are caught,
     * and then the unformatted text is returned.
     */
    public String getTranslation(int resourceId, Object... args) {
        String translation = getTranslation(resourceId);
        try {
            return String.format(translation, args);
        } catch (IllegalFormatConversionException ifce) {
            LogUtils.e(TAG, "Illegal translation format: " + translation);
            return translation;
        } catch (UnknownFormatConversionException ufce) {
            LogUtils.e(TAG, "Unknown translation format: " + translation);
            return translation;
        }
    }

    // private methods

    private void storeTranslations(TranslationData translations) {
        // Each pair is written under its own translation key, in the same file as "alpha3", and
        // all are saved by one commit after the loop.
        for (Map.Entry<String, String> entry : translations.getTranslations().entrySet()) {
            mSharedPrefsEditor.putString(entry.getKey(), entry.getValue());
        }
        mSharedPrefsEditor.commit();
    }

    /**
     * Copies every stored entry into the in-memory table, turning values of any stored type into
     * strings with toString.
     */
    private void restoreTranslations() {
        HashMap<String, String> translations = new HashMap<> ();
        for (Map.Entry<String, ?> entry : mSharedPrefs.getAll().entrySet()) {
            translations.put(entry.getKey(), entry.getValue().toString());
        }
        mTranslations.addTranslations(translations);
    }
}
