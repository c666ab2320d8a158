/*
 * Connects WebView file-upload requests to activity-result launches. On API 21 and later,
 * onShowFileChooser parks the WebView's Uri[] callback in the host Center activity's uploadMessage
 * field and starts the intent supplied by the WebView with REQUEST_SELECT_FILE. The three
 * openFileChooser overloads store a single-Uri callback in mUploadMessage, both here and on a
 * Center host, and start a generic "any file" chooser with FILECHOOSER_RESULTCODE. The request
 * codes are supplied by the constructor, so the host's activity-result handling must use the same
 * values to hand the choice back through the stored callback.
 */
package com.rensara.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.rensara.sdk.activity.Center;

public class EGWebChromeClient extends WebChromeClient {

	private Activity activity = null;
	private int FILECHOOSER_RESULTCODE = 0;
	private int REQUEST_SELECT_FILE = 0;
	/**
	 * Callback from the latest openFileChooser call; replaced on each call.
	 */
	private ValueCallback<Uri> mUploadMessage;

	public EGWebChromeClient(Activity activity, int fileChooserResultCode,
			int requestSelectFile) {
		this.activity = activity;
		FILECHOOSER_RESULTCODE = fileChooserResultCode;
		REQUEST_SELECT_FILE = requestSelectFile;
	}

	@TargetApi(21)
	@Override
	public boolean onShowFileChooser(WebView webView,
			ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
		// Requires the activity to be a Center, since every access here casts to it. A pending
		// callback is first completed with null so the earlier WebView request ends before the new
		// one is stored.
		if (((Center) this.activity).uploadMessage != null) {
			((Center) this.activity).uploadMessage.onReceiveValue(null);
			((Center) this.activity).uploadMessage = null;
		}
		((Center) this.activity).uploadMessage = filePathCallback;
		Intent intent = fileChooserParams.createIntent();
		try {
			this.activity.startActivityForResult(intent, REQUEST_SELECT_FILE);
			// Returning true tells the WebView the callback is now owned and will be answered
			// later.
			return true;
		} catch (ActivityNotFoundException e) {
			((Center) this.activity).uploadMessage = null;
			UiUtil.showToast(
					this.activity,
					this.activity.getResources().getString(
							this.activity.getResources().getIdentifier(
									"eg_string_file_upload_nouse", "string",
									this.activity.getPackageName())));
		}
		return false;
	}

	public void openFileChooser(ValueCallback<Uri> uploadMsg) {
		// Exact class comparison: a subclass of Center does not get the callback in its field,
		// only in this client's mUploadMessage.
		if (this.activity.getClass() == Center.class){
			((Center) this.activity).mUploadMessage = uploadMsg;
		}
		mUploadMessage = uploadMsg;
		Intent i = new Intent(Intent.ACTION_GET_CONTENT);
		i.addCategory(Intent.CATEGORY_OPENABLE);
		// Any MIME type is offered; acceptType and capture in the other overloads are ignored.
		i.setType("*/*");
		String choose = this.activity.getString(this.activity.getResources().getIdentifier("eg_string_file_choose", "string", this.activity.getPackageName()));
		this.activity.startActivityForResult(
				Intent.createChooser(i,choose),
				FILECHOOSER_RESULTCODE);
	}

	public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
		if (this.activity.getClass() == Center.class){
			((Center) this.activity).mUploadMessage = uploadMsg;
		}
		mUploadMessage = uploadMsg;
		Intent i = new Intent(Intent.ACTION_GET_CONTENT);
		i.addCategory(Intent.CATEGORY_OPENABLE);
		i.setType("*/*");
		String choose = this.activity.getString(this.activity.getResources().getIdentifier("eg_string_file_choose", "string", this.activity.getPackageName()));
		this.activity.startActivityForResult(Intent.createChooser(i, choose),
				FILECHOOSER_RESULTCODE);
	}

	public void openFileChooser(ValueCallback<Uri> uploadMsg,
			String acceptType, String capture) {
		if (this.activity.getClass() == Center.class){
			((Center) this.activity).mUploadMessage = uploadMsg;
		}
		mUploadMessage = uploadMsg;
		Intent i = new Intent(Intent.ACTION_GET_CONTENT);
		i.addCategory(Intent.CATEGORY_OPENABLE);
		i.setType("*/*");
		String choose = this.activity.getResources().getString(this.activity.getResources().getIdentifier("eg_string_file_choose", "string", this.activity.getPackageName()));
		this.activity.startActivityForResult(Intent.createChooser(i, choose),
				FILECHOOSER_RESULTCODE);
	}
}
