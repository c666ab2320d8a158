/*
 * Helpers for runtime permissions: checking grants, collecting missing ones, issuing requests from
 * an activity or fragment, and showing two dialogs. The first dialog sends the user to the app's
 * system settings page, or calls EGSDKMgr's killProgress. The second re-requests the permissions
 * and clears the shared fragShow flag. Results of every request arrive through the caller's
 * onRequestPermissionsResult with the request code passed in, such as the PERMISSION_* constants
 * here.
 */
package com.rensara.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;

import com.rensara.sdk.mgr.EGSDKMgr;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: 权限工具,用于申请权限的工具
 * 
 */
public class PermissionUtils {
	/**
	 * Request codes callers can pass as permissionCode; results come back tagged with the same
	 * value.
	 */
	public static final int PERMISSION_MULTIPLE = 200;
	public static final int PERMISSION_READ_PHONE_STATE = 1;
	public static final int PERMISSION_SYSTEM_ALERT_WINDOW = 24;
	/**
	 * Static list shared by every caller for the whole process; it is never cleared here, so
	 * entries accumulate across calls.
	 */
	public static List<String> permissionsNeeded = new ArrayList<>();// 需要申请的权限
	private static String TAG = "PermissionUtils";
	public static String[] permissionWriteStorage = {
			Manifest.permission.WRITE_EXTERNAL_STORAGE};

	/**
	 * Static flag that starts true and is set false only when the user accepts the ask-again
	 * dialog.
	 */
	public static boolean fragShow=true;//权限对话框
	/**
	 * Appends permissionName to permissionsList when it is not yet granted. Returns false only
	 * when it is missing and the system reports no rationale should be shown; returns true when it
	 * is granted or a rationale is due.
	 */
	public static boolean addPermission(Activity activity,
			List<String> permissionsList, String permissionName) {
		if (ContextCompat.checkSelfPermission(activity, permissionName) != PackageManager.PERMISSION_GRANTED) {
			// 需要申请权限
			permissionsList.add(permissionName);// 填充当前未获得的权限列表
			if (!ActivityCompat.shouldShowRequestPermissionRationale(activity,
					permissionName)) {
				// 不需要显示权限说明时返回false
				return false;
			}
		}
		return true;
	}

	/**
	 * True only if every listed permission is granted; an empty array gives true. All entries are
	 * checked even after a denial.
	 */
	public static boolean hasSelfPermissions(Context context,
			String[] permissions) {
		boolean allowed = true;
		for (String permission : permissions) {
			// 验证是否权限有权限
			int result = ContextCompat.checkSelfPermission(context, permission);
			if (result != PackageManager.PERMISSION_GRANTED) {
				allowed = false;
			}
		}
		return allowed;
	}

	/**
	 * 开启权限请求
	 *
	 * @param fragment
	 *            ，申请权限的数组,统一申请码
	 */
	public static void requestPermissionFragment(Fragment fragment,
			String[] permissions, int permissionCode) {
		// The result is delivered to this fragment's onRequestPermissionsResult rather than to its
		// activity's.
		fragment.requestPermissions(permissions, permissionCode);
	}
	/**
	 * 开启权限请求
	 *
	 * @param activity
	 *            ，申请权限的数组,统一申请码
	 */
	public static void requestPermissionActivity(Activity activity,
										 String[] permissions, int permissionCode) {
		// The result is delivered to the activity's onRequestPermissionsResult with
		// permissionCode.
		ActivityCompat.requestPermissions(activity, permissions, permissionCode);
	}

	/**
	 * 被拒绝权限后判断是否再次询问
	 *
	 * @param context，Activity
	 * @param permissions，权限名
	 */
	public static boolean shouldShowRequestPermissionRationale(
			Activity context, String[] permissions) {
		// True if at least one permission in the array should have its rationale shown; false for
		// an empty array.
		boolean b = false;
		for (String permission : permissions) {
			if (ActivityCompat.shouldShowRequestPermissionRationale(context,
					permission)) {
				b = true;
			}
		}
		return b;
	}

	/**
	 * 显示权限提示
	 *
	 * @param message
	 *            权限提示信息
	 * @param activity对象，当前上下文
	 */
	public static void showMessageDilog(final Activity activity, String title,
			String message, String[] permission, final int permissionCode) {
		// The dialog theme is found by style name in the app's own package, so the app must define
		// a style with that name to get this theme.
		AlertDialog builder = new AlertDialog.Builder(activity,
				activity.getResources().getIdentifier(
						"Theme.AppCompat.Light.Dialog.Alert", "style",
						activity.getPackageName())).setTitle(title).setMessage(
				message).setPositiveButton(
				activity.getResources().getString(
						activity.getResources().getIdentifier(
								"eg_string_user_permission_dilog_nag", "string",
								activity.getPackageName())),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int i) {
						Log.i(TAG, "activity===>" + String.valueOf(activity));
						Intent intent = new Intent(
								Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
						// Opens this app's details page in system settings, where the user can
						// grant permissions by hand.
						Uri uri = Uri.parse("package:" + activity.getPackageName());
						intent.setData(uri);
						activity.startActivity(intent);
					}
				}).setNegativeButton(
				activity.getResources().getString(
						activity.getResources().getIdentifier(
								"eg_string_user_permission_dilog_pro", "string",
								activity.getPackageName())),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Negative button leaves the dialog to EGSDKMgr's killProgress without
						// requesting anything.
						EGSDKMgr.getInstance().killProgress();
					}
				}).create();
		builder.show();
	}

	/**
	 * 显示权限提示，可再次申请问题
	 *
	 * @param title
	 *            标题，message
	 *            权限提示信息,Activity和申请请求的权限名数组，权限申请码
	 */
	public static void showMessageDilogAskAgain(final Activity activity,
										String title,
										String message,
										final String[] permission,
										final int permissionCode) {
		AlertDialog builder = new AlertDialog.Builder(activity,
				activity.getResources().getIdentifier(
						"Theme.AppCompat.Light.Dialog.Alert", "style",
						activity.getPackageName())).setTitle(title).setMessage(
				message).setPositiveButton(
				activity.getResources().getString(
						activity.getResources().getIdentifier(
								"eg_string_user_permission_dilog_pro_onece", "string",
								activity.getPackageName())),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int i) {
						// Cleared before the request is re-issued, so code reading fragShow sees
						// that the user chose to be asked again.
						fragShow=false;
						Log.i(TAG, "activity===>1" + String.valueOf(activity));
						// Re-requests the same permissions with the same code, so the result
						// reaches the activity's handler exactly as the first request did.
						ActivityCompat.requestPermissions(activity, permission,
								permissionCode);
					}
				}).setNegativeButton(
				activity.getResources().getString(
						activity.getResources().getIdentifier(
								"eg_string_user_permission_dilog_nag_onece", "string",
								activity.getPackageName())),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Negative button only closes the dialog; no request is made and fragShow
						// is left unchanged.
						dialog.dismiss();
					}
				}).create();
		builder.show();
	}
}
