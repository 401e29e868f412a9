/*
 * Manages the stored history of media records linked to task activities, on top of the generic
 * CRUD service, and prepares captured or picked media before it is saved. Image input comes from a
 * camera result, a scanner result or a gallery uri. It is turned upright from its EXIF
 * orientation, may get a caption drawn in its top-left corner, is encoded as JPEG and is
 * size-checked, ending in a ReadBytesResult that holds either the bytes or a failure message.
 * Video input is transcoded or copied into the videos directory and size-checked. Creating an
 * activity photo record increments counters in the PhotoManager singleton, and deleting a photo
 * record that no media field created decrements one. A static list of photo records is shared by
 * all instances through its setter, getter and release method.
 */
package com.cyvavik.umovandroid.service;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ImageDecoder;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;

import androidx.exifinterface.media.ExifInterface;

import com.cyvavik.reatop.R;
import com.cyvavik.umovandroid.component.TTComponent;
import com.cyvavik.umovandroid.dao.MediaHistoricalDAO;
import com.cyvavik.umovandroid.imagegallery.MediaGallery;
import com.cyvavik.umovandroid.imagemanager.ImageManager;
import com.cyvavik.umovandroid.imagemanager.ImageManagerFactory;
import com.cyvavik.umovandroid.manager.PhotoManager;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.ActivityHistorical;
import com.cyvavik.umovandroid.model.DataResult;
import com.cyvavik.umovandroid.model.FeatureToggle;
import com.cyvavik.umovandroid.model.FieldHistorical;
import com.cyvavik.umovandroid.model.MediaHistorical;
import com.cyvavik.umovandroid.model.ReadBytesResult;
import com.cyvavik.umovandroid.model.TaskIdChange;
import com.cyvavik.umovandroid.util.ImageUtils;
import com.cyvavik.umovandroid.util.UMovUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * Each instance builds its own DAO and helper services from the given context; only
 * photosHistoricals is shared between instances.
 */
public class MediaHistoricalService extends CrudService<MediaHistorical> {

  /**
   * Static, so a list set through one instance is seen by every instance until
   * releasePhotosHistoricals sets it back to null.
   */
  private static List<MediaHistorical> photosHistoricals;
  private final MediaHistoricalDAO mediaHistoricalDAO;
  private final ImageService imageService;
  private final FeatureToggle featureToggle;
  private final UMovUtils umovUtils;
  /**
   * Created lazily by deleteMediaFileWithoutFieldHistorical the first time it gets a non-empty
   * list.
   */
  private FieldHistoricalService fieldHistoricalService;
  private AudioPlayerAndRecorderService audioPlayerAndRecorderService;

  public MediaHistoricalService(Context context) {
    super(new MediaHistoricalDAO(context));
    audioPlayerAndRecorderService = new AudioPlayerAndRecorderService(getContext());
    // The cast relies on getDAO returning the MediaHistoricalDAO passed to super above.
    mediaHistoricalDAO = (MediaHistoricalDAO) getDAO();
    imageService = new ImageService(context);
    // Its isEnableLoadAndCaptureBigImages flag chooses between full-size and resized image
    // handling in onPhotoTaken and onImagePickedFromGalery.
    featureToggle = new FeatureToggleService(context).getFeatureToggle();
    umovUtils = new UMovUtils(context);
  }

