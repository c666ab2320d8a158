// Stand-in for the AdWords conversion reporter (the ad service can't be reached here): logs each
// report under the tag "AdWords".
package com.google.ads.conversiontracking;

import android.content.Context;
import android.util.Log;

public class AdWordsConversionReporter {
    public static void reportWithConversionId(Context context, String conversionId, String label,
            String value, boolean repeatable) {
        Log.i("AdWords", "conversion " + conversionId + " " + label + " " + value + " " + repeatable);
    }
}
