/*
 * Saves image bytes as .jpg-named files in an "images" folder under the app's private files
 * directory, created by the constructor. File names join an id, an optional index and the current
 * time in milliseconds. setImageAsFieldAnswer gets bytes from the camera, the gallery or the
 * caller, saves them, and sets the path as the field's answer. Two gallery methods, both behind a
 * feature toggle, work with MediaStore ids: one stores the newest image id in the activity's
 * intent, the other deletes the newest image whose id is above a given one. showPhotoEditor opens
 * one of two editor screens.
 */
package com.cyvavik.umovandroid.service;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;

import androidx.loader.content.CursorLoader;

import com.cyvavik.reatop.R;
import com.cyvavik.umovandroid.component.TTComponent;
import com.cyvavik.umovandroid.component.TTImage;
import com.cyvavik.umovandroid.component.editphoto.ActivityEditPhotoView;
import com.cyvavik.umovandroid.model.ReadBytesResult;
import com.cyvavik.umovandroid.model.WriteFileResult;
import com.cyvavik.umovandroid.util.UMovUtils;
import com.cyvavik.umovandroid.view.lib.FieldsPagesManager;

import ja.burhanrashid52.photoeditor.EditImageActivity;

import java.io.File;
import java.io.FileOutputStream;

public class ImageService {
    private final Context context;
    private File imageDirectory;
    private final UMovUtils utils;

