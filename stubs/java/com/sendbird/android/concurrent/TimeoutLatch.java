package com.sendbird.android.concurrent;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the SendBird chat SDK (not served by Maven Central): a one-shot latch whose await gives up after the timeout with TimeoutException2.
 */
public class TimeoutLatch {

    private final CountDownLatch latch = new CountDownLatch(1);
    private final long timeout;
    private final TimeUnit unit;

    public TimeoutLatch(long timeout, TimeUnit unit) {
        this.timeout = timeout;
        this.unit = unit;
    }

    public void await() throws InterruptedException, TimeoutException2 {
        if (!latch.await(timeout, unit)) {
            throw new TimeoutException2();
        }
    }

    public void countDown() {
        latch.countDown();
    }

    public static class TimeoutException2 extends Exception {
    }
}
