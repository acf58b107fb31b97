/*
 * Holds named int values as static fields of one class and runs no logic beyond assigning them.
 * Nearly all fields get a constant initializer in their declaration, while a trailing group of
 * blank finals is assigned in the static initializer, so only that group is read from the class at
 * run time. The declared values rise through the file, from 2131361792 for ALT up to 2131362481
 * for zero_corner_chip. The static-block values land in the skips of that run, as allFiles and
 * allFilesDesc take 2131361868 and 2131361869 between all and always. No call order is needed,
 * because loading the class sets every field.
 */
package com.ralrilin.elrarex;

/**
 * Declared final, so no subclass can add or shadow identifiers. With no constructor written, the
 * compiler supplies a public no-argument one, but an instance would carry no state of its own,
 * since every field here is static. Each field declared with a literal initializer is a
 * compile-time constant, so code in other classes gets the literal compiled into it rather than a
 * field read. Editing such a value therefore reaches a caller only after that caller is
 * recompiled, and a mismatch would make two compiled classes disagree on one name.
 */
public final class ViewIds {
  /**
   * Lowest value in the class. The names in capitals come first because uppercase letters sort
   * before lowercase ones by character code, and the run starts here at 2131361792, so BOTTOM_END
   * is 2131361793 and BOTTOM_START is 2131361794.
   */
  public static final int ALT = 2131361792;

  public static final int BOTTOM_END = 2131361793;

  public static final int BOTTOM_START = 2131361794;

  public static final int CTRL = 2131361795;

  /**
   * Continues the capitalized group in character order: CTRL (2131361795) sorts before FUNCTION,
   * which sorts before META (2131361797), so each is one above the one before.
   */
  public static final int FUNCTION = 2131361796;

  public static final int META = 2131361797;

  public static final int NO_DEBUG = 2131361798;

  public static final int SHIFT = 2131361799;

  public static final int SHOW_ALL = 2131361800;

  public static final int SHOW_PATH = 2131361801;

  public static final int SHOW_PROGRESS = 2131361802;

  public static final int SYM = 2131361803;

  public static final int TOP_END = 2131361804;

  /**
   * Last of the capitalized names at 2131361805. The next field, accelerate, takes 2131361806,
   * because any lowercase first letter sorts after any uppercase one.
   */
  public static final int TOP_START = 2131361805;

  public static final int accelerate = 2131361806;

  public static final int accessibility_action_clickable_span = 2131361807;

  /**
   * The numbered accessibility_custom_action names are ordered as text, not as numbers. After _0
   * (2131361808) and _1 (2131361809), the next value goes to _10 at 2131361810, not to _2. A
   * maintainer inserting a new numbered name should expect it to land by string order.
   */
  public static final int accessibility_custom_action_0 = 2131361808;

  public static final int accessibility_custom_action_1 = 2131361809;

  public static final int accessibility_custom_action_10 = 2131361810;

  public static final int accessibility_custom_action_11 = 2131361811;

  public static final int accessibility_custom_action_12 = 2131361812;

  public static final int accessibility_custom_action_13 = 2131361813;

  public static final int accessibility_custom_action_14 = 2131361814;

  public static final int accessibility_custom_action_15 = 2131361815;

  public static final int accessibility_custom_action_16 = 2131361816;

  public static final int accessibility_custom_action_17 = 2131361817;

  public static final int accessibility_custom_action_18 = 2131361818;

  public static final int accessibility_custom_action_19 = 2131361819;

  /**
   * Worked example of that text order: _19 holds 2131361819, and _2 follows at 2131361820 because
   * the string "2" sorts after "19". _20 then takes 2131361821.
   */
  public static final int accessibility_custom_action_2 = 2131361820;

  public static final int accessibility_custom_action_20 = 2131361821;

  public static final int accessibility_custom_action_21 = 2131361822;

  public static final int accessibility_custom_action_22 = 2131361823;

  public static final int accessibility_custom_action_23 = 2131361824;

  public static final int accessibility_custom_action_24 = 2131361825;

  public static final int accessibility_custom_action_25 = 2131361826;

  public static final int accessibility_custom_action_26 = 2131361827;

  public static final int accessibility_custom_action_27 = 2131361828;

  public static final int accessibility_custom_action_28 = 2131361829;

  public static final int accessibility_custom_action_29 = 2131361830;

  /**
   * Likewise _3 (2131361831) comes after _29 (2131361830) and before _30 (2131361832), so the
   * single-digit names are spread among the two-digit ones rather than grouped first.
   */
  public static final int accessibility_custom_action_3 = 2131361831;

  public static final int accessibility_custom_action_30 = 2131361832;

  public static final int accessibility_custom_action_31 = 2131361833;

  public static final int accessibility_custom_action_4 = 2131361834;

  public static final int accessibility_custom_action_5 = 2131361835;

  public static final int accessibility_custom_action_6 = 2131361836;

  public static final int accessibility_custom_action_7 = 2131361837;

  public static final int accessibility_custom_action_8 = 2131361838;

  /**
   * Closes the numbered run at 2131361839. The last numbered name is _9, because "9" sorts after
   * "31", and accessibility_settings_list follows at 2131361840.
   */
  public static final int accessibility_custom_action_9 = 2131361839;

  public static final int accessibility_settings_list = 2131361840;

  public static final int action0 = 2131361841;

  public static final int action_bar = 2131361842;

