package com.cyvavik.umovandroid.service;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.cyvavik.umovandroid.component.TTAudioRecorder;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.ActivityHistorical;
import com.cyvavik.umovandroid.model.ActivityTask;
import com.cyvavik.umovandroid.model.DataResult;
import com.cyvavik.umovandroid.model.Field;
import com.cyvavik.umovandroid.model.FieldHistorical;
import com.cyvavik.umovandroid.model.Item;
import com.cyvavik.umovandroid.model.MediaHistorical;
import com.cyvavik.umovandroid.model.Section;
import com.cyvavik.umovandroid.model.Task;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds the views of the data checking screen, where the agent reviews an activity: either the
 * data collected (loadCollectedDataDetails), section by section and item by item, or the items
 * still to be filled (loadUnfilledItemsDetails). The views are gathered in the shared list
 * getViews(), which the screen adds to its layout in order; the subclass decides how each part
 * looks and where the answers are read from (the execution in memory or the records of a
 * finalized activity).
 * <p>
 * Only the fields marked to be shown on the data checking, and answered, are shown. A section
 * without items (answered through the default item) is shown as one card; a section with items
 * gets one card per item answered, duplicates of an item each on their own card.
 */
public abstract class DataCheckingService extends Service {

	/**
	 * These are the styles accepted by getTextView; any other number is drawn as plain.
	 */
	public static final int TEXT_STYLE_PLAIN = 0;
	public static final int TEXT_STYLE_HIGHLIGHTED = 1;

	private static final int ITEM_ICON_SIZE = 96;
	private static final int MEDIA_IMAGE_SIZE = 240;
	private static final String AUDIO_RECORDER_FIELD_TYPE = "AR";
	private static final String IMAGE_FIELD_TYPE = "I";

	/**
	 * The list is static and shared by every instance. Each load clears it, so the views last only
	 * until the next load of any subclass.
	 */
	private static List<Object> views = new ArrayList<Object>();

	private final MobileParametersService mobileParametersService;
	/**
	 * Set for each section by loadCollectedDataDetails, it keeps the kind of the last section
	 * added.
	 */
	private boolean filledItems;

	public DataCheckingService(Context context) {
		super(context);
		this.mobileParametersService = new MobileParametersService(context);
	}

	/**
	 * The views built by the last load, in the order they are shown.
	 */
	public static List<Object> getViews() {
		return views;
	}

	protected abstract void addAudioComponentLR(TTAudioRecorder ttAudioRecorder, LinearLayout audioLayout);

	protected abstract void addFieldInformationUnfilledItem(String unfilledItemDescription, BitmapDrawable completedItemIcon);

	protected abstract void addFieldInformationsSection(Field field, FieldHistorical completedFieldHistorical,
			TaskExecutionManager taskExecutionManager);

	/**
	 * Adds the header of the section. compactLayout is true when the mobile parameters arrange
	 * the fields horizontally: the items are then listed without their fields (see
	 * createLayoutSectionWithItems) and the section needs no header to expand them.
	 */
	protected abstract void addSectionInformations(Section section, boolean compactLayout);

	protected abstract void addUnfilledItemsInformation(String unfilledItemsString);

	/**
	 * Called once every section was added.
	 */
	protected abstract void collectedDataAdded();

	protected abstract void createLayoutSectionWithItems(Section section, List<Item> items, List<Field> completedFields,
			TaskExecutionManager taskExecutionManager);

	/**
	 * The section's answers are those of the only item in the list, its default item.
	 */
	protected abstract void createLayoutSectionWithoutItems(Section section, List<Item> items, List<Field> completedFields,
			TaskExecutionManager taskExecutionManager);

	protected abstract ImageView getCompletedItemIcon(BitmapDrawable itemIcon);

	public abstract FieldHistorical getFieldHistoricalFromDatabaseOrMemory(Section section, Item item, Field field,
			TaskExecutionManager taskExecutionManager);

	protected abstract ImageView getItemIcon(BitmapDrawable itemIcon);

