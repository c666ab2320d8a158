/*
 * Drives the SDK's login flows end to end under Robolectric through Host. Host starts the game,
 * types and taps into views by their id names, answers started activities and records the messages
 * sent to the game. Each test adds users to Host's fake server, opens the login screen and checks
 * the latest game message, the name or SID, and the saved default account. Messages are strings
 * such as "SDKHandler.OnSDKLoginResult 0", and last() reads the newest one.
 */
package com.rensara.sdk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.rensara.sdk.activity.DisclaimersNewActivity;
import com.rensara.sdk.activity.NewMainDialogActivity;
import com.rensara.sdk.fragment.BandingEGAccountFragment;
import com.rensara.sdk.mgr.AccountMgr;
import com.rensara.ttwyen.Host;
import com.rensara.utils.StateCodeUtil;
import com.zenvorio.game.BaseGameActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private Host host;

    @Before
    public void setUp() {
        host = new Host();
        // Granted up front so the login screen skips the storage request;
        // refusedPermissionOffersSettingsOrQuit revokes it to reach the refusal dialog.
        shadowOf(host.app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        host.close();
    }

    /** The game starts and asks for a login: the login screen opens. */
    private void openLogin() {
        host.startApp();
        host.sdk().Login();
        host.settle();
    }

    private void login(String name, String password) {
        host.type("eg_new_account_login_username", name);
        host.type("eg_new_account_login_pwd", password);
        host.tap("eg_new_account_login_eglogin");
    }

    /**
     * Restarts the app and logs in again without touching any view. It expects no login screen,
     * success as the newest message and the same SID as before the restart.
     */
    private void loginAgainSilently() {
        String uid = host.sdk().GetSID();
        host.restartApp();
        host.sdk().Login();
        host.settle();
        assertTrue(host.front() instanceof BaseGameActivity);
        assertEquals("SDKHandler.OnSDKLoginResult 0", last());
        assertEquals(uid, host.sdk().GetSID());
    }

    /**
     * Reads the newest message; it throws IndexOutOfBoundsException when nothing has been sent
     * yet.
     */
    private static String last() {
        List<String> unity = Host.unity();
        return unity.get(unity.size() - 1);
    }

    @Test
    public void egAccountLogsInOnTheLoginScreenThenSilently() {
        host.server.addUser("player1", "secret1", null, null);
        openLogin();
        login("player1", "secret1");
        assertEquals("SDKHandler.OnSDKLoginResult 0", last());
        assertEquals("player1", host.sdk().GetUserName());
        // The name becomes the saved default account, which the silent login after a restart
        // relies on.
        assertEquals("player1", AccountMgr.getInstance().getDefault().account);
        loginAgainSilently();
    }

    @Test
    public void wrongPasswordClearsTheSavedOneAndTheScreenTakesOneTapASecond() {
        host.server.addUser("player1", "secret1", null, null);
        openLogin();
        login("player1", "secret1");
        host.sdk().Logout();
        host.settle();
        assertTrue(Host.unity().contains("SDKHandler.OnSDKLogout 0"));
        assertTrue(host.front() instanceof NewMainDialogActivity);
        host.type("eg_new_account_login_pwd", "wrong1");
        host.tap("eg_new_account_login_eglogin");
        // The toast alone does not prove the rejection; the test also checks that the saved new
        // password is cleared, so a later silent login can't reuse it.
        assertEquals("Wrong password.", ShadowToast.getTextOfLatestToast());
        assertEquals("", AccountMgr.getInstance().getDefault().new_pwd);
        // the device's clock, not the machine's, tells the taps apart
        host.type("eg_new_account_login_pwd", "secret1");
        host.tap("eg_new_account_login_eglogin");
        // Right after the failed try, the correct password still leaves logout as the newest
        // message: this tap is ignored. After 1500 ms of device time, the same button logs in.
        assertEquals("SDKHandler.OnSDKLogout 0", last());
        host.idleFor(1500);
        host.tap("eg_new_account_login_eglogin");
        assertEquals("SDKHandler.OnSDKLoginResult 0", last());
    }

    @Test
    public void accountNamedLikeAnEmailIsTriedAsAPlainNameToo() {
        host.server.addUser("ann@example.com", "secret1", null, null);
        openLogin();
        // A name containing @ still logs in, even though the server only knows it as a plain
        // account name.
        login("ann@example.com", "secret1");
        assertEquals("SDKHandler.OnSDKLoginResult 0", last());
    }

    @Test
    public void passwordChangedElsewhereEndsTheSilentLoginAndClearsTheSavedOne() {
        host.server.addUser("player1", "secret1", null, null);
        openLogin();
        login("player1", "secret1");
        // Adding the same name again gives the user a new password on the server, so the saved one
        // from the first login no longer matches.
        host.server.addUser("player1", "secret2", null, null);
        host.restartApp();
        host.sdk().Login();
        host.settle();
        // Silent login fails here, so the login screen shows and the saved password is blanked. It
        // is not retried with the stale value.
        assertTrue(host.front() instanceof NewMainDialogActivity);
        assertEquals("", AccountMgr.getInstance().getDefault().new_pwd);
        login("player1", "secret2");
        assertEquals("SDKHandler.OnSDKLoginResult 0", last());
    }

    @Test
    public void logoutOpensOneLoginScreenForAnotherUser() {
        host.server.addUser("player1", "secret1", null, null);
        host.server.addUser("player2", "secret2", null, null);
        openLogin();
        login("player1", "secret1");
        host.sdk().Logout();
        host.settle();
        assertEquals("SDKHandler.OnSDKLogout 0", last());
        // No extra Login call: the logout itself leaves the login screen ready for the next user.
        login("player2", "secret2");
        assertEquals("SDKHandler.OnSDKLoginResult 0", last());
        assertEquals("player2", host.sdk().GetUserName());
        assertTrue(host.front() instanceof BaseGameActivity);
    }

    @Test
    public void guestLogsInByDeviceThenSilently() {
        openLogin();
        host.tap("eg_new_account_login_firstlogin");
        assertEquals("SDKHandler.OnSDKLoginResult 0", last());
        assertNotNull(host.sdk().GetSID());
        loginAgainSilently();
    }

    @Test
    public void facebookUserLogsInThenSilently() {
        openLogin();
        host.tap("eg_new_account_login_otherlogin_facebook");
        // A cancelled answer shows the message for state code 2 and keeps the login screen, so the
        // second tap below starts a new try.
        host.answer(Activity.RESULT_CANCELED, null);
        assertEquals(StateCodeUtil.getStringByCode(host.front(), 2), ShadowToast.getTextOfLatestToast());
        assertTrue(host.front() instanceof NewMainDialogActivity);
        host.tap("eg_new_account_login_otherlogin_facebook");
        // The second tap starts the Facebook login intent, and the test answers it with a user id
        // and name.
        assertEquals("com.facebook.LOGIN", host.outside.get(host.outside.size() - 1).getAction());
        host.answer(Activity.RESULT_OK, new Intent().putExtra("user_id", "fb42").putExtra("name", "Ann"));
        assertEquals("SDKHandler.OnSDKLoginResult 0", last());
        loginAgainSilently();
    }

    @Test
    public void guestBindsAnEgAccountOnce() {
        openLogin();
        host.tap("eg_new_account_login_firstlogin");
        host.sdk().BindAccount();
        host.settle();
        host.tap("eg_new_pay_reg_banding_service_btn");
        assertTrue(host.front() instanceof DisclaimersNewActivity);
        WebView terms = (WebView) host.view("eg_new_service_webview");
        assertTrue(shadowOf(terms).getLastLoadedUrl().startsWith("https://egcenter.rensara.com/"));
        // Following an off-site link returns that address while the terms page keeps its own
        // address, so the web view never loads the link.
        assertEquals("https://other.example/", host.follow(terms, "https://other.example/"));
        assertTrue(shadowOf(terms).getLastLoadedUrl().startsWith("https://egcenter.rensara.com/"));
        host.back();
        host.type("eg_new_pay_reg_banding_account_et", "player2");
        host.type("eg_new_pay_reg_banding_input_pwd_et", "secret2");
        host.tap("eg_new_pay_reg_or_banding_btn");
        assertEquals("SDKHandler.OnBindAccountSuccess 0", last());
        host.sdk().BindAccount();
        host.settle();
        // The second BindAccount call reports success again, so the message appears twice in all.
        assertEquals(2, java.util.Collections.frequency(Host.unity(), "SDKHandler.OnBindAccountSuccess 0"));
    }

    @Test
    public void boundEmailIsReported() {
        // The user already has an email on the server, so BindEmail reports success with no form
        // typed.
        host.server.addUser("player1", "secret1", "p1@example.com", null);
        openLogin();
        login("player1", "secret1");
        host.sdk().BindEmail();
        host.settle();
        assertEquals("SDKHandler.OnBindEmailSuccess 0", last());
    }

    @Test
    public void refusedPermissionOffersSettingsOrQuit() {
        shadowOf(host.app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        openLogin();
        host.tap("eg_new_account_login_eglogin");
        // Answers the storage request with a refusal, which brings up the dialog checked below.
        host.permissions(false);
        List<String> texts = Host.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("Settings") && texts.contains("Quit"));
        host.tap("Quit");
        // Quit finishes every activity, leaving none in front.
        assertEquals(null, host.front());
    }
}
