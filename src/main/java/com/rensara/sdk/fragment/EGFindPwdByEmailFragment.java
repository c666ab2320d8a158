/*
 * Asks for an account and an email to recover a password by email. Submit checks the account first
 * and the email second, toasting only the first empty one, then shows a loading dialog and sends
 * both. On code 0 it toasts and steps back in NewMainDialogActivity; on any other code it toasts
 * the mapped message and stays. The phone button switches the dialog to the phone-based recovery
 * screen, and the back image steps back. Listeners are set in onActivityCreated, after
 * onCreateView has bound the fields.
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
import com.rensara.utils.StateCodeUtil;
import com.rensara.utils.UiUtil;

public class EGFindPwdByEmailFragment extends BaseFragment {
    private EditText accountEt, emailEt;
    private View submitBtn, phoneBtn;
    private ImageButton backBtn;

    /**
     * Runs when the recovery request finishes; the loading dialog is dismissed on both outcomes
     * before anything else.
     */
    private NetWorkMgr.EGNetCallBack callback = new NetWorkMgr.EGNetCallBack() {
        @Override
        public void onResult(int code, NetWorkMgr.NetworkResult result) {
            UiUtil.dissmissLoading(context);
            if (code != 0) {
                UiUtil.showToast(context, StateCodeUtil.getStringByCode(context, code));
                return;
            }
            UiUtil.showToast(context, res.getIdentifier("eg_new_string_email_pwd_sent",
                    "string", context.getPackageName()));
            // runOnUiThread runs the step at once when already on the main thread and posts it
            // there otherwise, so goBack always reaches the dialog activity from the main thread.
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    NewMainDialogActivity.getInstance().goBack();
                }
            });
        }
    };

    private void initListeners() {
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String account = accountEt.getText().toString().trim();
                String email = emailEt.getText().toString().trim();
                // Both values are trimmed. For example, account "  " with any email gives the
                // account toast and sends no request.
                if (TextUtils.isEmpty(account)) {
                    UiUtil.showToast(context, res.getIdentifier("eg_new_string_phone_chgpwd_account",
                            "string", context.getPackageName()));
                } else if (TextUtils.isEmpty(email)) {
                    UiUtil.showToast(context, res.getIdentifier("eg_new_string_email_empty",
                            "string", context.getPackageName()));
                } else {
                    UiUtil.showLoading(context, res.getString(res.getIdentifier(
                            "eg_string_user_login_loading", "string", context.getPackageName())));
                    NetWorkMgr.getInstance().doChgPwdByEmail(account, email, callback);
                }
            }
        });
        phoneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches by the tag name "Phone"; nothing typed on this screen is passed along.
                NewMainDialogActivity.getInstance().createFragmentForDialog("Phone");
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
        View view = View.inflate(context, res.getIdentifier("eg_new_findpwd_email_fragment_layout",
                "layout", context.getPackageName()), null);
        accountEt = (EditText) find(view, "eg_new_findpwd_email_account_et");
        emailEt = (EditText) find(view, "eg_new_findpwd_email_et");
        submitBtn = find(view, "eg_new_findpwd_email_btn");
        phoneBtn = find(view, "eg_new_findpwd_email_phone_btn");
        backBtn = (ImageButton) find(view, "eg_new_findpwd_email_back_img");
        setBackImage(backBtn);
        return view;
    }
}
