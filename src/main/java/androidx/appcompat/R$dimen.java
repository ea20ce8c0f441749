/*
 * Declares public static final int fields, each set from an integer literal, so each is a
 * compile-time constant. javac copies its value into every class that reads it, so a changed value
 * reaches a caller only after that caller is recompiled, and such reads do not load this class. No
 * two fields share a value, and sorting the names alphabetically also sorts the values. A leading
 * block of declarations mostly rises in value, and a trailing block supplies values that fall into
 * gaps in that run, so declaration order is not value order.
 */
package androidx.appcompat;

/**
 * The class has no methods and no instance fields, and declares no constructor, so Java supplies a
 * public no-argument one; an instance carries nothing, because every field is static. Its binary
 * name, androidx/appcompat/R$dimen, is the name a member class dimen of a class R in this package
 * would get, so bytecode compiled against such a member class loads this one at run time.
 */
public final class R$dimen {
    /**
     * Default height of the Action Bar
     */
    public static final int abc_action_bar_default_height_material = 2131165205;

    /**
     * Default inset for content of a standard action bar
     */
    public static final int abc_action_bar_content_inset_material = 2131165203;

    /**
     * At 2131165204 this field sits between the content inset above it (2131165203) and the
     * default height at the top (2131165205). It is the first place where declaration order and
     * value order differ, while name order and value order still agree.
     */
    public static final int abc_action_bar_content_inset_with_nav = 2131165204;

    public static final int abc_action_bar_default_padding_end_material = 2131165206;

    public static final int abc_action_bar_default_padding_start_material = 2131165207;

    /**
     * Default elevation value for an action bar
     */
    public static final int abc_action_bar_elevation_material = 2131165208;

    /**
     * Vertical padding around action bar icons
     */
    public static final int abc_action_bar_icon_vertical_padding_material = 2131165209;

    public static final int abc_action_bar_overflow_padding_end_material = 2131165210;

    public static final int abc_action_bar_overflow_padding_start_material = 2131165211;

    /**
     * Bottom margin for action bar subtitle
     */
    public static final int abc_action_bar_subtitle_bottom_margin_material = 2131165214;

    /**
     * Top margin for action bar subtitle
     */
    public static final int abc_action_bar_subtitle_top_margin_material = 2131165215;

    /**
     * Min height for primary action buttons on action bar
     */
    public static final int abc_action_button_min_height_material = 2131165216;

    /**
     * Min width for primary action buttons on action bar
     */
    public static final int abc_action_button_min_width_material = 2131165217;

    /**
     * Min width for overflow action buttons on action bar
     */
    public static final int abc_action_button_min_width_overflow_material = 2131165218;

    /**
     * Default height of the Alert Dialog's button bar
     */
    public static final int abc_alert_dialog_button_bar_height = 2131165219;

    /**
     * 2131165220 is one more than the button bar height above it, and the run stays unbroken up to
     * the vertical button padding at 2131165224 before it jumps to 2131165227.
     */
    public static final int abc_alert_dialog_button_dimen = 2131165220;

    public static final int abc_button_inset_horizontal_material = 2131165221;

    public static final int abc_button_inset_vertical_material = 2131165222;

    public static final int abc_button_padding_horizontal_material = 2131165223;

    public static final int abc_button_padding_vertical_material = 2131165224;

    public static final int abc_control_corner_material = 2131165227;

    public static final int abc_control_inset_material = 2131165228;

    /**
     * The extra padding around the Control
     */
    public static final int abc_control_padding_material = 2131165229;

    /**
     * Radius for curves of Material Dialogs
     */
    public static final int abc_dialog_corner_radius_material = 2131165230;

    /**
     * The fixed height of major window.
     */
    public static final int abc_dialog_fixed_height_major = 2131165231;

    /**
     * The fixed height of minor window.
     */
    public static final int abc_dialog_fixed_height_minor = 2131165232;

    /**
     * The fixed width of major window.
     */
    public static final int abc_dialog_fixed_width_major = 2131165233;

    /**
     * The fixed width of minor window.
     */
    public static final int abc_dialog_fixed_width_minor = 2131165234;

