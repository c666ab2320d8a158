package com.rensara.ttwyen;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The start (see README): Robolectric plays Android and starts the app at StartActivity, then each
 * line of the file named by -Drun.script plays the game scripts' SDKManager calls, the user's part
 * on the screen, or seeds the server stand-in; after each line it prints what came back. Not run by
 * the test command (its name does not end in Test).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.PlatformFileChooser.class)
public class AppRun {
    private Host host;
    /**
     * How many game messages, toasts and started intents were already printed; report moves each
     * one forward.
     */
    private int unity, toasts, started;
    private Dialog lastDialog;
    private String lastPage;
    /**
     * The added windows already printed, compared by identity rather than by equals.
     */
    private final Set<View> windows = Collections.newSetFromMap(new IdentityHashMap<View, Boolean>());
    /** The log tags the file asked for, each with the count of its lines already printed. */
    private final Map<String, Integer> logs = new LinkedHashMap<>();

    @Test
    public void run() throws Exception {
        host = new Host();
        try {
            // The whole file is read before the first line runs; with no run.script property the
            // run fails before anything is printed.
            for (String line : Files.readAllLines(Paths.get(System.getProperty("run.script")), StandardCharsets.UTF_8)) {
                line = line.trim();
                // Blank lines and lines starting with # are neither echoed nor run.
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                System.out.println("> " + line);
                List<String> words = words(line);
                do_(words.get(0), words.subList(1, words.size()));
                report();
            }
        } finally {
            host.close();
        }
    }

    private void do_(String command, List<String> args) throws Exception {
        // a game-script call or the user opens the app when nothing is in front; the device and the run do not
        if (!command.matches("seed|grant|install|log|restart|wait|screen|rotate|network|open") && host.stack.isEmpty()) {
            host.startApp();
            report();
        }
        switch (command) {
            case "seed":
                seed(args);
                break;
            case "grant":
                shadowOf(host.app).grantPermissions(args.toArray(new String[0]));
                break;
            case "install":
                host.install(args.get(0));
                break;
            case "log":
                for (String tag : args) {
                    // Marks how many lines the tag already has, so only lines logged after this
                    // command are printed.
                    logs.put(tag, ShadowLog.getLogsForTag(tag).size());
                }
                break;
            case "screen":
                screen(args.get(0));
                break;
            case "network":
                host.network(args.get(0).equals("on"));
                break;
            case "open":
                host.open(args.get(0));
                break;
            case "rotate":
                // Flips the orientation: a landscape device turns to portrait and any other turns
                // to landscape; then only the front activity is told of the change.
                boolean land = host.app.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
                RuntimeEnvironment.setQualifiers(land ? "+port" : "+land");
                if (!host.stack.isEmpty()) {
                    host.stack.get(host.stack.size() - 1).configurationChange();
                }
                break;
            case "js":
                WebView web = webView(host.front().getWindow().getDecorView());
                // Calls a method of the object the front screen's WebView exposes to JavaScript as
                // eg_user, with the same argument conversion as game-script calls.
                call(shadowOf(web).getJavascriptInterface("eg_user"), args.get(0), args.subList(1, args.size()));
                break;
            case "upload":
                // the page's file field asks the screen's chrome client for a file
                WebView page = webView(host.front().getWindow().getDecorView());
                // The callback prints the files the page would receive, or none when the answer
                // brings no file.
                shadowOf(page).getWebChromeClient().onShowFileChooser(page, files -> System.out.println(
                        "  file: " + (files == null ? "none" : Arrays.toString(files))), new Host.PickAnyFile());
                break;
            case "restart":
                host.restartApp();
                break;
            case "type":
                // With no second word the field is emptied.
                host.type(args.get(0), args.size() > 1 ? args.get(1) : "");
                break;
            case "tap":
                host.tap(args.get(0));
                break;
            case "back":
                host.back();
                break;
            case "wait":
                // The wait is in milliseconds of the main looper's clock.
                host.idleFor(Integer.parseInt(args.get(0)));
                break;
            case "permissions":
                host.permissions(args.get(0).equals("allow"));
                break;
            case "answer":
                Intent data = new Intent();
                // Every word after ok or cancel becomes part of the answer: a word without =
                // becomes the intent's data URI, one whose value holds a comma becomes a string
                // array, and any other becomes a single string; "to=f1,f2" gives {"f1","f2"},
                // while "to=f1" gives a plain String.
                for (String extra : args.subList(1, args.size())) {
                    String[] kv = extra.split("=", 2);
                    if (kv.length == 1) {
                        data.setData(Uri.parse(extra));
                    } else if (kv[1].contains(",")) {
                        data.putExtra(kv[0], kv[1].split(","));
                    } else {
                        data.putExtra(kv[0], kv[1]);
                    }
                }
                // Any first word other than ok answers with RESULT_CANCELED.
                if (!host.answer(args.get(0).equals("ok") ? Activity.RESULT_OK : Activity.RESULT_CANCELED, data)) {
                    System.out.println("  nothing waits for an answer");
                }
                break;
            default:
                // Any other command is taken as an SDKManager method name.
                call(host.sdk(), command, args);
        }
        // Settling after every command lets the report see what the command set off.
        host.settle();
    }

