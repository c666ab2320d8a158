/*
 * Shows a screen where the user binds the current session to a new account by entering a name and
 * password and accepting the terms. BaseFragment.onCreate sets context and res, onCreateView looks
 * up each view by resource name, and onActivityCreated then attaches the listeners. A bind click
 * checks the input and the terms tag, shows a loading dialog and calls doBindingRegister. If that
 * succeeds, the callback logs in with hashed credentials, stores the account, sets the login
 * flags, closes the host activity and reports the result. The account and pwd fields carry the
 * typed values from the click to both callbacks. The close button instead reports a cancelled
 * bind.
 */
package com.rensara.sdk.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.rensara.sdk.activity.DisclaimersNewActivity;
import com.rensara.sdk.api.EGSDK;
import com.rensara.sdk.api.EGSDKImpl;
import com.rensara.sdk.mgr.AccountMgr;
import com.rensara.sdk.mgr.EGSDKMgr;
import com.rensara.sdk.mgr.NetWorkMgr;
import com.rensara.utils.EGPreference;
import com.rensara.utils.EGUtil;
import com.rensara.utils.StateCodeUtil;
import com.rensara.utils.UiUtil;
import com.facebook.appevents.AppEventsLogger;

@SuppressLint("NewApi")
public class BandingEGAccountFragment extends BaseFragment {
    private static String TAG = BandingEGAccountFragment.class.getSimpleName();

    private Button bandingBtn;
    private Button serviceBtn;
    private ImageView selectIb;
    private EditText pwdEt, accountEt;
    private String account, pwd;
    private View view;
    private ImageView closeBtn;
    private Activity mActivity;
    /**
     * Handles the result of doBindingRegister. It reads the account and pwd fields stored by the
     * last bind click. A nonzero code stops the flow with a toast. Code 0 goes on to an immediate
     * login.
     */
    private NetWorkMgr.EGNetCallBack callback = new NetWorkMgr.EGNetCallBack() {

        @Override
        public void onResult(int code, NetWorkMgr.NetworkResult result) {
            if (code == 0) {
                // Login sends md5(pwd) and md5(pwd + account). For example, account "abc" and
                // password "123" give md5("123") and md5("123abc"), so the plain password stays
                // only in the pwd field.
                NetWorkMgr.getInstance().doLogin(account, EGUtil.md5(pwd),
                        EGUtil.md5(pwd + account), "0",
                        new EGSDK.LoginCallback() {

                            @Override
                            public void onLoginResult(int loginCode, EGSDK.UserInfo user) {
                                // The loading dialog was shown before the register call, so it is
                                // dismissed here whatever the login result, and again in the
                                // register-failure branch below.
                                UiUtil.dissmissLoading(context);
                                // A nonzero login code is turned into a message by StateCodeUtil;
                                // nothing is saved and the screen stays open.
                                if (loginCode != 0) {
                                    UiUtil.showToast(
                                            context,
                                            StateCodeUtil
                                                    .getStringByCode(context,
                                                            loginCode));
                                } else {
                                    // The Account receives the same two hashes as doLogin, but
                                    // with the combined hash second and the password hash third.
                                    AccountMgr.Account account2 = new AccountMgr.Account(account,
                                            EGUtil.md5(pwd + account),
                                            EGUtil.md5(pwd), "0");
                                    // The new account becomes the stored default, the first-run
                                    // flag is set to "nofirst", and auto-login is enabled with
                                    // last login type 0.
                                    AccountMgr.getInstance().addDefault(account2);
                                    EGPreference.saveString(
                                            EGSDKImpl.getInstance().getContext(),
                                            EGPreference.EG_SDK_ISFIRST,
                                            "nofirst");
                                    EGSDKMgr.getInstance().setAutoLogin(true);
                                    EGSDKMgr.getInstance().setLastLoginType(0);

                                    // context is the host activity, so this closes the whole
                                    // dialog. The bind listener then gets login code 0 and the
                                    // returned user.
                                    context.finish();
                                    EGSDKMgr.getInstance()
                                            .notifyBindFinalResult(loginCode, user);
                                    UiUtil.showToast(
                                            context,
                                            context.getResources().getString(
                                                    context.getResources()
                                                            .getIdentifier(
                                                                    "eg_new_pay_banding_header",
                                                                    "string",
                                                                    context.getPackageName())));

                                    // Records a Facebook "complete registration" event with method
                                    // "EGAccount", only after a successful bind and login.
                                    AppEventsLogger logger = AppEventsLogger
                                            .newLogger(context);
                                    Bundle parameters = new Bundle();
                                    parameters.putString(
                                            "fb_registration_method",
                                            "EGAccount");
                                    logger.logEvent(
                                            "fb_mobile_complete_registration",
                                            parameters);
                                }
                            }
                        });
            } else {
                // A failed register never reaches the login, so the loading dialog is dismissed
                // and the code is shown as text here.
                UiUtil.dissmissLoading(context);

                UiUtil.showToast(context,
                        StateCodeUtil.getStringByCode(context, code));
            }
        }
    };

