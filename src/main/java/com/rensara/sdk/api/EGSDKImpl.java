/*
 * Singleton front end that a game calls to run login, payment, account binding, the user center
 * and Google Play Games achievements, handing most work to EGSDKMgr, NetWorkMgr and Fb. init must
 * run first: it stores the activity, app id and key, builds the internal login hook that every
 * login entry point passes on, starts config fetches and builds the GoogleApiClient that the later
 * Games methods use. Login results pass through the hook, which records first-registration
 * analytics and then forwards to the callback from setLoginCallback. The host activity has to
 * forward its lifecycle and activity results so the Facebook and Google sessions stay in step.
 */
package com.rensara.sdk.api;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.rensara.sdk.activity.Center;
import com.rensara.sdk.activity.NewMainDialogActivity;
import com.rensara.sdk.api.EGSDK.BindindCallback;
import com.rensara.sdk.api.EGSDK.LoginCallback;
import com.rensara.sdk.api.EGSDK.PayCallback;
import com.rensara.sdk.api.EGSDK.UserInfo;
import com.rensara.sdk.basegameutils.BaseGameUtils;
import com.rensara.sdk.mgr.EGSDKMgr;
import com.rensara.sdk.mgr.NetWorkMgr;
import com.rensara.sdk.mgr.NetWorkMgr.EGNetCallBack;
import com.rensara.sdk.mgr.NetWorkMgr.NetworkResult;
import com.rensara.sdk.pay.gp.PayGooglePayActivity;
import com.rensara.sdk.third.fbv4.Fb;
import com.rensara.sdk.widget.FloatViewWelcome;
import com.rensara.utils.EGPreference;
import com.rensara.utils.EGUtil;
import com.rensara.utils.PayConfig;
import com.rensara.utils.StateCodeUtil;
import com.rensara.utils.UiUtil;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks;
import com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener;
import com.google.android.gms.games.Games;

import java.math.BigDecimal;
import java.util.Map;

public class EGSDKImpl implements ConnectionCallbacks, OnConnectionFailedListener{
	private static String APPID = null;
	private static String APPKEY = null;
	private static EGSDKImpl mInstance;
	private Activity mActivity;
	public String CHANNEL_ID;
	private LoginCallback mLoginCallback;
	private GoogleApiClient mGoogleApiClient;
	private static final int RC_SIGN_IN = 9001;
	// Determines if we're in the process of resolving a ConnectionResult
	private boolean mResolvingConnectionFailure = false;

	/**
	 * 获取SDK实例
	 * 
	 * @return
	 */
	public static EGSDKImpl getInstance() {
		// The instance is created lazily on first call; destroy resets it to null, so a later call
		// returns a fresh instance whose fields are unset until init runs again.
		if (mInstance == null) {
			mInstance = new EGSDKImpl();
		}
		return mInstance;
	}
	
	/**
	 * 是否登陆
	 * 
	 * @return
	 */
	public boolean isLogined() {
		// A user counts as logged in only when the stored UserInfo and both its longUid and uid
		// are non-null; a partly filled record reads as logged out.
		UserInfo userInfo = EGSDKMgr.getInstance().getUserInfo();
		if (userInfo == null || userInfo.longUid == null
				|| userInfo.uid == null) {
			return false;
		} else {
			return true;
		}
	}
	
	// SDK hook
	private LoginCallback mLoginCallbackHook;
	
