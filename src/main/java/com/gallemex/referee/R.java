package com.gallemex.referee;

public final class R {
  private R() {}

  public static final class anim {
    private anim() {}

    public static final int enter_finish = 0x7f01001c;

    public static final int enter_start = 0x7f01001d;

    public static final int exist_finish = 0x7f01001e;

    public static final int exist_start = 0x7f01001f;
  }

  public static final class array {
    private array() {}

    public static final int event_type_array = 0x7f030000;

    public static final int goal_type_array = 0x7f030001;
  }

  public static final class color {
    private color() {}

    public static final int assist = 0x7f06001d;

    public static final int audio_background = 0x7f06001e;

    public static final int being_dark = 0x7f060023;

    public static final int bg_border = 0x7f060024;

    public static final int bg_date_picker = 0x7f060025;

    public static final int bg_dialog = 0x7f060026;

    public static final int bg_edit_button = 0x7f060027;

    public static final int bg_et_calendar = 0x7f060028;

    public static final int bg_goal = 0x7f060029;

    public static final int bg_menu = 0x7f06002a;

    public static final int bg_menu_item = 0x7f06002b;

    public static final int bg_misconduct_card = 0x7f06002c;

    public static final int bg_player_card = 0x7f06002d;

    public static final int bg_red_card = 0x7f06002e;

    public static final int bg_save_button = 0x7f06002f;

    public static final int bg_sub = 0x7f060030;

    public static final int bg_yellow_card = 0x7f060031;

    public static final int black = 0x7f060032;

    public static final int blue_black_dark = 0x7f060033;

    public static final int blue_black_light = 0x7f060034;

    public static final int blue_grey_light = 0x7f060035;

    public static final int border_player_list = 0x7f060036;

    public static final int cal = 0x7f06003f;

    public static final int competition_color = 0x7f060050;

    public static final int cyan = 0x7f060051;

    public static final int cyan_dark = 0x7f060052;

    public static final int cyan_light = 0x7f060053;

    public static final int date_card = 0x7f060054;

    public static final int date_color = 0x7f060055;

    public static final int draw_color = 0x7f060082;

    public static final int forgot = 0x7f060087;

    public static final int game_card_bg = 0x7f060088;

    public static final int game_result_bg = 0x7f060089;

    public static final int game_result_bg_2 = 0x7f06008a;

    public static final int goal = 0x7f06008b;

    public static final int gratitude_btn = 0x7f06008c;

    public static final int gratitude_txt = 0x7f06008d;

    public static final int gray = 0x7f06008e;

    public static final int gray_4 = 0x7f06008f;

    public static final int happy = 0x7f060090;

    public static final int light_blue = 0x7f060093;

    public static final int light_green = 0x7f060094;

    public static final int local_team_color = 0x7f060095;

    public static final int lose_color = 0x7f060096;

    public static final int match_log_bg = 0x7f0601d5;

    public static final int media = 0x7f06023e;

    public static final int member_detail_bg = 0x7f06023f;

    public static final int navy_blue = 0x7f060273;

    public static final int navy_blue_dark = 0x7f060274;

    public static final int no_goal = 0x7f060275;

    public static final int orange = 0x7f060279;

    public static final int penalty_color = 0x7f06027a;

    public static final int primary = 0x7f06027d;

    public static final int purple_200 = 0x7f060286;

    public static final int purple_500 = 0x7f060287;

    public static final int purple_700 = 0x7f060288;

    public static final int red_card = 0x7f06028a;

    public static final int red_dark = 0x7f06028b;

    public static final int red_dark2 = 0x7f06028c;

    public static final int round_color = 0x7f06028f;

    public static final int search_bg = 0x7f060290;

    public static final int season_color = 0x7f060291;

    public static final int second = 0x7f060292;

    public static final int status_active = 0x7f060297;

    public static final int status_inactive = 0x7f060298;

    public static final int sub_in = 0x7f060299;

    public static final int sub_out = 0x7f06029a;

    public static final int teal_200 = 0x7f0602a1;

    public static final int teal_700 = 0x7f0602a2;

    public static final int team_member_color = 0x7f0602a3;

    public static final int third = 0x7f0602a7;

    public static final int transparent = 0x7f0602aa;

    public static final int transparent_2 = 0x7f0602ab;

    public static final int transparent_3 = 0x7f0602ac;

    public static final int venue_color = 0x7f0602c6;

    public static final int visitor_team_color = 0x7f0602c7;

    public static final int white = 0x7f0602c8;

    public static final int white_trans = 0x7f0602c9;

    public static final int win_color = 0x7f0602ca;

    public static final int yellow = 0x7f0602cb;

    public static final int yellow_card = 0x7f0602cc;
  }

  public static final class dimen {
    private dimen() {}