	/**
	 * The items for an item found among the answers of the section (the item filter has its id
	 * set), with the section and the answer's duplicate grouping.
	 */
	public abstract List<Item> getItemsFromDatabaseOrMemory(ItemService itemService, Long sectionId, Item item, long groupingDuplicateItemId);

	/**
	 * The answers of the section, by key of item and duplicate grouping
	 * (FieldHistoricalService.getKeyForItemIdAndGroupingDuplicateItemId) and then by field id.
	 */
	public abstract Map<String, Map<Long, FieldHistorical>> getSectionFromDatabaseOrMemory(ActivityHistorical activityHistorical,
			Section section, TaskExecutionManager taskExecutionManager);

	/**
	 * Shows what was collected in the activity. Nothing is added when nothing shown on the data
	 * checking was answered, so the screen can tell there is no data.
	 */
	public void loadCollectedDataDetails(Task task, ActivityTask activityTask, ActivityHistorical activityHistorical,
			TaskExecutionManager taskExecutionManager) {
		// The views are cleared before the null check, so a load with no activity leaves the
		// screen empty instead of showing the previous load.
		views.clear();
		filledItems = false;
		if (activityTask == null) {
			return;
		}

		try {
			FieldService fieldService = new FieldService(getContext());
			ItemService itemService = new ItemService(getContext());
			// Answers of this item mean the section was filled without items.
			long defaultItemId = new SystemParametersService(getContext()).getSystemParameters().getDefaultItemId();
			boolean compactLayout = mobileParametersService.isArrangeFieldsOrientationHorizontal();
			boolean someSectionAdded = false;

			for (Section section : retrieveSections(activityTask)) {
				DataResult<Field> fieldsResult = fieldService.retrieveShowAtCheckDataFromSection(section);
				// A failed or empty field query counts as a section with nothing to show.
				List<Field> completedFields = fieldsResult != null && fieldsResult.isOk() && fieldsResult.getQueryResult() != null
						? fieldsResult.getQueryResult() : new ArrayList<Field>();
				if (completedFields.isEmpty()) {
					continue;
				}

				List<Item> items = retrieveAnsweredItems(section, completedFields, activityHistorical, itemService, defaultItemId,
						taskExecutionManager);
				if (items.isEmpty()) {
					continue;
				}

				// A section counts as without items only when its single answered item is the
				// default one. The default item together with other items is shown item by item.
				boolean withoutItems = items.size() == 1 && items.get(0).getId() == defaultItemId;
				// This is overwritten on every section added, so it ends with the kind of the last
				// one.
				filledItems = !withoutItems;
				addSectionInformations(section, compactLayout);
				if (withoutItems) {
					createLayoutSectionWithoutItems(section, items, completedFields, taskExecutionManager);
				} else {
					createLayoutSectionWithItems(section, items, completedFields, taskExecutionManager);
				}
				someSectionAdded = true;
			}

			// collectedDataAdded is called only when at least one section was added.
			if (someSectionAdded) {
				collectedDataAdded();
			}
		} catch (Exception e) {
			FirebaseCrashlytics.getInstance().recordException(e);
		}
	}

