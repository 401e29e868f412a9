/*
 * Emulates a scanner connection on top of the device camera. Host writes enter writeImpl, which
 * either parses command lines in handleCommand or passes an announced image to the decoder. Every
 * response, scan result, image and SVG is appended to outputBuffer for readImpl to drain, and
 * responseLock wakes a waiting reader. Scans are started and stopped through startPreview,
 * setTriggered, stopPreview and finishRead, with autoStopRunnable on mainHandler as the timeout,
 * while ScanController calls onResult with each outcome. connectImpl has to run before scanning,
 * since it creates the controller, registers the license and turns the option word into the flags
 * the other methods read; many settings are static and shared by every instance, and most view
 * work is posted to the UI thread, so the context must be an Activity.
 */
package com.solvilio.dataman.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.core.content.PermissionChecker;

import com.solvilio.dataman.sdk.exceptions.CameraPermissionException;
import com.manateeworks.BarcodeScanner;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class CameraConnector extends BaseConnector {

    /**
     * Shared by every instance and replaced by each constructor call, so all connectors use the
     * settings store created last. handleCommand forwards SET and GET to it before trying the keys
     * it handles itself.
     */
    static SettingsStore settings;

    /**
     * Activity content view that receives the volume-key listener. installKeyListener finds it,
     * and the dialog listeners test it to decide whether the listener and focus move to the dialog
     * container.
     */
    ViewGroup rootView = null;
    View.OnKeyListener keyListener;
    boolean keyListenerInstalled = false;

    /**
     * Id stamped on every result, XML document and SVG. It is advanced once per read outcome, in
     * onResult and finishRead, before any output for that outcome is built.
     */
    private int sequenceId = 0;
    /**
     * Offset of the next unread byte in outputBuffer, guarded by the outputBuffer lock. It returns
     * to 0 whenever the buffer is fully drained or cleared, and disconnectImpl sets it to -1 so
     * that a blocked readImpl returns -1.
     */
    private int readPosition = 0;

    static boolean autoFocusEnabled = true;
    /**
     * Exponent passed to scaleBitmap for snapshots: each side is divided by 2 to this power, so 1
     * halves a 1280x720 frame to 640x360 and 0 leaves it unscaled.
     */
    public static int imageScale = 1;

    private final String charsetName = "US-ASCII";

    private Context context;

    /**
     * Delay before autoStopRunnable ends or disarms a scan; it is also handed to the
     * ScanController. A value of 0 or less skips posting the runnable.
     */
    public static int timeoutMs = 60 * 1000;
    public static int mode = 0x02;
    /**
     * Set by the constructor for all instances. 0x01 forces the flash on and turns off
     * sendLiveImages, 0x02 forces the flash off and 0x03 selects the front camera; other values
     * leave the flash to debugEnabled.
     */
    public static int connectionMode;
    /**
     * Framing of results in sendResult: 0x00 writes the payload bare, 0x02 adds a length field to
     * the header, and any other value writes the header without a length.
     */
    public static int responseFormat;

    /**
     * Above zero, result headers carry "::" followed by sequenceId.
     */
    public static int includeIds = 0x01;
    public static int overlayMode = 0x01;
    public static boolean debugEnabled;

    /**
     * Indexed by kind of output: 0 read string, 1 XML result, 2 statistics, 3 snapshot, 4 SVG
     * graphics. Only these five entries are read in this class.
     */
    public static boolean[] sendFlags = {true, false, false, false, false, false, false, false, false, false, false};
    /**
     * Number of tones and the tone choice (0x00, 0x01 or 0x02) used by the BEEP command; any other
     * beepTone plays nothing.
     */
    public static int beepCount = 1;
    public static int beepTone = 0x01;
    public static boolean vibrateGood = true;
    public static int delayMs = 3000;
    public static boolean pauseOnRead = false;

    public static boolean logEnabled = false;
    /**
     * 0x05 keeps scanning after each result and restarts the timeout in onResult; every other
     * value stops the preview after a result.
     */
    public static int triggerMode = 0x02;

    /**
     * These instance flags are overwritten by applyOptionBits on each connect, so the initial
     * values only hold until the first connectImpl.
     */
    boolean keepScreenOn = true;
    boolean sendSnapshots = true;
    boolean sendLiveImages = true;
    boolean showOverlay = true;
    boolean triggerButtonEnabled = true;
    boolean sendXmlRaw = false;
    boolean statsFlag = false;
    /**
     * Encoding for snapshots as sendImage reads it: 0x00 is BitmapEncoder output, 0x01 is JPEG at
     * jpegQuality and 0x02 is PNG.
     */
    public static int imageType = 0x01;
    public static int jpegQuality = 50;
    /**
     * True while no container view is set; startPreview then hosts the scanner in a full-screen
     * Dialog.
     */
    boolean headless;

    /**
     * Created once in connectImpl, then released and set to null on disconnect. The null checks
     * elsewhere let commands and callbacks that arrive outside a connection skip the camera work.
     */
    private ScanController previewController = null;
    private ViewGroup container = null;
    private Dialog dialog;

    /**
     * Holds every byte waiting for readImpl: command responses, results and images. All writers
     * and readers synchronize on the buffer object itself, and readFromBuffer drains it starting
     * at readPosition.
     */
    private ByteArrayOutputStream outputBuffer = new ByteArrayOutputStream();

    private boolean busy = false;
    private final Object stateLock = new Object();
    /**
     * Used only as a wake-up signal: writers notify it and readImpl waits on it between polls of
     * outputBuffer. It guards no data.
     */
    private final Object responseLock = new Object();
    private static Context appContext;
    /**
     * Read once from the application's manifest meta-data, then kept for all later connects.
     */
    private static String licenseKey;
    /**
     * When set, registerLicense passes it together with the key through the custom registration
     * call.
     */
    private static String customData;
    private boolean sdkRegistered = false;

    private boolean shuttingDown = false;

    /**
     * active means startPreview has started a scan session with its view; previewing means
     * decoding is armed. finishRead acts only while either is true, and stopPreview clears both.
     */
    private boolean active = false;
    private boolean previewing = false;

    /**
     * Counters reported by appendStatistics. Nothing in this class resets them, so they grow for
     * the life of the instance.
     */
    private int goodReads = 0;
    private int badReads = 0;
    private int triggersMissed = 0;

    /**
     * Appends the statistics block used by both the XML result and the status message. openTag
     * puts the value straight after the opening tag, so goodReads of 3 becomes
     * "<good_reads>3</good_reads>" plus the "\n" that closeTag adds, while the hand-written lines
     * end in "\r\n".
     */
    private String appendStatistics(String xml) {
        xml = openTag(xml, "statistics", "\r\n");
        xml = openTag(xml, "read_stats", "\r\n");
        xml = openTag(xml, "good_reads", String.valueOf(goodReads));
        xml = closeTag(xml, "good_reads");
        xml = openTag(xml, "bad_reads", String.valueOf(badReads));
        xml = closeTag(xml, "bad_reads");
        // Counters that are not tracked here are reported as zero
        xml += "<passed_validations>0</passed_validations>\r\n";
        xml += "<failed_validations>0</failed_validations>\r\n";
        xml += "<triggers_missed>" + triggersMissed + "</triggers_missed>\r\n";
        xml += "<trigger_overruns>0</trigger_overruns>\r\n";
        xml += "<buffer_overflows>0</buffer_overflows>\r\n";
        xml += "<item_count>0</item_count>\r\n";
        xml = closeTag(xml, "read_stats");
        xml = closeTag(xml, "statistics");
        return xml;
    }

    /**
     * Starts or re-arms a scan. autoTimeout is true only for the LIVEIMG.MODE command. With it, or
     * with the soft trigger button enabled, the preview opens STOPPED and waits for a trigger;
     * otherwise decoding starts at once. A first call builds or reuses the view, a call while
     * active only arms decoding through setTriggered(true), and either way active ends up true.
     */
    private void startPreview(boolean autoTimeout) {

        if (!triggerButtonEnabled && !autoTimeout) {

            ScanController.initialState = ScanController.ScanState.PREVIEW;
            previewing = true;

            // The auto-stop is posted only on the immediate-decoding path. Without a trigger
            // button, autoStopRunnable ends the session through finishRead, which counts a bad
            // read.
            if (timeoutMs > 0)
                mainHandler.postDelayed(autoStopRunnable, timeoutMs);
        } else {
            ScanController.initialState = ScanController.ScanState.STOPPED;
        }

        if (!active) {
            if (headless) {

                // Headless mode has no app view to attach to, so a full-screen RelativeLayout is
                // built to host the preview.
                container = new RelativeLayout(context);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                );

                container.setLayoutParams(params);

                dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);

                // The window attributes are copied and widened to MATCH_PARENT here but only
                // applied just before show(), so the dialog fills the screen.
                final WindowManager.LayoutParams lp = new WindowManager.LayoutParams();

                lp.copyFrom(dialog.getWindow().getAttributes());
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                lp.height = WindowManager.LayoutParams.MATCH_PARENT;

                dialog.addContentView(container, container.getLayoutParams());

                // After dismissal the container loses the key listener, and the read is finished
                // if stopPreview has not already cleared active and previewing. Both references
                // are then dropped, so the next startPreview builds a new dialog.
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {

                        if (rootView != null) {
                            container.setOnKeyListener(null);
                            container.setFocusableInTouchMode(false);
                        }

                        finishRead();

                        container = null;
                        CameraConnector.this.dialog = null;
                    }
                });

                // Parenting and startScan run once the dialog is showing. Key events now go to the
                // dialog's window, so the volume-key listener moves onto the container, which
                // takes focus.
                dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {

                        if (previewController != null) {
                            previewController.setParentView(container);
                            previewController.startScan();
                        }

                        if (rootView != null) {
                            container.setOnKeyListener(keyListener);
                            container.setFocusableInTouchMode(true);
                            container.requestFocus();
                        }

                        // Without a trigger button the controller gets the timeout, and 300 ms
                        // later the flash is set from resolveFlag on the UI thread. The
                        // non-headless branch below repeats the same sequence.
                        if (!triggerButtonEnabled) {

                            if (previewController != null) {
                                previewController.setTimeout(timeoutMs);
                            }

                            ((Activity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {

                                            if (previewController != null) {
                                                postRunState(resolveFlag());
                                            }
                                        }
                                    }, 300);
                                }
                            });
                        }

                        // A tap on the controller's extra button ends the scan as a bad read;
                        // finishRead's stopPreview then dismisses this dialog.
                        if (previewController.extraButton != null) {
                            previewController.extraButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    finishRead();
                                }
                            });
                        }
                    }
                });

                dialog.getWindow().setAttributes(lp);
                dialog.show();
            } else {
                // With a container supplied, the scan starts in place; the controller was given
                // that view in connectImpl or setContainer.
                if (previewController != null) {
                    previewController.startScan();
                }
                if (!triggerButtonEnabled) {

                    if (previewController != null) {
                        previewController.setTimeout(timeoutMs);
                    }

                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {

                                    if (previewController != null) {
                                        postRunState(resolveFlag());
                                    }
                                }
                            }, 300);
                        }
                    });
                }
            }
        } else {
            // Already active: the view is kept and only decoding is armed, which also restarts the
            // timeout.
            setTriggered(true);
        }
        active = true;
    }

    /**
     * Ends a scan without a decode. It stops the preview, counts a bad read, advances sequenceId
     * and sends the null-read outputs selected by sendFlags; no read string is sent. The
     * active/previewing guard makes repeated calls, such as a dismiss after stopPreview, count
     * nothing extra.
     */
    private void finishRead() {
        if (active || previewing) {
            stopPreview();
            ++badReads;
            this.sequenceId++;
            if (this.sendFlags[1]) sendXmlResult(null);
            if (this.sendFlags[2]) sendStatistics();
            if (this.sendFlags[3]) sendSnapshot(null);
            if (this.sendFlags[4]) sendGraphics(null);
        }
    }

    /**
     * Turns the flash off, cancels the pending auto-stop, clears the trigger button on the UI
     * thread and stops the scanner. It sends no results and leaves the counters alone; callers do
     * that.
     */
    private void stopPreview() {
        postRunState(false);

        try {
            mainHandler.removeCallbacks(autoStopRunnable);
        } catch (Exception e) {
        }

        try {
            if (triggerButton != null) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        triggerButton.setSelected(false);
                    }
                });
            }
        } catch (Exception e) {
        }

        // The dialog is dismissed only when a controller exists. Its dismiss listener may then
        // call finishRead, which does nothing once active and previewing are false.
        if (previewController != null) {
            ScanController.initialState = ScanController.ScanState.STOPPED;
            previewController.stopScan();

            if (dialog != null) {
                dialog.dismiss();
            }
        }

        previewing = false;
        active = false;
    }

    /**
     * Builds a command response: "||0", then ":" and the id when the id is 0 or more, then the
     * result code c in brackets, the data and CRLF. For id 12 and data "ON" this gives
     * "||0:12[c]ON\r\n"; for id -1 and empty data it gives "||0[c]\r\n".
     */
    private byte[] buildResponse(int id, final ResultType code, String data) {
        StringBuilder outString = new StringBuilder(data != null ? data.length() : 0);

        outString.append(data);
        outString.append("\r\n");

        String cmd = "";

        String responseHeader = "||0" +
                (id >= 0 ? ":" + id : "")
                + "[" + code.getCode() + "]";

        cmd += responseHeader;

        cmd += outString;
        return cmd.getBytes();
    }

    /**
     * Writes a response with a binary payload. The header "||0:id[c]n\r\n" carries n, the payload
     * length in bytes, so the reader knows how many bytes follow the line. A 1200-byte JPEG for id
     * 7 gives "||0:7[c]1200\r\n" and then the 1200 bytes.
     */
    private void writeResponse(int id, final ResultType code, byte[] data) {

        String cmd = "";

        if (data != null) {
            cmd = "||0:" + id + "[" + code.getCode() + "]" + String.valueOf(data.length) + "\r\n";
        }

        if (cmd != null) {
            byte[] msg = cmd.getBytes(Charset.forName(charsetName));

            // Notifications wake a reader blocked in readImpl. If it wakes before the bytes are
            // written, it finds nothing, waits again and rechecks after its timeout.
            synchronized (responseLock) {
                responseLock.notify();
            }

            synchronized (outputBuffer) {
                try {
                    outputBuffer.write(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }

        synchronized (responseLock) {
            responseLock.notify();
        }

        synchronized (outputBuffer) {
            try {
                outputBuffer.write(data);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Undoes installKeyListener only when the listener was actually attached. keyListenerInstalled
     * is set only after rootView was found, so rootView is not null here.
     */
    private void removeKeyListener() {
        if (keyListenerInstalled) {
            rootView.setOnKeyListener(null);
            keyListener = null;
            rootView.setFocusableInTouchMode(false);
            keyListenerInstalled = false;
        }
    }

    /**
     * Shrinks both sides by 2 to the power of denominator, truncating the result: 1280x720 with
     * denominator 2 gives scale 0.25 and 320x180. Filtering is off, so pixels are sampled rather
     * than blended.
     */
    private Bitmap scaleBitmap(Bitmap source, int denominator) {

        double scale = Math.pow(2d, -(double) denominator);
        int newWidth = (int) (source.getWidth() * scale);
        int newHeight = (int) (source.getHeight() * scale);

        return Bitmap.createScaledBitmap(source, newWidth, newHeight, false);
    }

    /**
     * Runs timeoutMs after a scan was armed. With the soft trigger button the preview stays up and
     * only decoding is disarmed, which counts a missed trigger; without it the whole scan ends as
     * a bad read.
     */
    final Runnable autoStopRunnable = new Runnable() {
        @Override
        public void run() {
            if (triggerButtonEnabled) {
                setTriggered(false);
                if (triggerButton != null) {
                    triggerButton.setSelected(false);
                }
            } else {
                finishRead();
            }
        }
    };

    /**
     * Installs, on the UI thread, a listener on the activity's content view that lets the volume
     * keys start and stop scans. If the content view is not found the flag stays false, and the
     * next call tries again.
     */
    private void installKeyListener() {
        if (!keyListenerInstalled) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    keyListener = new View.OnKeyListener() {

                        // Only key-down events of the two volume keys are handled: the first press
                        // starts a scan and the next ends it as a bad read. Returning true
                        // consumes them, so the system does not also change the volume; every
                        // other key, and every key-up, returns false.
                        public boolean onKey(View v, int keyCode, KeyEvent event) {
                            boolean volumeKey = false;
                            if ((event.getAction() == KeyEvent.ACTION_DOWN)) {
                                switch (event.getKeyCode()) {
                                    case KeyEvent.KEYCODE_VOLUME_DOWN:
                                    case KeyEvent.KEYCODE_VOLUME_UP:
                                        volumeKey = true;
                                        if (!previewing) {
                                            startPreview(false);
                                        } else {
                                            finishRead();
                                        }
                                        break;

                                }
                            }
                            return volumeKey;
                        }
                    };

                    // The content view is looked up on the activity first, and on the decor view
                    // if that throws.
                    try {
                        rootView = (ViewGroup) ((Activity) context).findViewById(android.R.id.content);
                    } catch (Exception e) {
                        rootView = (ViewGroup) ((Activity) context).getWindow().getDecorView().findViewById(android.R.id.content);
                    }

                    if (rootView != null) {
                        rootView.setOnKeyListener(keyListener);
                        // The view must be focusable and focused to receive key events through its
                        // OnKeyListener.
                        rootView.setFocusableInTouchMode(true);
                        rootView.requestFocus();
                        keyListenerInstalled = true;
                    }
                }
            });
        }
    }

    /**
     * Copies unread bytes from outputBuffer into output; callers hold the outputBuffer lock. The
     * count is clamped to what remains: with 10 bytes, readPosition 6 and readLen 8, it copies 4
     * and returns 4. Once everything is consumed, the buffer and position reset, so the buffer
     * does not grow across messages. With nothing unread it returns 0.
     */
    private int readFromBuffer(byte[] output, int offset, int readLen) {
        // toByteArray returns a copy of the whole buffer, taken on every call.
        byte[] outputData = outputBuffer.toByteArray();

        if (readPosition + readLen > outputData.length)
            readLen = outputData.length - readPosition;

        System.arraycopy(outputData, readPosition, output, offset, readLen);
        readPosition += readLen;

        if (readPosition >= outputData.length) {
            outputBuffer.reset();
            readPosition = 0;
        }

        return readLen;
    }

    /**
     * Crops the bitmap around its centre to the aspect ratio of the container's measured size, so
     * container must be set and measured. A 720x1280 image in a 1080x2160 view gives scale
     * (2160/1080)/(1280/720) = 1.125 and margins |360 - 320| = 40, leaving 640x1280, the view's
     * 1:2 ratio.
     */
    private Bitmap cropToAspect(Bitmap bitmap) {

        float viewWidth = container.getMeasuredWidth();
        float viewHeight = container.getMeasuredHeight();

        float imgWidth = bitmap.getWidth();
        float imgHeight = bitmap.getHeight();

        if (imgWidth <= imgHeight) {
            // scale compares the view's height-to-width ratio with the image's. A landscape view
            // trims top and bottom: a 720x1280 image in a 1920x1080 view gives scale about 0.316
            // and margins 438, leaving 720x404. A portrait view trims the sides.
            float scale = ((viewHeight / viewWidth) / (imgHeight / imgWidth));

            if (viewWidth >= viewHeight) {
                int margins = Math.abs(((int) imgHeight / 2) - ((int) (imgHeight * scale) / 2));
                bitmap = Bitmap.createBitmap(bitmap, 0, margins, (int) (imgWidth), (int) (imgHeight - margins * 2));
            } else {
                int margins = (int) Math.abs((imgWidth / 2) - ((imgWidth / scale) / 2));
                bitmap = Bitmap.createBitmap(bitmap, margins, 0, (int) (imgWidth - margins * 2), (int) (imgHeight));
            }

        } else {
            // For a landscape image the ratios are width over height. A landscape view again trims
            // top and bottom, and a portrait view the sides.
            float scale = ((viewWidth / viewHeight) / (imgWidth / imgHeight));

            if (viewWidth > viewHeight) {
                int margins = Math.abs(((int) imgHeight / 2) - ((int) (imgHeight / scale) / 2));
                bitmap = Bitmap.createBitmap(bitmap, 0, margins, (int) (imgWidth), (int) (imgHeight - margins * 2));
            } else {
                int margins = (int) Math.abs((imgWidth / 2) - ((imgWidth * scale) / 2));
                bitmap = Bitmap.createBitmap(bitmap, margins, 0, (int) (imgWidth - margins * 2), (int) (imgHeight));
            }
        }

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        return bitmap;
    }

    /**
     * Rotates by angle, or by angle minus 180 when ScanController.rotated is set, so 90 becomes
     * -90 and 0 becomes -180. Filtering is on for the rotated copy.
     */
    private Bitmap rotateBitmap(Bitmap source, float angle) {
        float rotation = ScanController.rotated ? angle - 180f : angle;

        Matrix matrix = new Matrix();
        matrix.postRotate(rotation);

        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    /**
     * Soft trigger button and its layout, created in connectImpl when triggerButtonEnabled is set.
     * The button's selected state mirrors whether decoding is armed.
     */
    ImageButton triggerButton;
    RelativeLayout triggerLayout = null;

    /**
     * Parses one command line and appends one response to outputBuffer. LIVEIMG.SEND is the
     * exception: it returns early and lets sendLiveImage write its own response later.
     */
    private void handleCommand(String data) {
        // A one-byte placeholder. If no branch builds a response, its length of 1 is caught
        // further down and turned into INVALID_COMMAND. A line with neither prefix skips parsing,
        // so this single zero byte is what gets written.
        byte[] toReturn = new byte[1];
        // The whole line is upper-cased, so command names and all parameters are matched and
        // stored in upper case.
        final String cmd = data.toUpperCase();

        if (cmd.startsWith("||0:") || cmd.startsWith("||:")) {

            String command = "";
            String sub = "";
            String par1 = "";
            String par2 = "";
            String par3 = "";
            String par4 = "";

            if (cmd.startsWith("||0:")) {
                command = cmd.substring("||0:".length());
            } else if (cmd.startsWith("||:")) {
                command = cmd.substring("||:".length());
            }

            // Group 1 is the id, group 2 the text between ";1" and ">", and group 3 the command.
            // For "||0:12;1>GET DEVICE.TYPE\r\n" the remainder yields id 12, an empty group 2 and
            // "GET DEVICE.TYPE". The first two groups are greedy, so the split falls at the last
            // ";1" and the last ">" that still allow a match, and the line must end in CRLF with
            // no other line break.
            Pattern marker = Pattern.compile("(.*);1(.*)>(.*)\\r\\n");
            Matcher m = marker.matcher(command);

            if (m.matches()) {

                // A non-numeric id leaves -1, and buildResponse then omits the id from the header.
                int id = -1;
                try {
                    id = Integer.parseInt(m.group(1));
                } catch (Exception e) {
                }

                String crc = m.group(2);
                String cmdContent = m.group(3);

                // Words are split on single spaces and only four parameters are kept; doubled
                // spaces produce empty parameters.
                if (cmdContent.contains(" ")) {
                    String[] splitCommand = cmdContent.split(" ");
                    cmdContent = splitCommand[0];
                    par1 = splitCommand.length > 1 ? splitCommand[1] : "";
                    par2 = splitCommand.length > 2 ? splitCommand[2] : "";
                    par3 = splitCommand.length > 3 ? splitCommand[3] : "";
                    par4 = splitCommand.length > 4 ? splitCommand[4] : "";
                }

                // SET goes to the settings store first. When the store answers with the "501"
                // string, the key is tried against the locally handled keys below. "101" and "102"
                // map to error codes, and any other answer is returned as the response data.
                if (cmdContent.equals("SET")) {

                    String result = settings.processCommand(cmdContent, par1, par2, par3, par4);

                    if (result == "501") {
                        // CAMERA.ZOOM accepts levels 0 to 2; the new level is applied to a running
                        // preview on the UI thread.
                        if (par1.equals("CAMERA.ZOOM")) {
                            int zoomLvl = Integer.parseInt(par2);
                            if (zoomLvl < 0 || zoomLvl > 2) {
                                toReturn = buildResponse(id, ResultType.INVALID_PARAM_OR_MISSING_FEATURE, "");
                            } else {
                                ScanController.zoomLevel = Integer.parseInt(par2);

                                if (previewController != null) {
                                    ((Activity) context).runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            previewController.updateZoom();
                                        }
                                    });
                                }

                                toReturn = buildResponse(id, ResultType.NO_ERROR, "");
                            }
                        } else if (par1.equals("CAMERA.ZOOM-PERCENT")) {
                            // Both percentages must lie within 100..1000, as in "SET
                            // CAMERA.ZOOM-PERCENT 150 400". They are stored as
                            // ScanController.minZoom and maxZoom and applied with applyZoomRange.
                            int zoomMinPercent = par2 != null ? Integer.parseInt(par2) : 0;
                            int zoomMaxPercent = par3 != null ? Integer.parseInt(par3) : 0;
                            if (zoomMinPercent < 100 || zoomMinPercent > 1000 || zoomMaxPercent < 100 || zoomMaxPercent > 1000) {
                                toReturn = buildResponse(id, ResultType.INVALID_PARAM_OR_MISSING_FEATURE, "");
                            } else {
                                ScanController.minZoom = zoomMinPercent;
                                ScanController.maxZoom = zoomMaxPercent;

                                ScanController.applyZoomRange();

                                toReturn = buildResponse(id, ResultType.NO_ERROR, "");
                            }
                        } else if (par1.equals("LIVEIMG.MODE")) {

                            // LIVEIMG.MODE 0 stops the preview. Any other value starts it with
                            // autoTimeout true, so it opens in the STOPPED state.
                            if (par2.equals("0")) {

                                ((Activity) context).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        stopPreview();
                                    }
                                });

                            } else {

                                ((Activity) context).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        startPreview(true);
                                    }
                                });

                            }

                            toReturn = buildResponse(id, ResultType.NO_ERROR, "");
                        } else if (par1.equals("DEVICE.TYPE")) {

                            // DEVICE.TYPE is read-only, so SET rejects it as an invalid command.
                            toReturn = buildResponse(id, ResultType.INVALID_COMMAND, "");

                        } else if (par1.equals("DECODER.THREADS-USED")) {

                            // The thread count must be from 1 to ScanController.cpuCount, the
                            // value GET DECODER.MAX-THREADS reports.
                            if (par2 != null) {

                                int val = Integer.parseInt(par2);

                                if (val < 1 || val > ScanController.cpuCount) {
                                    toReturn = buildResponse(id, ResultType.INVALID_PARAM_OR_MISSING_FEATURE, "");
                                } else {

                                    ScanController.maxDecoders = val;
                                    toReturn = buildResponse(id, ResultType.NO_ERROR, "");
                                }

                            } else {
                                toReturn = buildResponse(id, ResultType.INVALID_PARAM_OR_MISSING_FEATURE, "");
                            }

                        } else if (par1.equals("VIBRATION.GOOD")) {

                            // Only ON and OFF are accepted; because the line was upper-cased, "on"
                            // works too.
                            if (par2 == null || (!par2.equals("ON") && !par2.equals("OFF"))) {
                                toReturn = buildResponse(id, ResultType.INVALID_PARAM_OR_MISSING_FEATURE, "");
                            } else {
                                vibrateGood = par2.equals("ON");
                                toReturn = buildResponse(id, ResultType.NO_ERROR, "");
                            }

                        } else {

                            toReturn = buildResponse(id, ResultType.INVALID_COMMAND, "");

                        }
                    } else if (result.equals("101")) {
                        toReturn = buildResponse(id, ResultType.INVALID_COMMAND, "");
                    } else if (result.equals("102")) {
                        toReturn = buildResponse(id, ResultType.INVALID_PARAM_OR_MISSING_FEATURE, "");
                    } else {
                        toReturn = buildResponse(id, ResultType.NO_ERROR, result);
                    }
                } else if (cmdContent.equals("GET")) {
                    String result = "";

                    result = settings.processCommand(cmdContent, par1, par2, par3, par4);

                    // GET follows the same store-first rule as SET, answering the locally handled
                    // keys when the store returns "501".
                    if (result == "501") {
                        if (par1.equals("DEVICE.TYPE")) {
                            // Answers with a fixed device type string.
                            toReturn = buildResponse(id, ResultType.NO_ERROR, "MX-Mobile");
                        } else if (par1.equals("CAMERA.ZOOM")) {
                            toReturn = buildResponse(id, ResultType.NO_ERROR, String.valueOf(ScanController.zoomLevel));
                        } else if (par1.equals("CAMERA.ZOOM-PERCENT")) {
                            // Answers with ScanController.zoomNear and zoomFar separated by a
                            // space.
                            toReturn = buildResponse(id, ResultType.NO_ERROR, ScanController.zoomNear + " " + ScanController.zoomFar);
                        } else if (par1.equals("BATTERY.CHARGE")) {
                            // Registering a null receiver for the sticky battery intent returns
                            // the last battery broadcast without keeping a registration. The
                            // charge is level/scale*100, truncated: level 45 of scale 50 gives 90.
                            IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
                            Intent batteryStatus = context.registerReceiver(null, ifilter);

                            int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                            int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

                            float batteryPct = (float) (level / (float) scale * 100.0);

                            toReturn = buildResponse(id, ResultType.NO_ERROR, String.valueOf((int) (batteryPct)));
                        } else if (par1.equals("DECODER.MAX-THREADS")) {
                            toReturn = buildResponse(id, ResultType.NO_ERROR, "" + ScanController.cpuCount);
                        } else if (par1.equals("DECODER.THREADS-USED")) {
                            toReturn = buildResponse(id, ResultType.NO_ERROR, "" + ScanController.maxDecoders);
                        } else if (par1.equals("VIBRATION.GOOD")) {
                            toReturn = buildResponse(id, ResultType.NO_ERROR, vibrateGood ? "ON" : "OFF");
                        } else {
                            toReturn = buildResponse(id, ResultType.INVALID_COMMAND, "");
                        }
                    } else if (result.equals("101")) {
                        toReturn = buildResponse(id, ResultType.INVALID_COMMAND, "");
                    } else if (result.equals("102")) {
                        toReturn = buildResponse(id, ResultType.INVALID_PARAM_OR_MISSING_FEATURE, "");
                    } else {
                        toReturn = buildResponse(id, ResultType.NO_ERROR, result);
                    }
                } else if (cmdContent.equals("BEEP")) {

                    // The response is built first. The tones follow in a loop of beepCount calls,
                    // each 90 ms long, using the tone chosen by beepTone.
                    toReturn = buildResponse(id, ResultType.NO_ERROR, "");

                    // Created lazily on the notification stream at maximum volume, and kept in a
                    // static field for all instances.
                    if (toneGenerator == null)
                        toneGenerator = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, ToneGenerator.MAX_VOLUME);

                    for (int k = 0; k < beepCount; ++k) {
                        switch (beepTone) {
                            case 0x00:
                                toneGenerator.startTone(94, 90);
                                break;
                            case 0x01:
                                toneGenerator.startTone(15, 90);
                                break;
                            case 0x02:
                                toneGenerator.startTone(57, 90);
                                break;
                        }
                    }

                } else if (cmdContent.equals("CONFIG.DEFAULT") || cmdContent.equals("DEVICE.DEFAULT")) {

                    // CONFIG.DEFAULT calls restoreDefaults(false) and DEVICE.DEFAULT calls
                    // restoreDefaults(true).
                    if (cmdContent.equals("CONFIG.DEFAULT"))
                        settings.restoreDefaults(false);
                    else
                        settings.restoreDefaults(true);

                    toReturn = buildResponse(id, ResultType.NO_ERROR, "");
                } else {

                    // Any other command may be dotted: "IMAGE.LOAD" gives sub IMAGE and command
                    // LOAD, while "TRIGGER" keeps an empty sub.
                    if (cmdContent.contains(".")) {
                        String[] parts = cmdContent.split("\\.");
                        sub = parts.length > 0 ? parts[0] : "";
                        cmdContent = parts.length > 1 ? parts[1] : "";
                    }

                    if (sub.equals("")) {
                        // TRIGGER ON starts a scan and TRIGGER OFF ends it as a bad read. Both
                        // answer NO_ERROR at once, before the UI thread does the work.
                        if (cmdContent.equals("TRIGGER")) {
                            if (par1.equals("ON")) {
                                toReturn = buildResponse(id, ResultType.NO_ERROR, "");

                                ((Activity) context).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        startPreview(false);
                                    }
                                });

                            } else if (par1.equals("OFF")) {
                                toReturn = buildResponse(id, ResultType.NO_ERROR, "");

                                ((Activity) context).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        finishRead();
                                    }
                                });

                            } else {
                                toReturn = buildResponse(id, ResultType.INVALID_PARAM_OR_MISSING_FEATURE, "");
                            }
                        } else {
                            toReturn = buildResponse(id, ResultType.INVALID_COMMAND, "");
                        }
                    } else if (sub.equals("IMAGE")) {
                        // IMAGE.LOAD records the byte size of the next upload; writeImpl decodes
                        // the next non-command write whose array has exactly this length. A size
                        // that is not a number gets an invalid-parameter answer.
                        if (cmdContent.equals("LOAD")) {
                            try {
                                pendingImageSize = Integer.parseInt(par1);
                                toReturn = buildResponse(id, ResultType.NO_ERROR, "");
                            } catch (Exception e) {
                                toReturn = buildResponse(id, ResultType.INVALID_PARAM_OR_MISSING_FEATURE, "");
                            }
                        }
                    } else if (sub.equals("LIVEIMG")) {
                        // LIVEIMG.SEND takes scale 0..3, image type 0..1 and quality 0..100, so
                        // "LIVEIMG.SEND 1 1 80" sends a half-size JPEG at quality 80. On success
                        // it returns here, because sendLiveImage writes the response together with
                        // the image on the UI thread.
                        if (cmdContent.equals("SEND")) {
                            int scale = Integer.parseInt(par1);
                            int imgType = Integer.parseInt(par2);
                            int quality = Integer.parseInt(par3);

                            if (scale < 0 || scale > 3 || imgType < 0 || imgType > 1 || quality < 0 || quality > 100) {
                                toReturn = buildResponse(id, ResultType.INVALID_PARAM_OR_MISSING_FEATURE, "");
                            } else {

                                sendLiveImage(id, scale, imgType, quality);
                                return;

                            }

                        }
                    }
                }

                // Catches every path that produced no response, such as an unknown IMAGE or
                // LIVEIMG sub-command.
                if (toReturn.length == 1) {
                    toReturn = buildResponse(id, ResultType.INVALID_COMMAND, "");
                }
            } else {
                // A line that does not fit the pattern is answered without an id, and the
                // remainder is logged.
                toReturn = buildResponse(-1, ResultType.INVALID_COMMAND, "");
                Log.e(TAG, "NO MATCH: [" + command + "]");
            }

        }

        try {
            String response = new String(toReturn, charsetName);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        synchronized (responseLock) {
            responseLock.notify();
        }

        // The response is appended after any bytes already waiting, so readers receive messages in
        // write order.
        synchronized (outputBuffer) {
            try {
                outputBuffer.write(toReturn);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Chooses the flash state used when a scan starts without a trigger button: off for connection
     * mode 0x02, on for 0x01, and debugEnabled otherwise.
     */
    private Boolean resolveFlag() {
        Boolean flag = debugEnabled;

        if (connectionMode == 0x02) {
            flag = false;
        } else if (connectionMode == 0x01) {
            flag = true;
        }

        return flag;
    }

    /**
     * Option word from the constructor, decoded by applyOptionBits on each connect.
     */
    int optionBits = 0;

    /**
     * Turns the option word into the instance flags. Bits 0 and 1 are inverted, so a clear bit
     * sets sendSnapshots or sendLiveImages. Bits 2, 3, 4, 6 and 7 set showOverlay,
     * triggerButtonEnabled, keepScreenOn, sendXmlRaw and statsFlag, and bit 4 also sets
     * autoFocusEnabled. Bit 5 and bits above 7 are not read.
     */
    private void applyOptionBits() {

        if (optionBits != 0) {

            // Eight leading zeros guarantee at least eight digits, and reversing puts bit i at
            // index i. For 0x0C, "000000001100" reverses to "001100000000": sendSnapshots,
            // sendLiveImages, showOverlay and triggerButtonEnabled become true, the rest false.
            String binary = "00000000" + Integer.toBinaryString(optionBits);

            binary = new StringBuilder(binary).reverse().toString();

            sendSnapshots = binary.charAt(0) == '0';
            sendLiveImages = binary.charAt(1) == '0';
            showOverlay = binary.charAt(2) == '1';
            triggerButtonEnabled = binary.charAt(3) == '1';
            keepScreenOn = binary.charAt(4) == '1';
            autoFocusEnabled = keepScreenOn;
            sendXmlRaw = binary.charAt(6) == '1';
            statsFlag = binary.charAt(7) == '1';

        } else {
            // A zero word is a fixed profile rather than all bits clear: it also clears
            // debugEnabled, and it leaves autoFocusEnabled off while keepScreenOn is on.
            keepScreenOn = true;
            autoFocusEnabled = false;
            sendSnapshots = true;
            sendLiveImages = true;
            showOverlay = false;
            triggerButtonEnabled = false;
            debugEnabled = false;
            sendXmlRaw = false;
            statsFlag = false;
        }

        // ScanController.highResolution follows sendXmlRaw in both cases.
        ScanController.highResolution = sendXmlRaw;

        // Connection mode 0x01 overrides the option word and turns live images off.
        if (connectionMode == 0x01)
            sendLiveImages = false;
    }

    /**
     * Encodes a bitmap and sends it as an IMAGE result through sendResult, scaling first when
     * scale is above 0; PNG ignores the quality value. Each branch recycles the bitmap after
     * sending, so the caller must not use it again. An imgType outside 0x00 to 0x02 sends nothing.
     */
    private void sendImage(Bitmap bitmap, int imgType, int quality, int scale) {

        ByteArrayOutputStream bs = new ByteArrayOutputStream();

        if (scale > 0)
            bitmap = scaleBitmap(bitmap, scale);

        switch (imgType) {
            case 0x00:
                byte[] encoded = BitmapEncoder.encode(bitmap, true);
                sendResult(ResultType.IMAGE, "", encoded);
                bitmap.recycle();
                break;
            case 0x01:
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bs);
                sendResult(ResultType.IMAGE, "", bs.toByteArray());
                bitmap.recycle();
                break;
            case 0x02:
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, bs);
                sendResult(ResultType.IMAGE, "", bs.toByteArray());
                bitmap.recycle();
                break;
        }
    }

    /**
     * Uses the same encoding as sendImage, but the bytes go out through writeResponse as the
     * response to command id, not as an unsolicited result.
     */
    private void sendImageResponse(int id, Bitmap bitmap, int imgType, int quality, int scale) {

        ByteArrayOutputStream bs = new ByteArrayOutputStream();

        if (scale > 0)
            bitmap = scaleBitmap(bitmap, scale);

        switch (imgType) {
            case 0x00:
                byte[] encoded = BitmapEncoder.encode(bitmap, true);
                writeResponse(id, ResultType.NO_ERROR, encoded);
                bitmap.recycle();
                break;
            case 0x01:
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bs);
                writeResponse(id, ResultType.NO_ERROR, bs.toByteArray());
                bitmap.recycle();
                break;
            case 0x02:
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, bs);
                writeResponse(id, ResultType.NO_ERROR, bs.toByteArray());
                bitmap.recycle();
                break;
        }
    }

    /**
     * Registers the decoder license. The key is read from the application's manifest meta-data on
     * first use and cached statically; when it is missing or the lookup throws, an error is logged
     * and registration is skipped without throwing. Otherwise the value of getVersion is stored in
     * default preferences under "cmbVer", the key is registered (with customData when set), and
     * the return code is logged as text.
     */
    private void registerLicense() {

        String errorMessage = "MX-Mobile - There is no meta-data element named MX_MOBILE_LICENSE for your license key in your AndroidManifest.xml file";

        boolean proceed = true;

        int ret = -1;

        if (licenseKey == null) {
            try {
                PackageManager pm = context.getPackageManager();
                ApplicationInfo ai = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                Bundle aBundle = ai.metaData;
                if (aBundle == null || !aBundle.containsKey("MX_MOBILE_LICENSE")) {
                    proceed = false;
                } else {
                    licenseKey = ai.metaData.getString("MX_MOBILE_LICENSE");
                }
            } catch (Exception e) {
                Log.e("REG_ERROR", errorMessage);
                proceed = false;
                e.printStackTrace();
            }
        }

        if (proceed) {
            PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).edit().putString("cmbVer", DataManConnection.getVersion()).apply();
            if (customData == null) {
                ret = BarcodeScanner.MWBregisterSDK(licenseKey, context.getApplicationContext());
            } else {
                ret = BarcodeScanner.MWBregisterSDKCustom(licenseKey, customData, context.getApplicationContext());
            }
            String message;
            switch (ret) {
                case 0:
                    message = "OK";
                    break;
                case -1:
                    message = "Invalid Key";
                    break;
                case -2:
                    message = "Invalid Checksum";
                    break;
                case -3:
                    message = "Invalid Application";
                    break;
                case -4:
                    message = "Invalid SDK Version";
                    break;
                case -5:
                    message = "Invalid Key Version";
                    break;
                case -6:
                    message = "Invalid Platform";
                    break;
                case -7:
                    message = "Key Expired";
                    break;
                case -100:
                    message = "OK, Warning: Custom data max size exceeded (MAX: 50 characters).";
                    break;
                default:
                    message = "Unknown Error";
            }
            Log.i("REG_INFO", "MX-Mobile - SDK registration status: " + message);
        } else {
            Log.e("REG_ERROR", "MX-Mobile - Please add your license key in your AndroidManifest.xml file under MX_MOBILE_LICENSE");
        }
    }

    /**
     * Sends a snapshot on the UI thread: the decoded frame for a good read, the last preview frame
     * otherwise. The frame is rotated to match ScanController.lastRotation, cropped to the
     * container's aspect, and encoded with imageType, jpegQuality and imageScale. With no frame, a
     * 1x1 bitmap is sent unscaled, so this sequenceId still gets an image.
     */
    private void sendSnapshot(final BarcodeScanner.MWResult read) {

        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;

                if (previewController != null) {
                    if (read != null)
                        bitmap = previewController.getLastBitmap();
                    else
                        bitmap = previewController.getLastFrameBitmap();
                }

                if (bitmap != null) {
                    Bitmap adj = null;
                    // Rotation 1 keeps the frame, or passes 0 when ScanController.rotated is set;
                    // 2 and 3 pass 270 and 180; any other value passes 90. rotateBitmap subtracts
                    // another 180 when rotated is set.
                    switch (ScanController.lastRotation) {
                        case 1:
                            adj = ScanController.rotated ? rotateBitmap(bitmap, 0) : bitmap;
                            adj = cropToAspect(adj);
                            break;
                        case 2:
                            adj = rotateBitmap(bitmap, 270);
                            adj = cropToAspect(adj);
                            break;
                        case 3:
                            adj = rotateBitmap(bitmap, 180);
                            adj = cropToAspect(adj);
                            break;
                        default:
                            adj = rotateBitmap(bitmap, 90);
                            adj = cropToAspect(adj);
                            break;
                    }
                    sendImage(adj, imageType, jpegQuality, imageScale);
                } else {
                    bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
                    sendImage(bitmap, imageType, jpegQuality, 0);
                }
            }
        });
    }

    /**
     * Works like sendSnapshot, but always uses the last preview frame and writes the image as the
     * response to command id, with the caller's scale, type and quality. With no frame, a 1x1
     * image is sent.
     */
    private void sendLiveImage(final int id, final int scale, final int imgType, final int quality) {

        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;

                if (previewController != null) {
                    bitmap = previewController.getLastFrameBitmap();
                }

                if (bitmap != null) {
                    Bitmap adj = null;
                    switch (ScanController.lastRotation) {
                        case 1:
                            adj = ScanController.rotated ? rotateBitmap(bitmap, 0) : bitmap;
                            adj = cropToAspect(adj);
                            break;
                        case 2:
                            adj = rotateBitmap(bitmap, 270);
                            adj = cropToAspect(adj);
                            break;
                        case 3:
                            adj = rotateBitmap(bitmap, 180);
                            adj = cropToAspect(adj);
                            break;
                        default:
                            adj = rotateBitmap(bitmap, 90);
                            adj = cropToAspect(adj);
                            break;
                    }

                    sendImageResponse(id, adj, imgType, quality, scale);
                } else {
                    bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
                    sendImageResponse(id, bitmap, imgType, quality, 0);
                }
            }
        });
    }

    /**
     * Appends a result to outputBuffer. With binaryData the payload is those bytes and data is not
     * sent. Without it the payload is data plus CRLF, emptied when sendFlags[0] is off.
     * responseFormat picks the framing: 0x00 none, 0x02 a header with ids and a length, any other
     * value a header with ids only.
     */
    private void sendResult(ResultType resultType, String data, byte[] binaryData) {
        Log.i(TAG, "RESULT TYPE: " + resultType + " ID: " + this.sequenceId);

        String payload = data + "\r\n";

        if (binaryData != null) {
            int typeCode = resultType.getCode();
            int len = binaryData.length;

            String responseHeader = null;

            String id = "";

            // With ids on, the id part of the header is "::" followed by sequenceId, for example
            // "::7".
            if (includeIds > 0) {
                id = "::" + String.valueOf(sequenceId);
            }

            switch (this.responseFormat) {
                case 0x00:
                    break;
                // Format 0x02 puts the byte length of the length line before the type. It writes
                // "::" even without ids, so the length always sits in the same field. For 1500
                // bytes at sequence 7, "1500\r\n" is 6 bytes, giving "||::7:6[c]1500\r\n" and then
                // the data.
                case 0x02:
                    int headerLen = (String.valueOf(len) + "\r\n").getBytes().length;
                    if (includeIds > 0)
                        id = "::" + String.valueOf(sequenceId);
                    else
                        id = "::";
                    responseHeader = "||" + id + ":" + String.valueOf(headerLen) + "[" + String.valueOf(typeCode) + "]" + String.valueOf(len) + "\r\n";
                    break;
                default:
                    // Default framing gives "||::7[c]1500\r\n" with ids and "||[c]1500\r\n"
                    // without.
                    responseHeader = "||" + id + "[" + String.valueOf(typeCode) + "]" + String.valueOf(len) + "\r\n";
                    break;
            }

            // Header and binary are written under one outputBuffer lock, so no other writer's
            // bytes can land between them.
            synchronized (outputBuffer) {
            if (responseHeader != null) {
                byte[] header = responseHeader.getBytes(Charset.forName(charsetName));
                synchronized (responseLock) {
                    responseLock.notify();
                }
                synchronized (responseLock) {
                    responseLock.notify();
                }

                try {
                    outputBuffer.write(header);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            synchronized (responseLock) {
                responseLock.notify();
            }

            synchronized (responseLock) {
                responseLock.notify();
            }

            try {
                outputBuffer.write(binaryData);
            } catch (Exception e) {
                e.printStackTrace();
            }
            }
        } else {

            // Without sendFlags[0] the text payload is empty, so only the header goes out.
            if (!sendFlags[0])
                payload = "";

            String id = "";

            if (includeIds > 0)
                id = "::" + String.valueOf(sequenceId);

            final int typeCode = resultType.getCode();
            int outLen = payload.getBytes().length;

            switch (responseFormat) {
                case 0x00:
                    break;
                case 0x02:
                    if (includeIds > 0)
                        id = "::" + String.valueOf(sequenceId);
                    else
                        id = "::";

                    // Here the length counts the payload bytes including CRLF: "ABC" at sequence 4
                    // gives "||::4:5[c]ABC\r\n".
                    payload = "||" + id + ":" + String.valueOf(outLen) + "[" + String.valueOf(typeCode) + "]" + payload;
                    break;
                default:
                    payload = "||" + id + "[" + String.valueOf(typeCode) + "]" + payload;
                    break;
            }

            // The text is encoded as US-ASCII, so characters outside it become '?'.
            byte[] toReturn = payload.getBytes(Charset.forName(charsetName));

            final byte[] finalToReturn = toReturn;

            synchronized (responseLock) {
                responseLock.notify();
            }

            synchronized (outputBuffer) {
                try {
                    outputBuffer.write(finalToReturn);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Builds an SVG description of the snapshot and sends it as an IMAGE_GRAPHICS result. It holds
     * the frame size, a ROI rectangle over the whole frame and, for a read, the code outline and
     * two text lines. The corner points are mapped from decoder image coordinates to the rotated
     * and cropped snapshot, repeating cropToAspect's size arithmetic.
     */
    private void sendGraphics(BarcodeScanner.MWResult read) {

        Point a = new Point(0, 0);
        Point b = new Point(0, 0);
        Point c = new Point(0, 0);
        Point d = new Point(0, 0);

        // The outline colour is MWOverlay's viewport line colour without its alpha byte, written
        // as "#RRGGBB".
        int color = com.manateeworks.MWOverlay.viewportLineRGBColor & 0x00FFFFFF;
        String hexColor = String.format("#%06X", (0xFFFFFF & color));

        int width = 0;
        int height = 0;

        if (read != null && read.locationPoints != null) {

            float viewWidth = container.getMeasuredWidth();
            float viewHeight = container.getMeasuredHeight();

            float imgWidth = 0;
            float imgHeight = 0;

            // For rotations 0 and 2 the snapshot is turned a quarter, so width and height swap.
            switch (ScanController.lastRotation) {
                case 0:
                    imgWidth = read.imageHeight;
                    imgHeight = read.imageWidth;
                    break;
                case 1:
                    imgWidth = read.imageWidth;
                    imgHeight = read.imageHeight;
                    break;
                case 2:
                    imgWidth = read.imageHeight;
                    imgHeight = read.imageWidth;
                    break;
                case 3:
                    imgWidth = read.imageWidth;
                    imgHeight = read.imageHeight;
                    break;
            }

            // Uses the same size arithmetic as cropToAspect, but keeps only the cropped width and
            // height.
            if (imgWidth <= imgHeight) {
                float scale = ((viewHeight / viewWidth) / (imgHeight / imgWidth));

                if (viewWidth >= viewHeight) {
                    width = (int) (imgWidth);
                    int margins = Math.abs(((int) imgHeight / 2) - ((int) (imgHeight * scale) / 2));
                    height = (int) (imgHeight - margins * 2);
                } else {
                    height = (int) (imgHeight);
                    int margins = (int) Math.abs((imgWidth / 2) - ((imgWidth / scale) / 2));
                    width = (int) (imgWidth - margins * 2);
                }

            } else {
                float scale = ((viewWidth / viewHeight) / (imgWidth / imgHeight));

                if (viewWidth > viewHeight) {
                    width = (int) (imgWidth);
                    int margins = Math.abs(((int) imgHeight / 2) - ((int) (imgHeight / scale) / 2));
                    height = (int) (imgHeight - margins * 2);
                } else {
                    height = (int) (imgHeight);
                    int margins = (int) Math.abs((imgWidth / 2) - ((imgWidth * scale) / 2));
                    width = (int) (imgWidth - margins * 2);
                }
            }

            switch (ScanController.lastRotation) {
                // Rotation 0 turns points a quarter: x becomes imageHeight - y and y becomes x,
                // with the corners reordered p4, p1, p2, p3. When the cropped height equals the
                // full rotated height, the crop trimmed the sides, so x is shifted by half the
                // trimmed width; otherwise y is shifted by half the trimmed height.
                case 0:
                default:
                    if (read.imageWidth - height == 0) {
                        int moveX = Math.abs((read.imageHeight / 2) - (width / 2));
                        a = new Point((int) (read.imageHeight - read.locationPoints.p4.y - moveX), (int) (read.locationPoints.p4.x));
                        b = new Point((int) (read.imageHeight - read.locationPoints.p1.y - moveX), (int) (read.locationPoints.p1.x));
                        c = new Point((int) (read.imageHeight - read.locationPoints.p2.y - moveX), (int) (read.locationPoints.p2.x));
                        d = new Point((int) (read.imageHeight - read.locationPoints.p3.y - moveX), (int) (read.locationPoints.p3.x));
                    } else {
                        int moveY = Math.abs((read.imageWidth / 2) - (height / 2));
                        a = new Point((int) (read.imageHeight - read.locationPoints.p4.y), (int) (read.locationPoints.p4.x - moveY));
                        b = new Point((int) (read.imageHeight - read.locationPoints.p1.y), (int) (read.locationPoints.p1.x - moveY));
                        c = new Point((int) (read.imageHeight - read.locationPoints.p2.y), (int) (read.locationPoints.p2.x - moveY));
                        d = new Point((int) (read.imageHeight - read.locationPoints.p3.y), (int) (read.locationPoints.p3.x - moveY));
                    }
                    break;
                // Rotation 1 keeps the coordinates and only subtracts the crop offset on the
                // trimmed axis: imageWidth 1280 cropped to 960 gives moveX 160, so x 700 becomes
                // 540.
                case 1:
                    if (read.imageWidth - width != 0) {
                        int moveX = Math.abs((read.imageWidth / 2) - (width / 2));
                        a = new Point((int) (read.locationPoints.p1.x - moveX), (int) (read.locationPoints.p1.y));
                        b = new Point((int) (read.locationPoints.p2.x - moveX), (int) (read.locationPoints.p2.y));
                        c = new Point((int) (read.locationPoints.p3.x - moveX), (int) (read.locationPoints.p3.y));
                        d = new Point((int) (read.locationPoints.p4.x - moveX), (int) (read.locationPoints.p4.y));
                    } else {
                        int moveY = Math.abs((read.imageHeight / 2) - (height / 2));
                        a = new Point((int) (read.locationPoints.p1.x), (int) (read.locationPoints.p1.y - moveY));
                        b = new Point((int) (read.locationPoints.p2.x), (int) (read.locationPoints.p2.y - moveY));
                        c = new Point((int) (read.locationPoints.p3.x), (int) (read.locationPoints.p3.y - moveY));
                        d = new Point((int) (read.locationPoints.p4.x), (int) (read.locationPoints.p4.y - moveY));
                    }
                    break;
                case 2:
                    // The corner points stay at the origin for this rotation
                    break;
                // Rotation 3 mirrors both axes for a half turn, reorders the corners p2, p3, p4,
                // p1, and then removes the crop offset.
                case 3:
                    if (read.imageWidth - width != 0) {
                        int moveX = Math.abs((read.imageWidth / 2) - (width / 2));
                        a = new Point((int) (read.imageWidth - read.locationPoints.p2.x - moveX), (int) (read.imageHeight - read.locationPoints.p2.y));
                        b = new Point((int) (read.imageWidth - read.locationPoints.p3.x - moveX), (int) (read.imageHeight - read.locationPoints.p3.y));
                        c = new Point((int) (read.imageWidth - read.locationPoints.p4.x - moveX), (int) (read.imageHeight - read.locationPoints.p4.y));
                        d = new Point((int) (read.imageWidth - read.locationPoints.p1.x - moveX), (int) (read.imageHeight - read.locationPoints.p1.y));
                    } else {
                        int moveY = Math.abs((read.imageHeight / 2) - (height / 2));
                        a = new Point((int) (read.imageWidth - read.locationPoints.p2.x), (int) (read.imageHeight - read.locationPoints.p2.y - moveY));
                        b = new Point((int) (read.imageWidth - read.locationPoints.p3.x), (int) (read.imageHeight - read.locationPoints.p3.y - moveY));
                        c = new Point((int) (read.imageWidth - read.locationPoints.p4.x), (int) (read.imageHeight - read.locationPoints.p4.y - moveY));
                        d = new Point((int) (read.imageWidth - read.locationPoints.p1.x), (int) (read.imageHeight - read.locationPoints.p1.y - moveY));
                    }
                    break;
            }
        }

        // Without a located read, the frame size falls back to the container's measured size.
        if (width == 0 || height == 0) {
            width = container.getMeasuredWidth();
            height = container.getMeasuredHeight();
        }

        // The header and the ROI polygon are written on every call, with or without a read.
        String toReturn = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n<svg id=\"" + this.sequenceId + "\" " +
                "xmlns=\"http://www.w3.org/2000/svg\" " +
                "xmlns:xlink=\"http://www.w3.org/1999/xlink\" " +
                "width=\"" + width + "px\" " +
                "height=\"" + height + "px\" " +
                "viewBox=\"0 0 " + width + " " + height + "\" fill=\"none\">\n" +
                "<title>snapshot.img</title>\n<image x=\"0\" y=\"0\" width=\"" + width + "\" height=\"" + height + "\" xlink:href=\"snapshot.img\"/>\r\n";

        toReturn += "<g xml:space=\"preserve\" stroke=\"#0000FF\" id=\"" + this.sequenceId + "\">\n" +
                "<polygon class=\"ROI\" fill=\"none\" points=\"0,0 " + width + ",0 " + width + "," + height + " 0," + height + " \" />\r\n" +
                "</g>\r\n";

        if (read != null) {
            int minX = a.x;
            minX = b.x < minX ? b.x : minX;
            minX = c.x < minX ? c.x : minX;
            minX = d.x < minX ? d.x : minX;

            int maxY = a.y;
            maxY = b.y > maxY ? b.y : maxY;
            maxY = c.y > maxY ? c.y : maxY;
            maxY = d.y > maxY ? d.y : maxY;

            // Place the text below the code, or above it when there is no room left
            Point infoPos = new Point(minX, maxY + 60);
            // If the lower line would end past the frame, the text moves to the top edge of the
            // code. It goes 30 above that edge when minY exceeds 60, 30 below when minY is at most
            // 30, and level otherwise. With height 720 and maxY 650, 710 + 30 > 720, so with minY
            // 400 the lines sit at 340 and 370.
            if (infoPos.y + 30 > height) {
                int minY = a.y;
                minY = b.y < minY ? b.y : minY;
                minY = c.y < minY ? c.y : minY;
                minY = d.y < minY ? d.y : minY;

                int offset = minY > 60 ? 30 : (minY <= 30 ? -30 : 0);
                infoPos = new Point(d.x >= a.x ? a.x : d.x, minY - offset);
            }

            // Line breaks become spaces, so the string fits one SVG text line. Longer strings get
            // smaller fonts: 22 above 10 characters, 20 above 20, and above 30 the first 29
            // characters plus "..." at size 18.
            String resultString = read.text.replaceAll("\n", " ").replaceAll("\r", " ");

            int fontSize = 24;

            if (resultString.length() > 10) {
                fontSize = 22;
            }
            if (resultString.length() > 20) {
                fontSize = 20;
            }
            if (resultString.length() > 30) {
                resultString = resultString.substring(0, 29) + "...";
                fontSize = 18;
            }

            int p = 0;

            String ppm = "";

            // Pixels per module are appended when the code has a measured width and its type is
            // not 19, 28 or 29. Types 13, 14 and 1 use the mean of the X and Y values, others the
            // X value. The default locale formats the number, so its decimal separator may be a
            // comma.
            if (read.barcodeWidth > 0.01 && read.type != 19 && read.type != 28 && read.type != 29) {
                if (read.type == 13 || read.type == 28 || read.type == 14 || read.type == 1 || read.type == 19 || read.type == 29)
                    p = 1;
                float ppmNum = p == 1 ? ((read.pixelsPerModuleX + read.pixelsPerModuleY) / 2f) : read.pixelsPerModuleX;
                ppm = String.format(Locale.getDefault(), ", %.2f PPM", ppmNum);
            }

            // The second group carries the read in the outline colour: the polygon through a, b, c
            // and d, the escaped text, and the symbology with the PPM suffix.
            toReturn = openTag(toReturn, "g xml:space=\"preserve\" stroke=\"" + hexColor + "\" id=\"" + this.sequenceId + "\"", "\r\n");
            toReturn += String.format(Locale.getDefault(), "<polygon class=\"result\" fill=\"none\" points=\"%d,%d %d,%d %d,%d %d,%d \" stroke-width=\"4\" />\r\n",
                    a.x, a.y, b.x, b.y, c.x, c.y, d.x, d.y);
            toReturn += "<text x=\"" + (infoPos.x) + "\" y=\"" + (infoPos.y - 30) + "\" font-family=\"monospace\" font-size=\"" + fontSize + "\"  >" + escapeXml(resultString) + "</text>\r\n";
            toReturn += "<text x=\"" + (infoPos.x) + "\" y=\"" + (infoPos.y) + "\" font-family=\"monospace\" font-size=\"" + fontSize + "\"  >" + symbologyName(read.type) + ppm + "</text>\r\n";
            toReturn = closeTag(toReturn, "g");
        }

        toReturn = closeTag(toReturn, "svg");
        try {
            // Sent through the binary path of sendResult, so the header carries the SVG's byte
            // length.
            sendResult(ResultType.IMAGE_GRAPHICS, toReturn, toReturn.getBytes(charsetName));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Escapes the five XML special characters. The ampersand goes first, so the entities added
     * afterwards are not escaped again.
     */
    private String escapeXml(String input) {
        return input.replaceAll("&", "&amp;")
                .replaceAll("\"", "&quot;")
                .replaceAll("\'", "&#39;")
                .replaceAll(">", "&gt;")
                .replaceAll("<", "&lt;");
    }

    // Maps the decoder's result type code to a display name
    private String symbologyName(int symbology) {
        // Several codes share a name; for example 3 to 6 all give "Databar". Codes without a case
        // give "Unknown".
        String name = "";

        switch (symbology) {
            case 0:
                name = "None";
                break;
            case 1:
                name = "Data Matrix";
                break;
            case 2:
                name = "Code 39";
                break;
            case 3:
            case 4:
            case 5:
            case 6:
                name = "Databar";
                break;
            case 7:
            case 8:
            case 9:
            case 10:
                name = "UPC/EAN";
                break;
            case 11:
            case 20:
                name = "Code 128";
                break;
            case 12:
                name = "PDF417";
                break;
            case 13:
            case 28:
                name = "QR";
                break;
            case 14:
                name = "AztecCode";
                break;
            case 15:
                name = "Interleaved 2 of 5";
                break;
            case 16:
            case 21:
            case 24:
            case 25:
            case 26:
            case 27:
                name = "Code 25";
                break;
            case 17:
                name = "Code 93";
                break;
            case 18:
                name = "Codabar";
                break;
            case 19:
                name = "DotCode";
                break;
            case 22:
                name = "Code 11";
                break;
            case 23:
                name = "MSI";
                break;
            case 29:
                name = "MaxiCode";
                break;
            case 30:
                name = "POSTNET";
                break;
            case 31:
                name = "PLANET";
                break;
            case 32:
                name = "USPS OneCode";
                break;
            case 33:
                name = "British Post";
                break;
            case 34:
                name = "Micro PDF417";
                break;
            default:
                name = "Unknown";
                break;
        }

        return name;
    }

    /**
     * Appends "<name>" and suffix. The suffix is either a line break or the element's value, so
     * openTag followed by closeTag writes a one-line element.
     */
    private String openTag(String data, String name, String suffix) {
        data = data + "<" + name + ">" + suffix;
        return data;
    }

    /**
     * Appends "</name>" and a bare "\n", not CRLF.
     */
    private String closeTag(String data, String name) {
        data = data + "</" + name + ">" + "\n";
        return data;
    }

    /**
     * Handles the decoder's result, where null means a failed decode or a camera that could not
     * open. In trigger mode 0x05 scanning continues and the timeout is restarted. Otherwise the
     * preview stops on the next loop pass. sequenceId is advanced before any output, so the XML,
     * statistics, string, snapshot and graphics for one read all carry the same id.
     */
    public void onResult(final BarcodeScanner.MWResult read) {
        if (triggerMode != 0x05) {

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    stopPreview();
                }
            }, 1);

        } else {
            try {
                mainHandler.removeCallbacks(autoStopRunnable);
            } catch (Exception e) {
            }

            if (timeoutMs > 0)
                mainHandler.postDelayed(autoStopRunnable, timeoutMs);
            if (previewController != null)
                previewController.setTimeout(timeoutMs);
        }

        // A null read counts as a bad read whatever its cause.
        if (read != null) {
            ++goodReads;
        } else {
            ++badReads;
        }

        this.sequenceId = ++this.sequenceId;

        if (this.sendFlags[1]) sendXmlResult(read);
        if (this.sendFlags[2]) sendStatistics();
        // A read string is sent only for a good read; the other outputs accept a null read.
        if (read != null) {
            if (this.sendFlags[0]) sendResult(ResultType.READ_STRING, read.text, null);
        }
        if (this.sendFlags[3]) sendSnapshot(read);
        if (this.sendFlags[4]) sendGraphics(read);
    }

    /**
     * Builds the result XML: status GOOD READ or BAD READ, the decoded bytes in base64 (empty for
     * a bad read), the symbology only for a good read, decode_time fixed at 0, and then the
     * statistics block. It goes out through sendResult's binary path with its byte length in the
     * header.
     */
    private void sendXmlResult(BarcodeScanner.MWResult read) {
        String xml = "";
        xml = openTag(xml, "?xml version=\"1.0\"?", "\r\n");
        xml = openTag(xml, "result id=\"" + this.sequenceId + "\" image_id=\"" + this.sequenceId + "\" version=\"1\"", "\r\n");
        xml = openTag(xml, "general", "\r\n");
        xml = openTag(xml, "status", read == null ? "BAD READ" : "GOOD READ");
        xml = closeTag(xml, "status");
        // Base64.DEFAULT wraps the encoded text with line breaks, so a long result spans several
        // lines inside the element.
        xml = openTag(xml, "full_string encoding=\"base64\"", read != null ? Base64.encodeToString(read.bytes, Base64.DEFAULT) : "");
        xml = closeTag(xml, "full_string");
        if (read != null) {
            xml = openTag(xml, "symbology", symbologyName(read.type));
            xml = closeTag(xml, "symbology");
        }
        xml = openTag(xml, "decode_time", "0");
        xml = closeTag(xml, "decode_time");
        xml = closeTag(xml, "general");
        xml = appendStatistics(xml);
        xml = closeTag(xml, "result");

        try {
            sendResult(ResultType.XML_RESULT, xml, xml.getBytes(charsetName));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the counters on their own, wrapped in a status element with version 2.
     */
    private void sendStatistics() {
        String xml = "";
        xml = openTag(xml, "?xml version=\"1.0\"?", "\r\n");
        xml = openTag(xml, "status version = \"2\"", "\r\n");
        xml = appendStatistics(xml);
        xml = closeTag(xml, "status");
        try {
            sendResult(ResultType.XML_STATISTICS, xml, xml.getBytes(charsetName));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * -1 means no image upload is expected. IMAGE.LOAD sets it, and writeImpl clears it when the
     * matching write arrives.
     */
    int pendingImageSize = -1;

    /**
     * Hands an uploaded image to the scanner for decoding; without a controller the bytes are
     * dropped.
     */
    private void forwardRaw(final byte[] imgData) {
        if (previewController != null) {
            previewController.decodeImage(imgData, imgData.length);
        }
    }

    /**
     * Arms or disarms decoding while the preview stays up. Arming sets previewing, restarts the
     * timeout and turns the flash on only with debugEnabled. Disarming clears previewing, counts a
     * missed trigger, sets the controller timeout to 0 and turns the flash off. Every call first
     * removes the pending auto-stop, so at most one is queued.
     */
    private void setTriggered(final boolean triggered) {
        postRunState(triggered && debugEnabled);

        try {
            mainHandler.removeCallbacks(autoStopRunnable);
        } catch (Exception e) {
        }

        if (triggered) {
            previewing = true;
            if (timeoutMs > 0)
                mainHandler.postDelayed(autoStopRunnable, timeoutMs);
            if (previewController != null)
                previewController.setTimeout(timeoutMs);
        } else {
            previewing = false;
            ++triggersMissed;
            if (previewController != null)
                previewController.setTimeout(0);
        }

        if (triggerButton != null) {
            triggerButton.setSelected(triggered);
        }

        if (previewController != null) {
            previewController.setActive(triggered);
        }
    }

    /**
     * Created while the instance is constructed, so it posts to the looper of the constructing
     * thread; constructing on a thread without a looper throws.
     */
    final Handler mainHandler = new Handler();

    /**
     * Sets the flash on the UI thread one millisecond later, and only if a controller exists by
     * then.
     */
    private void postRunState(final boolean enabled) {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (previewController != null) {
                            previewController.setFlashOn(enabled);
                        }
                    }
                }, 1);
            }
        });
    }

    private static String TAG = "CameraConnector";
    /**
     * Shared by all instances and created on the first BEEP.
     */
    public static ToneGenerator toneGenerator = null;

    long startTime = System.currentTimeMillis();
    long startTimeMs = System.currentTimeMillis();

    /**
     * Stores the connection mode statically, so the last connector created decides it for all of
     * them. It starts headless until setContainer supplies a view. The overlay values depend on
     * which mode is currently set in MWOverlay.overlayMode.
     */
    public CameraConnector(Context context, int connectionMode, int optionBits) {

        // sdkRegistered is always false at this point, so each construction registers with an
        // empty key; the real key is registered later, in connectImpl.
        if (!sdkRegistered) {
            BarcodeScanner.MWBregisterSDK("", context.getApplicationContext());
            sdkRegistered = true;
        }

        this.context = context;

        com.manateeworks.CameraManager.init(context);

        if (com.manateeworks.MWOverlay.overlayMode == com.manateeworks.MWOverlay.OverlayMode.OM_LEGACY) {
            com.manateeworks.MWOverlay.locationLineRGBColor = -1;
            com.manateeworks.MWOverlay.blinkingLineWidth = 1.0f;
            com.manateeworks.MWOverlay.locationLineWidth = 1.0f;
            com.manateeworks.MWOverlay.viewportLineWidth = 1.0f;

        } else {
            com.manateeworks.MWOverlay.locationLineRGBColor = Color.rgb(253, 236, 80);
            com.manateeworks.MWOverlay.isViewportVisible = false;
            com.manateeworks.MWOverlay.isBlinkingLineVisible = false;
            com.manateeworks.MWOverlay.locationLineWidth = 3.0f;
            com.manateeworks.MWOverlay.viewportAlpha = 0.0f;
        }

        this.optionBits = optionBits;
        // Static, so setting it changes the mode for every existing instance as well.
        CameraConnector.connectionMode = connectionMode;

        // Mode 0x03 selects the front camera through a static CameraManager flag.
        com.manateeworks.CameraManager.USE_FRONT_CAMERA = connectionMode == 0x03;

        this.settings = new SettingsStore();
        // Starts headless; setContainer switches to an app-provided view.
        this.headless = true;
        appContext = this.context;
    }

    /**
     * Prepares a connection and returns 0, ignoring timeout. It checks the camera permission,
     * clears the output, creates the ScanController once, registers the license and decodes the
     * option word. The order matters: the trigger button, key listener and flash and zoom buttons
     * below all depend on flags set by applyOptionBits.
     */
    @Override
    protected int connectImpl(int timeout) throws Exception {

        System.currentTimeMillis();

        // Both branches check the camera permission and throw CameraPermissionException when it is
        // not granted, before any state is touched.
        if (context.getApplicationInfo().targetSdkVersion >= 23) {
            if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                throw new CameraPermissionException("You need to allow access to the Camera");
            }
        } else {
            if (PermissionChecker.checkSelfPermission(context, android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                throw new CameraPermissionException("You need to allow access to the Camera");
            }
        }

        synchronized (outputBuffer) {
            readPosition = 0;
            outputBuffer.reset();
        }

        if (previewController == null) {
            // Created with the current container, which is null in headless mode, and reused on
            // later connects until disconnectImpl releases it. resultListener routes decodes to
            // onResult.
            previewController = new ScanController(context, container, settings);
            previewController.resultListener = this;
        }

        registerLicense();
        applyOptionBits();

        if (triggerButtonEnabled) {
            if (triggerLayout == null) {
                // The layout and button are looked up by resource name in the app's package, so
                // the app must provide a btn_soft_trigger layout with a btnTrigger view. They are
                // inflated only once per instance.
                triggerLayout = (RelativeLayout) ((Activity) context).getLayoutInflater().inflate(context.getResources().getIdentifier("btn_soft_trigger", "layout", ((Activity) context).getApplication().getPackageName()), null);
                triggerButton = (ImageButton) triggerLayout.findViewById(context.getResources().getIdentifier("btnTrigger", "id", ((Activity) context).getApplication().getPackageName()));
                triggerButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each click toggles decoding based on the button's selected state.
                        setTriggered(!triggerButton.isSelected());
                    }
                });
            }
            if (previewController != null) {
                previewController.setOverlay(triggerLayout);
            }
        }

        // showOverlay, which is bit 2 of a non-zero option word, also decides whether the volume
        // keys control scanning.
        if (showOverlay) {
            installKeyListener();
        }

        // The flash button follows sendLiveImages and the zoom button follows sendSnapshots.
        ScanController.showFlashButton = sendLiveImages;
        ScanController.showZoomButton = sendSnapshots;

        // Clears anything written to the output during setup, so a reader starts with nothing.
        synchronized (outputBuffer) {
            outputBuffer.reset();
        }

        return 0;
    }

    /**
     * Tears down a connection. It clears pending output, releases the camera on the UI thread,
     * removes the key listener, turns the flash off and cancels the auto-stop. Last, readPosition
     * is set to -1 and readers are woken, so a blocked readImpl returns -1; it stays -1 until
     * connectImpl resets it.
     */
    @Override
    protected void disconnectImpl() throws Exception {

        synchronized (outputBuffer) {
            readPosition = 0;
            outputBuffer.reset();
        }
        synchronized (responseLock) {
            responseLock.notify();
        }

        // The release runs later on the UI thread, so previewController is still set when this
        // method returns.
        if (previewController != null) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ScanController.initialState = ScanController.ScanState.STOPPED;
                    previewController.stopScan();
                    previewController.release();
                    com.manateeworks.CameraManager.get().closeDriver();
                    previewController = null;
                }
            });
        }

        // showOverlay still holds the value from the last connect, so it matches whether
        // installKeyListener ran.
        if (showOverlay) {
            removeKeyListener();
        }

        postRunState(false);

        try {
            mainHandler.removeCallbacks(autoStopRunnable);
        } catch (Exception e) {
        }

        try {
            if (triggerButton != null) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        triggerButton.setSelected(false);
                    }
                });
            }
        } catch (Exception e) {
        }

        previewing = false;
        active = false;

        synchronized (outputBuffer) {
            // Set the read position to -1
            // This will allow us to unblock a pending read during shut down.
            readPosition = -1;
        }

        synchronized (responseLock) {
            responseLock.notify();
        }
    }

    /**
     * Chooses where the preview lives. A non-null view turns headless off and re-parents an
     * existing controller; null turns headless on, so startPreview uses a dialog.
     */
    public void setContainer(ViewGroup container) {
        this.container = container;

        if (this.container != null) {

            headless = false;

            if (previewController != null) {
                previewController.setParentView(this.container);
            }
        } else {
            headless = true;
        }
    }

    /**
     * Always reports the connection as alive and ignores timeout.
     */
    @Override
    protected boolean checkConnectionImpl(int timeout) throws IOException {

        return true;
    }

    /**
     * Passes a timeout of 0 to the four-argument read.
     */
    @Override
    protected int readImpl(byte[] buffer, int offset, int size) {
        return read(buffer, offset, size, 0);
    }

    /**
     * Blocks until outputBuffer holds unread bytes and returns up to size of them; it returns -1
     * after disconnect or on an exception, and 0 at once when size is 0. timeout is not a deadline
     * but the length of each wait between polls, 10 ms when 0 or less, and the loop repeats until
     * data arrives or the connection closes.
     */
    @Override
    protected int readImpl(byte[] buffer, int offset, int size, int timeout) {

        if (size == 0)
            return 0;
        if (timeout <= 0)
            timeout = 10;
        try {

            int readLen;

            while (true) {

                synchronized (outputBuffer) {

                    if (readPosition == -1)
                        return -1;

                    readLen = readFromBuffer(buffer, offset, size);

                    if (readLen > 0) {

                        logDebug("MXConnectServiceConnector.readImpl", "ReadLen " + readLen);
                        return readLen;
                    }
                }

                // Waiting outside the buffer lock lets writers append in the meantime. A notify or
                // the timeout ends the wait, and the buffer is polled again.
                synchronized (responseLock) {

                    responseLock.wait(timeout);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return -1;
    }

    /**
     * Receives bytes from the host. Text containing a command prefix is split on CRLF and each
     * line is handled with CRLF restored, because the command pattern needs it; a write without
     * CRLF is handled as one line. Any other write is decoded as an image only when IMAGE.LOAD
     * announced a size equal to the whole array length, not to size.
     */
    @Override
    protected void writeImpl(byte[] buffer, int offset, int size) throws Exception {

        String incoming = "";

        try {
            // Only the size bytes from offset are decoded, as US-ASCII, for the command check.
            incoming = new String(buffer, offset, size, charsetName);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        if (incoming.contains("||0:") || incoming.contains("||:")) {
            if (incoming.contains("\r\n")) {
                String[] split = incoming.split("\r\n");
                for (int j = 0; j < split.length; ++j) {
                    handleCommand(split[j] + "\r\n");
                }
            } else {
                handleCommand(incoming + "\r\n");
            }
        } else {
            if (pendingImageSize != -1 && pendingImageSize == buffer.length) {
                // The pending size is cleared before decoding, so each IMAGE.LOAD accepts one
                // image.
                pendingImageSize = -1;
                forwardRaw(buffer);
            }
        }
    }
}
