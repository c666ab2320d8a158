package com.zenvorio.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.webkit.WebView;

import com.dorvovex.net;
import com.facebook.AccessToken;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.rensara.sdk.activity.Center;
import com.rensara.sdk.api.EGSDKImpl;
import com.rensara.sdk.mgr.EGCenterPlugin;
import com.rensara.ttwyen.Host;
import com.rensara.ttwyen.R;
import com.rensara.utils.EGUtil;
import com.rensara.utils.PayConfig;
import com.valriria.ValririaTrace;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class GameServicesTest {
    private Host host;

    @Before
    public void setUp() {
        host = new Host();
        shadowOf(host.app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE);
    }

    @After
    public void tearDown() {
        host.close();
    }

    @Test
    public void sdkStartFetchesParamsAndKeyAndStartsTheTrackers() {
        host.server.setParam("thirdpay", "yes");
        host.server.setGoogleKey("k1");
        PayConfig.FORTUMO_SERVER_ID = null;
        BaseGameActivity game = host.startApp();
        assertEquals("yes", EGUtil.getParam(game, "thirdpay", "no"));
        assertEquals("k1", EGUtil.getParam(game, "googleKey", ""));
        assertEquals("YOUR_FORTUMO_SERVER_ID", PayConfig.FORTUMO_SERVER_ID);
        assertEquals("[setAppId com.rensara.ttwyft, startTracking com.rensara.ttwyen com.rensara.ttwyft "
                + "YOUR_APPSFLYER_DEV_KEY, registerConversionListener, registerValidatorListener]",
                logs("AppsFlyer").toString());
        assertEquals("[conversion YOUR_ADWORDS_CONVERSION_ID YOUR_ADWORDS_CONVERSION_LABEL 0.00 false, "
                + "remarketing YOUR_ADWORDS_CONVERSION_ID {action_type=openlineage}]", logs("AdWords").toString());
        host.sdk().InitSDK("1", "2", "3");
        assertEquals("SDKHandler.OnSDKInitResult 0", last());
    }

    @Test
    @Config(shadows = Host.PlatformFileChooser.class)
    public void userCentreNeedsLoginThenShowsTheTokenPageAndItsCalls() {
        BaseGameActivity game = host.startApp();
        host.sdk().OnGameEvent(4, "");
        host.settle();
        assertEquals(host.app.getString(R.string.eg_string_check_no_login), ShadowToast.getTextOfLatestToast());
        assertSame(game, host.front());

        host.sdk().Login();
        host.settle();
        host.tap("eg_new_account_login_firstlogin");
        host.sdk().OpenUCenter();
        host.settle();
        Center center = (Center) host.front();
        WebView web = (WebView) host.view("eg_new_center_webview");
        String token = host.sdk().GetToken();
        String page = shadowOf(web).getLastLoadedUrl();
        assertTrue(page.startsWith("https://egcenter.rensara.com/") && page.contains("&token=" + token + "&"));
        assertEquals("https://other.example/", host.follow(web, "https://other.example/"));
        assertEquals(page, shadowOf(web).getLastLoadedUrl());
        EGCenterPlugin js = (EGCenterPlugin) shadowOf(web).getJavascriptInterface("eg_user");
        assertEquals(token, js.getToken());
        js.toCopy(" EG42 ");
        ClipboardManager clipboard = (ClipboardManager) center.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("EG42", clipboard.getText().toString());

        List<Uri[]> picked = new ArrayList<>();
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, picked::add, new Host.PickAnyFile());
        host.settle();
        assertEquals(Intent.ACTION_GET_CONTENT, lastOutside().getAction());
        Uri file = Uri.parse("content://media/external/images/1");
        host.answer(Activity.RESULT_OK, new Intent().setData(file));
        assertArrayEquals(new Uri[] {file}, picked.get(0));

        js.logout();
        host.settle();
        assertNull(host.find(Center.class));
        assertEquals("SDKHandler.OnSDKLogout 0", last());
    }

    @Test
    public void achievementsSignInUnlockAndShowAndAFailedSignInIsExplained() throws Exception {
        BaseGameActivity game = host.startApp();
        host.sdk().OnGameEvent(16, "ach1");
        host.settle();
        assertTrue(logs("Games").isEmpty());
        host.sdk().OnGameEvent(16, "ach1");
        host.sdk().OnGameEvent(16, null);
        host.sdk().OnGameEvent(32, "");
        host.settle();
        assertEquals("[unlock ach1]", logs("Games").toString());
        Intent shown = lastOutside();
        assertEquals("com.google.android.gms.games.SHOW_ACHIEVEMENTS", shown.getAction());
        assertTrue(Arrays.asList(shown.getStringArrayExtra("unlocked")).contains("ach1"));

        PendingIntent signIn = PendingIntent.getActivity(host.app, 0, new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN"),
                PendingIntent.FLAG_IMMUTABLE);
        EGSDKImpl.getInstance().onConnectionFailed(new ConnectionResult(4, signIn));
        host.settle();
        assertEquals(9001, shadowOf(game).getLastIntentSenderRequest().requestCode);
        game.onActivityResult(9001, Activity.RESULT_CANCELED, null);
        host.settle();
        assertEquals(host.app.getString(R.string.signin_other_error),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void facebookSharesAfterSignInThenRequestsAndInvites() {
        AccessToken.setCurrentAccessToken(null);
        host.startApp();
        host.sdk().Share2Facebook("t", "d", "http://x", "http://i");
        host.settle();
        assertEquals("com.facebook.LOGIN", lastOutside().getAction());
        host.answer(Activity.RESULT_OK, new Intent().putExtra("user_id", "fb42").putExtra("name", "Ann"));
        assertEquals("com.facebook.SHARE", lastOutside().getAction());
        assertEquals("http://x", lastOutside().getStringExtra("url"));
        host.answer(Activity.RESULT_OK, null);
        assertEquals("SDKHandler.OnShare2SocialPlatformResult 0", last());

        host.sdk().InviteSocialFriend("msg");
        host.settle();
        assertEquals("msg", lastOutside().getStringExtra("message"));
        host.answer(Activity.RESULT_OK, new Intent().putExtra("to", new String[] {"f1", "f2"}));
        assertEquals("SDKHandler.OnInviteSocialFriendResult 0", last());

        host.sdk().InviteSocialFriend("http://app.example/link", "http://app.example/i.png");
        host.settle();
        assertEquals("com.facebook.APP_INVITE", lastOutside().getAction());
        assertEquals("http://app.example/link", lastOutside().getStringExtra("applink_url"));
    }

    @Test
    public void analyticsReachAppsFlyerFacebookAndAdWords() {
        host.startApp();
        int flyer = logs("AppsFlyer").size();
        int ads = logs("AdWords").size();
        int fb = logs("AppEventsLogger").size();
        host.sdk().CollectionData("lvl", "{\"level\":3}");
        host.sdk().CollectionData("bad", "{level");
        host.sdk().RecordRechargeSuccess(99f);
        host.settle();
        host.sdk().OnGameEvent(64, "open");
        host.settle();
        assertEquals("[trackEvent lvl {level=3}, trackEvent af_purchase {af_currency=USD, af_revenue=0.99}]",
                after("AppsFlyer", flyer));
        assertEquals("[fb_mobile_purchase 0.99 USD]", after("AppEventsLogger", fb));
        assertEquals("[remarketing YOUR_ADWORDS_CONVERSION_ID {action_type=purchaselineage, price=0.99}, "
                + "remarketing YOUR_ADWORDS_CONVERSION_ID {action_type=open}]", after("AdWords", ads));
    }

    @Test
    public void photoComesFromTheAlbumOrTheCamera() throws Exception {
        host.startApp();
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        int sent = Host.unity().size();
        host.sdk().OnGameEvent(128, "");
        host.settle();
        assertEquals(sent, Host.unity().size());

        pictures.mkdirs();
        File photo = new File(pictures, "holiday.jpg");
        FileOutputStream out = new FileOutputStream(photo);
        out.write(new byte[] {1, 2, 3});
        out.close();
        host.sdk().OnGameEvent(128, "");
        host.settle();
        assertEquals("SDKHandler.OnSelectPhotoResult " + photo.getAbsolutePath(), last());

        host.sdk().OnGameEvent(256, "");
        host.settle();
        File shot = new File(last().substring("SDKHandler.OnSelectPhotoResult ".length()));
        assertEquals(pictures.getAbsolutePath(), shot.getParent());
        assertNotEquals(photo, shot);
        assertTrue(shot.length() > 0);
    }

    @Test
    public void appraiseOpensTheMarketElseTheWebPageAndSocialPagesOpen() {
        host.startApp();
        String pkg = host.app.getPackageName();
        host.sdk().AppraiseGame();
        host.settle();
        assertEquals("https://play.google.com/store/apps/details?id=" + pkg, lastOutside().getDataString());
        host.sdk().Jump2SocialPage("https://social.example/page");
        host.settle();
        assertEquals("https://social.example/page", lastOutside().getDataString());
        host.sdk().Follow2SocialPlatform("https://social.example/follow");
        host.settle();
        assertEquals("https://social.example/follow", lastOutside().getDataString());
        assertEquals("SDKHandler.OnFollow2SocialPlatformResult 0", last());

        host.install("com.android.vending");
        int opened = host.outside.size();
        host.sdk().AppraiseGame();
        host.sdk().Jump2SocialPage("fb://page/42");
        host.settle();
        assertEquals(opened + 1, host.outside.size());
        assertEquals("market://details?id=" + pkg, lastOutside().getDataString());
    }

    @Test
    public void pushRegistersWithTheManifestIdsAndKeepsItsSettings() {
        BaseGameActivity game = host.startApp();
        SDKManager sdk = host.sdk();
        sdk.checkManifest();
        sdk.registerPush();
        String regId = sdk.getRegId();
        assertNotNull(regId);
        sdk.setAlias("hero", "c");
        sdk.subscribe("news", "c");
        assertTrue(sdk.getAllAlias().contains("hero") && sdk.getAllTopic().contains("news"));
        sdk.unsetAlias("hero", "c");
        sdk.unsubscribe("news", "c");
        assertFalse(sdk.getAllAlias().contains("hero") || sdk.getAllTopic().contains("news"));

        NotificationManager notifications = (NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE);
        notifications.notify(7, new Notification.Builder(game, "c")
                .setSmallIcon(android.R.drawable.ic_dialog_info).build());
        sdk.pausePush("c");
        sdk.resumePush("c");
        sdk.setAcceptTime(8, 0, 22, 30, "c");
        sdk.setLocalNotificationType(3);
        sdk.clearLocalNotificationType();
        sdk.clearNotification();
        sdk.reportMessageClicked("m1");
        assertEquals(0, shadowOf(notifications).size());
        assertEquals(Arrays.asList("checkManifest ok", "registerPush YOUR_XIAOMI_PUSH_APP_ID regId " + regId,
                "setAlias hero c", "subscribe news c", "unsetAlias hero c", "unsubscribe news c", "pausePush c",
                "resumePush c", "setAcceptTime [8, 0, 22, 30] c", "setLocalNotificationType 3",
                "clearLocalNotificationType", "clearNotification", "reportMessageClicked m1"), logs("MiPushClient"));
    }

    @Test
    public void deviceAndStatisticsAnswersAndTheRestartFlagClears() throws Exception {
        SharedPreferences prefs = host.app.getSharedPreferences("Zenvorio", Context.MODE_PRIVATE);
        prefs.edit().putBoolean("zenvorio_restart", true).commit();
        BaseGameActivity game = host.startApp();
        assertTrue(prefs.getBoolean("zenvorio_restart", false));
        host.idleFor(5000);
        assertFalse(prefs.contains("zenvorio_restart"));

        SDKManager sdk = host.sdk();
        ShadowTelephonyManager phone = shadowOf((TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE));
        WifiInfo wifi = ((WifiManager) game.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
        phone.setDeviceId("358240051111110");
        phone.setSimSerialNumber("89860012");
        shadowOf(wifi).setMacAddress("aa:bb:cc:dd:ee:ff");
        assertEquals("imei358240051111110", sdk.GetDeviceId());
        phone.setDeviceId(null);
        assertEquals("wifiaa:bb:cc:dd:ee:ff", sdk.GetDeviceId());
        shadowOf(wifi).setMacAddress(null);
        assertEquals("sn89860012", sdk.GetDeviceId());
        phone.setSimSerialNumber(null);
        assertEquals("null", sdk.GetDeviceId());

        network(game).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        JSONObject stats = new JSONObject(sdk.GetStatisticsData());
        assertEquals(1, stats.getInt("appVersion"));
        assertEquals("wifi", stats.getString("netmode"));
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.processName = "com.rensara.ttwyen";
        ActivityManager activities = (ActivityManager) game.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(activities).setProcesses(Arrays.asList(process));
        assertEquals("com.rensara.ttwyen;", sdk.GetProcessNameList());
        assertEquals(host.app.getFilesDir().getAbsolutePath() + "/", sdk.GetInnerStoragePath());

        Locale.setDefault(Locale.CHINA);
        assertTrue(sdk.IsSimpleChinese());
        Locale.setDefault(Locale.TAIWAN);
        assertFalse(sdk.IsSimpleChinese());
        Locale.setDefault(Locale.US);

        assertTrue(sdk.getFromAssets("rensara.properties").contains("FORTUMO_SERVER_ID=YOUR_FORTUMO_SERVER_ID"));
        assertEquals("-1", sdk.getFromAssets("missing.txt"));
        assertEquals("XYOUR_XIAOMI_PUSH_APP_ID", sdk.getMetaStringValue("XiaoMiPushAppID"));
        sdk.BackPressed();
        assertEquals("SDKHandler.OnBackPressed 0", last());
        sdk.CheckAppVersion();
        assertEquals("SDKHandler.OnAppVersionCheckResult 0", last());
    }

    @Test
    public void installTraceIsPostedAtStartAndNotWithoutIdsOrNetwork() throws Exception {
        BaseGameActivity game = host.startApp();
        String uuid = AdvertisingIdClient.getAdvertisingIdInfo(host.app).getId();
        assertEquals(Arrays.asList("GAME_ID=YOUR_VALRIRIA_GAME_ID&APPLY_ID=YOUR_VALRIRIA_APPLY_ID&UUID=" + uuid),
                host.server.traces());
        ValririaTrace.send(game, "", "x");
        network(game).setActiveNetworkInfo(null);
        ValririaTrace.send(game, "g", "a");
        host.settle();
        assertEquals(1, host.server.traces().size());
    }

    @Test
    public void aboutDialogVisitsTheSiteAndRestoreWithoutTheArchiveIsQuiet() {
        BaseGameActivity game = host.startApp();
        net.Start(game);
        host.settle();
        assertEquals("HACKED BY DORVOVEX.NET",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        host.tap("VISIT");
        assertEquals(Intent.ACTION_VIEW, lastOutside().getAction());
        assertEquals("http://dorvovex.net", lastOutside().getDataString());
        net.InternalDataRestore(host.app);
    }

    @Test
    public void gameDllFolderIsTheAppsOwnEvenWithADllOnTheSdCard() throws Exception {
        BaseGameActivity game = host.startApp();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        String own = host.app.getFilesDir().getAbsolutePath() + "/Res/AssistObj/";
        assertEquals(own, MonoJavaHelper.GetGameDllDirPath(game));
        String sd = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/"
                + host.app.getPackageName() + "/files/Res/AssistObj/";
        File dll = new File(sd, "Assembly-CSharp.dll");
        dll.getParentFile().mkdirs();
        assertTrue(dll.createNewFile());
        assertEquals(own, MonoJavaHelper.GetGameDllDirPath(game));
    }

    private static ShadowConnectivityManager network(Activity activity) {
        return shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE));
    }

    private Intent lastOutside() {
        return host.outside.get(host.outside.size() - 1);
    }

    private static String last() {
        List<String> unity = Host.unity();
        return unity.get(unity.size() - 1);
    }

    private static List<String> logs(String tag) {
        List<String> out = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            out.add(item.msg);
        }
        return out;
    }

    private static String after(String tag, int from) {
        List<String> all = logs(tag);
        return all.subList(from, all.size()).toString();
    }
}
