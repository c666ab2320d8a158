/*
 * Acts as a launch trampoline. On creation it checks the running tasks and starts BaseGameActivity
 * only when needStartApp allows it. It then finishes itself in every case.
 */
package com.zenvorio.game;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import java.util.List;

public class ProxyPlayerActivity extends Activity
{
    // The game is started only if this app's task holds just this activity (or no task of the app is found)
    private boolean needStartApp()
    {
        boolean needStart = true;
        // Scans up to 1024 running tasks in the order returned. The first task whose base activity
        // belongs to this package decides the answer, so later tasks of the app are never checked.
        List<ActivityManager.RunningTaskInfo> runningTasks = ((ActivityManager)this.getSystemService(ACTIVITY_SERVICE)).getRunningTasks(1024);
        if(!runningTasks.isEmpty())
        {
            String packageName = this.getPackageName();
            int i = 0;

            for(int size = runningTasks.size(); i < size; ++i)
            {
                ActivityManager.RunningTaskInfo info = runningTasks.get(i);
                if(packageName.equals(info.baseActivity.getPackageName()))
                {
                    // A count of 1 means that task holds a single activity, this one, so the game
                    // is not already stacked there.
                    return info.numActivities == 1 && needStart;
                }
            }
        }

        return needStart;
    }

    public void onConfigurationChanged(Configuration configuration)
    {
        super.onConfigurationChanged(null);
    }

    protected void onCreate(Bundle bundle)
    {
        Log.i("SDKManager", "ProxyPlayerActivity Stop " + System.currentTimeMillis());
        super.onCreate(bundle);
        if(this.needStartApp())
        {
            Intent intent = new Intent(this, BaseGameActivity.class);
            this.startActivity(intent);
        }

        // Runs whether or not the game was started, so this activity never stays on the back
        // stack.
        this.finish();
    }
}
