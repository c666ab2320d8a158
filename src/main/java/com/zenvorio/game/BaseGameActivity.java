/*
 * Hosts a Unity player activity and forwards its lifecycle callbacks, activity results, new
 * intents and configuration changes to a process-wide SDKManager singleton that onCreate stores in
 * a static field. Creation also hands the game DLL directory to native code from the jni-helper
 * library, keeps the screen on and starts a ScreenObserver. The observer's screen-off and
 * screen-on callbacks, together with onPause, decide when to open GamePauseActivity over the game.
 * On each configuration change the Unity view is reset to the screen size captured at the first
 * resume, and resume and stop record whether this activity is alive in shared preferences.
 */
package com.zenvorio.game;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerNativeActivity;

import java.lang.reflect.Field;
import java.util.List;

public class BaseGameActivity extends UnityPlayerNativeActivity implements ScreenObserver.ScreenStateListener {
    private static final String TAG = "BaseGameActivity";

    /**
     * Static, so it outlives this instance; getSdkManager returns null until the first onCreate
     * assigns it, and every forwarded callback relies on that assignment having happened.
     */
    private static SDKManager s_SDKManager;
    
    private ScreenObserver m_ScreenObserver;
    
    private Handler m_Handler = new Handler();
    /**
     * Counts onCreate calls across all instances in the process and is never decremented, so any
     * second creation logs the error, even after the first instance was destroyed.
     */
    static private int s_ActivityCreateCount = 0;
    
    /**
     * Screen size in pixels, captured once on the first onResume; -1 means not yet captured.
     */
    private int m_ScreenDefaultWidth = -1;
    private int m_ScreenDefaultHeight = -1;
    
    private boolean m_NeedPostConfigurationChanged = false;

    /**
     * Pending-pause state: -1 after the screen turns on, 1 after it then turns off while the pause
     * screen is still owed, and 0 once that screen has been opened or before any screen-on event.
     */
    private int m_ScreenOffCount = 0;
    
    /**
     * Writes the captured default size straight into the Unity view's layout params, then passes
     * the new configuration to the player. If this runs before the first onResume, both values are
     * still -1, which as a layout size equals MATCH_PARENT.
     */
    private void ConfigureUnityPlayerView(Configuration newConfig) {
    	Log.i(TAG,"Try ConfigureUnityPlayerView.");
		UnityPlayer unity_player = GetUnityPlayer();
		if (unity_player == null) {
			Log.e(TAG,"UnityPlayer Is Null");
			return;
		}
		int old_width = unity_player.getView().getLayoutParams().width;
		int old_height = unity_player.getView().getLayoutParams().height;
		unity_player.getView().getLayoutParams().width = m_ScreenDefaultWidth;
		unity_player.getView().getLayoutParams().height = m_ScreenDefaultHeight;
		unity_player.configurationChanged(newConfig);
		Log.i(TAG,"ConfigureUnityPlayerView Old Width:"+old_width+" Height:"+old_height);
		Log.i(TAG,"ConfigureUnityPlayerView Setting Width:"+m_ScreenDefaultWidth+" Height:"+m_ScreenDefaultHeight);
    }
    
    private void DebugCurrentViewInfo() {
    	UnityPlayer unity_player = GetUnityPlayer();
    	if (unity_player == null) return;
    	Log.i(TAG,"ConfigureUnityPlayerView new Width:"+unity_player.getView().getLayoutParams().width+" Height:"+unity_player.getView().getLayoutParams().height);
    	Log.i(TAG,"ConfigureUnityPlayerView Surface Width:"+unity_player.getView().getWidth()+" Height:"+unity_player.getView().getHeight());
    }
    
