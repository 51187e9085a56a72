package org.telvara.chess;

public final class R {
    private R() {}

    public static final class mipmap {
        public static int ic_chess = 2131558403;
        public static int ic_chess_foreground = 2131558404;
        public static int ic_chess_round = 2131558405;

        private mipmap() {}
    }

    public static final class string {
        public static int chess_app_title = 2131755263;
        public static int chess_captured_multiplier = 2131755264;
        public static int chess_channel_description = 2131755265;
        public static int chess_channel_name = 2131755266;
        public static int chess_chat_title = 2131755267;
        public static int chess_delete_confirm = 2131755268;
        public static int chess_delete_game = 2131755269;
        public static int chess_delete_message = 2131755270;
        public static int chess_delete_title = 2131755271;
        public static int chess_detail_unavailable = 2131755272;
        public static int chess_draw_accept = 2131755273;
        public static int chess_draw_decline = 2131755274;
        public static int chess_draw_offered = 2131755275;
        public static int chess_draw_waiting = 2131755276;
        public static int chess_empty_start_button = 2131755277;
        public static int chess_empty_subtitle = 2131755278;
        public static int chess_empty_title = 2131755279;
        public static int chess_move_capture = 2131755280;
        public static int chess_move_played = 2131755281;
        public static int chess_move_subject_you = 2131755282;
        public static int chess_new_add_friends = 2131755283;
        public static int chess_new_creating = 2131755284;
        public static int chess_new_failed = 2131755285;
        public static int chess_new_game = 2131755286;
        public static int chess_new_no_friends_subtitle = 2131755287;
        public static int chess_new_no_friends_title = 2131755288;
        public static int chess_new_pick_opponent = 2131755289;
        public static int chess_new_start_button = 2131755290;
        public static int chess_new_title = 2131755291;
        public static int chess_offer_draw = 2131755292;
        public static int chess_open_actions = 2131755293;
        public static int chess_open_chat = 2131755294;
        public static int chess_open_sidebar = 2131755295;
        public static int chess_piece_bishop = 2131755296;
        public static int chess_piece_king = 2131755297;
        public static int chess_piece_knight = 2131755298;
        public static int chess_piece_pawn = 2131755299;
        public static int chess_piece_queen = 2131755300;
        public static int chess_piece_rook = 2131755301;
        public static int chess_promotion_title = 2131755302;
        public static int chess_rematch = 2131755303;
        public static int chess_resign = 2131755304;
        public static int chess_resign_confirm = 2131755305;
        public static int chess_resign_message = 2131755306;
        public static int chess_resign_title = 2131755307;
        public static int chess_section_active = 2131755308;
        public static int chess_section_completed = 2131755309;
        public static int chess_side_black = 2131755310;
        public static int chess_side_white = 2131755311;
        public static int chess_sidebar_active = 2131755312;
        public static int chess_sidebar_completed = 2131755313;
        public static int chess_sidebar_header = 2131755314;
        public static int chess_sidebar_new_game = 2131755315;
        public static int chess_status_check_opponent_move = 2131755316;
        public static int chess_status_check_your_move = 2131755317;
        public static int chess_status_checkmate_opponent_wins = 2131755318;
        public static int chess_status_checkmate_you_win = 2131755319;
        public static int chess_status_draw = 2131755320;
        public static int chess_status_opponent_move = 2131755321;
        public static int chess_status_resigned_opponent = 2131755322;
        public static int chess_status_resigned_you = 2131755323;
        public static int chess_status_stalemate = 2131755324;
        public static int chess_status_your_move = 2131755325;
        public static int chess_ws_connecting = 2131755326;
        public static int chess_ws_disconnected = 2131755327;
        public static int chess_ws_failed = 2131755328;
        public static int chess_ws_reconnecting = 2131755329;
        public static int chess_claim_timeout = 0x7f101c00;
        public static int chess_status_timeout_you_win = 0x7f101c01;
        public static int chess_status_timeout_opponent_wins = 0x7f101c02;
        public static int chess_chat_load_older = 0x7f101c03;

        private string() {}
    }
}
