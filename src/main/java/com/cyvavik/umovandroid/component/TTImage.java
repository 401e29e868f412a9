/*
 * Implements an image form field whose layout depends on the field's input method: 3 shows a draw
 * button, 4 a photo button plus a gallery button, and any other value a photo button only. A click
 * records which button was chosen in lastSelectedImageOption and hands off to
 * ActionTTImagePhotoOrDrawButton. The answer is stored as a string, and updatePhotoButton changes
 * the button icons depending on whether that string is empty. lastSelectedImageOption is the only
 * extra state written to and read from a parcel.
 */
package com.cyvavik.umovandroid.component;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Parcel;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;

import com.cyvavik.reatop.R;
import com.cyvavik.umovandroid.action.ActionTTImagePhotoOrDrawButton;
import com.cyvavik.umovandroid.lib.expressions.operand.ExpressionValue;
import com.cyvavik.umovandroid.lib.expressions.operand.field.FieldManipulationException;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.Field;
import com.cyvavik.umovandroid.service.CustomThemeService;

public class TTImage extends TTComponent implements View.OnClickListener {
  protected boolean withoutLabelAndTip;
  protected Activity activity;
  protected ImageButton mainButton;
  private ImageButton galleryButton;
  protected String answerValue = "";
  protected String textToDrawOverImage;
  protected int lastSelectedImageOption;

  public TTImage(Field field, int viewId, boolean withoutLabelAndTip, TaskExecutionManager taskExecutionManager) {
    super(field, viewId, taskExecutionManager);
    this.withoutLabelAndTip = withoutLabelAndTip;
  }

  @Override
  public boolean isMediaType() {
    return true;
  }

  @Override
  public boolean hasValidContent() {
    return true;
  }

  @Override
  public void onEditingEnded() {
  }

  @Override
  public String getAnswerExternalValue() {
    return "";
  }

  /**
   * The cast assumes the restored component is also a TTImage; any other type throws
   * ClassCastException.
   */
  @Override
  public void copyPropertiesFromRestauredComponent(TTComponent component) {
    super.copyPropertiesFromRestauredComponent(component);
    this.lastSelectedImageOption = ((TTImage)component).lastSelectedImageOption;
  }

  @Override
  public View createView(Activity activity, boolean layoutWithoutLabelAndTip) {
    this.activity = activity;
    View v;
    if (withoutLabelAndTip) {
      v = super.createViewWithoutLabelAndTip(activity);
    } else {
      v = super.createView(activity);
    }
    if (isComponentViewCreated()) {
      if (isDraw()) {
        // Each branch keeps one button and hides the others in the shared layout. The gallery
        // button is wired only in the photo-and-gallery case, so galleryButton stays null in the
        // other modes.
        mainButton = (ImageButton) v.findViewById(R.id.ttDrawButton);
        v.findViewById(R.id.ttImageButton).setVisibility(View.GONE);
        v.findViewById(R.id.ttImageWithGalleryButton).setVisibility(View.GONE);
        v.findViewById(R.id.ttGalleryButton).setVisibility(View.GONE);
      } else if (isPhotoAndGallery()) {        
        mainButton = (ImageButton) v.findViewById(R.id.ttImageWithGalleryButton);
        galleryButton = (ImageButton) v.findViewById(R.id.ttGalleryButton);
        v.findViewById(R.id.ttDrawButton).setVisibility(View.GONE);
        v.findViewById(R.id.ttImageButton).setVisibility(View.GONE);
        galleryButton.setOnClickListener(this);
        setFocus(galleryButton, layoutWithoutLabelAndTip);
      } else {
        mainButton = (ImageButton) v.findViewById(R.id.ttImageButton);
        v.findViewById(R.id.ttDrawButton).setVisibility(View.GONE);
        v.findViewById(R.id.ttImageWithGalleryButton).setVisibility(View.GONE);
        v.findViewById(R.id.ttGalleryButton).setVisibility(View.GONE);
      }
      mainButton.setOnClickListener(this);
      setFocus(mainButton, layoutWithoutLabelAndTip);
      if (withoutLabelAndTip) {
        // The 25-pixel left inset applies only to the layout without label and tip.
        v.setPadding(25, 0, 0, 0);
      }
      updatePhotoButton();
    }
    return v;
  }

