package com.manateeworks;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.HybridBinarizer;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Manatee Works barcode engine (com.manateeworks, a native library that no
 * registry serves). The decoding is done by ZXing (com.google.zxing:core) over the 8-bit grayscale
 * frames the engine is given; the engine's settings (active codes, scanning rectangles, level,
 * direction, flags, parameters, result type) are kept as the engine keeps them. The licence check
 * stays in force: no key is accepted, and an unregistered engine works in demo mode, masking the
 * middle third of every result with '*'.
 */
public final class BarcodeScanner {

    public static final int MWB_CODE_MASK_QR = 0x00000001;
    public static final int MWB_CODE_MASK_DM = 0x00000002;
    public static final int MWB_CODE_MASK_RSS = 0x00000004;
    public static final int MWB_CODE_MASK_39 = 0x00000008;
    public static final int MWB_CODE_MASK_EANUPC = 0x00000010;
    public static final int MWB_CODE_MASK_128 = 0x00000020;
    public static final int MWB_CODE_MASK_PDF = 0x00000040;
    public static final int MWB_CODE_MASK_AZTEC = 0x00000080;
    public static final int MWB_CODE_MASK_25 = 0x00000100;
    public static final int MWB_CODE_MASK_93 = 0x00000200;
    public static final int MWB_CODE_MASK_CODABAR = 0x00000400;
    public static final int MWB_CODE_MASK_DOTCODE = 0x00000800;
    public static final int MWB_CODE_MASK_11 = 0x00001000;
    public static final int MWB_CODE_MASK_MSI = 0x00002000;
    public static final int MWB_CODE_MASK_MAXICODE = 0x00004000;
    public static final int MWB_CODE_MASK_POSTAL = 0x00008000;

    public static final int MWB_RESULT_TYPE_RAW = 1;
    public static final int MWB_RESULT_TYPE_MW = 2;

    public static final int MWB_RTREG_OK = 0;
    public static final int MWB_RTREG_INVALID_KEY = -1;

    /** Scanning direction bits. */
    public static final int MWB_SCANDIRECTION_HORIZONTAL = 1;
    public static final int MWB_SCANDIRECTION_VERTICAL = 2;

    /** Result types (MWResult.type), one per symbology. */
    public static final int FOUND_NONE = 0;
    public static final int FOUND_DM = 1;
    public static final int FOUND_39 = 2;
    public static final int FOUND_RSS_14 = 3;
    public static final int FOUND_RSS_EXP = 4;
    public static final int FOUND_EAN_13 = 7;
    public static final int FOUND_EAN_8 = 8;
    public static final int FOUND_UPC_A = 9;
    public static final int FOUND_UPC_E = 10;
    public static final int FOUND_128 = 11;
    public static final int FOUND_PDF = 12;
    public static final int FOUND_QR = 13;
    public static final int FOUND_AZTEC = 14;
    public static final int FOUND_25_INTERLEAVED = 15;
    public static final int FOUND_93 = 17;
    public static final int FOUND_CODABAR = 18;
    public static final int FOUND_MAXICODE = 29;

    private static final int[] ALL_MASKS = {
            MWB_CODE_MASK_QR, MWB_CODE_MASK_DM, MWB_CODE_MASK_RSS, MWB_CODE_MASK_39, MWB_CODE_MASK_EANUPC,
            MWB_CODE_MASK_128, MWB_CODE_MASK_PDF, MWB_CODE_MASK_AZTEC, MWB_CODE_MASK_25, MWB_CODE_MASK_93,
            MWB_CODE_MASK_CODABAR, MWB_CODE_MASK_DOTCODE, MWB_CODE_MASK_11, MWB_CODE_MASK_MSI,
            MWB_CODE_MASK_MAXICODE, MWB_CODE_MASK_POSTAL};

    private static volatile boolean registered = false;
    private static volatile int activeCodes = 0;
    private static volatile int level = 2;
    private static volatile int direction = MWB_SCANDIRECTION_HORIZONTAL | MWB_SCANDIRECTION_VERTICAL;
    private static volatile int resultType = MWB_RESULT_TYPE_RAW;
    private static final Map<Integer, float[]> scanningRects = new HashMap<>();
    private static final Map<Integer, Integer> flags = new HashMap<>();
    private static final Map<String, Integer> params = new HashMap<>();
    private static volatile byte[] duplicate;
    private static volatile long duplicateSetAt;
    private static volatile int duplicatesTimeoutMillis = 0;

