/*
 * A form component that holds one video answer as a string and lets the user record a video, pick
 * one from the gallery, play it back or delete it. createView binds the buttons and labels, then
 * calls manageGalleryButton and updateVideoRecorderButton to decide which controls show. setAnswer
 * stores the value, calls notifyValueChanged and reruns that same visibility update. A click on
 * the record button passes a free-space check, and also a camera permission check when there is no
 * answer, before the runnable from getComponentRunnableToExecuteAfterAllowAndroidPermission plays
 * or records. lastSelectedVideoOption goes into a Parcel in doBackupComponentProperties and is
 * read back in the Parcel constructor.
 */
package com.cyvavik.umovandroid.component;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvavik.reatop.R;
import com.cyvavik.umovandroid.ActionDeleteFileFromSectionField;
import com.cyvavik.umovandroid.action.ActionPickVideoFromGallery;
import com.cyvavik.umovandroid.action.ActionPlayVideoOnAndroidVideoPlayer;
import com.cyvavik.umovandroid.action.ActionRecordVideo;
import com.cyvavik.umovandroid.lib.expressions.operand.ExpressionValue;
import com.cyvavik.umovandroid.lib.expressions.operand.field.FieldManipulationException;
import com.cyvavik.umovandroid.lib.theme.CustomTheme;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.Field;
import com.cyvavik.umovandroid.service.CustomThemeService;
import com.cyvavik.umovandroid.service.LanguageService;
import com.cyvavik.umovandroid.service.MarshmallowOrHigherVersionDangerousPermissionsService;

import de.hdodenhof.circleimageview.CircleImageView;

