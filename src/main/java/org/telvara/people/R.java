package org.telvara.people;

public final class R {
  private R() {}

  public static final class mipmap {
    public static int ic_people = 2131558423;

    public static int ic_people_foreground = 2131558424;

    public static int ic_people_round = 2131558425;

    private mipmap() {
    }
  }

  public static final class string {
    public static int notification_channel_people = 2131757154;

    public static int people_add_friend = 2131757189;

    public static int people_add_friend_accept_invite = 2131757190;

    public static int people_add_friend_invitation_sent = 2131757191;

    public static int people_add_friend_now_friends = 2131757192;

    public static int people_add_friend_now_friends_title = 2131757193;

    public static int people_add_friend_preview_profile = 2131757194;

    public static int people_add_friend_search_hint = 2131757195;

    public static int people_add_friend_search_label = 2131757196;

    public static int people_add_friend_search_placeholder = 2131757197;

    public static int people_add_friend_search_start = 2131757198;

    public static int people_common_adding = 2131757199;

    public static int people_common_back = 2131757200;

    public static int people_common_cancel = 2131757201;

    public static int people_common_chat = 2131757202;

    public static int people_common_close = 2131757203;

    public static int people_common_delete = 2131757204;

    public static int people_common_edit = 2131757205;

    public static int people_common_removing = 2131757206;

    public static int people_common_save = 2131757207;

    public static int people_common_selected = 2131757208;

    public static int people_common_send_invitation = 2131757209;

    public static int people_common_type = 2131757210;

    public static int people_friends_add_to_start = 2131757211;

    public static int people_friends_added_friend = 2131757212;

    public static int people_friends_already_friends = 2131757213;

    public static int people_friends_close_search = 2131757214;

    public static int people_friends_empty = 2131757215;

    public static int people_friends_groups_menu = 2131757216;

    public static int people_friends_invitation_sent_title = 2131757217;

    public static int people_friends_invitations_menu = 2131757218;

    public static int people_friends_message = 2131757219;

    public static int people_friends_more = 2131757220;

    public static int people_friends_no_people_found = 2131757221;

    public static int people_friends_pending = 2131757222;

    public static int people_friends_profile_menu = 2131757223;

    public static int people_friends_received_tab = 2131757224;

    public static int people_friends_remove = 2131757225;

    public static int people_friends_remove_confirm = 2131757226;

    public static int people_friends_removed = 2131757227;

    public static int people_friends_search = 2131757228;

    public static int people_friends_search_placeholder = 2131757229;

    public static int people_friends_searching = 2131757230;

    public static int people_friends_sent_tab = 2131757231;

    public static int people_friends_thats_you = 2131757232;

    public static int people_friends_title = 2131757233;

    public static int people_friends_try_adjusting = 2131757234;

    public static int people_friends_try_different_search = 2131757235;

    public static int people_group_actions = 2131757236;

    public static int people_group_actions_description = 2131757237;

    public static int people_group_delete = 2131757238;

    public static int people_group_delete_confirm = 2131757239;

    public static int people_group_delete_failed = 2131757240;

    public static int people_group_description = 2131757241;

    public static int people_group_description_optional = 2131757242;

    public static int people_group_edit = 2131757243;

    public static int people_group_id = 2131757244;

    public static int people_group_members = 2131757245;

    public static int people_group_members_count = 2131757246;

    public static int people_group_members_description = 2131757247;

    public static int people_group_name = 2131757248;

    public static int people_group_name_required = 2131757249;

    public static int people_group_no_members = 2131757250;

    public static int people_group_title = 2131757251;

    public static int people_group_update_failed = 2131757252;

    public static int people_groups_add_member_confirm_action = 2131757253;

    public static int people_groups_add_member_confirm_back = 2131757254;

    public static int people_groups_add_member_confirm_title = 2131757255;

    public static int people_groups_back_to_friends = 2131757256;

    public static int people_groups_create = 2131757257;

    public static int people_groups_create_failed = 2131757258;

    public static int people_groups_created = 2131757259;

    public static int people_groups_deleted = 2131757260;

    public static int people_groups_empty = 2131757261;

    public static int people_groups_loading = 2131757262;

    public static int people_groups_not_found = 2131757263;

    public static int people_groups_not_found_description = 2131757264;

    public static int people_groups_title = 2131757265;

    public static int people_groups_updated = 2131757266;

    public static int people_invitations_accept = 2131757267;

    public static int people_invitations_accepted = 2131757268;

    public static int people_invitations_cancelled = 2131757269;

    public static int people_invitations_cancelled_to = 2131757270;

    public static int people_invitations_decline = 2131757271;

    public static int people_invitations_declined = 2131757272;

    public static int people_invitations_declined_from = 2131757273;

    public static int people_invitations_empty = 2131757274;

    public static int people_invitations_empty_hint = 2131757275;

    public static int people_invitations_incoming = 2131757276;

    public static int people_invitations_now_friends = 2131757277;

    public static int people_invitations_received = 2131757278;

    public static int people_invitations_sent = 2131757279;

    public static int people_invitations_sent_toast = 2131757280;

    public static int people_invitations_title = 2131757281;

    public static int people_invitations_toast_accepted = 2131757282;

    public static int people_invitations_toast_cancelled = 2131757283;

