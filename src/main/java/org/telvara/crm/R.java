package org.telvara.crm;

/**
 * Resource ids for the CRM app's strings and placeholder icons.
 */
public final class R {
    private R() {}

    public static final class string {
        public static int crm_activity_changed = 0x7f1031c0;
        public static int crm_activity_cleared = 0x7f1031c1;
        public static int crm_activity_created = 0x7f1031c2;
        public static int crm_activity_deleted = 0x7f1031c3;
        public static int crm_activity_empty = 0x7f1031c4;
        public static int crm_activity_made_change = 0x7f1031c5;
        public static int crm_activity_set = 0x7f1031c6;
        public static int crm_activity_updated = 0x7f1031c7;
        public static int crm_add = 0x7f1031c8;
        public static int crm_add_child = 0x7f103240;
        public static int crm_add_item = 0x7f1031c9;
        public static int crm_attach = 0x7f1031ca;
        public static int crm_attachment_default_name = 0x7f1031cb;
        public static int crm_attachments = 0x7f1031cc;
        public static int crm_board_nested_count = 0x7f1031cd;
        public static int crm_board_no_columns = 0x7f1031ce;
        public static int crm_board_no_options = 0x7f1031cf;
        public static int crm_board_tasks = 0x7f1031d0;
        public static int crm_board_unassigned = 0x7f1031d1;
        public static int crm_class_new = 0x7f1031d2;
        public static int crm_class_parents = 0x7f1031d3;
        public static int crm_comment_actions_menu = 0x7f1031d4;
        public static int crm_comment_empty = 0x7f1031d5;
        public static int crm_comment_placeholder = 0x7f1031d6;
        public static int crm_comment_reply = 0x7f1031d7;
        public static int crm_comment_replying_to = 0x7f1031d8;
        public static int crm_create = 0x7f1031d9;
        public static int crm_create_fab = 0x7f1031da;
        public static int crm_create_failed = 0x7f1031db;
        public static int crm_delete_option = 0x7f1031dc;
        public static int crm_design_menu = 0x7f1031dd;
        public static int crm_design_tab_classes = 0x7f1031de;
        public static int crm_design_tab_views = 0x7f1031df;
        public static int crm_drag_card = 0x7f1031e0;
        public static int crm_drag_column = 0x7f1031e1;
        public static int crm_drag_row = 0x7f1031e2;
        public static int crm_field_new = 0x7f1031e3;
        public static int crm_field_no = 0x7f1031e4;
        public static int crm_field_yes = 0x7f1031e5;
        public static int crm_find_button = 0x7f1031e6;
        public static int crm_link_add = 0x7f1031e7;
        public static int crm_link_type = 0x7f1031e8;
        public static int crm_links = 0x7f1031e9;
        public static int crm_list_close_search = 0x7f1031ea;
        public static int crm_list_empty = 0x7f1031eb;
        public static int crm_list_find_crms = 0x7f1031ec;
        public static int crm_list_logout = 0x7f1031ed;
        public static int crm_list_no_matching = 0x7f1031ee;
        public static int crm_list_search = 0x7f1031ef;
        public static int crm_list_title = 0x7f1031f0;
        public static int crm_loading = 0x7f1031f1;
        public static int crm_module_summary = 0x7f1031f2;
        public static int crm_move_after = 0x7f1031f3;
        public static int crm_move_current = 0x7f1031f4;
        public static int crm_move_display_position = 0x7f1031f5;
        public static int crm_move_down = 0x7f1031f6;
        public static int crm_move_position_top = 0x7f1031f7;
        public static int crm_move_to_class = 0x7f1031f8;
        public static int crm_move_to_column = 0x7f1031f9;
        public static int crm_move_to_swimlane = 0x7f1031fa;
        public static int crm_move_up = 0x7f1031fb;
        public static int crm_none_root = 0x7f1031fc;
        public static int crm_not_found = 0x7f1031fd;
        public static int crm_object_delete = 0x7f1031fe;
        public static int crm_object_delete_message = 0x7f1031ff;
        public static int crm_object_title = 0x7f103200;
        public static int crm_option_new = 0x7f103201;
        public static int crm_parent_filter_placeholder = 0x7f103202;
        public static int crm_parent_label = 0x7f103203;
        public static int crm_parent_none = 0x7f103204;
        public static int crm_property_required = 0x7f103205;
        public static int crm_refresh_menu = 0x7f103206;
        public static int crm_rename_option = 0x7f103207;
        public static int crm_reparent = 0x7f103208;
        public static int crm_save = 0x7f103209;
        public static int crm_search = 0x7f10320a;
        public static int crm_search_label = 0x7f10320b;
        public static int crm_select_new_parent = 0x7f10320c;
        public static int crm_send = 0x7f10320d;
        public static int crm_settings_access = 0x7f10320e;
        public static int crm_settings_delete = 0x7f10320f;
        public static int crm_settings_grant = 0x7f103210;
        public static int crm_settings_menu = 0x7f103211;
        public static int crm_settings_name = 0x7f103212;
        public static int crm_settings_subject = 0x7f103213;
        public static int crm_sort_created = 0x7f103214;
        public static int crm_sort_direction_asc = 0x7f103215;
        public static int crm_sort_direction_desc = 0x7f103216;
        public static int crm_sort_label = 0x7f103217;
        public static int crm_sort_number = 0x7f103218;
        public static int crm_sort_rank = 0x7f103219;
        public static int crm_sort_updated = 0x7f10321a;
        public static int crm_tab_activity = 0x7f10321b;
        public static int crm_tab_comments = 0x7f10321c;
        public static int crm_tab_properties = 0x7f10321d;
        public static int crm_tree_empty = 0x7f10321e;
        public static int crm_unsubscribe = 0x7f10321f;
        public static int crm_unwatch = 0x7f103220;
        public static int crm_view_delete = 0x7f103221;
        public static int crm_view_edit = 0x7f103222;
        public static int crm_view_list = 0x7f103223;
        public static int crm_view_name = 0x7f103224;
        public static int crm_view_new = 0x7f103225;
        public static int crm_watch = 0x7f103226;
        public static int crm_watched = 0x7f103227;
    }

    public static final class drawable {
        public static int ic_ds_more_horizontal = 0x7f0831c0;
        public static int ic_ds_plus = 0x7f0831c1;
    }
}
