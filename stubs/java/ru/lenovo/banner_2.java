// Stand-in for the ad banner the launcher calls (the ad service is not available here): logs the
// calling activity's class name under the tag "Banner".
package ru.lenovo;

import android.app.Activity;
import android.util.Log;

public class banner_2 {
    public static void lenovo(Activity activity) {
        Log.i("Banner", activity.getClass().getName());
    }
}
