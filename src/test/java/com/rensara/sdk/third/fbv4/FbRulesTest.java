/*
 * Tests the app's Facebook sharing and friend-request rules on a Host: each test makes SDKManager
 * calls, answers the Facebook screens the app starts for a result through Host.answer, and checks
 * the newest message sent to the game scripts, where 0 means success and 1 failure. setUp clears
 * the cached access token before the app starts and tearDown clears it again after closing, so no
 * test begins with a user already signed in.
 */
package com.rensara.sdk.third.fbv4;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.facebook.AccessToken;
import com.rensara.ttwyen.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FbRulesTest {
    private Host host;

    @Before
    public void setUp() {
        // Cleared before the Host starts the app, so the first share or invite of each test finds
        // no cached token and meets the sign-in screen.
        AccessToken.setCurrentAccessToken(null);
        host = new Host();
        host.startApp();
    }

    @After
    public void tearDown() {
        host.close();
        AccessToken.setCurrentAccessToken(null);
    }

    private String screen() {
        // The action of the newest intent for another app's screen; with none started this throws.
        return host.outside.get(host.outside.size() - 1).getAction();
    }

    private static String last() {
        // The newest line the app logged under the Unity tag; with none yet this throws.
        List<String> unity = Host.unity();
        return unity.get(unity.size() - 1);
    }

    private void share() {
        host.sdk().Share2Facebook("Title", "Desc", "http://game.example/", "http://game.example/i.png");
        host.settle();
    }

    private void signIn() {
        assertEquals("com.facebook.LOGIN", screen());
        host.answer(Activity.RESULT_OK, new Intent().putExtra("user_id", "fb42").putExtra("name", "Ann"));
    }

    @Test
    public void shareSucceedsOnlyWhenPostedBySignedInUser() {
        share();
        assertEquals("com.facebook.LOGIN", screen());
        // The sign-in answers OK but carries an error extra, which the share reports as a failure.
        host.answer(Activity.RESULT_OK, new Intent().putExtra("error", "denied"));
        assertEquals("SDKHandler.OnShare2SocialPlatformResult 1", last());

        share();
        signIn();
        assertEquals("com.facebook.SHARE", screen());
        host.answer(Activity.RESULT_OK, null);
        assertEquals("SDKHandler.OnShare2SocialPlatformResult 0", last());

        // A user is signed in now, so the next share opens exactly one outside screen, the share
        // screen itself, with no sign-in before it.
        int screens = host.outside.size();
        share();
        assertEquals(screens + 1, host.outside.size());
        assertEquals("com.facebook.SHARE", screen());
        host.answer(Activity.RESULT_CANCELED, null);
        assertEquals("SDKHandler.OnShare2SocialPlatformResult 1", last());
    }

    @Test
    public void requestSucceedsOnlyWithRecipients() {
        host.sdk().InviteSocialFriend("Join me");
        host.settle();
        signIn();
        assertEquals("com.facebook.GAME_REQUEST", screen());
        // Two recipients in the "to" extra make the request succeed.
        host.answer(Activity.RESULT_OK, new Intent().putExtra("to", new String[] {"f1", "f2"}));
        assertEquals("SDKHandler.OnInviteSocialFriendResult 0", last());

        host.sdk().InviteSocialFriend("Join me");
        host.settle();
        assertEquals("com.facebook.GAME_REQUEST", screen());
        // The user is still signed in, so this request goes straight to its screen; an answer with
        // no recipients fails.
        host.answer(Activity.RESULT_OK, new Intent());
        assertEquals("SDKHandler.OnInviteSocialFriendResult 1", last());
    }

    @Test
    public void failedSignInOrExpiredTokenAnswersTheRequest() throws Exception {
        host.sdk().InviteSocialFriend("Join me");
        host.settle();
        host.answer(Activity.RESULT_CANCELED, null);
        assertEquals("SDKHandler.OnInviteSocialFriendResult 1", last());

        // the cached token is good as the request starts and has expired when the user is read
        AccessToken.setCurrentAccessToken(new AccessToken("fb42", "Ann", Arrays.asList("publish_actions"),
                new Date(System.currentTimeMillis() + 1000)));
        host.sdk().InviteSocialFriend("Join me");
        // Runs only one main-looper task, so the request starts while the one-second token is
        // still valid.
        shadowOf(Looper.getMainLooper()).runOneTask();
        // The 1100 ms of real time pass the token's 1000 ms lifetime before settle lets the rest
        // of the request run.
        Thread.sleep(1100);
        host.settle();
        // Both failed requests in this test, the cancelled sign-in and the expired token, must
        // each report 1.
        assertEquals(2, Collections.frequency(Host.unity(), "SDKHandler.OnInviteSocialFriendResult 1"));
    }
}
