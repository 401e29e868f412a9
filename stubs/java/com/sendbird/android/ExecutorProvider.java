package com.sendbird.android;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the SendBird chat SDK (not served by Maven Central): the SDK's background executors.
 */
final class ExecutorProvider {

    private ExecutorProvider() {
    }

    static ExecutorService createExecutor() {
        return Executors.newSingleThreadExecutor();
    }
}