    /**
     * These two list paddings take 2131165235 and 2131165236, directly after the minor fixed width
     * (2131165234) and before the major minimum width (2131165237).
     */
    public static final int abc_dialog_list_padding_bottom_no_buttons = 2131165235;

    public static final int abc_dialog_list_padding_top_no_title = 2131165236;

    /**
     * The minimum width of major window.
     */
    public static final int abc_dialog_min_width_major = 2131165237;

    /**
     * The minimum width of minor window.
     */
    public static final int abc_dialog_min_width_minor = 2131165238;

    public static final int abc_dialog_padding_material = 2131165239;

    public static final int abc_dialog_padding_top_material = 2131165240;

    public static final int abc_dialog_title_divider_material = 2131165241;

    public static final int abc_disabled_alpha_material_dark = 2131165242;

    public static final int abc_disabled_alpha_material_light = 2131165243;

    /**
     * Drawable size of icons start of a dropdown list item.
     */
    public static final int abc_dropdownitem_icon_width = 2131165244;

    /**
     * Padding start of text in a dropdown list item.
     */
    public static final int abc_dropdownitem_text_padding_left = 2131165245;

    public static final int abc_dropdownitem_text_padding_right = 2131165246;

    public static final int abc_edit_text_inset_bottom_material = 2131165247;

    public static final int abc_edit_text_inset_horizontal_material = 2131165248;

    public static final int abc_edit_text_inset_top_material = 2131165249;

    public static final int abc_floating_window_z = 2131165250;

    public static final int abc_list_item_height_large_material = 2131165251;

    public static final int abc_list_item_height_material = 2131165252;

    public static final int abc_list_item_height_small_material = 2131165253;

    public static final int abc_list_item_padding_horizontal_material = 2131165254;

    public static final int abc_panel_menu_list_width = 2131165255;

    /**
     * Height of the Progress Bar
     */
    public static final int abc_progress_bar_height_material = 2131165256;

    /**
     * Default track background height for SeekBar
     */
    public static final int abc_seekbar_track_background_height_material = 2131165259;

    /**
     * Default track progress height for SeekBar
     */
    public static final int abc_seekbar_track_progress_height_material = 2131165260;

    /**
     * Padding of dialog buttons at the start edge.
     */
    public static final int abc_select_dialog_padding_start_material = 2131165261;

    /**
     * At 2131165262 this field closes the step from the start padding of dialog buttons
     * (2131165261) to the first body text size (2131165263). The text sizes then run without a
     * break up to 2131165280.
     */
    public static final int abc_switch_padding = 2131165262;

    public static final int abc_text_size_body_1_material = 2131165263;

    public static final int abc_text_size_body_2_material = 2131165264;

    public static final int abc_text_size_button_material = 2131165265;

    public static final int abc_text_size_caption_material = 2131165266;

    public static final int abc_text_size_display_1_material = 2131165267;

    public static final int abc_text_size_display_2_material = 2131165268;

    public static final int abc_text_size_display_3_material = 2131165269;

    public static final int abc_text_size_display_4_material = 2131165270;

    public static final int abc_text_size_headline_material = 2131165271;

    /**
     * Large Material Text.
     */
    public static final int abc_text_size_large_material = 2131165272;

    /**
     * Medium Material Text.
     */
    public static final int abc_text_size_medium_material = 2131165273;

    public static final int abc_text_size_menu_header_material = 2131165274;

    public static final int abc_text_size_menu_material = 2131165275;

    public static final int abc_text_size_small_material = 2131165276;

    public static final int abc_text_size_subhead_material = 2131165277;

    public static final int abc_text_size_subtitle_material_toolbar = 2131165278;

    public static final int abc_text_size_title_material = 2131165279;

    /**
     * Title Material Text (Toolbar)
     */
    public static final int abc_text_size_title_material_toolbar = 2131165280;