    public static final int dimen_1 = 0x7f070092;

    public static final int fab_margin = 0x7f070095;

    public static final int lineSpacingExtra_4 = 0x7f0700a3;

    public static final int margin_12 = 0x7f070143;

    public static final int margin_16 = 0x7f070144;

    public static final int margin_2 = 0x7f070145;

    public static final int margin_24 = 0x7f070146;

    public static final int margin_28 = 0x7f070147;

    public static final int margin_32 = 0x7f070148;

    public static final int margin_4 = 0x7f070149;

    public static final int margin_40 = 0x7f07014a;

    public static final int margin_48 = 0x7f07014b;

    public static final int margin_60 = 0x7f07014c;

    public static final int margin_72 = 0x7f07014d;

    public static final int margin_8 = 0x7f07014e;

    public static final int margin_bottom_16 = 0x7f07014f;

    public static final int margin_bottom_4 = 0x7f070150;

    public static final int margin_bottom_8 = 0x7f070151;

    public static final int margin_left_16 = 0x7f070152;

    public static final int margin_left_4 = 0x7f070153;

    public static final int margin_left_8 = 0x7f070154;

    public static final int margin_right_16 = 0x7f070155;

    public static final int margin_right_4 = 0x7f070156;

    public static final int margin_right_8 = 0x7f070157;

    public static final int margin_top_16 = 0x7f070158;

    public static final int margin_top_4 = 0x7f070159;

    public static final int margin_top_8 = 0x7f07015a;

    public static final int nav_header_height = 0x7f070245;

    public static final int nav_header_vertical_spacing = 0x7f070246;

    public static final int padding_1 = 0x7f070256;

    public static final int padding_10 = 0x7f070257;

    public static final int padding_12 = 0x7f070258;

    public static final int padding_14 = 0x7f070259;

    public static final int padding_16 = 0x7f07025a;

    public static final int padding_2 = 0x7f07025b;

    public static final int padding_20 = 0x7f07025c;

    public static final int padding_24 = 0x7f07025d;

    public static final int padding_4 = 0x7f07025e;

    public static final int padding_48 = 0x7f07025f;

    public static final int padding_8 = 0x7f070260;

    public static final int radius_16 = 0x7f070268;

    public static final int radius_2 = 0x7f070269;

    public static final int radius_24 = 0x7f07026a;

    public static final int radius_32 = 0x7f07026b;

    public static final int radius_8 = 0x7f07026c;

    public static final int row_padding = 0x7f07026d;

    public static final int text_10 = 0x7f070280;

    public static final int text_12 = 0x7f070281;

    public static final int text_14 = 0x7f070282;

    public static final int text_16 = 0x7f070283;

    public static final int text_18 = 0x7f070284;

    public static final int text_20 = 0x7f070285;

    public static final int text_22 = 0x7f070286;

    public static final int text_24 = 0x7f070287;

    public static final int text_26 = 0x7f070288;

    public static final int text_32 = 0x7f070289;

    public static final int text_40 = 0x7f07028a;

    public static final int vector_height = 0x7f0702a9;

    public static final int vector_width = 0x7f0702aa;

    public static final int viewportHeight = 0x7f0702ab;

    public static final int viewportWidth = 0x7f0702ac;
  }

  public static final class drawable {
    private drawable() {}

    public static final int assist = 0x7f080055;

    public static final int assist_24 = 0x7f080056;

    public static final int background = 0x7f080059;

    public static final int bg_1 = 0x7f08005a;

    public static final int bg_4 = 0x7f08005b;

    public static final int bg_btn_team_active = 0x7f08005c;

    public static final int bg_btn_team_deactive = 0x7f08005d;

    public static final int bg_edit_button = 0x7f08005e;

    public static final int bg_goal = 0x7f08005f;

    public static final int bg_line_up_player_item = 0x7f080060;

    public static final int bg_match_back = 0x7f080061;

    public static final int bg_match_progress = 0x7f080062;

    public static final int bg_menu = 0x7f080063;

    public static final int bg_menu_item = 0x7f080064;

    public static final int bg_navigation_item = 0x7f080065;

    public static final int bg_player_list = 0x7f080066;

    public static final int bg_player_list_none = 0x7f080067;

    public static final int bg_red_card = 0x7f080068;

    public static final int bg_save_button = 0x7f080069;

    public static final int bg_start_half = 0x7f08006a;

    public static final int bg_stats_outline = 0x7f08006b;

    public static final int bg_sub = 0x7f08006c;

    public static final int bg_yellow_card = 0x7f08006d;

    public static final int bg_yellow_outline = 0x7f08006e;

    public static final int color_edit = 0x7f080077;

    public static final int edit_style = 0x7f080090;

