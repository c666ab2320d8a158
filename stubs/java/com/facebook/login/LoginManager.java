// Stand-in for the Facebook SDK's login manager (the service can't be reached here): login is the
// "com.facebook.LOGIN" screen, started for result; its result names the user ("user_id", "name").
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.CallbackManagerImpl;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

public class LoginManager {
    private static final long TOKEN_LIFETIME_MS = 60L * 24 * 60 * 60 * 1000;
    private static LoginManager instance;
    private ArrayList<String> permissions = new ArrayList<>();

    public static LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        ((CallbackManagerImpl) callbackManager).register(CallbackManagerImpl.LOGIN, callback,
                new CallbackManagerImpl.ResultReader<LoginResult>() {
                    @Override
                    public LoginResult read(Intent data) {
                        String userId = data == null ? null : data.getStringExtra("user_id");
                        if (userId == null) {
                            throw new FacebookException("Login result names no user");
                        }
                        // The token is made locally here and grants exactly the requested
                        // permissions, rather than being issued by Facebook's servers.
                        AccessToken token = new AccessToken(userId, data.getStringExtra("name"), permissions,
                                new Date(System.currentTimeMillis() + TOKEN_LIFETIME_MS));
                        AccessToken.setCurrentAccessToken(token);
                        return new LoginResult(token);
                    }
                });
    }

    public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
        this.permissions = new ArrayList<>(permissions);
        // Login here starts any activity that handles the com.facebook.LOGIN action, not the
        // Facebook SDK's own login screen or app.
        Intent intent = new Intent("com.facebook.LOGIN").putStringArrayListExtra("permissions", this.permissions);
        activity.startActivityForResult(intent, CallbackManagerImpl.LOGIN);
    }
}
