package com.solvilio.dataman.sdk;

import com.manateeworks.BarcodeScanner;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the part of the Solvilio DataMan SDK that its vendored sources call and do not hold (the SDK is not served by any registry): the settings of the camera device, read and written by the SET and GET commands.
 * processCommand answers the value (SET answers ""), "101" for a command it does not take, "102"
 * for a setting or value it does not know, and "501" for the camera's own settings, which
 * CameraConnector handles itself. The symbologies go to the barcode engine; the response framing,
 * the result types, the trigger, the beep and the scan timeout go to CameraConnector.
 */
class SettingsStore {

    static final String NOT_HANDLED = "501";
    static final String INVALID_COMMAND = "101";
    static final String INVALID_PARAMETER = "102";

    private static final String[] CAMERA_SETTINGS = {
            "CAMERA.ZOOM", "CAMERA.ZOOM-PERCENT", "LIVEIMG.MODE", "DEVICE.TYPE", "DECODER.THREADS-USED",
            "VIBRATION.GOOD", "BATTERY.CHARGE", "DECODER.MAX-THREADS"};

    private static final Map<String, Integer> SYMBOLS = new LinkedHashMap<>();

    static {
        SYMBOLS.put("SYMBOL.DATAMATRIX", BarcodeScanner.MWB_CODE_MASK_DM);
        SYMBOLS.put("SYMBOL.QR", BarcodeScanner.MWB_CODE_MASK_QR);
        SYMBOLS.put("SYMBOL.C128", BarcodeScanner.MWB_CODE_MASK_128);
        SYMBOLS.put("SYMBOL.I2O5", BarcodeScanner.MWB_CODE_MASK_25);
        SYMBOLS.put("SYMBOL.C39", BarcodeScanner.MWB_CODE_MASK_39);
        SYMBOLS.put("SYMBOL.C93", BarcodeScanner.MWB_CODE_MASK_93);
        SYMBOLS.put("SYMBOL.CODABAR", BarcodeScanner.MWB_CODE_MASK_CODABAR);
        SYMBOLS.put("SYMBOL.UPC-EAN", BarcodeScanner.MWB_CODE_MASK_EANUPC);
        SYMBOLS.put("SYMBOL.PDF417", BarcodeScanner.MWB_CODE_MASK_PDF);
        SYMBOLS.put("SYMBOL.AZTECCODE", BarcodeScanner.MWB_CODE_MASK_AZTEC);
        SYMBOLS.put("SYMBOL.DATABAR", BarcodeScanner.MWB_CODE_MASK_RSS);
        SYMBOLS.put("SYMBOL.MAXICODE", BarcodeScanner.MWB_CODE_MASK_MAXICODE);
        SYMBOLS.put("SYMBOL.C11", BarcodeScanner.MWB_CODE_MASK_11);
        SYMBOLS.put("SYMBOL.MSI", BarcodeScanner.MWB_CODE_MASK_MSI);
        SYMBOLS.put("SYMBOL.DOTCODE", BarcodeScanner.MWB_CODE_MASK_DOTCODE);
        SYMBOLS.put("SYMBOL.POSTAL", BarcodeScanner.MWB_CODE_MASK_POSTAL);
    }

    private final Map<String, String> values = new LinkedHashMap<>();

    SettingsStore() {
        restoreDefaults(true);
    }

    /**
     * Back to the defaults: Data Matrix, QR and Code 128 on, no DMCC header on results, read
     * strings as results, trigger mode 2, one beep, a 60-second scan timeout. The device defaults
     * also forget every other stored setting.
     */
    synchronized void restoreDefaults(boolean device) {
        if (device) {
            values.clear();
        }
        for (String symbol : SYMBOLS.keySet()) {
            values.put(symbol, "OFF");
        }
        values.put("SYMBOL.DATAMATRIX", "ON");
        values.put("SYMBOL.QR", "ON");
        values.put("SYMBOL.C128", "ON");
        values.put("COM.DMCC-HEADER", "0");
        values.put("COM.DMCC-RESPONSE", "1");
        values.put("DATA.RESULT-TYPE", String.valueOf(ResultType.READ_STRING.getMask()));
        values.put("TRIGGER.TYPE", "2");
        values.put("BEEP.GOOD", "1 1");
        values.put("DECODER.MAX-SCAN-TIMEOUT", "60");
        values.put("LIGHT.INTERNAL-ENABLE", "OFF");
        apply(false);
    }

