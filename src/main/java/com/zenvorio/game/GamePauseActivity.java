/*
 * Shows a full-screen, untitled activity that closes itself once the screen is on and unlocked.
 * onResume and the ScreenObserver callbacks each test that condition and call FinishSelf with
 * their own delay. FinishSelf finishes only when this activity is on top, and only once, guarded
 * by m_HasFinish. The static INSTANCE_COUNT rises in onCreate and falls in onDestroy, so it counts
 * live instances. The observer is shut down when finishing starts and again in onDestroy, where
 * the null check turns the second call into a no-op.
 */
package com.zenvorio.game;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import java.util.List;

public class GamePauseActivity extends Activity implements ScreenObserver.ScreenStateListener {
    private ScreenObserver m_ScreenObserver;
    private Handler m_Handler = new Handler();
    /**
     * Set once a finish has been scheduled, so later callbacks do not post another. It stays false
     * when the top-activity check fails, which lets a later callback try again.
     */
    private boolean m_HasFinish = false;

    public static int INSTANCE_COUNT = 0;

    public GamePauseActivity() {}

    private void FinishSelf(int delayMillis)
    {
        if (m_HasFinish)
        {
            return;
        }
        if (isTopActivity(this))
        {
            m_HasFinish = true;
            ShutdownObServer();
            m_Handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, delayMillis);
        }
    }

    public static final boolean isScreenLocked(Context c) {
        KeyguardManager km = (KeyguardManager) c.getSystemService(Context.KEYGUARD_SERVICE);
        return km.inKeyguardRestrictedInputMode();
    }
    /**
     * Compares the top activity of the most recent task with this class's simple name by
     * substring, so any top class whose name contains GamePauseActivity counts as a match.
     */
    private boolean isTopActivity(Activity activity)
    {
        ActivityManager activityManager = (ActivityManager)getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(1);
        ActivityManager.RunningTaskInfo runningTaskInfo = runningTaskInfos.get(0);
        String cmpNameTemp = runningTaskInfo.topActivity.getClassName();
        Log.i("SnowCold", "TopActivity Name:" + cmpNameTemp);
        Log.i("SnowCold", "Activity Name:" + activity.getClass().getSimpleName());
        return cmpNameTemp.contains(activity.getClass().getSimpleName());
    }

    private void ShutdownObServer()
    {
        if (m_ScreenObserver != null)
        {
            m_ScreenObserver.shutdownObserver();
            m_ScreenObserver = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        INSTANCE_COUNT++;
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before any content is added to the window, which is why it
        // comes straight after super.onCreate.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        m_ScreenObserver = new ScreenObserver(this);
        m_ScreenObserver.startObserver(this);
    }

    @Override
    protected void onDestroy() {
        INSTANCE_COUNT--;
        ShutdownObServer();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        PowerManager powerManager = (PowerManager)getSystemService(POWER_SERVICE);
        // Closes after 100 ms only when the screen is on and not behind the keyguard; otherwise
        // the activity stays and waits for an observer callback.
        if (powerManager.isScreenOn() && !isScreenLocked(this))
        {
            // 屏幕点亮了，直接关闭即可
            Log.i("GamePauseActivity", "GamePauseActivity onResume Finish");
            FinishSelf(100);
        }
        else
        {
            Log.i("GamePauseActivity", "GamePauseActivity onResume Finish Failed, Screen:"+powerManager.isScreenOn()+" Locked:" + isScreenLocked(this));
        }
    }

    @Override
    public void onScreenOn()
    {
        if (!isScreenLocked(this))
        {
            Log.i("GamePauseActivity", "GamePauseActivity onScreenOn Finish");
            FinishSelf(10);
        }
        else
        {
            Log.i("GamePauseActivity", "GamePauseActivity onScreenOn Finish Failed, Screen: Locked:" + isScreenLocked(this));
        }
    }

    /**
     * Nothing to do here: the activity stays open while the screen is off.
     */
    @Override
    public void onScreenOff()
    {
    }

    @Override
    public void onUserPresent()
    {
        // 屏幕解锁
        PowerManager powerManager = (PowerManager)getSystemService(POWER_SERVICE);
        // The unlock event alone is not enough; the screen must also be on before the activity
        // finishes after 500 ms.
        if (powerManager.isScreenOn())
        {
            Log.i("GamePauseActivity", "GamePauseActivity onUserPresent Finish");
            FinishSelf(500);
        }
        else
        {
            Log.i("GamePauseActivity", "GamePauseActivity onUserPresent Finish Failed, Screen:"+powerManager.isScreenOn()+" Locked:" + isScreenLocked(this));
        }
    }
}
