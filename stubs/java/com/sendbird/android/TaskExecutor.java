package com.sendbird.android;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

/**
 * Stand-in for the SendBird chat SDK (not served by Maven Central): runs Task2 jobs on an executor and reports each outcome to the job's onComplete.
 */
class TaskExecutor {

    private final ExecutorService executor;

    TaskExecutor(ExecutorService executor) {
        this.executor = executor;
    }

    <T> Future<T> submit(final Task2<T> task) {
        return executor.submit(() -> {
            T result;
            try {
                result = task.call();
            } catch (SessionException e) {
                task.onComplete(null, e);
                throw e;
            } catch (Exception e) {
                task.onComplete(null, new SessionException(e.getMessage(), 800502));
                throw e;
            }
            task.onComplete(result, null);
            return result;
        });
    }

    void shutdown(boolean now) {
        if (now) {
            executor.shutdownNow();
        } else {
            executor.shutdown();
        }
    }
}