    /**
     * Internal dimens used by Compatible widgets.
     */
    public static final int compat_button_inset_horizontal_material = 2131165293;
    /**
     * The compat fields use seven consecutive values, 2131165293 through 2131165299, and no field
     * in this class takes any of the twelve values from 2131165281 to 2131165292.
     */
    public static final int compat_button_inset_vertical_material = 2131165294;
    public static final int compat_button_padding_horizontal_material = 2131165295;
    public static final int compat_button_padding_vertical_material = 2131165296;
    public static final int compat_control_corner_material = 2131165297;

    public static final int compat_notification_large_icon_max_height = 2131165298;

    public static final int compat_notification_large_icon_max_width = 2131165299;

    /**
     * Values jump here from 2131165299 to 2131165358, a step of 59, and the alpha fields that
     * follow climb in short runs: 2131165358 to 2131165359, then 2131165374 to 2131165380.
     */
    public static final int disabled_alpha_material_dark = 2131165358;

    public static final int disabled_alpha_material_light = 2131165359;

    public static final int highlight_alpha_material_colored = 2131165374;

    public static final int highlight_alpha_material_dark = 2131165375;

    public static final int highlight_alpha_material_light = 2131165376;

    public static final int hint_alpha_material_dark = 2131165377;

    public static final int hint_alpha_material_light = 2131165378;

    public static final int hint_pressed_alpha_material_dark = 2131165379;

    public static final int hint_pressed_alpha_material_light = 2131165380;

    /**
     * Fifteen notification fields follow with the consecutive values 2131165448 through
     * 2131165462, each one greater than the field before it.
     */
    public static final int notification_action_icon_size = 2131165448;

    public static final int notification_action_text_size = 2131165449;

    public static final int notification_big_circle_margin = 2131165450;

    public static final int notification_content_margin_start = 2131165451;

    public static final int notification_large_icon_height = 2131165452;

    public static final int notification_large_icon_width = 2131165453;

    public static final int notification_main_column_padding_top = 2131165454;

    public static final int notification_media_narrow_margin = 2131165455;

    public static final int notification_right_icon_size = 2131165456;

    public static final int notification_right_side_padding_top = 2131165457;

    public static final int notification_small_icon_background_padding = 2131165458;

    public static final int notification_small_icon_size_as_large = 2131165459;

    public static final int notification_subtext_size = 2131165460;

    public static final int notification_top_pad = 2131165461;

    public static final int notification_top_pad_large_text = 2131165462;

    public static final int tooltip_corner_radius = 2131165486;

    public static final int tooltip_horizontal_padding = 2131165487;

    public static final int tooltip_margin = 2131165488;

    /**
     * Taking 2131165491 leaves 2131165489 and 2131165490 open between this field and the tooltip
     * margin (2131165488); the two precise-anchor fields further down take them.
     */
    public static final int tooltip_vertical_padding = 2131165491;

    /**
     * From here on, each value fills a hole in the run above. 2131165212 and 2131165213 belong
     * between the overflow end padding (2131165211) and the subtitle bottom margin (2131165214),
     * so these fields break value order with the fields around them.
     */
    public static final int abc_action_bar_stacked_max_height = 2131165212;

    public static final int abc_action_bar_stacked_tab_max_width = 2131165213;

    /**
     * 2131165225 and 2131165226 fill the step from the vertical button padding (2131165224) to the
     * control corner (2131165227).
     */
    public static final int abc_cascading_menus_min_smallest_width = 2131165225;

    public static final int abc_config_prefDialogWidth = 2131165226;

    /**
     * These two sit between the progress bar height (2131165256) and the seekbar background height
     * (2131165259).
     */
    public static final int abc_search_view_preferred_height = 2131165257;

    public static final int abc_search_view_preferred_width = 2131165258;

    public static final int tooltip_precise_anchor_extra_offset = 2131165489;

    public static final int tooltip_precise_anchor_threshold = 2131165490;

    /**
     * The last two values, 2131165492 and 2131165493, extend the tooltip run past the vertical
     * padding (2131165491), so the highest value in the class sits on the final field.
     */
    public static final int tooltip_y_offset_non_touch = 2131165492;

    public static final int tooltip_y_offset_touch = 2131165493;

}
