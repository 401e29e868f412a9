/*
 * Holds the settings of one activity task as a mutable bean that can be serialized and cloned.
 * Most members are plain getters and setters over the fields. Many boolean queries are derived
 * rather than stored: integer codes for execution type, communication type, share-data type,
 * side-menu option and working-journey control are compared against fixed numbers, and the
 * template type string is compared against structural-function constants. Photo tips are kept as
 * one delimited string, and getPhotoTipsByList parses it into PhotoTip objects when hasPhotoTips
 * allows it. No setter validates or normalizes its input, so each derived query reflects whatever
 * value was last set.
 */
package com.cyvavik.umovandroid.model;

import android.text.TextUtils;

import com.cyvavik.umovandroid.type.ActivityTaskStructuralFunctionType;
import com.cyvavik.umovandroid.type.AncestorActivitiesValidationMode;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Extends BaseEntity and implements Cloneable, so clone can delegate to the superclass copy; each
 * setting below is an independent field with no cross-field consistency enforced.
 */
public class ActivityTask extends BaseEntity implements Serializable, Cloneable {

	/**
	 * Fixed stream version for Java serialization; changing it makes instances written under the
	 * old value fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;
	private long activityTypeId;
	/**
	 * Explicit defaults here (zero times and ids, empty strings, activated true) differ from the
	 * unlisted fields, which start at the language defaults of 0, false or null.
	 */
	private long inactivationTime = 0;
	private String description = "";
	private String photoTips = "";
	private boolean activatedDefault = true;
	private long previousActivityId = 0;
	private String alternativeId = "";
	private boolean takePhotos;
	private int photosMinCount;
	private int photosMaxCount;
	private boolean incompleted;
	private boolean loopExecution;
	/**
	 * Read only through the derived queries: 0 counts as keep-on-task mode and 3 as
	 * validation-expression mode, and any other value matches neither; a fresh instance is
	 * therefore in keep-on-task mode.
	 */
	private int executionType;
	private String retroalimentation;
	private boolean captureGps;
	private boolean gpsMandatory;
	private int exhibitionOrder;
	/**
	 * The only code given a meaning here is 2, which isCommunicationTypeEqualsDontSyncAfterFinish
	 * tests.
	 */
	private int communicationType;
	private int confirmClosure;
	/**
	 * 0 means sharing with other apps and 1 sharing with uMov apps; either value makes
	 * mustShowShareDataButton true, and so does the default of 0.
	 */
	private int shareDataType;
	/**
	 * The values 0 to 5 split into two disjoint groups: 0 and 1 are journey control, checked by
	 * isWorkingJourneyJourneyControl, and 2 to 5 are time-interval control, checked by
	 * isTimeWorkIntervalsJourneyControl; values outside 0 to 5 fall into neither group.
	 */
	private int workingJourneyControl;
	private boolean consultation;
	private boolean activityTaskTemplate;
	private String activityTaskTemplateType;
	private boolean mandatory;
	private boolean suspendExecutionAllowed;
	private boolean considerWorkingJourney;
	private boolean accelerated;
	/**
	 * The two validation modes start out different: all ancestors are validated by default, while
	 * the obstructive check validates only one.
	 */
	private AncestorActivitiesValidationMode ancestorActivityValidationType = AncestorActivitiesValidationMode.VALIDATE_ALL_ANCESTOR_ACTIVITIES;
	private AncestorActivitiesValidationMode obstructiveAncestorActivityValidationType = AncestorActivitiesValidationMode.VALIDATE_ONE_ANCESTOR_ACTIVITY;
	private boolean exclusive;
	private boolean recordAudioUntilFinalizeActivityOrExceedAudioTimeLimit;
	private boolean negativeExecution;
	private String staticImageDefault;
	private boolean sideMenu;
	private int sideMenuOptionExecution;
	private String sideMenuMandatoryFirstExecutionMessage;
	private boolean showExecutionsOnDashboard;
	private String urlIconDownload;
	private boolean showGpsNotCapturedConfirmationMessage;
	private boolean showCodeForCancellation;
	private boolean showSectionsAndConferenceScreenWhenActivityTaskHasOnlyOneSection;
	private int staticDrawableResource;
	private int staticActivityTaskType;
	private boolean finalizedFromActivityFinisherSection;
	private boolean staticActivityTask;
	
