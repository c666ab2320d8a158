/*
 * Robolectric tests that drive app start-up through a fresh Host for each test and check its
 * effects: values in the "Zenvorio" shared preferences, files removed on launch, which activity is
 * in front, and how the game handles restarts, proxy launches, rotation and screen events. Each
 * test builds on host.startApp() or host.launch(), then lets queued work run through host.settle()
 * or host.idleFor() before asserting.
 */
package com.zenvorio.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.view.ViewGroup;

import com.rensara.ttwyen.Host;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * A new Host is made before each test and closed after it, so no test sees another's
     * activities or state.
     */
    private Host host;

    @Before
    public void setUp() {
        host = new Host();
    }

    @After
    public void tearDown() {
        host.close();
    }

    /**
     * Mode 0 is MODE_PRIVATE; the tests read and write the game's flags in this one preferences
     * file.
     */
    private SharedPreferences prefs() {
        return host.app.getSharedPreferences("Zenvorio", 0);
    }

    @Test
    public void launchStoresTheVersionDeletesTheOldDllAndStartsTheGame() throws Exception {
        // The DLL exists before launch so the test can check that start-up deletes it;
        // createNewFile would throw without the parent folders made first.
        File dll = new File(host.app.getFilesDir(), "Res/AssistObj/Assembly-CSharp.dll");
        dll.getParentFile().mkdirs();
        assertTrue(dll.createNewFile());

        BaseGameActivity game = host.startApp();

        // A default of 0 means the key was never written, so reading 1 shows launch stored the
        // version.
        assertEquals(1, prefs().getInt("zenvorio_start_version", 0));
        assertFalse(dll.exists());
        assertTrue(BaseGameActivity.getSdkManager().IsInit());
        assertEquals(game, host.front());
    }

    @Test
    public void launcherRelaunchesTheGameOnlyWhenTheRestartFlagIsSet() {
        // The flag is set only after the game has finished, so settle() tests how the launcher
        // reacts to it.
        host.startApp().finish();
        prefs().edit().putBoolean("zenvorio_restart", true).commit();
        host.settle();
        assertTrue(host.front() instanceof BaseGameActivity);

        prefs().edit().putBoolean("zenvorio_restart", false).commit();
        host.front().finish();
        host.settle();
        assertEquals(null, host.front());
    }

    @Test
    public void proxyStartsTheGameOnlyWhenItsTaskHoldsJustItself() {
        host.launch(new Intent(host.app, ProxyPlayerActivity.class));
        host.settle();
        assertTrue(host.front() instanceof BaseGameActivity);

        // The count from the first launch is kept so the second proxy launch can be shown to start
        // nothing new.
        int started = host.started.size();
        host.launch(new Intent(host.app, ProxyPlayerActivity.class));
        host.settle();
        assertEquals(started, host.started.size());
    }

    @Test
    public void gameKeepsItsAliveFlagGotyeSupportAndPlayerSize() {
        BaseGameActivity game = host.startApp();
        assertTrue(prefs().getBoolean("is_base_game_activity_alive", false));
        assertTrue(game.getSdkManager().GetSupportGotye());

        ViewGroup.LayoutParams lp = player(game).getLayoutParams();
        // Width is shrunk to 10 first, so getting the display width back proves the landscape
        // change reset it.
        lp.width = 10;
        Configuration landscape = new Configuration(game.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller(game).configurationChange(landscape);
        assertEquals(game.getResources().getDisplayMetrics().widthPixels, lp.width);

        controller(game).pause().stop();
        assertFalse(prefs().getBoolean("is_base_game_activity_alive", true));
    }

    @Test
    public void screenOffOpensThePauseScreenOnceAndScreenOnClosesIt() {
        host.startApp();
        // Screen-off is sent twice to check that only one pause screen is opened.
        host.screen(false, false, Intent.ACTION_SCREEN_OFF);
        host.screen(false, false, Intent.ACTION_SCREEN_OFF);
        assertTrue(host.front() instanceof GamePauseActivity);
        assertEquals(1, GamePauseActivity.INSTANCE_COUNT);

        host.screen(true, false, Intent.ACTION_SCREEN_ON);
        host.idleFor(10);
        assertTrue(host.front() instanceof BaseGameActivity);
    }

    @Test
    public void lockedPauseScreenStaysUntilUnlock() {
        host.startApp();
        // The second argument is true here and false at ACTION_USER_PRESENT; the pause screen
        // stays in front until that later call.
        host.screen(false, true, Intent.ACTION_SCREEN_OFF);
        host.screen(true, true, Intent.ACTION_SCREEN_ON);
        host.idleFor(500);
        assertTrue(host.front() instanceof GamePauseActivity);

        host.screen(true, false, Intent.ACTION_USER_PRESENT);
        host.idleFor(500);
        assertTrue(host.front() instanceof BaseGameActivity);
    }

    private static UnityPlayer player(BaseGameActivity game) {
        // Takes the first child of the content view as the player; the cast fails if the layout
        // puts another view there.
        return (UnityPlayer) ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0);
    }

    /**
     * Finds the controller driving this game, which configurationChange and the pause and stop
     * calls need; it throws if the game is not in host.stack.
     */
    private ActivityController<?> controller(BaseGameActivity game) {
        for (ActivityController<?> c : host.stack) {
            if (c.get() == game) {
                return c;
            }
        }
        throw new IllegalStateException();
    }
}