  public static final int action_bar_activity_content = 2131361843;

  public static final int action_bar_container = 2131361844;

  public static final int action_bar_root = 2131361845;

  public static final int action_bar_spinner = 2131361846;

  public static final int action_bar_subtitle = 2131361847;

  public static final int action_bar_title = 2131361848;

  public static final int action_container = 2131361849;

  public static final int action_context_bar = 2131361850;

  public static final int action_divider = 2131361851;

  public static final int action_image = 2131361852;

  public static final int action_menu_divider = 2131361853;

  public static final int action_menu_presenter = 2131361854;

  public static final int action_mode_bar = 2131361855;

  public static final int action_mode_bar_stub = 2131361856;

  public static final int action_mode_close_button = 2131361857;

  public static final int action_text = 2131361858;

  public static final int actions = 2131361859;

  public static final int activity_chooser_view_content = 2131361860;

  public static final int add = 2131361861;

  public static final int add_network = 2131361862;

  public static final int adjust_height = 2131361863;

  public static final int adjust_width = 2131361864;

  public static final int alertTitle = 2131361865;

  public static final int aligned = 2131361866;

  /**
   * Holds 2131361867, and the next declared field, always, holds 2131361870. The two values
   * between, 2131361868 and 2131361869, go to allFiles and allFilesDesc in the static block, which
   * sort between "all" and "always".
   */
  public static final int all = 2131361867;

  public static final int always = 2131361870;

  public static final int animateToEnd = 2131361871;

  public static final int animateToStart = 2131361872;

  public static final int appIconRv = 2131361873;

  public static final int appList = 2131361874;

  public static final int appNameRv = 2131361875;

  public static final int app_details = 2131361876;

  public static final int app_icon = 2131361877;

  public static final int app_install_status_item_app_icon = 2131361878;

  public static final int app_install_status_item_app_name = 2131361879;

  public static final int app_install_status_item_status_logo = 2131361880;

  public static final int app_install_status_list = 2131361881;

  public static final int app_install_status_list_dialog_close_btn = 2131361882;

  public static final int app_install_status_list_dialog_view_pager = 2131361883;

  public static final int app_install_status_list_fragment_rv = 2131361884;

  public static final int app_install_status_list_installed_app_count = 2131361885;

  public static final int app_name = 2131361886;

  public static final int apply_config = 2131361887;

  public static final int arc = 2131361888;

  public static final int asConfigured = 2131361889;

  public static final int async = 2131361890;

  public static final int auto = 2131361891;

  public static final int autoComplete = 2131361892;

  public static final int autoCompleteToEnd = 2131361893;

  public static final int autoCompleteToStart = 2131361894;

  public static final int barrier = 2131361895;

  public static final int baseline = 2131361896;

  public static final int beep_device_dialog_root = 2131361897;

  public static final int beep_dialog_message = 2131361898;

  public static final int beginOnFirstDraw = 2131361899;

  public static final int beginning = 2131361900;

  public static final int blocking = 2131361901;

  public static final int bottom = 2131361902;

  public static final int bottomEnd = 2131361903;

  public static final int bottomStart = 2131361904;

  public static final int bottom_layout = 2131361905;

  public static final int bounce = 2131361906;

  public static final int brandingGroup = 2131361907;

  public static final int bt_setLanguage = 2131361908;

  public static final int btn_switchmode = 2131361909;

  public static final int buttonPanel = 2131361910;

  public static final int bytes_progress = 2131361911;

  /**
   * Holds 2131361912, while cancel_action below holds 2131361914. The skipped 2131361913 belongs
   * to calendarView, assigned in the static block, whose name sorts between these two ("cac" <
   * "cal" < "can").
   */
  public static final int cache_measures = 2131361912;

  public static final int cancel_action = 2131361914;

  public static final int cancel_button = 2131361915;

  public static final int center = 2131361916;

  public static final int centerCrop = 2131361917;

  public static final int centerInside = 2131361918;

  public static final int center_horizontal = 2131361919;

  public static final int center_vertical = 2131361920;

  public static final int center_view = 2131361921;

  public static final int chain = 2131361922;

  public static final int chains = 2131361923;

  public static final int checkbox = 2131361924;

  public static final int checked = 2131361925;

  public static final int chip = 2131361926;

  public static final int chip1 = 2131361927;

  public static final int chip2 = 2131361928;

  public static final int chip3 = 2131361929;

  public static final int chip_group = 2131361930;

  public static final int chronometer = 2131361931;

  public static final int circle_center = 2131361932;

  public static final int clearAll = 2131361933;

  public static final int clearAllWelcomeScr = 2131361934;

  public static final int clear_app_button = 2131361935;

  public static final int clear_text = 2131361936;

  public static final int click_to_co = 2131361937;

  public static final int clip_horizontal = 2131361938;

  public static final int clip_vertical = 2131361939;

  public static final int clockwise = 2131361940;

  public static final int collapseActionView = 2131361941;

  public static final int compress = 2131361942;

  public static final int config = 2131361943;

  public static final int confirm_button = 2131361944;

  public static final int confirmation_text = 2131361945;

  public static final int container = 2131361946;

  public static final int content = 2131361947;

  public static final int contentPanel = 2131361948;

  public static final int contiguous = 2131361949;

  public static final int continue_button = 2131361950;

  public static final int coordinator = 2131361951;

  public static final int cos = 2131361952;

  public static final int counterclockwise = 2131361953;

