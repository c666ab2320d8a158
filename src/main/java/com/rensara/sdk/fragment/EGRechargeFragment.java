/*
 * Shows the point cost and current balance and offers two exits. Recharge opens H5PayActivity and
 * closes this activity without reporting any pay result. Close shuts it and reports
 * CODE_PAY_CANCEL. Listeners are set in onActivityCreated, once onCreateView has bound both
 * buttons.
 */
package com.rensara.sdk.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rensara.sdk.activity.H5PayActivity;
import com.rensara.sdk.mgr.EGSDKMgr;
import com.rensara.sdk.mgr.NetWorkMgr;

public class EGRechargeFragment extends BaseFragment {
    private View rechargeBtn, closeBtn;

    private void initListeners() {
        rechargeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // the recharge page reopens the pay dialog itself once the recharge is done
                context.startActivity(new Intent(context, H5PayActivity.class));
                // No notifyPayFinalResult is sent on this path, so the pay result is still open
                // when this activity ends.
                context.finish();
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
        View view = View.inflate(context, res.getIdentifier("eg_new_pay_recharge_fragment_layout",
                "layout", context.getPackageName()), null);
        // Kept local since both texts are set once here and never touched again.
        TextView costTv = (TextView) find(view, "eg_new_pay_recharge_cost_tv");
        TextView balanceTv = (TextView) find(view, "eg_new_pay_recharge_balance_tv");
        rechargeBtn = find(view, "eg_new_pay_recharge_btn");
        closeBtn = find(view, "eg_new_pay_recharge_close_btn");
        costTv.setText(res.getString(res.getIdentifier("eg_new_string_egpoint_cost", "string",
                context.getPackageName()), EGSDKMgr.getInstance().mPayInfo.get("egpoint")));
        balanceTv.setText(res.getString(res.getIdentifier("eg_new_string_egpoint_balance", "string",
                context.getPackageName()), NetWorkMgr.egpoint));
        return view;
    }
}
