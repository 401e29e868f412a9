package com.solvilio.dataman.sdk;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the part of the Solvilio DataMan SDK that its vendored sources call and do not hold (the SDK is not served by any registry): a command sent to the device. It ends once, completed by its response, failed, or timed
 * out when the connection's scheduler runs it after its delay; its listener is then called on the
 * connection's handler, and await returns the response (carrying the failure, if any).
 */
class Command implements Runnable {

    private final DataManConnection connection;
    private final int id;
    private final String text;
    private final byte[] data;
    private final int delayMs;
    private final boolean expectsResponse;
    private final DataManConnection.ResponseListener listener;
    private final CountDownLatch done = new CountDownLatch(1);
    private volatile Response response;

    Command(DataManConnection connection, int id, String text, byte[] data, int delayMs,
            boolean expectsResponse, DataManConnection.ResponseListener listener) {
        this.connection = connection;
        this.id = id;
        this.text = text;
        this.data = data;
        this.delayMs = delayMs;
        this.expectsResponse = expectsResponse;
        this.listener = listener;
    }

    int getId() {
        return id;
    }

    String getText() {
        return text;
    }

    byte[] getData() {
        return data;
    }

    int getDelayMs() {
        return delayMs;
    }

    boolean expectsResponse() {
        return expectsResponse;
    }

    void complete(Response response) {
        finish(response);
    }

    void fail(Exception error) {
        Response failed = new Response();
        failed.setCommandId(id);
        failed.setStatus(error instanceof CommandError ? ErrorCode.fromCode(((CommandError) error).getCode()) : ErrorCode.UNIDENTIFIED_ERROR);
        failed.setException(error);
        finish(failed);
    }

    /**
     * The command's time is up: unless answered already, it fails with a timeout.
     */
    @Override
    public void run() {
        if (connection.getPendingCommands().remove(id) != null) {
            fail(new CommandError.Timeout(text, 0));
        }
    }

    private synchronized void finish(final Response result) {
        if (response != null) {
            return;
        }
        response = result;
        done.countDown();
        if (listener != null) {
            connection.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    listener.onResponse(connection, result);
                }
            });
        }
    }

    /**
     * Waits for the end of the command, at most timeoutMs (and a little longer, for the timeout
     * itself to land).
     */
    Response await(int timeoutMs) throws InterruptedException {
        if (!done.await(Math.max(timeoutMs, 0) + 1000L, TimeUnit.MILLISECONDS)) {
            connection.getPendingCommands().remove(id);
            fail(new CommandError.Timeout(text, 0));
        }
        return response;
    }
}
