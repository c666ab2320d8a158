package com.rensara.ttwyen;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.zenvorio.game.SDKManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * The start (see README): Robolectric plays Android and starts the app at StartActivity, then each
 * line of the file named by -Drun.script plays the game scripts' SDKManager calls, the user's part
 * on the screen, or seeds the server stand-in; after each line it prints what came back. Not run by
 * the test command (its name does not end in Test).
 */
@RunWith(RobolectricTestRunner.class)
public class AppRun {
    private Host host;
    private int unity, toasts, started;
    private Dialog lastDialog;

    @Test
    public void run() throws Exception {
        host = new Host();
        try {
            for (String line : Files.readAllLines(Paths.get(System.getProperty("run.script")), StandardCharsets.UTF_8)) {
                line = line.trim();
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
        if (!command.equals("seed") && !command.equals("grant") && host.stack.isEmpty()) {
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
            case "restart":
                host.restartApp();
                break;
            case "type":
                host.type(args.get(0), args.size() > 1 ? args.get(1) : "");
                break;
            case "tap":
                host.tap(args.get(0));
                break;
            case "back":
                host.back();
                break;
            case "wait":
                host.idleFor(Integer.parseInt(args.get(0)));
                break;
            case "permissions":
                host.permissions(args.get(0).equals("allow"));
                break;
            case "answer":
                Intent data = new Intent();
                for (String extra : args.subList(1, args.size())) {
                    String[] kv = extra.split("=", 2);
                    if (kv[1].contains(",")) {
                        data.putExtra(kv[0], kv[1].split(","));
                    } else {
                        data.putExtra(kv[0], kv[1]);
                    }
                }
                host.answer(args.get(0).equals("ok") ? Activity.RESULT_OK : Activity.RESULT_CANCELED, data);
                break;
            default:
                call(command, args);
        }
        host.settle();
    }

    private void seed(List<String> a) {
        switch (a.get(0)) {
            case "user":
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
            default:
                throw new IllegalArgumentException("seed what? " + a);
        }
    }

    /** An SDKManager call as the game scripts make it: the method by name, numbers and strings. */
    private void call(String name, List<String> args) throws Exception {
        for (Method m : SDKManager.class.getMethods()) {
            Class<?>[] types = m.getParameterTypes();
            if (!m.getName().equals(name) || types.length != args.size()) {
                continue;
            }
            Object[] values = new Object[types.length];
            for (int i = 0; i < types.length; i++) {
                String a = args.get(i);
                values[i] = types[i] == int.class ? Integer.valueOf(a) : types[i] == float.class ? Float.valueOf(a)
                        : types[i] == boolean.class ? Boolean.valueOf(a) : a;
            }
            Object result = m.invoke(host.sdk(), values);
            if (m.getReturnType() != void.class) {
                System.out.println("  returned: " + result);
            }
            return;
        }
        throw new IllegalArgumentException("no SDKManager." + name + " with " + args.size() + " arguments");
    }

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
                end = line.indexOf('"', i + 1);
                out.add(line.substring(i + 1, end));
                i = end + 1;
                continue;
            }
            if (c == '{' || c == '[') {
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
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog != lastDialog && dialog.isShowing()) {
            lastDialog = dialog;
            System.out.println("  dialog: " + Host.texts(dialog.getWindow().getDecorView()));
        }
        for (; started < host.started.size(); started++) {
            Intent intent = host.started.get(started);
            System.out.println("  started: " + intent + (intent.getExtras() == null ? "" : " " + intent.getExtras()));
        }
        Activity front = host.front();
        Fragment fragment = front instanceof FragmentActivity ? host.fragment() : null;
        System.out.println("  front: " + (front == null ? "none" : front.getClass().getSimpleName())
                + (fragment == null ? "" : " / " + fragment.getClass().getSimpleName()));
    }
}