    private void initListeners() {
        EGUtil.log(TAG, "initListeners...");
        bandingBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The inputs are read at click time and kept in fields, because the register and
                // login callbacks need them after this method returns.
                pwd = pwdEt.getText().toString();
                account = accountEt.getText().toString();
                // checkRegisterPwd returns null when the account and password are acceptable, or
                // else an error message to show.
                String checkRegisterPwd = EGUtil.checkRegisterPwd(context,
                        account, pwd);
                if (checkRegisterPwd != null) {
                    UiUtil.showToast(context, checkRegisterPwd);
                } else {
                    // Only an explicit "no" tag blocks the request. A null tag, from a checkbox
                    // never clicked, counts as agreement.
                    if ("no".equals(selectIb.getTag())) {
                        UiUtil.showToast(
                                context,
                                res.getIdentifier(
                                        "eg_string_user_reg_not_checked_hint",
                                        "string", context.getPackageName()));

                    } else {
                        UiUtil.showLoading(
                                context,
                                res.getString(res
                                        .getIdentifier(
                                                "eg_string_user_login_loading",
                                                "string",
                                                context.getPackageName())));
                        // Only md5(pwd) goes to the register call. The result arrives in callback
                        // above.
                        NetWorkMgr.getInstance().doBindingRegister(account,
                                EGUtil.md5(pwd), callback);
                    }
                }
            }
        });

        // Both drawables are resolved once here, and the toggle listener below reuses them on
        // every click.
        final Drawable selected = res.getDrawable(res.getIdentifier(
                "eg_new_reg_fuwu_selected_gb", "drawable",
                context.getPackageName()));
        final Drawable unSelected = res.getDrawable(res.getIdentifier(
                "eg_new_reg_fuwu_unselected_gb", "drawable",
                context.getPackageName()));
        selectIb.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Any tag other than "yes", including the initial null, switches the box to "yes"
                // with the selected image. "yes" switches it back to "no".
                if ("yes".equals(selectIb.getTag())) {
                    selectIb.setTag("no");
                    selectIb.setBackground(unSelected);

                } else {
                    // 选择了
                    selectIb.setTag("yes");
                    selectIb.setBackground(selected);
                }

            }
        });
        serviceBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent serviceItent = new Intent(context,
                        DisclaimersNewActivity.class);
                context.startActivity(serviceItent);
            }
        });
        // Closing without binding finishes the activity and reports CODE_BIND_CANCEL with a null
        // user, so the bind listener still gets a result.
        closeBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mActivity.finish();
                EGSDKMgr.getInstance().notifyBindFinalResult(
                        EGSDKMgr.CODE_BIND_CANCEL, null);
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Listeners are attached here because the views they use are assigned in onCreateView,
        // which runs before onActivityCreated.
        initListeners();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // mActivity is used only by the close button. The layout and ids are resolved by name in
        // the host package through the res and context set in BaseFragment.onCreate.
        mActivity = getActivity();
        view = View
                .inflate(
                        context,
                        res.getIdentifier(
                                "eg_new_account_banding_eg_fragment_layout",
                                "layout", context.getPackageName()), null);
        // getIdentifier returns 0 for an unknown name, so a renamed id in the layout leaves its
        // field null until initListeners dereferences it.
        bandingBtn = (Button) view.findViewById(res.getIdentifier(
                "eg_new_pay_reg_or_banding_btn", "id", context.getPackageName()));
        serviceBtn = (Button) view.findViewById(res.getIdentifier(
                "eg_new_pay_reg_banding_service_btn", "id",
                context.getPackageName()));
        selectIb = (ImageView) view.findViewById(res.getIdentifier(
                "eg_new_pay_reg_banding_select_ib", "id",
                context.getPackageName()));
        pwdEt = (EditText) view.findViewById(res.getIdentifier(
                "eg_new_pay_reg_banding_input_pwd_et", "id",
                context.getPackageName()));
        accountEt = (EditText) view.findViewById(res.getIdentifier(
                "eg_new_pay_reg_banding_account_et", "id",
                context.getPackageName()));
        closeBtn = (ImageView) view.findViewById(res.getIdentifier(
                "eg_new_bind_eg_close_btn", "id", context.getPackageName()));
        return view;
    }
}
