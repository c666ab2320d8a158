package com.rensara.sdk.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.rensara.sdk.api.EGSDK;
import com.rensara.sdk.api.EGSDKImpl;
import com.rensara.sdk.mgr.EGCenterPlugin;
import com.rensara.sdk.mgr.EGSDKMgr;
import com.rensara.utils.EGUtil;
import com.rensara.utils.EGWebChromeClient;
import com.rensara.utils.UiUtil;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.TimeZone;

/**
 * 会员中心
 */
@SuppressLint({ "NewApi", "SetJavaScriptEnabled" })
public class Center extends BaseActivity{
	private static Boolean isFirst = true;
	
	private String[] indexArray = new String[]
			{
					 "/user"
					,"/user/visitor"
					,"/index.php/user"
					,"/user/index"
					,"/index.php/user/index"
			};
	private Center mInstance;
	private ImageButton backBtn;
	private RelativeLayout header;
	private ImageButton closeBtn;
	private WebView mWebView;
	private ProgressBar pb;
	public ValueCallback<Uri> mUploadMessage;
	public ValueCallback<Uri[]> uploadMessage;
	private static final String TAG = "Center";

	public static final int REQUEST_SELECT_FILE = 100;
	public final static int FILECHOOSER_RESULTCODE = 1;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(getResources().getIdentifier("eg_new_center", "layout", getPackageName()));
		
		mInstance = this;

		backBtn = (ImageButton)findViewById(getResources().getIdentifier("eg_new_center_back_img","id",getPackageName()));
		header = (RelativeLayout)findViewById(getResources().getIdentifier("eg_new_center_header","id",getPackageName()));
		closeBtn = (ImageButton)findViewById(getResources().getIdentifier("eg_new_center_close_img","id",getPackageName()));
		
		initListener();
		
		mWebView = (WebView)findViewById(getResources().getIdentifier("eg_new_center_webview","id",getPackageName()));
		pb = (ProgressBar)findViewById(getResources().getIdentifier("eg_new_center_progress","id",getPackageName()));
		
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setSupportZoom(true);
		mWebView.getSettings().setBuiltInZoomControls(true);
	 	mWebView.getSettings().setDomStorageEnabled(true);
		mWebView.getSettings().setAppCacheMaxSize(2 * 1024 * 1024);
        String appCachePath = getApplicationContext().getCacheDir().getAbsolutePath();
	    mWebView.getSettings().setAppCachePath(appCachePath);
	    mWebView.getSettings().setAllowFileAccess(true);
	    mWebView.getSettings().setAppCacheEnabled(true);
	    mWebView.addJavascriptInterface(new EGCenterPlugin(mInstance), "eg_user");
	    String tzStr = TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT);
		EGSDK.UserInfo mUserInfo = EGSDKMgr.getInstance().mUserInfo;
		EGSDKImpl impl = EGSDKImpl.getInstance();
		if(mUserInfo != null) {
			String url = "https://egcenter.rensara.com/index.php/user?uid=" + mUserInfo.longUid
					+ "&token=" + mUserInfo.token 
					+ "&device_id=" + EGUtil.getDeviceId(this)
					+ "&app_id=" + impl.getAppId()
					+ "&pay_phone_pattern=" + EGUtil.getLocalInfo()
					+ "&app_platform_id=" + impl.CHANNEL_ID
					+ "&lang=" + EGUtil.getLanguage(this)
					+ "&os=android"
					+ "&displayName=" + tzStr
					+ "&isCenter=yes"
                    + "&show_header=1";
			// the token is masked so it never reaches the log
			EGUtil.log(TAG, "Center-------->" + url.replaceAll("token=[^&]*", "token=***"));
			EGSDKMgr.getInstance().setPaymentType("center");
			mWebView.setWebChromeClient(new EGWebChromeClient(this, FILECHOOSER_RESULTCODE, REQUEST_SELECT_FILE));
			mWebView.setWebViewClient(new EGWebViewClient(pb));
			mWebView.loadUrl(url);
		}else {
			finish();
		}
		
	}
	
	private void initListener() {
		backBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mWebView.canGoBack()) {
					mWebView.goBack();
				}else {
					mInstance.finish();
				}
				
			}
		});
		closeBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mInstance != null){
					mInstance.finish();
				}
			}
		});
	}
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
	}
	private class EGWebViewClient extends WebViewClient {
		
		private ProgressBar mProgressBar = null;
		public EGWebViewClient(ProgressBar pb) {
			mProgressBar = pb;
		}
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if(url.contains("alipays://") || !url.startsWith("https://egcenter.rensara.com/")) {
            	 try {
                     //parse url and hand it to alipay, or another site's page to the browser, away from the eg_user bridge
            		 Intent intent = new Intent( );
                     intent.setAction(Intent.ACTION_VIEW);    
                     Uri content_url = Uri.parse(url);   
                     intent.setData(content_url);  
                     startActivity(intent);
             } catch (Exception e) {
                 
             }
             } else {
            	 view.loadUrl(url);
            }
            
            return true;
		}
		public void onPageFinished(WebView view, String url) {
			if (mProgressBar.getVisibility() != View.GONE) {
				mProgressBar.setVisibility(View.GONE);
			}
			Log.i(TAG, "onPageFinished");
			if(isDirect(url)) {
				isCenterIndex();
			}else {
				isCenterOtherPage();
			}
		}
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			mProgressBar.setVisibility(View.VISIBLE);
			EGUtil.log(TAG, "center url==" + url);
			if (url.contains("egcenter.rensara.com")) {
				header.setVisibility(View.GONE);
			} else {
				header.setVisibility(View.VISIBLE);
			}
		};
         
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			handler.cancel();
		}
	}
	private void isCenterIndex() {
		isFirst = true;
		Log.i(TAG, "isCenterIndex");
	}
	private void isCenterOtherPage() {
		isFirst = false;
		Log.i(TAG, "isCenterOtherPage");
	}
	
	private boolean isDirect(String url) {
		try {
			URL c = new URL(url);
			String path = c.getPath();
			for(String param : indexArray) {
				if(param.equals(path)) {
					return true;
				}
			}
			
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		Log.i(TAG, "isDirect");
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && !isFirst) {
			mWebView.goBack();
			return true;
		}else if(keyCode == KeyEvent.KEYCODE_BACK && isFirst) {
			mInstance.finish();
			return true;
		}
		return super.onKeyDown(keyCode,event);
	}
	public boolean canGoBack() {
		return mWebView.canGoBack();
	}
	public void webViewGoBack() {
		mWebView.goBack();
	}

	public void webViewReload() {
		mWebView.reload();
	}

	/**
	 * Delivers the file chooser result to the pending upload callback
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && requestCode == REQUEST_SELECT_FILE) {
				if (uploadMessage == null) return;
				uploadMessage.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
				uploadMessage = null;
			}else if(requestCode == FILECHOOSER_RESULTCODE) {
				if (null == mUploadMessage) return;
				Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();
				mUploadMessage.onReceiveValue(result);
				mUploadMessage = null;

			}else{

				UiUtil.showToast(this, getResources().getString(getResources().getIdentifier("eg_string_file_upload_falie","string",getPackageName())));
			}
	}
}
