/*
 * Registers a new account and then logs straight into it. Register validates the account and
 * password, requires the agreement box, and sends the MD5 of the password. On success,
 * registerCallback logs in with the same credentials. loginCallback then saves the account
 * locally, marks the SDK as past its first run and hands the user to EGSDKMgr. The agreement state
 * lives in the select view's tag as "yes" or "no"; other buttons open the service terms or switch
 * the dialog to login.
 */
package com.rensara.sdk.fragment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.rensara.sdk.activity.DisclaimersNewActivity;
import com.rensara.sdk.activity.NewMainDialogActivity;
import com.rensara.sdk.api.EGSDK;
import com.rensara.sdk.api.EGSDKImpl;
import com.rensara.sdk.mgr.AccountMgr;
import com.rensara.sdk.mgr.EGSDKMgr;
import com.rensara.sdk.mgr.NetWorkMgr;
import com.rensara.utils.EGPreference;
import com.rensara.utils.EGUtil;
import com.rensara.utils.StateCodeUtil;
import com.rensara.utils.UiUtil;

public class EGRegisterFragment extends BaseFragment {
    private EditText accountEt, pwdEt;
    private View selectIb, serviceBtn, regBtn, loginBtn;
    /**
     * Captured at click time and reused by both callbacks, so the login and the saved account
     * match what was registered.
     */
    private String account, pwd;

    /**
     * Second step. The loading dialog opened by the register click is dismissed here, or in
     * registerCallback when registration fails.
     */
    private EGSDK.LoginCallback loginCallback = new EGSDK.LoginCallback() {
        @Override
        public void onLoginResult(int code, EGSDK.UserInfo info) {
            UiUtil.dissmissLoading(context);
            if (code != 0) {
                UiUtil.showToast(context, StateCodeUtil.getStringByCode(context, code));
                return;
            }
            // Stores MD5 of password+account before MD5 of password, the reverse of the order
            // doLogin received them. For account "ab" and password "x", that is md5("xab") then
            // md5("x").
            AccountMgr.getInstance().addDefault(new AccountMgr.Account(account,
                    EGUtil.md5(pwd + account), EGUtil.md5(pwd), "0"));
            EGSDKMgr.getInstance().setLastLoginType(0);
            EGSDKMgr.getInstance().setAutoLogin(true);
            EGPreference.saveString(EGSDKImpl.getInstance().getContext(),
                    EGPreference.EG_SDK_ISFIRST, "nofirst");
            // finish() is requested before onUiLoginDone, so the result is delivered while this
            // activity is already closing.
            context.finish();
            EGSDKMgr.getInstance().onUiLoginDone(code, info);
        }
    };

    private EGSDK.LoginCallback registerCallback = new EGSDK.LoginCallback() {
        @Override
        public void onLoginResult(int code, EGSDK.UserInfo info) {
            if (code == 0) {
                NetWorkMgr.getInstance().doLogin(account, EGUtil.md5(pwd),
                        EGUtil.md5(pwd + account), "0", loginCallback);
            } else {
                UiUtil.dissmissLoading(context);
                UiUtil.showToast(context, StateCodeUtil.getStringByCode(context, code));
            }
        }
    };

    private void initListeners() {
        regBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                account = accountEt.getText().toString().trim();
                pwd = pwdEt.getText().toString().trim();
                String msg = EGUtil.checkRegisterPwd(context, account, pwd);
                if (msg != null) {
                    UiUtil.showToast(context, msg);
                } else if ("no".equals(selectIb.getTag())) {
                    UiUtil.showToast(context, res.getIdentifier(
                            "eg_string_user_reg_not_checked_hint", "string", context.getPackageName()));
                } else {
                    UiUtil.showLoading(context, res.getString(res.getIdentifier(
                            "eg_string_user_login_loading", "string", context.getPackageName())));
                    NetWorkMgr.getInstance().doRegister(account, EGUtil.md5(pwd), registerCallback);
                }
            }
        });
        // Both drawables are loaded once here and reused on every toggle.
        final Drawable selected = res.getDrawable(res.getIdentifier(
                "eg_new_reg_fuwu_selected_gb", "drawable", context.getPackageName()));
        final Drawable unSelected = res.getDrawable(res.getIdentifier(
                "eg_new_reg_fuwu_unselected_gb", "drawable", context.getPackageName()));
        selectIb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any tag other than "yes", including none, counts as unchecked, so the first
                // click on an untagged view selects it.
                boolean checked = "yes".equals(selectIb.getTag());
                selectIb.setTag(checked ? "no" : "yes");
                selectIb.setBackground(checked ? unSelected : selected);
            }
        });
        serviceBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(context, DisclaimersNewActivity.class));
            }
        });
        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NewMainDialogActivity.getInstance().createFragmentForDialog("Login");
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initListeners();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = View.inflate(context, res.getIdentifier("eg_new_register_fragment_layout",
                "layout", context.getPackageName()), null);
        accountEt = (EditText) find(view, "eg_new_reg_account_et");
        pwdEt = (EditText) find(view, "eg_new_reg_pwd_et");
        selectIb = find(view, "eg_new_reg_select_ib");
        serviceBtn = find(view, "eg_new_reg_service_btn");
        regBtn = find(view, "eg_new_reg_btn");
        loginBtn = find(view, "eg_new_reg_back_login_btn");
        return view;
    }
}
