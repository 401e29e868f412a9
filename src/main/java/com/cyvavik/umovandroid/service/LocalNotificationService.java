/*
 * Builds and posts one local notification whose integer type picks the channel, icon, tap action,
 * text and priority, and also serves as the notification id. The constructor must run first. It
 * loads the settings properties and creates the channel on Oreo and later. For type 444, the push
 * type, it also appends a timed copy of the message to TaskExecutionManager's shared push-message
 * list. getNotificationCompat reads that list back, showing the newest entry as the content text
 * and all unread entries as the expanded text. sendNotification posts under the type id and
 * stopNotification cancels it, so a new notification of one type replaces the earlier one.
 */
package com.cyvavik.umovandroid.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.cyvavik.reatop.R;
import com.cyvavik.umovandroid.lib.util.DateFormatter;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.settingsproperties.SettingsProperties;
import com.cyvavik.umovandroid.util.UMovUtils;
import com.cyvavik.umovandroid.view.ActivityOpenNotification;

import java.util.Date;
import java.util.List;

public class LocalNotificationService extends Service {

    private String message;
    private int notificationType;
    /**
     * Created only on Oreo and later; stays null below that.
     */
    private NotificationChannel notificationChannel;
    private NotificationManagerCompat notificationManager;
    private SettingsProperties settingsProperties;

    public LocalNotificationService(Context context, String message, int notificationType) {
        super(context);
        this.message = message;
        this.notificationType = notificationType;

        SettingsPropertiesService settingsPropertiesService = new SettingsPropertiesService(getContext());
        this.settingsProperties = settingsPropertiesService.getSettingsProperties();

        notificationManager = NotificationManagerCompat.from(context);

        // Type 444 goes to channel_umovme_1 with high importance and no vibration; every other
        // type shares channel_umovme_2 with low importance. These ids must match the ones passed
        // to the builder in getNotificationCompat.
        if (UMovUtils.isOreoOrHigherVersion()) {
            if(notificationType == 444) {
                notificationChannel = new NotificationChannel("channel_umovme_1", getChannelName(true), NotificationManager.IMPORTANCE_HIGH);
                notificationChannel.enableVibration(false);
            }
            else
                notificationChannel = new NotificationChannel("channel_umovme_2", getChannelName(false), NotificationManager.IMPORTANCE_LOW);

            notificationManager.createNotificationChannel(notificationChannel);
        }
        // Runs last, so the current message is already in the shared list when getContentText and
        // getBigText read it.
        storePushMessages();
    }

    private void configureIntent(NotificationCompat.Builder builder) {
        // Only these three types open ActivityOpenNotification on tap; any other type gets no
        // content intent.
        if (notificationType == 444 ||
                notificationType == 777 ||
                notificationType == 1111
        ) {
            Intent it = new Intent(getContext(), ActivityOpenNotification.class);

            it.putExtra("notificationId", notificationType);

            // The type is the request code, so each type has its own PendingIntent, and
            // FLAG_UPDATE_CURRENT refreshes the extras of that type only.
            builder.setContentIntent(PendingIntent
                    .getActivity(getContext(), notificationType, it,
                            PendingIntent.FLAG_UPDATE_CURRENT));
        }
    }

    private void configureLargeIcon(NotificationCompat.Builder builder) {
        // Uses the app's own icon, converted because the builder takes a Bitmap.
        builder.setLargeIcon(drawableToBitmap(getContext().getPackageManager().getApplicationIcon(getContext().getApplicationInfo())));
    }

    private static Bitmap drawableToBitmap(Drawable drawable) {
        // A BitmapDrawable that holds a bitmap is returned as is, without drawing.
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            if (bitmapDrawable.getBitmap() != null) {
                return bitmapDrawable.getBitmap();
            }
        }

        Bitmap bitmap;
        // A drawable with no intrinsic size reports zero or less; it is drawn into a 1x1 bitmap so
        // createBitmap still gets valid sizes.
        if (drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        } else {
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(bitmap);
        // Stretches the drawable over the whole canvas, so it fills the bitmap whatever its
        // previous bounds were.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);

        return bitmap;
    }

