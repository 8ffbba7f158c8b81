package com.xd.intl.account;

public final class R {

	private R() {
	}

	public static final class color {

		private color() {
		}

		public static int xd_acc_color_selector_area_info = 2131034245;

		public static int xd_acc_color_selector_input_text_enable_status = 2131034246;

		public static int xd_acc_color_selector_link_text_press_status = 2131034247;

		public static int xd_acc_color_selector_send_text_press_status = 2131034248;

	}

	public static final class drawable {

		private drawable() {
		}

		public static int icon_area_code_selected = 2131165329;

		public static int icon_arrow_down = 2131165330;

		public static int icon_arrow_down_theme = 2131165331;

		public static int icon_login_input_clear = 2131165335;

		public static int icon_permission_scope_checkbox_disable = 2131165337;

		public static int icon_phone_login_logo = 2131165338;

		public static int icon_tap_one_key_login_logo = 2131165344;

		public static int shape_phone_area_selector_scrollbar_vertical = 2131165369;

		public static int xd_acc_input_cursor_drawable = 2131165443;

		public static int xd_acc_layer_list_area_code_selector_bg = 2131165444;

		public static int xd_acc_layer_list_dialog_corner_8dp_bg = 2131165445;

		public static int xd_acc_layer_list_fafafa_shadow_2dp_bg = 2131165446;

		public static int xd_acc_selector_account_input_enable_bg = 2131165447;

		public static int xd_acc_selector_area_code_search_focusable_bg = 2131165448;

		public static int xd_acc_selector_bg_pressed_logout = 2131165449;

		public static int xd_acc_selector_icon_arrow_down = 2131165450;

		public static int xd_acc_selector_icon_permission_scope_checkbox = 2131165451;

		public static int xd_acc_selector_login_button = 2131165452;

		public static int xd_acc_selector_pressed_copy = 2131165453;

		public static int xd_acc_shape_solid_fafafa_4dp_rectangle = 2131165454;

		public static int xd_acc_shape_stroke_d2d7d9_1dp_rectangle = 2131165455;

		public static int xd_acc_shape_stroke_f2f2f2_1dp_rectangle = 2131165456;

		public static int xd_acc_shape_stroke_f64c4c_1dp_rectangle = 2131165457;

		public static int xd_acc_shape_stroke_ff6600_1dp_rectangle = 2131165458;

		public static int xd_acc_share_solid_fafafa_top_8dp = 2131165459;

	}

	public static final class id {

		private id() {
		}

		public static int btn_handle_bind = 2131230803;

		public static int btn_logout = 2131230804;

		public static int btn_next_step = 2131230805;

		public static int btn_resend_code = 2131230807;

		public static int containerWebView = 2131230840;

		public static int et_account_input = 2131230855;

		public static int et_area_code_search_input = 2131230857;

		public static int et_code_input = 2131230858;

		public static int et_phone_num_input = 2131230859;

		public static int et_verify_code_input = 2131230860;

		public static int fl_content_container = 2131230867;

		public static int fl_root_container = 2131230868;

		public static int fl_title_container = 2131230871;

		public static int fl_web_risk_container = 2131230873;

		public static int iv_agreement_checkbox = 2131230890;

		public static int iv_back = 2131230891;

		public static int iv_close = 2131230892;

		public static int iv_copy_button = 2131230893;

		public static int iv_current_selected = 2131230894;

		public static int iv_dismiss_risk = 2131230895;

		public static int iv_error_icon = 2131230896;

		public static int iv_et_clear = 2131230897;

		public static int iv_item_permission_checkbox = 2131230900;

		public static int iv_login_type_logo = 2131230901;

		public static int iv_logo = 2131230902;

		public static int ll_account_input = 2131230917;

		public static int ll_agreement_container = 2131230918;

		public static int ll_bind_container = 2131230919;

		public static int ll_code_input = 2131230921;

		public static int ll_content_container = 2131230922;

		public static int ll_error_view = 2131230924;

		public static int ll_logo_container = 2131230928;

		public static int ll_permission_container = 2131230933;

