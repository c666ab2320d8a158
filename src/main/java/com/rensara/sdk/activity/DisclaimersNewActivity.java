package com.rensara.sdk.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.rensara.sdk.mgr.EGCenterPlugin;
import com.rensara.utils.EGUtil;

@SuppressLint({ "NewApi", "SetJavaScriptEnabled" })
public class DisclaimersNewActivity extends BaseActivity {
	private static String TAG = "DisclaimersNewActivity";
	private DisclaimersNewActivity mInstance;
	private WebView mWebView;
	private ProgressBar pb;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getResources().getIdentifier("eg_new_user_disclaimers","layout",getPackageName()));
		mInstance = this;
		initViews();
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setSupportZoom(true);
		mWebView.getSettings().setBuiltInZoomControls(true);
		mWebView.setWebViewClient(new EGWebViewClient(pb));
		String url ="https://egcenter.rensara.com/index.php/html?lang=" + EGUtil.getLanguage(this);
		EGUtil.log(TAG, TAG + "-------->" + url);
		mWebView.addJavascriptInterface(new EGCenterPlugin(mInstance), "eg_user");
		mWebView.loadUrl(url);
	}
	
	private void initViews() {
		mWebView = (WebView)findViewById(getResources().getIdentifier("eg_new_service_webview","id",getPackageName()));
		pb = (ProgressBar)findViewById(getResources().getIdentifier("eg_new_service_progress","id",getPackageName()));
	}
	
	private class EGWebViewClient extends WebViewClient {
		
		private ProgressBar mProgressBar = null;
		public EGWebViewClient(ProgressBar pb) {
			mProgressBar = pb;
		}
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (url.startsWith("https://egcenter.rensara.com/")) {
				view.loadUrl(url);
			} else {
				// another site's page opens in the browser, away from the eg_user bridge
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				} catch (Exception e) {
				}
			}
            return true;
		}
		public void onPageFinished(WebView view, String url) {
			if (mProgressBar.getVisibility() != View.GONE) {
				mProgressBar.setVisibility(View.GONE);
			}
		}
		
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			mProgressBar.setVisibility(View.VISIBLE);
		};
          
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			handler.cancel();
		}
	}
	
}
