package com.zenvorio.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.rensara.ttwyen.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private Host host;

    @Before
    public void setUp() {
        host = new Host();
    }

    @After
    public void tearDown() {
        host.close();
    }

    @Test
    public void launchStoresTheVersionDeletesTheOldDllAndStartsTheGame() throws Exception {
        File dll = new File(host.app.getFilesDir(), "Res/AssistObj/Assembly-CSharp.dll");
        dll.getParentFile().mkdirs();
        assertTrue(dll.createNewFile());

        BaseGameActivity game = host.startApp();

        assertEquals(1, host.app.getSharedPreferences("Zenvorio", 0).getInt("zenvorio_start_version", 0));
        assertFalse(dll.exists());
        assertTrue(BaseGameActivity.getSdkManager().IsInit());
        assertEquals(game, host.front());
    }
}
