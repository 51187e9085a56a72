package org.telvara.chat;

/**
 * Resource ids for the chat app's strings and launcher icons.
 */
public final class R {
    private R() {}

    public static final class string {
        public static int chat_auth_brand = 0x7f1000c4;
        public static int chat_auth_display_name = 0x7f1000c7;
        public static int chat_auth_create_identity = 0x7f1000c5;
        public static int chat_auth_create_identity_failed = 0x7f1000c6;
        public static int chat_auth_login_failed = 0x7f1000c9;
        public static int chat_auth_enter_code_sent = 0x7f1000c8;
        public static int chat_auth_verification_failed = 0x7f1000cb;
        public static int chat_auth_mfa_unsupported = 0x7f1000ca;
        public static int chat_list_title = 0x7f1000d8;
        public static int chat_list_search = 0x7f1000d6;
        public static int chat_list_search_placeholder = 0x7f1000d7;
        public static int chat_list_close_search = 0x7f1000ce;
        public static int chat_list_add_to_home = 0x7f1000cd;
        public static int chat_list_empty = 0x7f1000cf;
        public static int chat_list_no_matching = 0x7f1000d4;
        public static int chat_list_new = 0x7f1000d3;
        public static int chat_list_more = 0x7f1000d2;
        public static int chat_list_logout = 0x7f1000d1;
        public static int chat_list_removed_chat = 0x7f1000d5;
        public static int chat_list_left_chat = 0x7f1000d0;
        public static int chat_chat_not_found = 0x7f1000cc;
        public static int chat_messages_loading = 0x7f1000e3;
        public static int chat_messages_load_more = 0x7f1000e2;
        public static int chat_messages_empty = 0x7f1000e1;
        public static int chat_message_placeholder = 0x7f1000dd;
        public static int chat_message_attach = 0x7f1000db;
        public static int chat_message_send = 0x7f1000df;
        public static int chat_message_remove_attachment = 0x7f1000de;
        public static int chat_message_empty = 0x7f1000dc;
        public static int chat_message_too_long = 0x7f1000e0;
        public static int chat_attachment_label = 0x7f1000c0;
        public static int chat_attachment_remove = 0x7f1000c3;
        public static int chat_attachment_move_up = 0x7f1000c2;
        public static int chat_attachment_move_down = 0x7f1000c1;
        public static int chat_attachment_add = 0x7f1000bf;
        public static int chat_new_title = 0x7f1000ec;
        public static int chat_new_name = 0x7f1000e6;
        public static int chat_new_search_placeholder = 0x7f1000e9;
        public static int chat_new_no_friends = 0x7f1000e7;
        public static int chat_new_no_matches = 0x7f1000e8;
        public static int chat_new_existing_chat = 0x7f1000e4;
        public static int chat_new_start = 0x7f1000ea;
        public static int chat_new_start_group = 0x7f1000eb;
        public static int chat_new_friends = 0x7f1000e5;
        public static int chat_settings_title = 0x7f1000fe;
        public static int chat_settings_members = 0x7f1000f7;
        public static int chat_settings_add_member = 0x7f1000ed;
        public static int chat_members_empty = 0x7f1000d9;
        public static int chat_members_you = 0x7f1000da;
        public static int chat_settings_rename = 0x7f1000fb;
        public static int chat_settings_rename_label = 0x7f1000fc;
        public static int chat_settings_save = 0x7f1000fd;
        public static int chat_settings_leave = 0x7f1000f3;
        public static int chat_settings_delete = 0x7f1000f0;
        public static int chat_settings_leave_title = 0x7f1000f6;
        public static int chat_settings_leave_message = 0x7f1000f5;
        public static int chat_settings_leave_and_delete = 0x7f1000f4;
        public static int chat_settings_delete_title = 0x7f1000f2;
        public static int chat_settings_delete_message = 0x7f1000f1;
        public static int chat_settings_remove_member = 0x7f1000f8;
        public static int chat_settings_remove_member_title = 0x7f1000fa;
        public static int chat_settings_remove_member_message = 0x7f1000f9;
        public static int chat_settings_add_member_search = 0x7f1000ef;
        public static int chat_settings_add_member_empty = 0x7f1000ee;
        public static int notification_channel_chat = 0x7f10085e;

        private string() {}
    }

    public static final class mipmap {
        public static int ic_chat = 0x7f0d0000;
        public static int ic_chat_foreground = 0x7f0d0001;
        public static int ic_chat_round = 0x7f0d0002;

        private mipmap() {}
    }
}