    synchronized String processCommand(String command, String name, String value1, String value2, String value3) {
        String key = name.toUpperCase(Locale.US);
        for (String cameraSetting : CAMERA_SETTINGS) {
            if (cameraSetting.equals(key)) {
                return NOT_HANDLED;
            }
        }
        if ("GET".equals(command)) {
            String value = values.get(key);
            return value != null ? value : INVALID_PARAMETER;
        }
        if (!"SET".equals(command)) {
            return INVALID_COMMAND;
        }
        String value = (value1 + (value2.isEmpty() ? "" : " " + value2) + (value3.isEmpty() ? "" : " " + value3)).trim();
        if (value.isEmpty() || !isValid(key, value)) {
            return INVALID_PARAMETER;
        }
        values.put(key, value);
        apply(false);
        return "";
    }

    private boolean isValid(String key, String value) {
        if (SYMBOLS.containsKey(key) || "LIGHT.INTERNAL-ENABLE".equals(key)) {
            return "ON".equals(value) || "OFF".equals(value);
        }
        if (key.startsWith("SYMBOL.")) {
            return false;
        }
        switch (key) {
            case "COM.DMCC-HEADER":
            case "COM.DMCC-RESPONSE":
            case "DATA.RESULT-TYPE":
            case "TRIGGER.TYPE":
            case "DECODER.MAX-SCAN-TIMEOUT":
            case "COM.DMCC-EVENT":
                return value.matches("\\d+");
            case "BEEP.GOOD":
                return value.matches("\\d+ \\d+");
            default:
                return true;
        }
    }

    /**
     * Applies the settings: the symbologies to the barcode engine and the rest to the camera
     * device. With restoreFirst, the defaults are restored first.
     */
    synchronized void apply(boolean restoreFirst) {
        if (restoreFirst) {
            restoreDefaults(false);
            return;
        }
        int codes = 0;
        for (Map.Entry<String, Integer> symbol : SYMBOLS.entrySet()) {
            if ("ON".equals(values.get(symbol.getKey()))) {
                codes |= symbol.getValue();
            }
        }
        BarcodeScanner.MWBsetActiveCodes(codes);

        CameraConnector.responseFormat = intValue("COM.DMCC-HEADER", 0);
        int resultTypes = intValue("DATA.RESULT-TYPE", ResultType.READ_STRING.getMask());
        CameraConnector.sendFlags[0] = (resultTypes & ResultType.READ_STRING.getMask()) != 0;
        CameraConnector.sendFlags[1] = (resultTypes & ResultType.XML_RESULT.getMask()) != 0;
        CameraConnector.sendFlags[2] = (resultTypes & ResultType.XML_STATISTICS.getMask()) != 0;
        CameraConnector.sendFlags[3] = (resultTypes & ResultType.IMAGE.getMask()) != 0;
        CameraConnector.sendFlags[4] = (resultTypes & ResultType.IMAGE_GRAPHICS.getMask()) != 0;
        CameraConnector.triggerMode = intValue("TRIGGER.TYPE", 2);
        String[] beep = values.get("BEEP.GOOD").split(" ");
        CameraConnector.beepCount = Integer.parseInt(beep[0]);
        CameraConnector.beepTone = Integer.parseInt(beep[1]);
        CameraConnector.timeoutMs = intValue("DECODER.MAX-SCAN-TIMEOUT", 0) * 1000;
        ScanController.flashOn = "ON".equals(values.get("LIGHT.INTERNAL-ENABLE"));
    }

    private int intValue(String key, int fallback) {
        try {
            return Integer.parseInt(values.get(key));
        } catch (RuntimeException e) {
            return fallback;
        }
    }
}