  /**
   * Maps the EXIF orientation tag to the matrix that turns the stored pixels upright. A null EXIF,
   * a missing tag (read as ORIENTATION_NORMAL) or an unknown value leaves the identity matrix,
   * which callers test to skip any transform.
   */
  private Matrix getMatrixFromExif(ExifInterface exifInterface) {
    int orientation;
    Matrix matrix = new Matrix();
    if (exifInterface != null) {
      orientation =
          exifInterface.getAttributeInt(
              ExifInterface.TAG_ORIENTATION,
              ExifInterface.ORIENTATION_NORMAL);
      switch (orientation) {
        case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
          matrix.setScale(-1, 1);
          break;
        case ExifInterface.ORIENTATION_ROTATE_180:
          matrix.setRotate(180);
          break;
        case ExifInterface.ORIENTATION_FLIP_VERTICAL: {
          matrix.setRotate(180);
          // postScale applies the mirror after the rotation: a 180 degree turn maps (x, y) to (-x,
          // -y), and the mirror then gives (x, -y), which is a vertical flip.
          matrix.postScale(-1, 1);
          break;
        }
        case ExifInterface.ORIENTATION_TRANSPOSE: {
          matrix.setRotate(90);
          // A 90 degree turn followed by a horizontal mirror maps (x, y) to (y, x), so width and
          // height trade places in the result.
          matrix.postScale(-1, 1);
          break;
        }
        case ExifInterface.ORIENTATION_ROTATE_90:
          matrix.setRotate(90);
          break;
        case ExifInterface.ORIENTATION_TRANSVERSE: {
          matrix.setRotate(-90);
          // A -90 degree turn followed by the mirror maps (x, y) to (-y, -x), a flip across the
          // other diagonal.
          matrix.postScale(-1, 1);
          break;
        }
        case ExifInterface.ORIENTATION_ROTATE_270:
          // -90 degrees is the same turn as 270 degrees clockwise, the inverse of the turn used
          // for ROTATE_90.
          matrix.setRotate(-90);
          break;
        default:
          break;
      }
    }
    return matrix;
  }

  /**
   * Gives the width of the widest wrapped line, so the caption background fits the text instead of
   * the whole wrap width. A layout with no lines gives 0.
   */
  private float getMaxLineWidthOfStaticLayout(StaticLayout staticLayout) {
    float maxLineWidth = 0;
    float currentLineWidth;
    for (int i = 0; i < staticLayout.getLineCount(); i++) {
      currentLineWidth = staticLayout.getLineWidth(i);
      if (currentLineWidth > maxLineWidth) {
        maxLineWidth = currentLineWidth;
      }
    }
    return maxLineWidth;
  }