    public static final int field_ver = 0x7f080091;

    public static final int goal = 0x7f080190;

    public static final int goal_16 = 0x7f080191;

    public static final int ic_additional_time = 0x7f080194;

    public static final int ic_arrow_down = 0x7f080195;

    public static final int ic_check = 0x7f080197;

    public static final int ic_chevron_right = 0x7f080198;

    public static final int ic_close = 0x7f08019a;

    public static final int ic_edit_match = 0x7f08019b;

    public static final int ic_email = 0x7f08019c;

    public static final int ic_location = 0x7f08019e;

    public static final int ic_match_log = 0x7f0801a2;

    public static final int ic_minute = 0x7f0801a3;

    public static final int ic_notification = 0x7f0801a8;

    public static final int ic_penalty_fail = 0x7f0801a9;

    public static final int ic_person = 0x7f0801aa;

    public static final int ic_person_color = 0x7f0801ab;

    public static final int ic_phone = 0x7f0801ac;

    public static final int ic_rate = 0x7f0801af;

    public static final int ic_reset = 0x7f0801b0;

    public static final int ic_setting = 0x7f0801b3;

    public static final int ic_setting_white = 0x7f0801b4;

    public static final int ic_support = 0x7f0801b5;

    public static final int icon_flag = 0x7f0801b6;

    public static final int icon_location = 0x7f0801b7;

    public static final int icon_location_10 = 0x7f0801b8;

    public static final int icon_match = 0x7f0801b9;

    public static final int icon_more = 0x7f0801ba;

    public static final int icon_penalty_failed = 0x7f0801bb;

    public static final int icon_result = 0x7f0801bc;

    public static final int icon_trend = 0x7f0801bd;

    public static final int icon_whistle = 0x7f0801be;

    public static final int login_style = 0x7f0801bf;

    public static final int manager_120 = 0x7f0801c8;

    public static final int member = 0x7f0801d3;

    public static final int own_goal = 0x7f0801eb;

    public static final int own_goal_16 = 0x7f0801ec;

    public static final int password = 0x7f0801ed;

    public static final int penalty = 0x7f0801ee;

    public static final int penalty_16 = 0x7f0801ef;

    public static final int penalty_failed = 0x7f0801f0;

    public static final int penalty_failed_16 = 0x7f0801f1;

    public static final int player_list_normal = 0x7f0801f2;

    public static final int player_list_pressed = 0x7f0801f3;

    public static final int red_card = 0x7f0801f8;

    public static final int red_card_16 = 0x7f0801f9;

    public static final int red_card_24 = 0x7f0801fa;

    public static final int referee_logo = 0x7f0801fb;

    public static final int referee_profile = 0x7f0801fc;

    public static final int rounded_corner = 0x7f0801fd;

    public static final int signup_style = 0x7f0801fe;

    public static final int sub = 0x7f0801ff;

    public static final int sub_16 = 0x7f080200;

    public static final int switch_tracker = 0x7f080201;

    public static final int team_logo = 0x7f080202;

    public static final int yellow_card = 0x7f08021a;

    public static final int yellow_card_16 = 0x7f08021b;

    public static final int yellow_red_card = 0x7f08021c;
  }

  public static final class id {
    private id() {}

    public static final int action_edit = 0x7f09003e;

    public static final int app_bar = 0x7f090055;

    public static final int btn_login = 0x7f090069;

    public static final int btn_signup = 0x7f09006a;

    public static final int et_additional_time = 0x7f0900c9;

    public static final int et_address = 0x7f0900ca;

    public static final int et_city = 0x7f0900cb;

    public static final int et_email = 0x7f0900cc;

    public static final int et_extra_half_length = 0x7f0900cd;

    public static final int et_first_name = 0x7f0900ce;

    public static final int et_half_length = 0x7f0900cf;

    public static final int et_height = 0x7f0900d0;

    public static final int et_last_name = 0x7f0900d1;

    public static final int et_match_player_number = 0x7f0900d2;

    public static final int et_password = 0x7f0900d3;

    public static final int et_password_confirm = 0x7f0900d4;

    public static final int et_phone = 0x7f0900d5;

    public static final int et_player_number = 0x7f0900d6;

    public static final int et_player_number_assist = 0x7f0900d7;

    public static final int et_player_number_out = 0x7f0900d8;

    public static final int et_referee_level = 0x7f0900d9;

    public static final int et_second_contact_email = 0x7f0900da;

    public static final int et_second_contact_name = 0x7f0900db;

    public static final int et_second_contact_phone = 0x7f0900dc;

    public static final int et_state = 0x7f0900dd;

    public static final int et_time = 0x7f0900de;

    public static final int et_user_email = 0x7f0900df;

    public static final int et_user_name = 0x7f0900e0;

