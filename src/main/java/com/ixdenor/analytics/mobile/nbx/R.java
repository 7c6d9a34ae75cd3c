package com.ixdenor.analytics.mobile.nbx;

public final class R {
    private R() {
    }

    public static final class attr {
        public static int font = 2130969220;
        public static int fontProviderAuthority = 2130969222;
        public static int fontProviderCerts = 2130969223;
        public static int fontProviderFetchStrategy = 2130969224;
        public static int fontProviderFetchTimeout = 2130969225;
        public static int fontProviderPackage = 2130969226;
        public static int fontProviderQuery = 2130969227;
        public static int fontStyle = 2130969229;
        public static int fontWeight = 2130969231;

        private attr() {
        }
    }

    public static final class bool {
        public static int abc_action_bar_embed_tabs = 2131034112;

        private bool() {
        }
    }

    public static final class color {
        public static int notification_action_color_filter = 2131100621;
        public static int notification_icon_bg_color = 2131100622;
        public static int notification_material_background_media_default_color = 2131100624;
        public static int primary_text_default_material_dark = 2131100651;
        public static int ripple_material_light = 2131100673;
        public static int secondary_text_default_material_dark = 2131100679;
        public static int secondary_text_default_material_light = 2131100680;

        private color() {
        }
    }

    public static final class dimen {
        public static int compat_button_inset_horizontal_material = 2131165344;
        public static int compat_button_inset_vertical_material = 2131165345;
        public static int compat_button_padding_horizontal_material = 2131165346;
        public static int compat_button_padding_vertical_material = 2131165347;
        public static int compat_control_corner_material = 2131165348;
        public static int notification_action_icon_size = 2131166260;
        public static int notification_action_text_size = 2131166261;
        public static int notification_big_circle_margin = 2131166262;
        public static int notification_content_margin_start = 2131166263;
        public static int notification_large_icon_height = 2131166264;
        public static int notification_large_icon_width = 2131166265;
        public static int notification_main_column_padding_top = 2131166266;
        public static int notification_media_narrow_margin = 2131166267;
        public static int notification_right_icon_size = 2131166268;
        public static int notification_right_side_padding_top = 2131166269;
        public static int notification_small_icon_background_padding = 2131166270;
        public static int notification_small_icon_size_as_large = 2131166271;
        public static int notification_subtext_size = 2131166272;
        public static int notification_top_pad = 2131166273;
        public static int notification_top_pad_large_text = 2131166274;

        private dimen() {
        }
    }

    public static final class drawable {
        public static int notification_action_background = 2131231523;
        public static int notification_bg = 2131231524;
        public static int notification_bg_low = 2131231525;
        public static int notification_bg_low_normal = 2131231526;
        public static int notification_bg_low_pressed = 2131231527;
        public static int notification_bg_normal = 2131231528;
        public static int notification_bg_normal_pressed = 2131231529;
        public static int notification_icon_background = 2131231531;
        public static int notification_template_icon_bg = 2131231533;
        public static int notification_template_icon_low_bg = 2131231534;
        public static int notification_tile_bg = 2131231535;
        public static int notify_panel_notification_icon_bg = 2131231536;

        private drawable() {
        }
    }

    public static final class id {
        public static int action0 = 2131361864;
        public static int action_container = 2131361876;
        public static int action_divider = 2131361888;
        public static int action_image = 2131361889;
        public static int action_text = 2131361905;
        public static int actions = 2131361907;
        public static int async = 2131361968;
        public static int blocking = 2131362013;
        public static int cancel_action = 2131362095;
        public static int chronometer = 2131362154;
        public static int end_padder = 2131362363;
        public static int forever = 2131362459;
        public static int icon = 2131362552;
        public static int icon_group = 2131362558;
        public static int info = 2131362577;
        public static int italic = 2131362591;
        public static int line1 = 2131362641;
        public static int line3 = 2131362642;
        public static int media_actions = 2131362741;
        public static int normal = 2131362863;
        public static int notification_background = 2131362865;
        public static int notification_main_column = 2131362866;
        public static int notification_main_column_container = 2131362867;
        public static int right_icon = 2131363068;
        public static int right_side = 2131363069;
        public static int status_bar_latest_event_content = 2131363215;
        public static int tag_transition_group = 2131363259;
        public static int text = 2131363265;
        public static int text2 = 2131363267;
        public static int time = 2131363320;
        public static int title = 2131363326;

