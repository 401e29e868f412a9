/*
 * PDF variant of the other-media-types component. It reveals the button with an italic "tap to
 * show file" message. The button is tinted gray when the answer is empty or the media is missing
 * from the compilation path, and with the theme's primary color otherwise. Expression values set
 * the answer to the description of their SimpleModel.
 */
package com.cyvavik.umovandroid.component.multimedia;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.cyvavik.reatop.R;
import com.cyvavik.umovandroid.lib.expressions.operand.ExpressionValue;
import com.cyvavik.umovandroid.lib.expressions.operand.field.FieldManipulationException;
import com.cyvavik.umovandroid.lib.theme.CustomTheme;
import com.cyvavik.umovandroid.lib.vo.SimpleModel;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.Field;
import com.cyvavik.umovandroid.service.CustomThemeService;
import com.cyvavik.umovandroid.service.MultimediaLinksService;
import com.cyvavik.umovandroid.util.BitmapStaticIcons;

public class TTMultiMediaPDFNew extends TTMultimediaOthersMediaTypes {

    public TTMultiMediaPDFNew(Field field, TaskExecutionManager taskExecutionManager) {
        super(field, taskExecutionManager);
    }

    @Override
    public View createView(Activity activity, boolean needFocus){
        View view =  super.createView(activity, needFocus);

        if(isComponentViewCreated()) {

            buttonLayout = view.findViewById(R.id.ttMultimediaButtonLayout);
            buttonLayout.setVisibility(View.VISIBLE);
            pdfDownloadMessage.setVisibility(View.VISIBLE);
            pdfDownloadMessage.setText(activity.getResources().getString(R.string.tapToShowFile));
            pdfDownloadMessage.setTypeface(pdfDownloadMessage.getTypeface(), Typeface.ITALIC);

            // Built from the component's activity field, not from the method parameter.
            MultimediaLinksService multimediaLinksService = new MultimediaLinksService(this.activity);

            // The empty check comes first, so the existence lookup never runs with an empty
            // answer.
            if (TextUtils.isEmpty(getAnswer()) ||
                    !multimediaLinksService.mediaExistsOnCompilationPath(getAnswer()))
                multimediaButton.setBackgroundColor(ContextCompat.getColor(activity, R.color.gray_5));
            else {
                CustomTheme customTheme = new CustomThemeService(activity).getCustomTheme();
                multimediaButton.setBackgroundColor(customTheme.getComponentsPrimaryColor());
            }

        }

        return view;
    }

    @Override
    protected Bitmap getImage() {
        // The same download icon is shown whether or not the file exists; only the button color
        // reflects availability.
        return BitmapStaticIcons.downloadUnfilledIcon;
    }

    @Override
    public void setExpressionValueForEachFieldType(ExpressionValue value) throws FieldManipulationException {

        // If toSimpleModel throws, neither the last expression value nor the answer changes; any
        // exception here is swallowed without notice.
        try {
            SimpleModel simpleModel = value.toSimpleModel();
            setLastValueSettedByValueExpressions(value.toJsonString());
            setAnswer(simpleModel.getDescription());
        } catch (Exception e) {
        }
    }

}
