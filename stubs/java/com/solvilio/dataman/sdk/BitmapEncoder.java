package com.solvilio.dataman.sdk;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.ByteArrayOutputStream;

/**
 * Stand-in for the part of the Solvilio DataMan SDK that its vendored sources call and do not hold (the SDK is not served by any registry): encodes a bitmap as a Windows BMP file, 8-bit grayscale (with its gray palette) or 24-bit
 * color.
 */
final class BitmapEncoder {

    private BitmapEncoder() {
    }

    static byte[] encode(Bitmap bitmap, boolean grayscale) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int bytesPerPixel = grayscale ? 1 : 3;
        int rowSize = (width * bytesPerPixel + 3) & ~3;
        int paletteSize = grayscale ? 256 * 4 : 0;
        int dataOffset = 14 + 40 + paletteSize;
        int fileSize = dataOffset + rowSize * height;
        ByteArrayOutputStream out = new ByteArrayOutputStream(fileSize);
        out.write('B');
        out.write('M');
        writeInt(out, fileSize);
        writeInt(out, 0);
        writeInt(out, dataOffset);
        writeInt(out, 40);
        writeInt(out, width);
        writeInt(out, height);
        writeShort(out, 1);
        writeShort(out, bytesPerPixel * 8);
        writeInt(out, 0);
        writeInt(out, rowSize * height);
        writeInt(out, 2835);
        writeInt(out, 2835);
        writeInt(out, grayscale ? 256 : 0);
        writeInt(out, 0);
        if (grayscale) {
            for (int i = 0; i < 256; i++) {
                out.write(i);
                out.write(i);
                out.write(i);
                out.write(0);
            }
        }
        int[] row = new int[width];
        for (int y = height - 1; y >= 0; y--) {
            bitmap.getPixels(row, 0, width, 0, y, width, 1);
            int written = 0;
            for (int x = 0; x < width; x++) {
                int pixel = row[x];
                if (grayscale) {
                    out.write((Color.red(pixel) * 299 + Color.green(pixel) * 587 + Color.blue(pixel) * 114) / 1000);
                    written += 1;
                } else {
                    out.write(Color.blue(pixel));
                    out.write(Color.green(pixel));
                    out.write(Color.red(pixel));
                    written += 3;
                }
            }
            for (; written < rowSize; written++) {
                out.write(0);
            }
        }
        return out.toByteArray();
    }

    private static void writeInt(ByteArrayOutputStream out, int value) {
        out.write(value & 0xFF);
        out.write((value >> 8) & 0xFF);
        out.write((value >> 16) & 0xFF);
        out.write((value >> 24) & 0xFF);
    }

    private static void writeShort(ByteArrayOutputStream out, int value) {
        out.write(value & 0xFF);
        out.write((value >> 8) & 0xFF);
    }
}
