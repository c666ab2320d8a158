/*
 * Static helpers for form validation, device identity, request signing and simple persistence.
 * Each check* method looks up its message texts by resource name at runtime, tests the inputs in a
 * fixed order and returns the first failing message, or null when every rule passes. getSign and
 * getKeyValueMap work on key=value strings. Two SharedPreferences files are kept apart: the order
 * file used by getOrderId and setOrderId, and "eg_ol_cfg" shared by getParam and savePref. Logcat
 * output from log appears only while islog is true.
 */
package com.rensara.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Description: 包含一些常用的方法
 * 
 */
@SuppressLint("DefaultLocale")
public class EGUtil {
	/**
	 * Global switch read by log on every call; while it is false, log and the logging inside
	 * getParam and savePref print nothing.
	 */
	public static boolean islog = false;
	private static String TAG = "EGUtil";
	/**
	 * SharedPreferences file name shared by getOrderId and setOrderId, so ids written by one are
	 * read back by the other.
	 */
	private static String ORDER_FILE_NAME = "orderId_fileName";

	/**
	 * Returns a localized error for a new password and its confirmation, or null when both are
	 * acceptable.
	 */
	public static String checkChangePwd(Activity activity, String newPass,
			String againPass) {
		String verify = null;
		// getIdentifier returns 0 when no string of that name exists in the app package, and
		// getString(0) then throws Resources.NotFoundException, so all four names must be defined.
		int eg_new_string_user_phone_tip1 = activity.getResources()
				.getIdentifier("eg_new_string_user_phone_tip1", "string",
						activity.getPackageName());

		int eg_new_string_user_phone_tip2 = activity.getResources()
				.getIdentifier("eg_new_string_user_phone_tip2", "string",
						activity.getPackageName());

		int eg_string_user_hint_pwd_short = activity.getResources()
				.getIdentifier("eg_string_user_hint_pwd_short", "string",
						activity.getPackageName());

		int eg_string_user_hint_pwd_long = activity.getResources()
				.getIdentifier("eg_string_user_hint_pwd_long", "string",
						activity.getPackageName());
		// Checks run in order: both empty, mismatch, shorter than 6, longer than 18. For example,
		// "abc"/"abc" passes the match test and stops at the too-short message, while an empty new
		// password with a non-empty confirmation gets the mismatch message.
		if (TextUtils.isEmpty(newPass) && TextUtils.isEmpty(againPass)) {
			verify = activity.getString(eg_new_string_user_phone_tip1);
		} else if (!newPass.equals(againPass)) {
			verify = activity.getString(eg_new_string_user_phone_tip2);
		} else if (newPass.length() < 6) {
			verify = activity.getString(eg_string_user_hint_pwd_short);
		} else if (newPass.length() > 18) {
			verify = activity.getString(eg_string_user_hint_pwd_long);
		}
		return verify;
	}

	/**
	 * Returns the first localized error for a login name and password, or null when both pass; the
	 * limits are looser than in checkRegisterPwd.
	 */
	public static String checkLoginNamePwd(Activity activity, String mNameStr,
			String mPwdStr) {
		int eg_other_display_name_empty = activity.getResources()
				.getIdentifier("eg_string_user_hint_name_empty", "string",
						activity.getPackageName());

		int eg_other_display_password_empty = activity.getResources()
				.getIdentifier("eg_string_user_hint_pwd_empty", "string",
						activity.getPackageName());

		int eg_string_user_hint_name_short = activity.getResources()
				.getIdentifier("eg_string_user_hint_name_short", "string",
						activity.getPackageName());

		int eg_string_user_hint_name_long = activity.getResources()
				.getIdentifier("eg_string_user_hint_name_long", "string",
						activity.getPackageName());

		int eg_string_user_hint_pwd_short = activity.getResources()
				.getIdentifier("eg_string_user_hint_pwd_short", "string",
						activity.getPackageName());

		int eg_string_user_hint_pwd_long = activity.getResources()
				.getIdentifier("eg_string_user_hint_pwd_long", "string",
						activity.getPackageName());
		String verify = null;

		// Order: name empty, password empty, name under 2 or over 30 characters, password under 4
		// or over 30. For example, name "a" with any non-empty password yields the name-too-short
		// message.
		if (TextUtils.isEmpty(mNameStr)) {
			verify = activity.getString(eg_other_display_name_empty);
		} else if (TextUtils.isEmpty(mPwdStr)) {
			verify = activity.getString(eg_other_display_password_empty);
		} else if (mNameStr.length() < 2) {
			verify = activity.getString(eg_string_user_hint_name_short);
		} else if (mNameStr.length() > 30) {
			verify = activity.getString(eg_string_user_hint_name_long);
		} else if (mPwdStr.length() < 4) {
			verify = activity.getString(eg_string_user_hint_pwd_short);
		} else if (mPwdStr.length() > 30) {
			verify = activity.getString(eg_string_user_hint_pwd_long);
		}
		return verify;
	}

