// Stand-in for the Facebook SDK's com.facebook.FacebookException, not the real one: the SDK's
// general unchecked error.
package com.facebook;

public class FacebookException extends RuntimeException {

    public FacebookException() {
        super();
    }

    public FacebookException(String message) {
        super(message);
    }
}