    /**
     * Reads the mUnityPlayer field by reflection from the direct superclass of the runtime class,
     * which is UnityPlayerNativeActivity when this class is used directly. Returns null if no such
     * field is declared there or if reading it raises an access or argument error.
     */
    private UnityPlayer GetUnityPlayer() {
    	Field nameField = GetUnityPlayerField(getClass().getSuperclass().getDeclaredFields());
    	if (nameField == null) {
			Log.e(TAG,"UnityPlayer Field Is Null");
			return null;
		}
    	
    	UnityPlayer unity_player = null;
    	try {
			unity_player = (UnityPlayer)nameField.get(this);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
    	return unity_player;
    }
    
    private Field GetUnityPlayerField(Field[] fields) {
    	for (int i=0; i<fields.length; i++) {
			if (fields[i].getName().equals("mUnityPlayer")) {
				return fields[i];
			}
		}
    	return null;
    }
    
    private void InitScreenDefaultSize() {
    	DisplayMetrics screen_info = getResources().getDisplayMetrics();
    	m_ScreenDefaultWidth = screen_info.widthPixels;
    	m_ScreenDefaultHeight = screen_info.heightPixels;
    }
    private void InitGetui() {
    }
    
    
    /**
     * Backed by the jni-helper library, which the static block below loads when the class is
     * initialised, before any instance exists.
     */
    public native String SetGameDllDirPathJNI(String gameDir);
	static 
	{
		Log.i("##"+TAG, "## Begin Load Lib jni-helper");
		System.loadLibrary("jni-helper");
	}
	
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	s_SDKManager.onActivityResult(requestCode, resultCode, data);
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    	super.onConfigurationChanged(newConfig);
    	s_SDKManager.onConfigurationChanged(newConfig);
    	
    	m_NeedPostConfigurationChanged = true;
    	ConfigureUnityPlayerView(newConfig);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	Log.i("SnowCold","## SDK "+TAG+" onCreate "+System.currentTimeMillis());
    	MonoJavaHelper.SetApplication(getApplication());
    	// The game DLL path reaches native code and the keep-screen-on flag is set before
    	// super.onCreate runs.
    	String gameDir = MonoJavaHelper.GetGameDllDirPath(this);
    	SetGameDllDirPathJNI(gameDir);
    	getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,   
				 WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
        s_ActivityCreateCount ++;
        if (s_ActivityCreateCount > 1)
        {
            for (int i=0; i<3; i++)
            {
        	    Log.e(TAG,"### ERROR: Activity Dulipte Create:"+s_ActivityCreateCount);
            }
        }
        
        // The singleton must be stored and given its context before LaunchIM, which calls
        // SetSupportGotye on it, and before the forwarded onCreate.
        s_SDKManager = SDKManager.Instance();
        s_SDKManager.setContext(this, m_Handler);
        LaunchIM();
        s_SDKManager.onCreate(savedInstanceState);
        // The observer calls back into this activity's ScreenStateListener methods until onDestroy
        // shuts it down.
        m_ScreenObserver = new ScreenObserver(this);
        m_ScreenObserver.startObserver(this);
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        s_SDKManager.onDestroy();
        m_ScreenObserver.shutdownObserver();
    }
    @Override
    public void onNewIntent(Intent intent){
        super.onNewIntent(intent);
        s_SDKManager.onNewIntent(intent);
    }
    @Override
    public void onPause()
    {
    	Log.i(TAG, "## onPause");
    	super.onPause();
    	s_SDKManager.onPause();
    	// Opens the pause screen only if a screen-off is still pending, for example one that
    	// arrived while another activity was on top.
    	OpenPauseActivity();
    }
    @Override
    public void onRestart()
    {
    	super.onRestart();
    	s_SDKManager.onRestart();
    }
    @Override
    public void onResume()
    {
    	Log.i(TAG, "## onResume");
    	super.onResume();
    	s_SDKManager.onResume();
    	s_SDKManager.clearRestartState();
        writeBaseGameActivityStatus(true);
        // InitScreenDefaultSize runs only on the first resume, because after that the width is no
        // longer negative.
        if (m_ScreenDefaultWidth < 0)
        {
        	InitScreenDefaultSize();
        }
    }
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
    	super.onSaveInstanceState(outState);
    	s_SDKManager.onSaveInstanceState(outState);
    }
    @Override
    public void onStart()
    {
        super.onStart();
        s_SDKManager.onStart();
    }
    @Override
    public void onStop()
    {
        super.onStop();
        s_SDKManager.onStop();
        writeBaseGameActivityStatus(false);
    }
    
    /**
     * Only a screen-off that follows a screen-on arms the pause screen. Trace: screen on sets -1,
     * screen off sets 1 and calls OpenPauseActivity, and a successful open resets the count to 0.
     * A second screen-off with no screen-on in between changes nothing.
     */
    public void onScreenOff() 
    {
    	if (m_ScreenOffCount < 0)
    	{
    		m_ScreenOffCount = 1;
    		OpenPauseActivity();
    	}
    	Log.i(TAG,"OnScreenOff:"+m_ScreenOffCount);
    }
    @Override
    public void onScreenOn() 
    {
    	m_ScreenOffCount = -1;
    	Log.i(TAG,"# onScreenOn");
    }
    @Override
    public void onUserPresent() 
    {
    }
    
    
    
    
    /**
     * Support is true only when the manifest meta-data holds YvImSdkAppId. A missing metaData
     * bundle or key makes toString throw, and the Throwable catch turns that into false.
     */
    private void LaunchIM()
    {
		try
		{
			ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
			Object obj = appInfo.metaData.get("YvImSdkAppId");
			String s1 = obj.toString();
			Log.i("IM", "MainActivity " + s1);
			s_SDKManager.SetSupportGotye(true);
		} catch (NameNotFoundException e) {
			s_SDKManager.SetSupportGotye(false);
			Log.e("IM","LaunchIM Fail");
		} 
		catch (Throwable e)
		{
			s_SDKManager.SetSupportGotye(false);
			Log.e("IM","LaunchIM Fail");
		}
    }
    
    /**
     * Opens GamePauseActivity only when this activity is on top, a screen-off is pending and
     * GamePauseActivity's instance count is 0. On success the pending count is cleared, so the
     * screen is not opened twice for one screen-off.
     */
    private void OpenPauseActivity()
    {
    	if (isTopActivity(this))
        {
			if (m_ScreenOffCount > 0 && GamePauseActivity.INSTANCE_COUNT == 0)
			{
	    		Log.i(TAG,"Open PauseActivity Success");
	    		m_ScreenOffCount = 0;
		    	startActivity(new Intent(this, GamePauseActivity.class));
			}
			else
			{
				Log.i(TAG,"OpenPauseActivity Failed :"+m_ScreenOffCount+" GamePauseActivity:"+GamePauseActivity.INSTANCE_COUNT);
			}
        }
    }
    
    /**
     * Inspects only the top activity of the most recent running task.
     */
    private boolean isTopActivity(Activity active)
    {
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = am.getRunningTasks(1);
        ComponentName cn = runningTaskInfos.get(0).topActivity; 
        Log.i("SnowCold", "TopActivity Name:"+cn.getClassName());
        Log.i("SnowCold", "Activity Name:"+active.getClass().getSimpleName());
        // Substring test on the simple name, e.g. "BaseGameActivity" matches
        // "com.zenvorio.game.BaseGameActivity".
        if (cn.getClassName().contains(active.getClass().getSimpleName()))
        {
            return true;
        }
        return false;
    }

    public static SDKManager getSdkManager()
    {
    	return s_SDKManager;
    }
    
    /**
     * Called with true from onResume and with false from onStop. MODE_MULTI_PROCESS is added from
     * Honeycomb on, and commit writes synchronously.
     */
    public void writeBaseGameActivityStatus(boolean isAlive)
    {
    	SharedPreferences sharedPreferences = getSharedPreferences("Zenvorio", Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? Context.MODE_PRIVATE : Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
        // 实例化SharedPreferences.Editor对象
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // 用putBoolean的方法保存数据 
        editor.putBoolean("is_base_game_activity_alive", isAlive);
        // 提交当前数据 
        editor.commit();
    }
}
