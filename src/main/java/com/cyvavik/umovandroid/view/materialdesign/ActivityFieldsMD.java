/*
 * Shows one page of fields for the current item and takes everything it shows from the shared
 * TaskExecutionManager singleton and from navigation flags passed as intent extras. refresh runs
 * on creation and again on each new intent. It reads those extras and picks one of three layouts:
 * a full-screen web page, a full-screen image, or the regular field list. It then binds the views
 * and builds the back action, bottom bar, item header and field views, in that order. Buttons and
 * menu entries hand off to action objects that carry the current page and flags. Results from
 * pickers, camera and readers come back through onActivityResult or the camera launcher. Each
 * result goes to the component whose section field matches the request code or the stored id.
 */
package com.cyvavik.umovandroid.view.materialdesign;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.squareup.picasso.Callback;
import com.cyvavik.reatop.R;
import com.cyvavik.umovandroid.UMovApplication;
import com.cyvavik.umovandroid.action.ActionActivityFieldsBackMD;
import com.cyvavik.umovandroid.action.ActionActivityFieldsBackToPreviousPage;
import com.cyvavik.umovandroid.action.ActionActivityFieldsChangeItem;
import com.cyvavik.umovandroid.action.ActionActivityFieldsConsultationDone;
import com.cyvavik.umovandroid.action.ActionActivityFieldsFinalizeActivity;
import com.cyvavik.umovandroid.action.ActionActivityFieldsNextPage;
import com.cyvavik.umovandroid.action.ActionActivityFieldsSave;
import com.cyvavik.umovandroid.action.ActionCancelItem;
import com.cyvavik.umovandroid.action.ActionCompressVideoAndSetItAsComponentAnswer;
import com.cyvavik.umovandroid.action.ActionGetAndShareMultimediaImage;
import com.cyvavik.umovandroid.action.ActionShowMedia;
import com.cyvavik.umovandroid.component.TTComponent;
import com.cyvavik.umovandroid.component.TTDocument;
import com.cyvavik.umovandroid.component.TTImageNew;
import com.cyvavik.umovandroid.component.TTVideoRecorder;
import com.cyvavik.umovandroid.component.UMovReader;
import com.cyvavik.umovandroid.component.address.TTAddress;
import com.cyvavik.umovandroid.component.address.UMovAddress;
import com.cyvavik.umovandroid.component.multimedia.TTMultiMediaImageNew;
import com.cyvavik.umovandroid.imageloader.ImageLoaderListener;
import com.cyvavik.umovandroid.lib.expressions.ExpressionsController;
import com.cyvavik.umovandroid.lib.expressions.flow.ExpressionsFlow;
import com.cyvavik.umovandroid.lib.expressions.operand.field.FieldManipulationException;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.ActivityTask;
import com.cyvavik.umovandroid.model.Item;
import com.cyvavik.umovandroid.model.ItemGroup;
import com.cyvavik.umovandroid.model.MasterGroup;
import com.cyvavik.umovandroid.model.Section;
import com.cyvavik.umovandroid.service.AudioPlayerAndRecorderService;
import com.cyvavik.umovandroid.service.BackupPhotosInPublicDirectoryService;
import com.cyvavik.umovandroid.service.CustomThemeService;
import com.cyvavik.umovandroid.service.DocumentService;
import com.cyvavik.umovandroid.service.FieldService;
import com.cyvavik.umovandroid.service.HeaderService;
import com.cyvavik.umovandroid.service.ImageService;
import com.cyvavik.umovandroid.service.LanguageService;
import com.cyvavik.umovandroid.service.MaterialDesignShowMessageService;
import com.cyvavik.umovandroid.service.MultimediaLinksService;
import com.cyvavik.umovandroid.service.SystemParametersService;
import com.cyvavik.umovandroid.util.SearchUtils;
import com.cyvavik.umovandroid.util.UMovUtils;
import com.cyvavik.umovandroid.view.lib.FieldsPagesManager;
import com.cyvavik.umovandroid.view.lib.TTActionBarActivity;

import java.util.ArrayList;
import java.util.List;

public class ActivityFieldsMD extends TTActionBarActivity {

	/**
	 * Keys for the intent extras that refresh reads. A missing boolean extra defaults to false and
	 * a missing page extra to 0, so a caller must set every flag it needs on each launch,
	 * including launches delivered through onNewIntent.
	 */
	public static final String ID_EXTRA_HAS_ONLY_ONE_MULTIMEDIA_URL_FIELD_OPEN_IN_APP_ON_PAGE = "com.cyvavik.umovandroid.view.ActivityFieldsMD.hasOnlyOneMultimediaURLFieldOpenInAppOnPage";
	public static final String ID_EXTRA_MUST_OPEN_MULTIMEDIA_URL_FIELD_AS_STATIC_HTML = "com.cyvavik.umovandroid.view.ActivityFieldsMD.mustOpenMultimediaURLFieldAsStaticHtml";
	public static final String ID_EXTRA_HAS_PREVIOUS_PAGE = "com.cyvavik.umovandroid.view.ActivityFieldsMD.hasPreviousPage";
	public static final String ID_EXTRA_HAS_NEXT_PAGE = "com.cyvavik.umovandroid.view.ActivityFieldsMD.hasNextPage";
	public static final String ID_EXTRA_HAS_PREVIOUS_ITEM = "com.cyvavik.umovandroid.view.ActivityFieldsMD.hasPreviousItem";
	public static final String ID_EXTRA_HAS_NEXT_ITEM = "com.cyvavik.umovandroid.view.ActivityFieldsMD.hasNextItem";
	public static final String ID_EXTRA_MUST_BACK_TO_SECTIONS_AND_CONFERENCE = "com.cyvavik.umovandroid.view.ActivityFieldsMD.mustBackToSectionsAndConference";
	public static final String ID_EXTRA_CURRENT_PAGE = "com.cyvavik.umovandroid.view.ActivityFieldsMD.currentPage";
	public static final String ID_EXTRA_LAST_MEDIA_FROM_MEDIA_GALLERY = "com.cyvavik.umovandroid.view.ActivityFieldsMD.lastMediaIdFromMediaGallery";
	/**
	 * Bytes of a drawing made on an image field, set through the static setter and passed to the
	 * image service by pictureFlow. It is static, so it outlives a single activity instance, and
	 * onNewIntent resets it to null before the screen is rebuilt.
	 */
	private static byte[] tempImageDrawnOnImageField = null;

