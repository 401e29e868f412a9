package com.cyvavik.umovandroid;

/**
 * Build flags of the application: DEBUG turns on the debug output of the remote connectors and
 * isDevelopment points the default sync server at the development host.
 */
public final class Version {

    /**
     * Both flags are compile-time constants, so changing either one needs a rebuild.
     */
    public static final boolean DEBUG = false;

    public static final boolean isDevelopment = false;

    private Version() {
    }
}