    public static final int et_weight = 0x7f0900e1;

    public static final int et_zip_code = 0x7f0900e2;

    public static final int gl_event = 0x7f0900f9;

    public static final int img_logo = 0x7f090115;

    public static final int iv_country = 0x7f090122;

    public static final int iv_local_team_logo = 0x7f090123;

    public static final int iv_logo = 0x7f090124;

    public static final int iv_manager = 0x7f090125;

    public static final int iv_match_anim = 0x7f090126;

    public static final int iv_match_event = 0x7f090127;

    public static final int iv_player_photo = 0x7f090128;

    public static final int iv_referee_photo = 0x7f090129;

    public static final int iv_start_half = 0x7f09012a;

    public static final int iv_team_logo = 0x7f09012b;

    public static final int iv_team_member = 0x7f09012c;

    public static final int iv_team_member_assist = 0x7f09012d;

    public static final int iv_team_member_in = 0x7f09012e;

    public static final int iv_team_member_out = 0x7f09012f;

    public static final int iv_visitor_team_logo = 0x7f090130;

    public static final int ll_account = 0x7f090141;

    public static final int ll_content = 0x7f090142;

    public static final int ll_event_type = 0x7f090143;

    public static final int ll_extra_time_container = 0x7f090144;

    public static final int ll_goal = 0x7f090145;

    public static final int ll_goal_type = 0x7f090146;

    public static final int ll_local_team = 0x7f090147;

    public static final int ll_logout = 0x7f090148;

    public static final int ll_match_anim = 0x7f090149;

    public static final int ll_match_event = 0x7f09014a;

    public static final int ll_match_extra = 0x7f09014b;

    public static final int ll_match_local_menu = 0x7f09014c;

    public static final int ll_match_main = 0x7f09014d;

    public static final int ll_match_menu = 0x7f09014e;

    public static final int ll_match_player_list = 0x7f09014f;

    public static final int ll_match_player_number = 0x7f090150;

    public static final int ll_match_timer = 0x7f090151;

    public static final int ll_menu_additional_time = 0x7f0902f0;

    public static final int ll_menu_end_half = 0x7f090152;

    public static final int ll_menu_log = 0x7f090153;

    public static final int ll_menu_reset = 0x7f090154;

    public static final int ll_misconduct = 0x7f090155;

    public static final int ll_new_feature = 0x7f090156;

    public static final int ll_penalty_score = 0x7f090157;

    public static final int ll_period = 0x7f090158;

    public static final int ll_player = 0x7f090159;

    public static final int ll_player_assist = 0x7f09015a;

    public static final int ll_player_assist_container = 0x7f09015b;

    public static final int ll_player_container = 0x7f09015c;

    public static final int ll_player_number = 0x7f09015d;

    public static final int ll_player_number_assist = 0x7f09015e;

    public static final int ll_player_number_out = 0x7f09015f;

    public static final int ll_player_out = 0x7f090160;

    public static final int ll_player_out_container = 0x7f090161;

    public static final int ll_rate_app = 0x7f090162;

    public static final int ll_red_card = 0x7f090163;

    public static final int ll_season = 0x7f090164;

    public static final int ll_settings = 0x7f090165;

    public static final int ll_sub = 0x7f090166;

    public static final int ll_support = 0x7f090167;

    public static final int ll_time = 0x7f090168;

    public static final int ll_visitor_team = 0x7f090169;

    public static final int ll_yellow_card = 0x7f09016a;

    public static final int lv_last_games = 0x7f09016d;

    public static final int lv_lineup = 0x7f09016e;

    public static final int lv_match_log = 0x7f09016f;

    public static final int lv_match_player = 0x7f090170;

    public static final int lv_misconduct = 0x7f090171;

    public static final int lv_upcoming_games = 0x7f090172;

    public static final int match_pager = 0x7f090177;

    public static final int match_result_pager = 0x7f090179;

    public static final int matchesFragment = 0x7f09017a;

    public static final int my_drawer_layout = 0x7f0901b4;

    public static final int nav_graph = 0x7f0901b6;

    public static final int nav_host_fragment = 0x7f0901b7;

    public static final int nav_matches = 0x7f0901b9;

    public static final int nav_more = 0x7f0901ba;

    public static final int nav_results = 0x7f0901bb;

    public static final int nav_trends = 0x7f0901bc;

    public static final int nav_view = 0x7f0901bd;

    public static final int pager_indicator = 0x7f0901d7;

    public static final int pb_match = 0x7f0901e0;

    public static final int psv_event_type = 0x7f0901ed;

    public static final int psv_goal_type = 0x7f0901ee;

    public static final int psv_match_period = 0x7f0901ef;

    public static final int psv_misconduct = 0x7f0901f0;

