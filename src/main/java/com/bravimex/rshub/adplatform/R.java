package com.bravimex.rshub.adplatform;

public final class R {

    public static final class attr {
        public static final int adSize = 2130771968;
        public static final int adSizes = 2130771969;
        public static final int adUnitId = 2130771970;
        public static final int imageAspectRatio = 2130772001;
        public static final int imageAspectRatioAdjust = 2130772000;
        public static final int circleCrop = 2130772002;
        public static final int colorScheme = 2130772028;
        public static final int scopeUris = 2130772029;
        public static final int buttonSize = 2130772027;
    }

    public static final class color {
        public static final int common_google_signin_btn_text_dark_default = 2131427363;
        public static final int common_google_signin_btn_text_dark_disabled = 2131427364;
        public static final int common_google_signin_btn_text_dark_focused = 2131427365;
        public static final int common_google_signin_btn_text_dark_pressed = 2131427366;
        public static final int common_google_signin_btn_text_light_default = 2131427367;
        public static final int common_google_signin_btn_text_light_disabled = 2131427368;
        public static final int common_google_signin_btn_text_light_focused = 2131427369;
        public static final int common_google_signin_btn_text_light_pressed = 2131427370;
        public static final int common_google_signin_btn_text_light = 2131427453;
        public static final int common_google_signin_btn_text_dark = 2131427452;
        public static final int delivery_background = 2131427376;
    }

    public static final class drawable {
        public static final int common_full_open_on_phone = 2130837605;
        public static final int common_google_signin_btn_icon_dark = 2130837606;
        public static final int common_google_signin_btn_icon_dark_focused = 2130837607;
        public static final int common_google_signin_btn_icon_dark_normal = 2130837608;
        public static final int common_google_signin_btn_icon_light = 2130837611;
        public static final int common_google_signin_btn_icon_light_focused = 2130837612;
        public static final int common_google_signin_btn_icon_light_normal = 2130837613;
        public static final int common_google_signin_btn_text_dark = 2130837615;
        public static final int common_google_signin_btn_text_dark_focused = 2130837616;
        public static final int common_google_signin_btn_text_dark_normal = 2130837617;
        public static final int common_google_signin_btn_text_light = 2130837620;
        public static final int common_google_signin_btn_text_light_focused = 2130837621;
        public static final int common_google_signin_btn_text_light_normal = 2130837622;
        public static final int skip_button = 2130837765;
    }

    public static final class dimen {
    }

    public static final class string {
        public static final int accept = 2131165184;
        public static final int decline = 2131165225;
        public static final int store_picture_title = 2131165228;
        public static final int store_picture_message = 2131165227;
        public static final int create_calendar_title = 2131165220;
        public static final int create_calendar_message = 2131165219;
        public static final int debug_menu_creative_preview = 2131165222;
        public static final int debug_menu_ad_information = 2131165221;
        public static final int debug_menu_troubleshooting = 2131165224;
        public static final int debug_menu_title = 2131165223;
        public static final int app_name = 2131165231;
        public static final int common_google_play_services_enable_button = 2131165202;
        public static final int common_google_play_services_enable_text = 2131165203;
        public static final int common_google_play_services_enable_title = 2131165204;
        public static final int common_google_play_services_install_button = 2131165205;
        public static final int common_google_play_services_install_text = 2131165206;
        public static final int common_google_play_services_install_title = 2131165207;
        public static final int common_google_play_services_notification_ticker = 2131165208;
        public static final int common_google_play_services_unsupported_text = 2131165210;
        public static final int common_google_play_services_update_button = 2131165211;
        public static final int common_google_play_services_update_text = 2131165212;
        public static final int common_google_play_services_update_title = 2131165213;
        public static final int common_google_play_services_updating_text = 2131165214;
        public static final int common_google_play_services_wear_update_text = 2131165215;
        public static final int common_open_on_phone = 2131165216;
        public static final int common_signin_button_text = 2131165217;
        public static final int common_signin_button_text_long = 2131165218;
        public static final int common_google_play_services_unknown_issue = 2131165209;
    }

    public static final class style {
        public static final int Theme_IAPTheme = 2131296295;
    }

    public static final class styleable {
        public static final int[] AdsAttrs = {R.attr.adSize, R.attr.adSizes, R.attr.adUnitId};
        public static final int[] LoadingImageView = {R.attr.imageAspectRatioAdjust, R.attr.imageAspectRatio, R.attr.circleCrop};
        public static final int[] SignInButton = {R.attr.buttonSize, R.attr.colorScheme, R.attr.scopeUris};
        public static final int AdsAttrs_adSize = 0;
        public static final int AdsAttrs_adSizes = 1;
        public static final int AdsAttrs_adUnitId = 2;
        public static final int LoadingImageView_circleCrop = 2;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 0;
        public static final int SignInButton_buttonSize = 0;
        public static final int SignInButton_colorScheme = 1;
        public static final int SignInButton_scopeUris = 2;
    }

    public static final class layout {
        public static final int open_screen_view = 2130903115;
        public static final int delivery_layout = 2130903059;
    }

    public static final class integer {
        public static final int google_play_services_version = 2131558400;
    }

    public static final class id {
        public static final int content = 2131492999;
        public static final int normal = 2131492904;
        public static final int none = 2131492873;
        public static final int adjust_width = 2131492872;
        public static final int adjust_height = 2131492871;
        public static final int dark = 2131492887;
        public static final int icon_only = 2131492883;
        public static final int wide = 2131492885;
        public static final int icon = 2131493033;
        public static final int standard = 2131492884;
        public static final int bottom = 2131492894;
        public static final int auto = 2131492886;
        public static final int light = 2131492888;
        public static final int title = 2131493003;
        public static final int top = 2131492896;
        public static final int up = 2131492964;
        public static final int webView = 2131493000;
        public static final int progress = 2131493001;
        public static final int open_screen_image = 2131493104;
        public static final int skip = 2131493105;
    }

    public static final class bool {
    }

    public static final class anim {
    }
}