  public static final int custom = 2131361954;

  public static final int customPanel = 2131361955;

  public static final int cut = 2131361956;

  public static final int dark = 2131361957;

  public static final int dashboardView = 2131361958;

  public static final int date_picker_actions = 2131361959;

  public static final int decelerate = 2131361960;

  public static final int decelerateAndComplete = 2131361961;

  public static final int decor_content_parent = 2131361962;

  public static final int default_activity_button = 2131361963;

  public static final int delete = 2131361964;

  public static final int deltaRelative = 2131361965;

  public static final int dependency_ordering = 2131361966;

  public static final int description = 2131361967;

  public static final int design_bottom_sheet = 2131361968;

  public static final int design_menu_item_action_area = 2131361969;

  public static final int design_menu_item_action_area_stub = 2131361970;

  public static final int design_menu_item_text = 2131361971;

  public static final int design_navigation_view = 2131361972;

  public static final int detailed_state = 2131361973;

  public static final int detailed_state_layout = 2131361974;

  public static final int deviceName2 = 2131361975;

  public static final int deviceNameGroup = 2131361976;

  public static final int deviceNameProv = 2131361977;

  public static final int deviceSoftWipe = 2131361978;

  public static final int deviceSoftWipe2 = 2131361979;

  public static final int device_name = 2131361980;

  public static final int dialog_app_install_status_list_dialog_tab_layout = 2131361981;

  public static final int dialog_button = 2131361982;

  public static final int dimensions = 2131361983;

  public static final int direct = 2131361984;

  public static final int disableHome = 2131361985;

  public static final int disablePostScroll = 2131361986;

  public static final int disableScroll = 2131361987;

  public static final int disjoint = 2131361988;

  public static final int display_setting_orientation = 2131361989;

  public static final int display_setting_screentimeout = 2131361990;

  public static final int display_settings_brightness = 2131361991;

  public static final int doc_item_icon = 2131361992;

  public static final int doc_item_name = 2131361993;

  public static final int dock_blindspot = 2131361994;

  public static final int dock_items_list = 2131361995;

  public static final int downloadProgressBar = 2131361996;

  public static final int dragDown = 2131361997;

  public static final int dragEnd = 2131361998;

  public static final int dragLeft = 2131361999;

  public static final int dragRight = 2131362000;

  public static final int dragStart = 2131362001;

  public static final int dragUp = 2131362002;

  public static final int dropdown_editable = 2131362003;

  public static final int dropdown_menu = 2131362004;

  public static final int dropdown_noneditable = 2131362005;

  public static final int easeIn = 2131362006;

  public static final int easeInOut = 2131362007;

  public static final int easeOut = 2131362008;

  public static final int edit = 2131362009;

  public static final int edit_query = 2131362010;

  public static final int editable = 2131362011;

  public static final int edittext_dropdown_editable = 2131362012;

  public static final int edittext_dropdown_noneditable = 2131362013;

  public static final int elastic = 2131362014;

  /**
   * A short, common name such as this one is declared only once in this class. A second field of
   * the same name would not compile, so each name here maps to a single value.
   */
  public static final int end = 2131362015;

  public static final int endToStart = 2131362016;

  public static final int end_padder = 2131362017;

  public static final int enterAlways = 2131362018;

  public static final int enterAlwaysCollapsed = 2131362019;

  public static final int enterpriseName = 2131362020;

  public static final int error_msg = 2131362021;

  public static final int esper_logo = 2131362022;

  public static final int et_wifi_tethering_layout = 2131362023;

  public static final int et_wifi_tethering_password = 2131362024;

  public static final int et_wifi_tethering_ssid = 2131362025;

  public static final int et_wifi_tethering_ssid_layout = 2131362026;

  public static final int exitUntilCollapsed = 2131362027;

  public static final int expand_activities_button = 2131362028;

  /**
   * Holds 2131362029, and factoryResetButton below holds 2131362033. The three values in the skip
   * go to externalStorage, externalStorageDesc and fab_scan, in that order, all assigned in the
   * static block.
   */
  public static final int expanded_menu = 2131362029;

  /**
   * Name order here: "fab_scan" sorts before "factoryResetButton" because 'b' precedes 'c', so
   * fab_scan's 2131362032 sits just below this field's 2131362033.
   */
  public static final int factoryResetButton = 2131362033;

  public static final int factory_reset_button = 2131362034;

  public static final int fade = 2131362035;

  public static final int fetch_config = 2131362036;

  public static final int fetched_config = 2131362037;

  public static final int fill = 2131362038;

  public static final int fill_horizontal = 2131362039;

  public static final int fill_vertical = 2131362040;

  public static final int filled = 2131362041;

  public static final int fingerprint_description = 2131362042;

  public static final int fingerprint_error = 2131362043;

  public static final int fingerprint_icon = 2131362044;

  public static final int fingerprint_subtitle = 2131362045;

  public static final int fitCenter = 2131362046;

  public static final int fitEnd = 2131362047;

  public static final int fitStart = 2131362048;

  public static final int fitToContents = 2131362049;

  public static final int fitXY = 2131362050;

  public static final int fixed = 2131362051;

  public static final int flip = 2131362052;

  public static final int floating = 2131362053;

  public static final int footer = 2131362054;

  public static final int forever = 2131362055;

  public static final int fragment_container_view_tag = 2131362056;

  public static final int fullscreen_header = 2131362057;