    public static final int psv_period = 0x7f0901f1;

    public static final int psv_player = 0x7f0901f2;

    public static final int psv_player_assist = 0x7f0901f3;

    public static final int psv_player_out = 0x7f0901f4;

    public static final int psv_season = 0x7f0901f5;

    public static final int rcv_team_info = 0x7f0901f8;

    public static final int resultsFragment = 0x7f0901fc;

    public static final int sb_extra_time = 0x7f09020b;

    public static final int sb_penalty = 0x7f09020c;

    public static final int sb_penalty_score = 0x7f09020d;

    public static final int sb_player_detail = 0x7f09020e;

    public static final int sb_rolling_sub = 0x7f09020f;

    public static final int tab_layout = 0x7f090256;

    public static final int tl_team = 0x7f09027f;

    public static final int toolbar = 0x7f090281;

    public static final int tv_add_event = 0x7f09028e;

    public static final int tv_additional_time_counter = 0x7f09028f;

    public static final int tv_back = 0x7f090290;

    public static final int tv_birthday = 0x7f090291;

    public static final int tv_cancel = 0x7f090292;

    public static final int tv_competition_season = 0x7f090293;

    public static final int tv_country = 0x7f090294;

    public static final int tv_cur_time = 0x7f090295;

    public static final int tv_date_day = 0x7f090296;

    public static final int tv_date_month = 0x7f090297;

    public static final int tv_date_time = 0x7f090298;

    public static final int tv_division = 0x7f090299;

    public static final int tv_edit_save = 0x7f09029a;

    public static final int tv_end_half = 0x7f09029b;

    public static final int tv_end_match = 0x7f09029c;

    public static final int tv_gender = 0x7f09029d;

    public static final int tv_goal_cnt = 0x7f09029e;

    public static final int tv_goal_free_kick = 0x7f09029f;

    public static final int tv_goal_own = 0x7f0902a0;

    public static final int tv_goal_penalty = 0x7f0902a1;

    public static final int tv_goal_score = 0x7f0902a2;

    public static final int tv_half_text = 0x7f0902a3;

    public static final int tv_half_time_counter = 0x7f0902a4;

    public static final int tv_info = 0x7f0902a5;

    public static final int tv_line_up = 0x7f0902a6;

    public static final int tv_local_line_up = 0x7f0902a7;

    public static final int tv_local_players = 0x7f0902a8;

    public static final int tv_local_red_card = 0x7f0902a9;

    public static final int tv_local_sub = 0x7f0902aa;

    public static final int tv_local_team_name = 0x7f0902ab;

    public static final int tv_local_team_score = 0x7f0902ac;

    public static final int tv_local_team_short_name = 0x7f0902ad;

    public static final int tv_local_yellow_card = 0x7f0902ae;

    public static final int tv_manager = 0x7f0902af;

    public static final int tv_manager_name = 0x7f0902b0;

    public static final int tv_match_anim_player = 0x7f0902b1;

    public static final int tv_match_anim_player_assist = 0x7f0902b2;

    public static final int tv_match_anim_player_in = 0x7f0902b3;

    public static final int tv_match_anim_player_out = 0x7f0902b4;

    public static final int tv_match_anim_time = 0x7f0902b5;

    public static final int tv_match_away = 0x7f0902b6;

    public static final int tv_match_event = 0x7f0902b7;

    public static final int tv_match_event_confirm = 0x7f0902b8;

    public static final int tv_match_home = 0x7f0902b9;

    public static final int tv_match_log_detail = 0x7f0902ba;

    public static final int tv_match_log_event = 0x7f0902bb;

    public static final int tv_match_log_time = 0x7f0902bc;

    public static final int tv_match_menu = 0x7f0902bd;

    public static final int tv_match_time = 0x7f0902be;

    public static final int tv_menu_back = 0x7f0902bf;

    public static final int tv_misconduct_code = 0x7f0902c0;

    public static final int tv_misconduct_description = 0x7f0902c1;

    public static final int tv_officials = 0x7f0902c2;

    public static final int tv_ok = 0x7f0902c3;

    public static final int tv_own_goal_cnt = 0x7f0902c4;

    public static final int tv_penalty_attempts_cnt = 0x7f0902c5;

    public static final int tv_penalty_fail_cnt = 0x7f0902c6;

    public static final int tv_penalty_score = 0x7f0902c7;

    public static final int tv_penalty_score_cnt = 0x7f0902c8;

    public static final int tv_player = 0x7f0902c9;

    public static final int tv_player_assist = 0x7f0902ca;

    public static final int tv_player_info = 0x7f0902cb;

    public static final int tv_player_name = 0x7f0902cc;

    public static final int tv_player_number = 0x7f0902cd;