	/**
	 * SDK初始化
	 * 
	 * @param activity
	 *            Activity
	 * @param appId
	 *            用户自己的appId
	 * @param resId
	 *            渠道ID
	 * @param secKey
	 *            用户自己的appKey
	 */
	public void init(final Activity activity, final String appId,
			String resId ,final String secKey) {
		EGUtil.log("EGSDKImpl", "init  sdk channelId = " + resId);
		// APPID and APPKEY are static, so they outlive destroy and are shared by every instance;
		// the key is also copied into PayConfig for payment code.
		APPID = appId;
		APPKEY = secKey;
		PayConfig.APPKEY = secKey;
		// mActivity is assigned before Fb init and before the hook is built, because the hook and
		// the network calls below read it.
		mActivity = activity;
		CHANNEL_ID = resId;
		Fb.getInstance().init(mActivity);

		// Every login path hands this hook on instead of the game's callback, so post-login work
		// happens before the game sees the result.
		mLoginCallbackHook = new LoginCallback() {

			@Override
			public void onLoginResult(int state, UserInfo userInfo) {
				UiUtil.dissmissLoading(mActivity);
				// State 0 is success: the install is marked as no longer first-run and auto-login
				// is turned on.
				if (state == 0) {
					EGPreference.saveString(EGSDKImpl.getInstance().getContext(),
							EGPreference.EG_SDK_ISFIRST, "nofirst");
					EGSDKMgr.getInstance().setAutoLogin(true);
					if (userInfo != null) {
						AppEventsLogger logger = AppEventsLogger.newLogger(mActivity);
						Bundle parameters = new Bundle();
						// The registration event is logged at most once per preference key: device
						// logins use APPID plus EG_SDK_DEVICEREG, Facebook logins use APPID plus
						// the user's longUid, and storing "no" afterwards stops a repeat.
						if ("1".equals(userInfo.thirdAccountType)) {
							String result = EGPreference.readString(mActivity, APPID
									+ EGPreference.EG_SDK_DEVICEREG);
							if (!result.equals("no")) {
								parameters.putString("fb_registration_method",
										"Device");
								logger.logEvent("fb_mobile_complete_registration",
										parameters);

								EGPreference.saveString(mActivity, APPID
										+ EGPreference.EG_SDK_DEVICEREG, "no");
							}
						} else if ("2".equals(userInfo.thirdAccountType)) {
							String result = EGPreference.readString(mActivity, APPID
									+ userInfo.longUid);
							if (!result.equals("no")) {
								parameters.putString("fb_registration_method",
										"Facebook");
								logger.logEvent("fb_mobile_complete_registration",
										parameters);

								EGPreference.saveString(mActivity, APPID
										+ userInfo.longUid, "no");
							}
						}
					}
					
				} else {
					// On any non-zero state auto-login is turned off and login() runs again, so
					// the login flow restarts before the game callback below is told of the
					// failure.
					EGSDKMgr.getInstance().setAutoLogin(false);

					EGSDKImpl.getInstance().login();
				}
				if (mLoginCallback != null) {
					
					// For Facebook accounts (type "2") the nickname is taken from the last Fb
					// user, or null if none is cached.
					if (userInfo != null && userInfo.thirdAccountType != null
							&& userInfo.thirdAccountType.contentEquals("2")) {
						userInfo.thirdNickName = Fb.getInstance().mLastUser == null ? null
								: Fb.getInstance().mLastUser.Name;
					}

					EGSDKMgr.getInstance().showWelcome(state, userInfo);

					mLoginCallback.onLoginResult(state, userInfo);
				}
			}
		};

		NetWorkMgr.getInstance().doGetGoogleKey(CHANNEL_ID, "", APPID, mActivity);
		NetWorkMgr.getInstance().doGetSyncCfg(CHANNEL_ID, "", APPID, mActivity);
		NetWorkMgr.getInstance().initPaymentParams(mActivity);
		
		mGoogleApiClient = new GoogleApiClient.Builder(mActivity)
		 .addConnectionCallbacks(this).addOnConnectionFailedListener(this)
		 .addApi(Games.API).addScope(Games.SCOPE_GAMES).build();

	}
	/**
	 * 登录
	 */
	public void login() {
		
		// Before init the hook is still null, so login calls made then pass a null callback on.
		EGSDKMgr.getInstance().login(mLoginCallbackHook);
	}
	
	/**
	 * 设备快速登录
	 */
	
	public void loginFastDevice() {
		
		NetWorkMgr.getInstance().loginFastDeviceInternal(mLoginCallbackHook);
	}
	
	/**
	 * Fb快速登录
	 * 
	 */
	
	public void loginFastFb() {
		
		NetWorkMgr.getInstance().loginFastFbInternal(mLoginCallbackHook);
	}
	
	/**
	 * 切换账号
	 */
	public void switchAccount() {
		// Logout runs first, so auto-login is off when the new login starts.
		logOut();
		login();
	}
	/**
	 * 获取用户信息
	 * 
	 * @return
	 */
	public UserInfo getUserInfo() {
		return EGSDKMgr.getInstance().getUserInfo();
	}

