/*
 * Bridges the Unity game to EGSDK for login, account binding, payment, achievements and the user
 * center, and to tracking and advertising libraries. Results go back to the Unity object
 * "SDKHandler" through UnitySendMessage. Instance() lazily creates one shared object, whose login
 * state is filled by handleLoginResult and read by the getters, StartPay and Start3rdPay. onCreate
 * must run first: it picks the platform package from an asset, initialises EGSDK, registers the
 * login callback and fires the start-up reports. Many public calls post a Runnable to m_Handler,
 * so their outcome comes later through callbacks rather than as a return value.
 */
package com.zenvorio.game;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.valriria.ValririaTrace;
import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerInAppPurchaseValidatorListener;
import com.appsflyer.AppsFlyerLib;
import com.rensara.sdk.api.EGSDK;
import com.rensara.sdk.third.fbv4.Fb;
import com.google.ads.conversiontracking.AdWordsConversionReporter;
import com.google.ads.conversiontracking.AdWordsRemarketingReporter;
import com.unity3d.player.UnityPlayer;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SDKManager extends BaseSDKManager
{
	private final static String LOG_TAG = "SDKManager";
	public final static boolean NEED_SHOW_SPLASH_IMAGE = false;
	private static SDKManager s_Instance = null;

	private boolean m_HasInit = false;
	private boolean m_IsLogin = false;

	/**
	 * Filled from EGSDK.UserInfo on a login success; m_Uid is also sent as Uid by Start3rdPay and
	 * is cleared on logout.
	 */
	private String m_Uid;
	private String m_UserName;
	private String m_Token;
	
	private static final String m_AppID_KuAD = "YOUR_KUAD_APP_ID";
	private static final String m_ApiKey_KuAD = "YOUR_KUAD_API_KEY";
	
	private static final String m_GameId_Valriria = "YOUR_VALRIRIA_GAME_ID";
	private static final String m_ApplyId_Valriria = "YOUR_VALRIRIA_APPLY_ID";
	private static final String m_DevKey_AppFlyers = "YOUR_APPSFLYER_DEV_KEY";
	
	private static final String m_APPId_Enjoy = "YOUR_ENJOY_APP_ID";
	private static final String m_AppKey_Enjoy = "YOUR_ENJOY_APP_KEY";
	/**
	 * Platform package ids passed to EGSDK.init; onCreate picks one based on the bundled data
	 * version.
	 */
	private static final String m_PlatformSmallPackage = "104";
	private static final String m_PlatformFullPackage = "106";

	/**
	 * Created on the first call and returned on every later one.
	 */
	public static SDKManager Instance()
	{
		if (s_Instance == null)
			s_Instance = new SDKManager();
		return s_Instance;
	}
	/**
	 * Sends one remarketing hit whose only custom parameter is action_type. It is used at start-up
	 * with "openlineage" and for game event 64 with the game's argument.
	 */
	private void RemarkReport(String type)
	{
		Map<String, Object> Params = new HashMap<String, Object>(); 
		Params.put("action_type",type); 
		AdWordsRemarketingReporter.reportWithConversionId(m_Activity.getApplicationContext(), 
				"YOUR_ADWORDS_CONVERSION_ID", Params); 
	}
	
	/**
	 * Any string Integer.valueOf rejects, such as "" or "12 " with a trailing space, yields -1.
	 * That is the same value a failed asset read ("-1") parses to, so callers see a single
	 * sentinel for every failure.
	 */
	private int String2Int(String str)
	{
		int newVersion = -1;
		try {
			newVersion = Integer.valueOf(str);
		} catch (Exception e) {
		}
		return newVersion;
	}
	
	/**
	 * Starts tracking with the dev key, then registers listeners that only log or ignore
	 * conversion, attribution and purchase-validation outcomes; nothing from them reaches Unity.
	 */
	private void initAppFly()
	{
		//Init AppFly
		AppsFlyerLib.getInstance().setAppId("com.rensara.ttwyft");
		AppsFlyerLib.getInstance().startTracking(this.m_Activity.getApplication(), m_DevKey_AppFlyers);
		AppsFlyerLib.getInstance().registerConversionListener(this.m_Activity, new AppsFlyerConversionListener() {
			@Override
			public void onInstallConversionDataLoaded(Map<String, String> conversionData) {
				Log.i("AppsFlyerUnity", "getting conversion data: " + conversionData.toString());
			}

			@Override
			public void onInstallConversionFailure(String errorMessage) {
				Log.i("AppsFlyerUnity","error getting conversion data: " + errorMessage);
			}

			public void onAppOpenAttribution(Map<String, String> conversionData) { 
			}

			@Override
			public void onAttributionFailure(String errorMessage) {
				Log.e("AppsFlyerUnity", "onAttributionFailure:" + errorMessage);
			}
		});
	
		AppsFlyerLib.getInstance().registerValidatorListener(this.m_Activity, new AppsFlyerInAppPurchaseValidatorListener() {
			public void onValidateInApp() {
			}

			public void onValidateInAppFailure(String error) {
				Log.i("AppsFlyerUnity", "onValidateInAppFailure called " + error);
			}
			});
	}
	
	private void initKuAd()
	{
	}
	
	public void AppraiseGame()
	{
		m_Handler.post(new Runnable() 
		{
			@Override
			public void run() {
				String packageName = m_Activity.getPackageName();
				try 
				{
					// Tries the store app through a market: URI first. Only if no activity handles
					// it does the code fall back to the same package page over https.
					m_Activity.startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("market://details?id="
									+ packageName)));
				} 
				catch (android.content.ActivityNotFoundException localActivityNotFoundException) 
				{
					Log.e(LOG_TAG, "## Not Find Market Activity, Open Browser Instead...");
					m_Activity.startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("https://play.google.com/store/apps/details?id="
									+ packageName)));
				}
			}
		});
	}

	/**
	 * Reached from game event 16, which passes the event argument as the achievement id.
	 */
	public void ArchieveAchievement(final String achievementId)
	{
		m_Handler.post(new Runnable() 
		{
			@Override
			public void run() 
			{
				EGSDK.getInstance().achievementUnlock(achievementId);
			}
		});
	}

	public void BindAccount()
	{
		// BindAccount and BindEmail share bindindCallback, so what it reports depends on the code
		// EGSDK returns, not on which method started the bind.
		EGSDK.getInstance().bindingUser("bindAccount",bindindCallback);
	}

	public void BindEmail()
	{
		EGSDK.getInstance().bindingUser("bindEmail", bindindCallback);
	}

	public void CollectionData(final String finalKey,final String finalParam)
	{
		m_Handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					// finalParam must be a JSON object. Each top-level key is copied with the
					// value JSONObject.get returns, so {"lv":5,"vip":"gold"} becomes {lv=5,
					// vip=gold}, and nested objects stay JSONObject. Malformed JSON only prints a
					// stack trace, and no event is tracked.
					JSONObject jsonObject = new JSONObject(finalParam);
					Iterator<String> keys = jsonObject.keys();
					Map<String, Object> finalMap = new HashMap<String, Object>();
					while (keys.hasNext())
					{
						String key = keys.next();
						finalMap.put(key, jsonObject.get(key));
					}
					AppsFlyerLib.getInstance().trackEvent(m_Activity, finalKey,finalMap);
				} catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
		});
	}

	public void Follow2SocialPlatform(String url)
	{
		Jump2SocialPage(url);
		// Reports "0" at once, because Jump2SocialPage only posts the intent; the result does not
		// reflect whether a viewer was found.
		UnityPlayer.UnitySendMessage("SDKHandler", "OnFollow2SocialPlatformResult", "0"); 
	}

	@Override
	public void GameOver() 
	{
		Log.i(LOG_TAG, "## OnGameOver");
	}

	@Override
	public String GetSID() 
	{
		return m_Uid;
	}

	@Override
	public String GetToken() 
	{
		return m_Token;
	}

	@Override
	public String GetUserName() 
	{
		return m_UserName;
	}

	@Override
	public void InitSDK(String companyId, String clientId, String sdkVersion) 
	{
		Log.i(LOG_TAG, "## InitSDK");
		// Ignores its arguments and reports success immediately. The EGSDK setup happens in
		// onCreate, and m_HasInit is not touched here.
		onInitSuccess();
	}

	public void InviteSocialFriend(final String reallyMsg)
	{
		m_Handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				Fb.getInstance().request(reallyMsg, new Fb.InviteCallback()
				{	
					@Override
					public void onInviteResult(int resultCode)
					{
						// A positive code counts as success ("0" to Unity), while zero or a
						// negative code sends "1". Share2Facebook uses a different test and counts
						// only 0 as success.
						if (resultCode > 0)
						{
							UnityPlayer.UnitySendMessage("SDKHandler", "OnInviteSocialFriendResult", "0");
						}
						else
						{
							UnityPlayer.UnitySendMessage("SDKHandler", "OnInviteSocialFriendResult", "1");
						}
					}
				});
			}
		});
	}

	public void InviteSocialFriend(final String fUrl,final String fImageUrl)
	{
		m_Handler.post(new Runnable() 
		{
			@Override
			public void run() 
			{
				// This overload sends no result to Unity.
				Fb.getInstance().invite(fUrl,fImageUrl);
			}
		});
	}

	@Override
	public boolean IsInit() 
	{
		return m_HasInit;
	}

	@Override
	public boolean IsLogin() 
	{
		return m_IsLogin;
	}

	public void Jump2SocialPage(final String finalUrl)
	{
		m_Handler.post(new Runnable() 
		{
			@Override
			public void run() 
			{
				// Uri.parse does not throw, so a bad or unhandled url ends in the
				// ActivityNotFoundException branch below, which only logs.
				Uri uri = Uri.parse(finalUrl);  
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				try 
				{
					m_Activity.startActivity(it);
				} 
				catch (android.content.ActivityNotFoundException localActivityNotFoundException) 
				{
					Log.e(LOG_TAG, "## Activity Not Find...");
					localActivityNotFoundException.printStackTrace();
				}
			}
		});
	}

	@Override
	public void Login() 
	{
		// Sent synchronously before the login is posted, so Unity always gets this message before
		// any login result.
		UnityPlayer.UnitySendMessage("SDKHandler", "SetSupport3rdAchievement", "0");
		m_Handler.post(new Runnable() 
		{
			@Override
			public void run() 
			{
				EGSDK.getInstance().login();
			}
		});
	}

	@Override
	public void Logout() 
	{
		m_Handler.post(new Runnable() 
		{
			@Override
			public void run() 
			{
				// Logout and SwitchAccount both end up here, in EGSDK switchAccount.
				EGSDK.getInstance().switchAccount();
			}
		});

	}

	@Override
	public void OnGameEvent(int eventType , String arg) 
	{
		// The base class sees every event first. The switch then matches exact values, so a
		// combined value such as 20 (16 plus 4) triggers none of these cases.
		super.OnGameEvent(eventType, arg);
		switch (eventType) 
		{
		case 4:
			OpenUCenter();
			break;
		case 16:
			ArchieveAchievement(arg);
			break;
		case 32:
			OpenAchieveView();
			break;
		case 64:
			RemarkReport(arg);
			break;
		}
	}

	public void OpenAchieveView()
	{
		m_Handler.post(new Runnable() 
		{
			@Override
			public void run() 
			{
				EGSDK.getInstance().doShowAchievements();
			}
		});
	}

	public void OpenUCenter()
	{
		m_Handler.post(new Runnable() 
		{
			@Override
			public void run()
			{
				EGSDK.getInstance().openUCenter();
			}
		});
	}

	@Override
	public void RecordRechargeSuccess(float money) 
	{
		// money is in hundredths: 499 becomes 4.99. It is sent as a float to AppsFlyer, as money /
		// 100.0 (a double) to Fb, and as the string "4.99" to the remarketing report. The currency
		// is always USD.
		final float finalMoney = money/100.0f;
		m_Handler.post(new Runnable() 
		{
			@Override
			public void run() 
			{
				Map<String, Object> eventValue = new HashMap<String, Object>();
				eventValue.put("af_revenue", finalMoney);
				eventValue.put("af_currency", "USD");
				AppsFlyerLib.getInstance().trackEvent(m_Activity,  "af_purchase",eventValue);
				
				Fb.getInstance().logPurchase(money / 100.0);
				
				final Map<String, Object> paramsUM = new HashMap<String, Object>(); 
				paramsUM.put("action_type", "purchaselineage"); 
				paramsUM.put("price", String.valueOf(finalMoney)); 
				AdWordsRemarketingReporter.reportWithConversionId(m_Activity.getApplicationContext(), 
						"YOUR_ADWORDS_CONVERSION_ID", paramsUM); 
			}
		});
	}

	@Override
	public void SetLogLevel(int logLevel) 
	{
		
	}

	@Override
	public void SetOrientation(int orientation) 
	{

	}

	public void Share2Facebook(String title,String desc,String url,String image)
	{
		// Built on the calling thread before posting, so the Runnable captures fixed values.
		final Map<String,String> info = new HashMap<String,String>();
		info.put("Title", title);
		info.put("Desc", desc);
		info.put("Url", url);
		info.put("ImageUrl", image);
		m_Handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				Fb.getInstance().feed(info, new Fb.FeedCallback()
				{
					@Override
					public void onFeedResult(int resultCode)
					{
						// Only 0 counts as success here; every other code sends "1".
						if (resultCode == 0)
						{
							UnityPlayer.UnitySendMessage("SDKHandler", "OnShare2SocialPlatformResult", "0");
						}
						else
						{
							UnityPlayer.UnitySendMessage("SDKHandler", "OnShare2SocialPlatformResult", "1");
						}
					}
				});
			}
		});
	}
	//第3方支付。
	@Override
	public void Start3rdPay(final String jsonData) 
	{
		m_Handler.post(new Runnable() 
		{
			@Override
			public void run() 
			{
				try 
				{
					// jsonData needs the string keys productName, charId and extraData. A missing
					// key throws JSONException, which is only logged, so pay is never called.
					// There is no login check on this path, and the pay callback is empty, so
					// Unity gets no reply.
					JSONObject args = new JSONObject(jsonData);
					String productName = args.getString("productName");
					String charId   = args.getString("charId");
					String payExtra = args.getString("extraData");
					Map<String, String> info = new HashMap<String, String>();
					info.put("ProductName", productName);
					info.put("Uid", m_Uid);
					info.put("ExtraData", payExtra);
					info.put("RoleId", charId);
					EGSDK.getInstance().pay(info, new EGSDK.PayCallback() 
					{
						@Override
						public void onPayResult(int resultCode) 
						{
							
						}
					});
				} 
				catch (JSONException e) 
				{
					e.printStackTrace();
					Log.i(LOG_TAG,"doSdkPay Parse payJsonData failed " + jsonData);
				}
			}
		});
	}
	@Override
	public void StartPay(final String jsonData) 
	{
		// Payment before login is refused with only a log line; Unity is not told.
		if (!m_IsLogin) 
		{
			Log.e(LOG_TAG, "Pay Error Before Login");
			return;
		} 
		final Map<String, String> payMap = new HashMap<String, String>();

		// Parsing runs on the calling thread before anything is posted, so a bad payload returns
		// without reaching EGSDK. Every key read here is required: getString and getInt throw when
		// a key is absent, and getInt also throws on a non-numeric value.
		try 
		{
			JSONObject args = new JSONObject(jsonData);
			String orderId = args.getString("orderId");
			String productId = args.getString("productId");
			String productName = args.getString("productName");
			int money = args.getInt("money");
			String userBalance = Integer.toString(args.getInt("userBalance"));
			String vipLv = Integer.toString(args.getInt("vip"));
			String userLv = Integer.toString(args.getInt("level"));
			String partyName = args.getString("userPartyName");
			String charName = args.getString("charName");
			String charId = args.getString("charId");
			String serverIndex = args.getString("serverIndex");
			String payExtra = args.getString("extraData");

			// extraData is itself a JSON string and must contain notifyUrl, for example
			// {"notifyUrl":"..."}.
			JSONObject extraJson = new JSONObject(payExtra);
			String notifyUrl = extraJson.getString("notifyUrl");

			payMap.put("goodsId", productId);// 商品的ID
			// The order id travels in the description field. The price is the integer money value
			// unchanged, not divided by 100 as in RecordRechargeSuccess.
			payMap.put("pay_description", orderId);// 商品描述
			payMap.put("price", Integer.toString(money));// 请求购买的商品的价格
			payMap.put("notify_cp_url", notifyUrl);// 订单异步通知url地址
			payMap.put("role_id", charId);
			payMap.put("server_id", serverIndex);
			payMap.put("goodsName", productName);
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
			Log.i(LOG_TAG,"doSdkPay Parse payJsonData failed " + jsonData);
			return;
		}
	
		m_Handler.post(new Runnable()
		{
			public void run() 
			{
				EGSDK.getInstance().pay(payMap, new EGSDK.PayCallback() 
				{
					@Override
					public void onPayResult(int resultCode) 
					{
						// The pay result is only logged; Unity is not notified from this path.
						Log.i(LOG_TAG,"Receive Pay Callback : " + resultCode);
					}
				});
			}
		});
	}

	public void SwitchAccount()
	{
		Logout();
	}
	
	public String getFromAssets(String fileName)
	{
		// Lines are joined without separators, so "3\n" yields "3" and "1\n2" yields "12".
		// try-with-resources closes the reader on success and on failure alike.
		String result = "-1";
		try (BufferedReader bufReader = new BufferedReader(new InputStreamReader( m_Activity.getResources().getAssets().open(fileName))))
		{ 
			result = "";
			String line="";
			while((line = bufReader.readLine()) != null)
			{
				result += line;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// Reset because a read error midway would otherwise leave partial text in result.
			result = "-1";
		}
		return result;
	}

	public void handleEmailBindFailed(int code, String params)
	{
		Log.i(LOG_TAG, "Email Bind Failed");
	}

	public void handleEmailBindSuccess(int code, String params)
	{
		Log.i(LOG_TAG, "Email Bind Success");
	}

	public void handleLoginResult(int code, EGSDK.UserInfo param)
	{
		switch(code)
		{
		case EGSDK.CODE_USER_LOGIN_SUCCESS:
			Log.i(LOG_TAG, "CODE_USER_LOGIN_SUCCESS:");
			// Captures the state before this success. A success while already logged in reaches
			// Unity as OnSDKLogout, while a first login reaches it as OnSDKLoginResult "0".
			boolean m_WasLogin = m_IsLogin;
			m_Uid = param.uid;
			m_UserName = param.account;
			m_Token = param.token;
			m_IsLogin = true;
			// Bound flags seen at login send "1", while bindindCallback sends "0" for a bind that
			// has just finished, so the two payloads differ.
			if(param.accountBound)
				UnityPlayer.UnitySendMessage("SDKHandler", "OnBindAccountSuccess", "1");
			if(param.emailBound)
				UnityPlayer.UnitySendMessage("SDKHandler", "OnBindEmailSuccess", "1");
			if(m_WasLogin)
			{
				UnityPlayer.UnitySendMessage("SDKHandler", "OnSDKLogout", "0");
			}
			else
			{
				UnityPlayer.UnitySendMessage("SDKHandler", "OnSDKLoginResult", "0");
			}
			break;
		// Cancel and failure both report "1" and leave the stored user as it was.
		case EGSDK.CODE_USER_LOGIN_CANCEL:
		case EGSDK.CODE_USER_LOGIN_FAIL:
			UnityPlayer.UnitySendMessage("SDKHandler", "OnSDKLoginResult", "1");
			break;
		case EGSDK.CODE_USER_LOGOUT:
			// Clearing the login flag makes StartPay refuse payment until the next login success.
			m_Uid = null;
			m_IsLogin = false;
			UnityPlayer.UnitySendMessage("SDKHandler", "OnSDKLogout", "0");
			break;
		default:
			// Any other code is only logged.
			Log.e(LOG_TAG, "CODE_USER_LOGIN_SUCCESS:");
		}
	}

	public void handlePhoneBindFailed(int code, String params)
	{
		Log.i(LOG_TAG, "Phone Bind Failed");
	}

	public void handlePhoneBindSuccess(int code, String params)
	{
		Log.i(LOG_TAG, "Phone Bind Success");
	}
	public void onActivityResult(int requestCode,int resultCode , Intent data)
	{
		EGSDK.getInstance().onActivityResult(requestCode, resultCode, data);
	}

	public void onCreate(final Bundle savedInstanceState)
	{
		//Full platform package when the bundled data version is positive
		String strPlatformPackage = m_PlatformSmallPackage;
		int newVersion = String2Int(getFromAssets("dataVersion.txt"));
		// For example, an asset containing "3" selects the full id. "0", "abc" or a missing file
		// (read as "-1") all keep the small one.
		if(newVersion > 0)
		{
			strPlatformPackage = m_PlatformFullPackage;
		}

		// init receives the package id and the saved state before onCreate and addActivity run on
		// EGSDK. The login callback is registered only after those three calls.
		EGSDK.getInstance().init(m_Activity, m_APPId_Enjoy,m_AppKey_Enjoy,strPlatformPackage, savedInstanceState);
		EGSDK.getInstance().onCreate(savedInstanceState);
		EGSDK.getInstance().addActivity(m_Activity);
		registerSDKCallback();
		
		// Begin Report
		ValririaTrace.send(m_Activity, m_GameId_Valriria, m_ApplyId_Valriria);
		
		initKuAd();
		initAppFly();
		
		AdWordsConversionReporter.reportWithConversionId(m_Activity.getApplicationContext(),
				  "YOUR_ADWORDS_CONVERSION_ID", "YOUR_ADWORDS_CONVERSION_LABEL", "0.00", false);
		
		//실행
		RemarkReport("openlineage");
		
		// Set last, so IsInit stays false if any step above throws.
		m_HasInit = true;
	}

	public void onDestroy()
	{
		EGSDK.getInstance().destroy();
	}

	public void onInitSuccess()
	{
		// InitSDK calls this right away, so Unity gets "0" without waiting on EGSDK.
		UnityPlayer.UnitySendMessage("SDKHandler", "OnSDKInitResult", "0");
	}

	public void onPause()
	{
		// This and the other lifecycle methods below forward the same-named call to EGSDK and do
		// nothing else.
		EGSDK.getInstance().onPause();
	}

	public void onResume()
	{
		EGSDK.getInstance().onResume();
	}

	public void onSaveInstanceState(Bundle outState)
	{
		EGSDK.getInstance().onSaveInstanceState(outState);
	}

	public void onStart()
	{
		EGSDK.getInstance().onStart();
	}

	public void onStop()
	{
		EGSDK.getInstance().onStop();
	}

	protected void registerSDKCallback()
	{
		// Every login outcome is routed to handleLoginResult. The method is protected, so a
		// subclass can replace this registration.
		EGSDK.getInstance().setLoginCallback(new EGSDK.LoginCallback()
		{
			public void onLoginResult(int code, EGSDK.UserInfo param)
			{
				handleLoginResult(code, param);
			}
		});
	}

	/**
	 * The field initialiser runs at construction, so both bind methods can use this callback at
	 * any time. Codes other than the two bind successes are ignored, and Unity gets no failure
	 * message.
	 */
	private EGSDK.BindindCallback bindindCallback = new EGSDK.BindindCallback()
	{
		public void onBindResult(int code, EGSDK.UserInfo param)
		{
			if(code == EGSDK.CODE_BIND_EG_SUCCESS)
			{
				Log.v("EGSDK", "Bind Account Success");
				UnityPlayer.UnitySendMessage("SDKHandler", "OnBindAccountSuccess", "0");
			}
			else if(code == EGSDK.CODE_BIND_EMAIL_SUCCESS)
			{
				Log.v("EGSDK", "Bind Email Success");
				UnityPlayer.UnitySendMessage("SDKHandler", "OnBindEmailSuccess", "0");
			}
		}
	};
}
