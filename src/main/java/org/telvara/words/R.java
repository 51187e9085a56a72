package org.telvara.words;

public final class R {
    private R() {
    }

    public static final class mipmap {
        private mipmap() {
        }

        public static int ic_words = 2131558438;

        public static int ic_words_foreground = 2131558439;

        public static int ic_words_round = 2131558440;
    }

    public static final class string {
        private string() {
        }

        public static int words_app_title = 2131758929;

        public static int words_channel_description = 2131758930;

        public static int words_channel_name = 2131758931;

        public static int words_detail_action_cancel_exchange = 2131758932;

        public static int words_detail_action_delete = 2131758933;

        public static int words_detail_action_exchange = 2131758934;

        public static int words_detail_action_more = 2131758935;

        public static int words_detail_action_open_chat = 2131758936;

        public static int words_detail_action_pass = 2131758937;

        public static int words_detail_action_rematch = 2131758938;

        public static int words_detail_action_resign = 2131758939;

        public static int words_detail_action_shuffle = 2131758940;

        public static int words_detail_blank_title = 2131758941;

        public static int words_detail_cancel = 2131758942;

        public static int words_detail_chat_player_played = 2131758943;

        public static int words_detail_chat_title = 2131758944;

        public static int words_detail_chat_you_played = 2131758945;

        public static int words_detail_coming_soon = 2131758946;

        public static int words_detail_exchange = 2131758947;

        public static int words_detail_exchange_count = 2131758948;

        public static int words_detail_failed_delete = 2131758949;

        public static int words_detail_failed_exchange = 2131758950;

        public static int words_detail_failed_move = 2131758951;

        public static int words_detail_failed_pass = 2131758952;

        public static int words_detail_failed_rematch = 2131758953;

        public static int words_detail_failed_resign = 2131758954;

        public static int words_detail_game_deleted = 2131758955;

        public static int words_detail_invalid_move = 2131758956;

        public static int words_detail_label_tiles_left = 2131758957;

        public static int words_detail_label_you = 2131758958;

        public static int words_detail_player_count = 2131758959;

        public static int words_detail_player_fallback = 2131758960;

        public static int words_detail_recall = 2131758961;

        public static int words_detail_resign_message = 2131758962;

        public static int words_detail_resign_title = 2131758963;

        public static int words_detail_status_game_over = 2131758964;

        public static int words_detail_status_opponent_move = 2131758965;

        public static int words_detail_status_opponent_resigned = 2131758966;

        public static int words_detail_status_winner_wins = 2131758967;

        public static int words_detail_status_you_resigned = 2131758968;

        public static int words_detail_status_you_win = 2131758969;

        public static int words_detail_status_your_move = 2131758970;

        public static int words_detail_submit = 2131758971;

        public static int words_detail_title = 2131758972;

        public static int words_list_empty_subtitle = 2131758973;

        public static int words_list_empty_title = 2131758974;

        public static int words_list_logout = 2131758975;

        public static int words_list_menu = 2131758976;

        public static int words_list_new = 2131758977;

        public static int words_list_status_finished = 2131758978;

        public static int words_list_status_resigned = 2131758979;

        public static int words_list_title = 2131758980;

        public static int words_list_your_turn = 2131758981;

        public static int words_new_game_add_friends = 2131758982;

        public static int words_new_game_choose_opponents = 2131758983;

        public static int words_new_game_language = 2131758984;

        public static int words_new_game_language_uk = 2131758985;

        public static int words_new_game_language_us = 2131758986;

        public static int words_new_game_no_friends_subtitle = 2131758987;

        public static int words_new_game_no_friends_title = 2131758988;

        public static int words_new_game_opponents_hint = 2131758989;

        public static int words_new_game_player_count = 2131758990;

        public static int words_new_game_start = 2131758991;

        public static int words_new_game_title = 2131758992;

        public static int words_sidebar_active = 2131758993;

        public static int words_sidebar_completed = 2131758994;

        public static int words_sidebar_empty = 2131758995;

        public static int words_sidebar_header = 2131758996;

        public static int words_sidebar_new_game = 2131758997;
    }
}