    /**
     * Appends the APK name from the settings so the user-visible channel names differ per app. The
     * settings are read again through a new SettingsPropertiesService instead of the field already
     * set in the constructor.
     */
    private String getChannelName(boolean isPushChannel) {
        SettingsPropertiesService settingsPropertiesService = new SettingsPropertiesService(getContext());
        SettingsProperties settingsProperties = settingsPropertiesService.getSettingsProperties();
        if (isPushChannel)
            return "channel_umovme_1_" + settingsProperties.getApkName();
        else
            return "channel_umovme_2_" + settingsProperties.getApkName();
    }

    private String getContentText() {
        if (notificationType == 444) {
            // For type 444 the collapsed text is the newest stored push message, which
            // storePushMessages prefixed with its time; with an empty list the plain message is
            // used.
            List<String> pushMessages = TaskExecutionManager.getInstance().getPushMessages();
            if (pushMessages.size() > 0) {
                return pushMessages.get(pushMessages.size() - 1);
            }
        }
        return message;
    }

    // Picks the small icon by notification type; on Lollipop and later, app icons are tinted
    private int getNotificatonIcon(NotificationCompat.Builder builder, int defaultIcon) {
        // Below Lollipop, and for types not listed in the switch, defaultIcon is returned
        // unchanged; it is 0 when getNotificationCompat skipped the icon lookup.
        int icon = defaultIcon;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            switch (notificationType) {
                case 222:
                    icon = R.drawable.send_and_get_data_from_background_sync;
                    break;
                case 333:
                    icon = R.drawable.mic;
                    break;
                case 444:
                case 777:
                case 1111:
                    // Each listed package gets its own icon tinted with its custom theme's primary
                    // color; any other package uses the generic icon tinted green_2.
                    if (getContext().getApplicationInfo().packageName.equalsIgnoreCase("com.cyvavik.neogrid")) {
                        builder.setColor(new CustomThemeService(getContext().getApplicationContext()).getCustomTheme().getComponentsPrimaryColor());
                        icon = R.drawable.icon_neogridlollipop;
                    } else if (getContext().getApplicationInfo().packageName.equalsIgnoreCase("com.cyvavik.tdc")) {
                        builder.setColor(new CustomThemeService(getContext().getApplicationContext()).getCustomTheme().getComponentsPrimaryColor());
                        icon = R.drawable.icon_tdclollipop;
                    } else if (getContext().getApplicationInfo().packageName.equalsIgnoreCase("com.cyvavik.figueiracosta")) {
                        builder.setColor(new CustomThemeService(getContext().getApplicationContext()).getCustomTheme().getComponentsPrimaryColor());
                        icon = R.drawable.icon_figueiracostalollipop;
                    } else if (getContext().getApplicationInfo().packageName.equalsIgnoreCase("com.cyvavik.toptrade")) {
                        builder.setColor(new CustomThemeService(getContext().getApplicationContext()).getCustomTheme().getComponentsPrimaryColor());
                        icon = R.drawable.icon_toptradelollipop;
                    } else if (getContext().getApplicationInfo().packageName.equalsIgnoreCase("com.cyvavik.sshampoo")) {
                        builder.setColor(new CustomThemeService(getContext().getApplicationContext()).getCustomTheme().getComponentsPrimaryColor());
                        icon = R.drawable.icon_sshampoolollipopi;
                    } else if (getContext().getApplicationInfo().packageName.equalsIgnoreCase("com.cyvavik.banrisul")) {
                        builder.setColor(new CustomThemeService(getContext().getApplicationContext()).getCustomTheme().getComponentsPrimaryColor());
                        icon = R.drawable.icon_banrisullollipop;
                    } else if (getContext().getApplicationInfo().packageName.equalsIgnoreCase("com.cyvavik.lansolver")) {
                        builder.setColor(new CustomThemeService(getContext().getApplicationContext()).getCustomTheme().getComponentsPrimaryColor());
                        icon = R.drawable.icon_lansolverlollipop;
                    } else if (getContext().getApplicationInfo().packageName.equalsIgnoreCase("com.cyvavik.dipamfoodservice")) {
                        builder.setColor(new CustomThemeService(getContext().getApplicationContext()).getCustomTheme().getComponentsPrimaryColor());
                        icon = R.drawable.icon_dipamfoodservicelollipop;
                    } else if (getContext().getApplicationInfo().packageName.equalsIgnoreCase("com.cyvavik.jrclic")) {
                        builder.setColor(new CustomThemeService(getContext().getApplicationContext()).getCustomTheme().getComponentsPrimaryColor());
                        icon = R.drawable.icon_jrcliclollipop;
                    } else {
                        builder.setColor(ContextCompat.getColor(getContext(), R.color.green_2));
                        icon = R.drawable.icon_lollipop;
                    }
                    break;
                case 555:
                    icon = R.drawable.audio_send_notification;
                    break;
                case 666:
                    icon = R.drawable.photo_send_notification;
                    break;
                case 888:
                    icon = R.drawable.document_send_notification;
                    break;
                case 999:
                    icon = R.drawable.video_send_notification;
                    break;
            }
        }