	private String messageOfFinalizeTask;
	private boolean showCancelMessageOnExit;
	/**
	 * Reads suspendExecutionAllowed, which setCanSuspendExecution writes; the getter and setter
	 * names do not follow the field name.
	 */
	public boolean canSuspendExecution() {
		return suspendExecutionAllowed;
	}

	public String getActivityTaskTemplateType() {
		return activityTaskTemplateType;
	}

	public long getActivityTypeId() {
		return activityTypeId;
	}

	public String getAlternativeId() {
		return alternativeId;
	}

	public AncestorActivitiesValidationMode getAncestorActivityValidationType() {
		return ancestorActivityValidationType;
	}

	public int getCommunicationType() {
		return communicationType;
	}

	public int getConfirmClosure() {
		return confirmClosure;
	}

	public String getDescription() {
		return description;
	}

	public int getExecutionType() {
		return executionType;
	}

	public int getExhibitionOrder() {
		return exhibitionOrder;
	}

	public long getInactivationTime() {
		return inactivationTime;
	}

	public String getMessageOfFinalizeTask() {
		return messageOfFinalizeTask;
	}

	public AncestorActivitiesValidationMode getObstructiveAncestorActivityValidationType() {
		return obstructiveAncestorActivityValidationType;
	}

	public String getPhotoTips() {
		return photoTips;
	}

	/**
	 * Always returns a new list, empty when hasPhotoTips is false, so callers never get null and
	 * changes to the list do not affect the stored string.
	 */
	public List<PhotoTip> getPhotoTipsByList() {
		// This local name shadows the field, so the field is read below as this.photoTips.
		List<PhotoTip> photoTips = new ArrayList<PhotoTip>();

		if (this.hasPhotoTips()) {
			try {
				// Each pass cuts off the text before the next semicolon as one tip. Text after the
				// last semicolon is never parsed, so "1@Front;2@Back" yields only the tip for
				// photo 1, while "1@Front;2@Back;" yields two.
				String allTips = this.photoTips;

				// Format: "<photoNumber>@<tip>;<photoNumber>@<tip>;..."
				while (allTips.indexOf(";") != -1) {
					String tip = allTips.substring(0, allTips.indexOf(";"));
					PhotoTip Ptip = new PhotoTip();
					// The photo number is the text before the first '@' and must parse as an int.
					// For a segment with no '@', indexOf returns -1 and substring(0, -1) throws,
					// which ends parsing at that segment.
					int photoNumber = Integer.parseInt(tip.substring(0, tip.indexOf("@")));
					Ptip.setPhotoNumber(photoNumber);

					// The tip text runs from just after the first '@' to the end of the segment,
					// so later '@' characters stay in the text; "3@a@b" gives photo 3 with tip
					// "a@b".
					int tipMessageSubstringStart = tip.indexOf("@") + 1;
					int tipMessageSubstringEnd = tip.length();
					Ptip.setTip(tip.substring(tipMessageSubstringStart, tipMessageSubstringEnd));

					photoTips.add(Ptip);

					// Drops the consumed segment and its semicolon; the loop ends when no
					// semicolon is left.
					allTips = allTips.substring(allTips.indexOf(";") + 1);
				}

			} catch (Exception ex) {
				// Any parse failure, for example "x@tip;", is only logged, and the tips parsed
				// before it are still returned because the list lives outside the try.
				ex.printStackTrace();
			}
		}
		return photoTips;
	}

	public int getPhotosMaxCount() {
		return photosMaxCount;
	}

	public int getPhotosMinCount() {
		return photosMinCount;
	}

	public long getPreviousActivityId() {
		return previousActivityId;
	}