    private BarcodeScanner() {
    }

    /**
     * A licence key is never accepted here.
     */
    public static int MWBregisterSDK(String key, Context context) {
        registered = false;
        return MWB_RTREG_INVALID_KEY;
    }

    public static int MWBregisterSDKCustom(String key, String customData, Context context) {
        return MWBregisterSDK(key, context);
    }

    public static void MWBsetActiveCodes(int codeMask) {
        activeCodes = codeMask;
    }

    public static int MWBgetActiveCodes() {
        return activeCodes;
    }

    public static void MWBsetLevel(int newLevel) {
        level = newLevel;
    }

    public static void MWBsetDirection(int newDirection) {
        direction = newDirection;
    }

    /**
     * Flags are only stored and no decode reads them, unlike the engine, which applies them to the
     * codes in the mask.
     */
    public static void MWBsetFlags(int codeMask, int newFlags) {
        synchronized (flags) {
            flags.put(codeMask, newFlags);
        }
    }

    /**
     * Parameters are only stored and no decode reads them, unlike the engine, which applies each
     * to its code.
     */
    public static void MWBsetParam(int codeMask, int paramId, int paramValue) {
        synchronized (params) {
            params.put(codeMask + ":" + paramId, paramValue);
        }
    }

    public static void MWBsetResultType(int newResultType) {
        resultType = newResultType;
    }

    public static int MWBgetResultType() {
        return resultType;
    }

    /**
     * Marks a result as just read; with a duplicates timeout set, the same result is not given
     * again before it runs out.
     */
    public static void MWBsetDuplicate(byte[] barcode, int length) {
        duplicate = barcode != null ? Arrays.copyOf(barcode, length) : null;
        duplicateSetAt = System.currentTimeMillis();
    }

    public static void MWBsetDuplicatesTimeout(int timeoutMillis) {
        duplicatesTimeoutMillis = timeoutMillis;
    }

    /**
     * The scanning rectangle of the codes in the mask, in percent of the frame: left, top, width,
     * height.
     */
    public static void MWBsetScanningRect(int codeMask, float left, float top, float width, float height) {
        synchronized (scanningRects) {
            scanningRects.put(codeMask, new float[]{left, top, width, height});
        }
    }

    /**
     * As above, with a Rect holding left, top, width and height.
     */
    public static void MWBsetScanningRect(int codeMask, Rect rect) {
        MWBsetScanningRect(codeMask, rect.left, rect.top, rect.right, rect.bottom);
    }

    public static float[] MWBgetScanningRectArray(int codeMask) {
        synchronized (scanningRects) {
            float[] rect = scanningRects.get(codeMask);
            return rect != null ? rect.clone() : new float[]{0f, 0f, 100f, 100f};
        }
    }

    /**
     * The scanning rectangle as a RectF holding left, top, width and height.
     */
    public static RectF MWBgetScanningRect(int codeMask) {
        float[] rect = MWBgetScanningRectArray(codeMask);
        return new RectF(rect[0], rect[1], rect[2], rect[3]);
    }

    /**
     * Decodes an 8-bit grayscale frame. Answers null when nothing was found; otherwise, with the MW
     * result type, the results packed for MWResults, and with the raw type the result's bytes.
     */
    public static byte[] MWBscanGrayscaleImage(byte[] gray, int width, int height) {
        if (gray == null || width <= 0 || height <= 0 || gray.length < width * height) {
            return null;
        }
        int codes = activeCodes;
        List<BarcodeFormat> formats = formatsFor(codes);
        if (formats.isEmpty()) {
            return null;
        }
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
        // The level matters here only above 2, where ZXing is asked to try harder; the engine's
        // other level steps have no effect.
        if (level > 2) {
            hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        }
        int[] crop = cropFor(codes, width, height);
        GrayLuminanceSource source = new GrayLuminanceSource(gray, width, height, crop[0], crop[1], crop[2], crop[3]);
        MultiFormatReader reader = new MultiFormatReader();
        reader.setHints(hints);
        // This unrotated pass runs even when the direction lacks the horizontal bit, unlike the
        // engine, where each direction bit switches its own pass. Only the vertical bit is read
        // here, to add a quarter-turned pass.
        Result result = decode(reader, source, false);
        if (result == null && (direction & MWB_SCANDIRECTION_VERTICAL) != 0) {
            result = decode(reader, source.rotateCounterClockwise(), true);
        }
        if (result == null) {
            return null;
        }
        MWResult mwResult = toMWResult(result, source, width, height);
        if (isDuplicate(mwResult.bytes)) {
            return null;
        }
        if (resultType == MWB_RESULT_TYPE_MW) {
            return MWResults.pack(Arrays.asList(mwResult));
        }
        return mwResult.bytes;
    }

