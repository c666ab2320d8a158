/*
 * Keeps one shared manager that drives the SDK's login, account binding and payment flows. Most
 * entry points open NewMainDialogActivity with an "Action" extra naming the screen to show.
 * Results come back through notifyLoginDone, notifyBindFinalResult and notifyPayFinalResult, which
 * forward them to the callback stored by the matching entry point. login() chooses between
 * saved-account auto-login, the other quick logins, and the login or entry screens, using the last
 * login type and the auto-login flag kept in preferences. The same object also tracks activities
 * so they can be closed together, and it holds the result and server error codes that network
 * replies are compared against.
 */
package com.rensara.sdk.mgr;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.rensara.sdk.activity.NewMainDialogActivity;
import com.rensara.sdk.api.EGSDK;
import com.rensara.sdk.api.EGSDKImpl;
import com.rensara.sdk.widget.FloatViewWelcome;
import com.rensara.utils.EGPreference;
import com.rensara.utils.EGUtil;
import com.rensara.utils.PermissionUtils;
import com.rensara.utils.StateCodeUtil;
import com.rensara.utils.UiUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class EGSDKMgr {
    private static String TAG = "EGSDKMgr";
    /**
     * Created on the first getInstance call and reused afterwards, so every callback, user info
     * and pay map below is shared by all callers, and a later call replaces an earlier caller's
     * callback.
     */
    private static EGSDKMgr mInstance = null;

    /**
     * Set to null by showLoginView, doLogout and destroy, and returned as is by getUserInfo.
     */
    public EGSDK.UserInfo mUserInfo;
    /**
     * notifyLoginDone treats every code other than CODE_LOGIN_SUCCESS as a failure, while doLogout
     * sends CODE_LOGOUT straight to the callback without going through it.
     */
    public static final int CODE_LOGIN_SUCCESS = 0;
    public static final int CODE_LOGIN_CANCEL = 1;
    public static final int CODE_LOGIN_FAIL = 2;
    public static final int CODE_LOGOUT = 3;

    /**
     * These reuse the values 0 to 2 of the login codes, so a code only has meaning together with
     * the callback that receives it. CODE_BIND_EMAIL_SUCCESS comes from the email query in
     * checkIsBind.
     */
    public static final int CODE_BIND_EG_SUCCESS = 0;
    public static final int CODE_BIND_CANCEL = 1;
    public static final int CODE_BIND_FAIL = 2;
    public static final int CODE_BIND_EMAIL_SUCCESS = 3;

    /**
     * preparePay returns CODE_PAY_FAIL when a required pay field is missing and reports the same
     * value to the pay callback.
     */
    public static final int CODE_PAY_SUCCESS = 0;
    public static final int CODE_PAY_CANCEL = 1;
    public static final int CODE_PAY_FAIL = 2;

    public static final int ORDER_TYPE_ERROR = 4000;

    protected static final int PAY_PROVIDER_BLUEPAY = 10005;

    protected static final int PAY_PROVIDER_UPAY = 10013;

    protected static final int PAY_PROVIDER_MOL = 10003;

    protected static final int PAY_PROVIDER_FORTUMO = 10001;

    protected static final int PAY_PROVIDER_MIMOPAY = 10010;
    protected static final int PAY_PROVIDER_MYCARD = 10015;

    public EGSDK.BindindCallback mBindCallback;
    public EGSDK.PayCallback mPayCallback;
    /**
     * Set by showLoginView, login and showLoginEntryView, and read by notifyLoginDone and
     * doLogout. A new login request therefore takes over from any callback still waiting.
     */
    private EGSDK.LoginCallback mLoginCallback;
    /**
     * Stored by preparePay even when the field check fails.
     */
    public Map<String, String> mPayInfo;

    /**
     * Starts empty and changes only through setPaymentType.
     */
    private String paymentType = "";

    public static EGSDKMgr getInstance() {
        if (mInstance == null) {
            mInstance = new EGSDKMgr();
        }
        return mInstance;
    }

    /**
     * Only 0, 1 and 2 are stored, which are the three types login() branches on. For example,
     * setLastLoginType(3) leaves the earlier stored type unchanged.
     */
    public void setLastLoginType(int type) {
        if (type >= 0 && type <= 2)
            EGPreference.saveInt(EGSDKImpl.getInstance().getContext(), EGPreference.EG_PREF_LOGIN_TYPE, type);
    }

    /**
     * Falls back to 0 when nothing is stored, so a first auto-login goes down the saved-account
     * path.
     */
    public int getLastLoginType() {
        return EGPreference.readInt(EGSDKImpl.getInstance().getContext(), EGPreference.EG_PREF_LOGIN_TYPE, 0);
    }

    /**
     * contains() uses equals, so registering the same activity twice keeps a single entry.
     */
    public void addActivity(Activity a) {
        if (!activityList.contains(a)) {
            activityList.add(a);
        }
    }

    /**
     * Holds the activities until killProgress finishes them and clears the list.
     */
    private List<Activity> activityList = new ArrayList<Activity>();

    public void killProgress() {
        // Every registered activity is finished, and null entries are skipped. The list is emptied
        // afterwards.
        for (Activity a : activityList) {
            if (a != null) {
                a.finish();
            }
        }
        activityList.clear();
    }

    /**
     * The user info and the auto-login flag are both cleared before the screen opens, so a
     * following login() call takes the non-auto branch.
     */
    public void showLoginView(EGSDK.LoginCallback cb) {
        mLoginCallback = cb;
        mUserInfo = null;
        EGSDKMgr.getInstance().setAutoLogin(false);
        Context mContext = EGSDKImpl.getInstance().getContext();
        Intent intent = new Intent(mContext, NewMainDialogActivity.class);
        intent.putExtra("Action", "Login");
        mContext.startActivity(intent);

    }


    /**
     * Decides the login route in order: storage permission, then the auto-login flag, then the
     * stored last login type.
     */
    public void login(EGSDK.LoginCallback cb) {
        EGUtil.log(TAG, "login");
        mLoginCallback = cb;
        final Activity act = EGSDKImpl.getInstance().getContext();


        // Without the storage permission the auto-login flag and the saved accounts are
        // ignored, and the user always lands on the entry screen.
        if (!PermissionUtils.hasSelfPermissions(act, PermissionUtils.permissionWriteStorage)) {
            showLoginEntryView(cb);
        } else {

            // Without auto-login, having at least one saved account opens the login screen; having
            // none opens the entry screen.
            if (!isAutoLogin()) {
                if (AccountMgr.getInstance().getAccCnt() > 0) {
                    showLoginView(cb);

                } else {
                    showLoginEntryView(cb);
                }
            } else {
                // The loading text is looked up by resource name at runtime; if the name is
                // missing, getIdentifier gives 0 and getString throws Resources.NotFoundException.
                String txt = act.getResources().getString(act.getResources().getIdentifier("eg_string_user_login_loading", "string", act.getPackageName()));
                UiUtil.showLoading(act, txt);

                if (getLastLoginType() == 0) {
                    AccountMgr.Account defAcc = AccountMgr.getInstance().getDefault();
                    if (defAcc == null) {

                        // With no saved account the flag is cleared and login() goes on in the
                        // non-auto branch.
                        getInstance().setAutoLogin(false);
                        UiUtil.dissmissLoading(act);
                        login(cb);
                    } else {
                        // Sends the saved account with both its new and old password fields. In
                        // the result handler, the auto-login flag ends up true only when the code
                        // is 0.
                        NetWorkMgr.getInstance().doLogin(defAcc.account, defAcc.new_pwd, defAcc.old_pwd, defAcc.type, new EGSDK.LoginCallback() {
                            @Override
                            public void onLoginResult(int code, EGSDK.UserInfo info) {
                                if (code != 0) { //失败则取消自动登录
                                    getInstance().setAutoLogin(false);
                                } else {
                                    getInstance().setAutoLogin(true);
                                }
                                // The saved default password is removed so it is not sent again.
                                if (code == PASSWORD_ERROR) { //密码错误则删除本地保存的密码
                                    AccountMgr.getInstance().delDefaultPwd();
                                }
                                // The flag has to be written before this call, because on failure
                                // notifyLoginDone starts EGSDKImpl.login, and any later login()
                                // reads the flag.
                                notifyLoginDone(code, info);
                            }
                        });
                    }
                } else if (getLastLoginType() == 1) {
                    // Type 1 leaves the loading indicator showing, while type 2 dismisses it
                    // before handing over.
                    EGSDKImpl.getInstance().loginFastDevice();
                } else if (getLastLoginType() == 2) {
                    UiUtil.dissmissLoading(act);
                    EGSDKImpl.getInstance().loginFastFb();
                } else {
                    // Reached only when the stored type is outside 0 to 2, which setLastLoginType
                    // refuses to write.
                    showLoginEntryView(cb);
                }
            }
        }
    }


    /**
     * The first-run marker decides the screen: the value "nofirst" goes to the login screen, which
     * also clears the user info and the auto-login flag, and any other value opens the entry
     * screen.
     */
    public void showLoginEntryView(EGSDK.LoginCallback cb) {
        String isFirst = EGPreference.readString(EGSDKImpl.getInstance().getContext(), EGPreference.EG_SDK_ISFIRST);
        if (isFirst.equals("nofirst")) {
            showLoginView(cb);
        } else {
            mLoginCallback = cb;
            Context mContext = EGSDKImpl.getInstance().getContext();
            Intent intent = new Intent(mContext, NewMainDialogActivity.class);
            intent.putExtra("Action", "Loginentry");
            mContext.startActivity(intent);
        }
    }


    public EGSDK.UserInfo getUserInfo() {
        return mUserInfo;
    }

    /**
     * Only a stored 1 counts as enabled; the default of 0 and every other value mean off.
     */
    public boolean isAutoLogin() {
        int i = EGPreference.readInt(EGSDKImpl.getInstance().getContext(), EGPreference.EG_PREF_LOGIN_DIRECTLY, 0);
        return i == 1;
    }

    public void setAutoLogin(boolean b) {
        EGUtil.log(TAG, "setAutoLogin " + b);
        EGPreference.saveInt(EGSDKImpl.getInstance().getContext(), EGPreference.EG_PREF_LOGIN_DIRECTLY, b ? 1 : 0);
    }


    /**
     * "bindAccount".endsWith(act) is true when act is a suffix of "bindAccount". For example,
     * "Account" and "bindAccount" both take the account branch, while "bindEmail" goes to the
     * email query.
     */
    public void checkIsBind(final String act, EGSDK.BindindCallback cb) {

        mBindCallback = cb;
        // The user info is taken from EGSDKImpl, not from mUserInfo, and both branches read its
        // fields, so it must be non-null here.
        final EGSDK.UserInfo info = EGSDKImpl.getInstance().getUserInfo();
        final Activity actx = EGSDKImpl.getInstance().getContext();
        if ("bindAccount".endsWith(act)) {
            if (info.accountBound) {
                notifyBindFinalResult(CODE_BIND_EG_SUCCESS, info);
            } else {
                //提醒用户去完善账号
                getInstance().showBindEGAccount();
            }
        } else {
            //查询邮箱绑定情况
            NetWorkMgr.getInstance().doGetBindEmail(new NetWorkMgr.EGNetCallBack() {
                @Override
                public void onResult(int state, NetWorkMgr.NetworkResult ret) {
                    // The server states are compared against the code constants declared at the
                    // end of this class.
                    if (state == OPERATOR_SUCCESS) {
                        // The flag is set on the shared info object before it is reported, so
                        // later readers of the same object also see the email as bound.
                        info.emailBound = true;
                        notifyBindFinalResult(CODE_BIND_EMAIL_SUCCESS, info);
                    } else if (state == NOT_BIND_EMAIL) {

                        getInstance().showBindEmail();
                    } else if (state == NOT_BIND_EGACCOUNT) {
                        String banding_txt = actx.getResources().getString(actx.getResources().getIdentifier("eg_new_account_binding_email_no_acc", "string", actx.getPackageName()));
                        UiUtil.showToast(actx, banding_txt);
                        getInstance().showBindEGAccount();
                    } else {
                        // For any other state only a toast is shown and the bind callback is not
                        // called.
                        UiUtil.showToast(actx, StateCodeUtil.getStringByCode(actx, state));
                    }
                }
            });
        }
    }

    /**
     * 根据本地用户信息跳转到绑定邮箱或绑定EG账号界面
     */
    private void isBindEmail(EGSDK.UserInfo info, Activity act, int code) {
        // With the account bound but the email unbound, it opens email binding; with the account
        // unbound, it shows a toast and opens account binding; with both bound, it does nothing.
        if (!info.emailBound && info.accountBound) {
            getInstance().showBindEmail();
        } else if (!info.accountBound) {
            String banding_txt = act.getResources().getString(act.getResources().getIdentifier("eg_new_account_binding_email_no_acc", "string", act.getPackageName()));
            UiUtil.showToast(act, banding_txt);
            getInstance().showBindEGAccount();
        }
    }

    public void doLogout() {
        // The callback is called directly, so a logout, unlike a failed login, does not start
        // EGSDKImpl.login again.
        mUserInfo = null;
        if (mLoginCallback != null)
            mLoginCallback.onLoginResult(CODE_LOGOUT, null);
    }

    /**
     * 全局跳转到绑定EG账号界面
     */
    public void showBindEGAccount() {
        Activity mContext = EGSDKImpl.getInstance().getContext();
        Intent intent = new Intent(mContext, NewMainDialogActivity.class);
        intent.putExtra("Action", "BindAccount");
        mContext.startActivity(intent);
    }

    /**
     * 全局跳转到绑定邮箱入口
     */
    public void showBindEmail() {
        Activity mContext = EGSDKImpl.getInstance().getContext();
        Intent intent = new Intent(mContext, NewMainDialogActivity.class);
        intent.putExtra("Action", "BindEmail");
        mContext.startActivity(intent);
    }


    public void showChoosePayway(Map<String, String> mapPayInfo, EGSDK.PayCallback cb) {
        Activity mContext = EGSDKImpl.getInstance().getContext();
        Intent intent = new Intent(mContext, NewMainDialogActivity.class);
        intent.putExtra("Action", "GooglePay");
        mContext.startActivity(intent);
    }

    public void showEGPointEnoughPayway() {
        Activity mContext = EGSDKImpl.getInstance().getContext();
        Intent intent = new Intent(mContext, NewMainDialogActivity.class);
        intent.putExtra("Action", "EGPointEnoughPay");
        mContext.startActivity(intent);
    }

    public void showEGPointEnoughPayway(Map<String, String> mapPayInfo, EGSDK.PayCallback cb) {
        Activity mContext = EGSDKImpl.getInstance().getContext();
        Intent intent = new Intent(mContext, NewMainDialogActivity.class);
        intent.putExtra("Action", "EGPointEnoughPay");
        mContext.startActivity(intent);
    }


    public void showBandingPayway(Map<String, String> mapPayInfo, EGSDK.PayCallback cb) {
        Activity mContext = EGSDKImpl.getInstance().getContext();
        Intent intent = new Intent(mContext, NewMainDialogActivity.class);
        intent.putExtra("Action", "Banding");
        mContext.startActivity(intent);
    }

    /**
     * 支付充值入口
     */
    public void showRechargePayway() {
        Activity mContext = EGSDKImpl.getInstance().getContext();
        Intent intent = new Intent(mContext, NewMainDialogActivity.class);
        intent.putExtra("Action", "Recharge");
        mContext.startActivity(intent);
    }

    public void notifyBindFinalResult(int code, EGSDK.UserInfo info) {
        EGUtil.log(TAG, "notifyBindFinalResult:" + code);
        // Without a stored callback the result is only logged.
        if (mBindCallback != null) {
            mBindCallback.onBindResult(code, info);
        }
    }

    public void notifyLoginDone(final int code, final EGSDK.UserInfo info) {
        EGUtil.log(TAG, "notifyLoginDone code = " + code);
        // On a failure code, EGSDKImpl.login is started before the caller's callback runs.
        if (code != 0) {
            EGSDKImpl.getInstance().login();
        }
        if (mLoginCallback != null)
            mLoginCallback.onLoginResult(code, info);
    }


    /**
     * UI screens report here, so they take the same retry and callback path as auto-login.
     */
    public void onUiLoginDone(int code, EGSDK.UserInfo info) {
        EGUtil.log(TAG, "onUiLoginDone");
        notifyLoginDone(code, info);
    }


    /***
     * 成功 返回0，失败返回CODE_PAY_FAIL
     * @param info
     */
    private int checkAndEnsureGGPayInfo(Map<String, String> info) {
        String pay_description = info.get("pay_description");
        // The map keys differ from the local names: "server_id" fills service_zone_id and
        // "role_id" fills game_character_id.
        String service_zone_id = info.get("server_id");
        String game_character_id = info.get("role_id");
        String goodId = info.get("goodsId");
        String goodsName = info.get("goodsName");
        if (TextUtils.isEmpty(pay_description)) {
            return CODE_PAY_FAIL;
        }
        if (TextUtils.isEmpty(service_zone_id)) {
            return CODE_PAY_FAIL;
        }
        if (TextUtils.isEmpty(game_character_id)) {
            return CODE_PAY_FAIL;
        }
        if (TextUtils.isEmpty(goodId)) {
            return CODE_PAY_FAIL;
        }
        if (TextUtils.isEmpty(goodsName)) {
            return CODE_PAY_FAIL;
        }
        return 0;
    }


    /**
     * 充值的前期检查，
     *
     * @param info
     * @param call
     */
    public int preparePay(Map<String, String> info, EGSDK.PayCallback call) {

        // The map and callback are stored before the check so that a failure can be reported to
        // this caller's callback. info must be non-null, since the check calls get on it.
        mPayInfo = info;
        mPayCallback = call;
        int code = checkAndEnsureGGPayInfo(info);
        if (code != 0) {
            notifyPayFinalResult(code);
        }
        return code;
    }

    public void notifyPayFinalResult(final int code) {
        EGUtil.log(TAG, "notifyPayFinalResult:" + code);
        // Without a stored callback the result is only logged.
        if (mPayCallback != null) {
            mPayCallback.onPayResult(code);
        }

    }

    public void showWelcome(int code, EGSDK.UserInfo info) {

        // A welcome is shown only for code 0; any other code does nothing.
        if (code == 0) {
            FloatViewWelcome.showWelcome(EGSDKImpl.getInstance().getContext(), info);
        }
    }

    public static final int USER_NO_EXISTS_ERROR = 2002;

    /***
     * 取消支付返回界面
     * @param act
     */
    public void showPayviewByBack(Activity act) {

        // If the "thirdpay" parameter is "yes" (the default is "no"), the payment fragment is
        // rebuilt on the running NewMainDialogActivity instance; otherwise the given activity is
        // closed.
        if (EGUtil.getParam(act, "thirdpay", "no").equals("yes")) {
            NewMainDialogActivity.getInstance().createFragmentForDialog("GooglePay");
        } else {
            act.finish();
        }
    }

    public void destroy() {

        // Only the user info is cleared; the callbacks, the pay map, the payment type and the
        // activity list are kept.
        mUserInfo = null;
    }

    String getExistSaveDeviseId(Context context) {

        // A null context returns null before preferences are read.
        if (context == null) {
            return null;
        }

        String result = EGPreference.readString(context, EGPreference.EG_SDK_DEVICEID);

        // An empty stored value, or one containing the "CannotGetDeviceId" marker, is reported as
        // null, so callers get either a usable id or null.
        if (result.equals("") || result.contains("CannotGetDeviceId")) {
            result = null;
        }

        return result;
    }

    String getAdvertiseId(Context context) {

        if (context == null) {
            return null;
        }

        // A usable id is saved under the same preference key that getExistSaveDeviseId reads, so
        // that later lookups find it without asking the device again.
        String result = EGUtil.getDeviceId(context);
        if (result != null && !result.contains("CannotGetDeviceId") && !result.equals("")) {
            EGPreference.saveString(context, EGPreference.EG_SDK_DEVICEID, result);
        } else {
            result = null;
        }
        return result;
    }

    public String getPaymentType() {
        return paymentType;
    }

    public void setPaymentType(String paymentType) {
        // No check is made, so any value, including null, is stored as given.
        this.paymentType = paymentType;
    }

    /***
     * 通用错误码
     */
    public static final int PARAM_ERROR = -2;
    /**
     * OPERATOR_SUCCESS shares the value 0 with the login, bind and pay success codes, and
     * checkIsBind compares server states against it.
     */
    public static final int OPERATOR_SUCCESS = 0;
    public static final int SERVER_ERROR = -1;
    public static final int NETWORK_ERROR = -3;
    /***
     * 验证码错误
     */
    public static final int PHONE_CODE_ERROR = 6001;
    public static final int SEND_PHONE_CODE_ERROR = 6002;
    public static final int PHONE_CODE_ERROR_WIFI = 30001;


    /**
     * android重新制定 错误代码
     */

    public final static int USERNAME_ALEADY_EXISTED = 2004;//用户名被重复注册
    public final static int PHONENUM_ALEADY_EXISTED = 2005;//手机号被注册
    public final static int EMAIL_ALEADY_EXISTED = 2006;//邮箱被注册
    public final static int PASSWORD_ERROR = 2007;//密码错误

    public final static int USER_TYPE_ERROR = 2008;
    public final static int ALREADY_BINDED = 2009;
    public final static int NOT_BIND_EGACCOUNT = 2010; //还未绑定EG账号也就是手机号或邮箱
    public final static int BIND_KEY_ERROR = 2011;
    public final static int BIND_CODE_ERROR = 2012;//绑定时，验证码错误
    public final static int BIND_CODE_EXPIRY = 2013;//验证码逾期
    public final static int NOT_BIND_PHONENUMBER = 2014;
    public final static int PHONE_NUMBER_ERROR = 2015;
    /**
     * checkIsBind answers this state by opening the email binding screen.
     */
    public final static int NOT_BIND_EMAIL = 2016;
    public final static int EMAIL_ERRRO = 2017;
    public final static int PHONE_LOGIN_LOCK_NATIONAL_CODE = 2018;
    public final static int REGISTER_PHONENUM_REPEAT_ERROR = 30002;
    public final static int LONGIN_PARAM_ERROR = 20001;

    public final static int ALEADY_EXISTED = 2003;


    /**
     * The order and payment server codes sit in the 4000 range, next to ORDER_TYPE_ERROR.
     */
    public final static int NO_SUCH_ORDER = 4001;
    public final static int ORDER_STATUS_ERROR = 4002;
    public final static int EG_NOT_ENOUGH = 4003;
    public final static int STATUS_CHANGE_ERROR = 4004;
    public final static int ADD_EG_POINT_ERROR = 4005;
    public final static int UNSURPPORTED_CURRENCY = 4006;
    public final static int CHECK_SIGN_ERROR = 4007;
    public final static int NO_SUCH_APPINFO = 4008;
    public final static int GOOGLE_VERIFY_ERROR = 4010;
    public final static int GOODS_PAY_FAIL = 4012;
    public final static int NO_SUCH_RECORD = 4015;
    public final static int PRICE_ERROR = 4016;
    public final static int GOODS_PRICE_NOT_SET = 4017;
    public final static int GOODS_PRICE_NOT_EQUALS = 4018;
    /**
     * The token and signature codes use the 3000 range, and the cache error uses 5001.
     */
    public final static int ACCESSTOKEN_ERROR = 3000;
    public final static int SIGN_ERROR = 3001;
    public final static int CACHE_ERROR = 5001;//缓存出现问题
    public final static int CODE_TYPE_ERROR = 6003;
    public final static int SEND_CODE_OVER_LIMIT = 6005;

    /**
     * 权限控制相关
     */
    public final static int INTERFACE_IS_NOT_ALLOW = 7001;
    /**
     * The permission-related codes share the 7000 range, beginning with INTERFACE_IS_NOT_ALLOW.
     */
    public final static int APPID_EMPTY_ERROR = 7002;
    public final static int PLATFORMID_EMPTY_ERROR = 7003;
}
