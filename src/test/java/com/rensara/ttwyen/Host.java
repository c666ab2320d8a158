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
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.view.View;
import android.webkit.WebView;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.webkit.WebChromeClient;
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
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedChoreographer;
import org.robolectric.shadows.ShadowView;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicInteger;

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
    /** The app's activities another one paused (one above them) and stopped (one that covers them). */
    private final Set<Activity> paused = Collections.newSetFromMap(new IdentityHashMap<Activity, Boolean>());
    private final Set<Activity> stopped = Collections.newSetFromMap(new IdentityHashMap<Activity, Boolean>());
    /** The screens started for a result, oldest first, each with the activity that waits for it. */
    private final Map<Intent, Activity> waiting = new LinkedHashMap<>();
    /** The closed local port the tests leave plain HTTP and HTTPS at; with no network the app's requests go there. */
    private final String closedPort = System.getProperty("http.proxyPort");
    private final ConnectivityManager connectivity =
            (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
    private final NetworkInfo connected = connectivity.getActiveNetworkInfo();

    public Host() {
        resetApp();
        // the device's clock shows the present day, as a phone's; the app's System.currentTimeMillis reads it
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        // the welcome window animates its window's root view, which Robolectric's stand-in runner can't
        ShadowView.setUseRealViewAnimations(true);
        if (!(AsyncTask.THREAD_POOL_EXECUTOR instanceof CountedPool)) {
            ReflectionHelpers.setStaticField(AsyncTask.class, "THREAD_POOL_EXECUTOR",
                    new CountedPool(AsyncTask.THREAD_POOL_EXECUTOR));
        }
        network(true);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyHost", "127.0.0.1");
        // a start that no app on the device takes fails; the device has these apps and the stand-ins' screens
        shadowOf(app).checkActivities(true);
        take("com.android.browser", Intent.ACTION_VIEW, "http", "https");
        take("com.android.settings", Settings.ACTION_APPLICATION_DETAILS_SETTINGS, "package");
        take("android", Intent.ACTION_CHOOSER);
        take("com.android.documentsui", Intent.ACTION_GET_CONTENT, "*/*");
        take(app.getPackageManager().getPermissionControllerPackageName(), PackageManager.ACTION_REQUEST_PERMISSIONS);
        for (String screen : new String[] {"LOGIN", "SHARE", "GAME_REQUEST", "APP_INVITE"}) {
            take("com.facebook.katana", "com.facebook." + screen);
        }
        take("com.google.android.gms", "com.google.android.gms.games.SHOW_ACHIEVEMENTS");
        take("com.google.android.gms", "com.google.android.gms.auth.GOOGLE_SIGN_IN");
        setTasks();
    }

    public void close() {
        server.stop();
        System.clearProperty("eg.server");
        System.setProperty("http.proxyPort", closedPort);
        System.setProperty("https.proxyPort", closedPort);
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
        // the work the old process left on its main looper ends with it
        shadowOf(Looper.getMainLooper().getQueue()).reset();
        ReflectionHelpers.callStaticMethod(ShadowPausedChoreographer.class, "resetChoreographers");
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
                        if (i == stack.size() - 1) {
                            c.pause();
                        } else if (stopped.remove(c.get())) {
                            c.restart();
                        }
                        while (stack.size() > i + 1) {
                            destroy(stack.remove(stack.size() - 1));
                        }
                        setTasks();
                        c.newIntent(intent);
                        paused.remove(c.get());
                        c.resume();
                        return;
                    }
                }
            }
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
            ActivityController<? extends Activity> below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
            boolean shown = below != null && !below.get().isFinishing();
            stack.add(controller);
            setTasks();
            if (shown) {
                below.pause();
                paused.add(below.get());
            }
            List<BroadcastReceiver> before = registered();
            controller.setup();
            receivers.put(controller.get(), registered());
            receivers.get(controller.get()).removeAll(before);
            // one that covers the screen stops the one below; a dialog or a translucent one only pauses it
            if (shown && covers(controller.get())) {
                below.stop();
                stopped.add(below.get());
            }
        } catch (ClassNotFoundException | PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The activity is destroyed; Android drops the broadcast receivers it registered as it started
     * and left registered (Robolectric's activities share one context, so they are told by time).
     */
    private void destroy(ActivityController<? extends Activity> c) {
        Activity a = c.get();
        if (!paused.remove(a)) {
            c.pause();
        }
        if (!stopped.remove(a)) {
            c.stop();
        }
        waiting.values().removeIf(requester -> requester == a);
        List<BroadcastReceiver> mine = receivers.remove(c.destroy().get());
        List<BroadcastReceiver> left = registered();
        left.retainAll(mine);
        for (BroadcastReceiver r : left) {
            app.unregisterReceiver(r);
        }
    }

    /** The activity fills the screen: neither floating (a dialog) nor translucent. */
    private static boolean covers(Activity a) {
        TypedArray theme = a.getTheme().obtainStyledAttributes(
                new int[] {android.R.attr.windowIsFloating, android.R.attr.windowIsTranslucent});
        boolean covers = !theme.getBoolean(0, false) && !theme.getBoolean(1, false);
        theme.recycle();
        return covers;
    }

    /** The activity is in front again: restarted if it was stopped, and resumed. */
    private void toFront(ActivityController<? extends Activity> c) {
        if (stopped.remove(c.get())) {
            c.restart();
        }
        paused.remove(c.get());
        c.resume();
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
        // those started for a result wait to answer the activity in front
        List<ShadowActivity.IntentForResult> requests = new ArrayList<>();
        ShadowActivity.IntentForResult request;
        while (front() != null && (request = shadowOf(front()).getNextStartedActivityForResult()) != null) {
            requests.add(0, request);
        }
        for (ShadowActivity.IntentForResult r : requests) {
            // (the permission dialog is answered apart)
            if (r.requestCode >= 0 && !PackageManager.ACTION_REQUEST_PERMISSIONS.equals(r.intent.getAction())) {
                waiting.put(r.intent, front());
            }
        }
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
                    toFront(stack.get(stack.size() - 1));
                }
                changed = true;
            }
        }
        return changed;
    }

    /** No thread the app started runs, and the AsyncTask pool has done each task handed to it. */
    private static boolean backgroundIdle() {
        CountedPool pool = (CountedPool) AsyncTask.THREAD_POOL_EXECUTOR;
        if (pool.handed.get() != pool.done.get()) {
            return false;
        }
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.isAlive() && t.getName().startsWith("Thread-")) {
                return false;
            }
        }
        return true;
    }

    /** Put in front of the AsyncTask pool the app's requests run on: counts the tasks handed and done. */
    private static final class CountedPool implements Executor {
        private final Executor pool;
        private final AtomicInteger handed = new AtomicInteger(), done = new AtomicInteger();

        CountedPool(Executor pool) {
            this.pool = pool;
        }

        @Override
        public void execute(Runnable task) {
            handed.incrementAndGet();
            pool.execute(() -> {
                try {
                    task.run();
                } finally {
                    done.incrementAndGet();
                }
            });
        }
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

    /** The device gets that app (Google Play: its store pages and its billing screen). */
    public void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
        if (packageName.equals("com.android.vending")) {
            take(packageName, Intent.ACTION_VIEW, "market");
            take(packageName, "com.android.vending.billing.PURCHASE");
        }
    }

    /** A screen of that app takes the action, with one of these data schemes or of this MIME type. */
    private void take(String packageName, String action, String... data) {
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        ComponentName screen = new ComponentName(packageName, action);
        try {
            for (String d : data) {
                if (d.contains("/")) {
                    filter.addCategory(Intent.CATEGORY_OPENABLE);
                    filter.addDataType(d);
                } else {
                    filter.addDataScheme(d);
                }
            }
            shadowOf(app.getPackageManager()).addActivityIfNotPresent(screen);
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(screen, filter);
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The device's connection: with none, no network is active and the app's requests fail. */
    public void network(boolean on) {
        shadowOf(connectivity).setActiveNetworkInfo(on ? connected : null);
        System.setProperty("eg.server", on ? server.url() : "http://127.0.0.1:" + closedPort);
        System.setProperty("http.proxyPort", on ? String.valueOf(server.port()) : closedPort);
        System.setProperty("https.proxyPort", on ? String.valueOf(server.tunnelPort()) : closedPort);
    }

    /** The page follows a link: the address another app was started with, or null when it loads in place. */
    public String follow(WebView web, String url) {
        int before = outside.size();
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
        settle();
        return outside.size() > before ? outside.get(outside.size() - 1).getDataString() : null;
    }

    /** Another app or a notification starts one of the app's activities, by its class name. */
    public void open(String name) throws PackageManager.NameNotFoundException {
        for (ActivityInfo a : app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_ACTIVITIES).activities) {
            if (a.name.equals(name) || a.name.endsWith("." + name)) {
                launch(new Intent().setClassName(app, a.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                settle();
                return;
            }
        }
        throw new IllegalArgumentException("no activity " + name);
    }

    /**
     * Answers the newest screen that waits to answer one of the app's activities (another app's,
     * like a sign-in); false when none waits.
     */
    public boolean answer(int resultCode, Intent data) {
        if (waiting.isEmpty()) {
            return false;
        }
        Intent request = new ArrayList<>(waiting.keySet()).get(waiting.size() - 1);
        shadowOf(waiting.remove(request)).receiveResult(request, resultCode, data);
        settle();
        return true;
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

    /** A page's file field: any file (WebView's own intent for it). */
    public static class PickAnyFile extends WebChromeClient.FileChooserParams {
        @Override
        public int getMode() {
            return MODE_OPEN;
        }

        @Override
        public String[] getAcceptTypes() {
            return new String[] {"*/*"};
        }

        @Override
        public boolean isCaptureEnabled() {
            return false;
        }

        @Override
        public CharSequence getTitle() {
            return null;
        }

        @Override
        public String getFilenameHint() {
            return null;
        }

        @Override
        public Intent createIntent() {
            return new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType("*/*");
        }
    }

    /** Android's reading of a file picker's answer, which Robolectric leaves to the absent WebView provider. */
    @Implements(WebChromeClient.FileChooserParams.class)
    public static class PlatformFileChooser {
        @Implementation
        protected static Uri[] parseResult(int resultCode, Intent data) {
            Uri picked = resultCode == Activity.RESULT_OK && data != null ? data.getData() : null;
            return picked == null ? null : new Uri[] {picked};
        }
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
