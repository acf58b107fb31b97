/*
 * Republishes string resource ids from the generated R class of io.selvarex.elrarex as static int
 * fields of one final class, so code in app.resources can reference them under a single type. Each
 * field holds the same int as the R.string field of the same name. That value is an id to pass to
 * the Android resource APIs such as Resources.getString, not the text itself.
 */
package app.resources;

import io.selvarex.elrarex.R;

/**
 * Has no methods and only groups the ids. Adding a string means adding a field here whose
 * initializer names an existing R.string entry, or the class will not compile.
 */
public final class StringResourceIds {

    /**
     * The fields keep the R.string names unchanged, so looking up a name in either class gives the
     * same id.
     */
    public final static int abc_action_bar_home_description = R.string.abc_action_bar_home_description;

    public final static int abc_action_bar_up_description = R.string.abc_action_bar_up_description;

    public final static int abc_action_menu_overflow_description = R.string.abc_action_menu_overflow_description;

    public final static int abc_action_mode_done = R.string.abc_action_mode_done;

    public final static int abc_activity_chooser_view_see_all = R.string.abc_activity_chooser_view_see_all;

    public final static int abc_activitychooserview_choose_application = R.string.abc_activitychooserview_choose_application;

    public final static int abc_capital_off = R.string.abc_capital_off;

    public final static int abc_capital_on = R.string.abc_capital_on;

    public final static int abc_menu_alt_shortcut_label = R.string.abc_menu_alt_shortcut_label;

    public final static int abc_menu_ctrl_shortcut_label = R.string.abc_menu_ctrl_shortcut_label;

    public final static int abc_menu_delete_shortcut_label = R.string.abc_menu_delete_shortcut_label;

    public final static int abc_menu_enter_shortcut_label = R.string.abc_menu_enter_shortcut_label;

    public final static int abc_menu_function_shortcut_label = R.string.abc_menu_function_shortcut_label;

    public final static int abc_menu_meta_shortcut_label = R.string.abc_menu_meta_shortcut_label;

    public final static int abc_menu_shift_shortcut_label = R.string.abc_menu_shift_shortcut_label;

    public final static int abc_menu_space_shortcut_label = R.string.abc_menu_space_shortcut_label;

    public final static int abc_menu_sym_shortcut_label = R.string.abc_menu_sym_shortcut_label;

    public final static int abc_prepend_shortcut_label = R.string.abc_prepend_shortcut_label;

    public final static int abc_search_hint = R.string.abc_search_hint;

    public final static int abc_searchview_description_clear = R.string.abc_searchview_description_clear;

    public final static int abc_searchview_description_query = R.string.abc_searchview_description_query;

    public final static int abc_searchview_description_search = R.string.abc_searchview_description_search;

    public final static int abc_searchview_description_submit = R.string.abc_searchview_description_submit;

    public final static int abc_searchview_description_voice = R.string.abc_searchview_description_voice;

    public final static int abc_shareactionprovider_share_with = R.string.abc_shareactionprovider_share_with;

    public final static int abc_shareactionprovider_share_with_application = R.string.abc_shareactionprovider_share_with_application;

    public final static int abc_toolbar_collapse_description = R.string.abc_toolbar_collapse_description;

    /**
     * The fields run in alphabetical order of name (the abc_ group first, then app_name and the
     * rest), which is the order to keep when adding one.
     */
    public final static int app_name = R.string.app_name;

    public final static int bugreport_failed_unknown_reason = R.string.bugreport_failed_unknown_reason;

    public final static int common_google_play_services_unknown_issue = R.string.common_google_play_services_unknown_issue;

    public final static int foreground_service_description = R.string.foreground_service_description;

    public final static int foreground_service_title = R.string.foreground_service_title;

    public final static int lockdown_contact_admin_msg = R.string.lockdown_contact_admin_msg;

    /**
     * The ota_ group runs to ota_version_mismatch. Like every field here, each holds just an id,
     * so any text or format arguments live in the resource files, not in this class.
     */
    public final static int ota_another_update_in_progress = R.string.ota_another_update_in_progress;

    public final static int ota_command_null = R.string.ota_command_null;

    public final static int ota_downgrade_not_supported = R.string.ota_downgrade_not_supported;

    public final static int ota_eom_not_present = R.string.ota_eom_not_present;

    /**
     * ota_error_msg_format and ota_error_msg_format_only_code are ids of resources named as
     * formats. Any placeholders they have are defined in the string resources and must match the
     * arguments passed when formatting.
     */
    public final static int ota_error_msg_format = R.string.ota_error_msg_format;

    public final static int ota_error_msg_format_only_code = R.string.ota_error_msg_format_only_code;

    public final static int ota_metadata_invalid = R.string.ota_metadata_invalid;

    public final static int ota_metadata_not_passed = R.string.ota_metadata_not_passed;

    public final static int ota_non_foundation_device = R.string.ota_non_foundation_device;

    public final static int ota_status_not_supported = R.string.ota_status_not_supported;

    public final static int ota_success = R.string.ota_success;

    public final static int ota_target_version_invalid = R.string.ota_target_version_invalid;

    public final static int ota_target_version_not_passed = R.string.ota_target_version_not_passed;

    public final static int ota_type_invalid = R.string.ota_type_invalid;

    public final static int ota_type_not_passed = R.string.ota_type_not_passed;

    public final static int ota_version_mismatch = R.string.ota_version_mismatch;

    public final static int reboot_needed = R.string.reboot_needed;

    public final static int reboot_request_message = R.string.reboot_request_message;

    public final static int remote_permission_description = R.string.remote_permission_description;

    public final static int remote_permission_label = R.string.remote_permission_label;

    public final static int search_menu_title = R.string.search_menu_title;

    /**
     * This is the last field. Reading any field here performs no lookup; the text is fetched only
     * when a Context or Resources resolves the id.
     */
    public final static int status_bar_notification_info_overflow = R.string.status_bar_notification_info_overflow;

}
