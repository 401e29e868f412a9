package com.cyvavik.umovandroid.sync.extraction;

/**
 * Told by the ExtractionManager as each received package starts to be extracted.
 */
public interface ExtractionListener {

    /**
     * currentPackage is the number of the package about to be extracted.
     */
    void onBeginExtractPackage(int currentPackage);
}