	public String getRetroalimentation() {
		return retroalimentation;
	}

	public int getShareDataType() {
		return shareDataType;
	}

	public boolean getShowGpsNotCapturedConfirmationMessage() {
		return showGpsNotCapturedConfirmationMessage;
	}
	
	public String getSideMenuMandatoryFirstExecutionMessage() {
		return sideMenuMandatoryFirstExecutionMessage;
	}

	public int getSideMenuOptionExecution() {
		return sideMenuOptionExecution;
	}

	public int getStaticActivityTaskType() {
		return staticActivityTaskType;
	}

	public int getStaticDrawableResource() {
		return staticDrawableResource;
	}

	public String getStaticImageDefault() {
		return staticImageDefault;
	}

	public String getUrlIconDownload() {
		return urlIconDownload;
	}

	public int getWorkingJourneyControl() {
		return workingJourneyControl;
	}

	/**
	 * Null, empty and whitespace-only strings all count as having no tips, so getPhotoTipsByList
	 * never starts parsing on them.
	 */
	public boolean hasPhotoTips() {
		return photoTips != null && photoTips.trim().length() > 0;
	}

	public boolean isAccelerated() {
		return accelerated;
	}

	/**
	 * Backed by activatedDefault, which starts as true and is changed only through setActivated.
	 */
	public boolean isActivated() {
		return this.activatedDefault;
	}

	public boolean isActivityTaskTemplate() {
		return activityTaskTemplate;
	}

	/**
	 * Like the other structural-function checks, this calls equals on the constant's type string
	 * and passes the field as the argument, so a null template type is not dereferenced here.
	 */
	public boolean isByPassOtherMandatoryActivityTaskStructuralFunction() {
		return ActivityTaskStructuralFunctionType.BYPASS_OTHER_MANDATORY_ACTIVITY_TASK
				.getType().equals(this.getActivityTaskTemplateType());
	}

	public boolean isCaptureGps() {
		return captureGps;
	}

	public boolean isCheckinStructuralFunction() {
		return ActivityTaskStructuralFunctionType.CHECKIN.getType().equals(
				this.getActivityTaskTemplateType());
	}

	public boolean isCommunicationTypeEqualsDontSyncAfterFinish() {
		return this.getCommunicationType() == 2;
	}

	public boolean isConsiderWorkingJourney() {
		return this.considerWorkingJourney;
	}

	public boolean isConsultation() {
		return consultation;
	}

	public boolean isCreationLocationStructuralFunction() {
		return ActivityTaskStructuralFunctionType.CREATION_LOCAL.getType()
				.equals(this.getActivityTaskTemplateType());
	}

	public boolean isEndJourneyStructuralFunction() {
		return ActivityTaskStructuralFunctionType.FINISH_JOURNEY.getType()
				.equals(this.getActivityTaskTemplateType());
	}

	public boolean isExclusive() {
		return exclusive;
	}

	/**
	 * Compares the same field as isExecutionTypeKeepOnTaskMode, so at most one of the two holds at
	 * a time.
	 */
	public boolean isExecutionTypeByValidationExpression() {
		return this.getExecutionType() == 3;
	}

	public boolean isExecutionTypeKeepOnTaskMode() {
		return this.getExecutionType() == 0;
	}

	public boolean isFinalizedFromActivityFinisherSection() {
		return this.finalizedFromActivityFinisherSection;
	}

	public boolean isGpsMandatory() {
		return gpsMandatory;
	}

	public boolean isIncompleted() {
		return incompleted;
	}

	public boolean isLoopExecution() {
		return loopExecution;
	}

	public boolean isMandatory() {
		return mandatory;
	}
	
	public boolean isNegativeExecution() {
		return negativeExecution;
	}

	public boolean isPrintDPLStructuralFunction() {
		return ActivityTaskStructuralFunctionType.PRINT_DPL.getType().equals(
				this.getActivityTaskTemplateType());
	}

