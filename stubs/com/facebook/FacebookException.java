// Stand-in for the sign-in service's error: the real service is not at hand.
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
