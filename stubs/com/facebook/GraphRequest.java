// Stand-in for the sign-in service's GraphRequest: the real service is not at hand.
// The /me request answers, on the main thread, from the profile file of the signed-in user
// (see LoginManager), keeping only the fields asked for in the "fields" parameter.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.login.LoginManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

public class GraphRequest {
    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /**
     * Unlike the real SDK, which sends the request over the network to the Graph API, this stub
     * answers from the local profile file and checks only that the token's user id matches the
     * profile's "id".
     */
    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                JSONObject me = null;
                String error = null;
                try {
                    JSONObject profile = LoginManager.readProfile();
                    if (profile == null || accessToken == null || !accessToken.userId.equals(profile.optString("id")))
                        error = "the access token is not valid";
                    else
                        me = select(profile, parameters.getString("fields"));
                } catch (IOException | JSONException e) {
                    error = e.toString();
                }
                callback.onCompleted(me, new GraphResponse(me, error));
            }
        });
    }

    private static JSONObject select(JSONObject profile, String fields) throws JSONException {
        if (fields == null)
            return profile;
        JSONObject selected = new JSONObject();
        for (String field : fields.split(","))
            if (profile.has(field.trim()))
                selected.put(field.trim(), profile.get(field.trim()));
        return selected;
    }
}