	public boolean isProfileStructuralFunction() {
		return ActivityTaskStructuralFunctionType.PROFILE.getType().equals(
				this.getActivityTaskTemplateType());
	}

	public boolean isRecordAudioUntilFinalizeActivityOrExceedAudioTimeLimit() {
		return recordAudioUntilFinalizeActivityOrExceedAudioTimeLimit;
	}

	public boolean isSendSmsStructuralFunction() {
		return ActivityTaskStructuralFunctionType.SEND_SMS.getType().equals(
				this.getActivityTaskTemplateType());
	}

	/**
	 * True for either of two structural-function types, so both variants reach the same handling.
	 */
	public boolean isSendWhatsAppStructuralFunction() {
		return ActivityTaskStructuralFunctionType.SEND_WHATSAPP.getType()
				.equals(this.getActivityTaskTemplateType())
				|| ActivityTaskStructuralFunctionType.SEND_WHATSAPP_BUSINESS
						.getType().equals(this.getActivityTaskTemplateType());
	}
	
	/**
	 * Because the default shareDataType is 0, a new instance reports sharing with other apps until
	 * the setter is called.
	 */
	public boolean isShareDataWithOtherApps() {
		return this.getShareDataType() == 0;
	}

	public boolean isShareDataWithUMovApps() {
		return this.getShareDataType() == 1;
	}

	public boolean isShowCancelMessageOnExit() {
		return showCancelMessageOnExit;
	}

	public boolean isShowCodeForCancellation() {
		return showCodeForCancellation;
	}

	public boolean isShowExecutionsOnDashboard() {
		return showExecutionsOnDashboard;
	}
	
	public boolean isShowSectionsAndConferenceScreenWhenActivityTaskHasOnlyOneSection() {
		return showSectionsAndConferenceScreenWhenActivityTaskHasOnlyOneSection;
	}
	
	public boolean isSideMenu() {
		return sideMenu;
	}

	/**
	 * The two side-menu checks test 1 and 2 on the same field and cannot both be true; the default
	 * of 0 matches neither.
	 */
	public boolean isSideMenuMandatoryAsFirstExecution() {
		return this.getSideMenuOptionExecution() == 1;
	}

	public boolean isSideMenuMandatoryExecutionOnFirstActionOnDay() {
		return this.getSideMenuOptionExecution() == 2;
	}

	public boolean isStartJourneyStructuralFunction() {
		return ActivityTaskStructuralFunctionType.START_JOURNEY.getType()
				.equals(this.getActivityTaskTemplateType());
	}
	public boolean isStaticActivityTask() {
		return staticActivityTask;
	}
	public boolean isTakePhotos() {
		return takePhotos;
	}

	/**
	 * True exactly when workingJourneyControl is 2, 3, 4 or 5, through the four named checks
	 * below.
	 */
	public boolean isTimeWorkIntervalsJourneyControl() {
		return isWorkingJourneyStartJourney() || isWorkingJourneyFinishJourney()
				|| isWorkingJourneyStartRest() || isWorkingJourneyFinishRest();
	}

	public boolean isWorkingJourneyFinishJourney() {
		return workingJourneyControl == 3;
	}

	public boolean isWorkingJourneyFinishRest() {
		return workingJourneyControl == 5;
	}

	public boolean isWorkingJourneyIgnoreAvailableUser() {
		return workingJourneyControl == 1;
	}
	
	/**
	 * True exactly for the codes 0 and 1. Since the field defaults to 0, a new instance counts as
	 * journey control and validates the available user.
	 */
	public boolean isWorkingJourneyJourneyControl() {
		return this.isWorkingJourneyValidateAvailableUser()
				|| this.isWorkingJourneyIgnoreAvailableUser();
	}

	public boolean isWorkingJourneyStartJourney() {
		return workingJourneyControl == 2;
	}

	public boolean isWorkingJourneyStartRest() {
		return workingJourneyControl == 4;
	}

	public boolean isWorkingJourneyValidateAvailableUser() {
		return workingJourneyControl == 0;
	}

