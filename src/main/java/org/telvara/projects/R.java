package org.telvara.projects;

public final class R {
  private R() {}

  public static final class mipmap {
    private mipmap() {}

    public static int ic_projects = 2131558426;

    public static int ic_projects_foreground = 2131558427;

    public static int ic_projects_round = 2131558428;
  }

  public static final class plurals {
    private plurals() {}

    public static int projects_request_conflicts = 2131623945;
  }

  public static final class string {
    private string() {}

    public static int notification_channel_projects = 2131757155;

    public static int projects_access_level_comment = 2131757396;

    public static int projects_access_level_design = 2131757397;

    public static int projects_access_level_none = 2131757398;

    public static int projects_access_level_owner = 2131757399;

    public static int projects_access_level_view = 2131757400;

    public static int projects_access_level_write = 2131757401;

    public static int projects_access_user_fingerprint = 2131757402;

    public static int projects_activity_changed = 2131757403;

    public static int projects_activity_cleared = 2131757404;

    public static int projects_activity_created = 2131757405;

    public static int projects_activity_deleted = 2131757406;

    public static int projects_activity_empty = 2131757407;

    public static int projects_activity_made_change = 2131757408;

    public static int projects_activity_set = 2131757409;

    public static int projects_activity_updated = 2131757410;

    public static int projects_add_child = 2131757411;

    public static int projects_attachment_add = 2131757412;

    public static int projects_attachment_default_name = 2131757413;

    public static int projects_attachment_empty = 2131757414;

    public static int projects_attachment_size_bytes = 2131757415;

    public static int projects_attachment_size_gb = 2131757416;

    public static int projects_attachment_size_kb = 2131757417;

    public static int projects_attachment_size_mb = 2131757418;

    public static int projects_attachments = 2131757419;

    public static int projects_auth_brand = 2131757420;

    public static int projects_auth_create_identity = 2131757421;

    public static int projects_auth_create_identity_failed = 2131757422;

    public static int projects_auth_display_name = 2131757423;

    public static int projects_auth_enter_code_sent = 2131757424;

    public static int projects_auth_login_failed = 2131757425;

    public static int projects_auth_mfa_unsupported = 2131757426;

    public static int projects_auth_verification_failed = 2131757427;

    public static int projects_board_column_options = 2131757428;

    public static int projects_board_nested_count = 2131757429;

    public static int projects_board_new = 2131757430;

    public static int projects_board_no_columns = 2131757431;

    public static int projects_board_no_options = 2131757432;

    public static int projects_board_rename = 2131757433;

    public static int projects_board_rename_column = 2131757434;

    public static int projects_board_unassigned = 2131757435;

    public static int projects_class_add_field = 2131757436;

    public static int projects_class_delete = 2131757437;

    public static int projects_class_delete_message = 2131757438;

    public static int projects_class_delete_title = 2131757439;

    public static int projects_class_fields = 2131757440;

    public static int projects_class_label = 2131757441;

    public static int projects_class_merge_requests = 2131757442;

    public static int projects_class_merge_requests_description = 2131757443;

    public static int projects_class_move_down = 2131757444;

    public static int projects_class_move_up = 2131757445;

    public static int projects_class_name = 2131757446;

    public static int projects_class_parents = 2131757447;

    public static int projects_class_save_name = 2131757448;

    public static int projects_class_title_field = 2131757449;

    public static int projects_class_title_field_default = 2131757450;

    public static int projects_class_title_field_description = 2131757451;

    public static int projects_classes_add = 2131757452;

    public static int projects_classes_add_dialog_title = 2131757453;

    public static int projects_classes_create = 2131757454;

    public static int projects_classes_empty = 2131757455;

    public static int projects_comment_attach = 2131757456;

    public static int projects_comment_clear_reply = 2131757457;

    public static int projects_comment_empty = 2131757458;

    public static int projects_comment_placeholder = 2131757459;

    public static int projects_comment_remove_attachment = 2131757460;

    public static int projects_comment_replying_to = 2131757461;

    public static int projects_comment_reply = 2131759088;

    public static int projects_markdown_preview = 2131759089;

    public static int projects_comment_save = 2131757462;

    public static int projects_comment_send = 2131757463;

    public static int projects_create_action = 2131757464;

    public static int projects_create_description = 2131757465;

    public static int projects_create_name = 2131757466;

