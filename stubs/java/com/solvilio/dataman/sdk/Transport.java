package com.solvilio.dataman.sdk;

import java.util.Date;

/**
 * Stand-in for the part of the Solvilio DataMan SDK that its vendored sources call and do not hold (the SDK is not served by any registry): the byte stream between a DataManConnection and its device.
 */
interface Transport {

    void connect(String username, String password, int timeoutMs) throws Exception;

    boolean disconnect();

    /**
     * Reads up to size bytes; answers the count, 0 when none arrived yet, -1 when closed.
     */
    int read(byte[] buffer, int offset, int size);

    boolean write(byte[] buffer, int offset, int size);

    Logger getLogger();

    Date getLastActivity();
}
