/*
 * Provides static storage-path helpers for the game runtime. SetApplication must be called before
 * any method that reads s_Application, or that method throws a NullPointerException.
 */
package com.zenvorio.game;

import android.app.Activity;
import android.app.Application;
import android.os.Environment;
import android.util.Log;

import java.io.File;

public class MonoJavaHelper
{
	private static Application s_Application;

	public static void SetApplication(Application app)
	{
		s_Application = app;
	}
	public static String GetPackageResourcePath()
	{
		return s_Application.getApplicationContext().getPackageResourcePath();
	}

	public static String GetApplicaitonAbsPath()
	{
		return s_Application.getApplicationContext().getFilesDir().getAbsolutePath();
	}

	/**
	 * Both storage-state branches build the same external path and differ only in what they log.
	 * That path is then replaced by <files dir>/Res/AssistObj/, and the external path is returned
	 * only if reading the internal directory throws.
	 */
	public static String GetGameDllDirPath(Activity activity) {
		String status = Environment.getExternalStorageState();
		String absPath = "";
		if (status.equals(Environment.MEDIA_MOUNTED)) {
			String sdCardAbsPath = Environment.getExternalStorageDirectory()
					.getAbsolutePath();
			absPath = sdCardAbsPath + "/Android/data/"
					+ s_Application.getPackageName()
					+ "/files/Res/AssistObj/";
			Log.e("##MonoJavaHelper", "SD Card Path:" + absPath);
		} else {
			String sdCardAbsPath = Environment.getExternalStorageDirectory()
					.getAbsolutePath();
			absPath = sdCardAbsPath + "/Android/data/"
					+ s_Application.getPackageName()
					+ "/files/Res/AssistObj/";
			Log.e("MonoJavaHelper", "ExternalStorageState Not UseAble:"
					+ status);
		}

		// the game's code loads only from the app's private storage: a dll on shared storage,
		// which other apps can write, is not used
		try {
			absPath = activity.getApplicationContext().getFilesDir()
					.getAbsolutePath();
			absPath += "/Res/AssistObj/";
		} catch (Exception ex) {
		}
		return absPath;
	}
	private static boolean IsSDCardMounted()
	{
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
	/**
	 * Null when external storage is not mounted; BaseSDKManager relies on this to switch off its
	 * prefs store.
	 */
	public static String GetSDCardAbsPath()
	{
		String ret = null;
		if (IsSDCardMounted())
		{
			ret = Environment.getExternalStorageDirectory().getAbsolutePath();
		}
		return ret;
	}
	public static String GetSDCardPath()
	{
		return Environment.getExternalStorageDirectory().getPath();
	}
	/**
	 * Ends with a slash, so callers can append file names directly.
	 */
	public static String GetInnerStoragePath(Activity activity)
	{
		return activity.getApplicationContext().getFilesDir().getAbsolutePath() + "/";
	}
}
