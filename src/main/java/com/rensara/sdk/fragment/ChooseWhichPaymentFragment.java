/*
 * Lets the user choose how to pay for the order kept in EGSDKMgr.mPayInfo. EG pay either opens the
 * "Banding" fragment, when the user has no account, or requests the EG point balance and then
 * calls getServerPrice("yes"). Google pay closes the screen and passes the stored pay info and
 * callback to payGG. The helpers isJudge and setDatas read the order price from the same shared
 * map and write copies of it under other keys.
 */
package com.rensara.sdk.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import com.rensara.sdk.activity.NewMainDialogActivity;
import com.rensara.sdk.api.EGSDK;
import com.rensara.sdk.api.EGSDKImpl;
import com.rensara.sdk.mgr.EGSDKMgr;
import com.rensara.sdk.mgr.NetWorkMgr;
import com.rensara.utils.EGUtil;
import com.rensara.utils.StateCodeUtil;
import com.rensara.utils.UiUtil;

import java.text.DecimalFormat;
import java.util.Map;

public class ChooseWhichPaymentFragment extends BaseFragment {
    private static String TAG = ChooseWhichPaymentFragment.class
            .getSimpleName();

    private Button egPay, googlePay;
    private View view;
    private ImageButton backBtn;

    private void initListeners() {
        egPay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                EGUtil.log(TAG, TAG + "thirdpay ----> eg pay");
                EGSDK.UserInfo user = EGSDKImpl.getInstance().getUserInfo();
                // Only a user object with a null account is sent to binding. A null user goes on
                // to the point request.
                if (user != null && user.account == null) {
                    NewMainDialogActivity.getInstance().createFragmentForDialog(
                            "Banding");
                } else {
                    UiUtil.showLoading(
                            context,
                            res.getString(res.getIdentifier(
                                    "eg_string_user_login_loading", "string",
                                    context.getPackageName())));
                    // The balance request's result arrives in callback below, which dismisses this
                    // loading dialog.
                    NetWorkMgr.getInstance().doRequestEGPoint(callback);
                }
            }
        });
        googlePay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ChooseWhichPaymentFragment.this.getActivity().finish();
                EGUtil.log(TAG, TAG + "thirdpay ----> google pay");
                EGSDKMgr mMgr = EGSDKMgr.getInstance();
                // The stored pay info and callback are passed through unchanged to the Google
                // payment path.
                EGSDKImpl.getInstance().payGG(mMgr.mPayInfo, mMgr.mPayCallback);
                context.finish();
            }
        });
        backBtn.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                context.finish();
            }
        });
    }

    /**
     * On code 0 the flow moves on to getServerPrice("yes"). Any other code is shown as a message
     * and the screen stays open.
     */
    private NetWorkMgr.EGNetCallBack callback = new NetWorkMgr.EGNetCallBack() {

        @Override
        public void onResult(int code, NetWorkMgr.NetworkResult result) {
            UiUtil.dissmissLoading(context);
            if (code == 0) {
                EGSDKImpl.getInstance().getServerPrice("yes");
            } else {
                UiUtil.showToast(context,
                        StateCodeUtil.getStringByCode(context, code));
            }

        }
    };

    private void isJudge() {
        // Reads the balance that NetWorkMgr holds as a string. Both values go through
        // Integer.valueOf, so a missing or non-numeric value throws NumberFormatException.
        String egpoing = NetWorkMgr.getInstance().egpoint;
        int payPoint = Integer.valueOf(EGSDKMgr.getInstance().mPayInfo
                .get("price"));
        EGSDKMgr.getInstance().mPayInfo.put("egpoint", payPoint + "");
        // 开始判断
        if (payPoint > Integer.valueOf(egpoing)) {// 积分不足，需要充值
            NewMainDialogActivity.getInstance().createFragmentForDialog(
                    "Recharge");
        } else {// 积分充足，不需要去充值
            NewMainDialogActivity.getInstance().createFragmentForDialog(
                    "EGPointEnoughPay");
        }
    }

    private void setDatas() {
        Map<String, String> payInfo = EGSDKMgr.getInstance().mPayInfo;
        String price = payInfo.get("price");
        // "+++" becomes the price divided by 100 with two decimals, and "---" becomes the raw
        // price. For example, price "1999" fills in "19.99" and "1999".
        String payTips = res
                .getString(res
                        .getIdentifier(
                                "eg_new_pay_choose_orderId_number",
                                "string", context.getPackageName()))
                .replace("+++",
                        new DecimalFormat("######0.00")
                                .format(Integer.valueOf(price) / 100.0))
                .replace("---", price + "");
        payInfo.put("payPoint", price);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Listeners are attached after onCreateView has assigned the buttons.
        initListeners();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The layout and all three buttons are resolved by name through the res and context cached
        // in BaseFragment.onCreate.
        view = View.inflate(
                context,
                res.getIdentifier("eg_new_pay_choose_fragment_layout", "layout",
                        context.getPackageName()), null);
        egPay = (Button) view.findViewById(res.getIdentifier(
                "eg_new_choose_payment_egpay_btn", "id",
                context.getPackageName()));
        googlePay = (Button) view.findViewById(res.getIdentifier(
                "eg_new_choose_payment_google_pay_btn", "id",
                context.getPackageName()));
        backBtn = (ImageButton) view.findViewById(res.getIdentifier(
                "eg_new_pay_choose_back_img", "id",
                context.getPackageName()));
        return view;
    }
}
