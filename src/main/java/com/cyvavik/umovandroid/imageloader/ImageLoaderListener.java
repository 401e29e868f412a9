package com.cyvavik.umovandroid.imageloader;

/**
 * Told when an image starts loading and how the load ended. ImageLoader calls it on the main
 * thread.
 */
public interface ImageLoaderListener {

    /**
     * Called before the cache is checked. Exactly one of the other two follows, unless a newer
     * load for the same view replaces this one.
     */
    void onLoadStarted();

    void onLoadSuccess();

    void onLoadError();
}