  public static final int ghost_view = 2131362058;

  public static final int ghost_view_holder = 2131362059;

  public static final int glide_custom_view_target_tag = 2131362060;

  public static final int gone = 2131362061;

  public static final int googleRelatedButtons = 2131362062;

  public static final int google_maps_view = 2131362063;

  public static final int google_maps_view_parent_holder = 2131362064;

  public static final int google_retry = 2131362065;

  public static final int google_skip = 2131362066;

  public static final int graph = 2131362067;

  public static final int graph_wrap = 2131362068;

  public static final int group_divider = 2131362069;

  public static final int grouping = 2131362070;

  public static final int groups = 2131362071;

  public static final int guideline = 2131362072;

  public static final int header = 2131362073;

  public static final int headerContainerLayout = 2131362074;

  public static final int header_title = 2131362075;

  public static final int hidden = 2131362076;

  public static final int hidden_ssid_info = 2131362077;

  public static final int hideable = 2131362078;

  public static final int home = 2131362079;

  public static final int homeAsUp = 2131362080;

  public static final int honorRequest = 2131362081;

  public static final int hybrid = 2131362082;

  public static final int icon = 2131362083;

  public static final int icon_group = 2131362084;

  public static final int icon_only = 2131362085;

  public static final int ifRoom = 2131362086;

  public static final int ignore = 2131362087;

  public static final int ignoreRequest = 2131362088;

  public static final int image = 2131362089;

  public static final int imageProvisionLogo = 2131362090;

  public static final int imageScrollPager = 2131362091;

  public static final int imageView = 2131362092;

  public static final int imageView2 = 2131362093;

  public static final int imeiText = 2131362094;

  public static final int info = 2131362095;

  public static final int infoAndButtons = 2131362096;

  /**
   * Holds 2131362097, and invalid_secrets below holds 2131362100. The values 2131362098 and
   * 2131362099 belong to internalStorage and internalStorageDesc in the static block, since "int"
   * sorts between "inf" and "inv".
   */
  public static final int info_layout = 2131362097;

  public static final int invalid_secrets = 2131362100;

  public static final int invisible = 2131362101;

  public static final int inward = 2131362102;

  public static final int ip_view = 2131362103;

  public static final int italic = 2131362104;

  public static final int item_touch_helper_previous_elevation = 2131362105;

  public static final int iv_bluetooth_connect = 2131362106;

  /**
   * Holds 2131362107, and jumpToEnd below holds 2131362110. The two skipped values go to
   * iv_set_date_toggle and iv_set_time_toggle, which sort after "iv_bluetooth_unpair".
   */
  public static final int iv_bluetooth_unpair = 2131362107;

  public static final int jumpToEnd = 2131362110;

  public static final int jumpToStart = 2131362111;

  public static final int kvp_fully_m = 2131362112;

  public static final int label = 2131362113;

  public static final int labeled = 2131362114;

  public static final int large = 2131362115;

  public static final int layout = 2131362116;

  public static final int left = 2131362117;

  public static final int leftToRight = 2131362118;

  public static final int light = 2131362119;

  public static final int line1 = 2131362120;

  public static final int line3 = 2131362121;

  public static final int linear = 2131362122;

  public static final int list = 2131362123;

  public static final int listAboutPhone = 2131362124;

  /**
   * Holds 2131362125, and listMode below holds 2131362127. The skipped 2131362126 is
   * listClearDataApp, set in the static block, because "listC" sorts between "listA" and "listM".
   */
  public static final int listAboutPhoneSections = 2131362125;

  public static final int listMode = 2131362127;

  public static final int list_empty_view = 2131362128;

  public static final int list_item = 2131362129;

  /**
   * The ll_ names alternate between declared and static-block fields. This one is 2131362130, then
   * ll_bluetooth_info_container takes 2131362131 in the static block, then
   * ll_bluetooth_paired_devices below is 2131362132.
   */
  public static final int ll_bluetooth_available_devices = 2131362130;

  public static final int ll_bluetooth_paired_devices = 2131362132;

  /**
   * Holds 2131362134, between the static-block ll_calendar_container (2131362133) and
   * ll_manual_date_time_settings (2131362135). ll_retry_container below is 2131362136, and
   * ll_set_time_container fills 2131362137.
   */
  public static final int ll_device_details = 2131362134;

  public static final int ll_retry_container = 2131362136;

  public static final int ll_tethering_container = 2131362138;

  public static final int lockdown_reason = 2131362139;

  public static final int loginProgress = 2131362140;

  public static final int loginSet = 2131362141;

  public static final int login_button = 2131362142;

  /**
   * Holds 2131362143, and masked below holds 2131362146. The skip holds lv_available_devices
   * (2131362144) and lv_paired_devices (2131362145) from the static block, both sorting after
   * "login_view".
   */
  public static final int login_view = 2131362143;

  public static final int masked = 2131362146;

  public static final int material_clock_display = 2131362147;

  public static final int material_clock_face = 2131362148;

  public static final int material_clock_hand = 2131362149;

  public static final int material_clock_period_am_button = 2131362150;

  public static final int material_clock_period_pm_button = 2131362151;

  public static final int material_clock_period_toggle = 2131362152;

  public static final int material_hour_text_input = 2131362153;

  public static final int material_hour_tv = 2131362154;

  public static final int material_label = 2131362155;

  public static final int material_minute_text_input = 2131362156;

  public static final int material_minute_tv = 2131362157;

