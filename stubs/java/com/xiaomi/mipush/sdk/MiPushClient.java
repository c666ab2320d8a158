// Stand-in for the Xiaomi push client (not served): registration id, aliases, topics, paused
// categories, accept time and local notification type are kept in memory for the process.
package com.xiaomi.mipush.sdk;

import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class MiPushClient {
    private static final String TAG = "MiPushClient";
    private static String regId;
    private static final Set<String> aliases = new LinkedHashSet<String>();
    private static final Set<String> topics = new LinkedHashSet<String>();
    private static final Set<String> paused = new HashSet<String>();
    private static int[] acceptTime;
    private static int localNotificationType = -1;

    public static void registerPush(Context context, String appId, String appKey) {
        regId = UUID.nameUUIDFromBytes((appId + ":" + context.getPackageName()).getBytes()).toString();
        Log.i(TAG, "registerPush " + appId + " regId " + regId);
    }

    public static void unregisterPush(Context context) {
        Log.i(TAG, "unregisterPush " + regId);
        regId = null;
    }

    public static String getRegId(Context context) {
        return regId;
    }

    public static void checkManifest(Context context) throws IllegalArgumentException {
        String permission = context.getPackageName() + ".permission.MIPUSH_RECEIVE";
        String[] requested;
        try {
            PackageInfo info = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            requested = info.requestedPermissions;
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalArgumentException(e);
        }
        if (requested == null || !Arrays.asList(requested).contains(permission)) {
            throw new IllegalArgumentException("permission " + permission + " is not requested in the manifest");
        }
        Log.i(TAG, "checkManifest ok");
    }

    public static void setAlias(Context context, String alias, String category) {
        aliases.add(alias);
        Log.i(TAG, "setAlias " + alias + " " + category);
    }

    public static void unsetAlias(Context context, String alias, String category) {
        aliases.remove(alias);
        Log.i(TAG, "unsetAlias " + alias + " " + category);
    }

    public static List<String> getAllAlias(Context context) {
        return new ArrayList<String>(aliases);
    }

    public static void subscribe(Context context, String topic, String category) {
        topics.add(topic);
        Log.i(TAG, "subscribe " + topic + " " + category);
    }

    public static void unsubscribe(Context context, String topic, String category) {
        topics.remove(topic);
        Log.i(TAG, "unsubscribe " + topic + " " + category);
    }

    public static List<String> getAllTopic(Context context) {
        return new ArrayList<String>(topics);
    }

    public static void pausePush(Context context, String category) {
        paused.add(category);
        Log.i(TAG, "pausePush " + category);
    }

    public static void resumePush(Context context, String category) {
        paused.remove(category);
        Log.i(TAG, "resumePush " + category);
    }

    public static void setAcceptTime(Context context, int startHour, int startMin, int endHour, int endMin,
                                     String category) {
        acceptTime = new int[] {startHour, startMin, endHour, endMin};
        Log.i(TAG, "setAcceptTime " + Arrays.toString(acceptTime) + " " + category);
    }

    public static void setLocalNotificationType(Context context, int type) {
        localNotificationType = type;
        Log.i(TAG, "setLocalNotificationType " + type);
    }

    public static void clearLocalNotificationType(Context context) {
        localNotificationType = -1;
        Log.i(TAG, "clearLocalNotificationType");
    }

    public static void clearNotification(Context context) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        Log.i(TAG, "clearNotification");
    }

    public static void clearNotification(Context context, int notifyId) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(notifyId);
        Log.i(TAG, "clearNotification " + notifyId);
    }

    public static void reportMessageClicked(Context context, String msgId) {
        Log.i(TAG, "reportMessageClicked " + msgId);
    }
}
