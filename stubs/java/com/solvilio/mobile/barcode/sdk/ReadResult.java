package com.solvilio.mobile.barcode.sdk;

/**
 * Stand-in for the Solvilio mobile barcode SDK (not served by any registry): one read of the reader: whether it was good, the string read and its symbology.
 */
public class ReadResult {

    private final boolean goodRead;
    private final String readString;
    private final String symbology;

    public ReadResult(boolean goodRead, String readString, String symbology) {
        this.goodRead = goodRead;
        this.readString = readString;
        this.symbology = symbology;
    }

    public boolean isGoodRead() {
        return goodRead;
    }

    public String getReadString() {
        return readString;
    }

    public String getSymbology() {
        return symbology;
    }
}