  /**
   * Reads the image the scanner app left at the uri in the "scannedResult" extra and re-encodes it
   * as JPEG at quality 100. Any exception, such as missing extras or a decode error, becomes a
   * failure carrying the exception message.
   */
  private ReadBytesResult getResultFromScanApp(Intent data, ContentResolver contentResolver) {
    ReadBytesResult readBytesResult = new ReadBytesResult();
    Bitmap bitmap = null;
    Uri uri = null;

    ByteArrayOutputStream stream = null;

    try {
      uri = data.getExtras().getParcelable("scannedResult");
      // Both branches decode the full image. No EXIF correction, caption or size check is applied
      // on this path.
      if (UMovUtils.isAndroid10OrHigherVersion()) {
        bitmap = ImageDecoder.decodeBitmap(ImageDecoder.createSource(contentResolver, uri));
      } else {
        bitmap = MediaStore.Images.Media.getBitmap(contentResolver, uri);
      }
      stream = new ByteArrayOutputStream();
      bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
      readBytesResult.setData(stream.toByteArray());
      readBytesResult.setSuccess(true);
    } catch (Exception e) {
      readBytesResult.setSuccess(false);
      readBytesResult.setMessage(e.getMessage());
      e.printStackTrace();
    } finally {
      // The cleanup runs on success and failure alike. The bitmap can be recycled because its
      // bytes are already in the result, and the scanned entry is deleted from the content
      // resolver once read. Each step catches its own exception, so a failed close still lets the
      // delete run.
      if (bitmap != null) {
        bitmap.recycle();
      }

      if (stream != null) {
        try {
          stream.close();
        } catch (Exception e) {
          e.printStackTrace();
        }
      }

      if (uri != null) {
        try {
          contentResolver.delete(uri, null, null);
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }

    return readBytesResult;
  }

  /**
   * Non-empty data becomes a success carrying that data. Null or zero-length data becomes a
   * failure with the invalidMediaByteArray message.
   */
  private void verifyIfHasMediaData(byte[] mediaData, ReadBytesResult readBytesResult) {
    if (mediaData != null && mediaData.length > 0) {
      readBytesResult.setSuccess(true);
      readBytesResult.setData(mediaData);
    } else {
      readBytesResult.setSuccess(false);
      readBytesResult
          .setMessage(getContext().getResources().getString(R.string.invalidMediaByteArray));
    }
  }

  /**
   * Decodes the bytes as a large or reduced bitmap, as ImageUtils decides from the flag. The
   * bitmap is turned upright when the EXIF matrix is not identity and is then re-encoded as JPEG.
   * The bitmap last held in imageBitmap is recycled in finally even if encoding throws; exceptions
   * still reach the caller.
   */
  public byte[] applyTransformOnImageDataFromExif(byte[] data, ExifInterface exifInterface,
      boolean isToCreateAnBigBitmap) {
    Bitmap imageBitmap = null;
    byte[] resultData = null;
    Matrix matrix = getMatrixFromExif(exifInterface);
    try {
      imageBitmap = ImageUtils.createBitmapFromBytes(getContext(), data, isToCreateAnBigBitmap);
      // applyTransformOnImageFromExif repeats this identity check, so this one only saves the call
      // for upright images.
      if (!matrix.isIdentity()) {
        imageBitmap = applyTransformOnImageFromExif(imageBitmap, exifInterface);
      }
      resultData = ImageUtils.convertBitmapToJpeg(getContext(), imageBitmap);
    } finally {
      if (imageBitmap != null) {
        imageBitmap.recycle();
      }
    }
    return resultData;
  }

  /**
   * Returns the same bitmap when the matrix is identity, otherwise a new filtered bitmap drawn
   * through the matrix. For example, a 4000x3000 bitmap tagged ROTATE_90 comes back as 3000x4000.
   * The input bitmap is not recycled here.
   */
  public Bitmap applyTransformOnImageFromExif(Bitmap imageBitmap, ExifInterface exifInterface) {
    Matrix matrix = getMatrixFromExif(exifInterface);
    if (matrix.isIdentity()) {
      return imageBitmap;
    } else {
      return Bitmap.createBitmap(
          imageBitmap,
          0,
          0,
          imageBitmap.getWidth(),
          imageBitmap.getHeight(),
          matrix,
          true);
    }
  }

  /**
   * Applies each id change through the DAO in list order. Each step combines the running result
   * with the new one using the two-argument DataResult constructor, starting from a success with
   * an empty message. An empty list returns that starting success.
   */
  public DataResult<MediaHistorical> changeTaskIds(List<TaskIdChange> taskIdChanges) {
    DataResult<MediaHistorical> dataResult =
        new DataResult<>(true, "", null);
    for (TaskIdChange taskIdChange : taskIdChanges) {
      DataResult<MediaHistorical> innerResult =
          mediaHistoricalDAO
              .replaceTaskIdWithCentralId(taskIdChange.getCurrentId(), taskIdChange.getNewId());
      dataResult = new DataResult<>(dataResult, innerResult);
    }
    return dataResult;
  }

  /**
   * Records the activity's audio file as media type 1 with number 1. The path is the one
   * AudioPlayerAndRecorderService derives from the activity identifier; the file itself is not
   * checked here.
   */
  public void createMediaAudioHistoricalForActivityTask(long taskId, long activityId,
      ActivityHistorical activityHistorical) {
    MediaHistorical mediaHistorical = new MediaHistorical();
    mediaHistorical
        .setFileNameWithPath(audioPlayerAndRecorderService
            .getAudioFileNameWithPath(activityHistorical.getIdentifier()));
    mediaHistorical.setTaskId(taskId);
    mediaHistorical.setActivityId(activityId);
    mediaHistorical.setActivityHistoricalId(activityHistorical.getId());
    mediaHistorical.setMediaNumber(1);
    mediaHistorical.setIdentifier(activityHistorical.getIdentifier());

    mediaHistorical.setMediaType(1);
    create(mediaHistorical);
  }

  /**
   * Records the file stored as a media field's answer and returns the id read back after create,
   * so create must set it on the object. The media-field flag tells delete to leave the photo
   * counter alone, and -1 is stored as the media number.
   */
  public long createMediaHistoricalForSectionField(TTComponent component,
      long taskId,
      long activityId,
      ActivityHistorical activityHistorical,
      String imageIdentifier) {
    MediaHistorical mediaHistorical = new MediaHistorical();
    mediaHistorical.setMediaByMediaField(true);
    mediaHistorical.setActivityId(activityId);
    mediaHistorical.setTaskId(taskId);
    mediaHistorical.setActivityHistoricalId(activityHistorical.getId());
    mediaHistorical.setMediaNumber(-1);
    mediaHistorical.setIdentifier(imageIdentifier);
    mediaHistorical.setFileNameWithPath(component.getAnswer());
    String fieldType = component.getSectionField().getFieldType();
    switch (fieldType) {
      case "I":
        mediaHistorical.setMediaType(0);
        break;
      case "AR":
        mediaHistorical.setMediaType(1);
        break;
      case "VD":
        mediaHistorical.setMediaType(3);
        break;
      case "DC":
        mediaHistorical.setMediaType(2);
        break;
      default:
        break;
    }
    create(mediaHistorical);
    return mediaHistorical.getId();
  }

  /**
   * Records an activity photo as media type 0. Before create, the PhotoManager photo counter and
   * photo number are incremented and the given photoNumber is stored there.
   */
  public void createMediaImageHistoricalForActivityTask(long taskId, long activityId,
      ActivityHistorical activityHistorical, String imageNameWithFullPath, int photoNumber) {
    MediaHistorical mediaHistorical = new MediaHistorical();
    mediaHistorical.setFileNameWithPath(imageNameWithFullPath);
    mediaHistorical.setTaskId(taskId);
    mediaHistorical.setActivityId(activityId);
    mediaHistorical.setActivityHistoricalId(activityHistorical.getId());
    mediaHistorical.setMediaNumber(photoNumber);
    mediaHistorical.setIdentifier(activityHistorical.getIdentifier());

    mediaHistorical.setMediaType(0);
    PhotoManager.getInstance(getContext()).incrementPhotoCounter();
    PhotoManager.getInstance(getContext()).incrementPhotoNumber();
    PhotoManager.getInstance(getContext()).putPhotoNumber(mediaHistorical.getMediaNumber());
    create(mediaHistorical);
  }

  /**
   * The media file is removed from storage before the row is deleted. The photo counter is
   * decremented only for type 0 records that no media field created, matching the records whose
   * creation incremented it.
   */
  @Override
  public DataResult<MediaHistorical> delete(MediaHistorical mediaHistorical) {
    umovUtils.deleteFile(mediaHistorical.getFileNameWithPath());
    if (mediaHistorical.getMediaType() == 0
        && !mediaHistorical.isMediaByMediaField()) {
      PhotoManager.getInstance(getContext()).decrementPhotoCounter();
    }
    return super.delete(mediaHistorical);
  }

  public DataResult<MediaHistorical> deleteAudioByActivityTaskOnStartCancelOrSuspendActivityTask(
      ActivityHistorical activityHistorical) {
    return mediaHistoricalDAO
        .deleteAudioByActivityTaskOnStartCancelOrSuspendActivityTask(activityHistorical);
  }

  /**
   * Deletes through the DAO by the activity record's id; this method does not touch the
   * PhotoManager counter.
   */
  public DataResult<MediaHistorical> deleteByActivityHistorical(
      ActivityHistorical activityHistorical) {
    return mediaHistoricalDAO.deleteByActivityHistoricalId(activityHistorical.getId());
  }

  /**
   * Removes only the rows, leaving media files on storage, and returns the DAO's boolean outcome.
   */
  public boolean deleteByActivityHistoricalWithoutRemoveMediaFilesOnStorage(
      long idActivityHistorical) {
    return mediaHistoricalDAO
        .deleteByActivityHistoricalWithoutRemoveMediaFilesOnStorage(idActivityHistorical);
  }

  /**
   * Deletes the answer file of each media component that has no current field history for the
   * current item, so a captured file that was never saved as an answer does not stay on storage. A
   * null or empty list does nothing. Components with an empty answer or a non-media type are
   * skipped.
   */
  public void deleteMediaFileWithoutFieldHistorical(List<TTComponent> mediaTTComponents, TaskExecutionManager taskExecutionManager) {
    if( mediaTTComponents != null &&  !mediaTTComponents.isEmpty() ){
      
      if( fieldHistoricalService == null ){
        fieldHistoricalService = new FieldHistoricalService(getContext());
      }
      FieldHistorical fieldHistorical;
      for( TTComponent component : mediaTTComponents ){
        if( !TextUtils.isEmpty(component.getAnswer()) && component.isMediaType() ){
          // The lookup uses the field's section, the current item, the field id and the item's
          // grouping duplicate id. A null result means no field record exists for this field, and
          // only then is the file deleted.
          fieldHistorical =  fieldHistoricalService.retrieveCurrentFieldHistorical(component.getSectionField().getSectionId(),
                  taskExecutionManager.getCurrentItem().getId(), component.getSectionField().getId(),
                  taskExecutionManager.getCurrentItem().getGroupingDuplicateItemId(), taskExecutionManager);
          
          if( fieldHistorical == null ){
            umovUtils.deleteFile(component.getAnswer());
          }
        }
      }
    }
  }

  /**
   * Returns the shared static list as stored. It is null before setPhotosHistoricals is called or
   * after releasePhotosHistoricals.
   */
  public List<MediaHistorical> getPhotosHistoricals() {
    return photosHistoricals;
  }

  public int getTotalMediasFromActivityHistorical(long idActivityHistorical) {
    return mediaHistoricalDAO.getTotalMediasFromActivityHistorical(idActivityHistorical);
  }

  /**
   * Reads the bytes and the EXIF data at the picked uri and turns the image upright, decoding at
   * large size when the toggle allows. It then draws the caption and rejects data over the photo
   * size limit before the empty-data check. Any exception becomes a failure carrying its message.
   */
  public ReadBytesResult onImagePickedFromGalery(Activity activity, Intent data, String text) {
    ReadBytesResult readBytesResult = new ReadBytesResult();
    try {
      MediaGallery mediaGallery = new MediaGallery(activity);
      byte[] imageDataFromGallery = mediaGallery.getMediaFromGallery(data.getData());
      ExifInterface exifInterfaceOfImageFromGallery =
          mediaGallery.getExifInterfaceOfImageFromGallery(data.getData());
      imageDataFromGallery =
          applyTransformOnImageDataFromExif(imageDataFromGallery, exifInterfaceOfImageFromGallery,
              featureToggle.isEnableLoadAndCaptureBigImages());
      imageDataFromGallery = writeTextOverImageData(text, imageDataFromGallery);
      // The limit is checked against the final JPEG length, after the caption has been drawn and
      // the image re-encoded.
      if (umovUtils.photoExceedsSize(imageDataFromGallery.length)) {
        readBytesResult.setSuccess(false);
        readBytesResult.setMessage(getContext().getString(R.string.mediaExceedsSize));
      } else {
        verifyIfHasMediaData(imageDataFromGallery, readBytesResult);
      }
    } catch (Exception e) {
      readBytesResult.setSuccess(false);
      readBytesResult.setMessage(e.getMessage());
    }
    return readBytesResult;
  }

  /**
   * Scanner results go straight to getResultFromScanApp. Otherwise an ImageManager is created from
   * the result uri, which stays null when there is no intent. With the big-image toggle on, the
   * original file is transformed and captioned as bytes. With it off, a resized bitmap is
   * transformed, captioned and then encoded.
   */
  public ReadBytesResult onPhotoTaken(Intent data, String text, boolean fromScanner,
      ContentResolver contentResolver) {
    ImageManager imageManager = null;
    ReadBytesResult readBytesResult = new ReadBytesResult();
    Bitmap bitmapResized = null;
    String imagePath = null;
    try {
      Uri uriImageManager = null;
      if (fromScanner) {
        // The return still runs finally, but imageManager and bitmapResized are null there, so
        // nothing is cleaned up on the scanner path.
        return getResultFromScanApp(data, contentResolver);
      }

      if (data != null) {
        uriImageManager = data.getData();
      }
  
      ImageManagerFactory imageFactory = new ImageManagerFactory(getContext());
      imageManager = imageFactory.createImageManager(uriImageManager);

      byte[] imageByteOriginal;
      if (featureToggle.isEnableLoadAndCaptureBigImages()) {
        imageByteOriginal = imageManager.loadOriginalPhotoFile();
        imageByteOriginal = applyTransformOnImageDataFromExif(imageByteOriginal, imageManager.getExifInterface(), true);
        imageByteOriginal = writeTextOverImageData(text, imageByteOriginal);
      } else {
        bitmapResized = imageManager.loadResizedImagePhotoFile();
        bitmapResized = applyTransformOnImageFromExif(bitmapResized, imageManager.getExifInterface());
        // writeTextOverImage may return a new mutable copy when the decoded bitmap is immutable.
        bitmapResized = writeTextOverImage(text, bitmapResized);
        imageByteOriginal = ImageUtils.convertBitmapToJpeg(getContext(), bitmapResized);
      }
      // The path is kept for finally, which hands it back to the manager before the temporary file
      // is deleted. If an exception is thrown before this line, finally sets a null path instead.
      imagePath = imageManager.getImagePath();

      if (umovUtils.photoExceedsSize(imageByteOriginal.length)) {
        readBytesResult.setSuccess(false);
        readBytesResult.setMessage(getContext().getString(R.string.mediaExceedsSize));
      } else {
        verifyIfHasMediaData(imageByteOriginal, readBytesResult);
      }
    } catch (Exception e) {
      readBytesResult.setSuccess(false);
      readBytesResult.setMessage(e.getMessage());
    } finally {
      // Runs on success and failure alike. The temporary capture file is removed, and the bitmap
      // last held in bitmapResized is recycled once its JPEG bytes are in the result.
      if( imageManager  != null ) {
        imageManager.setImagePath(imagePath);
        imageManager.deleteTempImageFile();
      }
      if (bitmapResized != null) {
        bitmapResized.recycle();
      }
    }
    return readBytesResult;
  }

  /**
   * Resolves the picked uri to a file path and compresses the video with SiliCompressor into the
   * videos directory. The compressed file's path is returned as a success. A file over the video
   * size limit is deleted and a size failure is returned instead. Any exception becomes a failure
   * carrying its message.
   */
  public ReadBytesResult onVideoPickedFromGalery(Activity activity, Intent data) {
    ReadBytesResult readBytesResult = new ReadBytesResult();
    File file = null;
    try {
      MediaGallery mediaGallery = new MediaGallery(activity);
      String imagePath = mediaGallery.getMediaPathFromUri(data.getData());
      String outputFile =
          new VideoService(getContext()).getVideosDirectoryPath();
      // compressVideo returns the path of the file it wrote. The picked source file is left
      // untouched here.
      String videoPathAfterTranscode = com.iceteck.silicompressorr.SiliCompressor.with(getContext()).compressVideo(imagePath, outputFile);
      file = new File(videoPathAfterTranscode);
      if (umovUtils.videoExceedsSize(file.length())) {
        file.delete();
        readBytesResult.setSuccess(false);
        readBytesResult.setMessage(getContext().getString(R.string.mediaExceedsSize));
      } else {
        readBytesResult.setSuccess(true);
        readBytesResult.setFilePath(videoPathAfterTranscode);
      }
    } catch (Exception e) {
      readBytesResult.setSuccess(false);
      readBytesResult.setMessage(e.getMessage());
    }
    return readBytesResult;
  }

  /**
   * The video the camera app recorded, at the uri of its result, is copied into the videos
   * directory. A result without a uri fails without a message; a copy over the video size limit is
   * deleted and a failure is returned.
   */
  public ReadBytesResult onVideoRecorded(Intent data, ContentResolver contentResolver) {
    ReadBytesResult readBytesResult = new ReadBytesResult();
    if (data == null || data.getData() == null) {
      readBytesResult.setSuccess(false);
      return readBytesResult;
    }
    File file = new File(new VideoService(getContext()).getVideosDirectoryPath(),
        "VIDEO_" + System.currentTimeMillis() + ".mp4");
    // try-with-resources closes both streams before the size check, so file.length() reads the
    // complete copy.
    try (InputStream in = contentResolver.openInputStream(data.getData());
        OutputStream out = new FileOutputStream(file)) {
      // Copies in 8192-byte chunks and writes only the count read each time, so a final partial
      // chunk is not padded.
      byte[] buffer = new byte[8192];
      int read;
      while ((read = in.read(buffer)) != -1) {
        out.write(buffer, 0, read);
      }
    } catch (Exception e) {
      // The partly written copy is deleted before the failure is returned.
      file.delete();
      readBytesResult.setSuccess(false);
      readBytesResult.setMessage(e.getMessage());
      return readBytesResult;
    }
    if (umovUtils.videoExceedsSize(file.length())) {
      file.delete();
      readBytesResult.setSuccess(false);
      readBytesResult.setMessage(getContext().getString(R.string.mediaExceedsSize));
    } else {
      readBytesResult.setSuccess(true);
      readBytesResult.setFilePath(file.getAbsolutePath());
    }
    return readBytesResult;
  }

  /**
   * Clears the static list for every instance.
   */
  public void releasePhotosHistoricals() {
    photosHistoricals = null;
  }

  public DataResult<MediaHistorical> retrieveActivityTaskImagesByTaskIdAndActivityTask(
      long taskId, long activityId) {
    return mediaHistoricalDAO.retrieveActivityTaskImagesByTaskIdAndActivityTask(taskId, activityId);
  }

  public DataResult<MediaHistorical> retrieveByActivityHistorical(long activityHistoricalId) {
    return mediaHistoricalDAO.retrieveByActivityHistorical(activityHistoricalId);
  }

  /**
   * Returns the first row of the DAO query; if the query result is empty, get(0) throws.
   */
  public MediaHistorical retrieveById(Long id) {
    return mediaHistoricalDAO.retrieveById(id).getQueryResult().get(0);
  }

  /**
   * Replaces the static list for all instances.
   */
  public void setPhotosHistoricals(
      List<MediaHistorical> photosHistoricals) {
    MediaHistoricalService.photosHistoricals = photosHistoricals;
  }

  /**
   * Links every stored media record to an activity history. For each record, the first activity
   * history found for its task and activity ids is written back and saved. Records with no match
   * keep their current id. Each record costs one query.
   */
  public void updateActivityHistoricalIds() {
    ActivityHistoricalService activityHistoricalService =
        new ActivityHistoricalService(getContext());
    DataResult<MediaHistorical> mediaHistoricalDataResult = mediaHistoricalDAO.retrieveAll();
    for (MediaHistorical mediaHistorical : mediaHistoricalDataResult.getQueryResult()) {
      List<ActivityHistorical> result =
          activityHistoricalService
              .retrieveByTaskAndActivityTask(mediaHistorical.getTaskId(),
                  mediaHistorical.getActivityId()).getQueryResult();
      if (result.size() > 0) {
        mediaHistorical.setActivityHistoricalId(result.get(0).getId());
        update(mediaHistorical);
      }
    }
  }

  /**
   * Draws the text wrapped in the top-left corner and returns the layout height in pixels. It
   * returns 0 when the text is empty or the canvas has no size. Sizes scale with the canvas: the
   * margin is 2% of the width, the padding is half the margin and the text size is 3% of the
   * longer side. For a 4000x3000 canvas this gives a margin of 80, a padding of 40, a text size of
   * 120 and a wrap width of 3840.
   */
  public int writeTextOverCanvas(String text,
      Canvas canvas,
      int textColor,
      boolean drawTextBackground) {
    int textHeight = 0;
    if (!TextUtils.isEmpty(text)
        && canvas.getWidth() > 0
        && canvas.getHeight() > 0) {
      float marginProportion = 0.02f;

      int margin = (int) (canvas.getWidth() * marginProportion);
      int padding = margin / 2;

      float textSizeProportion = 0.03f;
      float maxSize;

      if (canvas.getHeight() > canvas.getWidth()) {
        maxSize = textSizeProportion * canvas.getHeight();
      } else {
        maxSize = textSizeProportion * canvas.getWidth();
      }

      int textColorToDraw = textColor;

      TextPaint textPaint = new TextPaint();
      textPaint.setColor(textColorToDraw);
      textPaint.setTextSize(maxSize);
      textPaint.setTypeface(Typeface.create("sans-serif-condensed", Typeface.NORMAL));

      Paint paint = new Paint();
      // Translucent black, alpha 120 of 255, used for the box behind the text.
      paint.setARGB(120, 0, 0, 0);

      // A spacing multiplier of 1 and extra spacing of 0 keep normal line spacing. Lines wrap at
      // the width left inside both margins.
      StaticLayout sl = new StaticLayout(text, textPaint, canvas.getWidth() - (margin * 2),
          Layout.Alignment.ALIGN_NORMAL, 1, 0, false);

      float maxLineWidthOfStaticLayout = getMaxLineWidthOfStaticLayout(sl);

      // save and restore around the translate leave the caller's canvas transform unchanged after
      // drawing.
      canvas.save();
      canvas.translate(margin, margin);
      if (drawTextBackground) {
        // The box uses the translated coordinates, so it starts padding pixels above and left of
        // the text and is as wide as the widest line.
        canvas.drawRect(-padding, -padding,
            maxLineWidthOfStaticLayout + padding, sl.getHeight() + padding,
            paint);
      }
      sl.draw(canvas);
      textHeight = sl.getHeight();
      canvas.restore();
    }

    return textHeight;
  }

  /**
   * Draws the caption in white over the background box. A mutable bitmap is drawn on in place and
   * returned. An immutable one is first copied to a new ARGB_8888 bitmap, which is returned while
   * the input stays unchanged. Empty text or a null or zero-size bitmap returns the input as it
   * is.
   */
  public Bitmap writeTextOverImage(String text, Bitmap imageBitmap) {
    if (!TextUtils.isEmpty(text)
        && imageBitmap != null
        && imageBitmap.getWidth() > 0
        && imageBitmap.getHeight() > 0) {
      Canvas c;
      if (imageBitmap.isMutable()) {
        c = new Canvas(imageBitmap);
      } else {
        Bitmap bitmapResult = Bitmap.createBitmap(imageBitmap.getWidth(),
            imageBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        c = new Canvas(bitmapResult);
        c.drawBitmap(imageBitmap, 0F, 0F, null);
        imageBitmap = bitmapResult;
      }

      writeTextOverCanvas(text, c, Color.WHITE, true);
    }
    return imageBitmap;
  }

  /**
   * Decodes the bytes, captions the image and re-encodes it as JPEG. With empty text or null data,
   * the input bytes are returned without being re-encoded.
   */
  public byte[] writeTextOverImageData(String text, byte[] imageData) {
    if( !TextUtils.isEmpty(text) && imageData != null ){
      Bitmap imageBitmap =
          BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
      Bitmap bitmapWithText = writeTextOverImage(text, imageBitmap);
      imageBitmap.recycle();
      imageData = ImageUtils.convertBitmapToJpeg(getContext(), bitmapWithText);
      bitmapWithText.recycle();
    }

    return imageData;
  }
}
