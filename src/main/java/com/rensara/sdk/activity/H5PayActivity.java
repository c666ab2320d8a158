/*
 * Loads the payment page in a WebView, built from the logged-in user's id, token, device, app,
 * channel and language. The page's JavaScript can call EGCenterPlugin under the name "eg_user".
 * EGWebViewClient keeps pay-center links inside the view and hands every other link, and any
 * alipays link, to an outside app. It also shows the native header only for pages from other
 * hosts. The header back button walks the WebView history, while the close button and the hardware
 * back key finish the activity.
 */
package com.rensara.sdk.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.SslErrorHandler;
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

/**
 * 充值Dialog
 */
@SuppressLint({ "NewApi", "SetJavaScriptEnabled" })
public class H5PayActivity extends BaseActivity
{
    private static String TAG = "H5PayActivity";
    private WebView mWebView;
    private ProgressBar pb;

    // Holds this activity so that the plugin and onKeyDown can use it; it is set in onCreate
    // before either needs it.
    private H5PayActivity mInstance;
    private RelativeLayout h5Header;
    private ImageButton backBtn;
    private ImageButton closeBtn;

    private void initListener()
    {
        // The back button leaves the activity only when the WebView has no history left to go back
        // through.
        backBtn.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                if (mWebView.canGoBack())
                {
                    mWebView.goBack();
                } else
                {
                    H5PayActivity.this.finish();
                }
            }
        });
        closeBtn.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                H5PayActivity.this.finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // This must run before setContentView, because Android refuses window features once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Layouts and views are looked up by name at run time with getIdentifier, which returns 0
        // when the name is missing from the host app's resources.
        setContentView(getResources().getIdentifier("eg_new_h5pay", "layout", getPackageName()));

        h5Header = (RelativeLayout) findViewById(getResources().getIdentifier("eg_new_h5_header", "id", getPackageName()));
        backBtn = (ImageButton) findViewById(getResources().getIdentifier("eg_new_h5_back_img", "id", getPackageName()));
        closeBtn = (ImageButton) findViewById(getResources().getIdentifier("eg_new_h5_close_img", "id", getPackageName()));

        mInstance = this;
        // Listeners are attached before mWebView is assigned; that works only because mWebView is
        // read when a button is clicked, not when the listener is set.
        initListener();
        mWebView = (WebView) findViewById(getResources().getIdentifier("eg_new_h5pay_webview", "id", getPackageName()));
        pb = (ProgressBar) findViewById(getResources().getIdentifier("eg_new_h5pay_progress", "id", getPackageName()));
        mWebView.getSettings().setJavaScriptEnabled(true); // 支持js
        mWebView.getSettings().setSupportZoom(true);
        mWebView.getSettings().setBuiltInZoomControls(true);// 支持缩放
        mWebView.getSettings().setDomStorageEnabled(true);// 开启 DOM storage API 功能
        // 1024 * 1024 * 8 = 8388608 bytes, an 8 MiB limit for the application cache.
        mWebView.getSettings().setAppCacheMaxSize(1024 * 1024 * 8);// 缓存大小
        String appCachePath = getApplicationContext().getCacheDir().getAbsolutePath();
        mWebView.getSettings().setAppCachePath(appCachePath);
        mWebView.getSettings().setAllowFileAccess(true); // 可以读取文件缓存
        mWebView.getSettings().setAppCacheEnabled(true); // 开启缓存
        // The bridge is registered before loadUrl, so the first page can already call the plugin.
        mWebView.addJavascriptInterface(
            new EGCenterPlugin(mInstance), "eg_user");

        // This needs a logged-in user: if getUserInfo returns null, reading longUid throws here.
        EGSDK.UserInfo mUserInfo = EGSDKMgr.getInstance().getUserInfo();
        String uid = mUserInfo.longUid;
        String token = mUserInfo.token;
        String deviceId = EGUtil.getDeviceId(this);
        String appId = EGSDKImpl.getInstance().getAppId();
        String local_info = EGUtil.getLocalInfo();
        String chanel = EGSDKImpl.getInstance().CHANNEL_ID;
        String lang = EGUtil.getLanguage(this);
        String os = "android";
        String isCenter = "no";
        String siteHeaderFooter = "&show_header=1";
        // The values are joined as they are, with no URL encoding, and the fixed "&show_header=1"
        // suffix is appended last.
        String webUrl = "https://paycenter.gamevendor.example/index.php/recharge/index?" + "uid=" + uid + "&token=" + token + "&device_id=" + deviceId + "&app_id=" + appId + "&pay_phone_pattern=" + local_info + "&app_platform_id=" + chanel + "&lang=" + lang + "&os=" + os + "&isCenter=" + isCenter + siteHeaderFooter;
        EGSDKMgr.getInstance().setPaymentType("h5");
        // the query carries the login token, so only the base address is logged
        EGUtil.log(TAG, "webUrl = " + webUrl.substring(0, webUrl.indexOf('?')));
        // The client is installed before loadUrl so that the first page's start and finish events
        // reach it.
        mWebView.setWebViewClient(
            new EGWebViewClient(pb));
        mWebView.loadUrl(webUrl);
    }

    private class EGWebViewClient extends WebViewClient
    {
        private ProgressBar mProgressBar = null;

        public EGWebViewClient(ProgressBar pb)
        {
            mProgressBar = pb;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            // alipay links and other sites' pages open outside, away from the eg_user bridge
            if (url.contains("alipays://") || !url.startsWith("https://paycenter.gamevendor.example/"))
            {
                try
                {
                    // If no app can handle the link, the exception is swallowed and the current
                    // page stays as it is.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    H5PayActivity.this.startActivity(intent);
                } catch (Exception e)
                {
                    // no app available to open the link
                }
            } else
            {
                view.loadUrl(url);
            }
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon)
        {
            // The spinner is shown on every page start and hidden again in onPageFinished.
            mProgressBar.setVisibility(View.VISIBLE);
            // The match is a substring test anywhere in the URL. Pages from other hosts therefore
            // keep the native back and close header visible.
            if (url.contains("paycenter.gamevendor.example"))
            {
                h5Header.setVisibility(View.GONE);
            }
            else{
                h5Header.setVisibility(View.VISIBLE);
            }
        }
        @Override
        public void onPageFinished(WebView view, String url)
        {
            if (mProgressBar.getVisibility() != View.GONE)
            {
                mProgressBar.setVisibility(View.GONE);
            }
        }

        /**
         * This only delegates to the default handling; no page or message is shown on a load
         * error.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
        {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)
        {
            // Cancelling stops the load, so a page with a certificate error is never shown.
            handler.cancel(); // do not proceed on ssl error
        }
        
    }

    // Unlike the header back button, the hardware back key ignores the WebView history and closes
    // the page at once.
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            mInstance.finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