public class TTVideoRecorder extends TTComponent implements
		View.OnClickListener {

	protected ImageButton recordVideoButton;
	/**
	 * Starts as an empty string, so hasAnswer is false until setAnswer stores a non-empty value.
	 */
	protected String answerValue = "";

	private ImageButton galleryButton;
	/**
	 * Nothing in this class uses the value except the getter, the setter and the parcel backup and
	 * restore paths.
	 */
	private int lastSelectedVideoOption;
	private TextView videoRecorderTextView;
	private TextView galleryTextView;
	private RelativeLayout videoContainer;
	private RelativeLayout galleryContainer;
	private CircleImageView deleteVideoButton;

	public TTVideoRecorder(Field field, TaskExecutionManager taskExecutionManager) {
		super(field, R.layout.ttvideorecorder, taskExecutionManager);
	}

	/**
	 * TextUtils.isEmpty treats null as empty, so an answer cleared with setAnswer(null) counts as
	 * no answer.
	 */
	private boolean hasAnswer() {
		return !TextUtils.isEmpty(getAnswer());
	}

	/**
	 * Only input methods 1 and 0 change anything; any other value leaves the containers as the
	 * layout set them.
	 */
	private void manageGalleryButton() {
		// Input method 1 offers the gallery; 0 hides it
		switch (getSectionField().getInputMethod()) {
		case 1:
			galleryContainer.setVisibility(View.VISIBLE);

			// With method 1, the video container shows only once a video exists; otherwise just
			// the record and gallery controls are visible.
			if (hasAnswer()) {
				videoContainer.setVisibility(View.VISIBLE);
			} else {
				videoContainer.setVisibility(View.GONE);
			}

			break;
		case 0:
			galleryContainer.setVisibility(View.GONE);
			break;
		}
	}

	private void updateVideoRecorderButton() {

		// Skips the update before createView has bound the views, since the view fields would
		// still be null.
		if (isComponentViewCreated()) {
			// Posting to the main looper makes the view changes run on the UI thread, whichever
			// thread calls setAnswer.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {

					// With an answer, the record button turns into a play button and the gallery
					// is hidden; delete shows only when the field is editable.
					if (hasAnswer()) {
						videoContainer.setVisibility(View.VISIBLE);
						recordVideoButton
								.setImageResource(R.drawable.icon_play_video);
						videoRecorderTextView.setVisibility(View.GONE);
						galleryContainer.setVisibility(View.GONE);
						deleteVideoButton.setVisibility(field.isEditable() ? View.VISIBLE : View.GONE);

					} else {
						// Without an answer, the record icon and label come back and
						// manageGalleryButton decides whether the gallery is offered.
						deleteVideoButton.setVisibility(View.GONE);
						videoRecorderTextView
								.setText(activity
										.getString(R.string.recordVideo));
						videoRecorderTextView.setVisibility(View.VISIBLE);
						recordVideoButton
								.setImageResource(R.drawable.icon_take_picture);

						galleryTextView.setText(LanguageService.getValue(
								activity, "component.image.gallery"));

						manageGalleryButton();
					}

				}
			});
		}
	}

	@Override
	protected void writeComponentTypeToParcel(Parcel dest) {
		dest.writeInt(ComponentBaseType.VIDEO_RECORDER_COMPONENT.getType());
	}

	public TTVideoRecorder(Parcel parcel) {
		super(parcel);
		// This int pairs with the one written in doBackupComponentProperties, so the read and
		// write order must stay in step.
		this.lastSelectedVideoOption = parcel.readInt();
	}

	@Override
	public void copyPropertiesFromRestauredComponent(TTComponent restauredField) {
		super.copyPropertiesFromRestauredComponent(restauredField);

		// The cast assumes the restored component is also a TTVideoRecorder; any other subclass
		// throws ClassCastException.
		TTVideoRecorder restauredVideoRecorderField = (TTVideoRecorder) restauredField;
		this.lastSelectedVideoOption = restauredVideoRecorderField.lastSelectedVideoOption;
	}

	@Override
	protected void doBackupComponentProperties(Parcel dest) {
		dest.writeInt(this.lastSelectedVideoOption);
	}

	@Override
	public View createView(Activity activity, boolean isRetry) {
		this.activity = activity;
		CustomTheme customTheme = new CustomThemeService(activity)
		.getCustomTheme();
		View view = super.createView(activity);

		if (isComponentViewCreated()) {
			this.recordVideoButton = (ImageButton) view
					.findViewById(R.id.ttRecordVideo);
			this.recordVideoButton.setOnClickListener(this);
			// A read-only field disables both buttons, so even an existing video cannot be played
			// from here.
			this.recordVideoButton.setEnabled(field.isEditable());
			this.recordVideoButton.setFocusable(field.isEditable());

			this.galleryButton = (ImageButton) view
					.findViewById(R.id.ttGalleryButton);
			this.galleryButton.setOnClickListener(this);
			this.galleryButton.setEnabled(field.isEditable());
			this.galleryButton.setFocusable(field.isEditable());

			this.videoRecorderTextView = (TextView) view
					.findViewById(R.id.ttVideoRecorderTextView);
			this.galleryTextView = (TextView) view
					.findViewById(R.id.ttGaleryTextView);
			this.videoContainer = (RelativeLayout) view
					.findViewById(R.id.videoContainer);
			this.galleryContainer = (RelativeLayout) view
					.findViewById(R.id.galleryContainer);

			this.deleteVideoButton = (CircleImageView) view
					.findViewById(R.id.deleteVideo);
			// Tints the delete button's background and border with the theme's primary component
			// color.
			this.deleteVideoButton.getBackground().setColorFilter(customTheme.getComponentsPrimaryColor(),
					PorterDuff.Mode.SRC);
			this.deleteVideoButton.setBorderColor(customTheme.getComponentsPrimaryColor());
			this.deleteVideoButton.setOnClickListener(this);
			// Gallery visibility is set here first; the posted update in updateVideoRecorderButton
			// then overrides it when an answer exists.
			this.manageGalleryButton();

			setFocus(recordVideoButton, isRetry);
			this.updateVideoRecorderButton();
		}
		return view;

	}

	@Override
	public String getAnswer() {
		return validateAnswer(answerValue);
	}
	
	@Override
	public String getAnswerExternalValue() {
		return "";
	}

	@Override
	public Runnable getComponentRunnableToExecuteAfterAllowAndroidPermission() {
		// A new runnable is built on each call and checks hasAnswer only when run, so after a
		// permission grant it plays if a video exists by then and records otherwise.
		return new Runnable() {

			@Override
			public void run() {

				if (hasAnswer()) {
					ActionPlayVideoOnAndroidVideoPlayer actionPlayVideoOnAndroidVideoPlayer = new ActionPlayVideoOnAndroidVideoPlayer(
							activity,
							getAnswer());
					actionPlayVideoOnAndroidVideoPlayer.execute();
				} else {

					ActionRecordVideo actionRecordVideo = new ActionRecordVideo(
							activity);
					actionRecordVideo.execute();
				}
			}
		};
	}

	public int getLastSelectedVideoOption() {
		return lastSelectedVideoOption;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.ttRecordVideo:

			// When isAvailableSpaceInSDCard returns false, neither the record nor the gallery
			// button does anything.
			if (isAvailableSpaceInSDCard()) {

				// Playing an existing video skips the camera permission check.
				if (hasAnswer()) {
					getComponentRunnableToExecuteAfterAllowAndroidPermission()
							.run();
				} else {

					MarshmallowOrHigherVersionDangerousPermissionsService marshmallowOrHigherVersionDangerousPermissionsService = new MarshmallowOrHigherVersionDangerousPermissionsService(
							activity);
					boolean recordVideoStart = marshmallowOrHigherVersionDangerousPermissionsService
							.verifyCameraPermissions(getSectionField()
									.getOrderIndex());

					// Recording starts here only if verifyCameraPermissions returns true;
					// otherwise this click does nothing more.
					if (recordVideoStart) {
						getComponentRunnableToExecuteAfterAllowAndroidPermission()
								.run();
					}
				}
			}

			break;
		case R.id.ttGalleryButton:

			if (isAvailableSpaceInSDCard()) {
				new ActionPickVideoFromGallery(activity, this).execute();
			}

			break;

		case R.id.deleteVideo:
			ActionDeleteFileFromSectionField deleteFileFromSectionField = new ActionDeleteFileFromSectionField(
					activity, this);
			deleteFileFromSectionField.execute();

			break;
		}

	}

	@Override
	public void onEditingEnded() {

	}

	@Override
	public void setAnswer(String answerValue) throws FieldManipulationException {
		this.answerValue = answerValue;
		// The value is stored before notifying, so anything reading getAnswer during the
		// notification sees the new value.
		notifyValueChanged(false);
		updateVideoRecorderButton();
	}

	@Override
	public void setExpressionValueForEachFieldType(ExpressionValue value)
			throws FieldManipulationException {
		// Only an empty value is handled: setAnswer(null) notifies and refreshes the UI, then
		// answerValue is reset to "" so it is not left null. Non-empty values are ignored.
		if (TextUtils.isEmpty(value.toString())) {
			setAnswer(null);
			this.answerValue = "";
		}
	}

	public void setLastSelectedVideoOption(int lastSelectedVideoOption) {
		this.lastSelectedVideoOption = lastSelectedVideoOption;
	}

	@Override
	public void refreshContent() {

	}

	@Override
	public boolean hasValidContent() {
		return true;
	}

	@Override
	public boolean isMediaType() {
		return true;
	}
}
