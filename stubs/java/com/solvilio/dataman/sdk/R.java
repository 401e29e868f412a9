package com.solvilio.dataman.sdk;

/**
 * Stand-in for the part of the Solvilio DataMan SDK that its vendored sources call and do not hold (the SDK is not served by any registry): its R. An Android build writes a library's R with the ids of the app's merged resources,
 * so each field is the app's id of the same name (declared in the app's res).
 */
public final class R {

    private R() {
    }

    public static final class id {
        public static final int decode = com.cyvavik.reatop.R.id.decode;
        public static final int decode_failed = com.cyvavik.reatop.R.id.decode_failed;
        public static final int decode_succeeded = com.cyvavik.reatop.R.id.decode_succeeded;
        public static final int focus_succeeded = com.cyvavik.reatop.R.id.focus_succeeded;
    }
}