	/**
	 * Validates an account name and a phone number, returning the first localized error or null.
	 */
	public static String checkPhoneNumberAndAccount(Activity activity,
			String phoneNum, String accountNum) {

		// Accepts only a whole string of 6 to 12 digits, so "12345" and "+8612345678" both fail.
		Pattern p = Pattern.compile("^\\d{6,12}$");
		Matcher m = p.matcher(phoneNum);
		int eg_new_string_phone_chgpwd_phone = activity.getResources()
				.getIdentifier("eg_new_string_phone_chgpwd_phone", "string",
						activity.getPackageName());

		int eg_new_string_phone_chgpwd_account = activity.getResources()
				.getIdentifier("eg_new_string_phone_chgpwd_account", "string",
						activity.getPackageName());

		int eg_new_string_phone_chgpwd_phone_tip = activity.getResources()
				.getIdentifier("eg_new_string_phone_chgpwd_phone_tip", "string",
						activity.getPackageName());

		int eg_new_string_phone_chgpwd_account_tip = activity
				.getResources().getIdentifier(
						"eg_new_string_phone_chgpwd_account_tip", "string",
						activity.getPackageName());
		String verify = null;
		// The account is tested before the phone, both for emptiness and for its 3 to 30 character
		// length. The digit pattern is tested last, so an invalid phone is reported only once the
		// account is acceptable.
		if (TextUtils.isEmpty(accountNum)) {
			verify = activity.getString(eg_new_string_phone_chgpwd_account);
		} else if (TextUtils.isEmpty(phoneNum)) {
			verify = activity.getString(eg_new_string_phone_chgpwd_phone);
		} else if (accountNum.length() < 3 || accountNum.length() > 30) {
			verify = activity.getString(eg_new_string_phone_chgpwd_account_tip);
		} else if (!m.matches()) {
			verify = activity.getString(eg_new_string_phone_chgpwd_phone_tip);
		}
		return verify;
	}

	/**
	 * Validates registration input: the name must be 6 to 18 characters, start with a letter and
	 * contain only letters, digits or underscores, and the password must be 6 to 18 characters.
	 */
	public static String checkRegisterPwd(Activity activity, String userNameStr,
			String mPwdStr) {
		int eg_other_display_name_empty = activity.getResources()
				.getIdentifier("eg_string_user_hint_name_empty", "string",
						activity.getPackageName());

		int eg_other_display_password_empty = activity.getResources()
				.getIdentifier("eg_string_user_hint_pwd_empty", "string",
						activity.getPackageName());

		int eg_string_user_hint_name_short = activity.getResources()
				.getIdentifier("eg_string_user_hint_name_short", "string",
						activity.getPackageName());

		int eg_string_user_hint_name_long = activity.getResources()
				.getIdentifier("eg_string_user_hint_name_long", "string",
						activity.getPackageName());

		int eg_string_user_hint_pwd_short = activity.getResources()
				.getIdentifier("eg_string_user_hint_pwd_short", "string",
						activity.getPackageName());

		int eg_string_user_hint_pwd_long = activity.getResources()
				.getIdentifier("eg_string_user_hint_pwd_long", "string",
						activity.getPackageName());
		int eg_string_user_hint_name_confirm = activity.getResources()
				.getIdentifier("eg_string_user_hint_name_confirm", "string",
						activity.getPackageName());
		String verify = null;
		// Matcher is built before the emptiness checks, but matches() is only evaluated in the
		// final branch.
		Pattern NamePatt = Pattern.compile("^[a-zA-Z][a-zA-Z0-9_]*$");
		Matcher matcher = NamePatt.matcher(userNameStr);
		// The pattern test comes after all length tests. For example, "1abcdef" with a valid
		// password passes the length checks and then fails the pattern, yielding the name-confirm
		// message.
		if (TextUtils.isEmpty(userNameStr)) {
			verify = activity.getString(eg_other_display_name_empty);
		} else if (TextUtils.isEmpty(mPwdStr)) {
			verify = activity.getString(eg_other_display_password_empty);
		} else if (userNameStr.length() < 6) {
			verify = activity.getString(eg_string_user_hint_name_short);
		} else if (userNameStr.length() > 18) {
			verify = activity.getString(eg_string_user_hint_name_long);
		} else if (mPwdStr.length() < 6) {
			verify = activity.getString(eg_string_user_hint_pwd_short);
		} else if (mPwdStr.length() > 18) {
			verify = activity.getString(eg_string_user_hint_pwd_long);
		} else if (!(matcher.matches())) {
			verify = activity.getString(eg_string_user_hint_name_confirm);
		}
		return verify;
	}

