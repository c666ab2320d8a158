/*
 * Public entry point that forwards each call to the EGSDKImpl or EGSDKMgr singletons. The EGSDK
 * instance itself is created on the first getInstance call. The file defines the result codes
 * passed to the pay, bind and login callbacks. UserInfo holds the current login state and decides
 * whether the user counts as logged in or still needs an account bound. init hands over the
 * activity and ids and then runs EGSDKImpl's onCreate with the given bundle.
 */
package com.rensara.sdk.api;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.rensara.sdk.mgr.EGSDKLifeCycle;
import com.rensara.sdk.mgr.EGSDKMgr;

import java.util.Map;

public class EGSDK implements EGSDKLifeCycle{
    private static final String TAG = "EGSDK";
    /**
     * Created on the first getInstance call and reused after that.
     */
    private static EGSDK mEGSDK;
    
    
    //pay code define
    public static final int CODE_PAY_SUCCESS = 0;
    /**
     * Codes overlap across groups, so the same number means different things depending on which
     * callback receives it.
     */
    public static final int CODE_PAY_CANCEL = 1;
    public static final int CODE_PAY_FAIL = 2;
    
    //bind code define
    public static final int CODE_BIND_EG_SUCCESS = 0;
    public static final int CODE_BIND_CANCEL = 1;
    public static final int CODE_BIND_FAIL = 2;
    /**
     * Email binding reports 3, which is distinct from the 0 used for a successful account bind.
     */
    public static final int CODE_BIND_EMAIL_SUCCESS = 3;
    
    //user code define
    public static final int CODE_USER_LOGIN_SUCCESS = 0;
    public static final int CODE_USER_LOGIN_CANCEL = 1;
    public static final int CODE_USER_LOGIN_FAIL = 2;
    public static final int CODE_USER_LOGOUT = 3;
    
    public interface LoginCallback{
        public void onLoginResult(int code, EGSDK.UserInfo userInfo);
    }
    
    public interface BindindCallback{
        public void onBindResult(int code, EGSDK.UserInfo userInfo);
    }
    
    public interface PayCallback{
        public void onPayResult(int code);
    }
    
    public static EGSDK getInstance(){
        if(null == mEGSDK){
            mEGSDK = new EGSDK();
        }
        return mEGSDK;
    }
    
    public void achievementUnlock(String achievementId){
        EGSDKImpl.getInstance().achievementUnlock(achievementId);
    }
    
    public void addActivity(Activity act){
        EGSDKMgr.getInstance().addActivity(act);
    }
    
    public void bindingUser(String bindAction, BindindCallback mCallback){
        EGSDKImpl.getInstance().bindingUser(bindAction, mCallback);
    }
    
    public void connectGoogle(){
        EGSDKImpl.getInstance().connectGoogle();
    }
    
    public void destroy(){
        EGSDKImpl.getInstance().destroy();
    }
    
    public void doShowAchievements(){
        EGSDKImpl.getInstance().doShowAchievements();
    }
    
    public void init(Activity activity, String gameId, String appkey, String channelID, Bundle bundle){
        // EGSDKImpl.init receives channelID before appkey, the reverse of this method's own
        // parameter order.
        EGSDKImpl.getInstance().init(activity, gameId, channelID, appkey);
        // init already runs EGSDKImpl.onCreate, so a separate call to onCreate runs it a second
        // time.
        EGSDKImpl.getInstance().onCreate(bundle);
    }
    
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        EGSDKImpl.getInstance().onActivityResult(requestCode, resultCode, data);
    }
    
    public void onCreate(Bundle bundle) {
        EGSDKImpl.getInstance().onCreate(bundle);
    }
    
    public void onSaveInstanceState(Bundle outState){
        EGSDKImpl.getInstance().onSaveInstanceState(outState);
    }
    
    public void onStart() {
        EGSDKImpl.getInstance().onStart();
    }
    
    public void onStop() {
        EGSDKImpl.getInstance().onStop();
    }
    
    public void openUCenter(){
        EGSDKImpl.getInstance().floatOpenItemUCenter();
    }
    
    public void pay(Map<String, String> cpOrderInfo, PayCallback mCallback){
        EGSDKImpl.getInstance().pay(cpOrderInfo, mCallback);
    }
    
    public void setActivity(Activity activity) {
        EGSDKImpl.getInstance().setActivity(activity);
    }
    
    public void setLoginCallback(LoginCallback mCallback){
        EGSDKImpl.getInstance().setLoginCallback(mCallback);
    }
    
    public void switchAccount(){
        EGSDKImpl.getInstance().switchAccount();
    }
    
    public void login(){
        EGSDKImpl.getInstance().login();
    }
    
    /**
     * Mutable login record whose fields are read and written directly by SDK code, for example
     * longUid and token when building the payment URL.
     */
    public static class UserInfo {
        public String account;
        public String longUid;
        public String uid;
        public String token;
        public boolean isnew = false;
        public boolean silent = false;
        public boolean phonebound = false;
        public boolean emailBound = false;
        public boolean accountBound = false;
        /**
         * The code starts at login-fail, so a freshly made UserInfo counts as not logged in.
         */
        public int code = CODE_USER_LOGIN_FAIL;
        public String thirdUid = null;
        public String thirdAccountType = null;

        public String thirdNickName = null;

        /**
         * Resets every field to the same defaults a new instance has, silent and code included.
         */
        public void clear()
        {
            account = null;
            longUid = null;
            uid = null;
            token = null;
            isnew = false;
            phonebound = false;
            emailBound = false;
            accountBound = false;
            code = CODE_USER_LOGIN_FAIL;
            thirdAccountType = null;
            thirdUid = null;
            silent = false;
            thirdNickName = null;
        }

        /**
         * Logged in means uid and longUid are set and code is 0. For example, uid "1", longUid
         * "1001" and code 0 gives true, while the same ids with code 2 give false.
         */
        public boolean isLogined()
        {
            return !(uid == null || longUid == null || (code != 0));
        }

        /**
         * True only for a logged-in user whose account is null or empty.
         */
        public boolean needBind() {
            return isLogined() && (account == null || account.length() <= 0);
        }
    }

	/**
	 * onResume and onPause do nothing here, whereas onStart and onStop are forwarded to EGSDKImpl.
	 */
	@Override
	public void onResume() {
		
	}

	@Override
	public void onPause() {
		
	}
    
}