  public static final int material_textinput_timepicker = 2131362158;

  public static final int material_timepicker_cancel_button = 2131362159;

  public static final int material_timepicker_container = 2131362160;

  public static final int material_timepicker_edit_text = 2131362161;

  public static final int material_timepicker_mode_button = 2131362162;

  public static final int material_timepicker_ok_button = 2131362163;

  public static final int material_timepicker_view = 2131362164;

  public static final int material_value_index = 2131362165;

  public static final int matrix = 2131362166;

  /**
   * The message_dialog_ fields run in one block from 2131362169 to 2131362182, ordered by suffix
   * text: "action" before "close", which comes before "exit" and "left", through to "yes".
   */
  public static final int media_actions = 2131362167;

  public static final int message = 2131362168;

  public static final int message_dialog_action_button_tray = 2131362169;

  public static final int message_dialog_close_btn = 2131362170;

  public static final int message_dialog_exit_button_tray = 2131362171;

  public static final int message_dialog_left_btn = 2131362172;

  public static final int message_dialog_message = 2131362173;

  public static final int message_dialog_msg_received_time = 2131362174;

  public static final int message_dialog_no_btn = 2131362175;

  public static final int message_dialog_page_status = 2131362176;

  public static final int message_dialog_pagination_tray = 2131362177;

  public static final int message_dialog_right_btn = 2131362178;

  public static final int message_dialog_root = 2131362179;

  public static final int message_dialog_title = 2131362180;

  public static final int message_dialog_url_btn = 2131362181;

  public static final int message_dialog_yes_btn = 2131362182;

  public static final int middle = 2131362183;

  public static final int mini = 2131362184;

  public static final int month_grid = 2131362185;

  public static final int month_navigation_bar = 2131362186;

  public static final int month_navigation_fragment_toggle = 2131362187;

  public static final int month_navigation_next = 2131362188;

  public static final int month_navigation_previous = 2131362189;

  public static final int month_title = 2131362190;

  public static final int motion_base = 2131362191;

  /**
   * The mtrl_ names form one block from 2131362192 to 2131362214, ordered by their full text, so
   * mtrl_calendar_* precede mtrl_card_*, which precede mtrl_picker_*.
   */
  public static final int mtrl_anchor_parent = 2131362192;

  public static final int mtrl_calendar_day_selector_frame = 2131362193;

  public static final int mtrl_calendar_days_of_week = 2131362194;

  public static final int mtrl_calendar_frame = 2131362195;

  public static final int mtrl_calendar_main_pane = 2131362196;

  public static final int mtrl_calendar_months = 2131362197;

  public static final int mtrl_calendar_selection_frame = 2131362198;

  public static final int mtrl_calendar_text_input_frame = 2131362199;

  public static final int mtrl_calendar_year_selector_frame = 2131362200;

  public static final int mtrl_card_checked_layer_id = 2131362201;

  public static final int mtrl_child_content_container = 2131362202;

  public static final int mtrl_internal_children_alpha_tag = 2131362203;

  public static final int mtrl_motion_snapshot_view = 2131362204;

  public static final int mtrl_picker_fullscreen = 2131362205;

  public static final int mtrl_picker_header = 2131362206;

  public static final int mtrl_picker_header_selection_text = 2131362207;

  public static final int mtrl_picker_header_title_and_selection = 2131362208;

  public static final int mtrl_picker_header_toggle = 2131362209;

  public static final int mtrl_picker_text_input_date = 2131362210;

  public static final int mtrl_picker_text_input_range_end = 2131362211;

  public static final int mtrl_picker_text_input_range_start = 2131362212;

  public static final int mtrl_picker_title_text = 2131362213;

  public static final int mtrl_view_tag_bottom_padding = 2131362214;

  public static final int multiply = 2131362215;

  public static final int name = 2131362216;

  public static final int navigation_bar_item_active_indicator_view = 2131362217;

  public static final int navigation_bar_item_icon_container = 2131362218;

  public static final int navigation_bar_item_icon_view = 2131362219;

  public static final int navigation_bar_item_labels_group = 2131362220;

  public static final int navigation_bar_item_large_label_view = 2131362221;

  public static final int navigation_bar_item_small_label_view = 2131362222;

  public static final int navigation_header_container = 2131362223;

  public static final int network_details = 2131362224;

  public static final int never = 2131362225;

  public static final int noScroll = 2131362226;

  public static final int none = 2131362227;

  public static final int normal = 2131362228;

  public static final int notification_background = 2131362229;

  public static final int notification_main_column = 2131362230;

  public static final int notification_main_column_container = 2131362231;

  public static final int off = 2131362232;

  public static final int off_msg = 2131362233;

  public static final int on = 2131362234;

  public static final int outline = 2131362235;

  public static final int outward = 2131362236;

  public static final int package_name = 2131362237;

  public static final int packed = 2131362238;

  public static final int parallax = 2131362239;

  public static final int parent = 2131362240;

  public static final int parentPanel = 2131362241;

  public static final int parentRelative = 2131362242;

  public static final int parent_matrix = 2131362243;

  public static final int password = 2131362244;

  public static final int password_layout = 2131362245;

  public static final int password_toggle = 2131362246;

  public static final int path = 2131362247;

  /**
   * Holds 2131362248, and peekHeight below holds 2131362250. The skipped 2131362249 is pb_cyclic
   * in the static block, because "pb" sorts between "pa" and "pe".
   */
  public static final int pathRelative = 2131362248;