	/**
	 * Equivalent to isShareDataWithOtherApps() || isShareDataWithUMovApps().
	 */
	public boolean mustShowShareDataButton() {
		return this.getShareDataType() == 0 || this.getShareDataType() == 1;
	}

	public void setAccelerated(boolean accelerated) {
		this.accelerated = accelerated;
	}

	/**
	 * Writes the field that isActivated reads; the parameter name drops the Default suffix of the
	 * field.
	 */
	public void setActivated(boolean activated) {
		this.activatedDefault = activated;
	}

	public void setActivityTaskTemplate(boolean activityTaskTemplate) {
		this.activityTaskTemplate = activityTaskTemplate;
	}

	public void setActivityTaskTemplateType(String activityTaskTemplateType) {
		this.activityTaskTemplateType = activityTaskTemplateType;
	}

	public void setActivityTypeId(long activityTypeId) {
		this.activityTypeId = activityTypeId;
	}

	public void setAlternativeId(String alternativeId) {
		this.alternativeId = alternativeId;
	}

	public void setAncestorActivityValidationType(
			AncestorActivitiesValidationMode ancestorActivityValidationType) {
		this.ancestorActivityValidationType = ancestorActivityValidationType;
	}

	public void setCanSuspendExecution(boolean canSuspendExecution) {
		this.suspendExecutionAllowed = canSuspendExecution;
	}

	public void setCaptureGps(boolean captureGps) {
		this.captureGps = captureGps;
	}

	public void setCommunicationType(int communicationType) {
		this.communicationType = communicationType;
	}

	public void setConfirmClosure(int confirmClosure) {
		this.confirmClosure = confirmClosure;
	}

	public void setConsiderWorkingJourney(boolean considerWorkingJourney) {
		this.considerWorkingJourney = considerWorkingJourney;
	}

