/*
 * Exercises Google billing and the other pay routes under Robolectric through Host. setUp installs
 * the store package, prices gold1 and adds an EG user. Each test logs in, starts a pay with an
 * order JSON, then plays the billing side by answering the purchase activity or calling GGPay's
 * listener directly. It checks the pay callbacks logged under SDKManager, toasts, server notices
 * and which screen opens. The server's thirdpay parameter chooses between Google billing, a
 * payment chooser and EG points.
 */
package com.rensara.sdk.pay.gp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;

import com.rensara.sdk.fragment.BandingEGAccountFragment;
import com.rensara.sdk.fragment.ChooseWhichPaymentFragment;
import com.rensara.sdk.mgr.EGSDKMgr;
import com.rensara.ttwyen.Host;
import com.rensara.ttwyen.R;
import com.rensara.utils.PayConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PayTest {
    /**
     * The order template for StartPay; %s fills serverIndex, which lets a test blank one required
     * field.
     */
    private static final String ORDER = "{\"orderId\":\"o1\",\"productId\":\"gold1\",\"productName\":\"Gold\","
            + "\"money\":99,\"userBalance\":0,\"vip\":0,\"level\":1,\"userPartyName\":\"p\",\"charName\":\"c\","
            + "\"charId\":\"r1\",\"serverIndex\":\"%s\",\"extraData\":\"{\\\"notifyUrl\\\":\\\"http://cp.example/n\\\"}\"}";
    private Host host;

    @Before
    public void setUp() {
        host = new Host();
        shadowOf(host.app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The store package is installed so that Google billing is offered.
        host.install("com.android.vending");
        host.server.setPrice("gold1", "0.99");
        host.server.addUser("player1", "secret1", null, null);
    }

    @After
    public void tearDown() {
        host.close();
    }

    /** The game starts and the player logs in with an EG account, or as a guest. */
    private void startAndLogin(boolean guest) {
        host.startApp();
        login(guest);
    }

    private void login(boolean guest) {
        host.sdk().Login();
        host.settle();
        if (guest) {
            host.tap("eg_new_account_login_firstlogin");
        } else {
            host.type("eg_new_account_login_username", "player1");
            host.type("eg_new_account_login_pwd", "secret1");
            host.tap("eg_new_account_login_eglogin");
        }
    }

    private void pay(String serverIndex) {
        host.sdk().StartPay(String.format(ORDER, serverIndex));
        host.settle();
    }

    /**
     * Keeps only the pay callback lines, as "Receive Pay Callback : <code>", where 0 is paid and 2
     * failed.
     */
    private static List<String> payResults() {
        List<String> out = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SDKManager")) {
            if (item.msg.startsWith("Receive Pay Callback")) {
                out.add(item.msg);
            }
        }
        return out;
    }

    @Test
    public void googlePayAnswersUnpaid() {
        startAndLogin(false);
        pay("s1");
        assertEquals("com.android.vending.billing.PURCHASE", host.outside.get(host.outside.size() - 1).getAction());
        // An OK result with no data counts as unpaid: code 2 and the buy-failed toast.
        host.answer(Activity.RESULT_OK, null);
        assertEquals("[Receive Pay Callback : 2]", payResults().toString());
        assertEquals(host.app.getString(R.string.ggpay_buy_failed), ShadowToast.getTextOfLatestToast());
        // goods the server has no price for get no order: the pay fails and its screen closes
        host.server.setPrice("gold1", null);
        pay("s1");
        assertEquals("[Receive Pay Callback : 2, Receive Pay Callback : 2]", payResults().toString());
        // A pay without a server price is answered with 2 and leaves no pay activity open.
        assertNull(host.find(PayGooglePayActivity.class));
    }

    /** The billing client ends its flow, then hands a paid purchase to the listener. */
    private void paid() throws Exception {
        // Clears the helper's busy flag by reflection so the listener call below is handled like
        // the end of a real flow.
        java.lang.reflect.Field inProgress = IabHelper.class.getDeclaredField("inProgress");
        inProgress.setAccessible(true);
        inProgress.set(GGPay.getInstance().mHelper, false);
        GGPay.getInstance().mPurchaseFinishedListener.onIabPurchaseFinished(new IabResult(0, "paid"),
                new Purchase("{\"productId\":\"gold1\",\"orderId\":\"GPA.1\"}", "sig"));
        host.settle();
    }

    @Test
    public void paidPurchaseIsSentToTheServerAndConsumed() throws Exception {
        startAndLogin(false);
        pay("s1");
        paid();
        // The server receives the purchase JSON as a Google notice.
        assertEquals("[{\"productId\":\"gold1\",\"orderId\":\"GPA.1\"}]", host.server.googleNotices().toString());
        List<ShadowLog.LogItem> billing = ShadowLog.getLogsForTag("IabHelper");
        // The newest billing log starts with "consume ": the purchase is consumed only after the
        // server has it.
        assertTrue(billing.get(billing.size() - 1).msg.startsWith("consume "));
        assertEquals("[Receive Pay Callback : 0]", payResults().toString());
    }

    @Test
    public void paidPurchaseTheServerDoesNotHearFails() throws Exception {
        startAndLogin(false);
        pay("s1");
        // Turned off after the pay has started, so only the notice to the server fails; the
        // purchase then ends with code 2.
        host.network(false);
        paid();
        assertTrue(host.server.googleNotices().isEmpty());
        assertEquals("[Receive Pay Callback : 2]", payResults().toString());
    }

    @Test
    public void missingOrderFieldFailsAtOnceAndPayBeforeLoginIsRefused() {
        host.startApp();
        pay("s1");
        // Paying before login logs this message first and sends no callback at all.
        assertEquals("Pay Error Before Login", ShadowLog.getLogsForTag("SDKManager").get(0).msg);
        assertTrue(payResults().isEmpty());
        login(false);
        int started = host.started.size();
        // An empty serverIndex fails at once with code 2 and starts no activity.
        pay("");
        assertEquals("[Receive Pay Callback : 2]", payResults().toString());
        assertEquals(started, host.started.size());
    }

    @Test
    public void busyOrNotSetUpBillingSaysSo() {
        startAndLogin(false);
        pay("s1");
        // The first pay is still in progress, so a second one only gets the in-progress toast.
        GGPay.getInstance().pay("gold1", "o2");
        assertEquals(host.app.getString(R.string.ggpay_in_progress), ShadowToast.getTextOfLatestToast());

        // Clearing the static field gives a new GGPay; after setupAndHandlePaid, its pay shows the
        // no-environment toast.
        Host.set(GGPay.class, "mGGPay", null);
        GGPay fresh = GGPay.getInstance();
        fresh.init("key", PayConfig.GOOGLE_EG_NOTIFY, null);
        fresh.setupAndHandlePaid(host.front());
        fresh.pay("gold1", "o2");
        assertEquals(host.app.getString(R.string.ggpay_no_env), ShadowToast.getTextOfLatestToast());
        host.settle();
    }

    @Test
    public void thirdPayYesLetsTheGuestBindBeforeEgPayAndOpensGooglePay() {
        host.server.setParam("thirdpay", "yes");
        startAndLogin(true);
        pay("s1");
        // With thirdpay "yes", pay first shows the chooser between EG pay and Google Play.
        assertTrue(host.fragment() instanceof ChooseWhichPaymentFragment);
        host.tap("eg_new_choose_payment_egpay_btn");
        // A guest picking EG pay is sent to bind an EG account first.
        assertTrue(host.fragment() instanceof BandingEGAccountFragment);
        host.back();
        pay("s1");
        host.tap("eg_new_choose_payment_google_pay_btn");
        assertTrue(host.front() instanceof PayGooglePayActivity);
    }

    @Test
    public void thirdPayOnlyChoosesEgPointsOrRechargeByBalance() {
        host.server.setParam("thirdpay", "only");
        host.server.setBalance("player1", 99);
        startAndLogin(false);
        pay("s1");
        // A balance of 99 exactly covers the 99-point price, which counts as enough.
        assertEquals("EGPointEnoughPay", host.started.get(host.started.size() - 1).getStringExtra("Action"));
        host.server.setBalance("player1", 98);
        host.back();
        pay("s1");
        // A balance of 98 is one point short, so the recharge screen opens.
        assertEquals("Recharge", host.started.get(host.started.size() - 1).getStringExtra("Action"));
        // 0.29 x 100 is 29 points, though 0.29 x 100.0 in doubles is 28.999...
        host.server.setPrice("gold1", "0.29");
        host.server.setBalance("player1", 28);
        host.back();
        pay("s1");
        // A balance of 28 is below 29, so recharge opens again.
        assertEquals("29", EGSDKMgr.getInstance().mPayInfo.get("egpoint"));
        assertEquals("Recharge", host.started.get(host.started.size() - 1).getStringExtra("Action"));
    }

    @Test
    public void thirdPartyPayHandsItsOrderToEgSdk() {
        startAndLogin(false);
        host.sdk().Start3rdPay("{\"productName\":\"Gold\",\"charId\":\"r1\",\"extraData\":\"x\"}");
        host.settle();
        // Start3rdPay stores productName as ProductName and charId as RoleId in mPayInfo.
        assertEquals("Gold", EGSDKMgr.getInstance().mPayInfo.get("ProductName"));
        assertEquals("r1", EGSDKMgr.getInstance().mPayInfo.get("RoleId"));
    }
}