        private id() {
        }
    }

    public static final class integer {
        public static int cancel_button_image_alpha = 2131427335;
        public static int status_bar_notification_info_maxnum = 2131427425;

        private integer() {
        }
    }

    public static final class layout {
        public static int notification_action = 2131558632;
        public static int notification_action_tombstone = 2131558633;
        public static int notification_media_action = 2131558634;
        public static int notification_media_cancel_action = 2131558635;
        public static int notification_template_big_media = 2131558636;
        public static int notification_template_big_media_custom = 2131558637;
        public static int notification_template_big_media_narrow = 2131558638;
        public static int notification_template_big_media_narrow_custom = 2131558639;
        public static int notification_template_custom_big = 2131558640;
        public static int notification_template_icon_group = 2131558641;
        public static int notification_template_lines_media = 2131558642;
        public static int notification_template_media = 2131558643;
        public static int notification_template_media_custom = 2131558644;
        public static int notification_template_part_chronometer = 2131558645;
        public static int notification_template_part_time = 2131558646;

        private layout() {
        }
    }

    public static final class string {
        public static int status_bar_notification_info_overflow = 2131952641;

        private string() {
        }
    }

    public static final class style {
        public static int TextAppearance_Compat_Notification = 2132017805;
        public static int TextAppearance_Compat_Notification_Info = 2132017806;
        public static int TextAppearance_Compat_Notification_Info_Media = 2132017807;
        public static int TextAppearance_Compat_Notification_Line2 = 2132017808;
        public static int TextAppearance_Compat_Notification_Line2_Media = 2132017809;
        public static int TextAppearance_Compat_Notification_Media = 2132017810;
        public static int TextAppearance_Compat_Notification_Time = 2132017811;
        public static int TextAppearance_Compat_Notification_Time_Media = 2132017812;
        public static int TextAppearance_Compat_Notification_Title = 2132017813;
        public static int TextAppearance_Compat_Notification_Title_Media = 2132017814;
        public static int Widget_Compat_NotificationActionContainer = 2132018282;
        public static int Widget_Compat_NotificationActionText = 2132018283;

        private style() {
        }
    }

    public static final class styleable {
        public static int[] FontFamily = new int[]{2130969222, 2130969223, 2130969224, 2130969225, 2130969226, 2130969227, 2130969228};
        public static int[] FontFamilyFont = new int[]{16844082, 16844083, 16844095, 16844143, 16844144, 2130969220, 2130969229, 2130969230, 2130969231, 2130970110};
        public static int FontFamilyFont_android_font;
        public static int FontFamilyFont_android_fontStyle = 2;
        public static int FontFamilyFont_android_fontVariationSettings = 4;
        public static int FontFamilyFont_android_fontWeight = 1;
        public static int FontFamilyFont_android_ttcIndex = 3;
        public static int FontFamilyFont_font = 5;
        public static int FontFamilyFont_fontStyle = 6;
        public static int FontFamilyFont_fontVariationSettings = 7;
        public static int FontFamilyFont_fontWeight = 8;
        public static int FontFamilyFont_ttcIndex = 9;
        public static int FontFamily_fontProviderAuthority;
        public static int FontFamily_fontProviderCerts = 1;
        public static int FontFamily_fontProviderFetchStrategy = 2;
        public static int FontFamily_fontProviderFetchTimeout = 3;
        public static int FontFamily_fontProviderPackage = 4;
        public static int FontFamily_fontProviderQuery = 5;
        public static int FontFamily_fontProviderSystemFontFamily = 6;

        private styleable() {
        }
    }
}