    public static final int tv_player_out = 0x7f0902ce;

    public static final int tv_record_penalty = 0x7f0902cf;

    public static final int tv_red_card_cnt = 0x7f0902d0;

    public static final int tv_referee = 0x7f0902d1;

    public static final int tv_remove_event = 0x7f0902d2;

    public static final int tv_round = 0x7f0902d3;

    public static final int tv_save = 0x7f0902d4;

    public static final int tv_save_event = 0x7f0902d5;

    public static final int tv_score = 0x7f0902d6;

    public static final int tv_start_extra = 0x7f0902d7;

    public static final int tv_start_match = 0x7f0902d8;

    public static final int tv_start_penalty = 0x7f0902d9;

    public static final int tv_subtitle = 0x7f0902da;

    public static final int tv_team_name = 0x7f0902db;

    public static final int tv_team_short_name = 0x7f0902dc;

    public static final int tv_time_static = 0x7f0902dd;

    public static final int tv_venue = 0x7f0902de;

    public static final int tv_visitor_line_up = 0x7f0902df;

    public static final int tv_visitor_players = 0x7f0902e0;

    public static final int tv_visitor_red_card = 0x7f0902e1;

    public static final int tv_visitor_sub = 0x7f0902e2;

    public static final int tv_visitor_team_name = 0x7f0902e3;

    public static final int tv_visitor_team_score = 0x7f0902e4;

    public static final int tv_visitor_team_short_name = 0x7f0902e5;

    public static final int tv_visitor_yellow_card = 0x7f0902e6;

    public static final int tv_yellow_card_cnt = 0x7f0902e7;

    public static final int vw_content = 0x7f0902fa;

    public static final int vw_local_team_color = 0x7f0902fb;

    public static final int vw_visitor_team_color = 0x7f0902fc;
  }

  public static final class layout {
    private layout() {}

    public static final int activity_account = 0x7f0c001c;

    public static final int activity_line_up = 0x7f0c001d;

    public static final int activity_login = 0x7f0c001e;

    public static final int activity_main = 0x7f0c001f;

    public static final int activity_match = 0x7f0c0020;

    public static final int activity_match_alarm = 0x7f0c0021;

    public static final int activity_match_event_add = 0x7f0c0022;

    public static final int activity_match_event_edit = 0x7f0c0023;

    public static final int activity_match_option = 0x7f0c0024;

    public static final int activity_match_preview = 0x7f0c0025;

    public static final int activity_match_result = 0x7f0c0026;

    public static final int activity_match_result_edit = 0x7f0c0027;

    public static final int activity_settings = 0x7f0c0028;

    public static final int activity_sign_up = 0x7f0c0029;

    public static final int activity_team_players = 0x7f0c002a;

    public static final int app_bar_main = 0x7f0c002b;

    public static final int dlg_additional_time = 0x7f0c003f;

    public static final int dlg_confirm_alert = 0x7f0c0040;

    public static final int fragment_match_away = 0x7f0c0042;

    public static final int fragment_match_home = 0x7f0c0043;

    public static final int fragment_match_log = 0x7f0c0044;

    public static final int fragment_match_main = 0x7f0c0045;

    public static final int fragment_match_stats = 0x7f0c0046;

    public static final int fragment_matches = 0x7f0c0047;

    public static final int fragment_more = 0x7f0c0048;

    public static final int fragment_results = 0x7f0c0049;

    public static final int fragment_team_info = 0x7f0c004a;

    public static final int fragment_trends = 0x7f0c004b;

    public static final int layout_line_up = 0x7f0c004d;

    public static final int layout_line_up_member = 0x7f0c004e;

    public static final int layout_team_manager = 0x7f0c004f;

    public static final int layout_team_officials = 0x7f0c0050;

    public static final int nav_header_main = 0x7f0c0081;

    public static final int row_last_game = 0x7f0c00a6;

    public static final int row_match_log = 0x7f0c00a7;

    public static final int row_match_result_log = 0x7f0c00a8;

    public static final int row_misconduct = 0x7f0c00a9;

    public static final int row_team_member = 0x7f0c00aa;

    public static final int row_upcoming_game = 0x7f0c00ab;
  }

  public static final class menu {
    private menu() {}

    public static final int drawer_menu = 0x7f0d0000;

    public static final int menu_preview_match = 0x7f0d0003;

    public static final int menu_result_match = 0x7f0d0004;
  }

  public static final class mipmap {
    private mipmap() {}

    public static final int ic_launcher = 0x7f0e0000;
  }

  public static final class navigation {
    private navigation() {}

    public static final int nav_graph = 0x7f0f0000;
  }

  public static final class string {
    private string() {}

    public static final int account = 0x7f11001b;

