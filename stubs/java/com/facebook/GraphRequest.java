// Stand-in for the Facebook SDK's Graph request (the service can't be reached here): answers a GET
// of "/me" from the token's user (fields id, name, token_for_business), on the main looper.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    private final AccessToken token;
    private final String graphPath;
    private final Bundle params;
    private final HttpMethod method;
    private final Callback callback;

    public GraphRequest(AccessToken token, String graphPath, Bundle params, HttpMethod method,
            Callback callback) {
        this.token = token;
        this.graphPath = graphPath;
        this.params = params;
        this.method = method;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken token, final GraphJSONObjectCallback callback) {
        return new GraphRequest(token, "/me", null, HttpMethod.GET, new Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                callback.onCompleted(response.getJSONObject(), response);
            }
        });
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCompleted(answer());
            }
        });
    }

    private GraphResponse answer() {
        if (token == null || token.isExpired()) {
            return new GraphResponse(null, new FacebookException("No valid access token"));
        }
        // Only a GET of /me is answered in this stub, from the token alone; any other request gets
        // an error response, unlike the Facebook SDK, which sends every request to the Graph API.
        if (method != HttpMethod.GET || !("/me".equals(graphPath) || "/me/".equals(graphPath))) {
            return new GraphResponse(null, new FacebookException("Unsupported request " + method + " " + graphPath));
        }
        String fields = params == null ? null : params.getString("fields");
        JSONObject object = new JSONObject();
        try {
            for (String field : (fields == null ? "id,name" : fields).split(",")) {
                field = field.trim();
                if (field.equals("id")) {
                    object.put("id", token.getUserId());
                } else if (field.equals("name")) {
                    object.put("name", token.getName());
                } else if (field.equals("token_for_business")) {
                    // token_for_business comes from AccessToken.digest here, not from the server.
                    object.put("token_for_business", AccessToken.digest("business:" + token.getUserId()));
                }
            }
        } catch (JSONException e) {
            return new GraphResponse(null, new FacebookException(e.getMessage()));
        }
        return new GraphResponse(object, null);
    }
}
