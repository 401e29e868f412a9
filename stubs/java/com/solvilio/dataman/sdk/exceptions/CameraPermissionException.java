package com.solvilio.dataman.sdk.exceptions;

/**
 * Stand-in for the part of the Solvilio DataMan SDK that its vendored sources call and do not hold (the SDK is not served by any registry): thrown when connecting to the device camera without the camera permission.
 */
public class CameraPermissionException extends Exception {

    public CameraPermissionException(String message) {
        super(message);
    }
}
