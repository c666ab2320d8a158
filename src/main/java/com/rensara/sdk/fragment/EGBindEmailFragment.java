/*
 * Lets the user bind an email to the signed-in account. The bind button rejects an empty field,
 * shows a loading dialog and sends the address. The callback then either toasts the error code, or
 * marks the shared user info as email-bound, closes the activity and reports the result. The close
 * button ends the flow with a cancel result and no user. Listeners are attached in
 * onActivityCreated, which relies on onCreateView having already filled the view fields.
 */
package com.rensara.sdk.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.rensara.sdk.api.EGSDK;
import com.rensara.sdk.api.EGSDKImpl;
import com.rensara.sdk.mgr.EGSDKMgr;
import com.rensara.sdk.mgr.NetWorkMgr;
import com.rensara.utils.StateCodeUtil;
import com.rensara.utils.UiUtil;

public class EGBindEmailFragment extends BaseFragment {
    private EditText emailEt;
    private View bindBtn, closeBtn;

    /**
     * Every path first dismisses the loading dialog that the bind click opened. Code 0 is success;
     * any other code becomes a toast and the screen stays open for another try.
     */
    private NetWorkMgr.EGNetCallBack callback = new NetWorkMgr.EGNetCallBack() {
        @Override
        public void onResult(int code, NetWorkMgr.NetworkResult result) {
            UiUtil.dissmissLoading(context);
            if (code != 0) {
                UiUtil.showToast(context, StateCodeUtil.getStringByCode(context, code));
                return;
            }
            EGSDK.UserInfo user = EGSDKImpl.getInstance().getUserInfo();
            // Mutates the object held by EGSDKImpl, so later readers of getUserInfo see the bound
            // flag without a refetch; the same object is passed on below.
            user.emailBound = true;
            UiUtil.showToast(context, res.getIdentifier("eg_new_string_email_bound",
                    "string", context.getPackageName()));
            context.finish();
            EGSDKMgr.getInstance().notifyBindFinalResult(EGSDKMgr.CODE_BIND_EMAIL_SUCCESS, user);
        }
    };

    private void initListeners() {
        bindBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed, so an input of only spaces counts as empty and is rejected before any
                // request is made.
                String email = emailEt.getText().toString().trim();
                if (TextUtils.isEmpty(email)) {
                    UiUtil.showToast(context, res.getIdentifier("eg_new_string_email_empty",
                            "string", context.getPackageName()));
                    return;
                }
                UiUtil.showLoading(context, res.getString(res.getIdentifier(
                        "eg_string_user_login_loading", "string", context.getPackageName())));
                NetWorkMgr.getInstance().doBindingEmail(email, callback);
            }
        });
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.finish();
                EGSDKMgr.getInstance().notifyBindFinalResult(EGSDKMgr.CODE_BIND_CANCEL, null);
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
        View view = View.inflate(context, res.getIdentifier("eg_new_bind_email_fragment_layout",
                "layout", context.getPackageName()), null);
        emailEt = (EditText) find(view, "eg_new_bind_email_et");
        bindBtn = find(view, "eg_new_bind_email_btn");
        closeBtn = find(view, "eg_new_bind_email_close_btn");
        return view;
    }
}
