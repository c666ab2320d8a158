/*
 * Launches the game activity and clears a stale game dll after an app update. onCreate compares
 * the installed versionCode with the one stored in the "Zenvorio" preferences and, when it rose,
 * deletes Assembly-CSharp.dll from the directory MonoJavaHelper reports, records the new version,
 * then starts BaseGameActivity. On later resumes the "zenvorio_restart" preference decides whether
 * to launch the game again or finish this activity.
 */
package com.zenvorio.game;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import java.io.File;

import ru.lenovo.banner_2;

public class StartActivity extends Activity {
private static final String TAG = "ZenvorioStartActivity";
//---------------------------------------------------------------------------
private boolean m_IsFirstResume = true;
//---------------------------------------------------------------------------
private Handler m_Handler = new Handler();
//---------------------------------------------------------------------------
private void DeleteOldDll() {
    MonoJavaHelper.SetApplication(StartActivity.this.getApplication());
    String sDllPath = MonoJavaHelper.GetGameDllDirPath(this) + "Assembly-CSharp.dll";
    File mDll = new File(sDllPath);
    if (mDll.exists())
    {
        if (mDll.delete())
        {
            Log.i(TAG, "Delete Dll Finish...");
        }
        else
        {
            Log.i(TAG, "Delete Dll Failed...");
            // A failed delete is only reported; FirstStartCheck still stores the new version
            // afterwards, so the delete is not retried on the next launch.
            Toast.makeText(StartActivity.this, "Out Dll Delete Failed", Toast.LENGTH_LONG).show();
        }
    }
    else
    {
        Log.i(TAG, "No Dll Find...");
    }

}
//---------------------------------------------------------------------------
private void FirstStartCheck() {
    // MODE_MULTI_PROCESS is requested only from API 11 on, letting a reread pick up values another
    // process wrote.
    SharedPreferences sp = getSharedPreferences("Zenvorio", Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
    int nOldVersion = sp.getInt("zenvorio_start_version", 0);
    int nVersionCode = 0;
    try {
        // If the lookup fails, nVersionCode stays 0, which never exceeds the default stored value
        // of 0, so nothing is deleted.
        nVersionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
    } catch (PackageManager.NameNotFoundException e) {
        e.printStackTrace();
    }
    Log.i(TAG, "Current Version:" + nVersionCode);
    // A newer install invalidates the previously extracted game dll
    if (nVersionCode > nOldVersion) {
        DeleteOldDll();
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("zenvorio_start_version", nVersionCode);
        // commit writes synchronously, so the version is saved before the game activity starts.
        editor.commit();
    }

}
//---------------------------------------------------------------------------
public void RestartGameActivity() {
}
//---------------------------------------------------------------------------
private void StartGameActivity(String tag) {
    Log.i("StartActivity"," StartGameActivity:"+tag);
    String packageName = this.getPackageName();
    String className = "com.zenvorio.game.BaseGameActivity";
    ComponentName cn = new ComponentName(packageName, className);
    Intent intent = new Intent();
    intent.setComponent(cn);
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
            Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED |
            Intent.FLAG_ACTIVITY_NO_ANIMATION);
    startActivity(intent);
    // Together with FLAG_ACTIVITY_NO_ANIMATION this suppresses the transition animation.
    overridePendingTransition(0, 0);
}
//---------------------------------------------------------------------------
private void StartPlaySplash() {
    int resID = this.getResources().getIdentifier("splash_channel_img_layout", "layout", getPackageName());
    setContentView(resID);
    // The game starts one second after the splash layout appears, posted through m_Handler.
    m_Handler.postDelayed(new Runnable() {
        @Override
        public void run() {
            StartGameActivity("Splash");
        }
    }, 1000);
}
@Override
protected void onCreate(Bundle savedInstanceState) {
    
    banner_2.lenovo(this);
    // Window features must be requested before any content is set.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    super.onCreate(savedInstanceState);
    FirstStartCheck();
    StartGameActivity("OnCreate!!!");
}

@Override
protected void onPause() {
    super.onPause();
}

@Override
protected void onResume() {
    super.onResume();
    if (m_IsFirstResume) {
        Log.i(TAG, "");
        m_IsFirstResume = false;
        
    } else {
        // "zenvorio_restart" defaults to false, so without that flag a later resume finishes this
        // activity.
        SharedPreferences sp = getSharedPreferences("Zenvorio", Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
        boolean bIsRestart = sp.getBoolean("zenvorio_restart", false);
        if (bIsRestart) {
            StartGameActivity("OnResume!!!");
        } else {
            StartActivity.this.finish();
        }
    }

}
//---------------------------------------------------------------------------
}
