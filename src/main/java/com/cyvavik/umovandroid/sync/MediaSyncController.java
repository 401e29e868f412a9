package com.cyvavik.umovandroid.sync;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.cyvavik.reatop.R;
import com.cyvavik.umovandroid.model.MediaHistorical;
import com.cyvavik.umovandroid.model.MediaSyncResult;
import com.cyvavik.umovandroid.model.ReadBytesResult;
import com.cyvavik.umovandroid.service.FeatureToggleService;
import com.cyvavik.umovandroid.service.LocalNotificationService;
import com.cyvavik.umovandroid.service.MediaHistoricalReadyToBeSentService;
import com.cyvavik.umovandroid.service.ServiceProvider;
import com.cyvavik.umovandroid.service.SystemParametersService;
import com.cyvavik.umovandroid.util.UMovUtils;
import com.cyvavik.umovandroid.view.ProcessingDialog;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MediaSyncController {

    private static MediaSyncController instance;
    private Context context;
    private ServiceProvider serviceProvider;
    private UMovUtils umovUtils;
    private Timer syncTimer;
    private MediaCallbackToShowStatusOnTasksScreen tasksScreenCallback;
    private ProcessingDialog processingDialog;
    private boolean synchronizing;
    private int packageSizeOverride;

    private MediaSyncController(Context context) {
        this.context = context;
        serviceProvider = new ServiceProvider(context);
        umovUtils = new UMovUtils(context);
    }

    /**
     * Caps the package at the bytes still unsent, e.g. a 1000-byte package with 2500 of 3000 bytes
     * sent gives 500.
     */
    private int calculateCurrentPackageSize(int currentPackageSize, byte[] media, MediaHistorical mediaHistorical) {
        //Check if the currentPackageSize is greater than the remaining bytes to be sent of the media.
        //If it is, the package size must be the number of remaining bytes to be sent.
        return currentPackageSize > media.length - mediaHistorical.getBytesSent() ? media.length - mediaHistorical.getBytesSent() : currentPackageSize;
    }

    /**
     * A configured size of 0 means the whole media goes in one package, and a positive override
     * only ever lowers the result, never raises it.
     */
    private int calculateMaxPackageSizeForCurrentMedia(byte[] media) {
        // We need to retrieve the current package size from the systemParameters
        int packageSize = serviceProvider.getService(SystemParametersService.class).getSystemParameters().getMediaPartMaxSize();

        //If the packageSize is zero, it means we must get the full length of the media to the package size.
        if (packageSize == 0) {
            packageSize = media.length;
        }

        //If the override package size is greater than zero, it means a smaller package size than the
        //current was reported by the server. To prevent error again, we must take the override size.
        if (packageSizeOverride > 0) {
            if (packageSize > packageSizeOverride) {
                packageSize = packageSizeOverride;
            }
        }
        return packageSize;
    }

    private void dismissMediasRemainingOnTasksScreen() {
        FeatureToggleService featureToggleService = new FeatureToggleService(context);
        if (featureToggleService.getFeatureToggle().isShowMediaSyncStatusOnTasksScreen() && this.tasksScreenCallback != null) {
            final Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                public void run() {
                    try {
                        tasksScreenCallback.dismissMediaStatus();
                    } catch (Exception e) {
                        //Just ignore
                    }
                }
            });
        }
    }

    /**
     * Sums the bytes as signed Java values, so bytes 0x80 to 0xFF count as -128 to -1 and the
     * total can be negative.
     */
    private long getChecksum(byte[] data) {
        long checkSum = 0;
        int len = data.length;
        for (int x = 0; x < len; x++)
            checkSum += data[x];
        return checkSum;
    }

    /**
     * Only the first call creates the instance, so its context is the one kept from then on; every
     * call also clears the processing dialog, which switches progress back to notifications.
     */
    public static MediaSyncController getInstance(Context context) {
        if (instance == null) {
            instance = new MediaSyncController(context);
        }
        instance.processingDialog = null;
        return instance;
    }

    private boolean mustRetryPackageSending(MediaSyncResult mediaSyncResult, int packageRetry, int packageSize) {
        // A retry is allowed only when the server took some bytes of this package but not all of
        // them, and at most while the counter is 3 or less; a failure with zero bytes received
        // ends the media.
        return !mediaSyncResult.getStatus() && packageRetry <= 3 && mediaSyncResult.getBytesReceived() > 0 && mediaSyncResult.getBytesReceived() < packageSize;
    }

    private boolean mustShowNotification(){
        return this.processingDialog == null;
    }

    private void showMediasRemainingOnTasksScreen(final int remainingMedias) {
        FeatureToggleService featureToggleService = new FeatureToggleService(context);
        if (featureToggleService.getFeatureToggle().isShowMediaSyncStatusOnTasksScreen() && this.tasksScreenCallback != null) {
            final Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                public void run() {
                    try {
                        tasksScreenCallback.showMediaStatus(remainingMedias);
                    } catch (Exception e) {
                        //Just ignore
                    }
                }
            });
        }
    }

    private void showNotification(MediaHistorical currentMedia, int position, int mediasRemaining, int currentPackageSize, byte[] media) {
        MediaHistoricalReadyToBeSentService mediaHistoricalReadyToBeSentService = this.getServiceProvider().getService(MediaHistoricalReadyToBeSentService.class);
        int packagesCount = mediaHistoricalReadyToBeSentService.calculatePackagesCountToSendMedia(currentMedia, currentPackageSize, media);
        mediaHistoricalReadyToBeSentService.createMediaSyncStatus(position, mediasRemaining, currentMedia.getLastPackageSent() + 1, packagesCount, currentPackageSize);

        //The medias notifications will have different IDs so we don't erase the last one
        int notificationId = 0;
        // Each media type gets its own notification ID so one type's notification does not replace
        // another's; any other type falls back to ID 0.
        switch (currentMedia.getMediaType()) {
            case 0:
                notificationId = 666;
                break;
            case 1:
                notificationId = 555;
                break;
            case 2:
                notificationId = 888;
                break;
            case 3:
                notificationId = 999;
                break;
        }

        // Notifying that the syncing is on progress
        LocalNotificationService localNotificationService = new LocalNotificationService(this.context, context.getString(R.string.sendingMedias), notificationId);
        localNotificationService.sendNotification();
    }

    /**
     * Stops only the four IDs used per media type, so a notification posted with the default ID 0
     * is not stopped here.
     */
    private void stopNotifications() {
        new LocalNotificationService(this.context, "", 555).stopNotification();
        new LocalNotificationService(this.context, "", 666).stopNotification();
        new LocalNotificationService(this.context, "", 888).stopNotification();
        new LocalNotificationService(this.context, "", 999).stopNotification();
    }

    public void cancelScheduledSync() {
        synchronized (MediaSyncController.class) {
            if (syncTimer != null) {
                syncTimer.cancel();
            }
        }
    }

    public ServiceProvider getServiceProvider() {
        return serviceProvider;
    }

    public boolean isSynchronizing() {
        return this.synchronizing;
    }

    /**
     * The pending timer is cancelled before the static reference is dropped, so no scheduled sync
     * runs after release.
     */
    public void releaseInstance() {
        cancelScheduledSync();
        instance = null;
    }

    /**
     * Cancelling first means at most one timer is pending; the sync runs once, 60 seconds after
     * scheduling, and does not repeat.
     */
    public void scheduleSync() {
        synchronized (MediaSyncController.class) {
            // Cancel de periodic sync if was started
            cancelScheduledSync();

            // Create a new instance
            syncTimer = new Timer();

            // Schedule the sync to be executed
            syncTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    sendMediasAsynchronously();
                }
            }, 60000);

        }
    }

    public boolean sendMedia(MediaHistorical mediaHistorical, int mediasRemaining, int position, int totalMedias, MediaHistoricalReadyToBeSentService mediaHistoricalReadyToBeSentService) {

        boolean mediaSendSuccess = false;

        //Showing mediasRemaining on Tasks Screen
        showMediasRemainingOnTasksScreen(mediasRemaining);

        //Reading media as array of bytes
        ReadBytesResult readBytesResult = umovUtils.getBytesFromFile(mediaHistorical.getFileNameWithPath(), false);

        if (readBytesResult.isSuccess()) {

            //Initialize the number of retries for package
            int packageRetry = 0;

            //Get the maxPackageSize
            int maxPackageSize = calculateMaxPackageSizeForCurrentMedia(readBytesResult.getData());

            //The array of bytes that will be sent to the server
            byte[] media = null;

            //Looping until the media was totally sent
            while (mediaHistorical.getBytesSent() < readBytesResult.getData().length) {

                // Progress goes to a notification only when no processing dialog is set; otherwise
                // the dialog shows position over total.
                if (mustShowNotification()){
                    //Show a notification while media is being sent
                    showNotification(mediaHistorical, position, mediasRemaining - 1, maxPackageSize, readBytesResult.getData());
                } else {
                    // Change the processingDialog mode
                    processingDialog.setMode(ProcessingDialog.MODE_SENDING_MEDIAS, position + "/" + totalMedias);
                }

                //Get the current package size to be sent (we do not know exactly the amount of bytes that will be sent)
                int currentPackageSize = calculateCurrentPackageSize(maxPackageSize, readBytesResult.getData(), mediaHistorical);

                //Testing if it is needed to recreate the array of bytes to be sent
                if (media == null || media.length != currentPackageSize) {
                    //Creating an new array of bytes only if it is null or the amount of bytes was changed
                    media = new byte[currentPackageSize];
                }

                //Copying bytes from readBytesResult to the media array in memory
                System.arraycopy(readBytesResult.getData(), mediaHistorical.getBytesSent(), media, 0, media.length);

                //Sending the media to the server
                MediaSyncResult mediaSyncResult = mediaHistoricalReadyToBeSentService.synchronizePackage(mediaHistorical, mediaHistorical.getLastPackageSent() + 1, media, getChecksum(media));

                //Status of the synchronization of the package
                mediaSendSuccess = mediaSyncResult.getStatus();

                //If the synchronization was OK
                if (mediaSyncResult.getStatus()) {
                    //Reset the sending package retry count
                    packageRetry = 0;
                } else {
                    //Testing if it is necessary to try sending the same package again
                    if (mustRetryPackageSending(mediaSyncResult, ++packageRetry, currentPackageSize)) {
                        //If it is, override the max package size with the number of bytes received by the server so far
                        //To try to send the package just one more time (because of a failure sending the package first time)
                        packageSizeOverride = mediaSyncResult.getBytesReceived();
                        // The override is kept on the instance, so every later package of this
                        // media and of the following medias in the same sendMedias run is capped
                        // at this size until sendMedias resets it to 0.
                        maxPackageSize = packageSizeOverride;

                        //Increment the package retry count
                        packageRetry++;
                    } else {
                        //If instead of retrying sending we still had synchronization problem then we should stop sending the media.
                        //And process the next media.
                        break;
                    }
                }
            }

            //If all the content of the media file was sent we must mount the media
            if (readBytesResult.getData().length == mediaHistorical.getBytesSent()) {
                //MountMedia: If some error occurs we should have some mechanism to retry this operation.
                mediaSendSuccess = mediaHistoricalReadyToBeSentService.mountMedia(mediaHistorical).getStatus();
            }

        } else {
            //If the media file could not be read and the result asks for it, we must delete the record from database
            if (readBytesResult.isMustDeleteHistoricalWithRelationshipWithThisFile()) {
                mediaHistoricalReadyToBeSentService.delete(mediaHistorical);
            }
        }

        return mediaSendSuccess;
    }

    public boolean sendMedias() {
        //Get the MediaHistoricalReadyToBeSentService handler
        MediaHistoricalReadyToBeSentService mediaHistoricalReadyToBeSentService = this.serviceProvider.getService(MediaHistoricalReadyToBeSentService.class);

        //Set the package size override to 0
        packageSizeOverride = 0;

        //A flag to identify problem during the sync process
        boolean allMediaWasSentSuccessfully = true;

        //Retrieve all the medias ready to be sent
        List<MediaHistorical> mediasHistorical = mediaHistoricalReadyToBeSentService.retrieveRecordsThatCanBeSent().getQueryResult();

        //Defining initial meters (in this moment mediasRemaining has the total number of medias that will be processed)
        final int totalMedias = mediasHistorical.size();
        int mediasRemaining = totalMedias;
        int position = 0;

        //Looping through the mediasHistorical that is ready to be sent
        for (MediaHistorical mediaHistorical : mediasHistorical) {

            //Updating meters
            position++;

            //Sending the media one by one
            boolean mediaSendSuccess = sendMedia(mediaHistorical, mediasRemaining, position, mediasHistorical.size(), mediaHistoricalReadyToBeSentService);

            //If the media synchronization was with success we decrement the mediasRemaining meter
            //Otherwise means that some media wasn't sent and this is important to scheduleSync it later
            if (mediaSendSuccess) {
                // The remaining count only drops on success, so failed medias keep being shown as
                // remaining on the tasks screen.
                mediasRemaining--;
            } else {
                allMediaWasSentSuccessfully = false;
            }
        }

        //Returns true only if all medias were successfully sent
        return allMediaWasSentSuccessfully;
    }

    public void sendMediasAsynchronously() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                sync();
            }
        }).start();
    }

    public void setMediaCallbackToShowStatusOnTasksScreen(MediaCallbackToShowStatusOnTasksScreen tasksScreenCallback) {
        this.tasksScreenCallback = tasksScreenCallback;
    }

    public void setProcessingDialog(ProcessingDialog processingDialog) {
        this.processingDialog = processingDialog;
    }

    public void sync() {
        // The flag is a plain field, not locked, so two threads that start sync at the same time
        // could both get past this check.
        if (!this.synchronizing) {

            //Mark that the sync is running
            this.synchronizing = true;

            //Cancel the scheduled sync because we will start it right now
            cancelScheduledSync();

            boolean success = false;

            try {

                //Send medias
                success = sendMedias();

            } catch (Exception e) {
                //When an unknown error occurs we must stop all the sent media process and reschedule the sync for later
            } finally {
                //Stop all active notifications
                stopNotifications();

                //Stop notifications on tasks screen
                dismissMediasRemainingOnTasksScreen();

                //Update flag synchronizing
                this.synchronizing = false;

                //If there is some media that was not sent then we must schedule a sync for later
                if (!success) {
                    // Retrying continues every 60 seconds for as long as some media fails.
                    scheduleSync();
                }
            }

        }
    }
}