    public static int projects_create_object = 2131757467;

    public static int projects_create_object_parent = 2131757468;

    public static int projects_create_object_parent_none = 2131757469;

    public static int projects_create_object_title = 2131757470;

    public static int projects_create_object_title_field = 2131757471;

    public static int projects_create_object_type = 2131757472;

    public static int projects_create_prefix = 2131757473;

    public static int projects_create_privacy = 2131757474;

    public static int projects_create_private = 2131757475;

    public static int projects_create_public = 2131757476;

    public static int projects_create_template = 2131757477;

    public static int projects_create_template_none = 2131757478;

    public static int projects_create_title = 2131757479;

    public static int projects_design = 2131757480;

    public static int projects_design_clipboard_label = 2131757481;

    public static int projects_design_export = 2131757482;

    public static int projects_design_export_copied = 2131757483;

    public static int projects_design_export_subject = 2131757484;

    public static int projects_design_import = 2131757485;

    public static int projects_design_import_choose_template = 2131757486;

    public static int projects_design_import_dialog_title = 2131757487;

    public static int projects_design_import_json = 2131757488;

    public static int projects_design_imported = 2131757489;

    public static int projects_design_more_options = 2131757490;

    public static int projects_design_no_templates = 2131757491;

    public static int projects_design_or_paste_json = 2131757492;

    public static int projects_design_paste_placeholder = 2131757493;

    public static int projects_design_pasted_json_label = 2131757494;

    public static int projects_design_preview_empty = 2131757495;

    public static int projects_design_preview_label = 2131757496;

    public static int projects_design_preview_no_class = 2131757497;

    public static int projects_design_preview_no_options = 2131757498;

    public static int projects_design_preview_no_view = 2131757499;

    public static int projects_design_preview_pick_columns = 2131757500;

    public static int projects_design_replace = 2131757501;

    public static int projects_design_replace_message = 2131757502;

    public static int projects_design_replace_title = 2131757503;

    public static int projects_design_share_chooser = 2131757504;

    public static int projects_design_tab_classes = 2131757505;

    public static int projects_design_tab_views = 2131757506;

    public static int projects_design_title = 2131757507;

    public static int projects_design_use = 2131757508;

    public static int projects_diff_empty = 2131757509;

    public static int projects_diff_split = 2131757510;

    public static int projects_diff_title = 2131757511;

    public static int projects_diff_unified = 2131757512;

    public static int projects_drag_card = 2131757513;

    public static int projects_drag_column = 2131757514;

    public static int projects_drag_hint = 2131757515;

    public static int projects_drag_row = 2131757516;

    public static int projects_field_add_field_dialog_title = 2131757517;

    public static int projects_field_add_option = 2131757518;

    public static int projects_field_delete = 2131757519;

    public static int projects_field_delete_message = 2131757520;

    public static int projects_field_delete_title = 2131757521;

    public static int projects_field_filterable = 2131757522;

    public static int projects_field_flags = 2131757523;

    public static int projects_field_label = 2131757524;

    public static int projects_field_max_length = 2131757525;

    public static int projects_field_min_length = 2131757526;

    public static int projects_field_multi = 2131757527;

    public static int projects_field_name = 2131757528;

    public static int projects_field_no = 2131757529;

    public static int projects_field_no_options = 2131757530;

    public static int projects_field_options = 2131757531;

    public static int projects_field_pattern = 2131757532;

    public static int projects_field_position = 2131757533;

    public static int projects_field_position_body = 2131757534;

    public static int projects_field_position_default = 2131757535;

    public static int projects_field_position_header = 2131757536;

    public static int projects_field_position_sidebar = 2131757537;

    public static int projects_field_readonly = 2131757538;

    public static int projects_field_required = 2131757539;

    public static int projects_field_rows = 2131757540;

    public static int projects_field_save = 2131757541;

    public static int projects_field_show_on_card = 2131757542;

    public static int projects_field_sortable = 2131757543;

    public static int projects_field_type = 2131757544;

    public static int projects_field_type_checkbox = 2131757545;

    public static int projects_field_type_checklist = 2131757546;

    public static int projects_field_type_date = 2131757547;

    public static int projects_field_type_enumerated = 2131757548;

    public static int projects_field_type_number = 2131757549;

    public static int projects_field_type_text = 2131757550;

