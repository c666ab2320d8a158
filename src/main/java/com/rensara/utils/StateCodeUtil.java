/*
 * Turns numeric status codes into localized messages. getString resolves a string resource by name
 * at runtime in the activity's package, and getStringByCode picks a name for each known code.
 * Several codes share one message, and an unknown code falls back to a generic message with the
 * number appended. Every named string must exist in the app, or the lookup fails.
 */
package com.rensara.utils;

import android.app.Activity;

/**
 * @ClassName: StateCodeUtil
 *
 */
public class StateCodeUtil {

	public static String getString(Activity activity, String string) {
		// getIdentifier returns 0 for an unknown name, and getString(0) then throws
		// Resources.NotFoundException, so callers must pass a defined name.
		return activity.getString(activity.getResources().getIdentifier(string,
				"string", activity.getPackageName()));
	}

	public static String getStringByCode(Activity activity, int statuscode) {
		String status = null;
		// Each case assigns exactly one message and breaks, so the order of cases does not affect
		// the result.
		switch (statuscode) {
		// Codes -3 and 2 map to the same network-error message.
		case -3:
			status = getString(activity, "eg_new_string_network_error");
			break;
		case -2:
			status = getString(activity, "eg_new_string_param_error");
			break;
		case -1:
			status = getString(activity, "eg_new_string_server_error");
			break;
		case 0:
			status = getString(activity, "eg_new_string_operator_success");
			break;
		case 2:
			status = getString(activity, "eg_new_string_network_error");
			break;
		case 30001:
			status = getString(activity, "eg_new_string_code_isnot_match");
			break;
		case 2002:
			status = getString(activity, "eg_new_string_user_unexist_error");
			break;
		case 30002:
			status = getString(activity, "eg_new_string_phonenum_already_regist");
			break;
		// Codes 2003 and 2004 both produce the user-exists message.
		case 2003:
			status = getString(activity, "eg_new_string_user_exist_error");
			break;
		case 2004:
			status = getString(activity, "eg_new_string_user_exist_error");
			break;
		case 2005:
			status = getString(activity, "eg_new_string_phonenum_exist");
			break;
		case 2006:
			status = getString(activity, "eg_new_string_email_exist");
			break;
		case 2007:
			status = getString(activity, "eg_new_string_password_error");
			break;
		case 2008:
			status = getString(activity, "eg_new_string_usertype_error");
			break;
		case 2009:
			status = getString(activity, "eg_new_string_already_bind");
			break;
		case 2010:
			status = getString(activity, "eg_new_string_need_bind_egaccount");
			break;
		case 2011:
			status = getString(activity, "eg_new_string_binding_email_key_error");
			break;
		case 2012:
			status = getString(activity, "eg_new_string_binding_email_code_error");
			break;
		case 2013:
			status = getString(activity,"eg_new_string_binding_email_link_invalid");
			break;
		case 2014:
			status = getString(activity,"eg_new_string_not_binding_phonenumber");
			break;
		case 2015:
			status = getString(activity,"eg_new_string_phonenumber_error");
			break;
		case 2016:
			status = getString(activity,"eg_new_string_not_binding_email_error");
			break;
		case 2017:
			status = getString(activity,"eg_new_string_email_error");
			break;
		case 2018:
			status = getString(activity,"eg_new_phone_login_lock_national_code");
			break;
		case 3000:
			status = getString(activity, "eg_new_string_access_token_error");
			break;
		// Codes 3001 and 4007 share the signature-error message.
		case 3001:
			status = getString(activity, "eg_new_string_sign_error");
			break;
		case 4000:
			status = getString(activity, "eg_new_string_order_type_error");
			break;
		case 4001:
			status = getString(activity, "eg_new_string_no_such_order");
			break;
		case 4002:
			status = getString(activity, "eg_new_string_order_status_error");
			break;
		case 4003:
			status = getString(activity, "eg_new_string_eg_not_enough");
			break;
		case 4004:
			status = getString(activity, "eg_new_string_order_status_change_error");
			break;
		case 4005:
			status = getString(activity, "eg_new_string_add_egpoint_error");
			break;
		case 4006:
			status = getString(activity, "eg_new_string_unsurpported_currency");
			break;
		case 4007:
			status = getString(activity, "eg_new_string_sign_error");
			break;
		case 4008:
			status = getString(activity, "eg_new_string_no_such_appinfo");
			break;
		case 4010:
			status = getString(activity,"eg_new_string_google_verify_not_pass");
			break;
		case 4012:
			status = getString(activity,"eg_new_string_google_pay_fail_error");
			break;
		case 4015:
			status = getString(activity, "eg_new_string_no_such_record");
			break;
		case 4016:
			status = getString(activity, "eg_new_string_price_error");
			break;
		case 4017:
			status = getString(activity, "eg_new_string_dbgoods_price_isnull");
			break;
		case 4018:
			status = getString(activity, "eg_new_string_dbgoods_price_notsame");
			break;
		case 5001:
			status = getString(activity, "eg_new_string_something_wrong_with_cache");
			break;
		case 6001:
			status = getString(activity, "eg_new_string_wrong_code");
			break;
		case 6002:
			status = getString(activity, "eg_new_string_send_code_error");
			break;
		case 6003:
			status = getString(activity, "eg_new_string_send_code_type_error");
			break;
		case 6005:
			status = getString(activity, "eg_new_string_send_code_later");
			break;
		case 7001:
			status = getString(activity, "eg_new_string_interface_notallow");
			break;
		case 7002:
			status = getString(activity, "eg_new_string_appid_isempty");
			break;
		case 7003:
			status = getString(activity, "eg_new_string_platformid_isempty");
			break;
		case 20001:
			status = getString(activity, "eg_new_string_login_param_error");
			break;
		// Unmapped codes append the raw number to the generic text, e.g. 9999 gives that message
		// followed directly by "9999" with no separator.
		default:
			status = getString(activity, "eg_new_string_unknown_error")
					+ statuscode;
			break;
		}

		return status;
	}
}
