package com.manateeworks;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

/**
 * Stand-in for the Manatee Works engine's MWOverlay (com.manateeworks, not served by any
 * registry): draws over the camera preview the viewport frame, the blinking line while scanning
 * and the outline of a found code.
 */
public final class MWOverlay {

    public enum OverlayMode {
        OM_CMB, OM_LEGACY
    }

    public static OverlayMode overlayMode = OverlayMode.OM_CMB;
    public static boolean isAttached = false;
    public static boolean isViewportVisible = true;
    public static boolean isBlinkingLineVisible = true;
    public static float viewportLineWidth = 3.0f;
    public static float blinkingLineWidth = 1.0f;
    public static float locationLineWidth = 4.0f;
    public static float viewportAlpha = 0.5f;
    public static int viewportLineRGBColor = 0x00FF00;
    public static int blinkingLineRGBColor = 0xFF0000;
    public static int locationLineRGBColor = 0x00FF00;

    private static OverlayView overlayView;

    private MWOverlay() {
    }

    /**
     * Lays the overlay over the preview view.
     */
    public static void addOverlay(Context context, View previewView) {
        removeOverlay();
        if (!(previewView.getParent() instanceof ViewGroup)) {
            return;
        }
        overlayView = new OverlayView(context);
        ((ViewGroup) previewView.getParent()).addView(overlayView, new ViewGroup.LayoutParams(previewView.getWidth(), previewView.getHeight()));
        isAttached = true;
    }

    /**
     * In the scanner layout's mode the overlay goes into that layout.
     */
    public static void addOverlay(Context context, RelativeLayout scannerLayout, boolean fullScreen) {
        removeOverlay();
        overlayView = new OverlayView(context);
        scannerLayout.addView(overlayView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                fullScreen ? RelativeLayout.LayoutParams.MATCH_PARENT : RelativeLayout.LayoutParams.WRAP_CONTENT));
        isAttached = true;
    }

    public static void removeOverlay() {
        if (overlayView != null && overlayView.getParent() instanceof ViewGroup) {
            ((ViewGroup) overlayView.getParent()).removeView(overlayView);
        }
        overlayView = null;
        isAttached = false;
    }

    /**
     * Paused, the blinking line is not drawn.
     */
    public static void setPaused(Context context, boolean paused) {
        if (overlayView != null) {
            overlayView.paused = paused;
            overlayView.postInvalidate();
        }
    }

    /**
     * Outlines a found code, its corners given in frame pixels of a frame of the given size.
     */
    public static void showLocation(PointF[] points, int imageWidth, int imageHeight) {
        if (overlayView != null) {
            overlayView.location = points;
            overlayView.imageWidth = imageWidth;
            overlayView.imageHeight = imageHeight;
            overlayView.postInvalidate();
        }
    }

    private static final class OverlayView extends View {

        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        boolean paused;
        PointF[] location;
        int imageWidth;
        int imageHeight;

        OverlayView(Context context) {
            super(context);
            paint.setStyle(Paint.Style.STROKE);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            int width = getWidth();
            int height = getHeight();
            if (isViewportVisible) {
                paint.setColor(0xFF000000 | viewportLineRGBColor);
                paint.setAlpha(Math.round(255 * Math.max(viewportAlpha, 0.2f)));
                paint.setStrokeWidth(viewportLineWidth);
                canvas.drawRect(width * 0.02f, height * 0.02f, width * 0.98f, height * 0.98f, paint);
            }
            if (!paused && isBlinkingLineVisible) {
                paint.setColor(0xFF000000 | blinkingLineRGBColor);
                paint.setStrokeWidth(blinkingLineWidth);
                canvas.drawLine(width * 0.02f, height / 2f, width * 0.98f, height / 2f, paint);
            }
            if (location != null && imageWidth > 0 && imageHeight > 0) {
                paint.setColor(0xFF000000 | locationLineRGBColor);
                paint.setStrokeWidth(locationLineWidth);
                float sx = (float) width / imageWidth;
                float sy = (float) height / imageHeight;
                for (int i = 0; i < location.length; i++) {
                    PointF from = location[i];
                    PointF to = location[(i + 1) % location.length];
                    canvas.drawLine(from.x * sx, from.y * sy, to.x * sx, to.y * sy, paint);
                }
            }
        }
    }
}
