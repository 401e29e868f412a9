package com.solvilio.mobile.barcode.sdk;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Solvilio mobile barcode SDK (not served by any registry): the reads that one trigger of the reader gave.
 */
public class ReadResults {

    private final List<ReadResult> results;

    public ReadResults(List<ReadResult> results) {
        this.results = new ArrayList<>(results);
    }

    public int getCount() {
        return results.size();
    }

    public ReadResult getResultAt(int index) {
        return results.get(index);
    }
}
