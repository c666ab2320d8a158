// Stand-in for AppsFlyer's tracker (the attribution service is not served here): keeps what it is
// given and logs each call under the tag "AppsFlyer".
package com.appsflyer;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

/**
 * Only keeps the app id, key and listeners and logs each call; unlike AppsFlyer, it sends nothing
 * and never calls the registered listeners.
 */
public class AppsFlyerLib {
    private static final String TAG = "AppsFlyer";
    private static AppsFlyerLib instance;
    private String appId;
    private String devKey;
    private AppsFlyerConversionListener conversionListener;
    private AppsFlyerInAppPurchaseValidatorListener validatorListener;

    public static AppsFlyerLib getInstance() {
        if (instance == null) {
            instance = new AppsFlyerLib();
        }
        return instance;
    }

    public void setAppId(String id) {
        appId = id;
        Log.i(TAG, "setAppId " + id);
    }

    public void startTracking(Application application, String key) {
        devKey = key;
        Log.i(TAG, "startTracking " + application.getPackageName() + " " + appId + " " + key);
    }

    public void registerConversionListener(Context context, AppsFlyerConversionListener listener) {
        conversionListener = listener;
        Log.i(TAG, "registerConversionListener");
    }

    public void registerValidatorListener(Context context,
            AppsFlyerInAppPurchaseValidatorListener listener) {
        validatorListener = listener;
        Log.i(TAG, "registerValidatorListener");
    }

    public void trackEvent(Context context, String eventName, Map<String, Object> values) {
        Log.i(TAG, "trackEvent " + eventName + " " + new TreeMap<String, Object>(values));
    }
}