	/**
	 * Shows the items of the activity's sections that are mandatory and were not filled, or not
	 * completely, headed by how many there are. Nothing is added when every item was filled.
	 */
	public void loadUnfilledItemsDetails(Task task, ActivityTask activityTask, ActivityHistorical activityHistorical,
			TaskExecutionManager taskExecutionManager) {
		views.clear();
		filledItems = false;
		if (activityTask == null) {
			return;
		}

		try {
			ItemService itemService = new ItemService(getContext());
			MultimediaLinksService multimediaLinksService = new MultimediaLinksService(getContext());
			// The LinkedHashMap keeps the sections in activity order for display.
			Map<Section, List<Item>> unfilledItemsBySection = new LinkedHashMap<Section, List<Item>>();
			int unfilledItemsCount = 0;

			for (Section section : retrieveSections(activityTask)) {
				DataResult<Item> dataResult = itemService.retrieveMandatoryItemsAndIncompleteItemsFromSectionFilteredByItemsTask(section,
						task, taskExecutionManager);
				if (dataResult != null && dataResult.isOk() && dataResult.getQueryResult() != null
						&& !dataResult.getQueryResult().isEmpty()) {
					unfilledItemsBySection.put(section, dataResult.getQueryResult());
					// The counts add up across sections. For example, 2 items in one section and 3
					// in another give 5 in the header.
					unfilledItemsCount += dataResult.getQueryResult().size();
				}
			}

			if (unfilledItemsCount == 0) {
				return;
			}

			addUnfilledItemsInformation(LanguageService.getValue(getContext(), "datacheking.unfilledItems",
					String.valueOf(unfilledItemsCount)));
			for (Map.Entry<Section, List<Item>> entry : unfilledItemsBySection.entrySet()) {
				// Unfilled items are always shown under the compact section header.
				addSectionInformations(entry.getKey(), true);
				for (Item item : entry.getValue()) {
					addFieldInformationUnfilledItem(item.getDescription(), getImageItem(multimediaLinksService, item.getUrlIconDownload()));
				}
			}
		} catch (Exception e) {
			FirebaseCrashlytics.getInstance().recordException(e);
		}
	}

	/**
	 * True when the last section added was shown item by item (not through its default item).
	 */
	public boolean isFilledItems() {
		return filledItems;
	}

	public MobileParametersService getMobileParametersService() {
		return mobileParametersService;
	}

	/**
	 * Adds, for the item, each field shown on the data checking that was answered.
	 */
	protected void createFieldLayout(Section section, Item item, List<Field> completedFields, TaskExecutionManager taskExecutionManager) {
		for (Field field : completedFields) {
			FieldHistorical fieldHistorical = getFieldHistoricalFromDatabaseOrMemory(section, item, field, taskExecutionManager);
			// Media answers are shown even with an empty value, but other answers need text.
			if (fieldHistorical == null || (!fieldHistorical.isMediaAnswer() && TextUtils.isEmpty(fieldHistorical.getValue()))) {
				continue;
			}
			// Missing type data is filled from the field definition so formatting can rely on it.
			// Values already on the answer are kept, and the answer object itself is changed.
			if (TextUtils.isEmpty(fieldHistorical.getFieldType())) {
				fieldHistorical.setFieldType(field.getFieldType());
			}
			if (fieldHistorical.getFieldListType() == null) {
				fieldHistorical.setFieldListType(field.getListType());
			}
			addFieldInformationsSection(field, fieldHistorical, taskExecutionManager);
		}
	}

	/**
	 * The answer as shown to the agent (list descriptions, localized dates, masks); the value
	 * itself when it cannot be formatted.
	 */
	protected String getFormattedAnswerSectionWithoutItems(Field field, FieldHistorical fieldHistorical) {
		try {
			String answer = new FieldHistoricalService(getContext()).getFormattedAnswer(fieldHistorical, getContext());
			return answer == null ? "" : answer;
		} catch (Exception e) {
			// When formatting fails, the raw value is shown; a null value becomes empty text.
			return fieldHistorical.getValue() == null ? "" : fieldHistorical.getValue();
		}
	}

