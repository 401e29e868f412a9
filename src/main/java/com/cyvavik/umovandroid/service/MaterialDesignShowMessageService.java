/*
 * Shows modal alert dialogs, either a simple message with one OK button or a yes/no confirmation
 * with an optional neutral button. The public show methods can be called from any thread. Off the
 * main thread they post the work to a main-looper Handler and return null; on it they build, show
 * and return the dialog at once. Each dialog goes through the same path: a builder with a default
 * title, button colors applied when it shows, its cancelable flag, then, after showing, clickable
 * web links and an optional tap listener on the message. One lazily created shared instance is
 * handed out until releaseInstance clears it.
 */
package com.cyvavik.umovandroid.service;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.cyvavik.reatop.R;

public class MaterialDesignShowMessageService {

    /**
     * Shared instance, created on the first getInstance call and dropped by releaseInstance, so
     * the next call builds a fresh one with its own Handler.
     */
    private static MaterialDesignShowMessageService instance;
    /**
     * Bound to the main looper, so runnables posted from any thread run on the UI thread, where
     * dialogs must be created and shown.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private MaterialDesignShowMessageService() {
    }

    /**
     * A null or empty title falls back to the localized "general.message" text. The builder starts
     * non-cancelable, but showAlertDialog sets the final cancelable flag on the created dialog.
     */
    private AlertDialog.Builder createAlertDialogBuilder(Activity activity, String title, String content) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(TextUtils.isEmpty(title) ? LanguageService.getValue(activity, "general.message") : title);
        builder.setCancelable(false);
        builder.setMessage(content);
        return builder;
    }

    /**
     * Rebuilds the message text as a SpannableString with web-URL spans and sets
     * LinkMovementMethod so taps on those spans open the links. Nothing happens if the framework
     * message view is not found.
     */
    private void createTextViewWithLinkify(Activity activity, AlertDialog dialog) {
        TextView textView = (TextView) dialog.findViewById(android.R.id.message);
        if (textView != null) {
            textView.setMovementMethod(LinkMovementMethod.getInstance());
            SpannableString str = new SpannableString(textView.getText());
            Linkify.addLinks(str, Linkify.WEB_URLS);
            textView.setText(str);
            textView.setLinkTextColor(activity.getResources().getColor(R.color.blue_1));
        }
    }

    /**
     * A null runnable gives a listener that does nothing, so the button only closes the dialog.
     */
    private DialogInterface.OnClickListener executeRunnableOnDismissDialog(Runnable runnable) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (runnable != null) {
                    runnable.run();
                }
            }

        };
    }

    public static MaterialDesignShowMessageService getInstance() {
        if (instance == null) {
            instance = new MaterialDesignShowMessageService();
        }
        return instance;
    }

    /**
     * Lets showAlertDialog skip showing a window for an activity that is finishing or already
     * destroyed.
     */
    private boolean isRunningActivity(Activity activity) {
        return !activity.isFinishing() && !activity.isDestroyed();
    }

    /**
     * Colors are set in an OnShowListener because the dialog's buttons exist only once it is
     * shown. getButton returns null for a button that was never added, such as the negative button
     * of a simple message, hence the null checks.
     */
    private void paintAlertDialogButtonsWithPrimaryColorTheme(Activity activity, AlertDialog dialog) {
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {
                AlertDialog alertDialog = ((AlertDialog) dialog);
                Button buttonPositive = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                Button buttonNegative = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                if (buttonPositive != null) {
                    buttonPositive.setTextColor(ContextCompat.getColor(activity, R.color.black_1));
                }
                if (buttonNegative != null) {
                    buttonNegative.setTextColor(ContextCompat.getColor(activity, R.color.black_1));
                }
            }

        });
    }

    public static void releaseInstance() {
        instance = null;
    }

    /**
     * With a null listener the message view is left as it is.
     */
    private void setMessageTextViewClickListener(AlertDialog dialog, View.OnClickListener onClickListener) {
        if (onClickListener != null) {
            TextView textView = (TextView) dialog.findViewById(android.R.id.message);
            if (textView != null) {
                textView.setOnClickListener(onClickListener);
            }
        }
    }

    /**
     * True on any thread other than main, including a thread with no looper, where myLooper()
     * returns null.
     */
    private boolean shouldPostExecute() {
        return Looper.myLooper() != Looper.getMainLooper();
    }

    /**
     * The cancelable argument overrides the builder's false. If the activity is not running, the
     * dialog is returned unshown.
     */
    private AlertDialog showAlertDialog(Activity activity, AlertDialog.Builder builder, boolean cancelable, View.OnClickListener onClickListener) {
        AlertDialog alertDialog = builder.create();
        paintAlertDialogButtonsWithPrimaryColorTheme(activity, alertDialog);
        alertDialog.setCancelable(cancelable);
        if (isRunningActivity(activity)) {
           try{
               // Shown first: the message view exists only once the dialog is shown.
               alertDialog.show();
               setMessageTextViewClickListener(alertDialog, onClickListener);
               createTextViewWithLinkify(activity, alertDialog);
           }catch (Exception  exeception){
               // A failure while showing or decorating is recorded to Crashlytics and printed
               // instead of thrown, and the dialog object is still returned.
               FirebaseCrashlytics.getInstance().recordException(exeception);
               exeception.printStackTrace();
           }
        }
        return alertDialog;
    }

    /**
     * Empty yes/no labels fall back to "general.yes" and "general.no". Confirmations are always
     * non-cancelable and have no message tap listener.
     */
    private AlertDialog showConfirmationMessageNow(Activity activity, String title, String message, String messagePositiveButton, String messageNegativeButton, Runnable okActionYes, Runnable okActionNo, String messageNeutralButton) {
        AlertDialog.Builder builder = createAlertDialogBuilder(activity, title, message);
        builder.setPositiveButton(TextUtils.isEmpty(messagePositiveButton) ? LanguageService.getValue(activity, "general.yes") : messagePositiveButton, executeRunnableOnDismissDialog(okActionYes));
        builder.setNegativeButton(TextUtils.isEmpty(messageNegativeButton) ? LanguageService.getValue(activity, "general.no") : messageNegativeButton, executeRunnableOnDismissDialog(okActionNo));
        // A null neutral label leaves out the neutral button. An empty label adds it with the
        // "general.cancel" text, and its null listener means it only closes the dialog.
        if(messageNeutralButton != null){

            builder.setNeutralButton(TextUtils.isEmpty(messageNeutralButton) ? LanguageService.getValue(activity,  "general.cancel") : messageNeutralButton, null);
        }
        return showAlertDialog(activity, builder, false, null);
    }

    private AlertDialog showSimpleMessageNow(Activity activity, String title, String message, Runnable okAction, boolean cancelable, View.OnClickListener onClickListener) {

        AlertDialog.Builder builder = createAlertDialogBuilder(activity, title, message);
        // The OK button label is always the localized "general.ok" text.
        builder.setPositiveButton(LanguageService.getValue(activity, "general.ok"), executeRunnableOnDismissDialog(okAction));

        return showAlertDialog(activity, builder, cancelable, onClickListener);
    }

    /**
     * Passes a null neutral label, so only the yes and no buttons appear.
     */
    public AlertDialog showConfirmationMessage(Activity activity, String title, String message, String messagePositiveButton, String messageNegativeButton, Runnable okActionYes, Runnable okActionNo) {

        return showConfirmationMessage(activity, title, message, messagePositiveButton, messageNegativeButton, okActionYes, okActionNo, null);
    }

    public AlertDialog showSimpleMessage(Activity activity, String title, String message, Runnable okAction, boolean cancelable, View.OnClickListener onClickListener) {

        if (shouldPostExecute()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    showSimpleMessageNow(activity, title, message, okAction, cancelable, onClickListener);
                }
            });
            // The dialog will be created later on the main thread, so a caller off the main thread
            // always gets null and cannot hold or dismiss it.
            return null;
        } else {
            return showSimpleMessageNow(activity, title, message, okAction, cancelable, onClickListener);
        }
    }

    public AlertDialog showConfirmationMessage(Activity activity, String title, String message, String messagePositiveButton, String messageNegativeButton, Runnable okActionYes, Runnable okActionNo, String messageNeutralButton) {

        if (shouldPostExecute()) {

            handler.post(new Runnable() {
                @Override
                public void run() {
                    showConfirmationMessageNow(activity, title, message, messagePositiveButton, messageNegativeButton, okActionYes, okActionNo, messageNeutralButton);
                }
            });
            // Same threading rule as showSimpleMessage: a post from a background thread returns
            // null.
            return null;
        } else {
            return showConfirmationMessageNow(activity, title, message, messagePositiveButton, messageNegativeButton, okActionYes, okActionNo, messageNeutralButton);

        }
    }
}