    public static int projects_field_type_user = 2131757551;

    public static int projects_field_validation = 2131757552;

    public static int projects_field_yes = 2131757553;

    public static int projects_find_recommended = 2131757554;

    public static int projects_find_search_hint = 2131757555;

    public static int projects_find_search_placeholder = 2131757556;

    public static int projects_find_subscribe = 2131757557;

    public static int projects_find_title = 2131757558;

    public static int projects_links_add = 2131757559;

    public static int projects_links_empty = 2131757560;

    public static int projects_links_no_matches = 2131757561;

    public static int projects_links_remove = 2131757562;

    public static int projects_links_search_placeholder = 2131757563;

    public static int projects_links_section_blocked_by = 2131757564;

    public static int projects_links_section_blocks = 2131757565;

    public static int projects_links_section_duplicated_by = 2131757566;

    public static int projects_links_section_duplicates = 2131757567;

    public static int projects_links_section_relates = 2131757568;

    public static int projects_links_title = 2131757569;

    public static int projects_links_type = 2131757570;

    public static int projects_links_type_blocked_by = 2131757571;

    public static int projects_links_type_blocks = 2131757572;

    public static int projects_links_type_duplicates = 2131757573;

    public static int projects_links_type_relates = 2131757574;

    public static int projects_list_add_to_home = 2131757575;

    public static int projects_list_close_search = 2131757576;

    public static int projects_list_create = 2131757577;

    public static int projects_list_empty = 2131757578;

    public static int projects_list_find = 2131757579;

    public static int projects_list_logout = 2131757580;

    public static int projects_list_more = 2131757581;

    public static int projects_list_no_matching = 2131757582;

    public static int projects_list_search = 2131757583;

    public static int projects_list_search_placeholder = 2131757584;

    public static int projects_list_title = 2131757585;

    public static int projects_loading = 2131757586;

    public static int projects_more = 2131757587;

    public static int projects_move_after = 2131757588;

    public static int projects_move_current = 2131757589;

    public static int projects_move_position = 2131757590;

    public static int projects_move_position_top = 2131757591;

    public static int projects_move_to_column = 2131757592;

    public static int projects_move_to_row = 2131757593;

    public static int projects_object_delete_message = 2131757594;

    public static int projects_object_delete_title = 2131757595;

    public static int projects_object_tab_activity = 2131757596;

    public static int projects_object_tab_attachments = 2131757597;

    public static int projects_object_tab_comments = 2131757598;

    public static int projects_object_tab_links = 2131757599;

    public static int projects_object_tab_properties = 2131757600;

    public static int projects_object_tab_requests = 2131757601;

    public static int projects_object_tab_watchers = 2131757602;

    public static int projects_object_unwatch = 2131757603;

    public static int projects_object_watch = 2131757604;

    public static int projects_option_add = 2131757605;

    public static int projects_option_color = 2131757606;

    public static int projects_option_edit = 2131757607;

    public static int projects_option_icon = 2131757608;

    public static int projects_option_icon_placeholder = 2131757609;

    public static int projects_parent_label = 2131757610;

    public static int projects_parent_none = 2131757611;

    public static int projects_parent_search_placeholder = 2131757612;

    public static int projects_people_empty = 2131757613;

    public static int projects_project_not_found = 2131757614;

    public static int projects_property_add_item = 2131757615;

    public static int projects_property_ok = 2131757616;

    public static int projects_property_option_none = 2131757617;

    public static int projects_property_pick_date = 2131757618;

    public static int projects_property_remove = 2131757619;

    public static int projects_property_required = 2131757620;

    public static int projects_request_ahead_behind = 2131757621;

    public static int projects_request_back_to_list = 2131757622;

    public static int projects_request_can_merge = 2131757623;

    public static int projects_request_cannot_merge = 2131757624;

    public static int projects_request_checking_merge = 2131757625;

    public static int projects_request_close = 2131757626;

    public static int projects_request_commit_message = 2131757627;

    public static int projects_request_create_action = 2131757628;

    public static int projects_request_create_title = 2131757629;

    public static int projects_request_draft_notice = 2131757630;

    public static int projects_request_empty = 2131757631;

    public static int projects_request_field_description = 2131757632;

    public static int projects_request_field_draft = 2131757633;

    public static int projects_request_field_repository = 2131757634;

