/*
 * Wraps the Facebook SDK for login, link sharing, game requests, app invites and app-event logging
 * behind one shared instance. Login, feed and request each record a pending action and call
 * getToken. getToken either reuses an unexpired cached token or starts a publish-permission login;
 * the login callback registered in init passes the new token to getUserInfoByToken. That method
 * fetches /me and hands off to handleUserInfoByPendingAction, which finishes whichever action
 * started the chain. Results return through the login, feed and invite callback fields, each
 * holding only the most recently supplied callback. init must run before the other calls, and the
 * host activity must forward onActivityResult for any SDK callback to fire.
 */
package com.rensara.sdk.third.fbv4;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.rensara.sdk.api.EGSDK;
import com.rensara.sdk.mgr.EGSDKMgr;
import com.rensara.utils.EGUtil;
import com.rensara.utils.UiUtil;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.AppInviteDialog;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Currency;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * getInstance creates the single instance lazily on first call, with no locking; the public
 * constructor still lets other instances be made, and they share nothing but the static FbUserInfo
 * fields.
 */
public class Fb {
    // 单例
    private static Fb mFb;
    // 日志前缀
    private static final String TAG = "Fb";
    // 用户信息
    public FbUserInfo mLastUser;
    // FB变量
    AccessToken mToken;
    // request dialog
    GameRequestDialog requestDialog;
    /**
     * Set by init or setActivity; getToken, feed, request, invite and the logging methods all
     * dereference it, so one of those setters must run first.
     */
    private Activity mActivity;
    /**
     * Created in init and fed by onActivityResult; all three SDK callbacks (login, share, game
     * request) are registered on this one manager.
     */
    private CallbackManager callbackManager;

    /**
     * Built in init and shown only from the FEED branch; its outcome is reported by shareCallback.
     */
    private ShareDialog shareDialog;
    // 登陆回调
    private LoginCallback mLoginCallback;
    /**
     * Replaced by each request call; a failed FEED with no token also reports -1 here, so an
     * earlier request caller can hear about a later feed failure.
     */
    private InviteCallback mInviteCallback;
    /**
     * Replaced by each feed call, so only the latest feed caller is notified.
     */
    private FeedCallback mFeedCallback;
    // 是否静默登录
    private boolean mLoginSilent = true;
    /**
     * Read once when the instance is constructed; the cancel path and the empty-/me path use it to
     * decide whether to retry login.
     */
    private boolean autoLogin = EGSDKMgr.getInstance().isAutoLogin();
    // feed info
    private Map<String, String> mFeedInfo;
    /**
     * request fills only the "Message" key, so the REQUEST branch finds ToIds, ActionType and
     * ObjectId all null and falls back to the TURN action type.
     */
    private Map<String, String> mRequestInfo;
    // 保存操作类型用的 Bundle key
    private final String PENDING_ACTION_BUNDLE_KEY = "com.rensara.sdk.third.fb.any:PendingAction";
    // 操作类型
    private PendingAction pendingAction = PendingAction.NONE;
    // 操作类型
    private enum PendingAction {
        /**
         * The current value picks the branch taken after /me returns, and it is saved by name in
         * onSaveInstanceState, so renaming a constant stops an earlier saved name from restoring.
         */
        NONE, LOGIN, REQUEST, FEED, POST_STATUS_UPDATE, POST_PHOTO
    }

    /**
     * 登陆返回
     */
    public interface LoginCallback {
        /**
         * 登陆回调。
         *
         * @param user 当前用户信息
         * @param res  当前错误码。 0：成功。 -1：失败。
         */
        public void onLoginResult(FbUserInfo user, int res);
    }

    /**
     * Both fields are static, so every FbUserInfo shares one Name and one Btoken; mLastUser serves
     * as a non-null marker while the data lives in these statics.
     */
    public static class FbUserInfo {
        // fb token_for_business
        public static String Btoken;
        // fb 账号名称
        public static String Name;

