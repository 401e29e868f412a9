/*
 * Builds an image field with a main photo or draw button, an optional gallery button, a delete
 * button and a download progress bar with a retry icon. createView looks up and wires these views,
 * then updatePhotoButton posts to the main thread to show either the saved image decoded from the
 * answer path or a placeholder icon with localized text. When an expression value carries a
 * description starting with "http" and the field has no answer yet, doImageDownload fetches the
 * bytes on a worker thread, saves them through ImageService, stores the saved path as the answer,
 * and restoreDefaultViewState posts the UI reset back to the main looper. The worker thread, the
 * retry click and updatePhotoButton share downloadState and downloadUrl.
 */
package com.cyvavik.umovandroid.component;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvavik.reatop.R;
import com.cyvavik.umovandroid.ActionDeleteFileFromSectionField;
import com.cyvavik.umovandroid.UMovApplication;
import com.cyvavik.umovandroid.action.ActionTTImagePhotoOrDrawButton;
import com.cyvavik.umovandroid.imagemanager.ImageManager;
import com.cyvavik.umovandroid.lib.expressions.operand.ExpressionValue;
import com.cyvavik.umovandroid.lib.expressions.operand.field.FieldManipulationException;
import com.cyvavik.umovandroid.lib.theme.CustomTheme;
import com.cyvavik.umovandroid.lib.vo.SimpleModel;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.Field;
import com.cyvavik.umovandroid.model.ReadBytesResult;
import com.cyvavik.umovandroid.model.WriteFileResult;
import com.cyvavik.umovandroid.service.CustomThemeService;
import com.cyvavik.umovandroid.service.ImageService;
import com.cyvavik.umovandroid.service.LanguageService;
import com.cyvavik.umovandroid.service.MarshmallowOrHigherVersionDangerousPermissionsService;
import com.cyvavik.umovandroid.sync.HttpConnector;
import com.cyvavik.umovandroid.sync.HttpConnectorResult;
import com.cyvavik.umovandroid.view.lib.FieldsPagesManager;

import de.hdodenhof.circleimageview.CircleImageView;

public class TTImageNew extends TTImage {

    /**
     * Set in createView and used by the click actions, the permission runnable and the language
     * lookups, so createView must run before any of them.
     */
    private Activity currentActivity;

    private CircleImageView deleteButton;

    private RelativeLayout galleryContainer;

    private TextView galleryTextView, photoDrawTextView;

    private ProgressBar downloadProgressBar;

    private ImageButton galleryButton2;

    // 0 = idle/done, 1 = downloading, 2 = download failed
    private int downloadState;

    private ImageView downloadRetryImage;

    /**
     * Last URL passed to doImageDownload, or remembered without downloading when an answer already
     * existed; the retry icon downloads it again.
     */
    private String downloadUrl;

    public TTImageNew(Field field, boolean fieldMustAutoFocus, TaskExecutionManager taskExecutionManager){

        super(field, R.layout.ttimage_new, fieldMustAutoFocus, taskExecutionManager);

    }

