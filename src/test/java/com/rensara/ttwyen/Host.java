package com.rensara.ttwyen;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.os.Looper;
import android.os.PowerManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.rensara.sdk.activity.NewMainDialogActivity;
import com.rensara.sdk.api.EGSDK;
import com.rensara.sdk.api.EGSDKImpl;
import com.rensara.sdk.mgr.AccountMgr;
import com.rensara.sdk.mgr.EGSDKMgr;
import com.rensara.sdk.mgr.NetWorkMgr;
import com.rensara.sdk.pay.gp.GGPay;
import com.rensara.sdk.third.fbv4.Fb;
import com.rensara.sdk.widget.FloatViewWelcome;
import com.rensara.utils.UiUtil;
import com.zenvorio.game.BaseGameActivity;
import com.zenvorio.game.GamePauseActivity;
import com.zenvorio.game.SDKManager;
import com.zenvorio.game.StartActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import standin.SdkServer;

/**
 * Plays the host's and the user's part for the tests and the run: Android (under Robolectric)
 * launching and finishing the app's activities and keeping the device's running tasks, the server
 * stand-in the app is pointed at, and the user in front of the screen.
 */
public class Host {
    public final SdkServer server = SdkServer.start();
    public final Application app = RuntimeEnvironment.getApplication();
    /** The app's activities, the one in front last. */
    public final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /** Every intent the app started, in order; the ones for other apps' screens also in outside. */
    public final List<Intent> started = new ArrayList<>();
    public final List<Intent> outside = new ArrayList<>();
    /** The receivers each activity registered as it started. */
    private final Map<Activity, List<BroadcastReceiver>> receivers = new IdentityHashMap<>();

    public Host() {
        resetApp();
        // the welcome window animates its window's root view, which Robolectric's stand-in runner can't
        ShadowView.setUseRealViewAnimations(true);
        System.setProperty("eg.server", server.url());
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        setTasks();
    }

    public void close() {
        server.stop();
        System.clearProperty("eg.server");
    }

    /** The launcher starts the app: StartActivity, then the game it launches. */
    public BaseGameActivity startApp() {
        launch(new Intent(app, StartActivity.class));
        settle();
        return (BaseGameActivity) find(BaseGameActivity.class);
    }

    /** The app's process ends and the launcher starts it again; the device and the server stay. */
    public BaseGameActivity restartApp() {
        for (int i = stack.size() - 1; i >= 0; i--) {
            destroy(stack.remove(i));
        }
        resetApp();
        return startApp();
    }

    public Activity front() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    public Activity find(Class<? extends Activity> cls) {
        for (ActivityController<? extends Activity> c : stack) {
            if (cls.isInstance(c.get())) {
                return c.get();
            }
        }
        return null;
    }

    /** The fragment the dialog screen in front shows. */
    public Fragment fragment() {
        FragmentActivity a = (FragmentActivity) front();
        return a.getSupportFragmentManager().findFragmentById(
                a.getResources().getIdentifier("eg_new_account_login_frame", "id", a.getPackageName()));
    }

    public SDKManager sdk() {
        return BaseGameActivity.getSdkManager();
    }

