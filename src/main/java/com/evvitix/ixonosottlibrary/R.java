package com.evvitix.ixonosottlibrary;

/**
 * Resource identifiers of the library.
 */
public final class R {

    public static final class drawable {
        public static int ic_launcher = 2131231115;

        private drawable() {
        }
    }

    public static final class string {
        public static int access_fine_location_required = 2131886107;
        public static int actors = 2131886108;
        public static int add_button_cancel = 2131886109;
        public static int add_button_ok = 2131886110;
        public static int add_to_watchlist_action = 2131886111;
        public static int alert_dialog_app_dismiss_button_text = 2131886112;
        public static int alert_dialog_app_update_button_text = 2131886113;
        public static int alert_dialog_app_update_message = 2131886114;
        public static int alert_dialog_app_update_title = 2131886115;
        public static int authentication_button_text = 2131886122;
        public static int authentication_code_hint = 2131886123;
        public static int backend_unreachable = 2131886124;
        public static int captionview_button_done = 2131886138;
        public static int captionview_header_subtitles = 2131886139;
        public static int captionview_text_subtitles_off = 2131886140;
        public static int captionview_title_text = 2131886141;
        public static int cast_action = 2131886142;
        public static int channel_down_action = 2131886187;
        public static int channel_up_action = 2131886188;
        public static int date_format_long = 2131886211;
        public static int date_format_short = 2131886212;
        public static int date_format_year = 2131886213;
        public static int delete_recording_action = 2131886214;
        public static int device_free_button_cancel = 2131886215;
        public static int device_free_button_ok = 2131886216;
        public static int device_free_remove_device_text = 2131886217;
        public static int device_swap_device_swap_text = 2131886218;
        public static int device_user_and_model = 2131886219;
        public static int director = 2131886220;
        public static int duration_days = 2131886221;
        public static int duration_hours = 2131886222;
        public static int duration_hours_minutes = 2131886223;
        public static int duration_hours_minutes_seconds = 2131886224;
        public static int duration_minutes = 2131886225;
        public static int duration_seconds = 2131886226;
        public static int enter_authentication_code = 2131886227;
        public static int epg_action = 2131886228;
        public static int error_chromecast_cannot_play_stream = 2131886230;
        public static int error_empty_pin = 2131886231;
        public static int error_security_compromised = 2131886233;
        public static int error_select_device_to_swap = 2131886234;
        public static int error_video_not_playable = 2131886235;
        public static int error_wrong_pin = 2131886236;
        public static int forgot_password = 2131886293;
        public static int general_error = 2131886294;
        public static int history = 2131886296;
        public static int language_picker_button_negative = 2131886300;
        public static int language_picker_button_positive = 2131886301;
        public static int language_picker_title_text = 2131886302;
        public static int libraries = 2131886303;
        public static int live_channel = 2131886304;
        public static int login_empty_username_or_password = 2131886305;
        public static int login_failed = 2131886306;
        public static int login_info_text = 2131886307;
        public static int login_location_service_are_disabled = 2131886308;
        public static int login_location_services_must_be_enabled = 2131886309;
        public static int login_placeholder_text_pin = 2131886310;
        public static int login_submit = 2131886311;
        public static int menu = 2131886350;
        public static int news_menu = 2131886447;
        public static int no_programme = 2131886448;
        public static int no_recording_info = 2131886449;
        public static int now_button = 2131886450;
        public static int now_next = 2131886451;
        public static int now_next_action = 2131886452;
        public static int on_demand_menu = 2131886453;
        public static int optional_footer = 2131886454;
        public static int password = 2131886455;
        public static int permission_required_button_ok = 2131886461;
        public static int pin_0 = 2131886462;
        public static int pin_1 = 2131886463;
        public static int pin_2 = 2131886464;
        public static int pin_3 = 2131886465;
        public static int pin_4 = 2131886466;
        public static int pin_5 = 2131886467;
        public static int pin_6 = 2131886468;
        public static int pin_7 = 2131886469;
        public static int pin_8 = 2131886470;
        public static int pin_9 = 2131886471;
        public static int pin_enter_pin = 2131886472;
        public static int play_from_bookmark_action = 2131886474;
        public static int play_from_start_action = 2131886475;
        public static int play_live_action = 2131886476;
        public static int record_programme_action = 2131886477;
        public static int recorded_programs = 2131886478;
        public static int recording_space = 2131886479;
        public static int recordings_menu = 2131886480;
        public static int registration_title = 2131886481;
        public static int registration_url = 2131886482;
        public static int remember_me = 2131886483;
        public static int remove_from_watchlist_action = 2131886484;
        public static int rentals = 2131886485;
        public static int reset_password_confirm_password = 2131886486;
        public static int reset_password_info_text = 2131886487;
        public static int reset_password_message_text = 2131886488;
        public static int reset_password_new_password = 2131886489;
        public static int reset_password_not_equal_text = 2131886490;
        public static int reset_password_resend_token_dialog_title = 2131886491;
        public static int reset_password_resend_token_message_text = 2131886492;
        public static int reset_password_resend_token_title_text = 2131886493;
        public static int reset_password_send_info_text = 2131886494;
        public static int reset_password_success_text = 2131886495;
        public static int reset_password_title_text = 2131886496;
        public static int reset_password_token = 2131886497;
        public static int reset_pin_confirm_pin_text = 2131886498;
        public static int reset_pin_info_text = 2131886499;
        public static int reset_pin_message_text = 2131886500;
        public static int reset_pin_new_pin_text = 2131886501;
        public static int reset_pin_not_equal_text = 2131886502;
        public static int reset_pin_password_button_cancel = 2131886503;
        public static int reset_pin_password_button_reset = 2131886504;
        public static int reset_pin_password_button_send = 2131886505;
        public static int reset_pin_password_username = 2131886506;
        public static int reset_pin_resend_token_dialog_title = 2131886507;
        public static int reset_pin_resend_token_message_text = 2131886508;
        public static int reset_pin_resend_token_title_text = 2131886509;
        public static int reset_pin_reset_token_text = 2131886510;
        public static int reset_pin_success_text = 2131886511;
        public static int reset_pin_title_text = 2131886512;
        public static int scheduled_programs = 2131886513;
        public static int selected = 2131886519;
        public static int settings_device_swap_title = 2131886520;
        public static int settings_footer_contact_email = 2131886521;
        public static int settings_footer_contact_title = 2131886522;
        public static int settings_menu = 2131886523;
        public static int settings_privacy_policy_content = 2131886524;
        public static int settings_privacy_policy_title = 2131886525;
        public static int settings_reset_password = 2131886526;
        public static int settings_reset_pin = 2131886527;
        public static int settings_terms_conditions_content = 2131886528;
        public static int settings_terms_conditions_title = 2131886529;
        public static int settings_web_settings_link_title = 2131886530;
        public static int settings_web_settings_link_url = 2131886531;
        public static int shop_menu = 2131886532;
        public static int sign_out_menu = 2131886535;
        public static int smart_lock_disabled = 2131886536;
        public static int swap_button_cancel = 2131886538;
        public static int swap_button_ok = 2131886539;
        public static int swap_button_remove_device = 2131886540;
        public static int swap_device_added_and_last_time = 2131886541;
        public static int swap_text_allowed_to_swap_in_time = 2131886542;
        public static int swap_text_select_device_to_swap = 2131886543;
        public static int time_format = 2131886544;
        public static int tv_guide_menu = 2131886545;
        public static int username = 2131886546;
        public static int vod_details_button_rent = 2131886547;
        public static int vod_drawer_action = 2131886548;
        public static int vod_search = 2131886549;
        public static int vod_search_no_results = 2131886550;
        public static int vod_see_all = 2131886551;
        public static int vod_series_header_season = 2131886552;
        public static int vod_watchlist_item_added = 2131886553;
        public static int vod_watchlist_item_removed = 2131886554;
        public static int watchlist = 2131886555;
        public static int weekday_friday = 2131886557;
        public static int weekday_monday = 2131886558;
        public static int weekday_saturday = 2131886559;
        public static int weekday_sunday = 2131886560;
        public static int weekday_thursday = 2131886561;
        public static int weekday_tuesday = 2131886562;
        public static int weekday_wednesday = 2131886563;

        private string() {
        }
    }

    /**
     * Private constructor, to prevent instantiating.
     */
    private R() {
    }
}
