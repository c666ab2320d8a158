/*
 * JavaScript bridge for a web view page: the @JavascriptInterface methods act on the hosting
 * Activity and on shared EGSDKMgr state (mPayInfo, mUserInfo, payment type). Recharge results go
 * through resultRecharge. On success outside "center" payment mode, it fetches the point balance
 * and picks a payment screen by comparing that balance with the pending cost. In "center" mode it
 * instead rewinds and reloads the Center web view.
 */
package com.rensara.sdk.mgr;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.Resources;
import android.webkit.JavascriptInterface;

import com.rensara.sdk.activity.Center;
import com.rensara.sdk.api.EGSDKImpl;
import com.rensara.utils.EGUtil;
import com.rensara.utils.UiUtil;

import java.util.HashMap;

public class EGCenterPlugin {
	
	private static String TAG = "EGCenterPlugin";
	
	private Activity mActivity;
	public EGCenterPlugin(Activity activity) {
		mActivity = activity;
	}
	
	/**
	 * Creates the pay-info map on demand so the provider id can be stored before any other pay
	 * info exists.
	 */
	public void setPaySDKProviderId(String providerId){
		if (EGSDKMgr.getInstance().mPayInfo == null){
			EGSDKMgr.getInstance().mPayInfo = new HashMap<String, String>();
		}
		
		EGSDKMgr.getInstance().mPayInfo.put("PaySDK-ProviderId", providerId);
	}
	
	/**
	 * True only when the payment type is exactly "center"; a null type gives false.
	 */
	public boolean isWhere(){
		String payType = EGSDKMgr.getInstance().getPaymentType();
		return "center".equals(payType);
	}
	
	public interface RechargeCallBack {
		public void onRechargeResult(int result);
	}
	@JavascriptInterface
	public void cancel(){
		mActivity.finish();
	}
	@JavascriptInterface
	public String getToken(){
		return  EGSDKMgr.getInstance().mUserInfo.token;
	}
	@JavascriptInterface
	public void logout(){
		// The page's activity is closed before the SDK logout runs.
		mActivity.finish();
		EGSDKImpl.getInstance().logOut();
		
	}
	@JavascriptInterface
	public void toCopy(String EGnumber){
		 ClipboardManager clipboard = 
		            (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE); 
		clipboard.setText(EGnumber.trim());
		// The message is looked up by resource name at runtime through getIdentifier and appended
		// to the copied text.
		String str = mActivity.getResources().getString(mActivity.getResources().getIdentifier("eg_ucenter_tocope_success", "string", mActivity.getPackageName())) ;
		UiUtil.showToast(mActivity, EGnumber+" "+str);
	}
	@JavascriptInterface
	public void SuccessRecharge(int code){
		
		resultRecharge(code);
	}
	
	public void resultRecharge(int code){
		
		// Code 0 is treated as success; any other value only shows the failure toast.
		if (code == 0){
			String show = mActivity.getResources().getString(mActivity.getResources().getIdentifier("eg_new_pay_center_plugin", "string", mActivity.getPackageName())) ;
			UiUtil.showToast(mActivity, show);
			if (isWhere() == false) {
				Resources res = mActivity.getResources();
				String loadTxt = res.getString(res.getIdentifier("eg_string_user_login_loading", "string", mActivity.getPackageName()));
				UiUtil.showLoading(mActivity, loadTxt);
				NetWorkMgr.getInstance().doRequestEGPoint(new NetWorkMgr.EGNetCallBack() {
					@Override
					public void onResult(int errCode, NetWorkMgr.NetworkResult result) {
						EGUtil.log(TAG, result.result);
						UiUtil.dissmissLoading(mActivity);
						// The activity is closed before either the error toast or the next payment
						// screen is shown.
						mActivity.finish();
						if (errCode != 0){
							UiUtil.showToast(mActivity, errCode + mActivity.getResources().getString(mActivity.getResources().getIdentifier("eg_string_pay_err_eg_get_fail", "string", mActivity.getPackageName())));
							return;
						}
						
						NetWorkMgr.egpoint = result.result;
						// For a balance of "50" and a pending cost of "80", 80 > 50 leads to
						// showChoosePayway; a cost of "50" counts as enough and opens the
						// enough-points screen.
						int egpoint = Integer.valueOf(result.result);
						
						int cost = Integer.valueOf(EGSDKMgr.getInstance().mPayInfo.get("egpoint"));
						if (cost > egpoint){
							EGSDKMgr.getInstance().showChoosePayway(EGSDKMgr.getInstance().mPayInfo, EGSDKMgr.getInstance().mPayCallback);
						}else{
							EGSDKMgr.getInstance().showEGPointEnoughPayway(EGSDKMgr.getInstance().mPayInfo, EGSDKMgr.getInstance().mPayCallback);
						}
					}
				});
			}else{
				if(mActivity instanceof Center){
					Center tmp = (Center)mActivity;
					// Pops the whole web history so the reload starts from the first page loaded.
					while (tmp.canGoBack()) {
						tmp.webViewGoBack();
					}
					tmp.webViewReload();
				}
			}
		}else{
			UiUtil.showToast(mActivity, mActivity.getResources().getString(mActivity.getResources().getIdentifier("eg_string_pay_err_eg_fortume_order", "string", mActivity.getPackageName())));
		}
	}
}
