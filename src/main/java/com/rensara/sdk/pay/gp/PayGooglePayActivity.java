/*
 * Runs one Google Play purchase from start to end. On create it shows a loading dialog and asks
 * the server for an order id; on success the id goes into the shared pay info and GGPay is set up
 * with this activity. Once GGPay has queried the inventory it calls startbuy, which buys the
 * stored goods id using the order id. GGPay's result is turned into a final pay code, and the
 * screen finishes.
 */
package com.rensara.sdk.pay.gp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.rensara.sdk.activity.BaseActivity;
import com.rensara.sdk.api.EGSDKImpl;
import com.rensara.sdk.mgr.EGSDKMgr;
import com.rensara.sdk.mgr.NetWorkMgr;
import com.rensara.utils.EGUtil;
import com.rensara.utils.PayConfig;
import com.rensara.utils.UiUtil;

import java.util.Map;

public class PayGooglePayActivity extends BaseActivity {
    private static final String TAG = "PayGooglePayActivity";
    private Activity mActivity = null;

    private NetWorkMgr.EGNetCallBack callback = new NetWorkMgr.EGNetCallBack() {

        @Override
        public void onResult(int code, NetWorkMgr.NetworkResult result) {
            // Code 0 means success, and result.result carries the order id that startbuy later
            // reads.
            if (code == 0) {
                EGSDKMgr.getInstance().mPayInfo.put("OrderId", result.result);
                UiUtil.dissmissLoading(mActivity);
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // GGPay setup and its dialogs are created from the UI thread.
                        googlePay();
                    }
                });
            } else {
                // On failure no purchase starts: the pay fails and this screen closes.
                UiUtil.dissmissLoading(mActivity);
                EGSDKMgr.getInstance().notifyPayFinalResult(EGSDKMgr.CODE_PAY_FAIL);
                mActivity.finish();
            }
        }

    };

    private void googlePay() {
        // A key from the SDK params wins; otherwise the built-in public key is used.
        String googleKey = EGUtil.getParam(EGSDKImpl.getInstance().getContext(), "googleKey", PayConfig.GOOGLE_PUBLIC_KEY);
        GGPay.getInstance().init(googleKey, PayConfig.GOOGLE_EG_NOTIFY, mGGPayListener);
        GGPay.getInstance().setupAndHandlePaid(mActivity);
    }

    private GGPay.GGPayListener mGGPayListener = new GGPay.GGPayListener() {

        @Override
        public void onResult(int code, boolean isForced) {
            // A forced success, from replaying an owned purchase, sends no final code, but the
            // activity still finishes below. GGPAY_OWN is reported as a cancel.
            if (code == GGPay.GGPayListener.GGPAY_SUCCESS && !isForced) {
                EGSDKMgr.getInstance().notifyPayFinalResult(EGSDKMgr.CODE_PAY_SUCCESS);
            } else if (code == GGPay.GGPayListener.GGPAY_FAIL) {
                EGSDKMgr.getInstance().notifyPayFinalResult(EGSDKMgr.CODE_PAY_FAIL);
            } else if (code == GGPay.GGPayListener.GGPAY_OWN) {
                EGSDKMgr.getInstance().notifyPayFinalResult(EGSDKMgr.CODE_PAY_CANCEL);
            }
            mActivity.finish();
        }

    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only purchase-flow results go to GGPay.
        if (GGPay.RC_REQUEST == requestCode) {
            GGPay.getInstance().handleActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;


        UiUtil.showLoading(mActivity, mActivity.getResources().getString(
                mActivity.getResources().getIdentifier("eg_string_user_login_loading",
                        "string", getPackageName())));
        NetWorkMgr.getInstance().doGetPurchaseOrderId("1", callback);
    }

    @Override
    public void onDestroy() {
       super.onDestroy();
    }

    public void startbuy(){
        Map<String, String> payInfo = EGSDKMgr.getInstance().mPayInfo;
        final String productId = payInfo.get("goodsId");
        final String payDescription = payInfo.get("OrderId");
        // Without both the goods id and the order id no purchase is launched.
        if (payDescription == null || productId == null) {
            return;
        }
        // Called from GGPay's inventory listener, so the launch is posted to the UI thread.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                EGUtil.log(TAG, "payDescription..." + payDescription);
                GGPay.getInstance().pay(productId, payDescription);
            }
        });
    }

}
