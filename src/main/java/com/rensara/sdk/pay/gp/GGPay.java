/*
 * Runs Google Play in-app purchases for the SDK as one shared instance. init stores the key,
 * notify URL and result listener, and setupAndHandlePaid then builds the billing helper for a host
 * activity and starts its asynchronous setup. When setup succeeds, the owned items are queried;
 * that listener tells the host PayGooglePayActivity to start buying and sends any owned purchases
 * through handlePaid. pay launches the purchase flow, whose result must be forwarded through
 * handleActivityResult; the purchase listener then runs handlePaid on a worker thread and reports
 * a code to the listener. The flags mIsSetup, mIsProcessing and mIsDestroyed coordinate pay and
 * destroy with work already in flight.
 */
package com.rensara.sdk.pay.gp;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.rensara.sdk.mgr.NetWorkMgr;
import com.rensara.utils.UiUtil;

import java.util.List;

public class GGPay {
    /**
     * Static and set only by init, then read when setupAndHandlePaid creates the helper, so init
     * has to run first.
     */
    private static String base64EncodedPublicKey; // Google Play billing public key
    /**
     * Set by init; nothing in this class reads it.
     */
    public static String EG_GGPAY_NOTIFY_URL;
    Activity mActivity;
    /**
     * The host activity compares incoming request codes with this value before forwarding a
     * result.
     */
    public static final int RC_REQUEST = 10086;                 // (arbitrary) request code for the purchase flow
    /**
     * One lazily created instance serves every caller, so each setupAndHandlePaid call replaces
     * mActivity and mHelper.
     */
    private static GGPay mGGPay;
    private final static String TAG = "GGPay";
    IabHelper mHelper;
    /**
     * Set only when the server answers that the purchase should be consumed.
     */
    public Purchase mLastPurchase;

    private boolean mIsSetup = false;
    private boolean mIsDestroyed = false;
    /**
     * True while handlePaid runs; destroy checks it to put off disposing the helper, and
     * handlePaid finishes that disposal itself.
     */
    private boolean mIsProcessing = false;

    public interface GGPayListener {
        public int GGPAY_SUCCESS = 0;
        public int GGPAY_FAIL = -1;
        public int GGPAY_OWN = 1;

        /**
         * void
         *
         * @param code     0: success, -1: failed, 1: item already owned
         * @param isForced
         *                 true when reporting a previously owned purchase found in the inventory.
         */
        public void onResult(int code, boolean isForced);
    }

    private GGPayListener mGGPayListener;

    public static GGPay getInstance() {
        if (mGGPay == null) {
            mGGPay = new GGPay();
        }
        return mGGPay;
    }

