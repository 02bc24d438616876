package com.google.firebase.firebase_common;

public final class R {
    public static final class attr {
        public static final int font = 2130968734;
        public static final int fontProviderAuthority = 2130968736;
        public static final int fontProviderCerts = 2130968737;
        public static final int fontProviderFetchStrategy = 2130968738;
        public static final int fontProviderFetchTimeout = 2130968739;
        public static final int fontProviderPackage = 2130968740;
        public static final int fontProviderQuery = 2130968741;
        public static final int fontStyle = 2130968742;
        public static final int fontWeight = 2130968743;
    }
    public static final class bool {
        public static final int abc_action_bar_embed_tabs = 2131034112;
    }
    public static final class color {
        public static final int notification_action_color_filter = 2131099743;
        public static final int notification_icon_bg_color = 2131099744;
        public static final int notification_material_background_media_default_color = 2131099745;
        public static final int primary_text_default_material_dark = 2131099750;
        public static final int ripple_material_light = 2131099755;
        public static final int secondary_text_default_material_dark = 2131099756;
        public static final int secondary_text_default_material_light = 2131099757;
    }
    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 2131165263;
        public static final int compat_button_inset_vertical_material = 2131165264;
        public static final int compat_button_padding_horizontal_material = 2131165265;
        public static final int compat_button_padding_vertical_material = 2131165266;
        public static final int compat_control_corner_material = 2131165267;
        public static final int notification_action_icon_size = 2131165322;
        public static final int notification_action_text_size = 2131165323;
        public static final int notification_big_circle_margin = 2131165324;
        public static final int notification_content_margin_start = 2131165325;
        public static final int notification_large_icon_height = 2131165326;
        public static final int notification_large_icon_width = 2131165327;
        public static final int notification_main_column_padding_top = 2131165328;
        public static final int notification_media_narrow_margin = 2131165329;
        public static final int notification_right_icon_size = 2131165330;
        public static final int notification_right_side_padding_top = 2131165331;
        public static final int notification_small_icon_background_padding = 2131165332;
        public static final int notification_small_icon_size_as_large = 2131165333;
        public static final int notification_subtext_size = 2131165334;
        public static final int notification_top_pad = 2131165335;
        public static final int notification_top_pad_large_text = 2131165336;
    }
    public static final class drawable {
        public static final int notification_action_background = 2131230862;
        public static final int notification_bg = 2131230863;
        public static final int notification_bg_low = 2131230864;
        public static final int notification_bg_low_normal = 2131230865;
        public static final int notification_bg_low_pressed = 2131230866;
        public static final int notification_bg_normal = 2131230867;
        public static final int notification_bg_normal_pressed = 2131230868;
        public static final int notification_icon_background = 2131230869;
        public static final int notification_template_icon_bg = 2131230870;
        public static final int notification_template_icon_low_bg = 2131230871;
        public static final int notification_tile_bg = 2131230872;
        public static final int notify_panel_notification_icon_bg = 2131230873;
    }
    public static final class id {
        public static final int action0 = 2131296263;
        public static final int action_container = 2131296271;
        public static final int action_divider = 2131296273;
        public static final int action_image = 2131296274;
        public static final int action_text = 2131296280;
        public static final int actions = 2131296281;
        public static final int async = 2131296292;
        public static final int blocking = 2131296296;
        public static final int cancel_action = 2131296310;
        public static final int chronometer = 2131296321;
        public static final int end_padder = 2131296356;
        public static final int forever = 2131296367;
        public static final int icon = 2131296374;
        public static final int icon_group = 2131296375;
        public static final int info = 2131296379;
        public static final int italic = 2131296381;
        public static final int line1 = 2131296389;
        public static final int line3 = 2131296390;
        public static final int media_actions = 2131296397;
        public static final int normal = 2131296407;
        public static final int notification_background = 2131296408;
        public static final int notification_main_column = 2131296409;
        public static final int notification_main_column_container = 2131296410;
        public static final int right_icon = 2131296441;
        public static final int right_side = 2131296444;
        public static final int status_bar_latest_event_content = 2131296490;
        public static final int text = 2131296497;
        public static final int text2 = 2131296498;
        public static final int time = 2131296504;
        public static final int title = 2131296505;
    }
    public static final class integer {
        public static final int cancel_button_image_alpha = 2131361796;
        public static final int google_play_services_version = 2131361799;
        public static final int status_bar_notification_info_maxnum = 2131361802;
    }
    public static final class layout {
        public static final int notification_action = 2131427387;
        public static final int notification_action_tombstone = 2131427388;
        public static final int notification_media_action = 2131427389;
        public static final int notification_media_cancel_action = 2131427390;
        public static final int notification_template_big_media = 2131427391;
        public static final int notification_template_big_media_custom = 2131427392;
        public static final int notification_template_big_media_narrow = 2131427393;
        public static final int notification_template_big_media_narrow_custom = 2131427394;
        public static final int notification_template_custom_big = 2131427395;
        public static final int notification_template_icon_group = 2131427396;
        public static final int notification_template_lines_media = 2131427397;
        public static final int notification_template_media = 2131427398;
        public static final int notification_template_media_custom = 2131427399;
        public static final int notification_template_part_chronometer = 2131427400;
        public static final int notification_template_part_time = 2131427401;
    }
    public static final class string {
        public static final int common_google_play_services_unknown_issue = 2131623994;
        public static final int status_bar_notification_info_overflow = 2131624069;
    }
    public static final class style {
        public static final int TextAppearance_Compat_Notification = 2131689715;
        public static final int TextAppearance_Compat_Notification_Info = 2131689716;
        public static final int TextAppearance_Compat_Notification_Info_Media = 2131689717;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131689718;
        public static final int TextAppearance_Compat_Notification_Line2_Media = 2131689719;
        public static final int TextAppearance_Compat_Notification_Media = 2131689720;
        public static final int TextAppearance_Compat_Notification_Time = 2131689721;
        public static final int TextAppearance_Compat_Notification_Time_Media = 2131689722;
        public static final int TextAppearance_Compat_Notification_Title = 2131689723;
        public static final int TextAppearance_Compat_Notification_Title_Media = 2131689724;
        public static final int Widget_Compat_NotificationActionContainer = 2131689842;
        public static final int Widget_Compat_NotificationActionText = 2131689843;
    }
    public static final class styleable {
        public static final int[] FontFamily = {2130968736, 2130968737, 2130968738, 2130968739, 2130968740, 2130968741};
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
        public static final int[] FontFamilyFont = {16844082, 16844083, 16844095, 2130968734, 2130968742, 2130968743};
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_font = 3;
        public static final int FontFamilyFont_fontStyle = 4;
        public static final int FontFamilyFont_fontWeight = 5;
    }
}