    public void launch(Intent intent) {
        try {
            Class<? extends Activity> cls =
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // a singleTask activity already in the task gets the intent, and the ones above it finish
            if (app.getPackageManager().getActivityInfo(intent.getComponent(), 0).launchMode
                    == ActivityInfo.LAUNCH_SINGLE_TASK) {
                for (int i = 0; i < stack.size(); i++) {
                    ActivityController<? extends Activity> c = stack.get(i);
                    if (c.get().getClass() == cls && !c.get().isFinishing()) {
                        boolean wasFront = i == stack.size() - 1;
                        while (stack.size() > i + 1) {
                            destroy(stack.remove(stack.size() - 1));
                        }
                        setTasks();
                        c.newIntent(intent);
                        if (!wasFront) {
                            c.resume();
                        }
                        return;
                    }
                }
            }
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
            Activity below = front();
            stack.add(controller);
            setTasks();
            if (below != null && !below.isFinishing()) {
                stack.get(stack.size() - 2).pause();
            }
            List<BroadcastReceiver> before = registered();
            controller.setup();
            receivers.put(controller.get(), registered());
            receivers.get(controller.get()).removeAll(before);
        } catch (ClassNotFoundException | PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The activity is destroyed; Android drops the broadcast receivers it registered as it started
     * and left registered (Robolectric's activities share one context, so they are told by time).
     */
    private void destroy(ActivityController<? extends Activity> c) {
        List<BroadcastReceiver> left = registered();
        left.retainAll(receivers.remove(c.pause().stop().destroy().get()));
        for (BroadcastReceiver r : left) {
            app.unregisterReceiver(r);
        }
    }

    private List<BroadcastReceiver> registered() {
        List<BroadcastReceiver> out = new ArrayList<>();
        for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
            out.add(w.getBroadcastReceiver());
        }
        return out;
    }

    /** Runs the main looper and the background work until quiet, following launches and finishes. */
    public void settle() {
        int quiet = 0;
        for (int round = 0; round < 3000; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean changed = follow();
            // quiet twice in a row
            quiet = !changed && backgroundIdle() && shadowOf(Looper.getMainLooper()).isIdle() ? quiet + 1 : 0;
            if (quiet == 2) {
                return;
            }
            if (!changed) {
                sleep(5);
            }
        }
        throw new IllegalStateException("the app did not settle");
    }

    /** Runs what the main looper has due within the given time, then settles. */
    public void idleFor(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
        settle();
    }

    private boolean follow() {
        boolean changed = false;
        List<Intent> intents = new ArrayList<>();
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            intents.add(next);
        }
        // taken newest first; started in the order the app started them
        Collections.reverse(intents);
        for (Intent intent : intents) {
            started.add(intent);
            ComponentName cn = intent.getComponent();
            if (cn != null && cn.getPackageName().equals(app.getPackageName())) {
                launch(intent);
            } else {
                outside.add(intent);
            }
            changed = true;
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> c = stack.get(i);
            if (c.get().isFinishing()) {
                boolean wasFront = i == stack.size() - 1;
                stack.remove(i);
                setTasks();
                destroy(c);
                if (wasFront && !stack.isEmpty() && !front().isFinishing()) {
                    stack.get(stack.size() - 1).resume();
                }
                changed = true;
            }
        }
        return changed;
    }

    /**
     * No thread the app started runs, and each thread of the AsyncTask pool waits for work: the
     * pool's own counts miss a task between its hand-over to a thread and its start.
     */
    private static boolean backgroundIdle() {
        for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
            Thread t = e.getKey();
            if (t.isAlive() && (t.getName().startsWith("Thread-")
                    || t.getName().startsWith("AsyncTask #") && !Arrays.toString(e.getValue()).contains(".getTask("))) {
                return false;
            }
        }
        return true;
    }

    /** The device's tasks: the app's activities, the one in front on top, then the home screen's. */
    private void setTasks() {
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = new ArrayList<>();
        if (!stack.isEmpty()) {
            tasks.add(task(stack.get(0).get().getComponentName(), stack.get(stack.size() - 1).get().getComponentName(),
                    stack.size()));
        }
        ComponentName home = new ComponentName("com.android.launcher3", "com.android.launcher3.Launcher");
        tasks.add(task(home, home, 1));
        shadowOf(am).setTasks(tasks);
    }

