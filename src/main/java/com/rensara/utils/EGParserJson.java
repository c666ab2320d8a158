/*
 * Turns server JSON replies into SDK result objects and stores synced settings. Each parser reads
 * "code" first and reads the payload only when it is 0. User parsers return an EGSDK.UserInfo and
 * call clear() on it when anything throws; network parsers return a NetWorkMgr.NetworkResult
 * marked networkErr for a null reply and serverErr for bad JSON or missing keys. parserSyncCfg and
 * parserGoogleKeyJson write what they find into preferences through EGUtil.savePref and return
 * nothing.
 */
package com.rensara.utils;

import android.app.Activity;
import android.text.TextUtils;

import com.rensara.sdk.api.EGSDK;
import com.rensara.sdk.mgr.NetWorkMgr;

import java.net.URLDecoder;

import org.json.JSONArray;
import org.json.JSONObject;

public class EGParserJson {
	private static String TAG = "EGParserJson";
	/**
	 * Falls back to defaultData on any parse failure, e.g. "abc" or null with default -1 gives -1,
	 * while "0" gives 0.
	 */
	private static int str2Int(String strData, int defaultData) {
		int result = defaultData;
		try {
			result = Integer.parseInt(strData);
		} catch (Exception e) {}
		return result;
	}

	/**
	 *  解析登陆返回结果
	 * @param jsonStr
	 * @return
	 */
	public static EGSDK.UserInfo parserLoginJson(String jsonStr) {
		EGSDK.UserInfo userInfo = new EGSDK.UserInfo();
		userInfo.clear();
		try {
			JSONObject jsonObj = new JSONObject(jsonStr);
			// getString also returns a numeric code as text, so both "0" and 0 in the reply parse
			// to 0; a missing code throws and ends in the catch.
			userInfo.code = str2Int(jsonObj.getString("code"), -1);
			if(userInfo.code == 0) {
				// From here every getString key is required: a missing one throws and the catch
				// clears the object; only username is optional, and optString gives "" for it.
				JSONObject jsonUserinfo = jsonObj.getJSONObject("result").getJSONObject("userinfo");
				String strIsBindEmail = jsonUserinfo.getString("isBindEmail");//是否绑定邮箱
				String strIsBindPhone = jsonUserinfo.getString("isBindPhone");//是否绑定手机
				String strIsBindEgAccount = jsonUserinfo.getString("isBindEgAccount");//是否绑定帐号
				String strUserShortId = jsonUserinfo.getString("shortUid");
				String strUserLongId = jsonUserinfo.getString("uid");
				String strUserName = jsonUserinfo.optString("username");
				String strToken = jsonUserinfo.getString("accessToken");
				// Nothing but code is filled in when shortUid is empty. Bound flags are true only
				// for the exact text "1", so "true" or "2" count as false.
				if(strUserShortId != null && strUserShortId.length() > 0) {
					if(strUserName != null && strUserName.length() > 0) {
						userInfo.account = strUserName;
					}

					userInfo.longUid = strUserLongId;
					userInfo.uid = strUserShortId;
					userInfo.token = strToken;
					userInfo.phonebound = strIsBindPhone!=null&&strIsBindPhone.contentEquals("1");
					userInfo.emailBound = strIsBindEmail!=null&&strIsBindEmail.contentEquals("1");
					userInfo.accountBound = strIsBindEgAccount!=null&&strIsBindEgAccount.contentEquals("1");
				}
			}
		} catch(Exception e) {
			userInfo.clear();
		}
		return userInfo;
	}

	/**
	 * 解析快速注册返回结果
	 * @param jsonStr
	 * @return
	 */
	public static EGSDK.UserInfo parserFastRegister(String jsonStr) {
		EGSDK.UserInfo regInfo = new EGSDK.UserInfo();
		regInfo.clear();
		try {
			JSONObject jobj = new JSONObject(jsonStr);
			regInfo.code = str2Int(jobj.getString("code"), -1);
			if(regInfo.code == 0) {
				JSONObject jsonUserinfo = jobj.getJSONObject("result").getJSONObject("userinfo");
				String strIsBindEmail = jsonUserinfo.getString("isBindEmail");//是否绑定邮箱
				String strIsBindPhone = jsonUserinfo.getString("isBindPhone");//是否绑定手机
				String strIsBindEgAccount = jsonUserinfo.getString("isBindEgAccount");//是否绑定帐号
				String strUserShortId = jsonUserinfo.getString("shortUid");
				String strUserLongId = jsonUserinfo.getString("uid");
				String strUserName = null;
				// Unlike login, an empty or absent username leaves account null.
				if(jsonUserinfo.has("username")){
					strUserName = jsonUserinfo.getString("username");
				}
				String strToken = jsonUserinfo.getString("accessToken");

				if(strUserShortId != null && strUserShortId.length() > 0) {
					regInfo.account = TextUtils.isEmpty(strUserName)?null:strUserName;
					regInfo.longUid = strUserLongId;
					regInfo.uid = strUserShortId;
					regInfo.token = strToken;
					regInfo.phonebound = strIsBindPhone!=null&&strIsBindPhone.contentEquals("1");
					regInfo.emailBound = strIsBindEmail!=null&&strIsBindEmail.contentEquals("1");
					regInfo.accountBound = strIsBindEgAccount!=null&&strIsBindEgAccount.contentEquals("1");
				}
			}
		} catch (Exception e) {
			regInfo.clear();
		}

		return regInfo;
	}

	public static EGSDK.UserInfo parserRegJson(String jsonStr) {
		EGSDK.UserInfo regInfo = new EGSDK.UserInfo();
		regInfo.clear();
		try {
			JSONObject jobj = new JSONObject(jsonStr);
			// Only the code is read; on bad JSON the object keeps whatever clear() left.
			regInfo.code = str2Int(jobj.getString("code"), -1);
		} catch (Exception e) {}
		return regInfo;
	}

