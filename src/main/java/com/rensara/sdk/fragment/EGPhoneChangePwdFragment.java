/*
 * Sets a new password at the end of phone recovery. The phone number and verified code arrive
 * beforehand through the static setPhoneCode, so they outlive any single fragment instance.
 * Confirm checks the new and repeated passwords with EGUtil, then sends the MD5 of the new
 * password with that phone and code. On success it toasts and opens the login screen; any non-zero
 * code becomes a toast and keeps the screen open.
 */
package com.rensara.sdk.fragment;

import android.os.Bundle;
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

public class EGPhoneChangePwdFragment extends BaseFragment {
    /**
     * Static and shared by all instances. They stay null until setPhoneCode runs and keep the last
     * values set until it is called again.
     */
    private static String phone, code;
    private EditText newEt, againEt;
    private View confirmBtn;
    private ImageButton backBtn;

    /** The phone number and the checked code the new password is set with. */
    public static void setPhoneCode(String phoneNumber, String yzmCode) {
        phone = phoneNumber;
        code = yzmCode;
    }

    private NetWorkMgr.EGNetCallBack callback = new NetWorkMgr.EGNetCallBack() {
        @Override
        public void onResult(int state, NetWorkMgr.NetworkResult result) {
            UiUtil.dissmissLoading(context);
            if (state != 0) {
                UiUtil.showToast(context, StateCodeUtil.getStringByCode(context, state));
                return;
            }
            UiUtil.showToast(context, res.getIdentifier("eg_new_string_pwd_changed",
                    "string", context.getPackageName()));
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Passes an extra true to createFragmentForDialog, unlike the plain "Login"
                    // switch made from the register screen.
                    NewMainDialogActivity.getInstance().createFragmentForDialog("Login", true);
                }
            });
        }
    };

    private void initListeners() {
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String newPass = newEt.getText().toString().trim();
                // checkChangePwd returns null when the pair is acceptable and a message otherwise;
                // only the first value is kept for sending.
                String msg = EGUtil.checkChangePwd(context, newPass, againEt.getText().toString().trim());
                if (msg != null) {
                    UiUtil.showToast(context, msg);
                } else {
                    UiUtil.showLoading(context, res.getString(res.getIdentifier(
                            "eg_string_user_login_loading", "string", context.getPackageName())));
                    // Only the MD5 of the password is sent here; phone and code are whatever
                    // setPhoneCode last stored.
                    NetWorkMgr.getInstance().doPhoneChgPwd(EGUtil.md5(newPass), phone, code, callback);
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
        View view = View.inflate(context, res.getIdentifier("eg_new_phone_chgpwd_fragment_layout",
                "layout", context.getPackageName()), null);
        newEt = (EditText) find(view, "eg_new_phone_chgpwd_new_et");
        againEt = (EditText) find(view, "eg_new_phone_chgpwd_again_et");
        confirmBtn = find(view, "eg_new_phone_chgpwd_btn");
        backBtn = (ImageButton) find(view, "eg_new_phone_chgpwd_back_img");
        setBackImage(backBtn);
        return view;
    }
}