    public static int projects_request_field_source = 2131757635;

    public static int projects_request_field_target = 2131757636;

    public static int projects_request_field_title = 2131757637;

    public static int projects_request_mark_ready = 2131757638;

    public static int projects_request_merge = 2131757639;

    public static int projects_request_merge_default_message = 2131757640;

    public static int projects_request_merge_dialog_title = 2131757641;

    public static int projects_request_method = 2131757642;

    public static int projects_request_method_merge = 2131757643;

    public static int projects_request_method_rebase = 2131757644;

    public static int projects_request_method_squash = 2131757645;

    public static int projects_request_more = 2131757646;

    public static int projects_request_new = 2131757647;

    public static int projects_request_repository = 2131757648;

    public static int projects_request_source = 2131757649;

    public static int projects_request_status_closed = 2131757650;

    public static int projects_request_status_draft = 2131757651;

    public static int projects_request_status_merged = 2131757652;

    public static int projects_request_status_open = 2131757653;

    public static int projects_request_target = 2131757654;

    public static int projects_request_view_diff = 2131757655;

    public static int projects_search = 2131757656;

    public static int projects_search_objects_placeholder = 2131757657;

    public static int projects_settings = 2131757658;

    public static int projects_settings_danger_zone = 2131757659;

    public static int projects_settings_delete_confirm_message = 2131757660;

    public static int projects_settings_delete_confirm_title = 2131757661;

    public static int projects_settings_delete_project = 2131757662;

    public static int projects_settings_save = 2131757663;

    public static int projects_settings_tab_access = 2131757664;

    public static int projects_settings_tab_general = 2131757665;

    public static int projects_settings_tab_people = 2131757666;

    public static int projects_settings_title = 2131757667;

    public static int projects_settings_unsubscribe = 2131757668;

    public static int projects_settings_unsubscribe_message = 2131757669;

    public static int projects_settings_unsubscribe_title = 2131757670;

    public static int projects_sort_created = 2131757671;

    public static int projects_sort_direction = 2131757672;

    public static int projects_sort_direction_asc = 2131757673;

    public static int projects_sort_direction_desc = 2131757674;

    public static int projects_sort_field = 2131757675;

    public static int projects_sort_label = 2131757676;

    public static int projects_sort_number = 2131757677;

    public static int projects_sort_rank = 2131757678;

    public static int projects_sort_updated = 2131757679;

    public static int projects_tree_collapse = 2131757680;

    public static int projects_tree_empty = 2131757681;

    public static int projects_tree_expand = 2131757682;

    public static int projects_tree_move = 2131757683;

    public static int projects_tree_move_to_parent = 2131757684;

    public static int projects_tree_root_level = 2131757685;

    public static int projects_views_add = 2131757686;

    public static int projects_views_add_dialog_title = 2131757687;

    public static int projects_views_border_field = 2131757688;

    public static int projects_views_by = 2131757689;

    public static int projects_views_columns_field = 2131757690;

    public static int projects_views_delete_message = 2131757691;

    public static int projects_views_delete_title = 2131757692;

    public static int projects_views_direction = 2131757693;

    public static int projects_views_direction_asc = 2131757694;

    public static int projects_views_direction_desc = 2131757695;

    public static int projects_views_edit_dialog_title = 2131757696;

    public static int projects_views_empty = 2131757697;

    public static int projects_views_empty_subtitle = 2131757698;

    public static int projects_views_filter = 2131757699;

    public static int projects_views_filter_classes = 2131757700;

    public static int projects_views_move_down = 2131757701;

    public static int projects_views_move_up = 2131757702;

    public static int projects_views_rows_field = 2131757703;

    public static int projects_views_sort_by = 2131757704;

    public static int projects_views_sort_created = 2131757705;

    public static int projects_views_sort_number = 2131757706;

    public static int projects_views_sort_rank = 2131757707;

    public static int projects_views_sort_updated = 2131757708;

    public static int projects_views_sorted = 2131757709;

    public static int projects_views_type = 2131757710;

    public static int projects_views_type_board = 2131757711;

    public static int projects_views_type_list = 2131757712;

    public static int projects_watched = 2131757713;

    public static int projects_watchers_empty = 2131757714;

    public static int projects_watchers_unwatch = 2131757715;

    public static int projects_watchers_watch = 2131757716;
  }
}