        return icon;
    }

    private void storePushMessages() {
        if (notificationType == 444 && !TextUtils.isEmpty(message)) {
            // Each entry is the current time from DateFormatter, then " - ", then the message; an
            // empty or null message is not stored.
            String currentMsg = new DateFormatter().parseDateToOnlyTimeWithoutSecondsISOFormat(new Date()) + " - " + message;
            TaskExecutionManager.getInstance().addPushMessages(currentMsg);
        }
    }

    /**
     * For type 444 the expanded text gathers every unread push message from TaskExecutionManager;
     * every other type repeats the message.
     */
    public String getBigText() {
        if (notificationType == 444) {
            return TaskExecutionManager.getInstance().getAllDidNotReadPushMessages();
        } else {
            return message;
        }
    }

    public Notification getNotificationCompat() {
        PhoneParametersService phoneParametersService = new PhoneParametersService(getContext());

        String contentTitle = null;
        int defaultIcon = 0;

        // The title and default icon are filled only when PhoneParametersService says the platform
        // needs them; otherwise the title stays null and the default icon stays 0.
        if (phoneParametersService.platformVersionNeedsNotificationIcon()) {
            contentTitle = settingsProperties.getTitle() == null ? getContext().getString(R.string.app_name) : settingsProperties.getTitle();
            String defaultIconName = settingsProperties.getIcon() == null ? "icon" : settingsProperties.getIcon();
            // getIdentifier returns 0 when no drawable with that name exists in the package.
            defaultIcon = getContext().getResources().getIdentifier(defaultIconName, "drawable", getContext().getPackageName());
        }

        NotificationCompat.Builder builder;

        if (notificationType == 444) {
            builder = new NotificationCompat.Builder(this.getContext(), "channel_umovme_1");
        } else {
            builder = new NotificationCompat.Builder(this.getContext(), "channel_umovme_2");
        }

        configureIntent(builder);
        configureLargeIcon(builder);

        builder.setContentTitle(contentTitle);
        builder.setSmallIcon(getNotificatonIcon(builder, defaultIcon));
        builder.setContentText(getContentText());
        builder.setStyle(new NotificationCompat.BigTextStyle()
                .bigText(getBigText()));

        builder.setAutoCancel(true);
        // A defaults value of 1 is DEFAULT_SOUND and category "msg" is CATEGORY_MESSAGE; the
        // priority of 0 set here is overwritten just below.
        builder.setDefaults(1);
        builder.setPriority(0);
        builder.setCategory("msg");

        builder.setVisibility(Notification.VISIBILITY_PUBLIC);

        if (notificationType == 444) {
            // Push messages get PRIORITY_HIGH and the rest PRIORITY_LOW; priority matters below
            // Oreo, where channel importance does not apply.
            builder.setPriority(1);
        } else {
            builder.setPriority(-1);
        }

        Notification notification = builder.build();

        // Looks up the framework's right_icon view id; 0 means the platform has none, and the
        // hiding step is skipped.
        int id = getContext().getResources().getIdentifier("right_icon", "id", android.R.class.getPackage().getName());
        if (id != 0) {
            // Before Nougat, types 444 and 777 hide that view in the built notification's content
            // view.
            if ((notificationType == 444 ||
                    notificationType == 777) &&
                    !UMovUtils.isNougatOrHigherVersion()) {
                notification.contentView.setViewVisibility(id, View.INVISIBLE);
            }
        }
        return notification;
    }

    public void sendNotification() {
        // The type is the notification id, so posting a second notification of the same type
        // replaces the first one.
        notificationManager.notify(notificationType, getNotificationCompat());
    }

    public void stopNotification() {
        // Skips a null manager and cancels only the notification posted under this type.
        if (notificationManager != null) {
            notificationManager.cancel(notificationType);
        }
    }
}
