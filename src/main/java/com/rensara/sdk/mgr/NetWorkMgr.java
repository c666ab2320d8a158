/*
 * Wraps the SDK's backend calls for accounts, login and payments in one lazily created singleton.
 * Most public methods build a parameter map and add a "sign" entry computed over the entries
 * already put. They then send the map by POST or as a GET query from inside a Runnable given to
 * EGTurAsyncTask.runAsyncParallel, log the reply, parse it with EGParserJson and report through an
 * EGNetCallBack or EGSDK.LoginCallback. Login and register replies are also stored in EGSDKMgr's
 * mUserInfo, and later calls take uid and token from EGSDKImpl.getUserInfo(). Payment calls read
 * and write the shared EGSDKMgr mPayInfo map, while handleGGPayByServer runs on the caller's
 * thread and returns its verdict directly.
 */
package com.rensara.sdk.mgr;

import android.app.Activity;
import android.content.Context;

import com.rensara.sdk.api.EGSDK;
import com.rensara.sdk.api.EGSDKImpl;
import com.rensara.sdk.pay.gp.GGPay;
import com.rensara.sdk.pay.gp.Purchase;
import com.rensara.sdk.third.fbv4.Fb;
import com.rensara.utils.EGHttpUtil;
import com.rensara.utils.EGParserJson;
import com.rensara.utils.EGPreference;
import com.rensara.utils.EGTurAsyncTask;
import com.rensara.utils.EGUtil;
import com.rensara.utils.PayConfig;
import com.rensara.utils.StateCodeUtil;
import com.rensara.utils.UiUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class NetWorkMgr {

	/**
	 * Log tag passed to every EGUtil.log call in this class.
	 */
	private static String TAG = NetWorkMgr.class.getSimpleName();
	private static NetWorkMgr mInstance;

	/**
	 * Stamped as thirdAccountType on every user info produced by loginDeviceV2.
	 */
	private static String DeviceLogin = "1";
	/**
	 * Passed as third_type to doFastRegister by loginFastFbInternal, so the server and the stored
	 * user info can tell these logins from device logins.
	 */
	private static String FBLogin = "2";

	/**
	 * Value that the EGParserJson parsers hand back and callbacks receive. code starts at
	 * NETWORK_ERROR, so an instance a parser never fills in reads as a network failure. result
	 * carries the reply's payload string, such as an order id, a price, a point balance or a
	 * generated id, or else a message.
	 */
	public static class NetworkResult {
		public int code = EGSDKMgr.NETWORK_ERROR;
		public String result;

		/**
		 * Resets both fields to the network-failure pair, taking the message from index 0 of
		 * reasons.
		 */
		public void networkErr() {
			this.code = EGSDKMgr.NETWORK_ERROR;
			this.result = reasons[0];
		}
		/**
		 * Resets both fields to the server-failure pair, taking the message from index 1 of
		 * reasons.
		 */
		public void serverErr() {
			this.code = EGSDKMgr.SERVER_ERROR;
			this.result = reasons[1];
		}
	}

	/**
	 * Indexes are fixed by networkErr (0) and serverErr (1), so reordering this array swaps the
	 * messages the two methods set.
	 */
	private static String[] reasons = new String[]{
			"please check your network",
			"server is error"
	};

	/**
	 * Creates the instance on the first call and returns that same instance on every later call.
	 */
	public static NetWorkMgr getInstance() {
		if (mInstance == null) {
			mInstance = new NetWorkMgr();
		}
		return mInstance;
	}

	/**
	 * Reads the bundled rensara.properties asset and copies each payment-provider setting into the
	 * matching static field of PayConfig. A key absent from the file leaves its field null,
	 * because Properties.get returns null for unknown keys. On IOException the failure is only
	 * printed and logged, and PayConfig keeps whatever values it had before.
	 */
	public void initPaymentParams(Activity acivity) {
		EGUtil.log(TAG, "init payment params ...");
		InputStream st = null;
		try {
			st = acivity.getAssets().open("rensara.properties");
			Properties prop = new Properties();
			prop.load(st);
			PayConfig.FORTUMO_SERVER_ID = (String) prop.get("FORTUMO_SERVER_ID");
			PayConfig.FORTUMO_INAPP_SECRET = (String) prop.get("FORTUMO_INAPP_SECRET");
			PayConfig.MOLSecret_Key = (String) prop.get("MOLSecret_Key");
			PayConfig.MOLApplication_Code = (String) prop.get("MOLApplication_Code");
			PayConfig.MIMOPAY_merchantCode = (String) prop.get("MIMOPAY_merchantCode");
			PayConfig.MIMOPAY_secretKeyStaging = (String) prop.get("MIMOPAY_secretKeyStaging");
			PayConfig.MIMOPAY_secretKeyGateway = (String) prop.get("MIMOPAY_secretKeyGateway");
			PayConfig.cm_guid = (String) prop.get("cm_guid");
			PayConfig.cm_secretKey = (String) prop.get("cm_secretKey");
			PayConfig.upay_key = (String) prop.get("upay_key");
			PayConfig.upay_secret = (String) prop.get("upay_secret");
			PayConfig.upay_channelkey = (String) prop.get("upay_channelkey");
			PayConfig.mycard_KEY = (String) prop.get("mycard_KEY");
			PayConfig.mycard_FacserviceID = (String) prop.get("mycard_FacserviceID");
			EGUtil.log(TAG, "init payment params success");
		} catch (IOException e) {
			e.printStackTrace();
			EGUtil.log(TAG, "init payment params fail");
		}
	}

	/**
	 * Posts the app, platform and device ids for the remote config check and hands the raw reply
	 * to EGParserJson.parserSyncCfg with the activity. There is no callback, so the outcome is
	 * visible only through what that parser does.
	 */
	public void doGetSyncCfg(final String platform_id,final String imei, final String appId, final Activity mActivity ) {
		EGTurAsyncTask.runAsyncParallel(new Runnable() {
			@Override
			public void run() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("app_id", appId);
				params.put("platform_id", platform_id);
				params.put("version", "1");
				params.put("os", "android");
				params.put("device_id", imei);//id
				// The sign is computed over the map as it stands at this point, so it must stay
				// the last entry; a parameter put after it would be sent but not covered by the
				// signature.
				params.put("sign",EGUtil.getSign(params));//sign
				String url = "https://api.gamesdk.example/gameusersdk/param/confirm";
				// doPost's return value goes to the parser unchecked, so the parser alone decides
				// how an empty or failed reply is handled.
				String json = EGHttpUtil.doPost(url, params, "UTF-8");
				EGUtil.log(TAG, "syncCfg "+url+" "+json);
				EGParserJson.parserSyncCfg(json, mActivity);
			}
		});
	}

	/**
	 * Same parameters and signing as doGetSyncCfg, but sent as a GET query, with the reply given
	 * to parserGoogleKeyJson instead of a callback.
	 */
	public void doGetGoogleKey(final String platform_id,final String deviceid, final String appId, final Activity mActivity ) {
		EGTurAsyncTask.runAsyncParallel(new Runnable() {
			@Override
			public void run() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("platform_id", platform_id);
				params.put("device_id", deviceid);//id
				params.put("app_id", appId);
				params.put("sign",EGUtil.getSign(params));//sign
				// Encodes the signed map, sign included, into a query string that is appended
				// straight to the base path below.
				String reqdata = EGHttpUtil.getRequestData("GET", params, "UTF-8");
				String url = "https://api.gamesdk.example/gamepaysdk/pay/sdk/google_key/get" + reqdata;
				String json = EGHttpUtil.get(url);
				EGUtil.log(TAG, "syncGetKey " + url + " GoogleKey json "+json);
				EGParserJson.parserGoogleKeyJson(json, mActivity);
			}
		});
	}

	/**
	 * Asks the server to start an email-based password reset for the account, adding device, app
	 * and channel ids to the signed request.
	 */
	public void doChgPwdByEmail(final String account, final String email, final EGNetCallBack callback) {
		EGUtil.log(TAG, "doChgPwdByEmail account = "+account+" email="+email);
		EGTurAsyncTask.runAsyncParallel(new Runnable() {
			@Override
			public void run() {
				EGSDKImpl egsdkImpl = EGSDKImpl.getInstance();
				Map<String, String> params = new HashMap<String, String>();
				params.put("username", account);
				params.put("email", email);
				params.put("device_id", EGUtil.getDeviceId(egsdkImpl.getContext()));
				params.put("app_id", egsdkImpl.getAppId());
				params.put("platform_id", egsdkImpl.CHANNEL_ID);
				params.put("sign", EGUtil.getSign(params));
				String url = "https://api.gamesdk.example/gameusersdk/user/email_reset_password";
				String json = EGHttpUtil.doPost(url, params, "UTF-8");
				EGUtil.log(TAG, "doChgPwdByEmail " + url + " " + json);
				NetworkResult result = EGParserJson.parserPostJson(json);
				// The callback fires only when both it and the parsed result are non-null, so a
				// null parse leaves the caller without any answer.
				if (callback != null) {
					if (result != null) {
						callback.onResult(result.code, result);
					}
				}
			}
		});
	}

	/**
	 * Requests a verification code for the phone number. type is sent unchanged, and the phone key
	 * here is phone_number while doCheckYZM uses phone_num, because each endpoint expects its own
	 * key.
	 */
	public void doSendYZM(final String account, final String phone, final String type,final EGNetCallBack callback) {
		EGUtil.log(TAG, "doSendYZM account = "+account+" phone="+phone);
		EGTurAsyncTask.runAsyncParallel(new Runnable() {
			@Override
			public void run() {
				EGSDKImpl egsdkImpl = EGSDKImpl.getInstance();
				Map<String, String> params = new HashMap<String, String>();
				params.put("phone_number", phone);
				params.put("type", type);
				params.put("username", account);
				params.put("device_id", EGUtil.getDeviceId(egsdkImpl.getContext()));
				params.put("app_id", egsdkImpl.getAppId());
				params.put("platform_id", egsdkImpl.CHANNEL_ID);
				params.put("sign", EGUtil.getSign(params));
				String url = "https://api.gamesdk.example/gameusersdk/code/get_code";
				String json = EGHttpUtil.doPost(url, params, "UTF-8");
				EGUtil.log(TAG, "doSendYZM " + url + " " + json);
				NetworkResult result = EGParserJson.parserPostJson(json);
				if (callback != null) {
					if (result != null) {
						callback.onResult(result.code, result);
					}
				}
			}
		});
	}

	/**
	 * Posts the phone number and the code the user typed to the check endpoint; the verdict
	 * arrives as result.code through the callback.
	 */
	public void doCheckYZM(final String phoneS, final String yzmNumber, final String type,final EGNetCallBack callback) {
		EGUtil.log(TAG, "doCheckYZM phoneS = "+phoneS+" yzmNumber="+yzmNumber);
		EGTurAsyncTask.runAsyncParallel(new Runnable() {
			@Override
			public void run() {
				EGSDKImpl egsdkImpl = EGSDKImpl.getInstance();
				Map<String, String> params = new HashMap<String, String>();
				params.put("phone_num", phoneS);
				params.put("code", yzmNumber);
				params.put("type", type);
				params.put("device_id", EGUtil.getDeviceId(egsdkImpl.getContext()));
				params.put("app_id", egsdkImpl.getAppId());
				params.put("platform_id", egsdkImpl.CHANNEL_ID);
				params.put("sign", EGUtil.getSign(params));
				String url = "https://api.gamesdk.example/gameusersdk/user/check_code";
				String json = EGHttpUtil.doPost(url, params, "UTF-8");
				EGUtil.log(TAG, "doCheckYZM " + url + " " + json);
				NetworkResult result = EGParserJson.parserPostJson(json);
				if (callback != null) {
					if (result != null) {
						callback.onResult(result.code, result);
					}
				}
			}
		});
	}

	/**
	 * Registers a username and password against the current session. uid and access_token come
	 * from the logged-in user info and are simply omitted when there is none, in which case the
	 * server sees only the credentials and device fields.
	 */
	public void doBindingRegister(final String username, final String password, final EGNetCallBack callback) {
		EGUtil.log(TAG, "doBindingRegister .....");
		EGTurAsyncTask.runAsyncParallel(new Runnable() {
			@Override
			public void run() {
				EGSDKImpl egsdkImpl = EGSDKImpl.getInstance();
				Map<String, String> params = new HashMap<String, String>();
				EGSDK.UserInfo sdkUserInfo = egsdkImpl.getUserInfo();
				params.put("username", username); //用户名
				params.put("password", password); //密码

				if(sdkUserInfo!=null){
					params.put("uid", sdkUserInfo.longUid); //uid
					params.put("access_token", sdkUserInfo.token); //access_token
				}
				params.put("platform_id", egsdkImpl.CHANNEL_ID);
				params.put("os", "android");
				params.put("phone_pattern", "android");
				params.put("device_id", EGUtil.getDeviceId(egsdkImpl.getContext()));//业务相关参数
				params.put("phone_pattern", "android");
				params.put("device_id", EGUtil.getDeviceId(egsdkImpl.getContext()));//业务相关参数
				params.put("app_id", egsdkImpl.getAppId());
				params.put("phone_model", EGUtil.getLocalInfo());
				params.put("sign", EGUtil.getSign(params));
				String url = "https://api.gamesdk.example/gameusersdk/user/regist_bind";
				String json = EGHttpUtil.doPost(url, params, "UTF-8");
				EGUtil.log(TAG, "doBindingRegister " + url + " " + json);
				NetworkResult result = EGParserJson.parserPostJson(json);
				if (callback != null) {
					callback.onResult(result.code, result);
				}
			}
		});
	}


	/**
	 * Binds an email to the current user. Without a logged-in user the map holds only email before
	 * signing, so uid is absent from the request.
	 */
	public void doBindingEmail(final String email, final EGNetCallBack callback) {
		EGUtil.log(TAG, "doBindingEmail .....");
		EGTurAsyncTask.runAsyncParallel(new Runnable() {
			@Override
			public void run() {
				EGSDKImpl egsdkImpl = EGSDKImpl.getInstance();
				EGSDK.UserInfo sdkUserInfo = egsdkImpl.getUserInfo();
				Map<String, String> params = new HashMap<String, String>();
				if(sdkUserInfo!=null){
					params.put("uid", sdkUserInfo.longUid);
				}
				params.put("email", email);
				params.put("sign", EGUtil.getSign(params));//sign
				String url = "https://api.gamesdk.example/gameusersdk/email/bind";
				String json = EGHttpUtil.doPost(url, params, "UTF-8");
				EGUtil.log(TAG, "doBindingEmail " + url + " " + json);
				NetworkResult result = EGParserJson.parserPostJson(json);
				if (callback != null) {
					if (result != null) {
						callback.onResult(result.code, result);
					}
				}
			}
		});
	}

	/**
	 * Fetches the email bound to the current uid with a GET. The reply goes through
	 * parserGetResult, and its code and result are passed on to the callback.
	 */
	public void doGetBindEmail(final EGNetCallBack callback) {
		EGUtil.log(TAG, "doGetBindEmail .....");
		EGTurAsyncTask.runAsyncParallel(new Runnable() {
			@Override
			public void run() {
				EGSDKImpl egsdkImpl = EGSDKImpl.getInstance();
				EGSDK.UserInfo sdkUserInfo = egsdkImpl.getUserInfo();
				Map<String, String> params = new HashMap<String, String>();
				if (sdkUserInfo != null) {
					params.put("uid", sdkUserInfo.longUid);
				}
				params.put("sign", EGUtil.getSign(params));//sign
				String reqdata = EGHttpUtil.getRequestData("GET", params, "UTF-8");
				String url = "https://api.gamesdk.example/gameusersdk/email/get"+reqdata;
				String json = EGHttpUtil.get(url);
				EGUtil.log(TAG, "doGetBindEmail https://api.gamesdk.example/gameusersdk/email/get " + json);
				NetworkResult result = EGParserJson.parserGetResult(json);
				if (callback != null) {
					callback.onResult(result.code, result);
				}
			}
		});
	}

	/**
	 * md5Pwd is sent unchanged as new_password along with the phone number and the verification
	 * code, so any hashing has to happen before this call.
	 */
	public void doPhoneChgPwd(final String md5Pwd, final String phoneNumber, final String yzmNumber, final EGNetCallBack callback) {
		EGUtil.log(TAG, "doPhoneChgPwd phoneNumber = "+phoneNumber);
		EGTurAsyncTask.runAsyncParallel(new Runnable() {
			@Override
			public void run() {
				EGSDKImpl egsdkImpl = EGSDKImpl.getInstance();
				Map<String, String> params = new HashMap<String, String>();
				params.put("phonenum", phoneNumber);
				params.put("code", yzmNumber);
				params.put("new_password", md5Pwd);
				params.put("device_id", EGUtil.getDeviceId(egsdkImpl.getContext()));
				params.put("app_id", egsdkImpl.getAppId());
				params.put("platform_id", egsdkImpl.CHANNEL_ID);
				params.put("sign", EGUtil.getSign(params));
				String url = "https://api.gamesdk.example/gameusersdk/user/phonenum_reset_password";
				String json = EGHttpUtil.doPost(url, params, "UTF-8");
				EGUtil.log(TAG, "doPhoneChgPwd " + url + " " + json);
				NetworkResult result = EGParserJson.parserPostJson(json);
				if (callback != null) {
					if (result != null) {
						callback.onResult(result.code, result);
					}
				}
			}
		});
	}

	/**
	 * Creates an account from username and password and reports it to the login callback with the
	 * parsed code.
	 */
	public void doRegister(final String username, final String password, final EGSDK.LoginCallback callback) {
		EGUtil.log(TAG, "doRegister .....");
		EGTurAsyncTask.runAsyncParallel(new Runnable() {
			@Override
			public void run() {
				EGSDKImpl egsdkImpl = EGSDKImpl.getInstance();
				Map<String, String> params = new HashMap<String, String>();
				params.put("username", username);
				params.put("password", password);
				params.put("os", "android");
				params.put("phone_pattern", "android");
				params.put("platform_id", egsdkImpl.CHANNEL_ID);
				params.put("device_id", EGUtil.getDeviceId(egsdkImpl.getContext()));
				params.put("app_id", egsdkImpl.getAppId());
				params.put("phone_model", EGUtil.getLocalInfo());
				params.put("sign", EGUtil.getSign(params));
				String url = "https://api.gamesdk.example/gameusersdk/user/regist";
				String json = EGHttpUtil.doPost(url, params, "UTF-8");
				EGUtil.log(TAG, "doRegister " + url + " " + json);
				EGSDK.UserInfo userinfo = EGParserJson.parserRegJson(json);
				// Only a successful reply is kept as the current user. For example, code 0 stores
				// userinfo, while any other code clears mUserInfo to null even if a user was
				// stored before.
				EGSDKMgr.getInstance().mUserInfo = userinfo.code == 0 ? userinfo : null;
				if (callback != null) {
					callback.onLoginResult(userinfo.code, userinfo);
				}
			}
		});
	}

	/**
	 * Device login that accepts a previously saved id, a new id, or both, and sends only the
	 * non-null ones.
	 */
	private void loginDeviceV2(final String oldDeviceId,final String newDeviceid,final EGSDK.LoginCallback callback ) {
		EGUtil.log(TAG, "loginDevice oldDeviceId=" + oldDeviceId + " newDeviceid=" + newDeviceid);
		EGTurAsyncTask.runAsyncParallel(new Runnable() {
			@Override
			public void run() {
				EGSDKImpl egsdkImpl = EGSDKImpl.getInstance();
				Map<String, String> params = new HashMap<String, String>();
				if (oldDeviceId != null) {
					params.put("old_device_id", oldDeviceId);
				}
				if (newDeviceid != null) {
					params.put("new_device_id", newDeviceid);
				}
				params.put("app_id", egsdkImpl.getAppId());
				params.put("channel_id", egsdkImpl.CHANNEL_ID);
				params.put("client_plat", "android");
				params.put("phone_model", EGUtil.getLocalInfo());
				params.put("sign", EGUtil.getSign(params));
				String url = "https://api.gamesdk.example/gameusersdk/user/fast_login/device/v2";
				String json = EGHttpUtil.doPost(url, params, "UTF-8");
				EGUtil.log(TAG, "doFastRegister "+url+" "+json);
				EGSDK.UserInfo userinfo = EGParserJson.parserFastRegister(json);
				// When both ids are given the new one wins, because its assignment runs second.
				// For example, old "A" and new "B" leave thirdUid as "B".
				if (oldDeviceId != null) {
					userinfo.thirdUid = oldDeviceId;
				}
				if (newDeviceid != null) {
					userinfo.thirdUid = newDeviceid;
				}
				userinfo.thirdAccountType = DeviceLogin;
				userinfo.silent = false;
				// Stored whatever the code is, unlike doRegister and doLogin, which keep the user
				// info only on code 0.
				EGSDKMgr.getInstance().mUserInfo  = userinfo;
				if (callback != null) {
					callback.onLoginResult(userinfo.code, userinfo);
				}
			}
		});
	}

	//非注册登陆
	public void loginFastDeviceInternal(final EGSDK.LoginCallback callback) {
		// Cleared before any request so no earlier session is visible while the new login is in
		// flight.
		EGSDKMgr.getInstance().mUserInfo = null;
		final Context context = EGSDKImpl.getInstance().getContext();
		String existSaveDeviseId = EGSDKMgr.getInstance().getExistSaveDeviseId(context);
		String advertiseId = EGSDKMgr.getInstance().getAdvertiseId(context);
		// Either id alone is enough to log in directly. The server-generated id path below runs
		// only when both are null.
		if (existSaveDeviseId != null || advertiseId != null) {
			loginDeviceV2(existSaveDeviseId, advertiseId, callback);
		} else {
			//生成
			getFastLoginGeneId(new EGNetCallBack() {
				@Override
				public void onResult(int code, NetworkResult result) {
					if (code == 0 && result != null) {
						// The generated id is persisted under EG_SDK_DEVICEID before it is used,
						// and it is passed as the new device id with no old id.
						EGPreference.saveString(context, EGPreference.EG_SDK_DEVICEID, result.result);
						loginDeviceV2(null, result.result, callback);
					} else {
						//弹出错误
						UiUtil.dissmissLoading((Activity) context);
						UiUtil.showToast((Activity) context, StateCodeUtil.getStringByCode((Activity) context, code));
					}
				}
			});
		}
	}


	/**
	 * Clears the current user and starts Fb.getInstance().login(false, ...). The callback below
	 * turns its reply into a fast-register call or a failure report.
	 */
	public void loginFastFbInternal(final EGSDK.LoginCallback tmpLoginCallback) {
		EGSDKMgr.getInstance().mUserInfo = null;
		final Fb.LoginCallback fbLoginCallback = new Fb.LoginCallback() {
			@Override
			public void onLoginResult(Fb.FbUserInfo fbUserInfo, int stateCode) {
				EGUtil.log(TAG, "loginFb result:" + stateCode);
				// Success needs a zero state code, a non-null info object and a non-empty token
				// read from the static Fb.FbUserInfo.getBtoken(). Any other combination falls to
				// the failure branch.
				if(stateCode==0&&fbUserInfo!=null&&Fb.FbUserInfo.getBtoken()!=null&&Fb.FbUserInfo.getBtoken().length()>0){
					String btoken = Fb.FbUserInfo.getBtoken();
					String md5pwd = EGUtil.md5(btoken);
					// The token serves as third_uid and its MD5 as third_password, with FBLogin as
					// the type. silent is false, so doFastRegister will store the result in
					// mUserInfo.
					doFastRegister(btoken, FBLogin, Fb.FbUserInfo.Name, md5pwd, false, tmpLoginCallback);
				}else{
					// Reports CODE_LOGIN_FAIL with null user info, so the caller must handle a
					// null second argument.
					tmpLoginCallback.onLoginResult(EGSDKMgr.CODE_LOGIN_FAIL, null);
				}
			}
		};
		Fb.getInstance().login(false, fbLoginCallback);
	}


	/**
	 * Asks the server to generate a device id. The map is empty when signed, so sign is the only
	 * parameter sent, and the id comes back in result.result.
	 */
	private void getFastLoginGeneId( final EGNetCallBack callback ) {

		EGUtil.log(TAG, "getFastLoginGeneId .....");
		EGTurAsyncTask.runAsyncParallel(new Runnable() {
			@Override
			public void run() {
				String url = "https://api.gamesdk.example/gameusersdk/login/id/gene";
				Map<String, String> params = new HashMap<String, String>();
				params.put("sign",EGUtil.getSign(params));
				String json = EGHttpUtil.doPost(url, params, "UTF-8");
				EGUtil.log(TAG, "doLogin "+url+" "+json);
				NetworkResult result = EGParserJson.parserPostJson(json);
				if (callback != null) {
					if (result != null) {
						callback.onResult(result.code, result);
					}
				}
			}
		});
	}

	/**
	 * Password login that sends both new_pwd and old_pwd, with type passed through unchanged; the
	 * parsed user info goes to the login callback.
	 */
	public void doLogin(final String username, final String new_pwd,final String old_pwd, final String type, final  EGSDK.LoginCallback callback) {
		EGUtil.log(TAG, "doLogin .....");
		EGTurAsyncTask.runAsyncParallel(new Runnable() {
			@Override
			public void run() {
				EGSDKImpl egsdkImpl = EGSDKImpl.getInstance();
				Map<String, String> params = new HashMap<String, String>();
				params.put("login_name", username); //用户名
				params.put("password", new_pwd); //密码
				params.put("old_password", old_pwd);
				params.put("os", "android");
				params.put("phone_pattern", "android");
				params.put("platform_id", egsdkImpl.CHANNEL_ID);
				params.put("type", type);
				params.put("device_id", EGUtil.getDeviceId(egsdkImpl.getContext()));
				params.put("app_id", egsdkImpl.getAppId());
				params.put("phone_model", EGUtil.getLocalInfo());
				params.put("sign",EGUtil.getSign(params));//sign
				String url = "https://api.gamesdk.example/gameusersdk/user/login";
				String json = EGHttpUtil.doPost(url, params, "UTF-8");
				EGUtil.log(TAG, "doLogin "+url+" "+json);
				EGSDK.UserInfo userinfo = EGParserJson.parserLoginJson(json);
				userinfo.silent = false;
				// As in doRegister, mUserInfo holds the reply only on code 0 and becomes null on
				// any other code.
				EGSDKMgr.getInstance().mUserInfo = userinfo.code == 0 ? userinfo : null;
				if (callback != null) {
					callback.onLoginResult(userinfo.code, userinfo);
				}
			}
		});
	}

	/**
	 * Logs in or registers through a third-party identity. The thirdUid and thirdAccountType
	 * fields of the reply are set from the arguments, whatever the code.
	 */
	public void doFastRegister(final String third_uid, final String third_type,final String third_name,final String third_password,final boolean silent,final EGSDK.LoginCallback callback ) {
		EGUtil.log(TAG, "doFastRegister third_uid=" + third_uid + " third_type=" + third_type+" third_name="+third_name);
		EGTurAsyncTask.runAsyncParallel(new Runnable() {
			@Override
			public void run() {
				EGSDKImpl egsdkImpl = EGSDKImpl.getInstance();
				Map<String, String> params = new HashMap<String, String>();
				params.put("third_uid", third_uid);
				params.put("third_type", third_type);
				params.put("third_name", third_name);
				params.put("third_password", third_password);
				params.put("device_id", EGUtil.getDeviceId(egsdkImpl.getContext()));
				params.put("app_id", egsdkImpl.getAppId());
				params.put("platform_id", egsdkImpl.CHANNEL_ID);
				params.put("os", "android");
				params.put("phone_pattern", "android");
				params.put("phone_model", EGUtil.getLocalInfo());
				params.put("sign",EGUtil.getSign(params));//sign
				String url = "https://api.gamesdk.example/gameusersdk/user/fast_login";
				String json = EGHttpUtil.doPost(url, params, "UTF-8");
				EGUtil.log(TAG, "doFastRegister "+url+" "+json);
				EGSDK.UserInfo userinfo = EGParserJson.parserFastRegister(json);
				userinfo.thirdUid = third_uid;
				userinfo.thirdAccountType = third_type;
				userinfo.silent = silent;
				// A silent call still reports to the callback but leaves mUserInfo untouched, so a
				// background check cannot replace the current session.
				if (!silent)
				{
					EGSDKMgr.getInstance().mUserInfo = userinfo;
				}
				if (callback != null) {
					callback.onLoginResult(userinfo.code, userinfo);
				}
			}
		});
	}

	/**
	 * Fetches the server price for the goods id held in mPayInfo, which must be populated before
	 * this call.
	 */
	public void dogetPayPrice(final EGNetCallBack callBack) {
		EGUtil.log(TAG, "dogetPayPrice.........");
		EGTurAsyncTask.runAsyncParallel(new Runnable() {
			@Override
			public void run() {
				Map<String, String> mPayInfo = EGSDKMgr.getInstance().mPayInfo;
				Map<String, String> params = new HashMap<String, String>();
				params.put("good_id", mPayInfo.get("goodsId"));
				params.put("sign",EGUtil.getSign(params));//sign
				String reqdata = EGHttpUtil.getRequestData("GET", params, "UTF-8");
				String url = "https://api.gamesdk.example/gamepaysdk/pay/sdk/good/price" +reqdata;
				String json = EGHttpUtil.get(url);
				EGUtil.log(TAG, "dogetPayPrice  https://api.gamesdk.example/gamepaysdk/pay/sdk/good/price" + json);
				NetworkResult result = EGParserJson.parserGetResult(json);
				// On success the price is written back into the shared mPayInfo map before the
				// callback runs, so the callback can read "server_price" from it.
				if (result != null && result.code == 0) {
					mPayInfo.put("server_price", result.result);
				}
				if (callBack != null) {
					callBack.onResult(result.code, result);
				}
			}
		});
	}

	/**
	 * Creates a purchase order from the pay info the game stored in mPayInfo: role, goods,
	 * description, server and notify URL. The parsed order id is passed to the callback.
	 */
	public void doGetPurchaseOrderId(final String order_type,final EGNetCallBack callback) {
		EGUtil.log(TAG, "doGetPurchaseOrderId ......");
		EGTurAsyncTask.runAsyncParallel(new Runnable() {
			@Override
			public void run() {
				EGSDKImpl egsdkImpl = EGSDKImpl.getInstance();
				Activity activity = egsdkImpl.getContext();
				EGSDK.UserInfo userinfo = EGSDKImpl.getInstance().getUserInfo();
				Map<String, String> tmpMap = EGSDKMgr.getInstance().mPayInfo;
				Map<String, String> params = new HashMap<String, String>();
				if (userinfo!=null) {
					params.put("uid", userinfo.longUid);
					// cp_uid takes the short uid while uid carries longUid, so the server gets
					// both forms of the user id.
					params.put("cp_uid", userinfo.uid);
				}
				params.put("device_id", EGUtil.getDeviceId(activity));
				params.put("order_type", order_type);
				params.put("role_id", tmpMap.get("role_id"));
				params.put("goods_id", tmpMap.get("goodsId"));
				// Each order is for exactly one unit of the goods.
				params.put("goods_count", "1");
				params.put("app_id", egsdkImpl.getAppId());
				params.put("app_platform_id", egsdkImpl.CHANNEL_ID);
				params.put("os", "android");//业务相关参数
				params.put("phone_model", EGUtil.getLocalInfo());
				params.put("pay_description", tmpMap.get("pay_description"));
				params.put("server_id", tmpMap.get("server_id"));
				params.put("notify_cp_url", tmpMap.get("notify_cp_url"));
				params.put("sign",EGUtil.getSign(params));//sign
				String url = "https://api.gamesdk.example/gamepaysdk/purchase_order/create";
				String json = EGHttpUtil.doPost(url, params, "UTF-8");
				EGUtil.log(TAG, "doGetPurchaseOrderId "+url+" "+json);
				NetworkResult result = EGParserJson.parserGetOrderId(json);
				if (callback != null) {
					if (result != null) {
						callback.onResult(result.code, result);
					}
				}
			}
		});
	}

	/**
	 * Pays an existing order with the account's points, sending the given password and, when
	 * logged in, the uid and token.
	 */
	public void doResumeEGPoint(final String orderId,final String pwd,final EGNetCallBack callback){
		EGUtil.log(TAG, "doResumeEGPoint ...... orderId = "+orderId);
		EGTurAsyncTask.runAsyncParallel(new Runnable() {
			@Override
			public void run() {
				EGSDKImpl egsdkImpl = EGSDKImpl.getInstance();
				EGSDK.UserInfo userInfo = EGSDKImpl.getInstance().getUserInfo();
				Map<String,String> params=new HashMap<String, String>();
				if(userInfo!=null){
					params.put("uid", userInfo.longUid);
					params.put("access_token", userInfo.token);
				}
				params.put("device_id", EGUtil.getDeviceId(egsdkImpl.getContext()));
				params.put("order_id", orderId);
				params.put("password", pwd);
				params.put("app_id", egsdkImpl.getAppId());
				params.put("platform_id", egsdkImpl.CHANNEL_ID);
				params.put("sign",EGUtil.getSign(params));//sign

				String url = "https://api.gamesdk.example/gamepaysdk/pay/sdk/purchase_order/eg_pay";
				String json = EGHttpUtil.doPost(url, params, "UTF-8");
				EGUtil.log(TAG, "doResumeEGPoint "+url+" "+json);
				NetworkResult result = EGParserJson.parserPostJson(json);
				if (callback != null) {
					if (result != null) {
						callback.onResult(result.code, result);
					}
				}

			}
		});
	}

	/**
	 * Every call in this class passes result.code as code, so the two always agree here.
	 */
	public interface EGNetCallBack {
		void onResult(int code, NetworkResult result);
	}

	/**
	 * Cached point balance shared across the SDK. It holds "-100" until a successful
	 * doRequestEGPoint replaces it with the server's string, and a failed request leaves the old
	 * value in place.
	 */
	public static String egpoint = "-100";

	/**
	 * Fetches the current user's point balance by GET, signed over the platform, device and app
	 * ids plus the uid and token when logged in.
	 */
	public void doRequestEGPoint(final EGNetCallBack callback) {
		EGUtil.log(TAG, "doRequestRechargeOrderId ......");
		EGTurAsyncTask.runAsyncParallel(new Runnable() {
			@Override
			public void run() {
				EGSDKImpl egsdkImpl = EGSDKImpl.getInstance();
				Map<String, String> params = new HashMap<String, String>();
				EGSDK.UserInfo userInfo = EGSDKImpl.getInstance().getUserInfo();
				params.put("platform_id", egsdkImpl.CHANNEL_ID);
				params.put("device_id", EGUtil.getDeviceId(egsdkImpl.getContext()));
				params.put("app_id", egsdkImpl.getAppId());
				if (userInfo!=null) {
					params.put("uid", userInfo.longUid);
					params.put("access_token", userInfo.token);
				}
				params.put("sign",EGUtil.getSign(params));//sign

				String reqdata = EGHttpUtil.getRequestData("GET", params, "UTF-8");
				String baseUrl = "https://api.gamesdk.example/gamepaysdk/pay/sdk/get_egpoint";
				String url = baseUrl + reqdata;
				String json = EGHttpUtil.get(url);
				// the query string carries the access token, so only the base url is logged
				EGUtil.log(TAG, "doRequestEGPoint "+baseUrl+" "+json);
				NetworkResult result = EGParserJson.parserGetResult(json);
				// The cache is updated only on code 0, and this happens before the callback runs
				// so callers see the new value.
				if(result != null&&result.code==0){
					egpoint = result.result;
				}
				if (callback != null) {
					if (result != null) {
						callback.onResult(result.code, result);
					}
				}
			}
		});
	}

	/**
	 * Creates a recharge order for the provider id stored in mPayInfo under "PaySDK-ProviderId".
	 */
	public void doRequestRechargeOrderId(final String totalMoney,final String currency ,final String egPointCount, final EGNetCallBack callback) {
		EGUtil.log(TAG, "doRequestRechargeOrderId ......");
		EGTurAsyncTask.runAsyncParallel(new Runnable() {
			@Override
			public void run() {
				EGSDKImpl egsdkImpl = EGSDKImpl.getInstance();
				Activity activity = egsdkImpl.getContext();
				EGSDK.UserInfo userinfo = EGSDKImpl.getInstance().getUserInfo();
				Map<String, String> tmpMap = EGSDKMgr.getInstance().mPayInfo;
				Map<String, String> params = new HashMap<String, String>();
				if (userinfo!=null) {
					params.put("uid", userinfo.longUid);
					params.put("access_token", userinfo.token);
				}
				params.put("pay_platform_id", tmpMap.get("PaySDK-ProviderId"));
				 // Amount, currency and point count go in together or not at all. For example, a
				 // null currency drops all three, even when totalMoney and egPointCount are set.
				 if(totalMoney!=null&&currency!=null&&egPointCount!=null){
					 params.put("total_money", totalMoney);
					 params.put("currency", currency);
					 params.put("eg_point_count", egPointCount);
				 }
				params.put("app_id", egsdkImpl.getAppId());
				params.put("app_name", egsdkImpl.getAppName());
				params.put("app_platform_id", egsdkImpl.CHANNEL_ID);
				params.put("pay_phone_type", "android");//业务相关参数
				params.put("pay_phone_pattern", EGUtil.getLocalInfo());
				params.put("device_id", EGUtil.getDeviceId(activity));
				params.put("sign",EGUtil.getSign(params));//sign

				String url = "https://api.gamesdk.example/gamepaysdk/pay/sdk/recharge_order/create";
				String json = EGHttpUtil.doPost(url, params, "UTF-8");
				EGUtil.log(TAG, "doRequestRechargeOrderId "+url+" "+json);
				NetworkResult result = EGParserJson.parserGetOrderId(json);
				if (callback != null) {
					if (result != null) {
						callback.onResult(result.code, result);
					}
				}
			}
		});
	}

	/**
	 * Sends a purchase's original JSON and its signature, with uid and token when logged in, to
	 * GGPay.EG_GGPAY_NOTIFY_URL for the server to check. Unlike the other requests here it runs on
	 * the calling thread, so the caller waits for the reply.
	 */
	public boolean handleGGPayByServer(Purchase purchase) {
		Map<String, String> params = new HashMap<String, String>();
		EGSDK.UserInfo userinfo = EGSDKImpl.getInstance().getUserInfo();
		params.put("signed_data", purchase.getOriginalJson());
		params.put("google_signature", purchase.getSignature());
		params.put("app_id", EGSDKImpl.getInstance().getAppId());
		if (userinfo!=null) {
			params.put("uid", userinfo.longUid);
			params.put("access_token", userinfo.token);
		}
		params.put("device_id", EGUtil.getDeviceId(EGSDKImpl.getInstance().getContext()));
		params.put("platform_id", EGSDKImpl.getInstance().CHANNEL_ID);
		params.put("sign",EGUtil.getSign(params));//sign

		String url = GGPay.EG_GGPAY_NOTIFY_URL;
		String json = EGHttpUtil.doPost(url, params, "UTF-8");
		EGUtil.log(TAG, "handleGGPayByServer ......>>> "+url+" ---->" + json);
		// The boolean comes entirely from parserGGJson's reading of the raw reply.
		return EGParserJson.parserGGJson(json);
	}
}