	private ImageService imageService;
	private ActionActivityFieldsBackMD actionActivityFieldsBack;
	private boolean hasOnlyOneMultimediaURLFieldOpenInAppOnPage;
	private boolean mustOpenMultimediaURLFieldAsStaticHtml;
	private boolean hasPreviousPage;
	private boolean hasNextPage;
	private boolean hasPreviousItem;
	private boolean hasNextItem;
	/**
	 * Page index from the intent, 0 when absent. It is passed unchanged to every navigation, save
	 * and finalize action.
	 */
	private int currentPage;
	private boolean mustBackToSectionsAndConference;
	private boolean isConsultationSection;
	private boolean isConsultationActivity;
	private AudioPlayerAndRecorderService audioPlayerAndRecorderService;
	/**
	 * Audio-recorder components (type "AR") on the current page. refresh stops the players in the
	 * previous page's list before replacing it, and onStop stops them again.
	 */
	private List<TTComponent> audioComponentsToBeStopped;
	/**
	 * Every media-type component on the page. It is handed to the back, previous-page and trash
	 * actions.
	 */
	private List<TTComponent> mediaComponents;
	private WebView webViewFullScreen;
	private TextView loadingUrlTextView;
	private ProgressBar downloadingUrlProgressBar;
	private ImageView multimediaImageViewFullScreen;
	private ProgressBar multimediaImageProgressBarFullScreen;
	private ImageView multimediaImageRetryFullScreen;
	private LinearLayout fieldsContainer;
	private LinearLayout activityFieldsBottomBar;
	private TextView saveButton;
	private TextView consultationDoneButton;
	private ImageView trashCanButton;
	private TextView nextPageButton;
	private TextView previousPageButton;
	/**
	 * Section field id of the component that started the camera. The TakePicture callback reports
	 * only success, so this id is the only link from the result back to its component.
	 */
	private long sectionFieldIdOpenCameraLauncherOwner;
	private ActivityResultLauncher<Uri> openCameraLauncher;

	public ActivityFieldsMD() {
		super(false);
		super.setMustExecuteOnActivityResult(false);
	}

	/**
	 * Applies a value returned by a reader activity. Reader components take it as an external
	 * value. Other components get it as their answer and then run the after-read validation
	 * expressions for their section field.
	 */
	private void contentCaptureFlow(TTComponent component, Intent data) {
		try {
			String response = getValueFromIntent(component, data);

			if (component instanceof UMovReader) {
				UMovReader uMovReader = (UMovReader) component;
				uMovReader.putValueFromExternalSource(response);
			} else {
				// Kept so the answer can be rolled back when the validation returns flow 3.
				String previousValue = component.getAnswer();
				component.setAnswer(response);

				ExpressionsFlow expressionsFlow = ExpressionsController
						.getInstance(getActivity())
						.executeAfterReadBarCodeValidationExpressions(component.getSectionField().getId(), TaskExecutionManager.getInstance());

				// Flow 3 rejects the value and restores the old answer. Flows 2 and 3 both show
				// the expression's message, as a toast or a dialog depending on the flow's
				// setting.
				if (expressionsFlow.getFlow() == 3) {
					component.setAnswer(previousValue);
				}
				if (expressionsFlow.getFlow() == 3 || expressionsFlow.getFlow() == 2) {
					if (expressionsFlow.isShowMessageAsToast()) {
						showAsToastMessage(expressionsFlow.getMessage());
					} else {
						MaterialDesignShowMessageService.getInstance().showSimpleMessage(this, "", expressionsFlow.getMessage(), null, false, null);
					}
				}
				// On flow 1, with automatic forward enabled, the read acts like a button tap: next
				// page if there is one, otherwise save. A read on the last page therefore saves at
				// once.
				if (expressionsFlow.getFlow() == 1 && featureToggleService.getFeatureToggle().isEnableAutomaticFowardAfterBarcodeReader()) {
					if (hasNextPage) {
						nextPageButton.performClick();
					} else {
						saveButton.performClick();
					}
				}
			}
		} catch (FieldManipulationException e) {
			// When getValueFromIntent throws, for example because an NFC value for a numeric field
			// does not parse, no answer is assigned and the trace is only printed.
			e.printStackTrace();
		}
	}

	/**
	 * Puts the views into the loading state: no click handler, spinner tinted with the theme's
	 * primary color, retry icon hidden. The returned Picasso callback then either attaches
	 * multiMediaImage as the click handler and hides both indicators, or shows the retry icon and
	 * removes the handlers.
	 */
	private Callback createPicassoCallback(final ProgressBar progressBar, final ImageView imageView, final ImageView imageViewRetry, final TTMultiMediaImageNew multiMediaImage, final ActivityTask activityTask) {
		imageView.setOnClickListener(null);
		progressBar.setVisibility(ProgressBar.VISIBLE);
		imageViewRetry.setVisibility(ProgressBar.GONE);
		progressBar.getIndeterminateDrawable().setColorFilter(new CustomThemeService(getActivity()).getCustomTheme().getComponentsPrimaryColor(), PorterDuff.Mode.SRC_IN);

		// This check uses the current task from the manager, while the callbacks below use the
		// activityTask argument.
		if (TaskExecutionManager.getInstance().getCurrentActivityTask().isShareDataWithUMovApps()) {
			multimediaImageViewFullScreen.setOnLongClickListener(null);
		}

		return new Callback() {

			@Override
			public void onSuccess() {
				imageView.setOnClickListener(multiMediaImage);
				progressBar.setVisibility(ProgressBar.GONE);
				imageViewRetry.setVisibility(ProgressBar.GONE);
				if (activityTask.isShareDataWithUMovApps()) {
					imageView.setOnLongClickListener(multiMediaImage);
				}
			}

			@Override
			public void onError() {
				progressBar.setVisibility(ProgressBar.GONE);
				imageViewRetry.setVisibility(ProgressBar.VISIBLE);
				imageView.setOnClickListener(null);
				if (activityTask.isShareDataWithUMovApps()) {
					imageView.setOnLongClickListener(null);
				}
			}

		};
	}

	/**
	 * Hides both arrows and returns true when the intent reports neither a previous nor a next
	 * item. Otherwise it shows both arrows and returns false, so the caller goes on to set each
	 * arrow's state.
	 */
	private boolean disablePriorAndNextItemIfHasOnlyOneItem(ImageView priorItem, ImageView nextItem) {
		if (!hasPreviousItem && !hasNextItem) {
			priorItem.setVisibility(View.GONE);
			nextItem.setVisibility(View.GONE);
			return true;
		} else {
			priorItem.setVisibility(View.VISIBLE);
			nextItem.setVisibility(View.VISIBLE);
			return false;
		}
	}

