/*
 * Turns the system's screen-on, screen-off and user-present broadcasts into calls on one listener.
 * startObserver stores the listener, registers the receiver on the given context and reports the
 * present state at once. shutdownObserver unregisters the receiver, so each shutdown must follow a
 * start on the same object.
 */
package com.zenvorio.game;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.PowerManager;

/**
 * Follows the screen-on, screen-off and user-present broadcasts; on start it reports the present
 * screen state once.
 */
public class ScreenObserver {
    private Context mContext;
    private ScreenStateListener mListener;

    /**
     * Calls mListener without a null check, which is safe only because the receiver is registered
     * after the listener is set.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_SCREEN_ON.equals(action)) {
                mListener.onScreenOn();
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                mListener.onScreenOff();
            } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
                mListener.onUserPresent();
            }
        }
    };

    public interface ScreenStateListener {
        void onScreenOn();

        void onScreenOff();

        void onUserPresent();
    }

    public ScreenObserver(Context context) {
        mContext = context;
    }

    public void startObserver(ScreenStateListener listener) {
        // Assigned before registerReceiver, so the first broadcast already finds a listener.
        mListener = listener;
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        mContext.registerReceiver(mReceiver, filter);
        PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
        // This gives a fresh listener a state to start from; a later broadcast may repeat the same
        // state.
        if (pm.isScreenOn()) {
            mListener.onScreenOn();
        } else {
            mListener.onScreenOff();
        }
    }

    public void shutdownObserver() {
        // Android throws IllegalArgumentException for a receiver that isn't registered, so calling
        // this without a start, or calling it twice, fails.
        mContext.unregisterReceiver(mReceiver);
    }
}