	/**
	 * Shows a media answer in the field's layout: a player for recorded audio, a thumbnail for
	 * pictures, the file name for other media. The answer's value is the id of its media
	 * historical.
	 */
	protected void addMediaComponent(Field field, FieldHistorical fieldHistorical, TaskExecutionManager taskExecutionManager,
			LinearLayout fieldLayout) {
		MediaHistorical mediaHistorical = retrieveMediaHistorical(fieldHistorical);
		String path = mediaHistorical == null ? null : mediaHistorical.getFileNameWithPath();
		// Without a stored file path, the answer is shown as text instead.
		if (TextUtils.isEmpty(path)) {
			fieldLayout.addView(getTextView(TEXT_STYLE_PLAIN, getFormattedAnswerSectionWithoutItems(field, fieldHistorical)));
			return;
		}

		if (AUDIO_RECORDER_FIELD_TYPE.equals(field.getFieldType())) {
			try {
				TTAudioRecorder audioRecorder = new TTAudioRecorder(field, taskExecutionManager, true);
				audioRecorder.setAnswer(path);
				LinearLayout audioLayout = new LinearLayout(getContext());
				audioLayout.setOrientation(LinearLayout.VERTICAL);
				audioLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
				fieldLayout.addView(audioLayout);
				addAudioComponentLR(audioRecorder, audioLayout);
				return;
			} catch (Exception e) {
				FirebaseCrashlytics.getInstance().recordException(e);
			}
		}

		File file = new File(path);
		// Only pictures whose file is on the device are decoded, requested at MEDIA_IMAGE_SIZE
		// both ways.
		if (IMAGE_FIELD_TYPE.equals(field.getFieldType()) && file.exists()) {
			Bitmap bitmap = new MultimediaLinksService(getContext()).decodeBitmap(file, MEDIA_IMAGE_SIZE, MEDIA_IMAGE_SIZE);
			if (bitmap != null) {
				ImageView imageView = new ImageView(getContext());
				imageView.setAdjustViewBounds(true);
				imageView.setScaleType(ImageView.ScaleType.FIT_START);
				imageView.setImageBitmap(bitmap);
				imageView.setPadding(25, 5, 25, 5);
				fieldLayout.addView(imageView);
				return;
			}
		}

		// Other media, or a picture that is missing or could not be decoded, show only the file
		// name.
		fieldLayout.addView(getTextView(TEXT_STYLE_PLAIN, file.getName()));
	}