	/**
	 * 获取设备id
	 * 
	 * @param context
	 * @return
	 */
	@SuppressLint({ "HardwareIds", "NewApi" })
	public static String getDeviceId(final Context context) {
		// One-element array lets the anonymous Runnable write its result back, since captured
		// locals cannot be reassigned.
		final String[] deviceId = new String[1];
		try {
			// The advertising-id lookup runs on its own thread because
			// AdvertisingIdClient.getAdvertisingIdInfo blocks and rejects calls from the main
			// thread; any failure is printed and leaves deviceId[0] null.
			Thread idThread = new Thread(new Runnable() {
				AdvertisingIdClient.Info adInfo;
				@Override
				public void run() {
					try {
						adInfo = AdvertisingIdClient
								.getAdvertisingIdInfo(context);
						if (adInfo != null) {
							deviceId[0] = adInfo.getId();
						}
					} catch (IOException e) {
						e.printStackTrace();
					} catch (GooglePlayServicesNotAvailableException e) {
						e.printStackTrace();
					} catch (GooglePlayServicesRepairableException e) {
						e.printStackTrace();
					}
				}
			});
			// join() makes the call synchronous: the calling thread waits until the lookup
			// finishes or fails, so this method itself blocks.
			idThread.start();
			idThread.join();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// If no advertising id came back, Build.SERIAL is tried. ANDROID_ID follows when the
		// serial is null or the literal "unknown". The last line substitutes a fixed marker for
		// null, so callers never receive null.
		if (deviceId[0] == null) {
			try {
				deviceId[0] = Build.SERIAL;
			} catch (Exception e) {
				deviceId[0] = null;
			}
		}
		if (deviceId[0] == null || "unknown".equals(deviceId[0])) {
			deviceId[0] = Settings.Secure.getString(context.getContentResolver(),
					Settings.Secure.ANDROID_ID);
		}
		return deviceId[0] == null ? "CannotGetDeviceId" : deviceId[0];
	}

	/**
	 * 将Str转换成Int
	 * 
	 * @param str
	 * @param defaultValue
	 * @return
	 */
	public static int getIntFromString(String str, int defaultValue) {
		// Any parse failure, including a null or non-numeric input such as "12a", leaves the
		// default in place.
		int value = defaultValue;
		try {
			value = Integer.parseInt(str);
		} catch (Exception e) {
		}

		return value;
	}

	/**
	 * 解析以"|"分隔的key=value参数列表
	 * 
	 * @param jsonStr
	 * @return
	 */
	public static Map<String, String> getKeyValueMap(String jsonStr) {
		// Parses "k1=v1|k2=v2" into a map; for example, "a=1|b=2|=3|c" gives {a=1, b=2}.
		Map<String, String> paramMap = new HashMap<String, String>();
		String[] ssStrings = jsonStr.split("\\|");
		for (int i = 0; i < ssStrings.length; i++) {
			// indexOf("=") > 0 skips pieces with no '=' or with '=' in first position, i.e. an
			// empty key.
			if (ssStrings[i].indexOf("=") > 0) {
				// Only the text between the first and second '=' is kept, so "k=v=w" stores "v". A
				// trailing-empty piece like "k=" splits to one element and is skipped. A repeated
				// key keeps its last value.
				String[] px = ssStrings[i].split("=");
				if (px.length >= 2) {
					paramMap.put(px[0], px[1]);
				}
			}
		}
		return paramMap;
	}

	/**
	 * @Methods: getLanguage
	 * @Description: 取得系统当前语言
	 * @return String
	 */
	public static String getLanguage(Activity activity) {
		// Builds a tag such as "zh-CN" from the configuration locale; a locale with no country
		// yields a trailing dash, e.g. "en-".
		Locale local = activity.getResources().getConfiguration().locale;
		String language = local.getLanguage().toLowerCase();
		language += ("-" + local.getCountry().toUpperCase());
		return language;
	}

	/**
	 * 手机机型名称和版本号
	 * 
	 * @return string
	 */
	public static String getLocalInfo() {
		// Produces "model,release", e.g. a device model followed by its Android version string.
		String modelAndVersion = Build.MODEL + ","
				+ android.os.Build.VERSION.RELEASE;
		return modelAndVersion;
	}

	/**
	 * 获取签名
	 * 
	 * @param map
	 *            参数
	 * @return
	 */
	public static String getSign(Map<String, String> map) {
		// Keys are sorted so the signed string does not depend on the map's iteration order.
		List<String> list = new ArrayList<String>(map.keySet());
		Collections.sort(list);
		String str = "";
		for (String key : list) {
			// Null or empty values are left out entirely, so {b=2, a=1, c=""} becomes "a=1&b=2".
			// No URL encoding is applied here.
			if (!TextUtils.isEmpty(map.get(key))) {
				if (str.length() > 0) {
					str += "&";
				}
				str += key + "=" + map.get(key);
			}
		}
		// The signature comes from EGRSASignature.sign with PayConfig.APPKEY.
		return EGRSASignature.sign(str, PayConfig.APPKEY);
	}

	/**
	 * @param key
	 * @Methods: getOrderId
	 * @Description: 获取某个订单id
	 * @return String
	 */
	public static String getOrderId(Activity activity, String key) {
		// Returns "" when no id has been stored under the key.
		SharedPreferences preferences = activity.getSharedPreferences(
				ORDER_FILE_NAME, Context.MODE_PRIVATE);
		return preferences.getString(key, "");
	}

	public static String getParam(Activity activity, String key,
			String defaultValue) {
		// Same file savePref writes to, so values saved there are returned here; defaultValue is
		// returned when the key is absent.
		SharedPreferences preferences = activity.getSharedPreferences("eg_ol_cfg", Context.MODE_PRIVATE);
		String value = preferences.getString(key, defaultValue);
		EGUtil.log(TAG, "getParam: " + key + ":" + value);
		return value;
	}

	public static String getVersionCode(Activity activity) {
		// Returns a fixed string; the activity argument is not used.
		return "V 1.6.4";
	}

	public static boolean googleStoreExist(Activity activity) {
		PackageManager pm = activity.getPackageManager();
		// Scans every installed package for the Play Store package name; status stays true once
		// found, and the loop always runs to the end.
		List<PackageInfo> packLists = pm.getInstalledPackages(0);
		boolean status = false;
		for (int i = 0; i < packLists.size(); i++) {
			PackageInfo packInfo = packLists.get(i);
			if ("com.android.vending".equals(packInfo.packageName)) {
				status = true;
			}
		}
		return status;
	}

	public static String intToIp(int address) {
		return ((address >> 24) & 0xFF) + "." + ((address >> 16) & 0xFF) + "."
				+ ((address >> 8) & 0xFF) + "." + (address & 0xFF);
	}

	public static void log(String tag, String content) {
		if (islog) {
			Log.i(tag, content);
		}
	}

	public static String md5(final String s) {
		final String MD5 = "MD5";
		try {
			// Create MD5 Hash
			MessageDigest digest = MessageDigest.getInstance(MD5);
			// The string is hashed as UTF-8 bytes, so the result matches other UTF-8 MD5
			// implementations.
			digest.update(s.getBytes("UTF-8"));
			byte messageDigest[] = digest.digest();

			// Create Hex String
			StringBuilder hexString = new StringBuilder(messageDigest.length*2);
			for (int ii = 0; ii < messageDigest.length; ii++) {
				char ch = (char) (messageDigest[ii] & 0xFF); // force to between
																// 0 and 255
				if (ch < 0x10) // single digit value (0-15); therefore need to
								// pad with "0"
					hexString.append("0");
				// Padding keeps two characters per byte, so the result is always 32 lowercase hex
				// characters; byte 0x0a gives "0a" and byte -1 gives "ff".
				hexString.append(Integer.toHexString(ch));
			}

			return hexString.toString();
		} catch (NoSuchAlgorithmException nsae) {
			throw new RuntimeException("Huh, MD5 should be supported?", nsae);
		} catch (UnsupportedEncodingException uee) {
			throw new RuntimeException("Huh, UTF-8 should be supported?", uee);
		}
	}

	public static void savePref(Activity activity, String key, String value) {
		SharedPreferences preferences = activity.getSharedPreferences(
				"eg_ol_cfg", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		// commit() writes synchronously before returning; its boolean result is ignored.
		editor.putString(key, value).commit();
		EGUtil.log(TAG, "savePref: " + key + ":" + value);
	}

	/**
	 * @param key
	 * @param value
	 * @Methods: setOrderId
	 * @Description: 保存某个订单id
	 * @return void
	 */
	public static void setOrderId(Activity activity, String key, String value) {
		SharedPreferences settings = activity.getSharedPreferences(
				ORDER_FILE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(key, value);
		// commit() writes synchronously, so getOrderId right after sees the new value.
		editor.commit();
	}

	public static String urlEncodeUtf8(String s) {
		String value = "";
		try {
			// null maps to "" rather than throwing.
			if (s == null) {
				value = "";
			} else {
				// URLEncoder form encoding turns spaces into '+' and non-ASCII characters into %XX
				// UTF-8 bytes.
				value = URLEncoder.encode(s, "utf-8");
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return value;
	}
}