	public static NetWorkMgr.NetworkResult parserGetResult(String jsonStr) {
		NetWorkMgr.NetworkResult payReslt = new NetWorkMgr.NetworkResult();

		if(jsonStr == null) {
			payReslt.networkErr();
		} else {
			try {
				JSONObject jobj = new JSONObject(jsonStr);
				payReslt.code = str2Int(jobj.getString("code"), -1);
				if(payReslt.code == 0) {
					if(jobj.has("result")) {
						JSONObject jresultObj = jobj.getJSONObject("result");
						//egPoint
						if(jresultObj.has("egPoint")){
							payReslt.result = jresultObj.getString("egPoint");
						}

						//price
						if(jresultObj.has("price")){
							payReslt.result = jresultObj.getString("price");
						}
					}
				} else {
					// A failure reply must carry "reason"; without it getString throws and the
					// result becomes serverErr.
					payReslt.result = jobj.getString("reason");
				}
			} catch (Exception e) {
				payReslt.serverErr();
			}
		}
		return payReslt;
	}



	/**
	 * 解析获取OrderId返回结果
	 * @param jsonStr
	 * @return
	 */
	public static NetWorkMgr.NetworkResult parserGetOrderId(String jsonStr) {
		NetWorkMgr.NetworkResult payReslt = new NetWorkMgr.NetworkResult();

		if(jsonStr == null) {
			payReslt.networkErr();
		} else {
			try {
				JSONObject jobj = new JSONObject(jsonStr);
				payReslt.code = str2Int(jobj.getString("code"), -1);
				if(payReslt.code == 0) {
					// Success requires result.orderId; a missing object or key is reported as
					// serverErr rather than success.
					JSONObject jresultObj = jobj.getJSONObject("result");
					payReslt.result = jresultObj.getString("orderId");
				} else {
					payReslt.result = jobj.getString("reason");
				}
			} catch (Exception e) {
				payReslt.serverErr();
			}
		}
		return payReslt;
	}

	/**
	 * post数据返回解析
	 * @param jsonStr
	 * @return
	 */
	public static NetWorkMgr.NetworkResult parserPostJson(String jsonStr) {
		NetWorkMgr.NetworkResult payReslt = new NetWorkMgr.NetworkResult();

		if(jsonStr == null) {
			payReslt.networkErr();
		} else {
			try {
				JSONObject jobj = new JSONObject(jsonStr);
				payReslt.code = str2Int(jobj.getString("code"), -1);
				if(payReslt.code == 0) {
					if(jobj.has("result")){
						JSONObject jresultObj = jobj.getJSONObject("result");
						//android ID
						if(jresultObj.has("android_id")){
							payReslt.result = jresultObj.getString("android_id");
						}
					}
				} else {
					payReslt.result = jobj.getString("reason");
				}
			} catch (Exception e) {
				payReslt.serverErr();
			}
		}
		return payReslt;
	}

	/**
	 * gg同步信息
	 * @param jsonStr
	 * @return
	 */
	public static boolean parserGGJson(String jsonStr) {
		// Only checks for a non-empty string; the text is never parsed, so "{}" or "x" both give
		// true.
		if(jsonStr == null || jsonStr.equals("")){
			return false;
		}
		return true;
	}
	/**
	 * 同步参数配置
	 */
	public static void parserSyncCfg(String jsonStr, Activity activity) {
		int code = -1;
		try {
			JSONObject jobj = new JSONObject(jsonStr);
			code = jobj.getInt("code");
			if(code != 0) {
				EGUtil.log(TAG, "parseCfg code " + code);
				return;
			}

			JSONObject jResultObj = jobj.getJSONObject("result");
			JSONArray jParamInfoList = jResultObj.getJSONArray("paramInfoList");
			if(jParamInfoList == null || jParamInfoList.length() <= 0) {
				EGUtil.log(TAG, "parseCfg pairs null");
				return;
			}

			int length = jParamInfoList.length();
			// Pairs are saved one by one, so an exception midway keeps the earlier pairs saved and
			// silently drops the rest.
			for(int i = 0; i < length; i++) {
				JSONObject jobjChild = jParamInfoList.getJSONObject(i);
				String key = jobjChild.getString("paramKey");
				String value = jobjChild.getString("paramValue");
				// Values arrive URL-encoded as UTF-8, e.g. "a%20b+c" decodes to "a b c"; pairs
				// whose key or decoded value is empty are skipped.
				value = URLDecoder.decode(value, "UTF-8");
				if(key == null || value == null || key.length() <= 0 || value.length() <= 0) {
					continue;
				}

				EGUtil.savePref(activity, key, value);
			}
		} catch (Exception e) {}
	}
	/**
	 * 保存google Key
	 */
	public static void parserGoogleKeyJson(String jsonStr,Activity mActivity){
		int code = -1;
		try {
			JSONObject jobj = new JSONObject(jsonStr);
			// Integer.valueOf throws on a non-numeric code, which lands in the catch and logs the
			// same failure message.
			code = Integer.valueOf(jobj.getString("code"));
			if(code == 0){
				JSONObject jResultObj = jobj.getJSONObject("result");
				String key = jResultObj.getString("key");
				// An empty key leaves any stored googleKey untouched.
				if(!TextUtils.isEmpty(key)){
					EGUtil.savePref(mActivity,"googleKey",key);
				}
			}else{
				EGUtil.log(TAG,"google key get fail");
			}

		}catch (Exception e){
			e.printStackTrace();
			EGUtil.log(TAG,"google key get fail");
		}

	}
}
