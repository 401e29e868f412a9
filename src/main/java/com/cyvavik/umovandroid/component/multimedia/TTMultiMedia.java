/*
 * Base class for form components that each hold one multimedia answer string. It wires the shared
 * layout views in createView and sends taps and long presses to the LinkedActions that subclasses
 * supply. setAnswer stores the value and refreshes the button icon through
 * updateMultimediaComponents, which posts the work to the main looper so it can be called from any
 * thread; the icon bitmap comes from the subclass's getImage. jsonValue and displayValue are the
 * two values this class persists: doBackupComponentProperties writes them, the Parcel constructor
 * reads them in the same order, and copyPropertiesFromRestauredComponent copies them. answerValue
 * is not among the values this class writes or copies.
 */
package com.cyvavik.umovandroid.component.multimedia;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyvavik.reatop.R;
import com.cyvavik.umovandroid.action.LinkedAction;
import com.cyvavik.umovandroid.component.ComponentBaseType;
import com.cyvavik.umovandroid.component.TTComponent;
import com.cyvavik.umovandroid.lib.expressions.operand.ExpressionValue;
import com.cyvavik.umovandroid.lib.expressions.operand.field.FieldManipulationException;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.Field;
import com.cyvavik.umovandroid.service.CustomThemeService;

public abstract class TTMultiMedia extends TTComponent implements View.OnClickListener, View.OnLongClickListener {

    /**
     * Raw answer as last set; callers read it only through validateAnswer in getAnswer.
     */
    private String answerValue;
    protected String jsonValue;
    protected String displayValue;
    protected Activity hostActivity;

    protected LinearLayout buttonLayout;
    protected ImageView multimediaButton;
    protected LinearLayout downloadMainLayout;
    protected ProgressBar fileDownloadProgressBar;
    protected TextView downloadMessage;
    protected Button xmlButton;

    protected ImageView imageView;
    protected ProgressBar imageDownloadProgressBar;
    protected ImageView imageDownloadRetry;

    protected ProgressBar pdfDownloadProgressBar;
    protected TextView pdfDownloadMessage;

    protected abstract LinkedAction getOnClickAction();

    protected abstract LinkedAction getOnLongPressAction();

    protected TTMultiMedia(Field field, int layoutResourceId, TaskExecutionManager taskExecutionManager) {
        super(field, layoutResourceId, taskExecutionManager);
    }

    /**
     * Plain, case-sensitive substring test anywhere in the string, so "a.pdf?x=1" matches but
     * "A.PDF" does not.
     */
    private boolean containsExtensionsAtUrl(String url) {
        return url.contains(".pdf") || url.contains(".doc") || url.contains(".xls") ||
                url.contains(".docx") || url.contains(".xlsx");
    }

    public String addPrefixForOpenUrlWithDriveEmbedded(String url) {
        return containsExtensionsAtUrl(url) ?
                "https://docs.google.com/gview?embedded=true&url=" + url : url;
    }

    /**
     * Needs hostActivity, which is set only in createView, so this works only after the view has
     * been created.
     */
    protected void configureIconColor() {
        int primaryColor = new CustomThemeService(hostActivity).getCustomTheme().getComponentsPrimaryColor();
        multimediaButton.setBackgroundColor(primaryColor);
    }

    /**
     * The cast throws ClassCastException if the restored component is not a TTMultiMedia.
     */
    public void copyPropertiesFromRestauredComponent(TTComponent restauredComponent) {
        super.copyPropertiesFromRestauredComponent(restauredComponent);
        TTMultiMedia p = (TTMultiMedia) restauredComponent;

        this.jsonValue = p.jsonValue;
        this.displayValue = p.displayValue;
    }

