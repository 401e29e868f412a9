/*
 * Keeps a copy of a photo in the device's public Pictures directory, under the photo's own file
 * name, and registers that copy with the media scanner. It can also delete such a copy. System
 * parameters are read once in the constructor, so the backup setting is fixed for the life of the
 * instance.
 */
package com.cyvavik.umovandroid.service;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;

import com.cyvavik.umovandroid.model.SystemParameters;
import com.cyvavik.umovandroid.util.FileUtils;
import com.cyvavik.umovandroid.util.UMovUtils;

import java.io.File;

public class BackupPhotosInPublicDirectoryService {

    private final Context context;
    private final SystemParameters systemParameters;
    private final UMovUtils umovUtils;
    private final ImageService imageService;

    public BackupPhotosInPublicDirectoryService(Context context) {
        this.context = context;
        SystemParametersService systemParametersService = new SystemParametersService(context);
        this.systemParameters = systemParametersService.getSystemParameters();
        this.umovUtils = new UMovUtils(context);
        this.imageService = new ImageService(context);
    }

    /**
     * Deletes the copy with the matching file name whether or not backup is enabled.
     */
    public void deleteBackupPhoto(String filePath) {

        String backupFilePath = mountPathToBackupPhotos(filePath);

        umovUtils.deleteFile(backupFilePath);

    }

    /**
     * Does nothing when backup is disabled. Otherwise it reads the source through a content Uri
     * into bytes, writes them with ImageService and scans the result as image/jpeg.
     */
    public void doBackupPictureAndShowOnGallery(String filePath) {
        if (!systemParameters.isBackupPhotosInPublicDirectory()) {
            return;
        }

        File fileForUri = new File(filePath);
        Uri photoUri = umovUtils.getUriForFile(context, fileForUri);
        FileUtils fileUtils = FileUtils.instance;
        byte[] photoByteArray = fileUtils.convertUriToByteArray(context, photoUri);
        String backupPhotoFilepath = mountPathToBackupPhotos(filePath);

        imageService.saveImage(photoByteArray, backupPhotoFilepath);

        MediaScannerConnection.scanFile(context, new String[]{backupPhotoFilepath}, new String[]{"image/jpeg"}, null);

    }

    public String mountPathToBackupPhotos(String filePath) {

        // The name is whatever follows the last '/'. For "/a/b/p1.jpg" that gives "p1.jpg", and a
        // path with no '/' uses the whole string because -1 + 1 is 0.
        String photoName = filePath.substring(filePath.lastIndexOf('/') + 1);
        String pathToBackupPhotos = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath();

        return pathToBackupPhotos + File.separator + photoName;
    }
}