	/**
	 * 注销
	 */
	public void logOut() {
		EGSDKMgr.getInstance().doLogout();
		// Auto-login is disabled after the session is cleared, so the next login() asks the user
		// instead of reusing the old account.
		EGSDKMgr.getInstance().setAutoLogin(false);
	}
	/**
	 * 支付
	 * 
	 * @param info
	 *            需要传入的价格和商品名称等信息
	 * @param callback
	 *            支付结果回调
	 */
	
	public void pay(final Map<String, String> info, final PayCallback callback) {
		
		// Any non-zero result from preparePay ends the flow here; pay itself reports nothing on
		// that path.
		int result = EGSDKMgr.getInstance().preparePay(info, callback);
		if (result != 0) {
			return;	
		}
			 
		final Activity mActivity = EGSDKImpl.getInstance().getContext();

		// The "thirdpay" setting picks the route: "yes" lets the user choose a pay way, "only"
		// uses EG points, and any other value, including the default "no", goes straight to Google
		// Play.
		String thirdpay = EGUtil.getParam(mActivity, "thirdpay", "no");
		if ("yes".equals(thirdpay)) {

			EGSDKMgr.getInstance().showChoosePayway(info, callback);
		} else if ("only".equals(thirdpay)) {
			UserInfo user = EGSDKImpl.getInstance().getUserInfo();
			// A null user also takes the EG-point path; a user that has no account is sent to the
			// binding pay way instead.
			if (user == null || user.account != null) {
				// 请求EG点余额
				UiUtil.showLoading(
						mActivity,
						mActivity.getResources().getString(
								mActivity.getResources().getIdentifier(
										"eg_string_user_login_loading",
										"string", mActivity.getPackageName())));

				// The loading spinner is closed on both outcomes, and only a successful balance
				// fetch moves on to the price lookup.
				NetWorkMgr.getInstance().doRequestEGPoint(
						new EGNetCallBack() {

							@Override
							public void onResult(int code,
									NetworkResult netResult) {
								UiUtil.dissmissLoading(mActivity);
								if (code == 0) {
									getServerPrice("only");

								} else {
									UiUtil.showToast(mActivity,
											StateCodeUtil.getStringByCode(
													mActivity, code));

								}

							}

						});

			} else {
				EGSDKMgr.getInstance().showBandingPayway(info, callback);
			}

		} else {

			EGSDKImpl.getInstance().payGG(info, callback);
		}
	}
	
	private static final String TAG = "EGSDKImpl";
	/**
	 * 获取服务器商品游戏币价格
	 * @param payType
	 */
	public void getServerPrice(final String payType){
		// Chained after the balance fetch: once the server price is loaded, whichShowByEgPoint
		// compares it with the balance.
		NetWorkMgr.getInstance().dogetPayPrice(
				new EGNetCallBack() {

					@Override
					public void onResult(int code, NetworkResult result) {
						if (code == 0) {
							whichShowByEgPoint(payType);
						} else {
							UiUtil.showToast(getContext(),
									StateCodeUtil.getStringByCode(
											getContext(), code));
						}
					}
				});
	}
	/**
	 * 判断充值或者购买类型
	 * @param payType
	 */
	public void whichShowByEgPoint(String payType){
		// Reads the shared pay info filled by preparePay and the price request, and stores the
		// converted count back under "egpoint" for the screens that follow.
		Map<String,String> mPayInfo = EGSDKMgr.getInstance().mPayInfo;
		String serverPrice = mPayInfo.get("server_price");
		BigDecimal one = new BigDecimal(serverPrice);
        BigDecimal a = new BigDecimal("100");   
        // Converts server_price to a whole count at 100 per unit, truncating any fraction: "1.5"
        // gives 150. A null server_price throws instead of reaching the branch below.
        int inputCount = one.multiply(a).intValue();  //游戏币数
        mPayInfo.put("egpoint", inputCount + "");
        String egpoint = NetWorkMgr.getInstance().egpoint;
		// With "yes" the choice opens as a fragment inside the dialog activity; any other payType
		// uses the manager's own screens. Example: server_price "1.5" gives 150, so a balance of
		// "100" leads to Recharge and "200" to the enough-points screen.
		if(payType.equals("yes")){
			// Integer.valueOf throws NumberFormatException if the stored balance is null or not an
			// integer string.
			if (inputCount > Integer.valueOf(egpoint)) {
				NewMainDialogActivity.getInstance().createFragmentForDialog(
						"Recharge");
			} else {
				NewMainDialogActivity.getInstance().createFragmentForDialog(
						"EGPointEnoughPay");
			}
		}else{
			if (inputCount > Integer.valueOf(egpoint).intValue()) {
				EGSDKMgr.getInstance().showRechargePayway();
			} else {
				EGSDKMgr.getInstance().showEGPointEnoughPayway();
			}
		}
	}
	