  public static final int peekHeight = 2131362250;

  public static final int percent = 2131362251;

  public static final int percent_progress = 2131362252;

  public static final int pin = 2131362253;

  public static final int please_clic = 2131362254;

  public static final int position = 2131362255;

  public static final int postLayout = 2131362256;

  public static final int poweredBy = 2131362257;

  public static final int progress_circular = 2131362258;

  public static final int progress_horizontal = 2131362259;

  public static final int provisionCarousel = 2131362260;

  public static final int provisionHeadingText = 2131362261;

  public static final int provisionView = 2131362262;

  public static final int radio = 2131362263;

  public static final int ratio = 2131362264;

  public static final int reboot_button = 2131362265;

  public static final int rectangles = 2131362266;

  public static final int remove = 2131362267;

  public static final int remove_config = 2131362268;

  public static final int reset_button = 2131362269;

  public static final int reset_to_default_button = 2131362270;

  public static final int restore_defaults = 2131362271;

  public static final int retryButton = 2131362272;

  public static final int retry_button = 2131362273;

  /**
   * Holds 2131362274, and right below holds 2131362276. The skipped 2131362275 is rg_languages,
   * set in the static block, since "rg" sorts after "re" and before "ri".
   */
  public static final int reverseSawtooth = 2131362274;

  public static final int right = 2131362276;

  public static final int rightToLeft = 2131362277;

  public static final int right_icon = 2131362278;

  public static final int right_side = 2131362279;

  public static final int rounded = 2131362280;

  public static final int row_index_key = 2131362281;

  public static final int rv_app_install_status_item = 2131362282;

  public static final int rv_app_item = 2131362283;

  public static final int rv_dialog_app_install_status_list = 2131362284;

  public static final int satellite = 2131362285;

  public static final int save_non_transition_alpha = 2131362286;

  public static final int save_overlay_view = 2131362287;

  public static final int saved_network_actions = 2131362288;

  public static final int sawtooth = 2131362289;

  public static final int scale = 2131362290;

  public static final int scanner_view = 2131362291;

  public static final int screen = 2131362292;

  public static final int scroll = 2131362293;

  public static final int scrollContent = 2131362294;

  public static final int scrollIndicatorDown = 2131362295;

  public static final int scrollIndicatorUp = 2131362296;

  public static final int scrollView = 2131362297;

  public static final int scrollable = 2131362298;

  public static final int search_badge = 2131362299;

  public static final int search_bar = 2131362300;

  public static final int search_button = 2131362301;

  public static final int search_close_btn = 2131362302;

  public static final int search_edit_frame = 2131362303;

  public static final int search_go_btn = 2131362304;

  public static final int search_mag_icon = 2131362305;

  public static final int search_plate = 2131362306;

  public static final int search_src_text = 2131362307;

  public static final int search_voice_btn = 2131362308;

  public static final int secret_factory_reset_button = 2131362309;

  public static final int secret_input = 2131362310;

  public static final int secret_input_layout = 2131362311;

  public static final int seekbar_alarm = 2131362312;

  public static final int seekbar_brightness = 2131362313;

  public static final int seekbar_music = 2131362314;

  public static final int seekbar_notification = 2131362315;

  public static final int seekbar_ring = 2131362316;

  public static final int select_dialog_listview = 2131362317;

  public static final int selected = 2131362318;

  public static final int selection_type = 2131362319;

  public static final int serialText = 2131362320;

  public static final int settings_list = 2131362321;

  public static final int setupProgressBar = 2131362322;

  public static final int selvarex_logo = 2131362323;

  public static final int shortcut = 2131362324;

  public static final int showAppInstallStatusListBtn = 2131362325;

  public static final int showCustom = 2131362326;

  public static final int showHome = 2131362327;

  public static final int showTitle = 2131362328;

  public static final int show_back_button = 2131362329;

  public static final int show_home_button = 2131362330;

  public static final int show_nav_bar = 2131362331;

  public static final int show_recents_button = 2131362332;

  public static final int sin = 2131362333;

  public static final int size = 2131362334;

  public static final int skipCollapsed = 2131362335;

  public static final int slide = 2131362336;

  public static final int sliderImage = 2131362337;

  public static final int small = 2131362338;

  public static final int snackbar_action = 2131362339;

  public static final int snackbar_text = 2131362340;

  public static final int snap = 2131362341;

  public static final int snapMargins = 2131362342;

  public static final int sound_settings_alarm = 2131362343;

  public static final int sound_settings_music = 2131362344;

  public static final int sound_settings_notification = 2131362345;

  public static final int sound_settings_ring = 2131362346;

  public static final int spacer = 2131362347;

  /**
   * Holds 2131362348, and spinner_orientation below holds 2131362352. The three skipped values
   * belong to spinner_am_pm, spinner_hours and spinner_minutes, which sort before "spinner_o".
   */
  public static final int special_effects_controller_view_tag = 2131362348;

  public static final int spinner_orientation = 2131362352;

  public static final int spinner_screentimeout = 2131362353;

  public static final int spinner_status = 2131362354;

  public static final int spline = 2131362355;

  public static final int split_action_bar = 2131362356;

  public static final int spread = 2131362357;

  public static final int spread_inside = 2131362358;

  public static final int square = 2131362359;

  public static final int src_atop = 2131362360;

  public static final int src_in = 2131362361;

