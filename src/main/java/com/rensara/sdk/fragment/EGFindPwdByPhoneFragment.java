/*
 * Runs the first half of phone-based password recovery. Send validates the phone number and
 * account and requests a verification code. Next validates them again, plus the entered code, and
 * asks the server to check it. When the check succeeds, the phone and code from that click go to
 * EGPhoneChangePwdFragment through its static setter, and the dialog switches to that screen to
 * set the new password.
 */
package com.rensara.sdk.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;

import com.rensara.sdk.activity.NewMainDialogActivity;
import com.rensara.sdk.mgr.NetWorkMgr;
import com.rensara.utils.EGUtil;
import com.rensara.utils.StateCodeUtil;
import com.rensara.utils.UiUtil;

public class EGFindPwdByPhoneFragment extends BaseFragment {
    private EditText accountEt, phoneEt, codeEt;
    private View sendBtn, nextBtn;
    private ImageButton backBtn;
    /**
     * Written by check() and by the next click, then read in checkCallback after the request
     * returns, so they hold the values that were actually sent.
     */
    private String phone, code;

    /**
     * Only reports whether the code was sent; it changes no screen, so the user stays here to type
     * the code.
     */
    private NetWorkMgr.EGNetCallBack sendCallback = new NetWorkMgr.EGNetCallBack() {
        @Override
        public void onResult(int state, NetWorkMgr.NetworkResult result) {
            UiUtil.dissmissLoading(context);
            if (state == 0) {
                UiUtil.showToast(context, res.getIdentifier("eg_new_string_code_sent",
                        "string", context.getPackageName()));
            } else {
                UiUtil.showToast(context, StateCodeUtil.getStringByCode(context, state));
            }
        }
    };

    private NetWorkMgr.EGNetCallBack checkCallback = new NetWorkMgr.EGNetCallBack() {
        @Override
        public void onResult(int state, NetWorkMgr.NetworkResult result) {
            UiUtil.dissmissLoading(context);
            if (state != 0) {
                UiUtil.showToast(context, StateCodeUtil.getStringByCode(context, state));
                return;
            }
            // Must run before the next screen is created, because EGPhoneChangePwdFragment keeps
            // these in static fields and sends them with the new password.
            EGPhoneChangePwdFragment.setPhoneCode(phone, code);
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    NewMainDialogActivity.getInstance().createFragmentForDialog("PhoneChangePwd");
                }
            });
        }
    };

    /**
     * Returns null when the inputs pass EGUtil's check and an error message otherwise. As a side
     * effect it stores the trimmed phone number used by the request and the callbacks.
     */
    private String check() {
        phone = phoneEt.getText().toString().trim();
        return EGUtil.checkPhoneNumberAndAccount(context, phone, accountEt.getText().toString().trim());
    }

    private void showLoading() {
        UiUtil.showLoading(context, res.getString(res.getIdentifier(
                "eg_string_user_login_loading", "string", context.getPackageName())));
    }

    private void initListeners() {
        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String msg = check();
                if (msg != null) {
                    UiUtil.showToast(context, msg);
                } else {
                    showLoading();
                    NetWorkMgr.getInstance().doSendYZM(accountEt.getText().toString().trim(),
                            phone, "1", sendCallback);
                }
            }
        });
        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String msg = check();
                code = codeEt.getText().toString().trim();
                // The empty-code message is set only when check() passed, so a phone or account
                // error is always shown in preference to it.
                if (msg == null && TextUtils.isEmpty(code)) {
                    msg = res.getString(res.getIdentifier("eg_new_string_code_empty",
                            "string", context.getPackageName()));
                }
                if (msg != null) {
                    UiUtil.showToast(context, msg);
                } else {
                    showLoading();
                    NetWorkMgr.getInstance().doCheckYZM(phone, code, "1", checkCallback);
                }
            }
        });
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NewMainDialogActivity.getInstance().goBack();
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
        View view = View.inflate(context, res.getIdentifier("eg_new_findpwd_phone_fragment_layout",
                "layout", context.getPackageName()), null);
        accountEt = (EditText) find(view, "eg_new_findpwd_phone_account_et");
        phoneEt = (EditText) find(view, "eg_new_findpwd_phone_number_et");
        codeEt = (EditText) find(view, "eg_new_findpwd_phone_code_et");
        sendBtn = find(view, "eg_new_findpwd_phone_send_btn");
        nextBtn = find(view, "eg_new_findpwd_phone_next_btn");
        backBtn = (ImageButton) find(view, "eg_new_findpwd_phone_back_img");
        setBackImage(backBtn);
        return view;
    }
}
