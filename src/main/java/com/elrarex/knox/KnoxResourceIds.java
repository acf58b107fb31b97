/*
 * Holds integer resource identifiers as compile-time constants. KnoxLicenseStatusReceiver passes
 * the klm_ and err_klm_ values to Context.getString for its toasts and logs. Each value must
 * therefore name a string resource present in the built app, or Resources.NotFoundException is
 * thrown.
 */
package com.elrarex.knox;

public final class KnoxResourceIds {
    /**
     * These values are constant expressions and get inlined into callers, so changing one requires
     * recompiling every class that reads it.
     */
    public static final int abc_action_bar_home_description = 2131820546;
    public static final int abc_action_bar_up_description = 2131820547;
    public static final int abc_action_menu_overflow_description = 2131820548;
    public static final int abc_action_mode_done = 2131820549;
    public static final int abc_activity_chooser_view_see_all = 2131820550;
    public static final int abc_activitychooserview_choose_application = 2131820551;
    public static final int abc_capital_off = 2131820552;
    public static final int abc_capital_on = 2131820553;
    public static final int abc_menu_alt_shortcut_label = 2131820554;
    public static final int abc_menu_ctrl_shortcut_label = 2131820555;
    public static final int abc_menu_delete_shortcut_label = 2131820556;
    public static final int abc_menu_enter_shortcut_label = 2131820557;
    public static final int abc_menu_function_shortcut_label = 2131820558;
    public static final int abc_menu_meta_shortcut_label = 2131820559;
    public static final int abc_menu_shift_shortcut_label = 2131820560;
    public static final int abc_menu_space_shortcut_label = 2131820561;
    public static final int abc_menu_sym_shortcut_label = 2131820562;
    public static final int abc_prepend_shortcut_label = 2131820563;
    public static final int abc_search_hint = 2131820564;
    public static final int abc_searchview_description_clear = 2131820565;
    public static final int abc_searchview_description_query = 2131820566;
    public static final int abc_searchview_description_search = 2131820567;
    public static final int abc_searchview_description_submit = 2131820568;
    public static final int abc_searchview_description_voice = 2131820569;
    public static final int abc_shareactionprovider_share_with = 2131820570;
    public static final int abc_shareactionprovider_share_with_application = 2131820571;
    public static final int abc_toolbar_collapse_description = 2131820572;
    public static final int search_menu_title = 2131821105;
    public static final int status_bar_notification_info_overflow = 2131821138;

    public static final int app_name = 2131820601;
    public static final int common_google_play_services_unknown_issue = 2131820684;

    public static final int err_klm_sig_mismatch = 2131820762;
    public static final int err_klm_ver_code_mismatch = 2131820765;

    public static final int foreground_service_description = 2131820834;
    public static final int foreground_service_title = 2131820835;

    /**
     * err_klm_code_unknown is formatted with two arguments, the numeric error code and the status
     * extra, so its string must accept both.
     */
    public static final int err_klm_code_unknown = 2131820752;
    public static final int err_klm_internal = 2131820753;
    public static final int err_klm_internal_server = 2131820754;
    public static final int err_klm_invalid_package_name = 2131820755;
    public static final int err_klm_licence_invalid_license = 2131820756;
    public static final int err_klm_licence_terminated = 2131820757;
    public static final int err_klm_network_disconnected = 2131820758;
    public static final int err_klm_network_general = 2131820759;
    public static final int err_klm_not_current_date = 2131820760;
    public static final int err_klm_null_params = 2131820761;
    public static final int err_klm_unknown = 2131820763;
    public static final int err_klm_user_disagrees_license_agreement = 2131820764;
    /**
     * On success this is looked up twice, once for the toast and once for the debug log.
     */
    public static final int klm_activated_succesfully = 2131820885;
    /**
     * Shown both when the intent is null and when its action is null.
     */
    public static final int klm_no_intent_action = 2131820886;

}