    public static final int action_not_allowed = 0x7f11001d;

    public static final int add_event = 0x7f11001e;

    public static final int additional_time_format = 0x7f11001f;

    public static final int additional_time_greater_zero = 0x7f110020;

    public static final int additional_time_title = 0x7f110021;

    public static final int alarm_channel_name = 0x7f110022;

    public static final int alert_assist = 0x7f110023;

    public static final int alert_exit_match = 0x7f110024;

    public static final int alert_input_player_number = 0x7f110025;

    public static final int alert_input_player_number_assist = 0x7f110026;

    public static final int alert_input_player_number_out = 0x7f110027;

    public static final int alert_input_time = 0x7f110028;

    public static final int alert_match_log_add_faild = 0x7f110029;

    public static final int alert_match_log_remove_faild = 0x7f11002a;

    public static final int alert_match_log_store_faild = 0x7f11002b;

    public static final int alert_match_log_update_faild = 0x7f11002c;

    public static final int alert_match_option_extra_half_length = 0x7f11002d;

    public static final int alert_match_option_half_length = 0x7f11002e;

    public static final int alert_match_option_invalid_extra_half_length = 0x7f11002f;

    public static final int alert_match_option_invalid_half_length = 0x7f110030;

    public static final int alert_match_option_store_failed = 0x7f110031;

    public static final int alert_match_reset = 0x7f110032;

    public static final int alert_match_result_store_faild = 0x7f110033;

    public static final int alert_match_status_store_faild = 0x7f110034;

    public static final int alert_penalty_score = 0x7f110035;

    public static final int alert_red_sub = 0x7f110036;

    public static final int alert_remove_match_log = 0x7f110037;

    public static final int alert_reset_failed = 0x7f110038;

    public static final int alert_select_event_type = 0x7f110039;

    public static final int alert_select_goal_type = 0x7f11003a;

    public static final int alert_select_misconduct = 0x7f11003b;

    public static final int alert_select_period = 0x7f11003c;

    public static final int alert_select_player = 0x7f11003d;

    public static final int alert_select_player_assist = 0x7f11003e;

    public static final int alert_select_player_out = 0x7f11003f;

    public static final int app_name = 0x7f110041;

    public static final int assist = 0x7f110043;

    public static final int away = 0x7f110044;

    public static final int back = 0x7f110045;

    public static final int birthday = 0x7f110046;

    public static final int cannot_edit_while_additional_time = 0x7f110049;

    public static final int country = 0x7f110062;

    public static final int division = 0x7f110063;

    public static final int edit = 0x7f110064;

    public static final int edit_event = 0x7f110065;

    public static final int email = 0x7f110066;

    public static final int end_match = 0x7f110067;

    public static final int event_period = 0x7f11006f;

    public static final int event_time = 0x7f110070;

    public static final int event_type = 0x7f110071;

    public static final int extra_half_length = 0x7f110074;

    public static final int extra_time = 0x7f110075;

    public static final int first_addition = 0x7f110078;

    public static final int first_extra = 0x7f110079;

    public static final int first_half = 0x7f11007a;

    public static final int first_name = 0x7f11007b;

    public static final int gender = 0x7f11007c;

    public static final int goal = 0x7f11007d;

    public static final int goal_free_kick = 0x7f11007e;

    public static final int goal_own_goal = 0x7f11007f;

    public static final int goal_penalty = 0x7f110080;

    public static final int goal_score = 0x7f110081;

    public static final int goal_type = 0x7f110082;

    public static final int half_length = 0x7f110083;

    public static final int height = 0x7f110084;

    public static final int hint_address = 0x7f110086;

    public static final int hint_city = 0x7f110087;

    public static final int hint_country = 0x7f110088;

    public static final int hint_email = 0x7f110089;

    public static final int hint_first_name = 0x7f11008a;

    public static final int hint_last_name = 0x7f11008b;

    public static final int hint_password = 0x7f11008c;

    public static final int hint_password_confirmation = 0x7f11008d;

    public static final int hint_phone = 0x7f11008e;

    public static final int hint_second_contact_email = 0x7f11008f;

    public static final int hint_second_contact_name = 0x7f110090;

    public static final int hint_second_contact_phone = 0x7f110091;

    public static final int hint_state = 0x7f110092;

    public static final int hint_user_name = 0x7f110093;

    public static final int hint_zip_code = 0x7f110094;

    public static final int home = 0x7f110095;

    public static final int input_additional_time = 0x7f110098;

    public static final int kick_off = 0x7f11009a;

    public static final int last_name = 0x7f11009c;

    public static final int line_up = 0x7f11009d;

    public static final int login = 0x7f11009e;

    public static final int login_hint_email = 0x7f11009f;

    public static final int login_hint_password = 0x7f1100a0;