    @Override
    public View createView(Activity activity, boolean needFocus) {
        View componentView = super.createView(activity, needFocus);

        if(isComponentViewCreated()){
            // Kept for configureIconColor and for the actions that subclasses build later.
            this.hostActivity = activity;
            this.xmlButton = componentView.findViewById(R.id.multimediaXmlButton);
            this.xmlButton.setOnClickListener(this);

            multimediaButton = (ImageView)componentView.findViewById(R.id.ttMultimediaButton);
            imageView = (ImageView)componentView.findViewById(R.id.ttMultimediaImageView);

            downloadMainLayout = componentView.findViewById(R.id.downloadMainLayout);

            // The download area is revealed only for the other-media-types subclasses; it keeps
            // its layout default for the rest.
            if(this instanceof TTMultimediaOthersMediaTypes)
                downloadMainLayout.setVisibility(View.VISIBLE);

            fileDownloadProgressBar = componentView.findViewById(R.id.downloadingFileProgressBar);
            downloadMessage = componentView.findViewById(R.id.downloadMessage);

            imageDownloadProgressBar = componentView.findViewById(R.id.ttMultimediaImageDownloadImageProgressBar);
            imageDownloadRetry =componentView.findViewById(R.id.ttMultimediaImageDownloadImageRetry);

            pdfDownloadProgressBar = componentView.findViewById(R.id.downloadPDFFileProgressBar);
            pdfDownloadMessage = componentView.findViewById(R.id.downloadPDFFileMessage);

            // The image subclass shows the image view instead of the button, so it gets no click
            // listener and no icon refresh here.
            if (this instanceof TTMultiMediaImageNew) {
                imageView.setVisibility(View.VISIBLE);
                setFocus(imageView, needFocus);
            } else {
                multimediaButton.setVisibility(View.VISIBLE);
                multimediaButton.setOnClickListener(this);
                setFocus(multimediaButton, needFocus);
                // Sets the icon now because setAnswer may have run before the button existed, and
                // updateMultimediaComponents ignores calls while the button is null or hidden.
                updateMultimediaComponents();
            }
        }

        return componentView;
    }

    /**
     * The write order must match the read order in the Parcel constructor: jsonValue first, then
     * displayValue.
     */
    protected void doBackupComponentProperties(Parcel dest) {
        dest.writeString(jsonValue);
        dest.writeString(displayValue);
    }

    @Override
    public String getAnswer() {
        return validateAnswer(answerValue);
    }

    @Override
    public boolean hasValidContent() {
        // Null or "" after validation counts as no content.
        return !TextUtils.isEmpty(getAnswer());
    }

    public String getAnswerExternalValue() {
        return "";
    }

    @Override
    public boolean isMediaType() {
        return false;
    }

    @Override
    public void onClick(View view) {
        final LinkedAction linkedAction = getOnClickAction();

        if(linkedAction != null)
            linkedAction.execute();
    }

    @Override
    public boolean onLongClick(View view) {
        // Returns true only when an action ran, which consumes the long press; false lets the view
        // handle it normally.
        LinkedAction linkedAction = getOnLongPressAction();
        boolean viewClicked = false;

        if(linkedAction != null) {
            linkedAction.execute();
            viewClicked = true;
        }

        return viewClicked;
    }

    @Override
    public void onEditingEnded() {

    }

    @Override
    public void refreshContent() {

    }

    protected abstract Bitmap getImage();

    @Override
    public void setAnswer(String answer) throws FieldManipulationException {
        // The value is stored before the refresh so that getImage and the subclass actions see the
        // new answer.
        answerValue = answer;

        updateMultimediaComponents();
    }

    @Override
    public void setExpressionValueForEachFieldType(ExpressionValue value) throws FieldManipulationException {
        // The JSON form is recorded as the last expression value, while the answer gets the plain
        // toString form.
        setLastValueSettedByValueExpressions(value.toJsonString());
        setAnswer(value.toString());
    }

    protected void updateMultimediaComponents() {
        // The visibility check runs on the calling thread, but getImage is called later, on the
        // main thread, when the posted runnable runs.
        if (multimediaButton != null && multimediaButton.getVisibility() == View.VISIBLE) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    multimediaButton.setImageBitmap(getImage());
                }
            });
        }
    }

    @Override
    protected void writeComponentTypeToParcel(Parcel dest) {
        // The type tag identifies this component as the multimedia base type in the parcel.
        dest.writeInt(ComponentBaseType.MULTIMEDIA_BASE_COMPONENT.getType());
    }

    /**
     * Reads the values in the order doBackupComponentProperties writes them.
     */
    public TTMultiMedia(Parcel pcl) {
        super(pcl);
        jsonValue = pcl.readString();
        displayValue = pcl.readString();
    }

}
