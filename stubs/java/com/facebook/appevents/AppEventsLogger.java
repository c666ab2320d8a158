// Stand-in for the Facebook SDK's app event logger (the service can't be reached here): logs each
// event under the tag "AppEventsLogger" as "<event> <value or parameters>".
package com.facebook.appevents;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.Map;
import java.util.TreeMap;

public class AppEventsLogger {
    private static final String TAG = "AppEventsLogger";

    private AppEventsLogger() {
    }

    public static void activateApp(Application application) {
        Log.i(TAG, "activateApp " + application.getPackageName());
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    /**
     * Events are only written to the Android log in this stub; the Facebook SDK batches them and
     * sends them to Facebook.
     */
    public void logEvent(String eventName) {
        Log.i(TAG, eventName);
    }

    public void logEvent(String eventName, Bundle parameters) {
        Map<String, Object> values = new TreeMap<>();
        for (String key : parameters.keySet()) {
            values.put(key, parameters.get(key));
        }
        Log.i(TAG, eventName + " " + values);
    }

    public void logEvent(String eventName, double valueToSum) {
        Log.i(TAG, eventName + " " + valueToSum);
    }

    public void logPurchase(BigDecimal amount, Currency currency) {
        Log.i(TAG, "fb_mobile_purchase " + amount.toPlainString() + " " + currency.getCurrencyCode());
    }
}