    /**
     * Pay handler
     * @return false: Has error happened, true: no error, and has paid.
     */
    private boolean handlePaid(Purchase purchase) {
        // Starts false, so a null purchase or a missing helper returns false without contacting
        // the server.
        boolean needConsume = false;
        if (purchase != null && mHelper != null) {
            mIsProcessing = true;
            // A blocking server call, which is why both callers run handlePaid on a new thread.
            // Its answer decides whether the purchase is consumed and is what this method returns.
            needConsume = NetWorkMgr.getInstance().handleGGPayByServer(purchase);
            // Note: That is not an error even if will not enter function below.
            if (needConsume) {
                mLastPurchase = purchase;
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Consumption is posted to the UI thread and skipped if the helper is
                        // already busy with another operation.
                        if (!mHelper.getIsInProgress()) {
                            mHelper.consumeAsync(purchase, mConsumeFinishedListener); // start consuming
                        }
                    }
                });
            }
            // destroy came in while this was processing and left the dispose to be done here.
            if (mIsDestroyed) {
                mHelper.dispose();
                mHelper = null;
                Log.d(TAG, "handlePaid mHelper.dispose as destroyed");
            }
            mIsProcessing = false;
        }
        return needConsume;
    }



    public void checkOwnedProducts() {
        // Does nothing unless setup is done and no other helper operation is running.
        if (!mHelper.getIsInProgress() && mHelper.isSetupDone()) {
            mHelper.queryInventoryAsync(mGotInventoryListener);
        }
    }

    /**
     * While a pay result is being processed, only the flag is set and handlePaid disposes the
     * helper when it finishes.
     */
    public void destroy() {
        mIsDestroyed = true;
        if (mIsProcessing) {
            Log.d(TAG, "skip destroy when processing pay result");
        } else if (null != mHelper) {
            mHelper.dispose();
            mHelper = null;
        }
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns whether the helper recognised and handled the result.
        return mHelper.handleActivityResult(requestCode, resultCode, data);
    }

    public void init(String key, String url, GGPayListener listener) {
        base64EncodedPublicKey = key;
        EG_GGPAY_NOTIFY_URL = url;
        mGGPayListener = listener;
    }

    public void pay(final String goodsID, final String billNo) {
        // A busy helper or a failed setup each produce only a toast, and the purchase flow starts
        // only when neither applies. billNo is passed to the flow together with the goods id.
        if (mHelper.getIsInProgress()) {
            int inProgress = mActivity.getResources().getIdentifier("ggpay_in_progress", "string", mActivity.getPackageName());
            UiUtil.showToast(mActivity, mActivity.getString(inProgress));
        } else if (!mIsSetup) {
            int reason = mActivity.getResources().getIdentifier("ggpay_no_env", "string", mActivity.getPackageName());
            UiUtil.showToast(mActivity, mActivity.getString(reason));
        } else {
            try {
                mHelper.launchPurchaseFlow(mActivity, goodsID, RC_REQUEST, mPurchaseFinishedListener, billNo);
            } catch (Exception e) {

            }
        }
    }

    public void setupAndHandlePaid(Activity activity) {
        mActivity = activity;
        // Create the helper, passing it our context and the public key to verify signatures with
        mHelper = new IabHelper(mActivity, base64EncodedPublicKey);

        // enable debug logging (for a production application, you should set this to false).
        mHelper.enableDebugLogging(true);

        // The loading dialog stays up until setup fails or the inventory query succeeds.
        UiUtil.showLoading(mActivity, "Loading");
        // Start setup. This is asynchronous and the specified listener
        // will be called once setup completes.
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                Log.d(TAG, "Setup finished." + result.toString());

                // mIsSetup stays false on failure, so a later pay call shows the no-environment
                // toast.
                if (!result.isSuccess()) {
                    // Oh noes, there was a problem.
                    UiUtil.dissmissLoading(mActivity);
                    Log.d(TAG, "Problem setting up In-app Billing: " + result.toString());
                    String errorMessage = mActivity.getString(mActivity.getResources().getIdentifier("eg_string_gp_no_account_tip_message", "string", mActivity.getPackageName()));
                    UiUtil.showAlertDialog(mActivity, errorMessage);
                    return;
                }

                mIsSetup = true;
                checkOwnedProducts();
            }
        });
    }

    /**
     * Callback for when a purchase is finished
     */
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(final IabResult result, final Purchase purchase) {
            //开启子线程请求数据,会造成阻塞的事情全都放在这里去执行
            new Thread(new Runnable() {
                @Override
                public void run() {
                    boolean isSuccess = result.isSuccess();
                    // handlePaid runs even when the result failed, so any returned purchase still
                    // reaches the server. Success needs both a server answer to consume and a
                    // successful result; otherwise response 7 gives GGPAY_OWN and everything else
                    // gives GGPAY_FAIL.
                    if (handlePaid(purchase) && isSuccess) {
                        UiUtil.showToast(mActivity, mActivity.getString(mActivity.getResources().getIdentifier("ggpay_buy_ok", "string", mActivity.getPackageName())));
                        if (mGGPayListener != null) {
                            mGGPayListener.onResult(GGPayListener.GGPAY_SUCCESS, false);
                        }
                    } else if (result.getResponse() == 7) { // item already owned
                        UiUtil.showToast(mActivity, mActivity.getString(mActivity.getResources().getIdentifier("ggpay_buy_failed_own", "string", mActivity.getPackageName())));
                        if (mGGPayListener != null) {
                            mGGPayListener.onResult(GGPayListener.GGPAY_OWN, false);
                        }
                    } else {
                        UiUtil.showToast(mActivity, mActivity.getString(mActivity.getResources().getIdentifier("ggpay_buy_failed", "string", mActivity.getPackageName())));
                        if (mGGPayListener != null) {
                            mGGPayListener.onResult(GGPayListener.GGPAY_FAIL, false);
                        }
                    }
                }
            }).start();
        }

    };

    /**
     * Listener that's called when we finish querying the items and subscriptions we own
     */
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {

            // Have we been disposed of in the meantime? If so, quit.
            if (mHelper == null) return;

            // After a failure the host is not told to start buying.
            if (result.isFailure()) {
                Log.e(TAG, "Failed to query inventory: " + result);
                return;
            } else {
                //查询存货到了，说明已经连接上了Google Play
                UiUtil.dissmissLoading(mActivity);
                // Requires setupAndHandlePaid to have been given a PayGooglePayActivity, or this
                // cast throws.
                PayGooglePayActivity payGooglePayActivity = (PayGooglePayActivity) mActivity;
                payGooglePayActivity.startbuy();

                //开启处理未完成的订单
                List<String> ownedSkus = inventory.getAllOwnedSkus("inapp");
                // Each owned in-app item is handled on its own thread and reported as a forced
                // success whatever handlePaid returned.
                for (String sku : ownedSkus) {
                    final Purchase p = inventory.getPurchase(sku);
                    if (p != null) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                handlePaid(p);
                                if (mGGPayListener != null) {
                                    mGGPayListener.onResult(GGPayListener.GGPAY_SUCCESS, true);
                                }
                            }
                        }).start();
                    }
                }
            }
        }
    };

    /**
     * Only logs the outcome; listeners and flags are not touched.
     */
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener =
            new IabHelper.OnConsumeFinishedListener() {
                @Override
                public void onConsumeFinished(Purchase purchase, IabResult result) {
                    Log.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);

                    if (result.isSuccess()) {
                        Log.d(TAG, "---->  Consumption success");
                    } else {
                        Log.d(TAG, "Consumption fail");
                    }
                    Log.d(TAG, "End consumption flow.");
                }
            };
}
