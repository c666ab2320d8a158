/*
 * Walks the newer account and pay screens under Robolectric through Host: registering, resetting a
 * password by email or phone code, paying with EG points, recharging and binding an email. setUp
 * starts the app with the server's thirdpay parameter set to "only", which sends StartPay straight
 * to EG points or recharge. Each test then drives views by id name and checks toasts, game
 * messages, server balances or the SDKManager log.
 */
package com.rensara.sdk.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.webkit.WebView;

import com.rensara.sdk.activity.H5PayActivity;
import com.rensara.sdk.mgr.EGCenterPlugin;
import com.rensara.sdk.mgr.NetWorkMgr;
import com.rensara.ttwyen.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NewScreensTest {
    private Host host;

    @Before
    public void setUp() {
        host = new Host();
        shadowOf(host.app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Set before startApp so the value is in place when the app starts.
        host.server.setParam("thirdpay", "only");
        host.startApp();
    }

    @After
    public void tearDown() {
        host.close();
    }

    @Test
    public void registerLogsTheNewAccountIn() {
        openLogin();
        host.tap("eg_new_fragment_header_right_btn");
        host.type("eg_new_reg_account_et", "newbie1");
        host.type("eg_new_reg_pwd_et", "secret1");
        host.tap("eg_new_reg_btn");
        // contains rather than the newest message, since registering may send other messages after
        // the login result.
        assertTrue(Host.unity().contains("SDKHandler.OnSDKLoginResult 0"));
    }

    @Test
    public void emailResetIsAcceptedAndGoesBackToLogin() {
        host.server.addUser("player2", "secret2", "p2@example.com", null);
        openLogin();
        host.tap("eg_new_account_login_forgetpwd");
        host.type("eg_new_findpwd_email_account_et", "player2");
        host.type("eg_new_findpwd_email_et", "p2@example.com");
        host.tap("eg_new_findpwd_email_btn");
        assertEquals("A new password has been sent to your email.", ShadowToast.getTextOfLatestToast());
        // The login button being findable again shows the reset returned to the login screen.
        assertNotNull(host.view("eg_new_account_login_eglogin"));
    }

    @Test
    public void emptyEmailGetsItsMessage() {
        openLogin();
        host.tap("eg_new_account_login_forgetpwd");
        host.type("eg_new_findpwd_email_account_et", "player2");
        host.tap("eg_new_findpwd_email_btn");
        assertEquals("Please enter your email.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void phoneCodeSetsAPasswordThatLogsIn() {
        host.server.addUser("player3", "secret3", null, "5551234");
        openLogin();
        host.tap("eg_new_account_login_forgetpwd");
        host.tap("eg_new_findpwd_email_phone_btn");
        host.type("eg_new_findpwd_phone_account_et", "player3");
        host.type("eg_new_findpwd_phone_number_et", "5551234");
        host.tap("eg_new_findpwd_phone_send_btn");
        // The fake server keeps the code it sent to the number, so the test types that code back.
        host.type("eg_new_findpwd_phone_code_et", host.server.codeSentTo("5551234"));
        host.tap("eg_new_findpwd_phone_next_btn");
        host.type("eg_new_phone_chgpwd_new_et", "newpass3");
        host.type("eg_new_phone_chgpwd_again_et", "newpass3");
        host.tap("eg_new_phone_chgpwd_btn");
        // Logging in with the new password proves the change reached the server.
        typeLogin("player3", "newpass3");
        assertTrue(Host.unity().contains("SDKHandler.OnSDKLoginResult 0"));
    }

    @Test
    public void egPointsPayLowersTheBalance() {
        startPay(500);
        host.type("eg_new_pay_egpoint_pwd_et", "secret1");
        host.tap("eg_new_pay_egpoint_pay_btn");
        // gold1 costs 0.99, or 99 points, so a balance of 500 drops to 401.
        assertEquals(401, host.server.balance("payer1"));
        assertTrue(payResults().contains("Receive Pay Callback : 0"));
    }

    @Test
    public void shortBalanceOpensTheRechargePageWhoseSuccessMovesOnToPay() {
        // A balance of 50 is below the 99 points needed, so the recharge button shows instead of
        // paying.
        startPay(50);
        host.tap("eg_new_pay_recharge_btn");
        assertTrue(host.front() instanceof H5PayActivity);
        // The server balance is raised before the page reports success, and the pay screen reads
        // 150 from it afterwards.
        host.server.setBalance("payer1", 150);
        WebView page = (WebView) host.view("eg_new_h5pay_webview");
        String address = shadowOf(page).getLastLoadedUrl();
        // The off-site link is returned by follow, yet the page keeps its own address: the
        // recharge page never loads outside links.
        assertEquals("https://other.example/", host.follow(page, "https://other.example/"));
        assertEquals(address, shadowOf(page).getLastLoadedUrl());
        ((EGCenterPlugin) shadowOf(page).getJavascriptInterface("eg_user")).SuccessRecharge(0);
        // SuccessRecharge on the page's eg_user JavaScript interface moves on to the EG point pay
        // screen.
        host.settle();
        assertTrue(host.fragment() instanceof EGPointPayFragment);
        assertEquals("150", NetWorkMgr.egpoint);
    }

    @Test
    public void bindEmailReachesTheGame() {
        host.server.addUser("binder1", "secret1", null, null);
        openLogin();
        typeLogin("binder1", "secret1");
        host.sdk().BindEmail();
        host.settle();
        host.type("eg_new_bind_email_et", "b1@example.com");
        host.tap("eg_new_bind_email_btn");
        assertTrue(Host.unity().contains("SDKHandler.OnBindEmailSuccess 0"));
    }

    private void openLogin() {
        host.sdk().Login();
        host.settle();
    }

    private void typeLogin(String name, String pwd) {
        host.type("eg_new_account_login_username", name);
        host.type("eg_new_account_login_pwd", pwd);
        host.tap("eg_new_account_login_eglogin");
    }

    private void startPay(int balance) {
        host.server.addUser("payer1", "secret1", null, null);
        host.server.setPrice("gold1", "0.99");
        host.server.setBalance("payer1", balance);
        openLogin();
        typeLogin("payer1", "secret1");
        // money 99 matches the 0.99 server price; extraData is itself JSON carrying a notify
        // address, so its quotes are escaped twice.
        host.sdk().StartPay("{\"orderId\":\"o1\",\"productId\":\"gold1\",\"productName\":\"Gold\",\"money\":99,"
                + "\"userBalance\":0,\"vip\":0,\"level\":1,\"userPartyName\":\"p\",\"charName\":\"c\",\"charId\":\"r1\","
                + "\"serverIndex\":\"s1\",\"extraData\":\"{\\\"notifyUrl\\\":\\\"http://cp.example/n\\\"}\"}");
        host.settle();
    }

    private static String payResults() {
        // Collects every message logged under SDKManager, one per line, so a test can search it
        // for the pay callback text.
        StringBuilder out = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SDKManager")) {
            out.append(item.msg).append('\n');
        }
        return out.toString();
    }
}