    public static int people_invitations_toast_declined = 2131757284;

    public static int people_invitations_toast_policy = 2131757285;

    public static int people_invite_settings = 2131757286;

    public static int people_invite_settings_accept_automatically = 2131757287;

    public static int people_invite_settings_accept_description = 2131757288;

    public static int people_invite_settings_notify_description = 2131757289;

    public static int people_invite_settings_notify_me = 2131757290;

    public static int people_invite_settings_reject_all = 2131757291;

    public static int people_invite_settings_reject_description = 2131757292;

    public static int people_invite_settings_silent_description = 2131757293;

    public static int people_invite_settings_store_silently = 2131757294;

    public static int people_invite_settings_updated = 2131757295;

    public static int people_member_add = 2131757296;

    public static int people_member_add_failed = 2131757297;

    public static int people_member_add_hint = 2131757298;

    public static int people_member_added = 2131757299;

    public static int people_member_all_groups_added = 2131757300;

    public static int people_member_no_other_groups = 2131757301;

    public static int people_member_remove = 2131757302;

    public static int people_member_remove_confirm = 2131757303;

    public static int people_member_remove_failed = 2131757304;

    public static int people_member_remove_title = 2131757305;

    public static int people_member_remove_typed = 2131757306;

    public static int people_member_remove_with_name = 2131757307;

    public static int people_member_removed = 2131757308;

    public static int people_member_search = 2131757309;

    public static int people_member_search_hint = 2131757310;

    public static int people_member_search_placeholder = 2131757311;

    public static int people_member_select_group = 2131757312;

    public static int people_member_type_group = 2131757313;

    public static int people_member_type_user = 2131757314;

    public static int people_open_sidebar = 2131757315;

    public static int people_person_accept = 2131757316;

    public static int people_person_add_friend = 2131757317;

    public static int people_person_banner_alt = 2131757318;

    public static int people_person_decline = 2131757319;

    public static int people_person_fingerprint_label = 2131757320;

    public static int people_person_message = 2131757321;

    public static int people_person_private = 2131757322;

    public static int people_person_state_friend = 2131757323;

    public static int people_person_state_invited = 2131757324;

    public static int people_person_state_self = 2131757325;

    public static int people_person_title = 2131757326;

    public static int people_profile_accent = 2131757327;

    public static int people_profile_accent_invalid = 2131757328;

    public static int people_profile_accent_presets = 2131757329;

    public static int people_profile_accent_saved = 2131757330;

    public static int people_profile_accent_unset = 2131757331;

    public static int people_profile_browser_icon = 2131757332;

    public static int people_profile_change = 2131757333;

    public static int people_profile_change_banner = 2131757334;

    public static int people_profile_clear = 2131757335;

    public static int people_profile_directory_failed = 2131757336;

    public static int people_profile_directory_listing = 2131757337;

    public static int people_profile_edit_name = 2131757338;

    public static int people_profile_favicon = 2131757339;

    public static int people_profile_file_too_large = 2131757340;

    public static int people_profile_identity = 2131757341;

    public static int people_profile_image_process_failed = 2131757342;

    public static int people_profile_markdown_supported = 2131757343;

    public static int people_profile_name = 2131757344;

    public static int people_profile_name_saved = 2131757345;

    public static int people_profile_no_banner = 2131757346;

    public static int people_profile_preview = 2131757347;

    public static int people_profile_preview_title = 2131757348;

    public static int people_profile_privacy_private_desc = 2131757349;

    public static int people_profile_privacy_public_desc = 2131757350;

    public static int people_profile_privacy_public_label = 2131757351;

    public static int people_profile_retry = 2131757352;

    public static int people_profile_save = 2131757353;

    public static int people_profile_save_accent_failed = 2131757354;

    public static int people_profile_save_failed = 2131757355;

    public static int people_profile_save_name_failed = 2131757356;

    public static int people_profile_save_profile_failed = 2131757357;

    public static int people_profile_saved = 2131757358;

    public static int people_profile_saving = 2131757359;

    public static int people_profile_slot_updated = 2131757360;

    public static int people_profile_title = 2131757361;

    public static int people_profile_upload = 2131757362;

    public static int people_profile_upload_avatar = 2131757363;

    public static int people_profile_upload_failed = 2131757364;

    public static int people_profile_uploading = 2131757365;

    public static int people_screen_friends_todo = 2131757366;

    public static int people_screen_group_detail_todo = 2131757367;

    public static int people_screen_groups_todo = 2131757368;

    public static int people_screen_invitations_todo = 2131757369;

    public static int people_screen_person_view_todo = 2131757370;

    public static int people_screen_profile_todo = 2131757371;

    public static int people_screen_todo_body = 2131757372;

    public static int people_sidebar_header = 2131757373;

    public static int people_toasts_accept_failed = 2131757374;

    public static int people_toasts_add_friend_failed = 2131757375;

    public static int people_toasts_cancel_failed = 2131757376;

    public static int people_toasts_decline_failed = 2131757377;

    public static int people_toasts_remove_friend_failed = 2131757378;

    public static int people_welcome_body = 2131757379;

    public static int people_welcome_dismiss = 2131757380;

    public static int people_welcome_title = 2131757381;

    private string() {
    }
  }
}
