package com.solvilio.mobile.barcode.sdk;

import android.content.Context;
import android.util.Base64;
import android.view.ViewGroup;

import com.solvilio.dataman.sdk.ConnectionState;
import com.solvilio.dataman.sdk.DataManConnection;
import com.solvilio.dataman.sdk.ResultType;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.EnumSet;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Stand-in for the Solvilio mobile barcode SDK (not served by any registry): a barcode reader, here the device's camera, driven through the DataMan connection of the
 * vendored SDK (com.solvilio.dataman.sdk): it connects, sends the reader's commands (symbologies,
 * light, trigger) and turns each XML result into ReadResults for its listener. Listeners are
 * called on the main thread.
 */
public class ReaderDevice {

    public enum Symbology {
        QR("SYMBOL.QR"),
        C128("SYMBOL.C128"),
        I2O5("SYMBOL.I2O5");

        private final String setting;

        Symbology(String setting) {
            this.setting = setting;
        }
    }

    public interface OnConnectionCompletedListener {
        void onConnectionCompleted(ReaderDevice reader, Throwable error);
    }

    public interface ReaderDeviceListener {
        void onConnectionStateChanged(ReaderDevice reader);

        void onReadResultReceived(ReaderDevice reader, ReadResults results);
    }

    public interface OnSymbologyListener {
        void onSymbologyEnabled(ReaderDevice reader, Symbology symbology, boolean enabled, Throwable error);
    }

    public interface OnLightsListener {
        void onLightsOnCompleted(ReaderDevice reader, boolean on, Throwable error);
    }

    private final DataManConnection dataManSystem;
    private final EnumSet<ResultType> resultTypes = EnumSet.of(ResultType.READ_STRING, ResultType.XML_RESULT);
    private ReaderDeviceListener listener;
    private OnConnectionCompletedListener connectionListener;

    private ReaderDevice(DataManConnection dataManSystem) {
        this.dataManSystem = dataManSystem;
        dataManSystem.setResultTypesAsync(EnumSet.copyOf(resultTypes));
        dataManSystem.addStatusListener(new DataManConnection.StatusListener() {
            @Override
            public void onStatus(DataManConnection dmc, String status) {
                if (ConnectionState.Connected.name().equals(status)) {
                    completeConnection(null);
                }
                if (listener != null) {
                    listener.onConnectionStateChanged(ReaderDevice.this);
                }
            }
        });
        dataManSystem.addErrorListener(new DataManConnection.ErrorListener() {
            @Override
            public void onError(DataManConnection dmc, Exception e) {
                completeConnection(e);
            }
        });
        dataManSystem.addStringResultListener(new DataManConnection.StringResultListener() {
            @Override
            public void onStringResult(DataManConnection dmc, int resultType, String data) {
                if (resultType == ResultType.XML_RESULT.getMask() && listener != null) {
                    listener.onReadResultReceived(ReaderDevice.this, new ReadResults(Collections.singletonList(parseXmlResult(data))));
                }
            }
        });
    }

    /**
     * The reader that uses the device's camera; cameraMode and previewOptions are the camera
     * connector's connection mode and option bits, container the view it shows the preview in.
     */
    public static ReaderDevice getPhoneCameraDevice(Context context, int cameraMode, int previewOptions, ViewGroup container) {
        return new ReaderDevice(DataManConnection.create(context, cameraMode, previewOptions, container));
    }

    public void setReaderDeviceListener(ReaderDeviceListener listener) {
        this.listener = listener;
    }

    public void enableImage(boolean enable) {
        setResultType(ResultType.IMAGE, enable);
    }

    public void enableImageGraphics(boolean enable) {
        setResultType(ResultType.IMAGE_GRAPHICS, enable);
    }

    private void setResultType(ResultType type, boolean enable) {
        if (enable) {
            resultTypes.add(type);
        } else {
            resultTypes.remove(type);
        }
        dataManSystem.setResultTypesAsync(EnumSet.copyOf(resultTypes));
    }

    public void connect(OnConnectionCompletedListener listener) {
        this.connectionListener = listener;
        dataManSystem.connect();
    }

    public void disconnect() {
        dataManSystem.disconnect();
    }

    private void completeConnection(Throwable error) {
        OnConnectionCompletedListener pending = connectionListener;
        connectionListener = null;
        if (pending != null) {
            pending.onConnectionCompleted(this, error);
        }
    }

    public ConnectionState getConnectionState() {
        return dataManSystem.getState();
    }

    public DataManConnection getDataManSystem() {
        return dataManSystem;
    }

    public void setSymbologyEnabled(final Symbology symbology, final boolean enable, final OnSymbologyListener symbologyListener) {
        dataManSystem.sendCommand("SET " + symbology.setting + (enable ? " ON" : " OFF"), new DataManConnection.ResponseListener() {
            @Override
            public void onResponse(DataManConnection dmc, com.solvilio.dataman.sdk.Response response) {
                if (symbologyListener != null) {
                    symbologyListener.onSymbologyEnabled(ReaderDevice.this, symbology, enable, response.getException());
                }
            }
        });
    }

    public void setLightsOn(final boolean on, final OnLightsListener lightsListener) {
        dataManSystem.sendCommand("SET LIGHT.INTERNAL-ENABLE " + (on ? "ON" : "OFF"), new DataManConnection.ResponseListener() {
            @Override
            public void onResponse(DataManConnection dmc, com.solvilio.dataman.sdk.Response response) {
                if (lightsListener != null) {
                    lightsListener.onLightsOnCompleted(ReaderDevice.this, on, response.getException());
                }
            }
        });
    }

    public void startScanning() {
        dataManSystem.sendCommand("TRIGGER ON");
    }

    public void stopScanning() {
        dataManSystem.sendCommand("TRIGGER OFF");
    }

    /**
     * Reads the result XML: general/status ("GOOD READ" or "BAD READ"), general/full_string
     * (base64) and general/symbology.
     */
    private static ReadResult parseXmlResult(String xml) {
        try {
            Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new InputSource(new StringReader(xml.trim())));
            String status = text(document, "status");
            String fullString = text(document, "full_string");
            String readString = fullString.isEmpty() ? ""
                    : new String(Base64.decode(fullString, Base64.DEFAULT), StandardCharsets.ISO_8859_1);
            return new ReadResult("GOOD READ".equals(status), readString, text(document, "symbology"));
        } catch (Exception e) {
            return new ReadResult(false, "", "");
        }
    }

    private static String text(Document document, String tag) {
        NodeList nodes = document.getElementsByTagName(tag);
        return nodes.getLength() > 0 ? nodes.item(0).getTextContent().trim() : "";
    }
}
