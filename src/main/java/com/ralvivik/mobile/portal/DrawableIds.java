/*
 * Holds a flat table of named integer values, one public static field per name, with no methods;
 * other code gets a number by reading a field. Every field is a static int without final, so the
 * values are shared class state that any code can reassign, and nothing here synchronizes such
 * writes. Because the fields are not constant expressions, javac does not inline them into callers
 * and they cannot be used as switch case labels. All values are distinct, and they rise with
 * declaration order at every step but one.
 */
package com.ralvivik.mobile.portal;

/**
 * Being final stops subclassing, but with no private constructor the class can still be
 * instantiated; an instance holds nothing, since every field is static.
 */
public final class DrawableIds {
	/**
	 * The table has 240 fields, from 0x7f020001 here up to 0x7f020103, and no two share a value.
	 */
	public static int action_item_btn = 0x7f020001;
	public static int action_item_selected = 0x7f020002;
	public static int alert_background = 0x7f020003;
	public static int arm = 0x7f020004;
	public static int arrow_down = 0x7f020005;
	public static int arrow_up = 0x7f020006;
	public static int back = 0x7f020007;
	public static int background = 0x7f020008;
	public static int background_plane = 0x7f020009;
	public static int big_menu_background = 0x7f02000a;
	public static int blue_search = 0x7f02000b;
	public static int board = 0x7f02000c;
	public static int bonuspack_bubble = 0x7f02000d;
	public static int bonuspack_bubble_black = 0x7f02000e;
	public static int border = 0x7f02000f;
	public static int brown_search = 0x7f020010;
	/**
	 * The value goes from 0x7f020010 to 0x7f020012, so no field in this table holds 0x7f020011.
	 */
	public static int btn_moreinfo = 0x7f020012;
	public static int btn_prev_month_pressed = 0x7f020013;
	/**
	 * The calendar_ names take 18 consecutive values, 0x7f020014 through 0x7f020025, one per line
	 * in order.
	 */
	public static int calendar = 0x7f020014;
	public static int calendar_btn_next_month = 0x7f020015;
	public static int calendar_btn_previous_month = 0x7f020016;
	public static int calendar_current_date = 0x7f020017;
	public static int calendar_day_selected = 0x7f020018;
	public static int calendar_day_selection = 0x7f020019;
	public static int calendar_english = 0x7f02001a;
	public static int calendar_footer = 0x7f02001b;
	public static int calendar_header_button_left = 0x7f02001c;
	public static int calendar_header_button_right = 0x7f02001d;
	public static int calendar_header_no_button = 0x7f02001e;
	public static int calendar_header_with_button = 0x7f02001f;
	public static int calendar_last_month = 0x7f020020;
	public static int calendar_main = 0x7f020021;
	public static int calendar_main_no_title_and_footer = 0x7f020022;
	public static int calendar_main_no_title_and_footer_and_days = 0x7f020023;
	public static int calendar_selected = 0x7f020024;
	public static int calendar_selected_date = 0x7f020025;
	public static int cbx_backgroung = 0x7f020026;
	public static int chat_send_layout_background = 0x7f020027;
	/**
	 * The value goes from 0x7f020027 to 0x7f02002a, so 0x7f020028 and 0x7f020029 are not used by
	 * any field here.
	 */
	public static int circle01 = 0x7f02002a;
	public static int circle02 = 0x7f02002b;
	public static int circle_red = 0x7f02002c;
	public static int circle_red0 = 0x7f02002d;
	public static int clear_grid_selector = 0x7f02002e;
	public static int compose_text_background = 0x7f02002f;
	/**
	 * The value resumes at 0x7f020032 after 0x7f02002f, leaving 0x7f020030 and 0x7f020031
	 * unassigned in this table.
	 */
	public static int custom_progress_bar_horizontal = 0x7f020032;
	public static int custom_seek_bar = 0x7f020033;
	public static int custom_thumb_state_default = 0x7f020034;
	public static int custom_thumb_state_pressed = 0x7f020035;
	public static int custom_thumb_state_selected = 0x7f020036;
	public static int desk = 0x7f020037;
	public static int edittext = 0x7f020038;
	public static int edittext_background = 0x7f020039;
	/**
	 * The value goes from 0x7f020039 to 0x7f02003b, so no field here holds 0x7f02003a.
	 */
	public static int gps_connecting = 0x7f02003b;
	public static int gps_disconnected = 0x7f02003c;
	public static int gps_receiving = 0x7f02003d;
	public static int grid_item_selection = 0x7f02003e;
	public static int grid_selector = 0x7f02003f;
	public static int grid_selector_pressed = 0x7f020040;
	public static int grid_shape = 0x7f020041;
	public static int header_back = 0x7f020042;
	public static int ic_launcher = 0x7f020043;
	public static int ic_list_more = 0x7f020044;
	public static int icon = 0x7f020045;
	public static int item_border = 0x7f020046;
	public static int item_border_selected = 0x7f020047;
	/**
	 * The value goes from 0x7f020047 to 0x7f020049, so no field here holds 0x7f020048.
	 */
	public static int line = 0x7f020049;
	public static int line_ghafaseh = 0x7f02004a;
	public static int line_h = 0x7f02004b;
	public static int line_v = 0x7f02004c;
	public static int list_selector = 0x7f02004d;
	public static int main_header = 0x7f02004e;
	public static int main_logo = 0x7f02004f;
	public static int main_menu = 0x7f020050;
	public static int main_sep = 0x7f020051;
	/**
	 * The map_ names form one unbroken run of 68 fields, 0x7f020052 through 0x7f020095, each one
	 * higher than the line before.
	 */
	public static int map_about = 0x7f020052;
	public static int map_basket = 0x7f020053;
	public static int map_blank = 0x7f020054;
	public static int map_close_menu = 0x7f020055;
	public static int map_friend_position = 0x7f020056;
	public static int map_go = 0x7f020057;
	public static int map_go1 = 0x7f020058;
	public static int map_grey_close = 0x7f020059;
	public static int map_help = 0x7f02005a;
	public static int map_item_bg = 0x7f02005b;
	public static int map_layer_bg = 0x7f02005c;
	public static int map_layer_chainstore = 0x7f02005d;
	public static int map_layer_cinema = 0x7f02005e;
	public static int map_layer_clinic = 0x7f02005f;
	public static int map_layer_culturalcenter = 0x7f020060;
	public static int map_layer_eletronicco = 0x7f020061;
	public static int map_layer_fruit = 0x7f020062;
	public static int map_layer_greenery = 0x7f020063;
	public static int map_layer_hospital = 0x7f020064;
	public static int map_layer_hotel = 0x7f020065;
	public static int map_layer_hotelapartment = 0x7f020066;
	public static int map_layer_mosque = 0x7f020067;
	public static int map_layer_school = 0x7f020068;
	public static int map_layer_shrine = 0x7f020069;
	public static int map_layer_stadium = 0x7f02006a;
	public static int map_layer_university = 0x7f02006b;
	public static int map_layers = 0x7f02006c;
	public static int map_layers_menu = 0x7f02006d;
	public static int map_list = 0x7f02006e;
	public static int map_main_list = 0x7f02006f;
	public static int map_marker = 0x7f020070;
	public static int map_mylocation = 0x7f020071;
	public static int map_myplace = 0x7f020072;
	public static int map_myplace1 = 0x7f020073;
	public static int map_open_menu = 0x7f020074;
	public static int map_opening_menu = 0x7f020075;
	public static int map_owghat = 0x7f020076;
	public static int map_owghat1 = 0x7f020077;
	public static int map_pin_00 = 0x7f020078;
	public static int map_pin_1 = 0x7f020079;
	public static int map_pin_2 = 0x7f02007a;
	public static int map_qibla = 0x7f02007b;
	public static int map_route = 0x7f02007c;
	public static int map_route_desc = 0x7f02007d;
	public static int map_route_off = 0x7f02007e;
	public static int map_route_point_1 = 0x7f02007f;
	public static int map_route_point_2 = 0x7f020080;
	public static int map_route_points = 0x7f020081;
	public static int map_route_ready = 0x7f020082;
	public static int map_rss = 0x7f020083;
	public static int map_search = 0x7f020084;
	public static int map_settings = 0x7f020085;
	public static int map_settings1 = 0x7f020086;
	public static int map_shrine = 0x7f020087;
	public static int map_shrine_inmap = 0x7f020088;
	public static int map_traffic = 0x7f020089;
	public static int map_update = 0x7f02008a;
	public static int map_update1 = 0x7f02008b;
	public static int map_world = 0x7f02008c;
	public static int map_zoom_container = 0x7f02008d;
	public static int map_zoom_in = 0x7f02008e;
	public static int map_zoom_out = 0x7f02008f;
	public static int map_zoomin = 0x7f020090;
	public static int map_zoomin_selected = 0x7f020091;
	public static int map_zoomin_selector = 0x7f020092;
	public static int map_zoomout = 0x7f020093;
	public static int map_zoomout_selected = 0x7f020094;
	public static int map_zoomout_selector = 0x7f020095;
	/**
	 * The run continues without a gap past the map_ names, from 0x7f020096 on through the master_
	 * entries.
	 */
	public static int marker_node = 0x7f020096;
	public static int master_grid_selector = 0x7f020097;
	public static int master_list_back = 0x7f020098;
	public static int master_list_footer = 0x7f020099;
	public static int master_list_footer_mnu = 0x7f02009a;
	public static int master_list_header = 0x7f02009b;
	public static int master_list_header_mnu = 0x7f02009c;
	public static int master_list_row_arrow = 0x7f02009d;
	public static int master_list_row_back = 0x7f02009e;
	public static int master_list_row_icon = 0x7f02009f;
	public static int master_list_selector = 0x7f0200a0;
	public static int master_menu_background = 0x7f0200a1;
	public static int master_menu_devidor = 0x7f0200a2;
	public static int master_menu_selection = 0x7f0200a3;
	/**
	 * The mediacontroller_ names take 11 consecutive values, 0x7f0200a4 through 0x7f0200ae.
	 */
	public static int mediacontroller_bg = 0x7f0200a4;
	public static int mediacontroller_pause01 = 0x7f0200a5;
	public static int mediacontroller_pause02 = 0x7f0200a6;
	public static int mediacontroller_pause_button = 0x7f0200a7;
	public static int mediacontroller_play01 = 0x7f0200a8;
	public static int mediacontroller_play02 = 0x7f0200a9;
	public static int mediacontroller_play_button = 0x7f0200aa;
	public static int mediacontroller_seekbar = 0x7f0200ab;
	public static int mediacontroller_seekbar01 = 0x7f0200ac;
	public static int mediacontroller_seekbar02 = 0x7f0200ad;
	public static int mediacontroller_seekbar_thumb = 0x7f0200ae;
	public static int menu_back = 0x7f0200af;
	public static int menu_bar = 0x7f0200b0;
	public static int menu_item = 0x7f0200b1;
	public static int menu_item_selected = 0x7f0200b2;
	public static int menu_vertical_list_down = 0x7f0200b3;
	public static int menu_vertical_list_middle = 0x7f0200b4;
	public static int menu_vertical_list_selection = 0x7f0200b5;
	public static int menu_vertical_list_up = 0x7f0200b6;
	public static int mini01 = 0x7f0200b7;
	public static int mini02 = 0x7f0200b8;
	public static int mini03 = 0x7f0200b9;
	public static int mini04 = 0x7f0200ba;
	public static int moreinfo_arrow = 0x7f0200bb;
	public static int moreinfo_arrow_pressed = 0x7f0200bc;
	public static int my_row_selector = 0x7f0200bd;
	public static int next = 0x7f0200be;
	public static int next_month = 0x7f0200bf;
	public static int olmarker = 0x7f0200c0;
	public static int play_stop_back = 0x7f0200c1;
	public static int point = 0x7f0200c2;
	public static int popup = 0x7f0200c3;
	public static int portal = 0x7f0200c4;
	public static int previous_month = 0x7f0200c5;
	public static int progress_backgrond = 0x7f0200c6;
	/**
	 * The quickaction_ names take 12 consecutive values, 0x7f0200c7 through 0x7f0200d2.
	 */
	public static int quickaction_arrow_down = 0x7f0200c7;
	public static int quickaction_arrow_up = 0x7f0200c8;
	public static int quickaction_bottom_frame = 0x7f0200c9;
	public static int quickaction_slider_background = 0x7f0200ca;
	public static int quickaction_slider_btn = 0x7f0200cb;
	public static int quickaction_slider_btn_normal = 0x7f0200cc;
	public static int quickaction_slider_btn_on = 0x7f0200cd;
	public static int quickaction_slider_btn_pressed = 0x7f0200ce;
	public static int quickaction_slider_btn_selected = 0x7f0200cf;
	public static int quickaction_slider_grip_left = 0x7f0200d0;
	public static int quickaction_slider_grip_right = 0x7f0200d1;
	public static int quickaction_top_frame = 0x7f0200d2;
	public static int quickcontact_drop_shadow = 0x7f0200d3;
	/**
	 * The value goes from 0x7f0200d3 to 0x7f0200d7, so 0x7f0200d4 through 0x7f0200d6 are not held
	 * by any field here.
	 */
	public static int reminder_back = 0x7f0200d7;
	public static int reminder_notification = 0x7f0200d8;
	public static int reminder_notification1 = 0x7f0200d9;
	/**
	 * The value goes from 0x7f0200d9 to 0x7f0200db, so no field here holds 0x7f0200da.
	 */
	public static int reset = 0x7f0200db;
	/**
	 * The value goes from 0x7f0200db to 0x7f0200e0, leaving 0x7f0200dc through 0x7f0200df
	 * unassigned in this table.
	 */
	public static int save = 0x7f0200e0;
	public static int searchcol_bg = 0x7f0200e1;
	public static int seek_bar_thumb = 0x7f0200e2;
	public static int selected_next_month = 0x7f0200e3;
	public static int selected_prev_month = 0x7f0200e4;
	public static int send_button_backgrounf = 0x7f0200e5;
	/**
	 * From here the step is two at a time, 0x7f0200e5 to e7 to e9 to eb, so the even values
	 * between are not held by any field.
	 */
	public static int shadow = 0x7f0200e7;
	public static int shishe = 0x7f0200e9;
	public static int sky_small = 0x7f0200eb;
	public static int slide_menu_right = 0x7f0200ec;
	public static int slidemenu_back = 0x7f0200ed;
	public static int slidemenu_back_copy = 0x7f0200ee;
	public static int slider = 0x7f0200ef;
	public static int smal1px = 0x7f0200f0;
	public static int sort_down = 0x7f0200f1;
	public static int sort_up = 0x7f0200f2;
	public static int splash = 0x7f0200f3;
	public static int textbox_search = 0x7f0200f4;
	public static int textbox_search_back = 0x7f0200f5;
	public static int textlines = 0x7f0200f6;
	public static int tick = 0x7f0200f7;
	public static int tick_deselect_png = 0x7f0200f8;
	public static int toolbar_close = 0x7f0200f9;
	public static int toolbar_find = 0x7f0200fa;
	/**
	 * This is the one entry out of numeric order: 0x7f020103 is the largest value in the table but
	 * sits between 0x7f0200fa and 0x7f0200fc, so code that treats declaration order as numeric
	 * order goes wrong here.
	 */
	public static int translucent_background = 0x7f020103;
	/**
	 * The value goes from 0x7f0200fa before the out-of-order entry to 0x7f0200fc, so no field here
	 * holds 0x7f0200fb.
	 */
	public static int waiting = 0x7f0200fc;
	public static int wheel_bg = 0x7f0200fd;
	public static int wheel_val = 0x7f0200fe;
	public static int widget_arrow_icon = 0x7f0200ff;
	public static int widget_backgrond = 0x7f020100;
	public static int widget_backgrond_image = 0x7f020101;
	/**
	 * This is the last field but not the largest value: 0x7f020102 is one below the out-of-order
	 * 0x7f020103 declared earlier.
	 */
	public static int wooddesk = 0x7f020102;
}
