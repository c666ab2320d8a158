// Stand-in for the Facebook SDK's game request dialog (the service can't be reached here): the
// request is the "com.facebook.GAME_REQUEST" screen, started for result; its result's String-array
// extra "to" lists the recipients.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.CallbackManagerImpl;
import com.facebook.FacebookCallback;
import com.facebook.share.model.GameRequestContent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GameRequestDialog {
    public static final class Result {
        private final List<String> recipients;

        Result(List<String> recipients) {
            this.recipients = recipients;
        }

        public List<String> getRequestRecipients() {
            return recipients;
        }
    }

    private final Activity activity;

    public GameRequestDialog(Activity activity) {
        this.activity = activity;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Result> callback) {
        ((CallbackManagerImpl) callbackManager).register(CallbackManagerImpl.GAME_REQUEST, callback,
                new CallbackManagerImpl.ResultReader<Result>() {
                    @Override
                    public Result read(Intent data) {
                        String[] to = data == null ? null : data.getStringArrayExtra("to");
                        return new Result(to == null ? new ArrayList<String>() : new ArrayList<>(Arrays.asList(to)));
                    }
                });
    }

    public void show(GameRequestContent content) {
        GameRequestContent.ActionType actionType = content.getActionType();
        // The request goes to an activity for the com.facebook.GAME_REQUEST action in this stub,
        // not to the Facebook SDK's own request dialog.
        Intent intent = new Intent("com.facebook.GAME_REQUEST")
                .putExtra("message", content.getMessage())
                .putExtra("to", content.getTo())
                .putExtra("action_type", actionType == null ? null : actionType.name())
                .putExtra("object_id", content.getObjectId());
        activity.startActivityForResult(intent, CallbackManagerImpl.GAME_REQUEST);
    }
}