    @Override
    public View createView(Activity activity, boolean fieldMustAutoFocus) {

        this.currentActivity = activity;

        CustomTheme customTheme = new CustomThemeService(activity).getCustomTheme();

        View view = null;

        // The bare layout also gets zero horizontal padding and a bottom padding of 10 pixels.
        if(withoutLabelAndTip){

            view = super.createViewWithoutLabelAndTip(activity);
            view.setPadding(0, view.getPaddingTop(), 0, 10);
        }
        else {

            view = super.createView(activity);
        }

        // The view lookups below run only when the superclass actually built the component view.
        if(isComponentViewCreated()){

            mainButton = view.findViewById(R.id.ttImage);
            mainButton.setOnClickListener(this);
            mainButton.setEnabled(field.isEditable());
            mainButton.setFocusable(field.isEditable());

            galleryButton2 = view.findViewById(R.id.ttGalleryButton);
            galleryButton2.setOnClickListener(this);
            galleryButton2.setEnabled(field.isEditable());
            galleryButton2.setFocusable(field.isEditable());

            photoDrawTextView = (TextView) view.findViewById(R.id.ttPhotoDrawTextView);

            galleryTextView = (TextView)view.findViewById(R.id.ttGaleryTextView);

            galleryContainer = (RelativeLayout)view.findViewById(R.id.ttGalleryContainer);

            deleteButton = view.findViewById(R.id.deleteImage);

            // The delete button is tinted with the theme's primary color on both its background
            // and its border so it matches the other components.
            deleteButton.getBackground().setColorFilter(customTheme.getComponentsPrimaryColor(), PorterDuff.Mode.SRC);

            deleteButton.setBorderColor(customTheme.getComponentsPrimaryColor());

            deleteButton.setOnClickListener(this);

            // This sets the first visibility of the gallery container; updatePhotoButton checks
            // input method 4 again each time it runs.
            if(getSectionField().getInputMethod() == 4){

                galleryContainer.setVisibility(View.VISIBLE);
            }
            else {

                galleryContainer.setVisibility(View.GONE);
            }

            downloadProgressBar = view.findViewById(R.id.downloadImageProgressBar);

            downloadRetryImage = view.findViewById(R.id.downloadImageRetry);

            // Retry reuses the stored downloadUrl, so it needs an earlier doImageDownload call or
            // expression value to have set it.
            downloadRetryImage.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    doImageDownload(downloadUrl);
                }
            });

            setFocus(mainButton, fieldMustAutoFocus);

            updatePhotoButton();
        }

        return view;
    }

    @Override
    public Runnable getComponentRunnableToExecuteAfterAllowAndroidPermission() {

        // The action runs with mode 0, while the gallery button passes 1; onClick also calls this
        // runnable directly whenever no permission check is needed.
        Runnable runnable = (new Runnable() {
            @Override
            public void run() {

                new ActionTTImagePhotoOrDrawButton(currentActivity, TTImageNew.this, withoutLabelAndTip, 0).execute();
            }
        });

        return  runnable;
    }
    @Override
    public void onClick(View view) {

        // For both the main and the gallery button, a click does nothing when
        // isAvailableSpaceInSDCard reports no room.
        switch (view.getId()){

            case R.id.ttImage:

                if(this.isAvailableSpaceInSDCard()){

                    // Input method 3 runs the action directly; otherwise, with no answer yet, the
                    // last gallery media id is recorded and the camera permission is checked
                    // first.
                    if(getSectionField().getInputMethod() == 3){

                        getComponentRunnableToExecuteAfterAllowAndroidPermission().run();
                    }
                    else if( TextUtils.isEmpty(getAnswer())) {

                        new ImageService(currentActivity).setLastMediaIdFromMediaGalleryOnFieldsScreen(currentActivity);

                        MarshmallowOrHigherVersionDangerousPermissionsService permissionsService = new MarshmallowOrHigherVersionDangerousPermissionsService(currentActivity);

                        // When the check returns false, nothing runs from this click.
                        if(  permissionsService.verifyCameraPermissions(getSectionField().getOrderIndex()) ){

                            getComponentRunnableToExecuteAfterAllowAndroidPermission().run();
                        }
                    }
                    else {

                        getComponentRunnableToExecuteAfterAllowAndroidPermission().run();
                    }
                }

                break;
            case R.id.ttGalleryButton:

                if(this.isAvailableSpaceInSDCard()){

                    new ActionTTImagePhotoOrDrawButton(currentActivity, this, withoutLabelAndTip, 1).execute();
                }

                break;
            case R.id.deleteImage:

                new ActionDeleteFileFromSectionField(currentActivity, this).execute();

                break;
        }
    }

    private void doImageDownload(final String imageUrl){

        // The URL is stored before the thread starts so that the retry icon works even if this
        // download fails.
        downloadUrl = imageUrl;

        // Both buttons are disabled while downloading, so the user cannot start a capture that
        // would race with the saved download.
        if(isComponentViewCreated()) {

            mainButton.setEnabled(false);
            galleryButton2.setEnabled(false);
            downloadProgressBar.setVisibility(View.VISIBLE);
            downloadRetryImage.setVisibility(View.GONE);
        }

        // The network call and the file write run off the main thread, because Android does not
        // allow network I/O on the UI thread.
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {

                // State 1 is set inside the worker, so an updatePhotoButton that runs during the
                // download shows the progress bar.
                downloadState = 1;

                Context context = UMovApplication.getInstance().getApplicationContext();

                HttpConnector httpConnector = new HttpConnector(context);

                HttpConnectorResult httpConnectorResult = httpConnector.connectAndGetResponseAsByteArray(imageUrl);

                if(httpConnectorResult.isSuccess()){

                    ReadBytesResult readBytesResult = new ReadBytesResult();

                    readBytesResult.setSuccess(true);

                    readBytesResult.setData(httpConnectorResult.getReceivedDataByteArrayFormat());

                    ImageService fileService = new ImageService(context);

                    // The downloaded bytes are saved as this section field's image, keyed by its
                    // id.
                    WriteFileResult writeFileResult = fileService.saveSectionFieldImage(readBytesResult.getData(), getSectionField().getId());

                    if(writeFileResult.isSuccess()){

                        try{

                            // The saved path becomes the answer, and FieldsPagesManager is then
                            // notified of the change; any exception from either call is printed
                            // and the flow continues.
                            setAnswer(writeFileResult.getFileNameWithPath());
                            FieldsPagesManager.getInstance().onValueChangedByExpressionValue();
                        }
                        catch (Exception e){

                            e.printStackTrace();
                        }
                    }

                    // State 0 follows every successful HTTP response, whatever the outcome of the
                    // file write.
                    downloadState = 0;
                }
                else {

                    downloadState = 2;
                }
                // This runs on both outcomes, so the progress bar always goes away.
                restoreDefaultViewState();
            }
        });

        t.start();
    }

    /**
     * Called from the worker thread, so view changes are posted to the main looper; buttons return
     * to the field's editable flag and the retry icon appears only for state 2.
     */
    private void restoreDefaultViewState(){

        if(isComponentViewCreated()) {

            Handler handler = new Handler(Looper.getMainLooper());

            handler.post(new Runnable(){
                public void run(){

                    downloadProgressBar.setVisibility(View.GONE);
                    mainButton.setEnabled(field.isEditable());
                    galleryButton2.setEnabled(field.isEditable());

                    if(downloadState == 2){

                        downloadRetryImage.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    /**
     * Reads the first element of the value's list as a SimpleModel and returns its description if
     * it begins with "http", which also covers "https"; a description such as "photo.jpg" gives
     * null, and an empty list, a wrong element type or a null description lands in the catch and
     * gives null.
     */
    private String getDownloadImageUrl(ExpressionValue expressionValue){

        try{

            if(((SimpleModel)expressionValue.toList().get(0)).getDescription().startsWith("http")){

                return  ((SimpleModel)expressionValue.toList().get(0)).getDescription();
            }
        }
        catch (Exception e){

            e.printStackTrace();
        }

        return null;
    }

    @Override
    public void setExpressionValueForEachFieldType(ExpressionValue expressionValue) throws FieldManipulationException {

        // An empty value clears the answer together with the inherited answerValue and overlay
        // text.
        if(TextUtils.isEmpty(expressionValue.toString())){

            setAnswer(null);

            answerValue = "";
            textToDrawOverImage = "";
        }
        else {

            String downloadUrl = getDownloadImageUrl(expressionValue);

            // A non-URL value is not saved as an answer; its text is drawn over the image instead.
            if(TextUtils.isEmpty(downloadUrl)){

                if(isComponentViewCreated()) {
                    downloadProgressBar.setVisibility(View.GONE);
                }

                textToDrawOverImage = expressionValue.toString();
            }
            else {

                // An existing image is kept: the URL is only remembered, and it can be fetched
                // later through the retry icon.
                if(this.hasAnswer()){

                    this.downloadUrl = downloadUrl;
                }
                else {

                    doImageDownload(downloadUrl);
                }
            }
        }
    }

    private boolean hasAnswer(){

        return !TextUtils.isEmpty(this.getAnswer());
    }

    /**
     * Posts its work to the main looper, so it may be called from any thread, including the
     * download worker.
     */
    @Override
    public void updatePhotoButton() {

        if(super.isComponentViewCreated()){

            Handler handler = new Handler(Looper.getMainLooper());

            handler.post(new Runnable(){
                public void run(){

                    boolean hasImage = hasAnswer();

                    // Delete is shown only when there is an image and the labelled layout is in
                    // use.
                    deleteButton.setVisibility(hasImage && !withoutLabelAndTip ? View.VISIBLE : View.GONE);

                    // In draw mode the gallery is always hidden, and the placeholder is the
                    // signature icon with its localized text.
                    if(isDraw()){

                        galleryContainer.setVisibility(View.GONE);

                        if(hasImage){

                            setImageOnButton();

                            photoDrawTextView.setVisibility(View.GONE);
                        }
                        else {

                            mainButton.setImageResource(R.drawable.icon_draw_lr);

                            photoDrawTextView.setText(LanguageService.getValue(currentActivity, "component.image.signature"));
                            photoDrawTextView.setVisibility(View.VISIBLE);
                        }
                    }
                    else {

                        if(hasImage){

                            setImageOnButton();

                            photoDrawTextView.setVisibility(View.GONE);
                            galleryContainer.setVisibility(View.GONE);
                        }
                        else {

                            photoDrawTextView.setText(LanguageService.getValue(currentActivity, "component.image.camera"));
                            photoDrawTextView.setVisibility(View.VISIBLE);

                            mainButton.setImageResource(R.drawable.icon_take_picture);

                            galleryTextView.setText(LanguageService.getValue(currentActivity, "component.image.gallery"));

                            // This branch only ever shows the gallery container; it hides it only
                            // when an image is present.
                            if( getSectionField().getInputMethod() == 4){

                                galleryContainer.setVisibility(View.VISIBLE);
                            }

                            // Restores download feedback when the view is rebuilt mid-download:
                            // state 1 shows the progress bar and disables both buttons, and state
                            // 2 shows retry.
                            if(downloadState == 1){

                                downloadProgressBar.setVisibility(View.VISIBLE);

                                mainButton.setEnabled(false);
                                galleryButton2.setEnabled(false);
                            }
                            else if(downloadState == 2){

                                downloadRetryImage.setVisibility(View.VISIBLE);
                            }
                            else if(!TextUtils.isEmpty(downloadUrl)){

                                downloadRetryImage.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Decodes the answer path with ImageManager's button bitmap options; if decoding fails,
     * BitmapFactory returns null and the button's image is cleared. A shown image also hides the
     * retry icon.
     */
    private void setImageOnButton(){

        Bitmap bitmap = BitmapFactory.decodeFile(getAnswer(), ImageManager.bitmapOptionToImageButton());
        mainButton.setImageBitmap(bitmap);
        downloadRetryImage.setVisibility(View.GONE);
    }
}
