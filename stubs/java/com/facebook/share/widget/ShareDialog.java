// Stand-in for the Facebook SDK's share dialog (the service can't be reached here): sharing is the
// "com.facebook.SHARE" screen, started for result with the link content in extras.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.facebook.CallbackManager;
import com.facebook.CallbackManagerImpl;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {
    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    public static boolean canShow(Class<?> contentType) {
        return true;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        ((CallbackManagerImpl) callbackManager).register(CallbackManagerImpl.SHARE, callback,
                new CallbackManagerImpl.ResultReader<Sharer.Result>() {
                    @Override
                    public Sharer.Result read(Intent data) {
                        return new Sharer.Result();
                    }
                });
    }

    public void show(ShareLinkContent content) {
        // Sharing goes to an activity for the com.facebook.SHARE action in this stub, not to the
        // Facebook SDK's share dialog or app.
        Intent intent = new Intent("com.facebook.SHARE")
                .putExtra("title", content.getContentTitle())
                .putExtra("description", content.getContentDescription())
                .putExtra("url", text(content.getContentUrl()))
                .putExtra("image", text(content.getImageUrl()));
        activity.startActivityForResult(intent, CallbackManagerImpl.SHARE);
    }

    private static String text(Uri uri) {
        return uri == null ? null : uri.toString();
    }
}