		public static int ll_phone_num_input_container = 2131230934;

		public static int ll_protocol_container = 2131230936;

		public static int ll_root_container = 2131230937;

		public static int ll_sign_in_hor_container = 2131230938;

		public static int ll_sign_in_ver_container = 2131230939;

		public static int ll_step_input_phone_number_container = 2131230940;

		public static int ll_step_input_verification_code_container = 2131230941;

		public static int ll_unbind_account_container = 2131230943;

		public static int ns_content_container = 2131230960;

		public static int rl_second_title_bar = 2131230984;

		public static int rv_area_code_list = 2131230986;

		public static int title_bar = 2131231047;

		public static int tv_account_bind_title = 2131231051;

		public static int tv_account_input_error = 2131231052;

		public static int tv_area_code = 2131231066;

		public static int tv_bind_status = 2131231067;

		public static int tv_bottom_tips = 2131231068;

		public static int tv_code_input_error = 2131231071;

		public static int tv_current_login_type = 2131231074;

		public static int tv_current_login_type_title = 2131231075;

		public static int tv_current_user_id = 2131231076;

		public static int tv_error_phone_num_tips = 2131231082;

		public static int tv_error_tips = 2131231083;

		public static int tv_error_verify_code_tips = 2131231084;

		public static int tv_item_permission_scope_detail = 2131231085;

		public static int tv_log_in = 2131231087;

		public static int tv_login_type_title = 2131231088;

		public static int tv_one_key_sign_in_button = 2131231090;

		public static int tv_permission_title = 2131231095;

		public static int tv_phone_area_code = 2131231096;

		public static int tv_privacy_policy_title = 2131231098;

		public static int tv_region_name = 2131231102;

		public static int tv_select_tips = 2131231104;

		public static int tv_send_code = 2131231105;

		public static int tv_send_phone_number_tips = 2131231106;

		public static int tv_send_to_title = 2131231107;

		public static int tv_tap_agreement = 2131231110;

		public static int tv_title = 2131231113;

		public static int tv_title_bar_current_login_type = 2131231114;

		public static int tv_title_bar_current_login_type_title = 2131231115;

		public static int tv_unbind_account = 2131231117;

		public static int tv_user_agreement_title = 2131231119;

		public static int v_separate_line = 2131231129;

		public static int web_risk_verify = 2131231135;

		public static int wv_auth_container = 2131231141;

	}

	public static final class layout {

		private layout() {
		}

		public static int custom_tap_one_key_permission_scope = 2131427366;

		public static int dialog_otp_login = 2131427373;

		public static int dialog_user_dashboard = 2131427376;

		public static int fragment_phone_sign_in_wrapper = 2131427380;

		public static int fragment_phone_verification_code_sign_in = 2131427381;

		public static int item_account_bind_info = 2131427383;

		public static int item_area_code_info = 2131427385;

		public static int xd_acc_dialog_account_center = 2131427424;

		public static int xd_acc_dialog_sign_in = 2131427425;

		public static int xd_acc_dialog_taptap_sign_in_confirm = 2131427426;

		public static int xd_acc_item_permission_scope = 2131427427;

		public static int xd_acc_window_phone_area_selector = 2131427428;

		public static int xd_tl_activity_apple_web_auth = 2131427429;

		public static int xd_tl_activity_base_authorization = 2131427430;

	}

	public static final class string {

		private string() {
		}

		public static int xd_acc_authorize_by_taptap_agreement_prefix = 2131624147;

		public static int xd_acc_authorize_by_taptap_title = 2131624148;

		public static int xd_acc_common_one_key_sign_in = 2131624149;

		public static int xd_acc_one_key_sign_in_action_bar_secondary_title = 2131624150;

		public static int xd_acc_one_key_sign_in_action_bar_title = 2131624151;

		public static int xd_acc_one_key_sign_in_check_agreement_tips = 2131624152;

		public static int xd_acc_one_key_sign_in_older_user_login_by_email = 2131624153;

		public static int xd_acc_one_key_sign_in_permission_scope_title = 2131624154;

	}

}
