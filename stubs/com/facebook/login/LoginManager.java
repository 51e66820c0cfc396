// Stand-in for the sign-in service's LoginManager: the real service is not at hand.
// Signs in the profile in the JSON file named by the system property "facebook.profile"
// (fields id, first_name, last_name, gender, link, email, locale). The result is posted to the
// main thread, so it reaches the callback registered right after the sign-in call: success when
// the file reads, cancel when no file is set, error when it cannot be read.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collection;

public class LoginManager {
    private static final String PROFILE_PROPERTY = "facebook.profile";

    private static LoginManager instance;
    private FacebookCallback<LoginResult> callback;

    public static synchronized LoginManager getInstance() {
        if (instance == null)
            instance = new LoginManager();
        return instance;
    }

    /** The signed-in profile, or null when no profile file is set. */
    public static JSONObject readProfile() throws IOException, JSONException {
        String path = System.getProperty(PROFILE_PROPERTY);
        if (path == null)
            return null;
        return new JSONObject(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback == null)
                    return;
                JSONObject profile;
                try {
                    profile = readProfile();
                } catch (IOException | JSONException e) {
                    callback.onError(new FacebookException("cannot read the profile: " + e.getMessage()));
                    return;
                }
                if (profile == null)
                    callback.onCancel();
                else
                    callback.onSuccess(new LoginResult(new AccessToken(profile.optString("id"))));
            }
        });
    }
}