	/**
	 * 是否有足够的游戏币，充值或者购买
	 * 
	 */
	private void isJudge(){
		
		String egpoint = NetWorkMgr.getInstance().egpoint;
		
		Map<String,String> mPayInfo = EGSDKMgr.getInstance().mPayInfo;
		
		// Unlike whichShowByEgPoint, "price" is read as a whole number with no ×100 scaling, so a
		// value such as "1.5" throws NumberFormatException.
		int inputCount = Integer.valueOf(mPayInfo.get("price")).intValue();

		// 价格大于玩家游戏币则充值，否则用游戏币购买
		mPayInfo.put("egpoint", inputCount + "");

		if (inputCount > Integer.valueOf(egpoint).intValue()) {

			EGSDKMgr.getInstance().showRechargePayway();
		} else {

			EGSDKMgr.getInstance().showEGPointEnoughPayway();
		}
	}
	
	/**
	 * 谷歌支付
	 * 
	 * @param info
	 * @param callback
	 */
	public void payGG(Map<String, String> info, PayCallback callback) {
		// 谷歌支付
		if (EGUtil.googleStoreExist(mActivity)) {
			// The intent carries no extras; info and callback are not passed to the purchase
			// activity from here.
			Intent intent = new Intent(mActivity, PayGooglePayActivity.class);
			mActivity.startActivity(intent);
		} else {
			// Without the Google store only a tip toast is shown, and the pay callback is not
			// called.
			UiUtil.showToast(
					mActivity,
					mActivity.getResources().getString(
							mActivity.getResources().getIdentifier(
									"eg_string_install_gg_tip", "string",
									mActivity.getPackageName())));
		}
	}
	
	/**
	 * 是否登录Google+
	 * 
	 * @return
	 */
	public boolean isSignedIn() {
		
		// False before init builds the client, as well as while it is disconnected.
		return mGoogleApiClient != null && mGoogleApiClient.isConnected();
	}
	/**
	 * 绑定账号
	 * 
	 * @param info
	 * @param callback
	 */
	public void bindingUser(String info, BindindCallback callback) {

		// Binding requires a logged-in user; otherwise only a toast is shown and the callback is
		// not called.
		if(!isLogined()){
			
			// 提示用户去登录。
		
			UiUtil.showToast(mActivity, mActivity.getResources().getString(mActivity.getResources().getIdentifier("eg_string_check_no_login", "string", mActivity.getPackageName())));
			
		}else{
			EGSDKMgr.getInstance().checkIsBind(info, callback);

		}
	}
	/**
	 * 显示用户中心
	 */
	public void floatOpenItemUCenter() {
		
		if (!isLogined()) {
			UiUtil.showToast(
					mActivity,
					mActivity.getResources().getString(
							mActivity.getResources().getIdentifier(
									"eg_string_check_no_login", "string",
									mActivity.getPackageName())));
			
		} else {
			Intent mIntent = new Intent(mActivity,
					Center.class);
			mActivity.startActivity(mIntent);
		}
	}
	/**
	 * 销毁
	 */
	public void destroy() {
		// The welcome float view and manager are torn down before the singleton is cleared; the
		// Facebook helper is released last.
		FloatViewWelcome.exit();
		EGSDKMgr.getInstance().destroy();
		mInstance = null;
		Fb.getInstance().onDestroy();
	}
	