	public void setConsultation(boolean consultation) {
		this.consultation = consultation;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setExclusive(boolean exclusive) {
		this.exclusive = exclusive;
	}

	public void setExecutionType(int executionType) {
		this.executionType = executionType;
	}

	public void setExhibitionOrder(int exhibitionOrder) {
		this.exhibitionOrder = exhibitionOrder;
	}

	public void setFinalizedFromActivityFinisherSection(
			boolean finalizedFromActivityFinisherSection) {
		this.finalizedFromActivityFinisherSection = finalizedFromActivityFinisherSection;
	}

	public void setGpsMandatory(boolean gpsMandatory) {
		this.gpsMandatory = gpsMandatory;
	}

	public void setInactivationTime(long inactivationTime) {
		this.inactivationTime = inactivationTime;
	}

	public void setIncompleted(boolean incompleted) {
		this.incompleted = incompleted;
	}

	public void setLoopExecution(boolean loopExecution) {
		this.loopExecution = loopExecution;
	}

	public void setMandatory(boolean mandatory) {
		this.mandatory = mandatory;
	}

	public void setMessageOfFinalizeTask(String messageOfFinalizeTask) {
		this.messageOfFinalizeTask = messageOfFinalizeTask;
	}

	public void setNegativeExecution(boolean negativeExecution) {
		this.negativeExecution = negativeExecution;
	}

	public void setObstructiveAncestorActivityValidationType(
			AncestorActivitiesValidationMode obstructiveAncestorActivityValidationType) {
		this.obstructiveAncestorActivityValidationType = obstructiveAncestorActivityValidationType;
	}

	/**
	 * Expects "<photoNumber>@<tip>;" repeated, with each entry ending in a semicolon, as
	 * getPhotoTipsByList parses it; the string is stored as given and only parsed when read.
	 */
	public void setPhotoTips(String photoTips) {
		this.photoTips = photoTips;
	}

	public void setPhotosMaxCount(int photosMaxCount) {
		this.photosMaxCount = photosMaxCount;
	}

	public void setPhotosMinCount(int photosMinCount) {
		this.photosMinCount = photosMinCount;
	}

	public void setPreviousActivityId(long previousActivityId) {
		this.previousActivityId = previousActivityId;
	}

	public void setRecordAudioUntilFinalizeActivityOrExceedAudioTimeLimit(
			boolean recordAudioUntilFinalizeActivityOrExceedAudioTimeLimit) {
		this.recordAudioUntilFinalizeActivityOrExceedAudioTimeLimit = recordAudioUntilFinalizeActivityOrExceedAudioTimeLimit;
	}

	public void setRetroalimentation(String retroalimentation) {
		this.retroalimentation = retroalimentation;
	}

	public void setShareDataType(int shareDataType) {
		this.shareDataType = shareDataType;
	}

	public void setShowCancelMessageOnExit(boolean showCancelMessageOnExit) {
		this.showCancelMessageOnExit = showCancelMessageOnExit;
	}

	public void setShowCodeForCancellation(boolean showCodeForCancellation) {
		this.showCodeForCancellation = showCodeForCancellation;
	}

	public void setShowExecutionsOnDashboard(boolean showExecutionsOnDashboard) {
		this.showExecutionsOnDashboard = showExecutionsOnDashboard;
	}

	public void setShowGpsNotCapturedConfirmationMessage(
			boolean showGpsNotCapturedConfirmationMessage) {
		this.showGpsNotCapturedConfirmationMessage = showGpsNotCapturedConfirmationMessage;
	}

	public void setShowSectionsAndConferenceScreenWhenActivityTaskHasOnlyOneSection(
			boolean showSectionsAndConferenceScreenWhenActivityTaskHasOnlyOneSection) {
		this.showSectionsAndConferenceScreenWhenActivityTaskHasOnlyOneSection = showSectionsAndConferenceScreenWhenActivityTaskHasOnlyOneSection;
	}

	public void setSideMenu(boolean sideMenu) {
		this.sideMenu = sideMenu;
	}

	public void setSideMenuMandatoryFirstExecutionMessage(
			String sideMenuMandatoryFirstExecutionMessage) {
		this.sideMenuMandatoryFirstExecutionMessage = sideMenuMandatoryFirstExecutionMessage;
	}

	public void setSideMenuOptionExecution(int sideMenuOptionExecution) {
		this.sideMenuOptionExecution = sideMenuOptionExecution;
	}

	public void setStaticActivityTask(boolean staticActivityTask) {
		this.staticActivityTask = staticActivityTask;
	}

	public void setStaticActivityTaskType(int staticActivityTaskType) {
		this.staticActivityTaskType = staticActivityTaskType;
	}

	public void setStaticDrawableResource(int staticDrawableResource) {
		this.staticDrawableResource = staticDrawableResource;
	}

	public void setStaticImageDefault(String staticImageDefault) {
		this.staticImageDefault = staticImageDefault;
	}
	public void setTakePhotos(boolean takePhotos) {
		this.takePhotos = takePhotos;
	}

	public void setUrlIconDownload(String urlIconDownload) {
		this.urlIconDownload = urlIconDownload;
	}

	/**
	 * No range check: a value outside 0 to 5 is stored and makes every working-journey query
	 * false.
	 */
	public void setWorkingJourneyControl(int workingJourneyControl) {
		this.workingJourneyControl = workingJourneyControl;
	}

	/**
	 * TextUtils.isEmpty is true only for null or zero length, so a whitespace-only message still
	 * shows, unlike hasPhotoTips, which trims first.
	 */
	public boolean showMessageOfFinalizeTask() {
		return !TextUtils.isEmpty(this.getMessageOfFinalizeTask());
	}

	@Override
	public String toString() {
		// Returns the description itself, so it can be null if setDescription was given null, even
		// though the field starts as an empty string.
		return getDescription();
	}

	@Override
	public ActivityTask clone() throws CloneNotSupportedException {
		// Delegates to the superclass clone and narrows the result to ActivityTask, so callers
		// need no cast.
		return (ActivityTask) super.clone();
	}

}
