package com.nn.meteoparaplan;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
	public static final class attr {
        public static final int adSize=0x7f010000;
        public static final int adSizes=0x7f010001;
        public static final int adUnitId=0x7f010002;
        public static final int imageAspectRatioAdjust=0x7f010003;
        public static final int imageAspectRatio=0x7f010004;
        public static final int circleCrop=0x7f010005;
	}
	public static final class drawable {
		public static final int common_full_open_on_phone=0x7f020000;
		public static final int common_ic_googleplayservices=0x7f020001;
		public static final int common_signin_btn_icon_dark=0x7f020002;
		public static final int common_signin_btn_icon_disabled_dark=0x7f020003;
		public static final int common_signin_btn_icon_disabled_focus_dark=0x7f020004;
		public static final int common_signin_btn_icon_disabled_focus_light=0x7f020005;
		public static final int common_signin_btn_icon_disabled_light=0x7f020006;
		public static final int common_signin_btn_icon_focus_dark=0x7f020007;
		public static final int common_signin_btn_icon_focus_light=0x7f020008;
		public static final int common_signin_btn_icon_light=0x7f020009;
		public static final int common_signin_btn_icon_normal_dark=0x7f02000a;
		public static final int common_signin_btn_icon_normal_light=0x7f02000b;
		public static final int common_signin_btn_icon_pressed_dark=0x7f02000c;
		public static final int common_signin_btn_icon_pressed_light=0x7f02000d;
		public static final int common_signin_btn_text_dark=0x7f02000e;
		public static final int common_signin_btn_text_disabled_dark=0x7f02000f;
		public static final int common_signin_btn_text_disabled_focus_dark=0x7f020010;
		public static final int common_signin_btn_text_disabled_focus_light=0x7f020011;
		public static final int common_signin_btn_text_disabled_light=0x7f020012;
		public static final int common_signin_btn_text_focus_dark=0x7f020013;
		public static final int common_signin_btn_text_focus_light=0x7f020014;
		public static final int common_signin_btn_text_light=0x7f020015;
		public static final int common_signin_btn_text_normal_dark=0x7f020016;
		public static final int common_signin_btn_text_normal_light=0x7f020017;
		public static final int common_signin_btn_text_pressed_dark=0x7f020018;
		public static final int common_signin_btn_text_pressed_light=0x7f020019;
		public static final int e=0x7f02001a;
		public static final int ene=0x7f02001b;
		public static final int ese=0x7f02001c;
		public static final int ic_launcher=0x7f02001d;
		public static final int icon_512=0x7f02001e;
		public static final int listitem_background=0x7f02001f;
		public static final int n=0x7f020020;
		public static final int ne=0x7f020021;
		public static final int nne=0x7f020022;
		public static final int nnw=0x7f020023;
		public static final int nw=0x7f020024;
		public static final int s=0x7f020025;
		public static final int se=0x7f020026;
		public static final int selector=0x7f020027;
		public static final int sse=0x7f020028;
		public static final int ssw=0x7f020029;
		public static final int sw=0x7f02002a;
		public static final int w=0x7f02002b;
		public static final int widget_preview=0x7f02002c;
		public static final int wnw=0x7f02002d;
		public static final int wsw=0x7f02002e;
	}
	public static final class string {
		public static final int accept=0x7f060020;
		public static final int action_settings=0x7f060021;
		public static final int app_name=0x7f060022;
		public static final int auth_google_play_services_client_facebook_display_name=0x7f060023;
		public static final int auth_google_play_services_client_google_display_name=0x7f060024;
		public static final int banner_ad_unit_id=0x7f060025;
		public static final int border=0x7f060026;
		public static final int choose_city=0x7f060027;
		public static final int clouds=0x7f060028;
		public static final int common_android_wear_notification_needs_update_text=0x7f060000;
		public static final int common_android_wear_update_text=0x7f060001;
		public static final int common_android_wear_update_title=0x7f060002;
		public static final int common_google_play_services_api_unavailable_text=0x7f060003;
		public static final int common_google_play_services_enable_button=0x7f060004;
		public static final int common_google_play_services_enable_text=0x7f060005;
		public static final int common_google_play_services_enable_title=0x7f060006;
		public static final int common_google_play_services_error_notification_requested_by_msg=0x7f060007;
		public static final int common_google_play_services_install_button=0x7f060008;
		public static final int common_google_play_services_install_text_phone=0x7f060009;
		public static final int common_google_play_services_install_text_tablet=0x7f06000a;
		public static final int common_google_play_services_install_title=0x7f06000b;
		public static final int common_google_play_services_invalid_account_text=0x7f06000c;
		public static final int common_google_play_services_invalid_account_title=0x7f06000d;
		public static final int common_google_play_services_needs_enabling_title=0x7f06000e;
		public static final int common_google_play_services_network_error_text=0x7f06000f;
		public static final int common_google_play_services_network_error_title=0x7f060010;
		public static final int common_google_play_services_notification_needs_update_title=0x7f060011;
		public static final int common_google_play_services_notification_ticker=0x7f060012;
		public static final int common_google_play_services_sign_in_failed_text=0x7f060013;
		public static final int common_google_play_services_sign_in_failed_title=0x7f060014;
		public static final int common_google_play_services_unknown_issue=0x7f060015;
		public static final int common_google_play_services_unsupported_text=0x7f060016;
		public static final int common_google_play_services_unsupported_title=0x7f060017;
		public static final int common_google_play_services_update_button=0x7f060018;
		public static final int common_google_play_services_update_text=0x7f060019;
		public static final int common_google_play_services_update_title=0x7f06001a;
		public static final int common_google_play_services_updating_text=0x7f06001b;
		public static final int common_google_play_services_updating_title=0x7f06001c;
		public static final int common_open_on_phone=0x7f06001d;
		public static final int common_signin_button_text=0x7f06001e;
		public static final int common_signin_button_text_long=0x7f06001f;
		public static final int create_calendar_message=0x7f060029;
		public static final int create_calendar_title=0x7f06002a;
		public static final int decline=0x7f06002b;
		public static final int dir=0x7f06002c;
		public static final int e=0x7f06002d;
		public static final int ene=0x7f06002e;
		public static final int ese=0x7f06002f;
		public static final int humidity=0x7f060030;
		public static final int n=0x7f060031;
		public static final int ne=0x7f060032;
		public static final int nne=0x7f060033;
		public static final int nnw=0x7f060034;
		public static final int no_content=0x7f060035;
		public static final int no_data=0x7f060036;
		public static final int nw=0x7f060037;
		public static final int precipitation=0x7f060038;
		public static final int precipitation_widget=0x7f060039;
		public static final int pressure=0x7f06003a;
		public static final int s=0x7f06003b;
		public static final int se=0x7f06003c;
		public static final int settings_title=0x7f06003d;
		public static final int sse=0x7f06003e;
		public static final int ssw=0x7f06003f;
		public static final int store_picture_message=0x7f060040;
		public static final int store_picture_title=0x7f060041;
		public static final int sw=0x7f060042;
		public static final int temp=0x7f060043;
		public static final int temp_widget=0x7f060044;
		public static final int time=0x7f060045;
		public static final int time_widget=0x7f060046;
		public static final int update_data=0x7f060047;
		public static final int w=0x7f060048;
		public static final int w_strengh=0x7f060049;
		public static final int w_strengh_widget=0x7f06004a;
		public static final int wind=0x7f06004b;
		public static final int wind_dir=0x7f06004c;
		public static final int wnw=0x7f06004d;
		public static final int wsw=0x7f06004e;
	}
	public static final class dimen {
		public static final int activity_horizontal_margin=0x7f070000;
		public static final int list_element_margin=0x7f070006;
		public static final int list_element_top_margin=0x7f070007;
		public static final int widget_margin_bottom=0x7f070001;
		public static final int widget_margin_left=0x7f070002;
		public static final int widget_margin_right=0x7f070003;
		public static final int widget_margin_top=0x7f070004;
		public static final int activity_vertical_margin=0x7f070005;
	}
	public static final class color {
		public static final int common_action_bar_splitter=0x7f090000;
		public static final int common_signin_btn_dark_text_default=0x7f090001;
		public static final int common_signin_btn_dark_text_disabled=0x7f090002;
		public static final int common_signin_btn_dark_text_focused=0x7f090003;
		public static final int common_signin_btn_dark_text_pressed=0x7f090004;
		public static final int common_signin_btn_default_background=0x7f090005;
		public static final int common_signin_btn_light_text_default=0x7f090006;
		public static final int common_signin_btn_light_text_disabled=0x7f090007;
		public static final int common_signin_btn_light_text_focused=0x7f090008;
		public static final int common_signin_btn_light_text_pressed=0x7f090009;
		public static final int header_color=0x7f09000a;
		public static final int widget_day_color=0x7f09000b;
		public static final int widget_row_even_color=0x7f09000c;
		public static final int widget_row_odd_color=0x7f09000d;
		public static final int common_signin_btn_text_dark=0x7f09000e;
		public static final int common_signin_btn_text_light=0x7f09000f;
	}
	public static final class id {
		public static final int RelativeLayout1=0x7f0c0003;
		public static final int action_settings=0x7f0c002c;
		public static final int adView=0x7f0c000a;
        public static final int adjust_height=0x7f0c0000;
        public static final int adjust_width=0x7f0c0001;
        public static final int none=0x7f0c0002;
		public static final int borderTextView=0x7f0c0021;
		public static final int brdHdr=0x7f0c0016;
		public static final int cityListView=0x7f0c0005;
		public static final int cityNameTextView=0x7f0c000b;
		public static final int city_list_header=0x7f0c0004;
		public static final int cloudHdr=0x7f0c0014;
		public static final int cloudsTextView=0x7f0c001f;
		public static final int frameItemLayout=0x7f0c0028;
		public static final int humHdr=0x7f0c0013;
		public static final int humidityTextView=0x7f0c001e;
		public static final int next_button=0x7f0c0026;
		public static final int noContentTextView=0x7f0c0006;
		public static final int no_data=0x7f0c002a;
		public static final int pager=0x7f0c0008;
		public static final int pager_title_strip=0x7f0c0009;
		public static final int precipitationTextView=0x7f0c0020;
		public static final int presHdr=0x7f0c0015;
		public static final int prev_button=0x7f0c0025;
		public static final int refresh_button=0x7f0c0027;
		public static final int tableLayout=0x7f0c000c;
		public static final int tableRow=0x7f0c0017;
		public static final int tempHdr=0x7f0c000e;
		public static final int tempTextView=0x7f0c0019;
		public static final int timeHdr=0x7f0c000d;
		public static final int timeTextView=0x7f0c0018;
		public static final int update_settings=0x7f0c002d;
		public static final int wDirHdr=0x7f0c0010;
		public static final int wStrHdr=0x7f0c0012;
		public static final int waitProgressBar=0x7f0c0007;
		public static final int widget_Layout=0x7f0c0022;
		public static final int widget_city=0x7f0c0023;
		public static final int widget_day_text=0x7f0c0024;
		public static final int widget_list=0x7f0c0029;
		public static final int windDirHdr=0x7f0c000f;
		public static final int windDirImageView=0x7f0c002b;
		public static final int windDirTextView=0x7f0c001b;
		public static final int windHdr=0x7f0c0011;
		public static final int windImage=0x7f0c001a;
		public static final int windMaxTextView=0x7f0c001d;
		public static final int windTextView=0x7f0c001c;
	}
	public static final class integer {
		public static final int google_play_services_version=0x7f0a0000;
	}
	public static final class layout {
		public static final int activity_settings=0x7f030000;
		public static final int activity_start=0x7f030001;
		public static final int city_item_layout=0x7f030002;
		public static final int day_layout=0x7f030003;
		public static final int table_header=0x7f030004;
		public static final int table_row=0x7f030005;
		public static final int widget_layout=0x7f030006;
		public static final int widget_table_row=0x7f030007;
	}
	public static final class menu {
		public static final int start=0x7f0b0000;
	}
	public static final class raw {
		public static final int gtm_analytics=0x7f050000;
	}
	public static final class style {
		public static final int AppBaseTheme=0x7f080000;
		public static final int AppTheme=0x7f080001;
		public static final int Presage_Theme_Transparent=0x7f080002;
		public static final int Theme_IAPTheme=0x7f080003;
	}
	public static final class xml {
		public static final int meteo_appwidget_info=0x7f040000;
	}
	public static final class styleable {
        public static final int[] AdsAttrs={
	0x7f010000, 0x7f010001, 0x7f010002
	};
		/** Offset of the adSize attribute in the {@link #AdsAttrs} array. */
		public static final int AdsAttrs_adSize = 0;
		/** Offset of the adSizes attribute in the {@link #AdsAttrs} array. */
		public static final int AdsAttrs_adSizes = 1;
		/** Offset of the adUnitId attribute in the {@link #AdsAttrs} array. */
		public static final int AdsAttrs_adUnitId = 2;
        public static final int[] LoadingImageView={
	0x7f010003, 0x7f010004, 0x7f010005
	};
		/** Offset of the circleCrop attribute in the {@link #LoadingImageView} array. */
		public static final int LoadingImageView_circleCrop = 2;
		/** Offset of the imageAspectRatio attribute in the {@link #LoadingImageView} array. */
		public static final int LoadingImageView_imageAspectRatio = 1;
		/** Offset of the imageAspectRatioAdjust attribute in the {@link #LoadingImageView} array. */
		public static final int LoadingImageView_imageAspectRatioAdjust = 0;
	};
}
