/*
 * Maps 142 drawable names to fixed int identifiers, held as compile-time constants that callers
 * read as drawable.name, with no logic, state or call order. Because each field is static final
 * with a literal value, javac copies the number into every class that uses it, so editing a value
 * here has no effect on callers until they are rebuilt. Values rise in the same order as the
 * alphabetical names, never repeat, and all lie above the largest value in animator, so the two
 * tables share no number.
 */
package h.a.a.e;

/**
 * Final and built only from static constants, the class acts as a lookup namespace; no instance
 * state exists, so nothing needs an object of it.
 */
public final class drawable {
    /**
     * The lowest value here, 2131230743, sits 393208 above the highest animator value, 2130837535,
     * so an int taken from this class cannot match one from that class.
     */
    public static final int abc_ab_share_pack_mtrl_alpha = 2131230743;
    public static final int abc_action_bar_item_background_material = 2131230744;
    public static final int abc_btn_borderless_material = 2131230745;
    public static final int abc_btn_check_material = 2131230746;
    public static final int abc_btn_check_material_anim = 2131230747;
    public static final int abc_btn_check_to_on_mtrl_000 = 2131230748;
    /**
     * Name suffixes do not follow value spacing: _000 and _015 differ by 15 in the name but by 1
     * in value (2131230748 to 2131230749), so frame numbers must not be derived from identifiers.
     */
    public static final int abc_btn_check_to_on_mtrl_015 = 2131230749;
    public static final int abc_btn_colored_material = 2131230750;
    public static final int abc_btn_default_mtrl_shape = 2131230751;
    public static final int abc_btn_radio_material = 2131230752;
    public static final int abc_btn_radio_material_anim = 2131230753;
    public static final int abc_btn_radio_to_on_mtrl_000 = 2131230754;
    public static final int abc_btn_radio_to_on_mtrl_015 = 2131230755;
    public static final int abc_btn_switch_to_on_mtrl_00001 = 2131230756;
    public static final int abc_btn_switch_to_on_mtrl_00012 = 2131230757;
    public static final int abc_cab_background_internal_bg = 2131230758;
    public static final int abc_cab_background_top_material = 2131230759;
    public static final int abc_cab_background_top_mtrl_alpha = 2131230760;
    public static final int abc_control_background_material = 2131230761;
    public static final int abc_dialog_material_background = 2131230762;
    public static final int abc_edit_text_material = 2131230763;
    public static final int abc_ic_ab_back_material = 2131230764;
    public static final int abc_ic_arrow_drop_right_black_24dp = 2131230765;
    public static final int abc_ic_clear_material = 2131230766;
    public static final int abc_ic_commit_search_api_mtrl_alpha = 2131230767;
    public static final int abc_ic_go_search_api_material = 2131230768;
    public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131230769;
    public static final int abc_ic_menu_cut_mtrl_alpha = 2131230770;
    public static final int abc_ic_menu_overflow_material = 2131230771;
    public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131230772;
    public static final int abc_ic_menu_selectall_mtrl_alpha = 2131230773;
    public static final int abc_ic_menu_share_mtrl_alpha = 2131230774;
    public static final int abc_ic_search_api_material = 2131230775;
    public static final int abc_ic_voice_search_api_material = 2131230776;
    public static final int abc_item_background_holo_dark = 2131230777;
    public static final int abc_item_background_holo_light = 2131230778;
    public static final int abc_list_divider_material = 2131230779;
    public static final int abc_list_divider_mtrl_alpha = 2131230780;
    public static final int abc_list_focused_holo = 2131230781;
    public static final int abc_list_longpressed_holo = 2131230782;
    public static final int abc_list_pressed_holo_dark = 2131230783;
    public static final int abc_list_pressed_holo_light = 2131230784;
    public static final int abc_list_selector_background_transition_holo_dark = 2131230785;
    public static final int abc_list_selector_background_transition_holo_light = 2131230786;
    public static final int abc_list_selector_disabled_holo_dark = 2131230787;
    public static final int abc_list_selector_disabled_holo_light = 2131230788;
    public static final int abc_list_selector_holo_dark = 2131230789;
    public static final int abc_list_selector_holo_light = 2131230790;
    public static final int abc_menu_hardkey_panel_mtrl_mult = 2131230791;
    public static final int abc_popup_background_mtrl_mult = 2131230792;
    public static final int abc_ratingbar_indicator_material = 2131230793;
    public static final int abc_ratingbar_material = 2131230794;
    public static final int abc_ratingbar_small_material = 2131230795;
    public static final int abc_scrubber_control_off_mtrl_alpha = 2131230796;
    public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131230797;
    public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131230798;
    public static final int abc_scrubber_primary_mtrl_alpha = 2131230799;
    public static final int abc_scrubber_track_mtrl_alpha = 2131230800;
    public static final int abc_seekbar_thumb_material = 2131230801;
    public static final int abc_seekbar_tick_mark_material = 2131230802;
    public static final int abc_seekbar_track_material = 2131230803;
    public static final int abc_spinner_mtrl_am_alpha = 2131230804;
    public static final int abc_spinner_textfield_background_material = 2131230805;
    /**
     * The sequence jumps from 2131230805 to 2131230808, skipping two values, so identifiers are
     * not dense and each entry must be referred to by its own field rather than by stepping from a
     * neighbour.
     */
    public static final int abc_switch_thumb_material = 2131230808;
    public static final int abc_switch_track_mtrl_alpha = 2131230809;
    public static final int abc_tab_indicator_material = 2131230810;
    public static final int abc_tab_indicator_mtrl_alpha = 2131230811;
    public static final int abc_text_cursor_material = 2131230812;
    /**
     * Another jump, from 2131230812 to 2131230816; a value added by hand must stay unique in this
     * table and fit the rising order if the name-to-value ordering is to hold.
     */
    public static final int abc_textfield_activated_mtrl_alpha = 2131230816;
    public static final int abc_textfield_default_mtrl_alpha = 2131230817;
    public static final int abc_textfield_search_activated_mtrl_alpha = 2131230818;
    public static final int abc_textfield_search_default_mtrl_alpha = 2131230819;
    public static final int abc_textfield_search_material = 2131230820;
    public static final int abc_vector_test = 2131230821;
    /**
     * Single-value skips such as 2131230821 to 2131230823 and, two lines down, 2131230824 to
     * 2131230826 show that even adjacent names need not hold adjacent numbers.
     */
    public static final int avd_hide_password = 2131230823;
    public static final int avd_show_password = 2131230824;
    public static final int btn_checkbox_checked_mtrl = 2131230826;
    public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 2131230827;
    public static final int btn_checkbox_unchecked_mtrl = 2131230828;
    public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 2131230829;
    public static final int btn_radio_off_mtrl = 2131230830;
    public static final int btn_radio_off_to_on_mtrl_animation = 2131230831;
    public static final int btn_radio_on_mtrl = 2131230832;
    public static final int btn_radio_on_to_off_mtrl_animation = 2131230833;
    /**
     * The step from 2131230833 to 2131230858 is 25, the first wide break, falling between the btn_
     * and design_ groups.
     */
    public static final int design_fab_background = 2131230858;
    public static final int design_ic_visibility = 2131230859;
    public static final int design_ic_visibility_off = 2131230860;
    public static final int design_password_eye = 2131230861;
    public static final int design_snackbar_background = 2131230862;
    /**
     * Another step of 25, from 2131230862 to 2131230887, comes before the first ic_ name, and the
     * next entry jumps a further 29 to 2131230916.
     */
    public static final int ic_clock_black_24dp = 2131230887;
    public static final int ic_keyboard_black_24dp = 2131230916;
    /**
     * Values 2131230920 to 2131230922 are consecutive, then ic_mtrl_checked_circle skips one to
     * 2131230924; prefixes such as ic_m3_ and ic_mtrl_ are not aligned to any numeric boundary.
     */
    public static final int ic_m3_chip_check = 2131230920;
    public static final int ic_m3_chip_checked_circle = 2131230921;
    public static final int ic_m3_chip_close = 2131230922;
    public static final int ic_mtrl_checked_circle = 2131230924;
    public static final int ic_mtrl_chip_checked_black = 2131230925;
    public static final int ic_mtrl_chip_checked_circle = 2131230926;
    public static final int ic_mtrl_chip_close_circle = 2131230927;
    /**
     * From 2131230927 the values step 16 to 2131230943 where the m3_ names begin, then run without
     * gaps through 2131230960.
     */
    public static final int m3_appbar_background = 2131230943;
    public static final int m3_popupmenu_background_overlay = 2131230944;
    public static final int m3_radiobutton_ripple = 2131230945;
    public static final int m3_selection_control_ripple = 2131230946;
    public static final int m3_tabs_background = 2131230947;
    public static final int m3_tabs_line_indicator = 2131230948;
    public static final int m3_tabs_rounded_line_indicator = 2131230949;
    public static final int m3_tabs_transparent_background = 2131230950;
    public static final int material_cursor_drawable = 2131230951;
    public static final int material_ic_calendar_black_24dp = 2131230952;
    public static final int material_ic_clear_black_24dp = 2131230953;
    public static final int material_ic_edit_black_24dp = 2131230954;
    public static final int material_ic_keyboard_arrow_left_black_24dp = 2131230955;
    public static final int material_ic_keyboard_arrow_next_black_24dp = 2131230956;
    public static final int material_ic_keyboard_arrow_previous_black_24dp = 2131230957;
    public static final int material_ic_keyboard_arrow_right_black_24dp = 2131230958;
    public static final int material_ic_menu_arrow_down_black_24dp = 2131230959;
    public static final int material_ic_menu_arrow_up_black_24dp = 2131230960;
    /**
     * mtrl_dialog_background resumes at 2131230962 after a skip of one, and the values then run
     * unbroken up to 2131230984.
     */
    public static final int mtrl_dialog_background = 2131230962;
    public static final int mtrl_dropdown_arrow = 2131230963;
    public static final int mtrl_ic_arrow_drop_down = 2131230964;
    public static final int mtrl_ic_arrow_drop_up = 2131230965;
    public static final int mtrl_ic_cancel = 2131230966;
    public static final int mtrl_ic_error = 2131230967;
    public static final int mtrl_navigation_bar_item_background = 2131230968;
    public static final int mtrl_popupmenu_background = 2131230969;
    public static final int mtrl_popupmenu_background_overlay = 2131230970;
    public static final int mtrl_tabs_default_indicator = 2131230971;
    public static final int navigation_empty_icon = 2131230972;
    /**
     * The notification_ entries fill eleven consecutive values, 2131230973 through 2131230983, so
     * a new name sorting between them could not take a value between them without renumbering
     * later entries.
     */
    public static final int notification_action_background = 2131230973;
    public static final int notification_bg = 2131230974;
    public static final int notification_bg_low = 2131230975;
    public static final int notification_bg_low_normal = 2131230976;
    public static final int notification_bg_low_pressed = 2131230977;
    public static final int notification_bg_normal = 2131230978;
    public static final int notification_bg_normal_pressed = 2131230979;
    public static final int notification_icon_background = 2131230980;
    public static final int notification_template_icon_bg = 2131230981;
    public static final int notification_template_icon_low_bg = 2131230982;
    public static final int notification_tile_bg = 2131230983;
    public static final int notify_panel_notification_icon_bg = 2131230984;
    /**
     * The final break, from 2131230984 to 2131231004, is a step of 20; the three closing entries
     * then count up by one to 2131231006, the highest value in the table.
     */
    public static final int test_custom_background = 2131231004;
    public static final int tooltip_frame_dark = 2131231005;
    public static final int tooltip_frame_light = 2131231006;
}