    private static Result decode(MultiFormatReader reader, LuminanceSource source, boolean rotated) {
        try {
            Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            if (rotated) {
                result.putMetadata(ResultMetadataType.ORIENTATION, 90);
            }
            return result;
        } catch (ReaderException e) {
            return null;
        } finally {
            reader.reset();
        }
    }

    private static boolean isDuplicate(byte[] bytes) {
        byte[] last = duplicate;
        return duplicatesTimeoutMillis > 0 && last != null && Arrays.equals(last, bytes)
                && System.currentTimeMillis() - duplicateSetAt < duplicatesTimeoutMillis;
    }

    /**
     * The union of the scanning rectangles of the active codes, in pixels: left, top, width,
     * height.
     */
    private static int[] cropFor(int codes, int width, int height) {
        float left = 100f;
        float top = 100f;
        float right = 0f;
        float bottom = 0f;
        for (int mask : ALL_MASKS) {
            if ((codes & mask) == 0) {
                continue;
            }
            float[] rect = MWBgetScanningRectArray(mask);
            left = Math.min(left, rect[0]);
            top = Math.min(top, rect[1]);
            right = Math.max(right, rect[0] + rect[2]);
            bottom = Math.max(bottom, rect[1] + rect[3]);
        }
        int x = clamp(Math.round(left * width / 100f), 0, width - 1);
        int y = clamp(Math.round(top * height / 100f), 0, height - 1);
        int w = clamp(Math.round(right * width / 100f), x + 1, width) - x;
        int h = clamp(Math.round(bottom * height / 100f), y + 1, height) - y;
        return new int[]{x, y, w, h};
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * DotCode, Code 11, MSI and postal masks add no format here, though the engine reads those
     * codes. So they are never found, and a mask of only these makes every scan answer null.
     */
    private static List<BarcodeFormat> formatsFor(int codes) {
        List<BarcodeFormat> formats = new ArrayList<>();
        if ((codes & MWB_CODE_MASK_QR) != 0) formats.add(BarcodeFormat.QR_CODE);
        if ((codes & MWB_CODE_MASK_DM) != 0) formats.add(BarcodeFormat.DATA_MATRIX);
        if ((codes & MWB_CODE_MASK_RSS) != 0) {
            formats.add(BarcodeFormat.RSS_14);
            formats.add(BarcodeFormat.RSS_EXPANDED);
        }
        if ((codes & MWB_CODE_MASK_39) != 0) formats.add(BarcodeFormat.CODE_39);
        if ((codes & MWB_CODE_MASK_EANUPC) != 0) {
            formats.add(BarcodeFormat.EAN_13);
            formats.add(BarcodeFormat.EAN_8);
            formats.add(BarcodeFormat.UPC_A);
            formats.add(BarcodeFormat.UPC_E);
        }
        if ((codes & MWB_CODE_MASK_128) != 0) formats.add(BarcodeFormat.CODE_128);
        if ((codes & MWB_CODE_MASK_PDF) != 0) formats.add(BarcodeFormat.PDF_417);
        if ((codes & MWB_CODE_MASK_AZTEC) != 0) formats.add(BarcodeFormat.AZTEC);
        if ((codes & MWB_CODE_MASK_25) != 0) formats.add(BarcodeFormat.ITF);
        if ((codes & MWB_CODE_MASK_93) != 0) formats.add(BarcodeFormat.CODE_93);
        if ((codes & MWB_CODE_MASK_CODABAR) != 0) formats.add(BarcodeFormat.CODABAR);
        if ((codes & MWB_CODE_MASK_MAXICODE) != 0) formats.add(BarcodeFormat.MAXICODE);
        return formats;
    }

    private static int typeOf(BarcodeFormat format) {
        switch (format) {
            case QR_CODE: return FOUND_QR;
            case DATA_MATRIX: return FOUND_DM;
            case RSS_14: return FOUND_RSS_14;
            case RSS_EXPANDED: return FOUND_RSS_EXP;
            case CODE_39: return FOUND_39;
            case EAN_13: return FOUND_EAN_13;
            case EAN_8: return FOUND_EAN_8;
            case UPC_A: return FOUND_UPC_A;
            case UPC_E: return FOUND_UPC_E;
            case CODE_128: return FOUND_128;
            case PDF_417: return FOUND_PDF;
            case AZTEC: return FOUND_AZTEC;
            case ITF: return FOUND_25_INTERLEAVED;
            case CODE_93: return FOUND_93;
            case CODABAR: return FOUND_CODABAR;
            case MAXICODE: return FOUND_MAXICODE;
            default: return FOUND_NONE;
        }
    }

    private static MWResult toMWResult(Result result, GrayLuminanceSource source, int width, int height) {
        // pixelsPerModuleX and pixelsPerModuleY stay 0 in this stub, while the engine measures
        // them for each found code.
        MWResult mwResult = new MWResult();
        String text = result.getText() != null ? result.getText() : "";
        if (!registered) {
            text = demoMask(text);
        }
        mwResult.text = text;
        mwResult.bytes = text.getBytes(StandardCharsets.ISO_8859_1);
        mwResult.bytesLength = mwResult.bytes.length;
        mwResult.encryptedResult = text;
        mwResult.type = typeOf(result.getBarcodeFormat());
        mwResult.isGS1 = text.length() > 0 && text.charAt(0) == (char) 29;
        mwResult.imageWidth = width;
        mwResult.imageHeight = height;
        ResultPoint[] points = result.getResultPoints();
        boolean rotated = result.getResultMetadata() != null && result.getResultMetadata().containsKey(ResultMetadataType.ORIENTATION);
        if (points != null && points.length > 0) {
            PointF[] location = new PointF[4];
            for (int i = 0; i < 4; i++) {
                ResultPoint point = points[Math.min(i, points.length - 1)];
                float x = point.getX();
                float y = point.getY();
                location[i] = rotated
                        ? new PointF(source.getLeft() + source.getWidth() - 1 - y, source.getTop() + x)
                        : new PointF(source.getLeft() + x, source.getTop() + y);
            }
            mwResult.locationPoints = new MWLocation(location);
            float minX = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, minY = Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
            for (PointF point : location) {
                minX = Math.min(minX, point.x);
                maxX = Math.max(maxX, point.x);
                minY = Math.min(minY, point.y);
                maxY = Math.max(maxY, point.y);
            }
            mwResult.barcodeWidth = maxX - minX;
            mwResult.barcodeHeight = maxY - minY;
        }
        return mwResult;
    }

    /**
     * Demo mode: the middle third of the text becomes '*'.
     */
    private static String demoMask(String text) {
        int from = text.length() / 3;
        int to = text.length() - text.length() / 3;
        StringBuilder masked = new StringBuilder(text);
        for (int i = from; i < to; i++) {
            masked.setCharAt(i, '*');
        }
        return masked.toString();
    }

    /**
     * The four corners of a found code, in frame pixels.
     */
    public static class MWLocation {
        public PointF p1;
        public PointF p2;
        public PointF p3;
        public PointF p4;
        public PointF[] points;

        public MWLocation(PointF[] points) {
            this.points = points;
            this.p1 = points[0];
            this.p2 = points[1];
            this.p3 = points[2];
            this.p4 = points[3];
        }
    }

    /**
     * One found code.
     */
    public static class MWResult {
        public String text;
        public byte[] bytes;
        public int bytesLength;
        public String encryptedResult;
        public int type;
        public int subtype;
        public boolean isGS1;
        public int imageWidth;
        public int imageHeight;
        public float barcodeWidth;
        public float barcodeHeight;
        public float pixelsPerModuleX;
        public float pixelsPerModuleY;
        public MWLocation locationPoints;
    }

    /**
     * The codes found in one frame, unpacked from what MWBscanGrayscaleImage answers with the MW
     * result type.
     */
    public static class MWResults {
        public int version = 1;
        public int count;
        public List<MWResult> results = new ArrayList<>();

        public MWResults(byte[] packed) {
            try (DataInputStream in = new DataInputStream(new ByteArrayInputStream(packed))) {
                version = in.readInt();
                count = in.readInt();
                for (int i = 0; i < count; i++) {
                    MWResult result = new MWResult();
                    result.type = in.readInt();
                    result.subtype = in.readInt();
                    result.isGS1 = in.readBoolean();
                    result.imageWidth = in.readInt();
                    result.imageHeight = in.readInt();
                    result.barcodeWidth = in.readFloat();
                    result.barcodeHeight = in.readFloat();
                    result.pixelsPerModuleX = in.readFloat();
                    result.pixelsPerModuleY = in.readFloat();
                    result.bytesLength = in.readInt();
                    result.bytes = new byte[result.bytesLength];
                    in.readFully(result.bytes);
                    result.text = in.readUTF();
                    result.encryptedResult = in.readUTF();
                    if (in.readBoolean()) {
                        PointF[] points = new PointF[4];
                        for (int j = 0; j < 4; j++) {
                            points[j] = new PointF(in.readFloat(), in.readFloat());
                        }
                        result.locationPoints = new MWLocation(points);
                    }
                    results.add(result);
                }
            } catch (IOException e) {
                count = results.size();
            }
        }

        public MWResult getResult(int index) {
            return results.get(index);
        }

        static byte[] pack(List<MWResult> results) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (DataOutputStream out = new DataOutputStream(bytes)) {
                out.writeInt(1);
                out.writeInt(results.size());
                for (MWResult result : results) {
                    out.writeInt(result.type);
                    out.writeInt(result.subtype);
                    out.writeBoolean(result.isGS1);
                    out.writeInt(result.imageWidth);
                    out.writeInt(result.imageHeight);
                    out.writeFloat(result.barcodeWidth);
                    out.writeFloat(result.barcodeHeight);
                    out.writeFloat(result.pixelsPerModuleX);
                    out.writeFloat(result.pixelsPerModuleY);
                    out.writeInt(result.bytesLength);
                    out.write(result.bytes, 0, result.bytesLength);
                    out.writeUTF(result.text);
                    out.writeUTF(result.encryptedResult);
                    out.writeBoolean(result.locationPoints != null);
                    if (result.locationPoints != null) {
                        for (PointF point : result.locationPoints.points) {
                            out.writeFloat(point.x);
                            out.writeFloat(point.y);
                        }
                    }
                }
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            return bytes.toByteArray();
        }
    }

    /**
     * An 8-bit grayscale frame, cropped, that can be turned a quarter counterclockwise.
     */
    static final class GrayLuminanceSource extends LuminanceSource {

        private final byte[] data;
        private final int dataWidth;
        private final int dataHeight;
        private final int left;
        private final int top;

        GrayLuminanceSource(byte[] data, int dataWidth, int dataHeight, int left, int top, int width, int height) {
            super(width, height);
            this.data = data;
            this.dataWidth = dataWidth;
            this.dataHeight = dataHeight;
            this.left = left;
            this.top = top;
        }

        int getLeft() {
            return left;
        }

        int getTop() {
            return top;
        }

        @Override
        public byte[] getRow(int y, byte[] row) {
            int width = getWidth();
            if (row == null || row.length < width) {
                row = new byte[width];
            }
            System.arraycopy(data, (y + top) * dataWidth + left, row, 0, width);
            return row;
        }

        @Override
        public byte[] getMatrix() {
            int width = getWidth();
            int height = getHeight();
            byte[] matrix = new byte[width * height];
            for (int y = 0; y < height; y++) {
                System.arraycopy(data, (y + top) * dataWidth + left, matrix, y * width, width);
            }
            return matrix;
        }

        @Override
        public boolean isRotateSupported() {
            return true;
        }

        @Override
        public LuminanceSource rotateCounterClockwise() {
            int width = getWidth();
            int height = getHeight();
            byte[] rotated = new byte[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    rotated[(width - 1 - x) * height + y] = data[(y + top) * dataWidth + left + x];
                }
            }
            return new GrayLuminanceSource(rotated, height, width, 0, 0, height, width);
        }
    }
}
