package androidx.viewpager;

public final class R {
    private R() {
    }

    public static final class attr {
        public static final int alpha = 2130968625;
        public static final int font = 2130969103;
        public static final int fontProviderAuthority = 2130969105;
        public static final int fontProviderCerts = 2130969106;
        public static final int fontProviderFetchStrategy = 2130969108;
        public static final int fontProviderFetchTimeout = 2130969109;
        public static final int fontProviderPackage = 2130969110;
        public static final int fontProviderQuery = 2130969111;
        public static final int fontStyle = 2130969113;
        public static final int fontVariationSettings = 2130969114;
        public static final int fontWeight = 2130969115;
        public static final int ttcIndex = 2130969825;

        private attr() {
        }
    }

    public static final class color {
        public static final int notification_action_color_filter = 2131100441;
        public static final int notification_icon_bg_color = 2131100442;
        public static final int ripple_material_light = 2131100458;
        public static final int secondary_text_default_material_light = 2131100460;

        private color() {
        }
    }

    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 2131165288;
        public static final int compat_button_inset_vertical_material = 2131165289;
        public static final int compat_button_padding_horizontal_material = 2131165290;
        public static final int compat_button_padding_vertical_material = 2131165291;
        public static final int compat_control_corner_material = 2131165292;
        public static final int compat_notification_large_icon_max_height = 2131165293;
        public static final int compat_notification_large_icon_max_width = 2131165294;
        public static final int notification_action_icon_size = 2131165984;
        public static final int notification_action_text_size = 2131165985;
        public static final int notification_big_circle_margin = 2131165986;
        public static final int notification_content_margin_start = 2131165987;
        public static final int notification_large_icon_height = 2131165988;
        public static final int notification_large_icon_width = 2131165989;
        public static final int notification_main_column_padding_top = 2131165990;
        public static final int notification_media_narrow_margin = 2131165991;
        public static final int notification_right_icon_size = 2131165992;
        public static final int notification_right_side_padding_top = 2131165993;
        public static final int notification_small_icon_background_padding = 2131165994;
        public static final int notification_small_icon_size_as_large = 2131165995;
        public static final int notification_subtext_size = 2131165996;
        public static final int notification_top_pad = 2131165997;
        public static final int notification_top_pad_large_text = 2131165998;

        private dimen() {
        }
    }

    public static final class drawable {
        public static final int notification_action_background = 2131230997;
        public static final int notification_bg = 2131230998;
        public static final int notification_bg_low = 2131230999;
        public static final int notification_bg_low_normal = 2131231000;
        public static final int notification_bg_low_pressed = 2131231001;
        public static final int notification_bg_normal = 2131231002;
        public static final int notification_bg_normal_pressed = 2131231003;
        public static final int notification_icon_background = 2131231004;
        public static final int notification_template_icon_bg = 2131231006;
        public static final int notification_template_icon_low_bg = 2131231007;
        public static final int notification_tile_bg = 2131231008;
        public static final int notify_panel_notification_icon_bg = 2131231009;

        private drawable() {
        }
    }

    public static final class id {
        public static final int action_container = 2131296316;
        public static final int action_divider = 2131296318;
        public static final int action_image = 2131296319;
        public static final int action_text = 2131296325;
        public static final int actions = 2131296326;
        public static final int async = 2131296344;
        public static final int blocking = 2131296358;
        public static final int chronometer = 2131296388;
        public static final int forever = 2131296494;
        public static final int icon = 2131296515;
        public static final int icon_group = 2131296516;
        public static final int info = 2131296525;
        public static final int italic = 2131296529;
        public static final int line1 = 2131296542;
        public static final int line3 = 2131296543;
        public static final int normal = 2131296625;
        public static final int notification_background = 2131296627;
        public static final int notification_main_column = 2131296628;
        public static final int notification_main_column_container = 2131296629;
        public static final int right_icon = 2131296695;
        public static final int right_side = 2131296696;
        public static final int tag_transition_group = 2131296779;
        public static final int tag_unhandled_key_event_manager = 2131296780;
        public static final int tag_unhandled_key_listeners = 2131296781;
        public static final int text = 2131296784;
        public static final int text2 = 2131296785;
        public static final int time = 2131296802;
        public static final int title = 2131296803;

        private id() {
        }
    }

    public static final class integer {
        public static final int status_bar_notification_info_maxnum = 2131361860;

        private integer() {
        }
    }

    public static final class layout {
        public static final int notification_action = 2131492989;
        public static final int notification_action_tombstone = 2131492990;
        public static final int notification_template_custom_big = 2131492997;
        public static final int notification_template_icon_group = 2131492998;
        public static final int notification_template_part_chronometer = 2131493002;
        public static final int notification_template_part_time = 2131493003;

        private layout() {
        }
    }

    public static final class string {
        public static final int status_bar_notification_info_overflow = 2131820825;

        private string() {
        }
    }

    public static final class style {
        public static final int TextAppearance_Compat_Notification = 2131886536;
        public static final int TextAppearance_Compat_Notification_Info = 2131886537;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131886539;
        public static final int TextAppearance_Compat_Notification_Time = 2131886542;
        public static final int TextAppearance_Compat_Notification_Title = 2131886544;
        public static final int Widget_Compat_NotificationActionContainer = 2131886911;
        public static final int Widget_Compat_NotificationActionText = 2131886912;

        private style() {
        }
    }

    public static final class styleable {
        public static final int ColorStateListItem_alpha = 3;
        public static final int ColorStateListItem_android_alpha = 1;
        public static final int ColorStateListItem_android_color = 0;
        public static final int ColorStateListItem_android_lStar = 2;
        public static final int ColorStateListItem_lStar = 4;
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
        public static final int FontFamily_fontProviderFallbackQuery = 2;
        public static final int FontFamily_fontProviderFetchStrategy = 3;
        public static final int FontFamily_fontProviderFetchTimeout = 4;
        public static final int FontFamily_fontProviderPackage = 5;
        public static final int FontFamily_fontProviderQuery = 6;
        public static final int FontFamily_fontProviderSystemFontFamily = 7;
        public static final int GradientColorItem_android_color = 0;
        public static final int GradientColorItem_android_offset = 1;
        public static final int GradientColor_android_centerColor = 7;
        public static final int GradientColor_android_centerX = 3;
        public static final int GradientColor_android_centerY = 4;
        public static final int GradientColor_android_endColor = 1;
        public static final int GradientColor_android_endX = 10;
        public static final int GradientColor_android_endY = 11;
        public static final int GradientColor_android_gradientRadius = 5;
        public static final int GradientColor_android_startColor = 0;
        public static final int GradientColor_android_startX = 8;
        public static final int GradientColor_android_startY = 9;
        public static final int GradientColor_android_tileMode = 6;
        public static final int GradientColor_android_type = 2;
        public static final int[] ColorStateListItem = {16843173, 16843551, 16844359, 2130968625, 2130969222};
        public static final int[] FontFamily = {2130969105, 2130969106, 2130969107, 2130969108, 2130969109, 2130969110, 2130969111, 2130969112};
        public static final int[] FontFamilyFont = {16844082, 16844083, 16844095, 16844143, 16844144, 2130969103, 2130969113, 2130969114, 2130969115, 2130969825};
        public static final int[] GradientColor = {16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
        public static final int[] GradientColorItem = {16843173, 16844052};

        private styleable() {
        }
    }
}
