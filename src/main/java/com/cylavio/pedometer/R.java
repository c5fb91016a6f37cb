package com.cylavio.pedometer;

public final class R {
    private R() {
    }

    public static final class attr {
        private attr() {
        }

        public static final int font = 2130968836;
        public static final int fontProviderAuthority = 2130968838;
        public static final int fontProviderCerts = 2130968839;
        public static final int fontProviderFetchStrategy = 2130968840;
        public static final int fontProviderFetchTimeout = 2130968841;
        public static final int fontProviderPackage = 2130968842;
        public static final int fontProviderQuery = 2130968843;
        public static final int fontStyle = 2130968844;
        public static final int fontWeight = 2130968846;
    }

    public static final class bool {
        private bool() {
        }

        public static final int abc_action_bar_embed_tabs = 2131034112;
    }

    public static final class color {
        private color() {
        }

        public static final int notification_action_color_filter = 2131100085;
        public static final int notification_icon_bg_color = 2131100086;
        public static final int ripple_material_light = 2131100107;
        public static final int secondary_text_default_material_light = 2131100109;
    }

    public static final class dimen {
        private dimen() {
        }

        public static final int compat_button_inset_horizontal_material = 2131165328;
        public static final int compat_button_inset_vertical_material = 2131165329;
        public static final int compat_button_padding_horizontal_material = 2131165330;
        public static final int compat_button_padding_vertical_material = 2131165331;
        public static final int compat_control_corner_material = 2131165332;
        public static final int notification_action_icon_size = 2131165659;
        public static final int notification_action_text_size = 2131165660;
        public static final int notification_big_circle_margin = 2131165661;
        public static final int notification_content_margin_start = 2131165662;
        public static final int notification_large_icon_height = 2131165691;
        public static final int notification_large_icon_width = 2131165692;
        public static final int notification_main_column_padding_top = 2131165693;
        public static final int notification_media_narrow_margin = 2131165694;
        public static final int notification_right_icon_size = 2131165695;
        public static final int notification_right_side_padding_top = 2131165696;
        public static final int notification_small_icon_background_padding = 2131165697;
        public static final int notification_small_icon_size_as_large = 2131165698;
        public static final int notification_subtext_size = 2131165699;
        public static final int notification_top_pad = 2131165700;
        public static final int notification_top_pad_large_text = 2131165701;
    }

    public static final class drawable {
        private drawable() {
        }

        public static final int notification_action_background = 2131231318;
        public static final int notification_bg = 2131231320;
        public static final int notification_bg_low = 2131231321;
        public static final int notification_bg_low_normal = 2131231322;
        public static final int notification_bg_low_pressed = 2131231323;
        public static final int notification_bg_normal = 2131231324;
        public static final int notification_bg_normal_pressed = 2131231325;
        public static final int notification_icon_background = 2131231326;
        public static final int notification_template_icon_bg = 2131231329;
        public static final int notification_template_icon_low_bg = 2131231330;
        public static final int notification_tile_bg = 2131231331;
        public static final int notify_panel_notification_icon_bg = 2131231333;
    }

    public static final class id {
        private id() {
        }

        public static final int action_container = 2131361824;
        public static final int action_divider = 2131361826;
        public static final int action_image = 2131361827;
        public static final int action_text = 2131361834;
        public static final int actions = 2131361837;
        public static final int async = 2131361879;
        public static final int blocking = 2131361909;
        public static final int chronometer = 2131362009;
        public static final int forever = 2131362257;
        public static final int icon = 2131362385;
        public static final int icon_group = 2131362386;
        public static final int info = 2131362408;
        public static final int italic = 2131362440;
        public static final int line1 = 2131362488;
        public static final int line3 = 2131362489;
        public static final int normal = 2131362674;
        public static final int notification_background = 2131362677;
        public static final int notification_main_column = 2131362693;
        public static final int notification_main_column_container = 2131362694;
        public static final int right_icon = 2131362828;
        public static final int right_side = 2131362831;
        public static final int text = 2131363106;
        public static final int text2 = 2131363107;
        public static final int time = 2131363124;
        public static final int title = 2131363145;
    }

    public static final class integer {
        private integer() {
        }

        public static final int status_bar_notification_info_maxnum = 2131427360;
    }

    public static final class layout {
        private layout() {
        }

        public static final int notification_action = 2131558674;
        public static final int notification_action_tombstone = 2131558675;
        public static final int notification_template_custom_big = 2131558688;
        public static final int notification_template_icon_group = 2131558689;
        public static final int notification_template_part_chronometer = 2131558693;
        public static final int notification_template_part_time = 2131558694;
    }

    public static final class string {
        private string() {
        }

        public static final int status_bar_notification_info_overflow = 2131755511;
    }

    public static final class style {
        private style() {
        }

        public static final int TextAppearance_Compat_Notification = 2131820875;
        public static final int TextAppearance_Compat_Notification_Info = 2131820876;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131820878;
        public static final int TextAppearance_Compat_Notification_Time = 2131820881;
        public static final int TextAppearance_Compat_Notification_Title = 2131820883;
        public static final int Widget_Compat_NotificationActionContainer = 2131821060;
        public static final int Widget_Compat_NotificationActionText = 2131821061;
    }

    public static final class styleable {
        private styleable() {
        }

        public static final int[] FontFamily = new int[]{2130968838, 2130968839, 2130968840, 2130968841, 2130968842, 2130968843};
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
        public static final int[] FontFamilyFont = new int[]{16844082, 16844083, 16844095, 16844143, 16844144, 2130968836, 2130968844, 2130968845, 2130968846, 2130969195};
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
    }
}