  public static final int src_over = 2131362362;

  public static final int ssid = 2131362363;

  public static final int standard = 2131362364;

  public static final int start = 2131362365;

  public static final int startHorizontal = 2131362366;

  public static final int startToEnd = 2131362367;

  public static final int startVertical = 2131362368;

  public static final int start_stop = 2131362369;

  /**
   * Holds 2131362370, and staticLayout below holds 2131362372. The skipped 2131362371 is
   * state_switch in the static block. "state_switch" sorts before "staticLayout" because 'e'
   * precedes 'i'.
   */
  public static final int state = 2131362370;

  public static final int staticLayout = 2131362372;

  public static final int staticPostLayout = 2131362373;

  public static final int status = 2131362374;

  public static final int statusContainerLayout = 2131362375;

  public static final int statusText = 2131362376;

  public static final int status_bar_latest_event_content = 2131362377;

  public static final int status_explanation_view = 2131362378;

  public static final int status_view = 2131362379;

  public static final int stop = 2131362380;

  public static final int stop_beep_btn = 2131362381;

  public static final int stretch = 2131362382;

  public static final int submenuarrow = 2131362383;

  /**
   * Holds 2131362384, and switch_status below holds 2131362386. The skipped 2131362385 is
   * sw_automatic_data_time. It sorts first because the underscore's code (95) is below that of 'i'
   * (105).
   */
  public static final int submit_area = 2131362384;

  public static final int switch_status = 2131362386;

  public static final int tabMode = 2131362387;

  /**
   * The tag_ names form one block from 2131362388 to 2131362400. A shared value must not be reused
   * under another name, or two distinct lookups by these ids would collide.
   */
  public static final int tag_accessibility_actions = 2131362388;

  public static final int tag_accessibility_clickable_spans = 2131362389;

  public static final int tag_accessibility_heading = 2131362390;

  public static final int tag_accessibility_pane_title = 2131362391;

  public static final int tag_on_apply_window_listener = 2131362392;

  public static final int tag_on_receive_content_listener = 2131362393;

  public static final int tag_on_receive_content_mime_types = 2131362394;

  public static final int tag_screen_reader_focusable = 2131362395;

  public static final int tag_state_description = 2131362396;

  public static final int tag_transition_group = 2131362397;

  public static final int tag_unhandled_key_event_manager = 2131362398;

  public static final int tag_unhandled_key_listeners = 2131362399;

  public static final int tag_window_insets_animation_callback = 2131362400;

  public static final int terrain = 2131362401;

  /**
   * The test_ names sit between terrain (2131362401) and tether_connect (2131362406), four values
   * in a row, because "tes" sorts between "ter" and "tet".
   */
  public static final int test_checkbox_android_button_tint = 2131362402;

  public static final int test_checkbox_app_button_tint = 2131362403;

  public static final int test_radiobutton_android_button_tint = 2131362404;

  public static final int test_radiobutton_app_button_tint = 2131362405;

  public static final int tether_connect = 2131362406;

  public static final int text = 2131362407;

  public static final int text2 = 2131362408;

  public static final int textEnd = 2131362409;

  public static final int textProvisionDetails = 2131362410;

  public static final int textSetupDetails = 2131362411;

  public static final int textSpacerNoButtons = 2131362412;

  public static final int textSpacerNoTitle = 2131362413;

  public static final int textStart = 2131362414;

  public static final int textTop = 2131362415;

  public static final int textView = 2131362416;

  public static final int textView2 = 2131362417;

  public static final int textViewSteps = 2131362418;

  public static final int text_input_end_icon = 2131362419;

  public static final int text_input_error_icon = 2131362420;

  public static final int text_input_start_icon = 2131362421;

  public static final int textinput_counter = 2131362422;

  public static final int textinput_error = 2131362423;

  public static final int textinput_helper_text = 2131362424;

  public static final int textinput_placeholder = 2131362425;

  public static final int textinput_prefix_text = 2131362426;

  public static final int textinput_suffix_text = 2131362427;

  public static final int time = 2131362428;

  public static final int title = 2131362429;

  public static final int titleDividerNoCustom = 2131362430;

  public static final int title_template = 2131362431;

  public static final int toggle = 2131362432;

  public static final int toggle_dock = 2131362433;

  public static final int top = 2131362434;

  public static final int topEnd = 2131362435;

  public static final int topPanel = 2131362436;

  public static final int topStart = 2131362437;

  public static final int touch_outside = 2131362438;

  public static final int transitionToEnd = 2131362439;

  public static final int transitionToStart = 2131362440;

  public static final int transition_current_scene = 2131362441;

  public static final int transition_layout_save = 2131362442;

  public static final int transition_position = 2131362443;

  public static final int transition_scene_layoutid_cache = 2131362444;

  public static final int transition_transform = 2131362445;

  /**
   * Holds 2131362446, and tv_device_name below holds 2131362450. The skip holds
   * tv_available_devices, tv_bluetooth_device_name and tv_device_date (2131362447 to 2131362449)
   * from the static block.
   */
  public static final int triangle = 2131362446;

  public static final int tv_device_name = 2131362450;

  public static final int tv_device_state = 2131362451;

  public static final int tv_onb_awaiting_command = 2131362452;

  public static final int txtAboutPhoneTitle = 2131362453;

  public static final int txtAboutPhoneValue = 2131362454;

  public static final int txtInfo = 2131362455;

