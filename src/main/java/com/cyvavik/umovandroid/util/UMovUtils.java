/*
 * Gathers helpers the app shares: Android version and screen checks, text and byte encoding,
 * reading, copying, writing and deleting files, size limits for documents, photos and videos,
 * money parsing, icon URL sizing, expiry and date checks, keyboard and sound helpers, and WebView
 * setup. Static helpers take whatever Context they need, while instance methods use the Context
 * from the constructor or one passed in. The size-limit and icon methods load the system
 * parameters again on each call, so they follow the current settings. The WebView setup installs a
 * download listener that sends PDFs to an external viewer and other files to the system download
 * manager, through the two private helpers.
 */
package com.cyvavik.umovandroid.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.core.content.FileProvider;

import com.cyvavik.reatop.R;
import com.cyvavik.umovandroid.UMovApplication;
import com.cyvavik.umovandroid.lib.util.DateFormatter;
import com.cyvavik.umovandroid.model.FeatureToggle;
import com.cyvavik.umovandroid.model.Field;
import com.cyvavik.umovandroid.model.ReadBytesResult;
import com.cyvavik.umovandroid.model.SystemParameters;
import com.cyvavik.umovandroid.model.larepublica.TasksExhibitionType;
import com.cyvavik.umovandroid.model.settingsproperties.SettingsProperties;
import com.cyvavik.umovandroid.service.MultimediaLinksService;
import com.cyvavik.umovandroid.service.PhoneParametersService;
import com.cyvavik.umovandroid.service.SettingsPropertiesService;
import com.cyvavik.umovandroid.service.SystemParametersService;

import org.joda.time.DateTimeComparator;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

@SuppressWarnings("deprecation")
public class UMovUtils {

    private final Context context;

    public UMovUtils(Context context) {
        this.context = context;
    }

    /**
     * Only alpha is scaled. For example, an opaque color (alpha 255) with factor 0.5 gives 127.5,
     * which rounds to 128, while red, green and blue are kept.
     */
    public static int adjustAlpha(int color, float factor) {
        int alpha = Math.round(Color.alpha(color) * factor);
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        return Color.argb(alpha, red, green, blue);
    }

    // type 0 looks for activities, type 1 for services
    public static synchronized boolean applicationExistsOnDevice(Context pContext, Intent pIt, int type) {
        // Any type other than 0 or 1 returns true without querying the package manager.
        if (type == 0) {
            List<ResolveInfo> activities = pContext.getPackageManager().queryIntentActivities(pIt, PackageManager.MATCH_DEFAULT_ONLY);
            return !activities.isEmpty();
        } else if (type == 1) {
            List<ResolveInfo> services = pContext.getPackageManager().queryIntentServices(pIt, PackageManager.MATCH_DEFAULT_ONLY);
            return !services.isEmpty();
        } else {
            return true;
        }
    }

