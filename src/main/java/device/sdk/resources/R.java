package device.sdk.resources;

public final class R {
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

  public static final int app_name = 2131820601;

  public static final int common_google_play_services_unknown_issue = 2131820684;

  public static final int foreground_service_description = 2131820834;

  public static final int foreground_service_title = 2131820835;

  public static final int remote_permission_description = 2131821079;

  public static final int remote_permission_label = 2131821080;

  public static final int search_menu_title = 2131821105;

  public static final int status_bar_notification_info_overflow = 2131821138;

  public static final int app_cannot_be_downgraded_error;

  public static final int app_integrity_verification_failed;

  public static final int app_not_installed_message;

  public static final int download_error_message_with_error_code;

  public static final int install_error_message_unknown_error;

  public static final int install_error_message_with_reason;

  public static final int installation_failed_due_to_exception;

  public static final int invalid_operation_message;

  public static final int uninstall_error_message_unknown_error;

  static {
    app_cannot_be_downgraded_error = 2131820597;
    app_integrity_verification_failed = 2131820600;
    app_not_installed_message = 2131820602;
    download_error_message_with_error_code = 2131820741;
    install_error_message_unknown_error = 2131820861;
    install_error_message_with_reason = 2131820862;
    installation_failed_due_to_exception = 2131820864;
    invalid_operation_message = 2131820873;
    uninstall_error_message_unknown_error = 2131821170;
  }
}
