package com.rensara.utils;

import static com.rensara.utils.EGParserJson.*;
import static com.rensara.utils.EGUtil.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.os.Environment;
import android.util.Base64;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.rensara.sdk.api.EGSDK;
import com.rensara.sdk.mgr.NetWorkMgr;
import com.rensara.ttwyen.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Function;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    private Activity a;

    @Before
    public void setUp() {
        a = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private void is(int id, String message) {
        assertEquals(a.getString(id), message);
    }

    private static String n(int length) {
        return "a" + new String(new char[length - 1]).replace('\0', '1');
    }

    @Test
    public void registerNeedsSixToEighteenAndALetterFirst() {
        assertNull(checkRegisterPwd(a, n(6), n(18)));
        assertNull(checkRegisterPwd(a, "a_" + n(16), n(6)));
        is(R.string.eg_string_user_hint_name_empty, checkRegisterPwd(a, "", n(6)));
        is(R.string.eg_string_user_hint_pwd_empty, checkRegisterPwd(a, n(6), ""));
        is(R.string.eg_string_user_hint_name_short, checkRegisterPwd(a, n(5), n(6)));
        is(R.string.eg_string_user_hint_name_long, checkRegisterPwd(a, n(19), n(6)));
        is(R.string.eg_string_user_hint_pwd_short, checkRegisterPwd(a, n(6), n(5)));
        is(R.string.eg_string_user_hint_pwd_long, checkRegisterPwd(a, n(6), n(19)));
        is(R.string.eg_string_user_hint_name_confirm, checkRegisterPwd(a, "1" + n(6), n(6)));
    }

    @Test
    public void loginNeedsNameTwoToThirtyAndPasswordFourToThirty() {
        assertNull(checkLoginNamePwd(a, n(2), n(30)));
        assertNull(checkLoginNamePwd(a, n(30), n(4)));
        is(R.string.eg_string_user_hint_name_empty, checkLoginNamePwd(a, "", n(4)));
        is(R.string.eg_string_user_hint_pwd_empty, checkLoginNamePwd(a, n(2), ""));
        is(R.string.eg_string_user_hint_name_short, checkLoginNamePwd(a, n(1), n(4)));
        is(R.string.eg_string_user_hint_name_long, checkLoginNamePwd(a, n(31), n(4)));
        is(R.string.eg_string_user_hint_pwd_short, checkLoginNamePwd(a, n(2), n(3)));
        is(R.string.eg_string_user_hint_pwd_long, checkLoginNamePwd(a, n(2), n(31)));
    }

    @Test
    public void phoneResetNeedsAccountThreeToThirtyAndSixToTwelveDigits() {
        assertNull(checkPhoneNumberAndAccount(a, "123456", n(3)));
        assertNull(checkPhoneNumberAndAccount(a, "123456789012", n(30)));
        is(R.string.eg_new_string_phone_chgpwd_account, checkPhoneNumberAndAccount(a, "123456", ""));
        is(R.string.eg_new_string_phone_chgpwd_phone, checkPhoneNumberAndAccount(a, "", n(3)));
        is(R.string.eg_new_string_phone_chgpwd_account_tip, checkPhoneNumberAndAccount(a, "123456", n(2)));
        is(R.string.eg_new_string_phone_chgpwd_account_tip, checkPhoneNumberAndAccount(a, "123456", n(31)));
        is(R.string.eg_new_string_phone_chgpwd_phone_tip, checkPhoneNumberAndAccount(a, "12345", n(3)));
        is(R.string.eg_new_string_phone_chgpwd_phone_tip, checkPhoneNumberAndAccount(a, "0123456789012", n(3)));
    }

    @Test
    public void newPasswordMustBeTypedTwiceAlikeSixToEighteen() {
        assertNull(checkChangePwd(a, n(6), n(6)));
        assertNull(checkChangePwd(a, n(18), n(18)));
        is(R.string.eg_new_string_user_phone_tip1, checkChangePwd(a, "", ""));
        is(R.string.eg_new_string_user_phone_tip2, checkChangePwd(a, n(6), n(7)));
        is(R.string.eg_string_user_hint_pwd_short, checkChangePwd(a, n(5), n(5)));
        is(R.string.eg_string_user_hint_pwd_long, checkChangePwd(a, n(19), n(19)));
    }

    @Test
    public void keyValueMapKeepsNamedValuesLastWins() {
        assertEquals("{a=2, c=x}", new TreeMap<>(getKeyValueMap("a=1|noeq|=x|k=|c=x=y|a=2")).toString());
    }

    @Test
    public void signIsRsaOverSortedNonEmptyPairs() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair keys = generator.generateKeyPair();
        String saved = PayConfig.APPKEY;
        try {
            PayConfig.APPKEY = Base64.encodeToString(keys.getPrivate().getEncoded(), Base64.NO_WRAP);
            Map<String, String> params = new LinkedHashMap<>();
            params.put("b", "2");
            params.put("c", "");
            params.put("a", "1");
            params.put("d", null);
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(keys.getPublic());
            verifier.update("a=1&b=2".getBytes("UTF-8"));
            assertTrue(verifier.verify(Base64.decode(getSign(params), Base64.DEFAULT)));
            PayConfig.APPKEY = "bm90IGEga2V5";
            assertNull(getSign(params));
        } finally {
            PayConfig.APPKEY = saved;
        }
    }

    private static String user(EGSDK.UserInfo u) {
        return u.code + " " + u.account + " " + u.uid + " " + u.longUid + " " + u.token + " "
                + u.phonebound + " " + u.emailBound + " " + u.accountBound;
    }

    @Test
    public void loginAnswersBecomeUserInfo() {
        String good = "{\"code\":\"0\",\"result\":{\"userinfo\":{\"isBindEmail\":\"1\",\"isBindPhone\":\"0\","
                + "\"isBindEgAccount\":\"1\",\"shortUid\":\"s1\",\"uid\":\"L1\",%s\"accessToken\":\"t1\"}}}";
        assertEquals("0 ann s1 L1 t1 false true true",
                user(parserLoginJson(String.format(good, "\"username\":\"ann\","))));
        assertEquals("0 null s1 L1 t1 false true true", user(parserFastRegister(String.format(good, ""))));
        assertEquals("0 null s1 L1 t1 false true true", user(parserLoginJson(String.format(good, ""))));
        String none = EGSDK.CODE_USER_LOGIN_FAIL + " null null null null false false false";
        assertEquals("2007 null null null null false false false",
                user(parserLoginJson("{\"code\":\"2007\",\"reason\":\"x\"}")));
        assertEquals(none, user(parserLoginJson(null)));
        assertEquals(none, user(parserFastRegister("{")));
    }

    private static String result(NetWorkMgr.NetworkResult r) {
        return r.code + " " + r.result;
    }

    @Test
    public void serverAnswersBecomeCodeAndResult() {
        List<Function<String, NetWorkMgr.NetworkResult>> parsers = Arrays.asList(
                EGParserJson::parserGetResult, EGParserJson::parserPostJson, EGParserJson::parserGetOrderId);
        for (Function<String, NetWorkMgr.NetworkResult> parser : parsers) {
            assertEquals("-3 please check your network", result(parser.apply(null)));
            assertEquals("-1 server is error", result(parser.apply("{")));
            assertEquals("4001 no order", result(parser.apply("{\"code\":\"4001\",\"reason\":\"no order\"}")));
        }
        String ok = "{\"code\":\"0\",\"result\":{\"%s\":\"%s\"}}";
        assertEquals("0 12", result(parserGetResult(String.format(ok, "egPoint", "12"))));
        assertEquals("0 0.99", result(parserGetResult(String.format(ok, "price", "0.99"))));
        assertEquals("0 id1", result(parserPostJson(String.format(ok, "android_id", "id1"))));
        assertEquals("0 o1", result(parserGetOrderId(String.format(ok, "orderId", "o1"))));
    }

    @Test
    public void prefsGoToThePrivateFileWhenMountedElseToSharedPrefs() throws Exception {
        File file = new File(a.getFilesDir(), "com.rensara.sdk2/acc");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        EGPreference.saveString(a, "k", "5");
        assertEquals("5", EGPreference.readString(a, "k"));
        assertTrue(!file.exists());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        EGPreference.saveString(a, "n", "7");
        assertEquals("n=7|", new String(Files.readAllBytes(file.toPath()), "UTF-8"));
        assertTrue(!new File(Environment.getExternalStorageDirectory(), "com.rensara.sdk2/acc").exists());
        EGPreference.saveString(a, "name", "a=b|c");
        assertEquals("a=b|c", EGPreference.readString(a, "name"));
        Files.write(file.toPath(), "n=9|".getBytes("UTF-8"));
        assertEquals(9, EGPreference.readInt(a, "n", 0));
        EGPreference.clearPrefs(a);
        assertEquals(0, file.length());
        assertEquals("", EGPreference.readString(a, "n"));
    }

    @Test
    public void deviceIdIsTheAdvertisingId() throws Exception {
        String id = getDeviceId(a);
        assertEquals(AdvertisingIdClient.getAdvertisingIdInfo(a).getId(), id);
    }

    @Test
    public void aSecondLoadingViewReplacesTheFirst() {
        UiUtil.showLoading(a, "one");
        Dialog first = ShadowDialog.getLatestDialog();
        UiUtil.showLoading(a, "two");
        UiUtil.dissmissLoading(a);
        assertFalse(first.isShowing() || ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void codesGiveTheirMessageOrUnknownWithTheNumber() {
        is(R.string.eg_new_string_password_error, StateCodeUtil.getStringByCode(a, 2007));
        String unknown = a.getString(R.string.eg_new_string_unknown_error);
        assertEquals(unknown + "4009", StateCodeUtil.getStringByCode(a, 4009));
    }
}
