/*
 * Checks AccountMgr's ordering and saving of accounts, EGSDKMgr.preparePay's field checks, and
 * which screen Login opens for auto-login, saved accounts and storage permission. Tests run under
 * Robolectric with a fresh Host, and read the managers' fields and the intents Host records as
 * started.
 */
package com.rensara.sdk.mgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;

import com.rensara.sdk.activity.NewMainDialogActivity;
import com.rensara.ttwyen.Host;
import com.rensara.utils.EGUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MgrTest {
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
     * Lists account names in stored order, which is how the tests compare order.
     */
    private static String names(AccountMgr m) {
        List<String> out = new ArrayList<>();
        for (AccountMgr.Account a : m.mAccounts) {
            out.add(a.account);
        }
        return out.toString();
    }

    private static AccountMgr reload() {
        // Clears the static instance field, so the next getInstance builds a new manager;
        // assertions after it see only what that new one loads.
        Host.set(AccountMgr.class, "mInstance", null);
        return AccountMgr.getInstance();
    }

    @Test
    public void accountsKeepTheirOrderAcrossALoad() {
        host.startApp();
        AccountMgr m = AccountMgr.getInstance();
        for (String name : new String[] {"ann", "bob", "cid"}) {
            m.addDefault(new AccountMgr.Account(name, "o", "n", "0"));
        }
        m.addDefault(new AccountMgr.Account("bob", "o2", "n2", "0"));
        // addDefault puts the newest account first: after ann, bob and cid the list is [cid, bob,
        // ann]. Adding bob again moves him to the front with his new passwords rather than adding
        // a second entry.
        assertEquals("[bob, cid, ann]", names(m));
        assertEquals("n2", m.getDefault().new_pwd);
        m.setDefault(2);
        m.setDefault(0);
        // setDefault(2) moves ann to the front and setDefault(0) keeps the list. setDefault(3) is
        // past the end and changes nothing, leaving [ann, bob, cid].
        m.setDefault(3);
        assertEquals("[ann, bob, cid]", names(m));
        m.removeAt(1);
        // removeAt(1) drops bob, then the default ann loses both passwords; cid's are untouched,
        // as the checks after the reload show.
        m.delDefaultPwd();
        m = reload();
        assertEquals("[ann, cid]", names(m));
        assertEquals("", m.getDefault().old_pwd + m.getDefault().new_pwd);
        assertEquals("n", m.getAt(1).new_pwd);
    }

    @Test
    public void accountWithEmptyNameIsLeftOutOfALoad() {
        host.startApp();
        AccountMgr m = AccountMgr.getInstance();
        for (String name : new String[] {"cid", "ann", ""}) {
            m.addDefault(new AccountMgr.Account(name, "o", "n", "0"));
        }
        // An empty name is still kept in memory at the front, but a reload leaves it out.
        assertEquals("[, ann, cid]", names(m));
        assertEquals("[ann, cid]", names(reload()));
    }

    @Test
    public void payNeedsAllFiveFields() {
        List<Integer> reported = new ArrayList<>();
        String[] keys = {"pay_description", "server_id", "role_id", "goodsId", "goodsName"};
        Map<String, String> info = new HashMap<>();
        for (int i = 0; i < keys.length; i++) {
            for (String key : keys) {
                info.put(key, "v");
            }
            // Even-numbered keys get null and odd ones get an empty string, so both kinds of blank
            // are checked against a different field.
            info.put(keys[i], i % 2 == 0 ? null : "");
            assertEquals(keys[i], EGSDKMgr.CODE_PAY_FAIL, EGSDKMgr.getInstance().preparePay(info, reported::add));
            // The failure must also be reported exactly once through the callback, not just
            // returned.
            assertEquals(keys[i], "[" + EGSDKMgr.CODE_PAY_FAIL + "]", reported.toString());
            reported.clear();
        }
        // The last loop pass left goodsName null with the other four filled, so filling it
        // completes the map.
        info.put("goodsName", "v");
        assertEquals(0, EGSDKMgr.getInstance().preparePay(info, reported::add));
        assertEquals("[]", reported.toString());
    }

    private void login() {
        host.sdk().Login();
        host.settle();
    }

    private Intent lastStarted() {
        return host.started.get(host.started.size() - 1);
    }

    @Test
    public void autoLoginWithTypeZeroUsesTheSavedAccountElseOpensTheLoginScreen() {
        host.server.addUser("player1", "secret1", null, null);
        host.startApp();
        shadowOf(host.app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        EGSDKMgr.getInstance().setAutoLogin(true);
        login();
        // With no saved account, auto-login turns itself off and opens the entry screen instead of
        // logging in.
        assertFalse(EGSDKMgr.getInstance().isAutoLogin());
        assertEquals("Loginentry", lastStarted().getStringExtra("Action"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(Host.unity().contains("SDKHandler.OnSDKLoginResult 0"));
        int started = host.started.size();

        // The saved account's type is "0" and its passwords are MD5 hashes: the old one of the
        // password followed by the name, the new one of the password alone.
        AccountMgr.getInstance().addDefault(
                new AccountMgr.Account("player1", EGUtil.md5("secret1player1"), EGUtil.md5("secret1"), "0"));
        EGSDKMgr.getInstance().setAutoLogin(true);
        login();
        // No activity was started this time: the saved account logged in silently.
        assertEquals(started, host.started.size());
        assertTrue(Host.unity().contains("SDKHandler.OnSDKLoginResult 0"));
        assertEquals("player1", host.sdk().GetUserName());
    }

    @Test
    public void withoutPermissionTheEntryScreenElseTheLoginScreenOpens() {
        host.startApp();
        AccountMgr.getInstance().addDefault(new AccountMgr.Account("player1", "o", "n", "0"));
        EGSDKMgr.getInstance().setAutoLogin(true);
        login();
        // Without storage permission, the entry screen opens even though a saved account and
        // auto-login are set.
        assertEquals(NewMainDialogActivity.class.getName(), lastStarted().getComponent().getClassName());
        assertEquals("Loginentry", lastStarted().getStringExtra("Action"));

        shadowOf(host.app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        EGSDKMgr.getInstance().setAutoLogin(false);
        login();
        assertEquals(NewMainDialogActivity.class.getName(), lastStarted().getComponent().getClassName());
        // With permission and auto-login off, the plain login screen opens.
        assertEquals("Login", lastStarted().getStringExtra("Action"));
    }
}