    private static ActivityManager.RunningTaskInfo task(ComponentName base, ComponentName top, int count) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.baseActivity = base;
        task.topActivity = top;
        task.numActivities = count;
        return task;
    }

    /** The device's screen and lock change, and it broadcasts the change. */
    public void screen(boolean on, boolean locked, String action) {
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(on);
        shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setinRestrictedInputMode(locked);
        app.sendBroadcast(new Intent(action));
        settle();
    }

    /** The device gets that app (Google Play, say). */
    public void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /** Answers the screen the app opened last for a result (another app's, like a sign-in). */
    public void answer(int resultCode, Intent data) {
        for (int i = stack.size() - 1; i >= 0; i--) {
            ShadowActivity shadow = shadowOf(stack.get(i).get());
            ShadowActivity.IntentForResult request = shadow.getNextStartedActivityForResult();
            if (request != null) {
                shadow.receiveResult(request.intent, resultCode, data);
                settle();
                return;
            }
        }
        throw new IllegalStateException("no screen waits for a result");
    }

    /** The user answers the permission dialog the front activity asked for. */
    public void permissions(boolean grant) {
        ShadowActivity.PermissionsRequest request = shadowOf(front()).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (grant) {
            shadowOf(app).grantPermissions(request.requestedPermissions);
        }
        front().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        settle();
    }

    public View view(String idName) {
        Activity a = front();
        int id = a.getResources().getIdentifier(idName, "id", a.getPackageName());
        Dialog dialog = ShadowDialog.getLatestDialog();
        View v = dialog != null && dialog.isShowing() ? dialog.findViewById(id) : null;
        return v != null ? v : a.findViewById(id);
    }

    public void type(String idName, String text) {
        ((TextView) view(idName)).setText(text);
        settle();
    }

    /**
     * Taps the view with that id name, or else the one showing that text: in the windows the app
     * added (the welcome window, a drop-down list), newest first, then a dialog's, then the screen's.
     */
    public void tap(String idOrText) {
        List<View> roots = added();
        Collections.reverse(roots);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            roots.add(dialog.getWindow().getDecorView());
        }
        if (front() != null) {
            roots.add(front().getWindow().getDecorView());
        }
        int id = app.getResources().getIdentifier(idOrText, "id", app.getPackageName());
        View v = null;
        for (int i = 0; v == null && id != 0 && i < roots.size(); i++) {
            v = roots.get(i).findViewById(id);
        }
        for (int i = 0; v == null && i < roots.size(); i++) {
            v = first(roots.get(i), view -> view instanceof TextView && view.isShown()
                    && idOrText.contentEquals(((TextView) view).getText()));
        }
        if (v == null) {
            throw new IllegalArgumentException("nothing to tap: " + idOrText);
        }
        v.performClick();
        settle();
    }

    /** The first view under v, v included, that passes the test. */
    public static View first(View v, java.util.function.Predicate<View> test) {
        if (test.test(v)) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = first(((ViewGroup) v).getChildAt(i), test);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The windows the app added besides its activities' and dialogs', oldest first. */
    public static List<View> added() {
        List<View> out = new ArrayList<>();
        for (View v : WindowManagerGlobal.getInstance().getWindowViews()) {
            int type = ((WindowManager.LayoutParams) v.getLayoutParams()).type;
            if (v.isShown() && type != WindowManager.LayoutParams.TYPE_BASE_APPLICATION
                    && type != WindowManager.LayoutParams.TYPE_APPLICATION) {
                out.add(v);
            }
        }
        return out;
    }

    public void back() {
        front().onBackPressed();
        settle();
    }

    /** The texts a dialog shows (title, message, buttons), in screen order. */
    public static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        if (v instanceof TextView && v.isShown() && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return out;
    }

    /** Every message the app sent to the game's scripts, as "SDKHandler.Method arg". */
    public static List<String> unity() {
        List<String> out = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            out.add(item.msg);
        }
        return out;
    }

    /** The app's singletons start afresh, as in a new process. */
    private static void resetApp() {
        set(SDKManager.class, "s_Instance", null);
        set(BaseGameActivity.class, "s_ActivityCreateCount", 0);
        set(EGSDK.class, "mEGSDK", null);
        set(EGSDKImpl.class, "mInstance", null);
        set(EGSDKMgr.class, "mInstance", null);
        set(NetWorkMgr.class, "mInstance", null);
        NetWorkMgr.egpoint = "-100";
        set(AccountMgr.class, "mInstance", null);
        set(Fb.class, "mFb", null);
        set(GGPay.class, "mGGPay", null);
        set(UiUtil.class, "mDialog", null);
        set(FloatViewWelcome.class, "mFloatViewWelcome", null);
        set(NewMainDialogActivity.class, "mInstance", null);
        GamePauseActivity.INSTANCE_COUNT = 0;
    }

    public static void set(Class<?> cls, String name, Object value) {
        try {
            Field f = cls.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void sleep(int millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