    /** The device's screen turns off (with no lock screen, or with one: lock), on, or is unlocked. */
    private void screen(String what) {
        switch (what) {
            case "off":
                host.screen(false, false, Intent.ACTION_SCREEN_OFF);
                break;
            case "lock":
                host.screen(false, true, Intent.ACTION_SCREEN_OFF);
                break;
            case "on":
                // Turning the screen on keeps whatever lock state the keyguard reports now.
                host.screen(true, ((KeyguardManager) host.app.getSystemService(Context.KEYGUARD_SERVICE))
                        .inKeyguardRestrictedInputMode(), Intent.ACTION_SCREEN_ON);
                break;
            case "unlock":
                host.screen(true, false, Intent.ACTION_USER_PRESENT);
                break;
            default:
                throw new IllegalArgumentException("screen off|lock|on|unlock: " + what);
        }
    }

    private static WebView webView(View v) {
        // Searches depth first from the given view and returns null when no WebView is found.
        return (WebView) Host.first(v, view -> view instanceof WebView);
    }

    private void seed(List<String> a) {
        switch (a.get(0)) {
            case "user":
                // A seeded user needs two words; the third and fourth are optional and are null
                // when left out.
                host.server.addUser(a.get(1), a.get(2), a.size() > 3 ? a.get(3) : null, a.size() > 4 ? a.get(4) : null);
                break;
            case "price":
                host.server.setPrice(a.get(1), a.get(2));
                break;
            case "balance":
                host.server.setBalance(a.get(1), Integer.parseInt(a.get(2)));
                break;
            case "param":
                host.server.setParam(a.get(1), a.get(2));
                break;
            case "code":
                host.server.setNextCode(a.get(1));
                break;
            default:
                throw new IllegalArgumentException("seed what? " + a);
        }
    }

    /**
     * A call as the game scripts make it on SDKManager (or a page on its JavaScript interface): the
     * method by name, numbers and strings. A call that ends the process (RestartMono's System.exit)
     * ends the app's, and Android brings its task back in a new one.
     */
    private void call(Object target, String name, List<String> args) throws Exception {
        // The first public method with this name and argument count is used; getMethods gives no
        // set order, so overloads with equal counts are not told apart.
        for (Method m : target.getClass().getMethods()) {
            Class<?>[] types = m.getParameterTypes();
            if (!m.getName().equals(name) || types.length != args.size()) {
                continue;
            }
            Object[] values = new Object[types.length];
            for (int i = 0; i < types.length; i++) {
                String a = args.get(i);
                // Only int, float and boolean parameters are parsed; anything else gets the word
                // as a String, so "5" for an int gives 5, "yes" for a boolean gives false, and "x"
                // for an int throws NumberFormatException.
                values[i] = types[i] == int.class ? Integer.valueOf(a) : types[i] == float.class ? Float.valueOf(a)
                        : types[i] == boolean.class ? Boolean.valueOf(a) : a;
            }
            // The manager is set only around the invoke, so System.exit called inside the method
            // throws EXITED instead of ending the JVM running this class.
            System.setSecurityManager(EXIT);
            Object result;
            try {
                result = m.invoke(target, values);
            } catch (InvocationTargetException e) {
                // EXITED is one shared instance, so an exit is told by identity; any other
                // exception propagates with its wrapper.
                if (e.getCause() != EXITED) {
                    throw e;
                }
                System.out.println("  process ended");
                host.restartApp();
                return;
            } finally {
                System.setSecurityManager(null);
            }
            // Void methods print nothing beyond the report.
            if (m.getReturnType() != void.class) {
                System.out.println("  returned: " + result);
            }
            return;
        }
        throw new IllegalArgumentException("no " + target.getClass().getSimpleName() + "." + name + " with "
                + args.size() + " arguments");
    }

