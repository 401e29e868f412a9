package com.sendbird.android;

import java.util.concurrent.Callable;

/**
 * Stand-in for the SendBird chat SDK (not served by Maven Central): a background job whose outcome, result or SessionException, is also handed to onComplete.
 */
abstract class Task2<T> implements Callable<T> {

    abstract void onComplete(T result, SessionException error);
}