  public static final int txtSectionTitle = 2131362456;

  public static final int unchecked = 2131362457;

  public static final int uniform = 2131362458;

  public static final int unlabeled = 2131362459;

  public static final int up = 2131362460;

  public static final int url = 2131362461;

  public static final int useLogo = 2131362462;

  public static final int username = 2131362463;

  public static final int versionText = 2131362464;

  public static final int version_view = 2131362465;

  public static final int view_offset_helper = 2131362466;

  public static final int view_tree_lifecycle_owner = 2131362467;

  public static final int view_tree_saved_state_registry_owner = 2131362468;

  public static final int view_tree_view_model_store_owner = 2131362469;

  public static final int visible = 2131362470;

  public static final int visible_removing_fragment_view_tag = 2131362471;

  public static final int warning = 2131362472;

  public static final int wide = 2131362473;

  public static final int widgetHolder = 2131362474;

  public static final int wifi_connect_view = 2131362475;

  public static final int withText = 2131362476;

  public static final int withinBounds = 2131362477;

  public static final int wrap = 2131362478;

  public static final int wrap_content = 2131362479;

  public static final int wrong_password_msg = 2131362480;

  /**
   * Highest value in the class, 2131362481. Every static-block value below lies under it, the
   * largest being tv_device_date at 2131362449.
   */
  public static final int zero_corner_chip = 2131362481;

  /**
   * From here down, fields are blank finals with no initializer, so they are not compile-time
   * constants. Callers read them from this class at run time, and the first read causes the class
   * to initialize and run the static block. They cannot serve as case labels in a switch, unlike
   * the fields above.
   */
  public static final int allFiles;

  public static final int allFilesDesc;

  public static final int calendarView;

  public static final int externalStorage;

  public static final int externalStorageDesc;

  public static final int fab_scan;

  public static final int internalStorage;

  public static final int internalStorageDesc;

  public static final int iv_set_date_toggle;

  public static final int iv_set_time_toggle;

  /**
   * Like the other blank finals, it must be assigned exactly once before the static block ends.
   * Leaving it unassigned, or assigning it twice, fails definite-assignment checking at compile
   * time.
   */
  public static final int listClearDataApp;

  public static final int ll_bluetooth_info_container;

  public static final int ll_calendar_container;

  public static final int ll_manual_date_time_settings;

  public static final int ll_set_time_container;

  public static final int lv_available_devices;

  public static final int lv_paired_devices;

  public static final int pb_cyclic;

  public static final int rg_languages;

  public static final int spinner_am_pm;

  public static final int spinner_hours;

  public static final int spinner_minutes;

  /**
   * Gets 2131362371 in the static block, which places it between state (2131362370) and
   * staticLayout (2131362372) in the combined sequence.
   */
  public static final int state_switch;

  public static final int sw_automatic_data_time;

  public static final int tv_available_devices;

  public static final int tv_bluetooth_device_name;

  /**
   * Last blank final declared. Its value, 2131362449, is the largest of the static-block group,
   * which puts it just below tv_device_name (2131362450).
   */
  public static final int tv_device_date;

  static {
    // Each blank final gets exactly one assignment here. The assignments follow the order of the
    // declarations above, and the values rise from 2131361868 to 2131362449 as they go. Moving a
    // line does not change a result, since each one writes a separate field.
    allFiles = 2131361868;
    allFilesDesc = 2131361869;
    calendarView = 2131361913;
    // This value and the next two, 2131362030 to 2131362032, fill the skip between expanded_menu
    // (2131362029) and factoryResetButton (2131362033).
    externalStorage = 2131362030;
    externalStorageDesc = 2131362031;
    fab_scan = 2131362032;
    internalStorage = 2131362098;
    internalStorageDesc = 2131362099;
    // This value and the next one take 2131362108 and 2131362109, the pair between
    // iv_bluetooth_unpair (2131362107) and jumpToEnd (2131362110).
    iv_set_date_toggle = 2131362108;
    iv_set_time_toggle = 2131362109;
    listClearDataApp = 2131362126;
    // The ll_ assignments take only odd values here, 2131362131, 2131362133, 2131362135 and
    // 2131362137. The even values in that stretch belong to the declared ll_ fields.
    ll_bluetooth_info_container = 2131362131;
    ll_calendar_container = 2131362133;
    ll_manual_date_time_settings = 2131362135;
    ll_set_time_container = 2131362137;
    // Both lv_ values fill the skip between login_view (2131362143) and masked (2131362146).
    lv_available_devices = 2131362144;
    lv_paired_devices = 2131362145;
    pb_cyclic = 2131362249;
    rg_languages = 2131362275;
    // These three spinner values, 2131362349 to 2131362351, fill the skip between
    // special_effects_controller_view_tag (2131362348) and spinner_orientation (2131362352).
    spinner_am_pm = 2131362349;
    spinner_hours = 2131362350;
    spinner_minutes = 2131362351;
    state_switch = 2131362371;
    // Fills 2131362385, between submit_area (2131362384) and switch_status (2131362386). The
    // underscore in "sw_" sorts before the 'i' in "switch".
    sw_automatic_data_time = 2131362385;
    // The final three assignments, 2131362447 to 2131362449, fill the skip between triangle
    // (2131362446) and tv_device_name (2131362450).
    tv_available_devices = 2131362447;
    tv_bluetooth_device_name = 2131362448;
    tv_device_date = 2131362449;
  }
}
