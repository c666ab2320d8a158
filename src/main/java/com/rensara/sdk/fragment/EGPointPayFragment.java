/*
 * Pays with the account's point balance after the user enters a password. Pay first fetches an
 * order id and, on success, spends points for that order using the MD5 of the password; one
 * loading dialog covers both requests. Success toasts, reports CODE_PAY_SUCCESS and closes the
 * activity, while close reports CODE_PAY_CANCEL. The cost comes from EGSDKMgr's pay info and the
 * balance from NetWorkMgr's static field, both read when the view is built.
 */
package com.rensara.sdk.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.rensara.sdk.mgr.EGSDKMgr;
import com.rensara.sdk.mgr.NetWorkMgr;
import com.rensara.utils.EGUtil;
import com.rensara.utils.StateCodeUtil;
import com.rensara.utils.UiUtil;

public class EGPointPayFragment extends BaseFragment {
    private TextView costTv, balanceTv;
    private EditText pwdEt;
    private View payBtn, closeBtn;
    /**
     * Stored at click time because orderCallback reads it after the first request returns.
     */
    private String pwd;

    private NetWorkMgr.EGNetCallBack payCallback = new NetWorkMgr.EGNetCallBack() {
        @Override
        public void onResult(int code, NetWorkMgr.NetworkResult result) {
            UiUtil.dissmissLoading(context);
            if (code != 0) {
                UiUtil.showToast(context, StateCodeUtil.getStringByCode(context, code));
                return;
            }
            UiUtil.showToast(context, res.getIdentifier("ggpay_buy_ok", "string", context.getPackageName()));
            // Reported before finish(), the reverse of the close button's order.
            EGSDKMgr.getInstance().notifyPayFinalResult(EGSDKMgr.CODE_PAY_SUCCESS);
            context.finish();
        }
    };

    /**
     * First step. On code 0 the loading dialog stays up and result.result becomes the order id for
     * the second request. On failure the dialog is closed here, since payCallback will not run.
     */
    private NetWorkMgr.EGNetCallBack orderCallback = new NetWorkMgr.EGNetCallBack() {
        @Override
        public void onResult(int code, NetWorkMgr.NetworkResult result) {
            if (code == 0) {
                NetWorkMgr.getInstance().doResumeEGPoint(result.result, EGUtil.md5(pwd), payCallback);
            } else {
                UiUtil.dissmissLoading(context);
                UiUtil.showToast(context, StateCodeUtil.getStringByCode(context, code));
            }
        }
    };

    private void initListeners() {
        payBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pwd = pwdEt.getText().toString().trim();
                if (TextUtils.isEmpty(pwd)) {
                    UiUtil.showToast(context, res.getIdentifier("eg_string_user_hint_pwd_empty",
                            "string", context.getPackageName()));
                    return;
                }
                UiUtil.showLoading(context, res.getString(res.getIdentifier(
                        "eg_string_user_login_loading", "string", context.getPackageName())));
                NetWorkMgr.getInstance().doGetPurchaseOrderId("2", orderCallback);
            }
        });
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.finish();
                EGSDKMgr.getInstance().notifyPayFinalResult(EGSDKMgr.CODE_PAY_CANCEL);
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
        View view = View.inflate(context, res.getIdentifier("eg_new_pay_egpoint_fragment_layout",
                "layout", context.getPackageName()), null);
        costTv = (TextView) find(view, "eg_new_pay_egpoint_cost_tv");
        balanceTv = (TextView) find(view, "eg_new_pay_egpoint_balance_tv");
        pwdEt = (EditText) find(view, "eg_new_pay_egpoint_pwd_et");
        payBtn = find(view, "eg_new_pay_egpoint_pay_btn");
        closeBtn = find(view, "eg_new_pay_egpoint_close_btn");
        // Formatted once here, so a change in pay info or balance after the view is built does not
        // show.
        costTv.setText(res.getString(res.getIdentifier("eg_new_string_egpoint_cost", "string",
                context.getPackageName()), EGSDKMgr.getInstance().mPayInfo.get("egpoint")));
        balanceTv.setText(res.getString(res.getIdentifier("eg_new_string_egpoint_balance", "string",
                context.getPackageName()), NetWorkMgr.egpoint));
        return view;
    }
}
