// Stand-in for the sign-in service's CallbackManager: the real service is not at hand.
// The stand-in signs in without starting an activity, so no activity result is ever its own.
package com.facebook;

import android.content.Intent;

public class CallbackManager {
    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