    public ImageService(Context context) {
        this.context = context;
        try {
            // mkdir creates only the last path level, and its result is not checked; a missing
            // folder shows up later as a failed save, because createNewFile throws and saveImage
            // reports the exception message.
            this.imageDirectory = new File(context.getFilesDir().getAbsolutePath() + File.separator + "images");
            if (!this.imageDirectory.exists()) {
                this.imageDirectory.mkdir();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.utils = new UMovUtils(context);
    }

    private String getActivityTaskImageFileNameWithPath(long activityTaskId, int index) {
        // For example, id 42 and index 1 give "42_1_<millis>.jpg". The time part keeps repeated
        // saves for one id apart, since saveImage refuses names that already exist unless told to
        // overwrite.
        return this.imageDirectory.getAbsolutePath() + File.separator + String.valueOf(activityTaskId) + "_" + String.valueOf(index) + "_" + System.currentTimeMillis() + ".jpg";
    }

    private void showErrorMessage(Activity activity, String message) {
        MaterialDesignShowMessageService.getInstance().showSimpleMessage(activity, "", message, null, false, null);
    }

    public void deleteAllImageFiles() {
        this.utils.deleteDirectory(this.imageDirectory);
    }

    // Deletes the newest gallery image whose id is greater than the given one
    public void deletePhotoTakenFromMediaGallery(int lastMediaId, ContentResolver contentResolver) {
        FeatureToggleService featureToggleService = new FeatureToggleService(this.context);
        if (featureToggleService.getFeatureToggle().isEnableDeleteMediaFromMediaGalleryAfterPhotoTaken()) {
            String[] projection = {"_id"};
            String[] selectionArgs = {Integer.toString(lastMediaId)};
            Cursor cursor = null;
            try {
                try {
                    // Rows with ids above lastMediaId come newest first, so the first row is the
                    // most recent image added since. Only that one image is deleted, even if
                    // several are newer.
                    cursor = new CursorLoader(this.context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, "_id>?", selectionArgs, "_id DESC").loadInBackground();
                    if (cursor != null && cursor.getCount() > 0) {
                        if (cursor.moveToFirst()) {
                            int mediaId = cursor.getInt(cursor.getColumnIndex("_id"));
                            String[] deleteArgs = {Long.toString(mediaId)};
                            contentResolver.delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_id=?", deleteArgs);
                        }
                    }
                    // A null cursor returns with nothing to close. Exceptions are printed and
                    // swallowed; the outer catch closes the cursor and rethrows only for
                    // throwables the inner catch lets through.
                    if (cursor == null) {
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (cursor == null) {
                        return;
                    }
                }
                cursor.close();
            } catch (Throwable throwable) {
                if (cursor != null) {
                    cursor.close();
                }
                throw throwable;
            }
        }
    }

    public String getSectionFieldImageFileNameWithPath(long sectionFieldId) {
        return this.imageDirectory.getAbsolutePath() + File.separator + String.valueOf(sectionFieldId) + "_" + System.currentTimeMillis() + ".jpg";
    }

    public WriteFileResult saveActivityTaskImage(byte[] bytes, long activityTaskId, int index) {
        return saveImage(bytes, getActivityTaskImageFileNameWithPath(activityTaskId, index));
    }

    public WriteFileResult saveImage(byte[] bytes, String fileNameWithPath) {
        return saveImage(bytes, fileNameWithPath, false);
    }

    public WriteFileResult saveSectionFieldImage(byte[] bytes, long sectionFieldId) {
        return saveImage(bytes, getSectionFieldImageFileNameWithPath(sectionFieldId));
    }

    public void setImageAsFieldAnswer(Activity activity, TTImage image, Intent intent, byte[] bytes, ContentResolver contentResolver) {
        ReadBytesResult readBytesResult;
        // Option 0 reads the camera result, 1 the gallery pick; any other value uses the bytes
        // passed in as they are.
        int lastSelectedImageOption = image.getLastSelectedImageOption();
        if (lastSelectedImageOption != 0) {
            if (lastSelectedImageOption == 1) {
                readBytesResult = new MediaHistoricalService(activity).onImagePickedFromGalery(activity, intent, image.getTextToDrawOverImage());
            } else {
                readBytesResult = new ReadBytesResult();
                readBytesResult.setSuccess(true);
                readBytesResult.setData(bytes);
            }
        } else {
            readBytesResult = new MediaHistoricalService(activity).onPhotoTaken(intent, image.getTextToDrawOverImage(), image.getSectionField().isOpenCameraWithScanApp(), contentResolver);
        }
        if (readBytesResult.isSuccess()) {
            WriteFileResult writeFileResult = saveSectionFieldImage(readBytesResult.getData(), image.getSectionField().getId());
            if (writeFileResult.isSuccess()) {
                // The copy to the public directory, shown in the gallery, is made only when the
                // field has no photo-edit option.
                if (!image.getSectionField().isHasEditPhoto()) {
                    new BackupPhotosInPublicDirectoryService(this.context).doBackupPictureAndShowOnGallery(writeFileResult.getFileNameWithPath());
                }
                // A failure while setting the answer is only printed: no message is shown, and the
                // saved file stays on disk.
                try {
                    image.setAnswer(writeFileResult.getFileNameWithPath());
                    FieldsPagesManager.getInstance().onValueChangedByUser();
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            }
            // Save and read failures show their result message in a dialog with an empty title.
            showErrorMessage(activity, writeFileResult.getMessage());
            return;
        }
        showErrorMessage(activity, readBytesResult.getMessage());
    }

    // Stores the id of the newest gallery image in the activity's intent
    public void setLastMediaIdFromMediaGalleryOnFieldsScreen(Activity activity) {
        if (new FeatureToggleService(this.context).getFeatureToggle().isEnableDeleteMediaFromMediaGalleryAfterPhotoTaken()) {
            String[] projection = {"_id"};
            Cursor cursor = null;
            try {
                try {
                    // With no selection, the first row is the highest id; an empty gallery stores
                    // no extra.
                    cursor = new CursorLoader(this.context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, "_id DESC").loadInBackground();
                    if (cursor != null && cursor.getCount() > 0) {
                        if (cursor.moveToFirst()) {
                            int mediaId = cursor.getInt(cursor.getColumnIndex("_id"));
                            activity.getIntent().putExtra("com.cyvavik.umovandroid.view.ActivityFieldsMD.lastMediaIdFromMediaGallery", mediaId);
                        }
                    }
                    if (cursor == null) {
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (cursor == null) {
                        return;
                    }
                }
                cursor.close();
            } catch (Throwable throwable) {
                if (cursor != null) {
                    cursor.close();
                }
                throw throwable;
            }
        }
    }

    public void showPhotoEditor(Activity activity, TTComponent component) {
        FeatureToggleService featureToggleService = new FeatureToggleService(activity);
        // With the toggle on, the editor opens for a result, using the field's order index as
        // request code. Otherwise ActivityEditPhotoView gets the path and field id and is started
        // without a result.
        if (featureToggleService.getFeatureToggle().isEnablePhotoEditor()) {
            Intent intent = new Intent(activity, EditImageActivity.class);
            intent.putExtra("PATH_IMAGE_FOR_EDIT", component.getAnswer());

            activity.startActivityForResult(intent, component.getSectionField().getOrderIndex());

            return;
        }
        Intent editPhotoIntent = new Intent(activity, ActivityEditPhotoView.class);
        editPhotoIntent.putExtra("PATH_IMAGE_FOR_EDIT", component.getAnswer());
        editPhotoIntent.putExtra("ID_COMPONENT_IMAGE_FOR_EDIT", component.getField().getId());
        activity.startActivity(editPhotoIntent);
    }

    /**
     * Without overwrite, an existing file or a false createNewFile fails with fileSaveError. With
     * overwrite, an existing file is truncated and rewritten. Exceptions fail with their message,
     * the stream is closed in finally, and only success sets the path.
     */
    public WriteFileResult saveImage(byte[] bytes, String fileNameWithPath, boolean overwrite) {
        WriteFileResult writeFileResult = new WriteFileResult();
        File file = new File(fileNameWithPath);
        if (file.exists() && !overwrite) {
            writeFileResult.setSuccess(false);
            writeFileResult.setMessage(this.context.getResources().getString(R.string.fileSaveError));
            return writeFileResult;
        }
        FileOutputStream fileOutputStream = null;
        try {
            if (!file.createNewFile() && !overwrite) {
                writeFileResult.setSuccess(false);
                writeFileResult.setMessage(this.context.getResources().getString(R.string.fileSaveError));
            } else {
                fileOutputStream = new FileOutputStream(file);
                fileOutputStream.write(bytes);
                fileOutputStream.flush();
                writeFileResult.setSuccess(true);
                writeFileResult.setFileNameWithPath(fileNameWithPath);
            }
        } catch (Exception e) {
            writeFileResult.setSuccess(false);
            writeFileResult.setMessage(e.getMessage());
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return writeFileResult;
    }
}
