package com.facebook;

/**
 * Stand-in for the Facebook SDK's FacebookException (facebook-core): the error a Facebook login or
 * request ends with.
 */
public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }
}