	/**
	 * The downloaded icon of the item, or null when it has none or it was not downloaded.
	 */
	protected BitmapDrawable getImageItem(MultimediaLinksService multimediaLinksService, String urlIconDownload) {
		if (TextUtils.isEmpty(urlIconDownload)) {
			return null;
		}
		try {
			MultimediaLinksService.MultimediaIdResult multimediaIdResult = multimediaLinksService.getMultimediaId(urlIconDownload);
			// An address that gives no valid multimedia id has no icon.
			if (!multimediaIdResult.isValidMultimediaId()) {
				return null;
			}
			File file = multimediaLinksService.getFile(multimediaIdResult.getMultimediaId(), false, null);
			// Only a file already on the device is decoded, at ITEM_ICON_SIZE both ways. Any error
			// means no icon.
			return file.exists() ? multimediaLinksService.getBitmapDrawable(file, ITEM_ICON_SIZE, ITEM_ICON_SIZE) : null;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * A text view for the screen: plain text (TEXT_STYLE_PLAIN) or a highlighted message
	 * (TEXT_STYLE_HIGHLIGHTED, bold with more space around).
	 */
	protected TextView getTextView(int id, String text) {
		TextView textView = new TextView(getContext());
		textView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// Null text is shown as empty.
		textView.setText(text == null ? "" : text);
		if (id == TEXT_STYLE_HIGHLIGHTED) {
			textView.setTypeface(textView.getTypeface(), Typeface.BOLD);
			textView.setPadding(25, 25, 25, 25);
		} else {
			textView.setPadding(25, 5, 25, 5);
		}
		return textView;
	}

	/**
	 * The sections of the activity in their order, as the execution shows them (sections hidden
	 * by validation expressions are left out when the execution is the activity's).
	 */
	private List<Section> retrieveSections(ActivityTask activityTask) {
		TaskExecutionManager taskExecutionManager = TaskExecutionManager.getInstance();
		SectionService sectionService = new SectionService(getContext());
		DataResult<Section> dataResult;
		// The sections with the execution's validation filtering apply only when the current
		// activity is this one. Otherwise the stored sections are read by activity id.
		if (taskExecutionManager.getCurrentActivityTask() != null && taskExecutionManager.getCurrentActivityTask().getId() == activityTask.getId()) {
			dataResult = sectionService.retrieveSectionsFromActivity(activityTask, taskExecutionManager);
		} else {
			dataResult = sectionService.retrieveSectionsFromActivityId(activityTask.getId());
		}
		// A failed query gives no sections, so nothing is shown.
		if (dataResult == null || !dataResult.isOk() || dataResult.getQueryResult() == null) {
			return new ArrayList<Section>();
		}
		return dataResult.getQueryResult();
	}

	/**
	 * The items with some answer to a field shown on the data checking, each duplicate as its own
	 * item (with its grouping id), ordered by description. Answers of the default item give the
	 * single default item.
	 */
	private List<Item> retrieveAnsweredItems(Section section, List<Field> completedFields, ActivityHistorical activityHistorical,
			ItemService itemService, long defaultItemId, TaskExecutionManager taskExecutionManager) {
		List<Item> items = new ArrayList<Item>();
		Map<String, Map<Long, FieldHistorical>> sectionHistoricals = getSectionFromDatabaseOrMemory(activityHistorical, section,
				taskExecutionManager);
		if (sectionHistoricals == null) {
			return items;
		}

		for (Map.Entry<String, Map<Long, FieldHistorical>> entry : sectionHistoricals.entrySet()) {
			// A key without any answer to a shown field adds no item.
			FieldHistorical answer = findAnswerToShow(entry.getValue(), completedFields);
			if (answer == null) {
				continue;
			}

			long itemId = answer.getItemId();
			long groupingDuplicateItemId = answer.getGroupingDuplicateItem();
			Item item;
			// The default item is not looked up. Only its id is set, which is what the
			// without-items test compares.
			if (itemId == defaultItemId) {
				item = new Item();
				item.setId(itemId);
			} else {
				Item filter = new Item();
				filter.setId(itemId);
				List<Item> found = getItemsFromDatabaseOrMemory(itemService, section.getId(), filter, groupingDuplicateItemId);
				item = found == null || found.isEmpty() ? null : found.get(0);
				// When the item cannot be found, it is shown with the answer's item id and
				// description.
				if (item == null) {
					item = new Item();
					item.setId(itemId);
					item.setDescription(answer.getItemDescription());
				}
			}
			// The grouping id is set on every item, so duplicates of the same item stay on
			// separate cards.
			item.setGroupingDuplicateItemId(groupingDuplicateItemId);
			items.add(item);
		}

		// Case is ignored, and a null description sorts as empty text, which puts it first.
		Collections.sort(items, new Comparator<Item>() {
			@Override
			public int compare(Item first, Item second) {
				String firstDescription = first.getDescription() == null ? "" : first.getDescription();
				String secondDescription = second.getDescription() == null ? "" : second.getDescription();
				return firstDescription.compareToIgnoreCase(secondDescription);
			}
		});
		return items;
	}

	private FieldHistorical findAnswerToShow(Map<Long, FieldHistorical> fieldsHistoricals, List<Field> completedFields) {
		if (fieldsHistoricals == null) {
			return null;
		}
		// Fields are tried in completedFields order. The first shown answer gives the item and
		// duplicate grouping for its key.
		for (Field field : completedFields) {
			FieldHistorical fieldHistorical = fieldsHistoricals.get(field.getId());
			if (fieldHistorical != null && (fieldHistorical.isMediaAnswer() || !TextUtils.isEmpty(fieldHistorical.getValue()))) {
				return fieldHistorical;
			}
		}
		return null;
	}

	private MediaHistorical retrieveMediaHistorical(FieldHistorical fieldHistorical) {
		try {
			// A value that is not a number, or any lookup error, gives null; the answer is then
			// shown as text.
			return new MediaHistoricalService(getContext()).retrieveById(Long.parseLong(fieldHistorical.getValue()));
		} catch (Exception e) {
			return null;
		}
	}
}