        /**
         * Stays null until a LOGIN flow reaches a successful token_for_business response.
         */
        public static String getBtoken() {
            return Btoken;
        }
    }

    public interface FeedCallback {
        public void onFeedResult(int code);
    }

    public interface InviteCallback {
        void onInviteResult(int code);
    }

    public static Fb getInstance() {
        if (mFb == null) {
            mFb = new Fb();
        }
        return mFb;
    }

    public Fb() {
    }

    public void setActivity(Activity activity) {
        mActivity = activity;
    }

    /**
     * For LOGIN any unexpired cached token is reused, but FEED and REQUEST also need
     * publish_actions on the SDK's current token. For example, a feed with a valid token lacking
     * that permission opens the login dialog. The login result arrives later through
     * onActivityResult, the callback manager and the LoginManager callback set up in init.
     */
    private void getToken() {
        EGUtil.log(TAG, "1. getToken");
        // 拿到cache的token以后，有可能过期了
        mToken = AccessToken.getCurrentAccessToken();
        if (mToken != null && !mToken.isExpired() && (pendingAction == PendingAction.LOGIN
                || hasPublishPermission())) {
            EGUtil.log(TAG, "1. getToken cached");
            // cached
            getUserInfoByToken();
        } else {
            // retoken
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    EGUtil.log(TAG, "1. getToken by logInWithPublishPermissions");
                    // Runs on the UI thread because the login flow opens a new screen; the answer
                    // never returns here, only through the registered callback.
                    LoginManager
                            .getInstance().logInWithPublishPermissions(
                            mActivity, Arrays.asList("publish_actions"));
                }
            });
        }
    }

    /**
     * Entry point after every token event: success, cancel, error or a cached hit. It reports
     * failure when mToken is null, and otherwise asks the Graph API for /me asynchronously.
     */
    private void getUserInfoByToken() {
        EGUtil.log(TAG, "2. getUserInfoByToken");
        // With no token, a pending FEED reports -1 to both the feed and the invite callback, a
        // pending REQUEST to the invite callback; LOGIN goes through notifyResult with a null user.
        if (mToken == null) {
            mLastUser = null;
            if (pendingAction == PendingAction.FEED) {
                if (mFeedCallback != null) {
                    mFeedCallback.onFeedResult(-1);
                }
                if (mInviteCallback != null) {
                    mInviteCallback.onInviteResult(-1);
                }
            } else if (pendingAction == PendingAction.REQUEST) {
                if (mInviteCallback != null) {
                    mInviteCallback.onInviteResult(-1);
                }
            } else {
                notifyResult(null, -1);
            }
            EGUtil.log(TAG, "2. getUserInfoByToken null");
        } else {
            // 非静默登陆时显示加载提示
            if (!mLoginSilent && mActivity != null) {
                UiUtil.showLoading(mActivity, "Loading");
            }
            EGUtil.log(TAG, "2. getUserInfoByToken token_for_business");
            // The request runs asynchronously, so the loading indicator shown above is dismissed
            // only inside onCompleted, whatever the outcome.
            GraphRequest myGraphRequest = GraphRequest.newMeRequest(mToken,
                    new GraphRequest.GraphJSONObjectCallback() {
                        @Override
                        public void onCompleted(JSONObject obj,
                                                GraphResponse response) {
                            EGUtil.log(TAG, "2. getUserInfoByToken requestme ok");
                            // 取消加载标识
                            if (mActivity != null) {
                                UiUtil.dissmissLoading(mActivity);
                            }
                            // Cleared before parsing, so a null response never leaves an older
                            // user in place.
                            mLastUser = null;
                            // 获取用户信息是否成功
                            if (obj != null) {
                                EGUtil.log(TAG, "got user info:" + obj.toString());
                                mLastUser = new FbUserInfo();
                                // Only the name is kept here; the token_for_business value comes
                                // from a second request in the LOGIN branch.
                                FbUserInfo.Name = obj.optString("name");
                                handleUserInfoByPendingAction();
                            } else {
                                // When /me returns no object, an auto-login LOGIN starts an
                                // interactive login again; other actions take the no-token failure
                                // path.
                                if (autoLogin && pendingAction == PendingAction.LOGIN) {
                                    // The new login's success re-enters getUserInfoByToken through
                                    // the LoginManager callback, so the /me request is tried again
                                    // with the fresh token.
                                    mActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            EGUtil.log(TAG, "1. getToken by logInWithPublishPermissions");
                                            LoginManager
                                                    .getInstance().logInWithPublishPermissions(
                                                    mActivity, Arrays.asList("publish_actions"));
                                        }
                                    });
                                } else {
                                    // Clearing the token makes the recursive call take the
                                    // null-token branch at once, so the recursion is only one
                                    // level deep.
                                    mToken = null;
                                    getUserInfoByToken();
                                }
                            }

                        }
                    });
            myGraphRequest.executeAsync();
        }
    }

    /**
     * Only LOGIN, FEED and REQUEST have branches; any other pending action ends the chain here
     * without calling a callback.
     */
    private void handleUserInfoByPendingAction() {
        // token for business
        EGUtil.log(TAG, "3. handleUserInfoByPendingAction");
        if (pendingAction == PendingAction.LOGIN) {
            Bundle params = new Bundle();
            params.putString("fields", "token_for_business");
            // Uses the SDK's current token rather than mToken. Every outcome ends in notifyResult:
            // code 0 when the field is read, -1 when the response has an error or the JSON lacks
            // token_for_business.
            new GraphRequest(
                    AccessToken.getCurrentAccessToken(),
                    "/me/",
                    params,
                    HttpMethod.GET,
                    new GraphRequest.Callback() {
                        public void onCompleted(GraphResponse response) {
                            EGUtil.log(TAG,
                                    "response = " + response.toString());
                            if (response.getError() == null) {
                                try {
                                    FbUserInfo.Btoken = response.getJSONObject()
                                            .getString("token_for_business");
                                    notifyResult(mLastUser, 0);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    notifyResult(mLastUser, -1);
                                }

                            } else {
                                notifyResult(mLastUser, -1);
                            }
                        }
                    }).executeAsync();
        } else if (pendingAction == PendingAction.FEED) {
            // Any of the three missing prerequisites (no user, no feed info, share dialog
            // unavailable) ends with -1 to the feed callback and nothing is shown.
            boolean canShow = ShareDialog.canShow(ShareLinkContent.class);
            // 信息不齐全，或者不能分享
            if (mLastUser == null || mFeedInfo == null || !canShow) {
                if (mFeedCallback != null) {
                    mFeedCallback.onFeedResult(-1);
                }
                EGUtil.log(TAG, "feed failed. " + mLastUser + "/" + mFeedInfo
                        + "/" + canShow);
            } else {
                if (ShareDialog.canShow(ShareLinkContent.class)) {
                    EGUtil.log(TAG, "feed can show now");
                    // Only ImageUrl is checked for null; Title, Desc and Url from the caller's map
                    // go to the builder as they are.
                    final String imgUrl = mFeedInfo.get("ImageUrl");
                    ShareLinkContent.Builder builder = new ShareLinkContent.Builder()
                            .setContentTitle(mFeedInfo.get("Title"))
                            .setContentDescription(mFeedInfo.get("Desc"))
                            .setContentUrl(Uri.parse(mFeedInfo.get("Url")));
                    if (imgUrl != null) {
                        builder.setImageUrl(Uri.parse(imgUrl));
                    }
                    final ShareLinkContent content = builder.build();

                    EGUtil.log(TAG, " Title=" + mFeedInfo.get("Title"));
                    EGUtil.log(TAG, " Desc=" + mFeedInfo.get("Desc"));
                    EGUtil.log(TAG, " Url=" + mFeedInfo.get("Url"));
                    EGUtil.log(TAG, " ImageUrl=" + mFeedInfo.get("ImageUrl"));

                    // The dialog must be shown on the UI thread; its success, cancel or error
                    // later reaches mFeedCallback through shareCallback.
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            shareDialog.show(content);
                        }
                    });
                }

            }
        } else if (pendingAction == PendingAction.REQUEST) {
            // Both the user marker and the request map must exist; otherwise the invite callback
            // gets -1 and no dialog opens.
            if (mLastUser != null && mRequestInfo != null) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        EGUtil.log(TAG, "request dialog now");

                        String toId = mRequestInfo.get("ToIds");
                        String action = mRequestInfo.get("ActionType");
                        String objId = mRequestInfo.get("ObjectId");

                        GameRequestContent.Builder builders = new GameRequestContent.Builder();
                        if (toId != null) {
                            builders.setTo(toId);
                        }
                        if (action != null) {
                            // "askfor" maps to ASKFOR and "send" to SEND; any other non-null
                            // string leaves the action type unset, while a null value selects
                            // TURN.
                            if (action.contentEquals("askfor")) {
                                builders.setActionType(GameRequestContent.ActionType.ASKFOR);
                            } else if (action.contentEquals("send")) {
                                builders.setActionType(GameRequestContent.ActionType.SEND);
                            }
                        } else {
                            builders.setActionType(GameRequestContent.ActionType.TURN);
                        }
                        if (objId != null) {
                            builders.setObjectId(objId);
                        }
                        builders.setMessage(mRequestInfo.get("Message"));
                        // The outcome is reported by the game-request callback from init: the
                        // recipient count on success, -2 on cancel, -1 on error.
                        requestDialog.show(builders.build());
                    }
                });
            } else {
                EGUtil.log(TAG, "request failed");
                if (mInviteCallback != null) {
                    mInviteCallback.onInviteResult(-1);
                }
            }
        }
    }

    // 分享产生此校验
    private boolean hasPublishPermission() {
        // Reads the SDK's current token rather than mToken, and is true only when publish_actions
        // is among its granted permissions.
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        return accessToken != null && accessToken.getPermissions().contains("publish_actions");
    }

    /**
     * Also overwrites mLastUser. A null user always yields -1, whatever code is passed:
     * notifyResult(null, 0) reaches the callback as (null, -1). With a user, the code passes
     * through unchanged.
     */
    private void notifyResult(FbUserInfo user, int code) {
        EGUtil.log(TAG, "notifyResult:" + code + " user:" + user);
        mLastUser = user;
        // With no user, the login callback receives -1 whatever the code.
        if (user == null) {
            if (mLoginCallback != null) {
                EGUtil.log(TAG, "Notify OnLoginCallback.onLoginResult");
                mLoginCallback.onLoginResult(user, -1);
            }
        } else {
            EGUtil.log(TAG, "Goet user.code:" + code);
            EGUtil.log(TAG, "Goet user.name:" + FbUserInfo.Name);
            EGUtil.log(TAG, "Goet user.token:" + FbUserInfo.Btoken);
            // 回调
            if (mLoginCallback != null) {
                EGUtil.log(TAG, "Notify OnLoginCallback.onLoginResult");
                mLoginCallback.onLoginResult(user, code);
            }
        }

    }

    /**
     * 初始化。此方法必须在Activity的生命周期oncreate () 中调用。
     *
     * @param activity 调出Fb界面的Activity
     */
    public void init(Activity activity) {
        // Kept for later UI-thread posting; the dialogs below are built from the parameter, which
        // is the same activity.
        this.mActivity = activity;
        // 官方要求，初始化的时候调用
        FacebookSdk.sdkInitialize(mActivity.getApplicationContext());
        AppEventsLogger.activateApp(mActivity.getApplication());
        // 回调注册
        callbackManager = CallbackManager.Factory.create();

        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // token回来了，那用吧
                mToken = loginResult.getAccessToken();
                EGUtil.log(TAG, "onSuccess token:" + mToken);
                getUserInfoByToken();
            }

            @Override
            public void onCancel() {
                EGUtil.log(TAG, "onCancel");
                //恢復狀態
                if (autoLogin && pendingAction == PendingAction.LOGIN) {
                    EGSDKMgr.getInstance().setAutoLogin(false);
                    EGSDK.getInstance().login();
                } else {
                    getUserInfoByToken();
                }

            }

            @Override
            public void onError(FacebookException exception) {
                EGUtil.log(TAG, "onError:" + exception.getLocalizedMessage());
                // Clearing the token sends getUserInfoByToken down its failure path, so the
                // pending action reports -1.
                mToken = null;
                getUserInfoByToken();
            }
        });
        // Feed分享
        shareDialog = new ShareDialog(activity);
        shareDialog.registerCallback(callbackManager, shareCallback);
        // 配置请求
        requestDialog = new GameRequestDialog(activity);
        requestDialog.registerCallback(callbackManager, new FacebookCallback<GameRequestDialog.Result>() {
            @Override
            public void onSuccess(GameRequestDialog.Result result) {
                EGUtil.log(TAG, "req result ok ");
                if (mInviteCallback != null) {
                    // The count doubles as the result code: two recipients give 2, and since
                    // cancel is -2 and error is -1, any code of zero or more means success.
                    mInviteCallback.onInviteResult(result.getRequestRecipients().size());
                }
            }

            @Override
            public void onCancel() {
                EGUtil.log(TAG, "req result cancel");
                if (mInviteCallback != null) {
                    mInviteCallback.onInviteResult(-2);
                }
            }

            @Override
            public void onError(FacebookException e) {
                // The toast needs mActivity, so this relies on init or setActivity having set it.
                if (e != null) {
                    Toast.makeText(mActivity, "Request error:" + e.toString(),
                            Toast.LENGTH_SHORT).show();
                }
                if (mInviteCallback != null) {
                    mInviteCallback.onInviteResult(-1);
                }
                EGUtil.log(TAG, "req result failed " + e.toString());
            }
        });
    }

    /**
     * 只能在Activity的ActivityonActivityResult()方法中调用。
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        EGUtil.log(TAG, "onActivityResult");
        // Without this forwarding none of the login, share or request callbacks ever run, and each
        // flow's caller gets no result at all.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 在ActivityonDestroy()的函数中调用，当前未使用。
     */
    public void onDestroy() {
    }

    /**
     * 只能在Activity的oncreate()函数中调用。
     *
     * @param savedInstanceState该对象必须是oncreate() 函数的参数，请不要直接new。
     */
    public void onCreate(Bundle savedInstanceState) {
        // The saved string is the name written by onSaveInstanceState and must match a
        // PendingAction constant for valueOf to accept it.
        if (savedInstanceState != null) {
            pendingAction = PendingAction.valueOf(savedInstanceState.getString(PENDING_ACTION_BUNDLE_KEY));
        }
    }

    /**
     * 登陆。
     *
     * @param silent   true：静默登陆，不显示提示。 false：显示加载提示。
     * @param callback 登陆回调
     */
    public void login(boolean silent, LoginCallback callback) {
        EGUtil.log(TAG, "login");
        // All three fields are set before getToken because getToken and the steps after it read
        // them.
        this.mLoginSilent = silent;
        this.mLoginCallback = callback;
        pendingAction = PendingAction.LOGIN;
        getToken();
    }

    /**
     * 登出，当前并未使用.
     */
    public void logout() {
        EGUtil.log(TAG, "logout");
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    // 保存当前操作类型
    public void onSaveInstanceState(Bundle outState) {
        EGUtil.log(TAG, "onSaveInstanceState");
        // Saves only the pending action; the feed map, request map and callbacks are not in the
        // Bundle.
        outState.putString(PENDING_ACTION_BUNDLE_KEY, pendingAction.name());
    }

    // 分享链接内容
    public void feed(final Map<String, String> info, final FeedCallback callback) {
        // The callback is stored at once, but the map and pending action are set on the UI thread,
        // where getToken then runs.
        this.mFeedCallback = callback;
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mFeedInfo = info;
                pendingAction = PendingAction.FEED;
                getToken();
            }
        });
    }

    // 应用邀请
    public void invite(final String appLinkUrl, final String previewImageUrl) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // This path takes no callback and needs no login; when the dialog cannot show, the
                // only trace is a log line.
                if (AppInviteDialog.canShow()) {
                    AppInviteContent content = new AppInviteContent.Builder()
                            .setApplinkUrl(appLinkUrl)
                            .setPreviewImageUrl(previewImageUrl)
                            .build();
                    EGUtil.log(TAG, "invite == " + content);
                    AppInviteDialog.show(mActivity, content);
                    EGUtil.log(TAG, "invite == 2" + content);
                } else {
                    EGUtil.log(TAG, "onActivityResult====can't show");
                }
            }
        });
    }

    // 发送游戏请求
    public void request(final String message, InviteCallback callback) {
        EGUtil.log(TAG, "message=" + message);
        // Each call replaces the callback and builds a new map holding only the message,
        // discarding earlier request details.
        this.mInviteCallback = callback;
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mRequestInfo = new HashMap<String, String>();
                mRequestInfo.put("Message", message);
                pendingAction = PendingAction.REQUEST;
                getToken();
            }
        });
    }

    /**
     * 自定义事件的log接口.
     *
     * @param eventName
     */
    public void logEvent(String eventName) {
        // A new logger is created for each call, bound to the current activity.
        AppEventsLogger logger = AppEventsLogger.newLogger(mActivity);
        logger.logEvent(eventName);
    }

    /**
     * 购买完成的log接口.
     *
     * @param value
     */
    public void logPurchase(double value) {
        AppEventsLogger logger = AppEventsLogger.newLogger(mActivity);
        // BigDecimal.valueOf uses the double's shortest decimal form, so 0.99 is logged as 0.99
        // rather than its binary expansion; the currency is always USD.
        logger.logPurchase(BigDecimal.valueOf(value), Currency.getInstance("USD"));
    }

    /**
     * 等级达成的log接口.
     *
     * @param lv
     */
    public void loggerLevel(int lv) {
        AppEventsLogger logger = AppEventsLogger.newLogger(mActivity);
        // The level is widened to double and logged as the event's value to sum, so level 5 is
        // sent as 5.0.
        logger.logEvent("fb_mobile_level_achieved", lv);
    }

    /**
     * 引导完成的log接口.
     */
    public void loggerTutorial() {
        AppEventsLogger logger = AppEventsLogger.newLogger(mActivity);
        // Uses the SDK's standard tutorial-completion event name and attaches no value.
        logger.logEvent("fb_mobile_tutorial_completion");
    }

    // FB分享返回
    private FacebookCallback<Sharer.Result> shareCallback = new FacebookCallback<Sharer.Result>() {
        // Initialized when the instance is constructed, so it is already non-null when init
        // registers it. Its codes match the game-request callback: 0 for success, -2 for cancel,
        // -1 for error.
        @Override
        public void onSuccess(Sharer.Result result) {
            EGUtil.log("HelloFacebook", "Success!");
            if (mFeedCallback != null) {
                mFeedCallback.onFeedResult(0);
            }
        }

        @Override
        public void onCancel() {
            EGUtil.log("HelloFacebook", "Canceled");

            if (mFeedCallback != null) {
                mFeedCallback.onFeedResult(-2);
            }
        }

        @Override
        public void onError(FacebookException error) {
            if (mFeedCallback != null) {
                mFeedCallback.onFeedResult(-1);
            }
            EGUtil.log("HelloFacebook",
                    String.format("Error: %s", error.toString()));
        }

    };

}