	/**
	 * Starts the full-screen image load, or restarts it from the retry handlers. A fresh callback
	 * is built on every call, so each attempt resets the spinner, retry icon and handlers to the
	 * loading state.
	 */
	private void doImageDownload(final MultimediaLinksService mls, final String url, final ImageLoaderListener listener, final ActivityTask activityTask) {
		mls.setImageByUrlOrDefaultImage(null, url, multimediaImageViewFullScreen, true, listener, 0, 0, 0, createPicassoCallback(multimediaImageProgressBarFullScreen, multimediaImageViewFullScreen, multimediaImageRetryFullScreen, null, activityTask));
	}

	/**
	 * Reads the scanned text from the extra of whichever reader the feature toggles select. The
	 * checks run in a fixed order: the first reader toggle, then QR-only fields with their toggle,
	 * then the third reader toggle, and otherwise the standard SCAN_RESULT extra. Every branch
	 * strips unprintable characters but keeps enter, tab and return.
	 */
	private String getBarcodeResponse(TTComponent component, Intent data) {
		String response;
		if (featureToggleService.getFeatureToggle().isEnableScanditAsBarcodeReader()) {
			response = data.getStringExtra("scanditResult");
			response = UMovUtils.removeUnprintableCharactersButKeepEnterTabAndReturn(response);
		} else if (component.getSectionField().inputMethodWithOnlyQRCode() && featureToggleService.getFeatureToggle().isUseQRDroidAppToReadQRCode()) {
			response = data.getStringExtra("la.droid.qr.result");
			response = UMovUtils.removeUnprintableCharactersButKeepEnterTabAndReturn(response);
		} else if (featureToggleService.getFeatureToggle().isEnableSolvilioAsBarcodeReader()) {
			response = data.getStringExtra("solvilioResult");
			response = UMovUtils.removeUnprintableCharactersButKeepEnterTabAndReturn(response);
		} else {
			response = data.getStringExtra("SCAN_RESULT");
			response = UMovUtils.removeUnprintableCharactersButKeepEnterTabAndReturn(response);
		}
		// The cleaned text then goes through SearchUtils' leading-zero adjustment before it
		// becomes the answer.
		return SearchUtils.addZeroInAnswerWhenContainsZeroInStartBarcodeRead(this, response);
	}

	/**
	 * Linear search of the current page's components. It returns null when the rebuilt page no
	 * longer holds that field, and the camera callback checks for that.
	 */
	private TTComponent getComponentBySectionFieldId(long sectionFieldId) {
		for (TTComponent component : TaskExecutionManager.getInstance().getCurrentComponents()) {
			if (component.getSectionField().getId() == sectionFieldId) {
				return component;
			}
		}
		return null;
	}

	/**
	 * Joins both descriptions with " > " when both levels exist, returns one alone when only one
	 * is given, and returns null when neither is. For example, master "Floor 1" with group
	 * "Kitchen" gives "Floor 1 > Kitchen".
	 */
	private String getGroupAndSubgroupHeaderText(MasterGroup masterGroup, ItemGroup itemGroup) {
		if (masterGroup == null && itemGroup == null) {
			return null;
		} else if (masterGroup == null && itemGroup != null) {
			return itemGroup.getDescription();
		} else if (masterGroup != null && itemGroup == null) {
			return masterGroup.getDescription();
		} else {
			return masterGroup.getDescription() + " > " + itemGroup.getDescription();
		}
	}

	/**
	 * For input methods other than 4 the value comes from the intent extras. For method 4 it comes
	 * from the application object instead.
	 */
	private String getValueFromIntent(TTComponent component, Intent data) throws FieldManipulationException {
		String value;
		// input method 4: value collected by NFC
		if (component.getSectionField().getInputMethod() != 4) {
			value = getBarcodeResponse(component, data);
		} else {
			// The stored value is validated for numeric fields and cleared only after validation
			// passes. A rejected value therefore stays stored, and the exception propagates to
			// contentCaptureFlow.
			final UMovApplication uMovApplication = ((ActivityFieldsMD) getActivity()).getUMovApplication();
			validateCollectedValueForNumericType(component, uMovApplication.getNFCCollectedValue());

			value = uMovApplication.getNFCCollectedValue();
			uMovApplication.setNFCCollectedValue(null);
		}
		return value;
	}

	/**
	 * Unlike disablePriorAndNextItemIfHasOnlyOneItem, this hides the arrows unconditionally. It is
	 * used when the section forbids switching items or was opened through a section field.
	 */
	private void hidePriorAndNextItemIfHasOnlyOneItem(ImageView priorItem, ImageView nextItem) {
		priorItem.setVisibility(View.GONE);
		nextItem.setVisibility(View.GONE);
	}

	/**
	 * A level whose list is not in use is passed as null, so only levels the task navigates
	 * through appear. The line is hidden when no text results; otherwise only its text is set.
	 */
	private void initGroupAndSubgroupHeader(View view) {
		final boolean notUsingMasterGroupList = !TaskExecutionManager.getInstance().isUsingMasterGroupList();
		final boolean notUsingGroupList = !TaskExecutionManager.getInstance().isUsingGroupList();
		final MasterGroup currentMasterGroup = TaskExecutionManager.getInstance().getCurrentMasterGroup();
		final ItemGroup currentItemGroup = TaskExecutionManager.getInstance().getCurrentItemGroup();

		final TextView groupAndSubgroupTextView = view.findViewById(R.id.fields_fragment_item_header_group_and_subgroup);

		final String groupAndSubgroupText = getGroupAndSubgroupHeaderText(notUsingMasterGroupList ? null : currentMasterGroup, notUsingGroupList ? null : currentItemGroup);

		if (groupAndSubgroupText == null) {
			groupAndSubgroupTextView.setVisibility(View.GONE);
		} else {
			groupAndSubgroupTextView.setText(groupAndSubgroupText);
		}
	}

	/**
	 * Loads the item icon from its download URL and falls back to the system's default item image
	 * URL.
	 */
	private void initItemHeaderIcon(View view, Item item) {
		MultimediaLinksService mls = new MultimediaLinksService(this.getActivity());
		String urlDefaultImage = new SystemParametersService(this.getActivity()).getSystemParameters().getUrlItemImageDefault();
		ImageView iconNameImageView = view.findViewById(R.id.fields_fragment_item_header_item_icon);
		mls.setImageByUrlOrDefaultImage(urlDefaultImage, item.getUrlIconDownload(), iconNameImageView, false, 0, 0, 0);
	}

	/**
	 * With a next item the arrow is fully opaque (255) and tappable. Otherwise it is dimmed to 126
	 * of 255, about half opacity, and its click handler is removed.
	 */
	private void initNextItem(ImageView nextItem) {
		if (hasNextItem) {
			nextItem.setImageAlpha(255);
			nextItem.setOnClickListener(getActionGoToNextItem());
		} else {
			nextItem.setImageAlpha(126);
			nextItem.setOnClickListener(null);
		}
	}