    /**
     * Thrown by EXIT on every exit attempt and caught back in call.
     */
    private static final SecurityException EXITED = new SecurityException("System.exit");
    /**
     * checkPermission allows every other check, so only exiting is refused while the manager is
     * set.
     */
    private static final SecurityManager EXIT = new SecurityManager() {
        @Override
        public void checkPermission(java.security.Permission perm) {
        }

        @Override
        public void checkExit(int status) {
            throw EXITED;
        }
    };

    /** Words split at spaces; "quoted text" and a {JSON} or [JSON] argument are one word each. */
    private static List<String> words(String line) {
        List<String> out = new ArrayList<>();
        int i = 0;
        while (i < line.length()) {
            char c = line.charAt(i);
            if (c == ' ') {
                i++;
                continue;
            }
            int end;
            if (c == '"') {
                // The quotes are dropped; the quoted text must end with a closing quote.
                end = line.indexOf('"', i + 1);
                out.add(line.substring(i + 1, end));
                i = end + 1;
                continue;
            }
            if (c == '{' || c == '[') {
                // Counts every opening and closing brace or bracket, including ones inside JSON
                // strings, until the depth is back to zero; end then steps past the closing one,
                // so {"a":[1]} is kept whole.
                int depth = 0;
                for (end = i; end < line.length(); end++) {
                    char d = line.charAt(end);
                    depth += d == '{' || d == '[' ? 1 : d == '}' || d == ']' ? -1 : 0;
                    if (depth == 0) {
                        break;
                    }
                }
                end++;
            } else {
                // A plain word runs to the next space or to the end of the line, so a quote or
                // brace inside it does not split it.
                end = line.indexOf(' ', i);
                end = end < 0 ? line.length() : end;
            }
            out.add(line.substring(i, end));
            i = end;
        }
        return out;
    }

    private void report() {
        List<String> messages = Host.unity();
        for (; unity < messages.size(); unity++) {
            System.out.println("  unity: " + messages.get(unity));
        }
        // Only the latest toast's text is printed, even when several were shown since the last
        // report.
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dialog is printed once, while it shows, and again only if a different dialog becomes
        // the latest.
        if (dialog != null && dialog != lastDialog && dialog.isShowing()) {
            lastDialog = dialog;
            System.out.println("  dialog: " + Host.texts(dialog.getWindow().getDecorView()));
        }
        for (View window : Host.added()) {
            if (windows.add(window)) {
                System.out.println("  window: " + Host.texts(window));
            }
        }
        // Each started intent is printed once, with its data and extras when it has them.
        for (; started < host.started.size(); started++) {
            Intent intent = host.started.get(started);
            System.out.println("  started: " + intent + (intent.getData() == null ? "" : " data=" + intent.getDataString())
                    + (intent.getExtras() == null ? "" : " " + intent.getExtras()));
        }
        for (Map.Entry<String, Integer> tag : logs.entrySet()) {
            List<ShadowLog.LogItem> items = ShadowLog.getLogsForTag(tag.getKey());
            for (int i = tag.getValue(); i < items.size(); i++) {
                System.out.println("  log: " + tag.getKey() + ": " + items.get(i).msg);
            }
            // The tag's mark moves to the current count, so each log line is printed at most once.
            tag.setValue(items.size());
        }
        Activity front = host.front();
        WebView web = front == null ? null : webView(front.getWindow().getDecorView());
        String page = web == null ? null : shadowOf(web).getLastLoadedUrl();
        if (page != null && !page.equals(lastPage)) {
            System.out.println("  page: " + page);
        }
        // Set even when no page is shown, so a page that loads again after one without a page is
        // printed again.
        lastPage = page;
        // The fragment is looked up only when the front activity is a FragmentActivity.
        Fragment fragment = front instanceof FragmentActivity ? host.fragment() : null;
        System.out.println("  front: " + (front == null ? "none" : front.getClass().getSimpleName())
                + (fragment == null ? "" : " / " + fragment.getClass().getSimpleName()));
    }
}
