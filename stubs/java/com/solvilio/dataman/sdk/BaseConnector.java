package com.solvilio.dataman.sdk;

import java.util.Date;

/**
 * Stand-in for the part of the Solvilio DataMan SDK that its vendored sources call and do not hold (the SDK is not served by any registry): the base of a device connector: the Transport operations, each delegated to the
 * connector's implementation, with the time of the last activity and a log.
 */
abstract class BaseConnector implements Transport {

    private final Logger logger = new Logger();
    private volatile Date lastActivity = new Date();
    private volatile boolean connected;

    protected abstract int connectImpl(int timeout) throws Exception;

    protected abstract void disconnectImpl() throws Exception;

    protected abstract boolean checkConnectionImpl(int timeout) throws java.io.IOException;

    protected abstract int readImpl(byte[] buffer, int offset, int size);

    protected abstract int readImpl(byte[] buffer, int offset, int size, int timeout);

    protected abstract void writeImpl(byte[] buffer, int offset, int size) throws Exception;

    @Override
    public void connect(String username, String password, int timeoutMs) throws Exception {
        connectImpl(timeoutMs);
        connected = true;
        lastActivity = new Date();
    }

    @Override
    public boolean disconnect() {
        if (!connected) {
            return false;
        }
        try {
            disconnectImpl();
        } catch (Exception e) {
            logDebug("BaseConnector.disconnect", String.valueOf(e));
        }
        connected = false;
        return true;
    }

    public boolean checkConnection(int timeout) {
        try {
            return connected && checkConnectionImpl(timeout);
        } catch (java.io.IOException e) {
            return false;
        }
    }

    @Override
    public int read(byte[] buffer, int offset, int size) {
        int read = readImpl(buffer, offset, size);
        if (read > 0) {
            lastActivity = new Date();
        }
        return read;
    }

    public int read(byte[] buffer, int offset, int size, int timeout) {
        int read = readImpl(buffer, offset, size, timeout);
        if (read > 0) {
            lastActivity = new Date();
        }
        return read;
    }

    @Override
    public boolean write(byte[] buffer, int offset, int size) {
        try {
            writeImpl(buffer, offset, size);
            lastActivity = new Date();
            return true;
        } catch (Exception e) {
            logDebug("BaseConnector.write", String.valueOf(e));
            return false;
        }
    }

    @Override
    public Logger getLogger() {
        return logger;
    }

    @Override
    public Date getLastActivity() {
        return lastActivity;
    }

    protected void logDebug(String tag, String message) {
        if (logger.isEnabled()) {
            logger.log(tag, message);
        }
    }
}