	/**
	 * Same rule as initNextItem, driven by hasPreviousItem.
	 */
	private void initPriorItem(ImageView priorItem) {
		if (hasPreviousItem) {
			priorItem.setImageAlpha(255);
			priorItem.setOnClickListener(getActionGoToPreviousItem());
		} else {
			priorItem.setImageAlpha(126);
			priorItem.setOnClickListener(null);
		}
	}

	/**
	 * Sets up full-screen image mode. The component's answer serves both as the URL to load and as
	 * the source of the multimedia id. The listener moves the spinner, retry icon and handlers
	 * through the start, success and error states.
	 */
	private void initViewFromMultimediaImageFullScreenMode(TTComponent component) {
		final MultimediaLinksService mls = new MultimediaLinksService(this.getActivity());
		final String multimediaId = mls.extractMultimediaIdFromUrl(component.getAnswer());
		final String url = component.getAnswer();
		final ActivityTask activityTask = TaskExecutionManager.getInstance().getCurrentActivityTask();

		final ImageLoaderListener listener = new ImageLoaderListener() {
			@Override
			public void onLoadStarted() {
				multimediaImageViewFullScreen.setOnClickListener(null);
				multimediaImageProgressBarFullScreen.setVisibility(ProgressBar.VISIBLE);
				multimediaImageRetryFullScreen.setVisibility(ProgressBar.GONE);
				if (activityTask.isShareDataWithUMovApps()) {
					multimediaImageViewFullScreen.setOnLongClickListener(null);
				}
			}

			@Override
			public void onLoadSuccess() {
				multimediaImageViewFullScreen.setVisibility(ImageView.VISIBLE);
				// Passes this same listener on, so a later retry from these handlers reuses the
				// same state handling.
				multimediaImageViewFullScreen.setOnClickListener(onClickInMultimediaImageFullScreen(component, mls, multimediaId, url, activityTask, this));
				multimediaImageProgressBarFullScreen.setVisibility(ProgressBar.GONE);
				multimediaImageRetryFullScreen.setVisibility(ProgressBar.GONE);
				if (activityTask.isShareDataWithUMovApps()) {
					multimediaImageViewFullScreen.setOnLongClickListener(onLongClickInMultimediaImageFullScreen(mls, multimediaId, url, activityTask, this));
				}
			}

			@Override
			public void onLoadError() {
				multimediaImageViewFullScreen.setOnClickListener(null);
				multimediaImageProgressBarFullScreen.setVisibility(ProgressBar.GONE);
				multimediaImageRetryFullScreen.setVisibility(ProgressBar.VISIBLE);
				if (activityTask.isShareDataWithUMovApps()) {
					multimediaImageViewFullScreen.setOnLongClickListener(null);
				}
			}
		};

		// The image and retry views share one click factory and one long-click factory. The
		// handlers tell the views apart by identity, so taps on the image open or share the media
		// and taps on retry download again. All four handlers are set before the download starts.
		multimediaImageViewFullScreen.setOnClickListener(ActivityFieldsMD.this.onClickInMultimediaImageFullScreen(component, mls, multimediaId, url, activityTask, listener));
		multimediaImageViewFullScreen.setOnLongClickListener(ActivityFieldsMD.this.onLongClickInMultimediaImageFullScreen(mls, multimediaId, url, activityTask, listener));
		multimediaImageRetryFullScreen.setOnClickListener(ActivityFieldsMD.this.onClickInMultimediaImageFullScreen(component, mls, multimediaId, url, activityTask, listener));
		multimediaImageRetryFullScreen.setOnLongClickListener(ActivityFieldsMD.this.onLongClickInMultimediaImageFullScreen(mls, multimediaId, url, activityTask, listener));

		doImageDownload(mls, url, listener, activityTask);
	}

	/**
	 * Field type codes that can take the initial focus. Type "M" counts only with subtype "U" or
	 * "X", compared ignoring case. fieldType must not be null, because equals is called on it.
	 */
	private boolean isEditableFieldType(String fieldType, String subType) {
		return (fieldType.equals("B") || fieldType.equals("D") || fieldType.equals("L") || fieldType.equals("A") || fieldType.equals("N") || fieldType.equals("T") || (fieldType.equals("M") && (subType.equalsIgnoreCase("U") || subType.equalsIgnoreCase("X"))));
	}

	/**
	 * A null subtype is replaced with an empty string, so the "M" check cannot throw on it. Fields
	 * that are not editable never take focus.
	 */
	private boolean mustRequestFocusForComponent(TTComponent component) {
		if (component.getSectionField().isEditable()) {
			return isEditableFieldType(component.getSectionField().getFieldType(),
					component.getSectionField().getSubType() == null ? "" : component.getSectionField().getSubType());
		} else {
			return false;
		}
	}

	/**
	 * The item header is skipped for the system's default item and in full-screen multimedia mode.
	 */
	private boolean mustShowItemOnHeader(Item item) {
		return (item.getId() != systemParametersService.getSystemParameters().getDefaultItemId() && !hasOnlyOneMultimediaURLFieldOpenInAppOnPage);
	}

	/**
	 * Full-screen multimedia needs both the intent flag and the feature toggle that disables
	 * full-screen mode to be off.
	 */
	private boolean mustShowOnlyOneMultimediaURLFieldOpenInAppOnPage() {
		return (hasOnlyOneMultimediaURLFieldOpenInAppOnPage && !featureToggleService.getFeatureToggle().isDisableMultimediaUrlSectionFieldAsFullScreenMode());
	}