    public static final int logout = 0x7f1100a1;

    public static final int match_completed = 0x7f1100b1;

    public static final int match_event_kick_off = 0x7f1100b2;

    public static final int match_event_player_red_card = 0x7f1100b3;

    public static final int match_event_select_player = 0x7f1100b4;

    public static final int match_full_time = 0x7f1100b5;

    public static final int match_menu_additional_time = 0x7f1100b6;

    public static final int match_menu_end_half = 0x7f1100b7;

    public static final int match_menu_log = 0x7f1100b8;

    public static final int match_menu_reset = 0x7f1100b9;

    public static final int match_option = 0x7f1100ba;

    public static final int match_options = 0x7f1100bb;

    public static final int match_period = 0x7f1100bc;

    public static final int match_results = 0x7f1100bd;

    public static final int menu = 0x7f1100d2;

    public static final int menu_matches = 0x7f1100d3;

    public static final int menu_more = 0x7f1100d4;

    public static final int menu_results = 0x7f1100d5;

    public static final int menu_trends = 0x7f1100d6;

    public static final int misconduct = 0x7f1100d7;

    public static final int nav_header_title = 0x7f1100fe;

    public static final int new_feature = 0x7f1100ff;

    public static final int none = 0x7f110101;

    public static final int ok = 0x7f110103;

    public static final int penalties = 0x7f110109;

    public static final int penalty = 0x7f11010a;

    public static final int penalty_attempt = 0x7f11010b;

    public static final int penalty_fail = 0x7f11010c;

    public static final int penalty_score = 0x7f11010d;

    public static final int player = 0x7f110111;

    public static final int player_in = 0x7f110112;

    public static final int player_number = 0x7f110113;

    public static final int player_out = 0x7f110114;

    public static final int players = 0x7f110115;

    public static final int rate_app = 0x7f110117;

    public static final int record_penalty = 0x7f110118;

    public static final int record_player_detail = 0x7f110119;

    public static final int red_card = 0x7f11011a;

    public static final int referee = 0x7f11011b;

    public static final int referee_detail = 0x7f11011c;

    public static final int referee_level = 0x7f11011d;

    public static final int remove_event = 0x7f11011e;

    public static final int require_country = 0x7f11011f;

    public static final int require_first_name = 0x7f110120;

    public static final int require_last_name = 0x7f110121;

    public static final int require_season_id = 0x7f110122;

    public static final int require_user_name = 0x7f110123;

    public static final int resume_match = 0x7f110124;

    public static final int rolling_sub = 0x7f110125;

    public static final int save = 0x7f110126;

    public static final int save_event = 0x7f110127;

    public static final int score = 0x7f110128;

    public static final int second_addition = 0x7f11012b;

    public static final int second_extra = 0x7f11012c;

    public static final int second_half = 0x7f11012d;

    public static final int select_team_to_kick_off = 0x7f11012e;

    public static final int settings = 0x7f11012f;

    public static final int signup = 0x7f110130;

    public static final int start_extra_time = 0x7f110131;

    public static final int start_match = 0x7f110132;

    public static final int start_penalty = 0x7f110133;

    public static final int sub = 0x7f110135;

    public static final int support = 0x7f110137;

    public static final int tap_to_dismiss_alarm = 0x7f110138;

    public static final int team_coach = 0x7f110139;

    public static final int team_manager = 0x7f11013a;

    public static final int team_officials = 0x7f11013b;

    public static final int unit_cm = 0x7f110147;

    public static final int unit_kg = 0x7f110148;

    public static final int user_name = 0x7f110149;

    public static final int vs = 0x7f11014c;

    public static final int weight = 0x7f11014d;

    public static final int yellow_card = 0x7f11014e;
  }

  public static final class style {
    private style() {}

    public static final int AlertDialogCustom = 0x7f120002;

    public static final int AppTheme_Widget_ActionButton = 0x7f120009;

    public static final int DrawerArrowStyle = 0x7f120113;

    public static final int MatchResultTabStyle = 0x7f120115;

    public static final int NegativeButtonStyle = 0x7f120129;

    public static final int PopupMenuTextAppearance = 0x7f120138;

    public static final int PositiveButtonStyle = 0x7f120139;

    public static final int TeamInfoTabStyle = 0x7f1201a1;

    public static final int Theme_GalleMex = 0x7f12028f;

    public static final int Theme_GalleMex_AppBarOverlay = 0x7f120290;

    public static final int Theme_GalleMex_NavigationDrawer = 0x7f120291;

    public static final int Theme_GalleMex_NoActionBar = 0x7f120292;

    public static final int Theme_GalleMex_PopupOverlay = 0x7f120293;

    public static final int date_picker_theme = 0x7f120455;
  }
}
