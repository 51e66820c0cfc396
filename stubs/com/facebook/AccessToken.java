// Stand-in for the sign-in service's AccessToken: the real service is not at hand.
// Names the signed-in profile.
package com.facebook;

public class AccessToken {
    final String userId;

    public AccessToken(String userId) {
        this.userId = userId;
    }
}