	/**
	 * A click on the image view opens the media viewer for the field's subtype. A click on the
	 * retry view repeats the download.
	 */
	private View.OnClickListener onClickInMultimediaImageFullScreen(final TTComponent component, final MultimediaLinksService mls, final String multimediaId, final String url, final ActivityTask activityTask, final ImageLoaderListener listener) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v == multimediaImageViewFullScreen) {
					new ActionShowMedia(getActivity(), multimediaId, url, component.getSectionField().getSubType()).execute();
				} else if (v == multimediaImageRetryFullScreen) {
					doImageDownload(mls, url, listener, activityTask);
				}
			}
		};
	}

	/**
	 * A long click on the image view shares the file stored for the multimedia id. A long click on
	 * the retry view reloads the image. It always returns true, which consumes the event.
	 */
	private View.OnLongClickListener onLongClickInMultimediaImageFullScreen(final MultimediaLinksService mls, final String multimediaId, final String url, final ActivityTask activityTask, final ImageLoaderListener listener) {
		return new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if (v == multimediaImageViewFullScreen) {
					new ActionGetAndShareMultimediaImage(getActivity(), mls.getFile(multimediaId, true, null), multimediaId).execute();
				} else if (v == multimediaImageRetryFullScreen) {
					doImageDownload(mls, url, listener, activityTask);
				}
				return true;
			}
		};
	}

	/**
	 * First deletes the gallery entry whose id came in the intent (0 when absent), then sets the
	 * photo, plus any drawn bytes, as the answer. data is null when the call comes from the camera
	 * launcher. The photo editor opens only when editing is enabled and the field is not a drawing
	 * field.
	 */
	private void pictureFlow(TTComponent component, Intent data) {
		imageService.deletePhotoTakenFromMediaGallery(getIntent().getIntExtra(ID_EXTRA_LAST_MEDIA_FROM_MEDIA_GALLERY, 0), getContentResolver());
		imageService.setImageAsFieldAnswer(this, (TTImageNew) component, data, tempImageDrawnOnImageField, getContentResolver());

		if (component.getSectionField().isHasEditPhoto() && !component.getSectionField().isInputMethodWithDraw()) {
			imageService.showPhotoEditor(this, component);
		}
	}

	/**
	 * Rebuilds the whole screen from an intent. Services are recreated, and the previous page's
	 * web view and audio players are stopped before any field is overwritten, because those stop
	 * calls work on the old references.
	 */
	private void refresh(Intent intent) {
		audioPlayerAndRecorderService = new AudioPlayerAndRecorderService(this.getActivity());
		imageService = new ImageService(this);
		stopFullScreenWebView();
		audioPlayerAndRecorderService.stopAllCurrentAudioSectionFieldPlayers(audioComponentsToBeStopped);

		// The flag is read first because mustShowOnlyOneMultimediaURLFieldOpenInAppOnPage depends
		// on it. The first component is taken as the single multimedia field, so the page must not
		// be empty when the flag is set.
		hasOnlyOneMultimediaURLFieldOpenInAppOnPage = intent.getBooleanExtra(ID_EXTRA_HAS_ONLY_ONE_MULTIMEDIA_URL_FIELD_OPEN_IN_APP_ON_PAGE, false);
		// With the full-screen mode disabled, a non-image field is shown on the regular fields layout.
		if (hasOnlyOneMultimediaURLFieldOpenInAppOnPage && !mustShowOnlyOneMultimediaURLFieldOpenInAppOnPage()
				&& !TaskExecutionManager.getInstance().getCurrentComponents().get(0).isMultimediaImage()) {
			hasOnlyOneMultimediaURLFieldOpenInAppOnPage = false;
		}
		mustOpenMultimediaURLFieldAsStaticHtml = intent.getBooleanExtra(ID_EXTRA_MUST_OPEN_MULTIMEDIA_URL_FIELD_AS_STATIC_HTML, false);
		hasPreviousPage = intent.getBooleanExtra(ID_EXTRA_HAS_PREVIOUS_PAGE, false);
		hasNextPage = intent.getBooleanExtra(ID_EXTRA_HAS_NEXT_PAGE, false);
		hasPreviousItem = intent.getBooleanExtra(ID_EXTRA_HAS_PREVIOUS_ITEM, false);
		hasNextItem = intent.getBooleanExtra(ID_EXTRA_HAS_NEXT_ITEM, false);
		currentPage = intent.getIntExtra(ID_EXTRA_CURRENT_PAGE, 0);

		mustBackToSectionsAndConference = intent.getBooleanExtra(ID_EXTRA_MUST_BACK_TO_SECTIONS_AND_CONFERENCE, false);

		// Both consultation flags feed the back action, the bottom-bar buttons and the options
		// menu.
		isConsultationSection = TaskExecutionManager.getInstance().getCurrentSection().isConsultationSection();
		isConsultationActivity = TaskExecutionManager.getInstance().getCurrentActivityTask().isConsultation();

		// New lists are created before the views are built, because setUpFieldsComponents fills
		// them.
		audioComponentsToBeStopped = new ArrayList<TTComponent>();
		mediaComponents = new ArrayList<>();

		// The layout must be set before the findViewById calls below. Views missing from the
		// chosen layout come back null, which is why the progress bar is null-checked.
		setUpContentView();

		webViewFullScreen = findViewById(R.id.webViewFullScreen);
		loadingUrlTextView = findViewById(R.id.loadingUrlTextView);
		downloadingUrlProgressBar = findViewById(R.id.downloadingUrlProgressBar);

		if (downloadingUrlProgressBar != null) {
			downloadingUrlProgressBar.getIndeterminateDrawable().setColorFilter(getCustomThemeService().getCustomTheme().getComponentsPrimaryColor(), PorterDuff.Mode.SRC_IN);
		}

		multimediaImageViewFullScreen = findViewById(R.id.multimediaImageViewFullScreen);
		multimediaImageProgressBarFullScreen = findViewById(R.id.multimediaImageProgressBarFullScreen);
		multimediaImageRetryFullScreen = findViewById(R.id.multimediaImageRetryFullScreen);

		fieldsContainer = findViewById(R.id.fieldsContainer);

		activityFieldsBottomBar = findViewById(R.id.activityFieldsBottomBar);
		saveButton = findViewById(R.id.activityFieldsMDSaveButton);
		consultationDoneButton = findViewById(R.id.activityFieldsMDConsultationDoneButton);
		trashCanButton = findViewById(R.id.activityFieldsMDTrashCanButton);
		nextPageButton = findViewById(R.id.activityFieldsMDNextPageButton);
		previousPageButton = findViewById(R.id.activityFieldsMDPreviousPageButton);

		// Order matters: the back action must exist before setUpFieldsComponents hands it the
		// media components.
		setUpBackAction();
		setUpBottomBarButtons();
		setUpItemHeader();
		setUpFieldsComponents();
	}

	/**
	 * The camera result carries no data, so the owning component is looked up by the stored id. A
	 * component that is no longer on the page is skipped.
	 */
	private void registerActivityResultLaunchers() {
		openCameraLauncher = registerForActivityResult(
				new ActivityResultContracts.TakePicture(),
				success -> {
					if (success) {
						TTComponent component = getComponentBySectionFieldId(sectionFieldIdOpenCameraLauncherOwner);
						if (component != null) {
							pictureFlow(component, null);
						}
					}
				});
	}

	/**
	 * Static so a drawing screen can hand over bytes without a reference to this activity. The
	 * next pictureFlow reads them.
	 */
	public static void setTempImageDrawnOnImageField(byte[] bytesImageDrawnOnImageField) {
		tempImageDrawnOnImageField = bytesImageDrawnOnImageField;
	}

	private void setUpBackAction() {
		// The second argument is true on the first page, that is, when there is no previous page.
		actionActivityFieldsBack = new ActionActivityFieldsBackMD(this.getActivity(), !hasPreviousPage, isConsultationSection, isConsultationActivity, currentPage);
		actionActivityFieldsBack.setMustBackToSectionsAndConference(mustBackToSectionsAndConference);

		final HeaderService hs = new HeaderService(this);
		final String titleBoardOnActivityFields = hs.getTitleForMaterialItemsAndFieldsScreen();

		setActionBarBackButton(titleBoardOnActivityFields, actionActivityFieldsBack);
	}

	/**
	 * A full-screen multimedia page with no other pages hides the bar entirely. Otherwise all
	 * three button groups are set up.
	 */
	private void setUpBottomBarButtons() {
		if (mustShowOnlyOneMultimediaURLFieldOpenInAppOnPage() && !hasPreviousPage && !hasNextPage) {
			activityFieldsBottomBar.setVisibility(View.GONE);
		} else {
			activityFieldsBottomBar.setVisibility(View.VISIBLE);
			setUpNextAndPreviousPageButtons();
			setUpSaveButton();
			setUpTrashCanButton();
		}
	}

	/**
	 * Example: with the flag set but full-screen mode disabled, refresh has already cleared the
	 * flag unless the field is an image. An image field then still gets the full-screen image
	 * layout, and anything else gets the regular layout with the chat button.
	 */
	private void setUpContentView() {
		if (hasOnlyOneMultimediaURLFieldOpenInAppOnPage) {
			TTComponent component = TaskExecutionManager.getInstance().getCurrentComponents().get(0);
			if (mustShowOnlyOneMultimediaURLFieldOpenInAppOnPage() && !component.isMultimediaImage()) {
				setContentView(R.layout.activity_fields_webview_full_screen);
			} else {
				setContentView(R.layout.activity_fields_image_full_screen);
			}
		} else {
			setContentView(R.layout.activity_fields_md);
			super.showChatButton();
		}
	}

	private void setUpFieldsComponents() {
		if (hasOnlyOneMultimediaURLFieldOpenInAppOnPage) {
			TTComponent component = TaskExecutionManager.getInstance().getCurrentComponents().get(0);
			if (mustShowOnlyOneMultimediaURLFieldOpenInAppOnPage() && !component.isMultimediaImage()) {
				final String url = component.getAnswer();

				WebViewClient webViewClient = new FullScreenWebViewClient();
				WebChromeClient webChromeClient = new WebChromeClient();
				new UMovUtils(this).addSettingsOnWebView(webViewFullScreen, webViewClient, webChromeClient);

				// In static mode the answer itself is the HTML markup, loaded as UTF-8 with no
				// base URL. Otherwise the answer is loaded as a URL.
				if (mustOpenMultimediaURLFieldAsStaticHtml) {
					webViewFullScreen.loadDataWithBaseURL(null, url, "text/html", "UTF-8", null);
				} else {
					webViewFullScreen.loadUrl(url);
				}
			} else if (component.isMultimediaImage()) {
				initViewFromMultimediaImageFullScreenMode(component);
			}
		} else {
			// Regular mode clears the container and rebuilds it from the component list on every
			// refresh.
			LinearLayout container = findViewById(R.id.activity_fields_components);
			container.removeAllViews();

			boolean mustRequestFocus;
			boolean focusRequested = false;
			boolean mustLockViewOrientation = false;
			Section section = TaskExecutionManager.getInstance().getCurrentSection();

			for (TTComponent component : TaskExecutionManager.getInstance().getCurrentComponents()) {
				TTComponent currentComponent = component;

				if (currentComponent.mustShow()) {
					// Focus goes to the first shown component that passes
					// mustRequestFocusForComponent. Once one does, focusRequested stays true and
					// later components are built without focus. Hidden components add their
					// hidden-field container instead of a view.
					if (section.isFocusOnFirstEditableField() && !focusRequested) {
						mustRequestFocus = mustRequestFocusForComponent(component);
						focusRequested = mustRequestFocus;
					} else {
						mustRequestFocus = false;
					}
					container.addView(currentComponent.createView(this.getActivity(), mustRequestFocus));
				} else {
					container.addView(currentComponent.getHiddenFieldContainer(this));
				}

				if (currentComponent.isMediaType()) {
					mediaComponents.add(currentComponent);
					// Any audio-recorder field locks the screen to portrait. A page without one
					// unlocks it, which undoes a lock left by an earlier page.
					if (currentComponent.getSectionField().getFieldType().equals("AR")) {
						audioComponentsToBeStopped.add(currentComponent);
						mustLockViewOrientation = true;
					}
				}
			}

			actionActivityFieldsBack.setMediaComponents(mediaComponents);

			if (mustLockViewOrientation) {
				lockPortraitOrientation();
			} else {
				unlockViewOrientation();
			}

			// Without focus-on-first-field, focus is placed on a dummy view in the layout.
			if (!section.isFocusOnFirstEditableField()) {
				View view = fieldsContainer.findViewById(R.id.activity_fields_dummy_focusable_space);
				view.requestFocus();
			}
		}
	}

	private void setUpItemHeader() {
		if (!hasOnlyOneMultimediaURLFieldOpenInAppOnPage) {
			final Item item = TaskExecutionManager.getInstance().getCurrentItem();
			if (mustShowItemOnHeader(item)) {
				final TextView itemDescriptionTextView = fieldsContainer.findViewById(R.id.fields_fragment_item_header_item_description);
				itemDescriptionTextView.setText(item.getDescription());
				itemDescriptionTextView.setTextColor(ColorStateList.valueOf(new CustomThemeService(this.getActivity()).getCustomTheme().getComponentsPrimaryColor()));

				initGroupAndSubgroupHeader(fieldsContainer);

				initItemHeaderIcon(fieldsContainer, item);

				final TextView additionalItemInfo = fieldsContainer.findViewById(R.id.additionalItemInfo);
				if (TextUtils.isEmpty(item.getAdditionalInfo())) {
					additionalItemInfo.setVisibility(View.GONE);
				} else {
					additionalItemInfo.setVisibility(View.VISIBLE);
					additionalItemInfo.setText(item.getAdditionalInfo());
				}

				final ImageView priorItem = fieldsContainer.findViewById(R.id.fields_fragment_prior_item);
				final ImageView nextItem = fieldsContainer.findViewById(R.id.fields_fragment_next_item);

				// Arrows are hidden when the section forbids switching items or was opened through
				// a section field. Otherwise they are hidden when there is no neighbor at all, and
				// each is enabled or dimmed by its own flag. For example, on the first of three
				// items the previous arrow is dimmed and the next one is active.
				if (!TaskExecutionManager.getInstance().getCurrentSection().isCanAlternateItemsOnFieldsScreen()) {
					hidePriorAndNextItemIfHasOnlyOneItem(priorItem, nextItem);
				} else if (TaskExecutionManager.getInstance().currentSectionOpennedBySectionFieldType()) {
					hidePriorAndNextItemIfHasOnlyOneItem(priorItem, nextItem);
				} else {
					if (!disablePriorAndNextItemIfHasOnlyOneItem(priorItem, nextItem)) {
						initPriorItem(priorItem);
						initNextItem(nextItem);
					}
				}
			} else {
				fieldsContainer.findViewById(R.id.fields_fragment_item_header).setVisibility(View.GONE);
			}
		}
	}

	/**
	 * With a next page, the next button replaces the consultation-done button. On the last page
	 * the done button shows only for consultation sections. The previous button follows
	 * hasPreviousPage alone.
	 */
	private void setUpNextAndPreviousPageButtons() {
		if (hasNextPage) {
			consultationDoneButton.setVisibility(View.GONE);
			nextPageButton.setVisibility(View.VISIBLE);
			nextPageButton.setText(LanguageService.getValue(this, "activity.fields.next"));
		} else {
			consultationDoneButton.setVisibility(isConsultationSection ? View.VISIBLE : View.GONE);
			consultationDoneButton.setText(LanguageService.getValue(this, "general.ok"));

			nextPageButton.setVisibility(View.GONE);
		}
		previousPageButton.setVisibility(hasPreviousPage ? View.VISIBLE : View.GONE);
	}

	private void setUpSaveButton() {
		// Save shows only on the last page of a section that is not a consultation section, so it
		// never appears next to the next button.
		boolean mustShowSaveButton = !hasNextPage && !isConsultationSection;
		if (mustShowSaveButton) {
			saveButton.setVisibility(View.VISIBLE);
			saveButton.setText(LanguageService.getValue(this, "activity.fields.save"));
		} else {
			saveButton.setVisibility(View.GONE);
		}
	}

	private void setUpTrashCanButton() {
		// The trash button needs the field service to report edits that can be cleared, and the
		// hide-trash toggle to be off.
		if (new FieldService(this).mustShowButtonToClearEditedFields(TaskExecutionManager.getInstance()) && !featureToggleService.getFeatureToggle().isHideTrashIconFromFieldsScreen()) {
			trashCanButton.setVisibility(View.VISIBLE);
		} else {
			trashCanButton.setVisibility(View.GONE);
		}
	}

	private void showAsToastMessage(String message) {
		Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
	}

	/**
	 * Detaches both clients and stops loading, then drops the reference. A second call, for
	 * example from onStop and then refresh, does nothing.
	 */
	private void stopFullScreenWebView() {
		if (webViewFullScreen != null) {
			webViewFullScreen.setWebViewClient(null);
			webViewFullScreen.setWebChromeClient(null);
			webViewFullScreen.stopLoading();
			webViewFullScreen = null;
		}
	}

	/**
	 * Only type "N" is checked. A value Double.valueOf cannot parse, or a null value, is logged
	 * and rethrown as a FieldManipulationException with code 0. For example, "12.5" passes and
	 * "12,5" fails.
	 */
	private void validateCollectedValueForNumericType(TTComponent component, String nfcCollectedValue) throws FieldManipulationException {
		if (component.getSectionField().getFieldType().equals("N")) {
			try {
				Double.valueOf(nfcCollectedValue);
			} catch (NumberFormatException | NullPointerException nfe) {
				nfe.printStackTrace();
				Log.e("uMov", "Value is not a number");
				throw new FieldManipulationException(0);
			}
		}
	}

	/**
	 * Both item-change actions receive the page, the consultation flag and whether this is the
	 * last page.
	 */
	public ActionActivityFieldsChangeItem getActionGoToNextItem() {
		return new ActionActivityFieldsChangeItem(getActivity(), currentPage, ActionActivityFieldsChangeItem.MODE_NEXT_ITEM, isConsultationSection, !hasNextPage);
	}

	public ActionActivityFieldsChangeItem getActionGoToPreviousItem() {
		return new ActionActivityFieldsChangeItem(getActivity(), currentPage, ActionActivityFieldsChangeItem.MODE_PREVIOUS_ITEM, isConsultationSection, !hasNextPage);
	}

	@Override
	public Runnable getComponentRunnableToExecuteAfterAllowAndroidPermission(int sectionFieldOrderIndex) {
		// o request code deve ser o order index do section field, assim,
		// podemos achar na lista
		for (TTComponent component : TaskExecutionManager.getInstance().getCurrentComponents()) {
			// Returns the runnable of the first component with that order index, or null when none
			// matches.
			if (component.getSectionField().getOrderIndex() == sectionFieldOrderIndex) {
				return component.getComponentRunnableToExecuteAfterAllowAndroidPermission();
			}
		}
		return null;
	}

	/**
	 * The owner id is stored before launching so the registered callback can find the component. A
	 * second launch before the result arrives replaces the id.
	 */
	public void launchOpenCameraLauncher(long sectionFieldId, Uri uri) {
		this.sectionFieldIdOpenCameraLauncherOwner = sectionFieldId;
		this.openCameraLauncher.launch(uri);
	}

	public void lockPortraitOrientation() {
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results that are not OK are ignored. The request code is matched against section field
		// order indexes, and only the first match is handled, because of the break.
		if (resultCode == Activity.RESULT_OK) {
			for (TTComponent component : TaskExecutionManager.getInstance().getCurrentComponents()) {
				if (component.getSectionField().getOrderIndex() == requestCode) {
					// A result from the photo editor is checked first, whatever the field type.
					// After that, dispatch goes by type: "I" photo, "VD" compressed video, "DC"
					// picked document, "R" address, and anything else is treated as a reader or
					// NFC value.
					if (data != null && data.hasExtra("RESULT_FROM_PHOTO_EDITOR")) {
						((TTImageNew) component).updatePhotoButton();
						new BackupPhotosInPublicDirectoryService(this).doBackupPictureAndShowOnGallery(((TTImageNew) component).getAnswer());
					} else if (component.getSectionField().getFieldType().equals("I")) {
						pictureFlow(component, data);
					} else if (component.getSectionField().getFieldType().equals("VD")) {
						new ActionCompressVideoAndSetItAsComponentAnswer(this, (TTVideoRecorder) component, data, getContentResolver()).execute();
					} else if (component.getSectionField().getFieldType().equals("DC")) {
						new DocumentService(this).onPickUpDocument(getContentResolver(), data.getData(), (TTDocument) component);
					} else if (component.getSectionField().getFieldType().equals("R")) {
						((TTAddress) component).setAddress((UMovAddress) data.getSerializableExtra("UMOVADDRESS_TO_SEND_FOR_ADDRESS_FIELD"));
					} else {
						contentCaptureFlow(component, data);
					}

					break;
				}
			}
		}
	}

	/**
	 * Marks the current item's consultation as done through its action.
	 */
	public void onConsultationDoneButton(View view) {
		Item item = TaskExecutionManager.getInstance().getCurrentItem();
		new ActionActivityFieldsConsultationDone(getActivity(), item).execute();
	}

	@Override
	public void onCreateBusiness(Bundle savedInstanceState) {
		refresh(getIntent());
		registerActivityResultLaunchers();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_activity_fields_md, menu);
		return true;
	}

	/**
	 * Reuses this instance for another page. The stored intent is replaced, so pictureFlow's
	 * getIntent sees the new gallery id. The drawn-image bytes are dropped and the screen is
	 * rebuilt.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		tempImageDrawnOnImageField = null;
		refresh(intent);
	}

	public void onNextPageButton(View view) {
		// Records in the shared pages manager that this page change was made by hand before the
		// next-page action runs.
		FieldsPagesManager.getInstance().setManualPageFeedOccurred(true);

		ActionActivityFieldsNextPage actionNextPage = new ActionActivityFieldsNextPage(getActivity(), currentPage, true);
		actionNextPage.setMustBackToSectionsAndConference(mustBackToSectionsAndConference);
		actionNextPage.execute();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The base class handles the selection first. Only the finalize entry starts its own
		// action, and every selection returns true.
		super.onOptionsItemSelected(item);
		int id = item.getItemId();
		if (id == R.id.menu_activity_fields_md_finalize_activity) {
			new ActionActivityFieldsFinalizeActivity(getActivity(), currentPage, !hasPreviousPage, !hasNextPage).execute();
		}
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Finalize is hidden for consultation activities, when its toggle is off, when the task
		// uses an item or section list, or when more pages follow. Otherwise its title and icon
		// take the theme styling.
		if (isConsultationActivity) {
			menu.findItem(R.id.menu_activity_fields_md_finalize_activity).setVisible(false);
		} else {
			final boolean mustHideFinalizeActivityTaskOnFieldsScreenMenuItem = !featureToggleService.getFeatureToggle().isEnableFinalizeActivityTaskOnFieldsScreenMenuItem();
			if (mustHideFinalizeActivityTaskOnFieldsScreenMenuItem) {
				menu.findItem(R.id.menu_activity_fields_md_finalize_activity).setVisible(false);
			} else if (!isConsultationActivity) {
				MenuItem finalizeActivityMenuItem = menu.findItem(R.id.menu_activity_fields_md_finalize_activity);
				final boolean usingItemListOrSectionListToo = TaskExecutionManager.getInstance().isUsingItemList() || TaskExecutionManager.getInstance().isUsingSectionList();
				if (usingItemListOrSectionListToo || hasNextPage) {
					finalizeActivityMenuItem.setVisible(false);
				} else {
					String finalizeActivityString = LanguageService.getValue(this, "general.finalizeActivity");
					CharSequence finalizeActivityMenuItemTitle = customThemeService.getTextWithThemePrimaryColor(finalizeActivityString);
					finalizeActivityMenuItem.setTitle(finalizeActivityMenuItemTitle);

					finalizeActivityMenuItem.setIcon(customThemeService.getDrawableIdByButtonsIconsGroup("icon_check"));
				}
			}
		}

		return true;
	}

	public void onPreviousPageButton(View view) {
		// Going back a page also receives the media components, like the back and trash actions.
		ActionActivityFieldsBackToPreviousPage actionBack = new ActionActivityFieldsBackToPreviousPage(this.getActivity(), currentPage);
		actionBack.setMustBackToSectionsAndConference(mustBackToSectionsAndConference);
		actionBack.setMediaComponents(mediaComponents);

		actionBack.execute();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each resume marks the current section as having shown a fields page.
		TaskExecutionManager.getInstance().getCurrentSection().setShowSomeFieldsPage(true);
	}

	public void onSaveButton(View view) {
		// Saves the current page with the same section-and-conference return flag as the other
		// actions.
		ActionActivityFieldsSave actionSave = new ActionActivityFieldsSave(getActivity(), currentPage, true);
		actionSave.setMustBackToSectionsAndConference(mustBackToSectionsAndConference);
		actionSave.execute();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Leaving the screen stops the audio players and tears down the full-screen web view.
		audioPlayerAndRecorderService.stopAllCurrentAudioSectionFieldPlayers(audioComponentsToBeStopped);
		stopFullScreenWebView();
	}

	public void onTrashCanButton(View view) {
		Item currentItem = TaskExecutionManager.getInstance().getCurrentItem();
		// Runs the cancel action in ask-and-delete mode for the current item and section, passing
		// along the return flag and the media components.
		ActionCancelItem actionCancelItem = new ActionCancelItem(this.getActivity(), currentItem, ActionCancelItem.MODE_ASK_AND_DELETE_DATA, TaskExecutionManager.getInstance().getCurrentSection());
		actionCancelItem.setMustBackToSectionsAndConference(mustBackToSectionsAndConference);
		actionCancelItem.setMediaComponents(mediaComponents);
		actionCancelItem.execute();
	}

	public void unlockViewOrientation() {
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
	}

	/**
	 * While a page loads, the web view is hidden and a loading text and spinner are shown. When
	 * the page finishes or fails, the web view is shown again.
	 */
	private class FullScreenWebViewClient extends WebViewClient {

		@Override
		public void onPageFinished(WebView view, String url) {
			downloadingUrlProgressBar.setVisibility(ProgressBar.GONE);
			loadingUrlTextView.setVisibility(View.GONE);
			webViewFullScreen.setVisibility(View.VISIBLE);
			super.onPageFinished(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			webViewFullScreen.setVisibility(View.GONE);
			downloadingUrlProgressBar.setVisibility(ProgressBar.VISIBLE);
			loadingUrlTextView.setVisibility(View.VISIBLE);
			loadingUrlTextView.setText(view.getResources().getString(R.string.loadingUrlTTMultimediaWeb));
			loadingUrlTextView.setTextColor(view.getResources().getColor(R.color.black_1));
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			downloadingUrlProgressBar.setVisibility(ProgressBar.GONE);
			loadingUrlTextView.setVisibility(View.GONE);
			webViewFullScreen.setVisibility(View.VISIBLE);
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// In URL mode every navigation is loaded inside this web view and marked as handled.
			// In static HTML mode returning false lets the WebView load it as usual.
			if (!mustOpenMultimediaURLFieldAsStaticHtml) {
				view.loadUrl(url);
				return true;
			} else {
				return false;
			}
		}
	}
}
