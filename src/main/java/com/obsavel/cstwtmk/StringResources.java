/*
 * Maps each string entry name to an int identifier through static final constants, with no methods
 * or state, in the same layout as DrawableResources. Every value is a compile-time constant,
 * copied into each reading class when that class compiles. Values rise strictly in declaration
 * order from 2131755009 to 2131755857, above every drawable and view id in this document, so a
 * number from this table never matches one from the other two.
 */
package com.obsavel.cstwtmk;

/**
 * Final with only static members; an instance made through the implicit constructor would carry no
 * data.
 */
public final class StringResources {

    /**
     * Starts an unbroken run of 39 values, 2131755009 through 2131755047, that ends at
     * abc_toolbar_collapse_description.
     */
    public static final int abc_action_bar_home_description = 2131755009;

    public static final int abc_action_bar_up_description = 2131755010;

    public static final int abc_action_menu_overflow_description = 2131755011;

    public static final int abc_action_mode_done = 2131755012;

    public static final int abc_activity_chooser_view_see_all = 2131755013;

    public static final int abc_activitychooserview_choose_application = 2131755014;

    public static final int abc_capital_off = 2131755015;

    public static final int abc_capital_on = 2131755016;

    public static final int abc_font_family_body_1_material = 2131755017;

    public static final int abc_font_family_body_2_material = 2131755018;

    public static final int abc_font_family_button_material = 2131755019;

    public static final int abc_font_family_caption_material = 2131755020;

    public static final int abc_font_family_display_1_material = 2131755021;

    public static final int abc_font_family_display_2_material = 2131755022;

    public static final int abc_font_family_display_3_material = 2131755023;

    public static final int abc_font_family_display_4_material = 2131755024;

    public static final int abc_font_family_headline_material = 2131755025;

    public static final int abc_font_family_menu_material = 2131755026;

    public static final int abc_font_family_subhead_material = 2131755027;

    public static final int abc_font_family_title_material = 2131755028;

    public static final int abc_menu_alt_shortcut_label = 2131755029;

    public static final int abc_menu_ctrl_shortcut_label = 2131755030;

    public static final int abc_menu_delete_shortcut_label = 2131755031;

    public static final int abc_menu_enter_shortcut_label = 2131755032;

    public static final int abc_menu_function_shortcut_label = 2131755033;

    public static final int abc_menu_meta_shortcut_label = 2131755034;

    public static final int abc_menu_shift_shortcut_label = 2131755035;

    public static final int abc_menu_space_shortcut_label = 2131755036;

    public static final int abc_menu_sym_shortcut_label = 2131755037;

    public static final int abc_prepend_shortcut_label = 2131755038;

    public static final int abc_search_hint = 2131755039;

    public static final int abc_searchview_description_clear = 2131755040;

    public static final int abc_searchview_description_query = 2131755041;

    public static final int abc_searchview_description_search = 2131755042;

    public static final int abc_searchview_description_submit = 2131755043;

    public static final int abc_searchview_description_voice = 2131755044;

    public static final int abc_shareactionprovider_share_with = 2131755045;

    public static final int abc_shareactionprovider_share_with_application = 2131755046;

    public static final int abc_toolbar_collapse_description = 2131755047;

    /**
     * Breaks the run: 2131755063 follows 2131755047, a gap of 16, and app_name at 2131755068
     * follows after a further 5.
     */
    public static final int alpha_title = 2131755063;

    public static final int app_name = 2131755068;

    public static final int color_title = 2131755128;

    /**
     * Opens a second run of 18 consecutive values, 2131755146 to 2131755163, ending at
     * common_signin_button_text_long.
     */
    public static final int common_google_play_services_enable_button = 2131755146;

    public static final int common_google_play_services_enable_text = 2131755147;

    public static final int common_google_play_services_enable_title = 2131755148;

    public static final int common_google_play_services_install_button = 2131755149;

    public static final int common_google_play_services_install_text = 2131755150;

    public static final int common_google_play_services_install_title = 2131755151;

    public static final int common_google_play_services_notification_channel_name = 2131755152;

    public static final int common_google_play_services_notification_ticker = 2131755153;

    public static final int common_google_play_services_unknown_issue = 2131755154;

    public static final int common_google_play_services_unsupported_text = 2131755155;

    public static final int common_google_play_services_update_button = 2131755156;

    public static final int common_google_play_services_update_text = 2131755157;

    public static final int common_google_play_services_update_title = 2131755158;

    public static final int common_google_play_services_updating_text = 2131755159;

    public static final int common_google_play_services_wear_update_text = 2131755160;

    public static final int common_open_on_phone = 2131755161;

    public static final int common_signin_button_text = 2131755162;

    public static final int common_signin_button_text_long = 2131755163;

    /**
     * The custom_watermark pair is adjacent (2131755180, 2131755181), but default_web_client_id
     * then sits 3 higher and firebase_database_url 186 higher again, at 2131755370.
     */
    public static final int custom_watermark_desc = 2131755180;

    public static final int custom_watermark_title = 2131755181;

    /**
     * Like every field here it is an int, so it holds a numeric identifier only; the text the name
     * refers to is not stored in this class.
     */
    public static final int default_web_client_id = 2131755184;

    public static final int firebase_database_url = 2131755370;

    public static final int gcm_defaultSenderId = 2131755384;

    /**
     * This field and the three after it, through google_storage_bucket, take consecutive values
     * 2131755390 to 2131755393.
     */
    public static final int google_api_key = 2131755390;

    public static final int google_app_id = 2131755391;

    public static final int google_crash_reporting_api_key = 2131755392;

    public static final int google_storage_bucket = 2131755393;

    public static final int image_title = 2131755438;

    public static final int load_more_text = 2131755449;

    public static final int not_support_gif = 2131755566;

    public static final int project_id = 2131755591;

    public static final int search_menu_title = 2131755662;

    public static final int size_title = 2131755748;

    /**
     * state_off and state_on are adjacent, 2131755754 and 2131755755, with state_on one higher;
     * nothing in this class pairs them beyond that ordering.
     */
    public static final int state_off = 2131755754;

    public static final int state_on = 2131755755;

    public static final int status_bar_notification_info_overflow = 2131755756;

    /**
     * The highest value, 2131755857, lies 101 above status_bar_notification_info_overflow; any
     * entry added after it must be larger to keep the ascending order.
     */
    public static final int text_title = 2131755857;

}