	public void setLoginCallback(LoginCallback callback) {
		mLoginCallback = callback;
	}
	/**
	 * 设置Activity
	 * 
	 * @param activity
	 */
	public void setActivity(Activity activity) {
		// Only the Facebook helper gets the new activity; mActivity keeps the one given to init.
		Fb.getInstance().setActivity(activity);
	}
	/**
	 * 获取app名
	 */
	public String getAppName(){
		Activity context = getInstance().getContext();
		// getIdentifier returns 0 when "fb_appname" is not defined, and getString then throws
		// Resources.NotFoundException.
		String appName = context.getString(context.getResources().getIdentifier("fb_appname", "string",
		        context.getPackageName()));
		
		return appName;
	}
	/**
	 * 获取appId
	 * @return
	 */
	public String getAppId(){
		
		return APPID;
	}
	/**
	 * 获取MainActivity
	 * 
	 * @return
	 */
	public Activity getContext() {
		return mActivity;
	}
	
	/**
	 * 返回取消回调
	 */
	public void setUserCancelCallback() {
		if (mLoginCallback != null) {
			// Sends the cancel code with a null user straight to the game callback, skipping the
			// hook, so no welcome is shown and auto-login is left unchanged.
			mLoginCallback.onLoginResult(EGSDK.CODE_USER_LOGIN_CANCEL, null);
		}
	}
	
	/**
	 * 连接google
	 */
	public void connectGoogle() {
		mGoogleApiClient.connect();
	}
	
	public void onSaveInstanceState(Bundle outState) {
		Fb.getInstance().onSaveInstanceState(outState);
	}
	
	public void onCreate(Bundle savedInstanceState) {
		Fb.getInstance().onCreate(savedInstanceState);
	}

	public void onStart() {
	}

	public void onStop() {
		// Paired with connectGoogle or the reconnects in the callbacks; onStart does not
		// reconnect, so a Games call after restart first triggers a connect.
		mGoogleApiClient.disconnect();
	}
	
	public void onActivityResult(int requestCode, int responseCode,
			Intent intent) {
		// Facebook gets every result first, whatever the request code.
		Fb.getInstance().onActivityResult(requestCode, responseCode, intent);
		if (requestCode == RC_SIGN_IN) {
			// The flag is cleared whether or not sign-in succeeded, so a later failure can start a
			// new resolution.
			mResolvingConnectionFailure = false;
			if (responseCode == Activity.RESULT_OK) {mGoogleApiClient.connect();} else {
				BaseGameUtils.showActivityResultError(mActivity, requestCode, responseCode,
						mActivity.getResources().getIdentifier("signin_other_error", "string",
								mActivity.getPackageName()));
				}
			}
		else if(requestCode == 5001 && responseCode == 10001 )
		{
			 // Request code 5001 is the achievements screen opened by doShowAchievements; response
			 // 10001 from it drops the Games connection.
			 mGoogleApiClient.disconnect();
		}
	}
	@Override
	public void onConnected(Bundle bundle) {
		
				mGoogleApiClient.connect();
			}
 
	@Override
	public void onConnectionSuspended(int i) {
		// A suspended connection is restarted right away.
		mGoogleApiClient.connect();		
	}
	/* Called when the connection to Google Play services fails, e.g. because
	 * the user needs to select an account.*/
	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		// Could not connect to Google Play Services.  The user needs to select an account,
		// to grant permissions or resolve an error in order for sign-in to succeed.
		if (mResolvingConnectionFailure) {
			// Already resolving
			return;
		}		
		// Set before resolving so repeated failures during the sign-in flow return early; it is
		// reset when no resolution could be started, or in onActivityResult when sign-in returns.
		mResolvingConnectionFailure = true;	
		// Launch the sign-in flow if possible.
		if (!BaseGameUtils.resolveConnectionFailure(mActivity, mGoogleApiClient, connectionResult, RC_SIGN_IN,
				"There was an issue with sign-in, please try again later.")) {mResolvingConnectionFailure = false;}	
 }
public void achievementUnlock(String achievementId)
{	
	if(achievementId == null)
		return;	
	if (isSignedIn()) {
		// Unlocking needs a connected client; otherwise a connect is started, but this unlock is
		// not retried once it connects.
		Games.Achievements.unlock(mGoogleApiClient, achievementId);
		}	
	else {
		mGoogleApiClient.connect();		
		}
}public void doShowAchievements() {	
	if (isSignedIn()) {		
	// Request code 5001 ties the result to the check in onActivityResult; when not signed in only
	// a connect is started and the screen is not shown.
	mActivity.startActivityForResult(Games.Achievements.getAchievementsIntent(mGoogleApiClient), 5001);}	
	else {
	mGoogleApiClient.connect();		}}
	
}
