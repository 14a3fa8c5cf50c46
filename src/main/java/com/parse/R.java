package com.parse;

public final class R {
    private R() {
    }

    public static final class attr {
        private attr() {
        }

        public static final int font = 2130837665;
        public static final int fontProviderAuthority = 2130837667;
        public static final int fontProviderCerts = 2130837668;
        public static final int fontProviderFetchStrategy = 2130837669;
        public static final int fontProviderFetchTimeout = 2130837670;
        public static final int fontProviderPackage = 2130837671;
        public static final int fontProviderQuery = 2130837672;
        public static final int fontStyle = 2130837673;
        public static final int fontWeight = 2130837675;
    }

    public static final class bool {
        private bool() {
        }

        public static final int abc_action_bar_embed_tabs = 2130903040;
    }

    public static final class color {
        private color() {
        }

        public static final int notification_action_color_filter = 2130968698;
        public static final int notification_icon_bg_color = 2130968699;
        public static final int ripple_material_light = 2130968714;
        public static final int secondary_text_default_material_light = 2130968725;
    }

    public static final class dimen {
        private dimen() {
        }

        public static final int compat_button_inset_horizontal_material = 2131034195;
        public static final int compat_button_inset_vertical_material = 2131034196;
        public static final int compat_button_padding_horizontal_material = 2131034197;
        public static final int compat_button_padding_vertical_material = 2131034198;
        public static final int compat_control_corner_material = 2131034199;
        public static final int notification_action_icon_size = 2131034255;
        public static final int notification_action_text_size = 2131034256;
        public static final int notification_big_circle_margin = 2131034257;
        public static final int notification_content_margin_start = 2131034258;
        public static final int notification_large_icon_height = 2131034259;
        public static final int notification_large_icon_width = 2131034260;
        public static final int notification_main_column_padding_top = 2131034261;
        public static final int notification_media_narrow_margin = 2131034262;
        public static final int notification_right_icon_size = 2131034263;
        public static final int notification_right_side_padding_top = 2131034264;
        public static final int notification_small_icon_background_padding = 2131034265;
        public static final int notification_small_icon_size_as_large = 2131034266;
        public static final int notification_subtext_size = 2131034267;
        public static final int notification_top_pad = 2131034268;
        public static final int notification_top_pad_large_text = 2131034269;
    }

    public static final class drawable {
        private drawable() {
        }

        public static final int notification_action_background = 2131099972;
        public static final int notification_bg = 2131099973;
        public static final int notification_bg_low = 2131099974;
        public static final int notification_bg_low_normal = 2131099975;
        public static final int notification_bg_low_pressed = 2131099976;
        public static final int notification_bg_normal = 2131099977;
        public static final int notification_bg_normal_pressed = 2131099978;
        public static final int notification_icon_background = 2131099979;
        public static final int notification_template_icon_bg = 2131099980;
        public static final int notification_template_icon_low_bg = 2131099981;
        public static final int notification_tile_bg = 2131099982;
        public static final int notify_panel_notification_icon_bg = 2131099983;
    }

    public static final class id {
        private id() {
        }

        public static final int action_container = 2131165237;
        public static final int action_divider = 2131165239;
        public static final int action_image = 2131165240;
        public static final int action_text = 2131165246;
        public static final int actions = 2131165247;
        public static final int async = 2131165263;
        public static final int blocking = 2131165270;
        public static final int chronometer = 2131165325;
        public static final int forever = 2131165403;
        public static final int icon = 2131165416;
        public static final int icon_group = 2131165417;
        public static final int info = 2131165505;
        public static final int italic = 2131165507;
        public static final int line1 = 2131165522;
        public static final int line3 = 2131165523;
        public static final int normal = 2131165549;
        public static final int notification_background = 2131165550;
        public static final int notification_main_column = 2131165551;
        public static final int notification_main_column_container = 2131165552;
        public static final int right_icon = 2131165635;
        public static final int right_side = 2131165636;
        public static final int tag_transition_group = 2131165689;
        public static final int text = 2131165693;
        public static final int text2 = 2131165694;
        public static final int time = 2131165827;
        public static final int title = 2131165833;
    }

    public static final class integer {
        private integer() {
        }

        public static final int status_bar_notification_info_maxnum = 2131230725;
    }

    public static final class layout {
        private layout() {
        }

        public static final int notification_action = 2131361884;
        public static final int notification_action_tombstone = 2131361885;
        public static final int notification_template_custom_big = 2131361892;
        public static final int notification_template_icon_group = 2131361893;
        public static final int notification_template_part_chronometer = 2131361897;
        public static final int notification_template_part_time = 2131361898;
    }

    public static final class string {
        private string() {
        }

        public static final int status_bar_notification_info_overflow = 2131493269;
    }

    public static final class style {
        private style() {
        }

        public static final int TextAppearance_Compat_Notification = 2131558649;
        public static final int TextAppearance_Compat_Notification_Info = 2131558650;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131558652;
        public static final int TextAppearance_Compat_Notification_Time = 2131558655;
        public static final int TextAppearance_Compat_Notification_Title = 2131558657;
        public static final int Widget_Compat_NotificationActionContainer = 2131558765;
        public static final int Widget_Compat_NotificationActionText = 2131558766;
    }

    public static final class styleable {
        private styleable() {
        }

        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_fontVariationSettings = 4;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_android_ttcIndex = 3;
        public static final int FontFamilyFont_font = 5;
        public static final int FontFamilyFont_fontStyle = 6;
        public static final int FontFamilyFont_fontVariationSettings = 7;
        public static final int FontFamilyFont_fontWeight = 8;
        public static final int FontFamilyFont_ttcIndex = 9;

        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;

        public static final int[] FontFamily = {2130837667, 2130837668, 2130837669, 2130837670, 2130837671, 2130837672};
        public static final int[] FontFamilyFont = {16844082, 16844083, 16844095, 16844143, 16844144, 2130837665, 2130837673, 2130837674, 2130837675, 2130837903};
    }
}
