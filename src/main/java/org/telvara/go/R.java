package org.telvara.go;

/** Go game resource identifiers. */
public final class R {
    private R() {
    }

    public static final class mipmap {
        public static int ic_go = 2131558415;
        public static int ic_go_foreground = 2131558416;
        public static int ic_go_round = 2131558417;
        private mipmap() {
        }
    }

    public static final class string {
        public static int go_action_delete = 2131756243;
        public static int go_action_more = 2131756244;
        public static int go_action_offer_draw = 2131756245;
        public static int go_action_open_chat = 2131756246;
        public static int go_action_pass = 2131756247;
        public static int go_action_rematch = 2131756248;
        public static int go_action_resign = 2131756249;
        public static int go_app_title = 2131756250;
        public static int go_captures_black_sr = 2131756251;
        public static int go_captures_white_sr = 2131756252;
        public static int go_card_meta = 2131756253;
        public static int go_card_vs = 2131756254;
        public static int go_channel_description = 2131756255;
        public static int go_channel_name = 2131756256;
        public static int go_chat_close = 2131756257;
        public static int go_chat_title = 2131756258;
        public static int go_color_black = 2131756259;
        public static int go_color_white = 2131756260;
        public static int go_delete_confirm = 2131756261;
        public static int go_delete_message = 2131756262;
        public static int go_delete_title = 2131756263;
        public static int go_detail_title_with_size = 2131756264;
        public static int go_draw_accept = 2131756265;
        public static int go_draw_decline = 2131756266;
        public static int go_draw_offered_received = 2131756267;
        public static int go_draw_offered_waiting = 2131756268;
        public static int go_empty_active = 2131756269;
        public static int go_empty_completed = 2131756270;
        public static int go_error_delete_failed = 2131756271;
        public static int go_error_draw_accept_failed = 2131756272;
        public static int go_error_draw_decline_failed = 2131756273;
        public static int go_error_draw_offer_failed = 2131756274;
        public static int go_error_move_failed = 2131756275;
        public static int go_error_pass_failed = 2131756276;
        public static int go_error_rematch_failed = 2131756277;
        public static int go_error_resign_failed = 2131756278;
        public static int go_error_send_failed = 2131756279;
        public static int go_game_deleted = 2131756280;
        public static int go_game_detail_placeholder = 2131756281;
        public static int go_new_game_add_friends = 2131756282;
        public static int go_new_game_board_size_label = 2131756283;
        public static int go_new_game_board_size_value = 2131756284;
        public static int go_new_game_cancel = 2131756285;
        public static int go_new_game_create_error = 2131756286;
        public static int go_new_game_friend_label = 2131756287;
        public static int go_new_game_komi_field_label = 2131756288;
        public static int go_new_game_komi_hint = 2131756289;
        public static int go_new_game_komi_label = 2131756290;
        public static int go_new_game_komi_range_error = 2131756291;
        public static int go_new_game_no_friends = 2131756292;
        public static int go_new_game_start = 2131756293;
        public static int go_new_game_title = 2131756294;
        public static int go_open_sidebar = 2131756295;
        public static int go_pass_confirm = 2131756296;
        public static int go_pass_end_confirm = 2131756297;
        public static int go_pass_end_message = 2131756298;
        public static int go_pass_end_title = 2131756299;
        public static int go_pass_message = 2131756300;
        public static int go_pass_title = 2131756301;
        public static int go_resign_confirm = 2131756302;
        public static int go_resign_message = 2131756303;
        public static int go_resign_title = 2131756304;
        public static int go_sidebar_active = 2131756305;
        public static int go_sidebar_completed = 2131756306;
        public static int go_sidebar_new_game = 2131756307;
        public static int go_status_active = 2131756308;
        public static int go_status_draw = 2131756309;
        public static int go_status_draw_text = 2131756310;
        public static int go_status_finished = 2131756311;
        public static int go_status_game_over = 2131756312;
        public static int go_status_opponent_move = 2131756313;
        public static int go_status_opponent_wins = 2131756314;
        public static int go_status_resigned = 2131756315;
        public static int go_status_resigned_opponent = 2131756316;
        public static int go_status_resigned_self = 2131756317;
        public static int go_status_score = 2131756318;
        public static int go_status_you_win = 2131756319;
        public static int go_status_your_move = 2131756320;
        public static int go_chat_load_more = 0x7f101c10;

        private string() {
        }
    }
}
