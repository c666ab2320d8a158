/*
 * Shows and hides a single shared loading dialog, modal alert dialogs and short toasts for an
 * Activity. Themes, layouts, views and strings are looked up by resource name at runtime through
 * getIdentifier. Loading state lives in one static dialog that showLoading replaces and
 * dissmissLoading clears, so a show and a later dismiss may come from different activities.
 * Loading-dialog and toast work is posted through runOnUiThread, so those calls may come from a
 * background thread.
 */
package com.rensara.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;
import android.widget.Toast;

public class UiUtil {
    /**
     * Holds the one loading dialog; showLoading dismisses and replaces it and dissmissLoading clears it.
     */
    private static Dialog mDialog;

    /**
     * The isShowing check runs on the caller's thread but the dismissal runs later on the UI
     * thread, so the null test is repeated inside the Runnable in case another posted run already
     * cleared the field. A null, finishing or destroyed activity makes this return early and
     * leaves any dialog in place.
     */
    public static void dissmissLoading(final Activity activity) {
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        if (mDialog != null && mDialog.isShowing()) {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    if (mDialog != null) {
                        mDialog.dismiss();
                        mDialog = null;
                    }
                }
            });
        }
    }

    /**
     * The single positive button, labelled from the mol_pay_yes string, both closes the dialog and
     * finishes the activity.
     */
    public static void showAlertDialog(final Activity activity, String msg) {
        int style = activity.getResources().getIdentifier("Theme.AppCompat.Light.Dialog.Alert", "style", activity.getPackageName());
        new AlertDialog.Builder(activity, style)
                .setMessage(msg)
                .setPositiveButton(activity.getResources().getString(activity.getResources().getIdentifier("mol_pay_yes", "string", activity.getPackageName())),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                activity.finish();
                            }
                        }).create().show();
    }

    /**
     * Delegates with cancelable set to true; the three-argument form repeats the same activity
     * check.
     */
    public static void showLoading(final Activity activity, String content) {
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        showLoading(activity, content, true);
    }

    public static void showLoading(final Activity mActivity, final String dialogString, final boolean cancelable) {
        if (mActivity == null || mActivity.isFinishing() || mActivity.isDestroyed()) {
            return;
        }
        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                int style = mActivity.getResources().getIdentifier("EGThemeDialog", "style", mActivity.getPackageName());
                // The earlier dialog is dismissed before the field is overwritten, so at most one
                // loading dialog is tracked; otherwise an older dialog would stay on screen with
                // no reference left to dismiss it.
                if (mDialog != null) {
                    mDialog.dismiss();
                }
                mDialog = new Dialog(mActivity, style);
                mDialog.setContentView(mActivity.getResources().getIdentifier("eg_progress_dialog", "layout", mActivity.getPackageName()));

                // The eg_progress_text view comes from the eg_progress_dialog layout, so
                // setContentView must run before this lookup.
                TextView text = (TextView) mDialog.findViewById(mActivity.getResources().getIdentifier("eg_progress_text", "id", mActivity.getPackageName()));
                text.setText(dialogString);
                text.setTextColor(Color.WHITE);
                mDialog.setCancelable(cancelable);
                mDialog.show();
            }
        });
    }

    /**
     * Resolves the string resource on the caller's thread and hands the text to the String
     * overload; a null activity shows nothing.
     */
    public static void showToast(final Activity activity, final int msgId) {
        if (activity != null) {
            showToast(activity, activity.getResources().getString(msgId));
        }
    }

    public static void showToast(final Activity context, final String info) {
        if (context != null) {
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, info, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
