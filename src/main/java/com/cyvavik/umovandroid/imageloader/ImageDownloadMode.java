package com.cyvavik.umovandroid.imageloader;

/**
 * How an image is fetched from its URL (system parameter imageDownloadMode): streamed from the
 * connection straight into its file, or read whole into memory and then written.
 */
public enum ImageDownloadMode {

    /**
     * The identifiers are the stored values of the parameter. Changing one changes how existing
     * settings are read.
     */
    STREAM_TO_FILE(0),
    BYTE_ARRAY(1);

    private final int identifier;

    ImageDownloadMode(int identifier) {
        this.identifier = identifier;
    }

    public int getIdentifier() {
        return identifier;
    }

    /**
     * An unknown identifier gives the stream mode.
     */
    public static ImageDownloadMode getByIdentifier(int identifier) {
        for (ImageDownloadMode mode : values()) {
            if (mode.identifier == identifier) {
                return mode;
            }
        }
        return STREAM_TO_FILE;
    }
}
