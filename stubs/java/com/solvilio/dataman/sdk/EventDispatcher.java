package com.solvilio.dataman.sdk;

import android.graphics.Bitmap;
import android.os.Handler;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the part of the Solvilio DataMan SDK that its vendored sources call and do not hold (the SDK is not served by any registry): hands a connection's events to the registered listeners on the connection's handler. Status
 * listeners are told of each change of state ("Connected", "Disconnected", "Online", "Offline");
 * string result listeners get every result that arrives as text, with its ResultType mask.
 */
class EventDispatcher {

    private final Handler handler;
    private final List<DataManConnection.StatusListener> statusListeners = new CopyOnWriteArrayList<>();
    private final List<DataManConnection.ResetListener> resetListeners = new CopyOnWriteArrayList<>();
    private final List<DataManConnection.ErrorListener> errorListeners = new CopyOnWriteArrayList<>();
    private final List<DataManConnection.ConnectingListener> connectingListeners = new CopyOnWriteArrayList<>();
    private final List<DataManConnection.ImageListener> imageListeners = new CopyOnWriteArrayList<>();
    private final List<DataManConnection.CommandErrorListener> commandErrorListeners = new CopyOnWriteArrayList<>();
    private final List<DataManConnection.StringResultListener> stringResultListeners = new CopyOnWriteArrayList<>();
    private final List<DataManConnection.TextListener> textListeners = new CopyOnWriteArrayList<>();
    private final List<DataManConnection.ResultListener> resultListeners = new CopyOnWriteArrayList<>();
    private final List<DataManConnection.ServerEventListener> serverEventListeners = new CopyOnWriteArrayList<>();

    EventDispatcher(Handler handler) {
        this.handler = handler;
    }

    void registerStatusListener(DataManConnection.StatusListener listener) {
        statusListeners.add(listener);
    }

    void registerResetListener(DataManConnection.ResetListener listener) {
        resetListeners.add(listener);
    }

    void registerErrorListener(DataManConnection.ErrorListener listener) {
        errorListeners.add(listener);
    }

    void registerConnectingListener(DataManConnection.ConnectingListener listener) {
        connectingListeners.add(listener);
    }

    void registerImageListener(DataManConnection.ImageListener listener) {
        imageListeners.add(listener);
    }

    void registerCommandErrorListener(DataManConnection.CommandErrorListener listener) {
        commandErrorListeners.add(listener);
    }

    void registerStringResultListener(DataManConnection.StringResultListener listener) {
        stringResultListeners.add(listener);
    }

    void registerTextListener(DataManConnection.TextListener listener) {
        textListeners.add(listener);
    }

    void registerResultListener(DataManConnection.ResultListener listener) {
        resultListeners.add(listener);
    }

    void registerServerEventListener(DataManConnection.ServerEventListener listener) {
        serverEventListeners.add(listener);
    }

    private void post(Runnable runnable) {
        handler.post(runnable);
    }

    private void status(final DataManConnection dmc, final String status) {
        post(() -> {
            for (DataManConnection.StatusListener listener : statusListeners) {
                listener.onStatus(dmc, status);
            }
        });
    }

    private void stringResult(final DataManConnection dmc, final ResultType type, final String data) {
        post(() -> {
            for (DataManConnection.StringResultListener listener : stringResultListeners) {
                listener.onStringResult(dmc, type.getMask(), data);
            }
        });
    }

    void notifyReady(DataManConnection dmc) {
        status(dmc, ConnectionState.Connected.name());
    }

    void notifyDisconnected(DataManConnection dmc) {
        status(dmc, ConnectionState.Disconnected.name());
    }

    void notifyOnline(DataManConnection dmc) {
        status(dmc, "Online");
    }

    void notifyOffline(DataManConnection dmc) {
        status(dmc, "Offline");
    }

    void notifyHeartbeatFailed(final DataManConnection dmc) {
        post(() -> {
            for (DataManConnection.ErrorListener listener : errorListeners) {
                listener.onError(dmc, new java.io.IOException("Heartbeat failed"));
            }
        });
    }

    void notifyError(final DataManConnection dmc, final Exception e) {
        post(() -> {
            for (DataManConnection.ErrorListener listener : errorListeners) {
                listener.onError(dmc, e);
            }
        });
    }

    void notifyProgress(DataManConnection dmc, ReadEventKind kind, int actual, int total) {
        // No listener of progress can be registered on a connection.
    }

    void notifyByte(final DataManConnection dmc, final byte value) {
        post(() -> {
            for (DataManConnection.TextListener listener : textListeners) {
                listener.onText(dmc, String.valueOf((char) (value & 0xFF)));
            }
        });
    }

    void notifyReadString(final DataManConnection dmc, int index, final String text) {
        stringResult(dmc, ResultType.READ_STRING, text);
        post(() -> {
            for (DataManConnection.TextListener listener : textListeners) {
                listener.onText(dmc, text);
            }
        });
    }

    void notifyXmlResult(final DataManConnection dmc, int index, final String xml) {
        stringResult(dmc, ResultType.XML_RESULT, xml);
        post(() -> {
            for (DataManConnection.ResultListener listener : resultListeners) {
                listener.onResult(dmc, xml.length(), xml);
            }
        });
    }

    void notifyXmlStatistics(DataManConnection dmc, String xml) {
        stringResult(dmc, ResultType.XML_STATISTICS, xml);
    }

    void notifyImageGraphics(DataManConnection dmc, int index, String svg) {
        stringResult(dmc, ResultType.IMAGE_GRAPHICS, svg);
    }

    void notifyCodeQuality(DataManConnection dmc, String text) {
        stringResult(dmc, ResultType.CODE_QUALITY_DATA, text);
    }

    void notifyTraining(DataManConnection dmc, String text) {
        stringResult(dmc, ResultType.TRAINING_RESULT, text);
    }

    void notifyImage(final DataManConnection dmc, final int index, final Bitmap bitmap) {
        post(() -> {
            for (DataManConnection.ImageListener listener : imageListeners) {
                listener.onImage(dmc, index, bitmap);
            }
        });
    }

    void notifyUnknownEvent(final DataManConnection dmc, final String xml) {
        post(() -> {
            for (DataManConnection.ServerEventListener listener : serverEventListeners) {
                listener.onServerEvent(dmc, xml);
            }
        });
    }
}
