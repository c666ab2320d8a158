// Stand-in for the Unity engine's player view (the engine is not available here): a plain view,
// and UnitySendMessage logs each message to the game scripts under the tag "Unity".
package com.unity3d.player;

import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {
    public UnityPlayer(Context context) {
        super(context);
    }

    public View getView() {
        return this;
    }

    public void configurationChanged(Configuration newConfig) {
        requestLayout();
    }

    public static void UnitySendMessage(String gameObject, String method, String arg) {
        Log.i("Unity", gameObject + "." + method + " " + arg);
    }
}