  @Override
  protected void doBackupComponentProperties(Parcel dest) {
    // Must stay in step with the Parcel constructor, which reads this int back after the base
    // class data.
    dest.writeInt(this.lastSelectedImageOption);
  }

  @Override
  public String getAnswer() {
    return validateAnswer(answerValue);
  }

  public int getLastSelectedImageOption() {
    return lastSelectedImageOption;
  }

  public String getTextToDrawOverImage() {
    return textToDrawOverImage;
  }

  protected boolean isDraw() {
    return getSectionField().getInputMethod() == 3;
  }

  private boolean isPhotoAndGallery() {
    return field.getInputMethod() == 4;
  }

  @Override
  public void onClick(View v) {
    // Codes passed on to the action: 2 for draw, 1 for gallery, 0 for either photo button. Any
    // other id keeps the previous value but still runs the action.
    switch (v.getId()) {
      case R.id.ttDrawButton:
        lastSelectedImageOption = 2;
        break;
      case R.id.ttGalleryButton:
        lastSelectedImageOption = 1;
        break;
      case R.id.ttImageButton:
      case R.id.ttImageWithGalleryButton:
        lastSelectedImageOption = 0;
        break;
    }
    new ActionTTImagePhotoOrDrawButton(activity, this, withoutLabelAndTip).executeSafety();
  }

  @Override
  public void refreshContent() {
  }

  @Override
  public void setAnswer(String answer) throws FieldManipulationException {
    // Every answer change notifies listeners with false and refreshes the button icons.
    answerValue = answer;
    notifyValueChanged(false);
    updatePhotoButton();
  }

  @Override
  public void setExpressionValueForEachFieldType(ExpressionValue expressionValue)
      throws FieldManipulationException {
    // An empty expression clears both the answer and the overlay text. setAnswer(null) runs the
    // change notification and icon refresh, and answerValue is then set to an empty string so it
    // is not left null. Any non-empty value only sets the text to draw over the image and leaves
    // the answer unchanged.
    if(TextUtils.isEmpty(expressionValue.toString())){
      setAnswer(null);
      answerValue = "";
      textToDrawOverImage = "";
    } else {
      textToDrawOverImage = expressionValue.toString();
    }
  }

  public void setLastSelectedImageOption(int lastSelectedImageOption) {
    this.lastSelectedImageOption = lastSelectedImageOption;
  }

  protected void updatePhotoButton() {
    // Does nothing until createView has assigned mainButton. Icon names switch on whether
    // getAnswer is empty: for example, an empty answer in photo-and-gallery mode chooses
    // "button_image_field" and "button_attach_image".
    if (mainButton != null) {
      CustomThemeService themeService = new CustomThemeService(activity);
      boolean imageCaptured = !TextUtils.isEmpty(getAnswer());
      if (isDraw()) {
        String draw = imageCaptured ? "button_draw_filled" : "button_draw";
        this.mainButton.setImageDrawable(getButtonIcon(themeService, draw));
      } else {
        if (isPhotoAndGallery()) {
          String image = !imageCaptured ? "button_image_field" : "button_image_field_captured";
          this.mainButton.setImageDrawable(getButtonIcon(themeService, image));
          String gallery = imageCaptured ? "button_attach_image_selected" : "button_attach_image";
          this.galleryButton.setImageDrawable(getButtonIcon(themeService, gallery));
        } else {
          String image = !imageCaptured ? "button_image_field" : "button_image_field_captured";
          this.mainButton.setImageDrawable(getButtonIcon(themeService, image));
        }
      }
    }
  }

  private BitmapDrawable getButtonIcon(CustomThemeService themeService, String buttonName) {
    return null;
  }

  @Override
  protected void writeComponentTypeToParcel(Parcel dest) {
    dest.writeInt(ComponentBaseType.IMAGE_BASE_COMPONENT.getType());
  }

  public TTImage(Parcel in) {
    // Reads the int written by doBackupComponentProperties, in the same order, after the base
    // class state.
    super(in);
    this.lastSelectedImageOption = in.readInt();
  }
  
}