    /**
     * Scales by densityDpi over the 160 dpi baseline and truncates. For example, 10 dp at 480 dpi
     * gives 30 px, and 1.5 dp at 240 dpi gives 2.25, which becomes 2.
     */
    public static int convertDpToPixel(Context context, float p_DP) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float p_px = p_DP * (metrics.densityDpi / 160f);
        return (int) p_px;
    }

    /**
     * Queues the download with the system DownloadManager, which shows a notification that stays
     * after completion. It is reached only from the WebView download listener.
     */
    private void downloadContentByUrl(String url) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.allowScanningByMediaScanner();
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        DownloadManager dm = (DownloadManager) this.context.getSystemService(Context.DOWNLOAD_SERVICE);
        dm.enqueue(request);
    }

    @SuppressLint("SimpleDateFormat")
    public static String getCurrentTime() {
        // Fourteen digits with no separators (year, month, day, 24-hour hour, minute, second) in
        // the device's default time zone.
        SimpleDateFormat lSdf = new SimpleDateFormat("yyyyMMddHHmmss");
        return lSdf.format(new Date());
    }

    /**
     * An unsupported encoding name is caught and yields null rather than an empty string.
     */
    public static synchronized String getDecodedData(byte[] p_BIn, String p_Encode) {
        String lStr = "";
        try {
            lStr = new String(p_BIn, p_Encode);
        } catch (Exception e) {
            e.printStackTrace();
            lStr = null;
        }
        return lStr;
    }

    /**
     * A null string or an unsupported encoding both yield null.
     */
    public static synchronized byte[] getEncodedData(String p_Str, String p_Encode) {
        byte lEncodeBin[];
        if (p_Str == null)
            return null;
        try {
            lEncodeBin = p_Str.getBytes(p_Encode);
        } catch (Exception e) {
            e.printStackTrace();
            lEncodeBin = null;
        }
        return lEncodeBin;
    }

    /**
     * Turns a dimension resource, which the resources return in pixels, back into
     * density-independent units by dividing by the display density.
     */
    public static float getRealDimensionSize(Context mContext, int id) {
        return mContext.getResources().getDimension(id) / mContext.getResources().getDisplayMetrics().density;
    }

    public static boolean isAndroid10OrHigherVersion() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Flag 0 asks only for the base application info; a NameNotFoundException is the signal that
     * the package is absent.
     */
    public static boolean isAppInstalled(Context pContext, String packageName) {
        try {
            pContext.getPackageManager().getApplicationInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isMarshmallowOrHigherVersion() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isNougatOrHigherVersion() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isOreoOrHigherVersion() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isXLargeScreen(Context context) {
        // Masks out the size bits of screenLayout and accepts any size class at or above XLARGE.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }

    /**
     * Null or empty input gives an empty string. Otherwise every non-digit is dropped, so "(51)
     * 9-88" becomes "51988".
     */
    public static String removeNonNumericChars(String pValue) {
        if (TextUtils.isEmpty(pValue)) {
            return "";
        } else {
            return pValue.replaceAll("[^0-9]", "");
        }
    }

    /**
     * Null stays null.
     */
    public static String removeUnprintableCharactersButKeepEnterTabAndReturn(String entry) {
        if (entry == null) {
            return null;
        }
        // Keeps the printable characters (letters, marks, digits, punctuation, symbols and spaces)
        // together with carriage return, newline and tab.
        String cleanedString = entry.replaceAll("[^\\p{L}\\p{M}\\p{N}\\p{P}\\p{S}\\p{Zs}\\r\\n\\t]", "");

        return cleanedString;
    }

    /**
     * Uses the WebView's own context to start the viewer; if no app handles PDFs, the exception
     * reaches the listener's catch.
     */
    private void showPDFFileOnViewer(String url, WebView webView) {
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "application/pdf");
        Context context = webView.getContext();
        context.startActivity(intent);
    }

    public static void sleep(long timeInMillis) {
        try {
            // An interruption is printed and swallowed, so the thread's interrupted flag stays
            // cleared and the caller returns early without knowing.
            Thread.sleep(timeInMillis);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes into the app's private file storage and replaces any existing file with that name.
     * Text is encoded with the platform default charset, and every failure is only printed.
     */
    public static void writeFile(String pStr, String pContent, Context pContext) {
        OutputStream fos = null;
        try {
            fos = pContext.openFileOutput(pStr, Context.MODE_PRIVATE);
            fos.write(pContent.getBytes());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Convenience overload that always clears the cache and history.
     */
    public void addSettingsOnWebView(WebView webView, WebViewClient webViewClient,
                                     WebChromeClient webChromeClient) {
        this.addSettingsOnWebView(webView, webViewClient, webChromeClient, true);
    }

    public void closeKeyboard(View view, InputMethodManager mgr) {
        // Hides the keyboard only while the input method manager is active for some view.
        if (mgr.isActive()) {
            mgr.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
        }
    }

    public long convertToCents(String value) {
        // Goes through a double and rounds to the nearest cent; a non-numeric value throws.
        return Math.round(Double.parseDouble(value) * 100);
    }

    /**
     * Both files are opened before the channels, and each of the four closes is tried on its own,
     * so one failing close does not skip the rest.
     */
    public void copyFile(File pSource, File pDestination) throws IOException {
        FileInputStream inStream = null;
        FileOutputStream outStream = null;
        FileChannel inputChannel = null;
        FileChannel outputChannel = null;
        try {
            inStream = new FileInputStream(pSource);
            outStream = new FileOutputStream(pDestination);
            inputChannel = inStream.getChannel();
            outputChannel = outStream.getChannel();
            // A missing source or a failed write reaches the caller.
            inputChannel.transferTo(0, inputChannel.size(), outputChannel);
        } catch (Exception e) {
            throw e;
        } finally {
            try {
                inStream.close();
            } catch (Exception e2) {
                // nothing
            }
            try {
                outStream.close();
            } catch (Exception e2) {
                // nothing
            }
            try {
                inputChannel.close();
            } catch (Exception e2) {
                // nothing
            }
            try {
                outputChannel.close();
            } catch (Exception e2) {
                // nothing
            }
        }
    }

    /**
     * The digest is turned into a positive BigInteger and printed in hex, so leading zero nibbles
     * are not written and the text can be shorter than 32 characters. Any exception yields an
     * empty string.
     */
    public String createMD5(String pStr) {
        String lStr;
        try {
            MessageDigest lDigest = MessageDigest.getInstance("MD5");
            byte[] lBInp = lDigest.digest(pStr.getBytes(StandardCharsets.UTF_8));
            BigInteger lB = new BigInteger(1, lBInp);
            lStr = lB.toString(16);
        } catch (Exception e) {
            lStr = "";
        }
        return lStr;
    }

    /**
     * Starts an external "rm -r" process on the absolute path and does not wait for it, so the
     * directory may still exist when this returns. A path that does not exist is skipped.
     */
    public synchronized void deleteDirectory(File path) {
        if (path.exists()) {
            try {
                Runtime.getRuntime().exec("rm -r " + path.getAbsolutePath());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns false both when delete reports failure and when it throws.
     */
    public boolean deleteFile(String pStrPath) {
        boolean lSuccess;
        try {
            File file = new File(pStrPath);
            lSuccess = file.delete();
        } catch (Exception e) {
            lSuccess = false;
        }
        return lSuccess;
    }

    /**
     * The root path is read before the records are cleared, and the files on disk are removed
     * afterwards.
     */
    public synchronized void deleteUMovDirectory(Context context) {
        MultimediaLinksService multimediaLinksService = new MultimediaLinksService(context);
        String rootDirectory = multimediaLinksService.getRootPath();
        multimediaLinksService.deleteAll();
        deleteDirectory(new File(rootDirectory));
    }

    /**
     * The limit is in kilobytes, and the size is truncated to whole KB. With a limit of 500,
     * 513000 bytes is 500 KB and passes, while 513024 bytes is 501 KB and exceeds it. A limit of
     * zero or below means no limit.
     */
    public boolean documentExceedsSize(int docSize) {
        SystemParametersService systemParametersService = new SystemParametersService(this.context);
        SystemParameters systemParameters = systemParametersService.getSystemParameters();
        return (systemParameters.getDocumentSectionFieldMaxSize() > 0
                && systemParameters.getDocumentSectionFieldMaxSize() < docSize / 1024);
    }

    /**
     * Reads the whole file into one array sized from its length, with a single read call. A
     * missing file also flags that related historical records must be deleted. Any exception
     * yields success false with the exception text as the message.
     */
    public ReadBytesResult getBytesFromFile(String path, boolean isHistorical) {
        ReadBytesResult result = new ReadBytesResult();
        File file = new File(path);
        FileInputStream fin = null;
        BufferedInputStream bin = null;
        try {
            if (file.exists()) {
                int size = (int) file.length();
                byte[] bytes = new byte[size];
                fin = new FileInputStream(file);
                bin = new BufferedInputStream(fin);
                bin.read(bytes, 0, bytes.length);
                result.setData(bytes);
                result.setSuccess(true);
            } else {
                result.setSuccess(false);
                result.setMustDeleteHistoricalWithRelationshipWithThisFile(true);
                result.setMessage(UMovApplication.getInstance().getResources().getString(R.string.fileReadError));
            }
        } catch (Exception e) {
            result.setSuccess(false);
            result.setMessage(e.toString());
        } finally {
            try {
                if (bin != null) {
                    bin.close();
                }
                if (fin != null) {
                    fin.close();
                }
            } catch (Exception e) {
                // nothing
            }
        }
        return result;
    }

    /**
     * The authority string has to match a FileProvider declared by the app, or FileProvider
     * throws.
     */
    public Uri getUriForFile(Context context, File file) {
        return FileProvider.getUriForFile(context,
                "com.cyvavik.reatop.provider", file);
    }

    /**
     * Inserts a size folder before the file name. For example, "img/x.png" with size 96 becomes
     * "img/96/x.png". With density disabled the size is empty and the URL comes back unchanged. A
     * positive imageSize overrides the size derived from screen density, and a URL without any
     * slash makes the substring throw, so an empty string is returned.
     */
    public String getUrlIconDownloadWithScreenDensity(String originalUrl, Context context, boolean screenDensityDisabled, int imageSize) {
        PhoneParametersService phoneParametersService = new PhoneParametersService(this.context);
        SystemParameters systemParameters = new SystemParametersService(this.context).getSystemParameters();
        String strSize;
        if (screenDensityDisabled) {
            strSize = "";
        } else if (imageSize > 0) {
            strSize = String.valueOf(imageSize);
        } else {
            strSize = String.valueOf(phoneParametersService.getImageMaxSizeIconByScreenDensity(systemParameters));
        }
        try {
            if (!TextUtils.isEmpty(strSize)) {
                int indexOfImageName = originalUrl.lastIndexOf('/');
                String lBegin = originalUrl.substring(0, indexOfImageName + 1);
                String lImageName = originalUrl.substring(indexOfImageName);
                return new StringBuilder(lBegin).append(strSize).append(lImageName).toString();
            }
            return originalUrl;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Returns the action without running it, so the caller chooses the thread and the moment; the
     * settings screen is opened with request code 0.
     */
    public Runnable goToLocationSourceSettings(final Activity activity) {
        return new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                activity.startActivityForResult(intent, 0);
            }
        };
    }

    /**
     * An empty start time or a zero duration counts as expired. Otherwise the minutes are added to
     * the start time, and the result is true only once now is after that limit. For example, a
     * start at 10:00 with 30 minutes expires after 10:30.
     */
    public boolean isExpiredDateAndTime(String mobileBeginTime, int durationInMinutes) {
        boolean IsExpired;
        if (TextUtils.isEmpty(mobileBeginTime) || durationInMinutes == 0) {
            IsExpired = true;
        } else {
            Date mDateAndTimeBegin = new DateFormatter().convertStringInternalFormatToDateAndTime(mobileBeginTime);
            Date mDateAndTimeForDurationInMinutesLimit = new Date(mDateAndTimeBegin.getTime() + durationInMinutes * 60000);
            Calendar mCalTimePresent = Calendar.getInstance();
            Calendar mCalTimeDurationLimit = Calendar.getInstance();
            mCalTimeDurationLimit.setTime(mDateAndTimeForDurationInMinutesLimit);
            IsExpired = mCalTimePresent.after(mCalTimeDurationLimit);
        }
        return IsExpired;
    }

    public boolean isToday(Date date) {
        // Compares only the date fields, so any time on the same day gives 0.
        DateTimeComparator calendarTools = DateTimeComparator.getDateOnlyInstance();
        Date currentDate = new Date();
        int result = calendarTools.compare(currentDate, date);
        return (result == 0);
    }

    /**
     * A plain substring test on the URL; null or empty is false.
     */
    public boolean isUrlFromUMovEnvironment(String pUrl) {
        boolean result = false;
        if (!TextUtils.isEmpty(pUrl)) {
            if (pUrl.contains("/media/show/")) {
                result = true;
            }
        }
        return result;
    }

    public void openKeyboard(View view, InputMethodManager mgr) {
        // SHOW_IMPLICIT asks the system to show the keyboard for a view that has focus, and the
        // request may be ignored.
        mgr.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Strips the currency symbol, commas, dots and whitespace, then reads the remaining digits as
     * an amount in the smallest unit. For example, with decimal size 2 and symbol "$", "1.234,56"
     * becomes "123456", which is scaled to 123456.00 and then divided by 100, rounding down, to
     * give 1234.56. Anything left unparsable returns null.
     */
    public BigDecimal parseToBigDecimal(Field field, String pValue) {
        String lFormatPattern = "[%s,.\\s]";
        String lCurrencySymbol = field.getFormattedCurrencySymbol();
        // The symbol is placed inside a regex character class, so its characters are taken one by
        // one.
        pValue = pValue.replaceAll(String.format(lFormatPattern, lCurrencySymbol), "");
        double lDivisor = Math.pow(10, field.getDecimalSize());
        BigDecimal bigResult;
        try {
            bigResult = new BigDecimal(pValue).setScale(field.getDecimalSize(), BigDecimal.ROUND_FLOOR);
            // This divide overload keeps the dividend's scale, which here equals the decimal size.
            bigResult = bigResult.divide(new BigDecimal(lDivisor), BigDecimal.ROUND_FLOOR);
        } catch (Exception e) {
            bigResult = null;
        }
        return bigResult;
    }

    /**
     * Same kilobyte rule as documentExceedsSize, using the photo limit.
     */
    public boolean photoExceedsSize(int photoSize) {
        SystemParametersService systemParametersService = new SystemParametersService(this.context);
        SystemParameters systemParameters = systemParametersService.getSystemParameters();
        return (systemParameters.getPhotoSectionFieldMaxSize() > 0
                && systemParameters.getPhotoSectionFieldMaxSize() < photoSize / 1024);
    }

    public void playNotificationSound() {
        try {
            Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            // Plays the default notification sound once; any failure, including a missing
            // ringtone, is only printed.
            Ringtone r = RingtoneManager.getRingtone(context, notification);
            r.play();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean showActivityTypeGroupingWithoutTabs(FeatureToggle featureToggle, SystemParameters systemParameters) {
        // True only when the feature toggle is on and the task exhibition type is set to the
        // no-tabs mode.
        return featureToggle.isEnableLaRepublicaInterface()
                && systemParameters.getTaskExhibitionType() == TasksExhibitionType.WITHOUT_TABS;
    }

    public boolean thereIsUMovMeActivityOnAndroidActivityStack() {
        SettingsPropertiesService mSettingsPropertiesService = new SettingsPropertiesService(context);
        SettingsProperties mSettingsProperties = mSettingsPropertiesService.getSettingsProperties();

        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Looks through at most 30 running tasks and stops at the first one whose top activity
        // belongs to the configured package.
        List<ActivityManager.RunningTaskInfo> tasks = manager.getRunningTasks(30);
        boolean activityRunning = false;

        for (ActivityManager.RunningTaskInfo task : tasks) {
            if (task.topActivity.getPackageName().equals(mSettingsProperties.getPackageName())) {
                activityRunning = true;
                break;
            }
        }

        return activityRunning;
    }

    /**
     * Same kilobyte rule as documentExceedsSize, but with the video limit and a long size.
     */
    public boolean videoExceedsSize(long videoSize) {
        SystemParametersService systemParametersService = new SystemParametersService(this.context);
        SystemParameters systemParameters = systemParametersService.getSystemParameters();
        return (systemParameters.getVideoSectionFieldMaxSize() > 0
                && systemParameters.getVideoSectionFieldMaxSize() < videoSize / 1024);
    }

    public void addSettingsOnWebView(final WebView webView, final WebViewClient webViewClient,
                                     WebChromeClient webChromeClient, boolean clearCache) {

        // Cookies are turned on for the whole process, not just this WebView.
        CookieManager.getInstance().setAcceptCookie(true);

        if (webViewClient != null) {
            webView.setWebViewClient(webViewClient);
        }
        if (webChromeClient != null) {
            webView.setWebChromeClient(webChromeClient);
        }
        // Clearing the cache also removes files stored on disk, and the history is cleared so back
        // navigation starts fresh.
        if (clearCache) {
            webView.clearCache(true);
            webView.clearHistory();
        }
        webView.setDownloadListener(new DownloadListener() {

            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {
                try {
                    boolean showExternalViewer = false;
                    // A null MIME type throws here, and the catch then skips both actions.
                    if (mimetype.equals("application/pdf")) {
                        showExternalViewer = true;
                    }
                    if (showExternalViewer) {
                        showPDFFileOnViewer(url, webView);
                    } else {
                        downloadContentByUrl(url);
                    }
                } catch (Exception e) {
                    // NOTHING
                }
                // Called even when the download fails, so the client's page-finished handling
                // still runs after a download starts instead of a page load.
                if (webViewClient != null) {
                    webViewClient.onPageFinished(webView, url);
                }
            }
        });

        WebSettings webSettings = webView.getSettings();
        webSettings.setAllowFileAccess(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setLoadsImagesAutomatically(true);
        // Cached copies are used even when stale, and the network is used only when nothing is
        // cached.
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        // Lets an HTTPS page load some HTTP content, following the WebView's compatibility rules.
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
    }
}
