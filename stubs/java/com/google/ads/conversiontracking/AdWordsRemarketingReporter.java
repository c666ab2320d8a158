// Stand-in for the AdWords remarketing reporter (the ad service can't be reached here): logs each
// report under the tag "AdWords", parameters sorted by key.
package com.google.ads.conversiontracking;

import android.content.Context;
import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

public class AdWordsRemarketingReporter {
    public static void reportWithConversionId(Context context, String conversionId,
            Map<String, Object> params) {
        Log.i("AdWords", "remarketing " + conversionId + " " + new TreeMap<String, Object>(params));
    }
}
