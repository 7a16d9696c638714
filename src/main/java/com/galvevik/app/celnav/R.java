package com.galvevik.app.celnav;

public final class R {
    public static final class array {
        public static final int StarNamesByMagnitude=0x7f050002;
        public static final int Stars=0x7f050000;
        public static final int StarsWithAries=0x7f050001;
    }
    public static final class attr {
    }
    public static final class drawable {
        public static final int btn_alt=0x7f020000;
        public static final int btn_alt_normal=0x7f020001;
        public static final int btn_alt_pressed=0x7f020002;
        public static final int btn_alt_selected=0x7f020003;
        public static final int dark_header=0x7f020004;
        public static final int dark_header_dither=0x7f020005;
        public static final int icon=0x7f020006;
        public static final int tab_aries=0x7f020007;
        public static final int tab_aries_reg=0x7f020008;
        public static final int tab_aries_sel=0x7f020009;
        public static final int tab_bigdipper=0x7f02000a;
        public static final int tab_bigdipper_reg=0x7f02000b;
        public static final int tab_bigdipper_sel=0x7f02000c;
        public static final int tab_dividers=0x7f02000d;
        public static final int tab_dividers_reg=0x7f02000e;
        public static final int tab_dividers_sel=0x7f02000f;
        public static final int tab_dots=0x7f020010;
        public static final int tab_dots_reg=0x7f020011;
        public static final int tab_dots_sel=0x7f020012;
        public static final int tab_focus=0x7f020013;
        public static final int tab_indicator=0x7f020014;
        public static final int tab_press=0x7f020015;
        public static final int tab_selected=0x7f020016;
        public static final int tab_sextant=0x7f020017;
        public static final int tab_sextant_reg=0x7f020018;
        public static final int tab_sextant_sel=0x7f020019;
        public static final int tab_unselected=0x7f02001a;
    }
    public static final class id {
        public static final int almanac_body_view=0x7f060008;
        public static final int almanac_calc_dec_view=0x7f060002;
        public static final int almanac_calc_gha_view=0x7f060001;
        public static final int almanac_calc_hp_view=0x7f060005;
        public static final int almanac_calc_sd_view=0x7f060004;
        public static final int almanac_calc_sha_view=0x7f060003;
        public static final int almanac_calc_time_view=0x7f060000;
        public static final int almanac_datetime_date_view=0x7f060006;
        public static final int almanac_datetime_time_view=0x7f060007;
        public static final int almanac_datetime_view=0x7f060009;
        public static final int custom_title=0x7f06000a;
        public static final int custom_title_help_btn=0x7f06000b;
        public static final int custom_title_view=0x7f06000c;
        public static final int sectioned_list_section_header=0x7f06000d;
        public static final int settings_advanced_taiutc_view=0x7f06000e;
        public static final int settings_advanced_ut1utc_view=0x7f06000f;
        public static final int settings_units_feet_radio=0x7f060011;
        public static final int settings_units_meters_radio=0x7f060012;
        public static final int settings_units_radiogroup=0x7f060010;
        public static final int sight_atmos_pres_view=0x7f060014;
        public static final int sight_atmos_temp_view=0x7f060013;
        public static final int sight_atmos_view=0x7f060024;
        public static final int sight_body_view=0x7f060021;
        public static final int sight_corr_view=0x7f060025;
        public static final int sight_datetime_date_view=0x7f060015;
        public static final int sight_datetime_time_view=0x7f060016;
        public static final int sight_datetime_view=0x7f060022;
        public static final int sight_drpos_crs_view=0x7f060019;
        public static final int sight_drpos_lat_view=0x7f060017;
        public static final int sight_drpos_lon_view=0x7f060018;
        public static final int sight_drpos_spd_view=0x7f06001a;
        public static final int sight_drpos_time_view=0x7f06001b;
        public static final int sight_intercept_dis_view=0x7f06001f;
        public static final int sight_intercept_ha_view=0x7f06001c;
        public static final int sight_intercept_hc_view=0x7f06001e;
        public static final int sight_intercept_ho_view=0x7f06001d;
        public static final int sight_intercept_zn_view=0x7f060020;
        public static final int sight_pos_lat_view=0x7f060027;
        public static final int sight_pos_lon_view=0x7f060028;
        public static final int sight_pos_view=0x7f060023;
        public static final int sight_sexcor_he_view=0x7f06002a;
        public static final int sight_sexcor_ie_view=0x7f060029;
        public static final int sight_sight_view=0x7f060026;
        public static final int sight_values_hs_view=0x7f06002b;
        public static final int sight_values_limb_ll_view=0x7f06002d;
        public static final int sight_values_limb_none_view=0x7f06002e;
        public static final int sight_values_limb_ul_view=0x7f06002f;
        public static final int sight_values_limb_view=0x7f06002c;
        public static final int sky_calc_datetime_view=0x7f060030;
        public static final int sky_calc_starfinder_view=0x7f060031;
        public static final int sky_datetime_date_view=0x7f060032;
        public static final int sky_datetime_time_view=0x7f060033;
        public static final int sky_datetime_view=0x7f060035;
        public static final int sky_pos_lat_view=0x7f060036;
        public static final int sky_pos_lon_view=0x7f060037;
        public static final int sky_pos_view=0x7f060034;
        public static final int sky_riseset_even_civil_view=0x7f06003d;
        public static final int sky_riseset_even_naut_view=0x7f06003e;
        public static final int sky_riseset_morn_civil_view=0x7f060039;
        public static final int sky_riseset_morn_naut_view=0x7f060038;
        public static final int sky_riseset_pass_view=0x7f06003b;
        public static final int sky_riseset_rise_view=0x7f06003a;
        public static final int sky_riseset_set_view=0x7f06003c;
        public static final int tab_indicator_icon=0x7f06003f;
        public static final int tab_indicator_title=0x7f060040;
        public static final int trip_list_item_detail=0x7f060042;
        public static final int trip_list_item_icon=0x7f060041;
        public static final int trip_list_item_text=0x7f060043;
        public static final int trip_name_view=0x7f060044;
        public static final int trip_sightgroup_fix_view=0x7f060046;
        public static final int trip_sightgroup_name_view=0x7f060045;
        public static final int trip_sightgroup_plot_view=0x7f060047;
    }
    public static final class layout {
        public static final int almanac_calc_aries_list=0x7f030000;
        public static final int almanac_calc_planet_list=0x7f030001;
        public static final int almanac_calc_star_list=0x7f030002;
        public static final int almanac_calc_sun_list=0x7f030003;
        public static final int almanac_datetime_list=0x7f030004;
        public static final int almanac_main_list=0x7f030005;
        public static final int main=0x7f030006;
        public static final int more_main_list=0x7f030007;
        public static final int sectioned_list_section_header=0x7f030008;
        public static final int settings_advanced_list=0x7f030009;
        public static final int settings_units_list=0x7f03000a;
        public static final int sight_atmos_list=0x7f03000b;
        public static final int sight_datetime_list=0x7f03000c;
        public static final int sight_drpos_list=0x7f03000d;
        public static final int sight_intercept_list=0x7f03000e;
        public static final int sight_main_list=0x7f03000f;
        public static final int sight_pos_list=0x7f030010;
        public static final int sight_sexcor_list=0x7f030011;
        public static final int sight_values_list=0x7f030012;
        public static final int sky_calc=0x7f030013;
        public static final int sky_datetime_list=0x7f030014;
        public static final int sky_main_list=0x7f030015;
        public static final int sky_pos_list=0x7f030016;
        public static final int sky_riseset_list=0x7f030017;
        public static final int tab_indicator=0x7f030018;
        public static final int trip_list_item=0x7f030019;
        public static final int trip_list_section_header=0x7f03001a;
        public static final int trip_name_list=0x7f03001b;
        public static final int trip_sightgroup_name_list=0x7f03001c;
        public static final int trip_sightgroup_plot=0x7f03001d;
    }
    public static final class string {
        public static final int Base_HelpButtonText=0x7f040001;
        public static final int app_name=0x7f040000;
    }
}
