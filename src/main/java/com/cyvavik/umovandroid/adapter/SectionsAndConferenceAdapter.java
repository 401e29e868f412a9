/*
 * Builds a read-only style review screen of a task's collected answers inside a given
 * LinearLayout: an optional share header, then one card per section, each with a menu row and one
 * row per item showing its recorded field answers. addSectionsAndConference drives the build, and
 * each SectionConference and ItemConference keeps the views it owns in its getViews() list so that
 * later expand and collapse handlers can toggle their visibility by position. Click handlers open
 * edit, delete, execute or media viewer actions, and readOnly suppresses the ones that change
 * data. Two view lists are filled while building so the caller can hide or reveal them when the
 * screen is shared as an image.
 */
package com.cyvavik.umovandroid.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.gridlayout.widget.GridLayout;

import com.cyvavik.reatop.R;
import com.cyvavik.umovandroid.action.ActionCancelItem;
import com.cyvavik.umovandroid.action.ActionCancelSection;
import com.cyvavik.umovandroid.action.ActionEditSectionFromSectionAndConferenceScreen;
import com.cyvavik.umovandroid.action.ActionExecuteItemFromSectionsAndConference;
import com.cyvavik.umovandroid.action.ActionExecuteSection;
import com.cyvavik.umovandroid.action.ActionPlayVideoOnAndroidVideoPlayer;
import com.cyvavik.umovandroid.action.ActionShowImageOnAndroidImageViewer;
import com.cyvavik.umovandroid.component.TTAudioRecorder;
import com.cyvavik.umovandroid.imageloader.ImageLoaderListener;
import com.cyvavik.umovandroid.imagemanager.ImageManager;
import com.cyvavik.umovandroid.lib.expressions.operand.field.FieldManipulationException;
import com.cyvavik.umovandroid.lib.util.DateFormatter;
import com.cyvavik.umovandroid.lib.vo.SimpleModel;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.ExecutionState;
import com.cyvavik.umovandroid.model.Field;
import com.cyvavik.umovandroid.model.FieldHistorical;
import com.cyvavik.umovandroid.model.Section;
import com.cyvavik.umovandroid.model.SystemParameters;
import com.cyvavik.umovandroid.model.sectionsandconference.ItemConference;
import com.cyvavik.umovandroid.model.sectionsandconference.SectionConference;
import com.cyvavik.umovandroid.service.AgentService;
import com.cyvavik.umovandroid.service.ExecutionStateService;
import com.cyvavik.umovandroid.service.FieldService;
import com.cyvavik.umovandroid.service.LanguageService;
import com.cyvavik.umovandroid.service.MultimediaLinksService;
import com.cyvavik.umovandroid.service.PicassoService;
import com.cyvavik.umovandroid.service.SystemParametersService;
import com.cyvavik.umovandroid.util.BitmapStaticIcons;
import com.cyvavik.umovandroid.util.mask.MaskListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Not a RecyclerView adapter: it inflates every view up front into the container and keeps expand
 * and collapse state on the model objects rather than in its own fields.
 */
public class SectionsAndConferenceAdapter {
    private final Activity activity;
    private final LinearLayout container;
    private final MultimediaLinksService multimediaLinksService;
    private final FieldService fieldService;
    private final SystemParameters systemParameters;
    /**
     * Pixel size used for both width and height of every section and item icon; the float
     * dimension is truncated by the int cast, so 40.7 becomes 40.
     */
    private final int iconSize;
    private final LayoutInflater layoutInflater;
    private final DateFormatter dateFormatter;
    private final ExecutionState executionState;
    /**
     * Filled during the build with expand toggles and menus; the caller reads it through the
     * getter to hide these views while the screen is captured for sharing.
     */
    private final List<View> viewsToBeGoneOnShareAsImage;
    /**
     * Holds the share header and its description, both added hidden; the caller makes them visible
     * only while capturing the image.
     */
    private final List<View> viewsToBeVisibleOnShareAsImage;
    private final String headerTitle;
    private final String headerSubtitle;
    private final long itemSearchCode;
    private final boolean readOnly;
    /**
     * Assigned only in addSectionsAndConference, so collapseAll, expandAll, hasCollectedData and
     * startSectionOpenned need that call to have run first or they dereference null.
     */
    private List<SectionConference> sectionsAndConferences;

    /**
     * Reads system parameters and the current execution state once here, so later changes to
     * either are not seen by views built with this instance; readOnly decides whether edit, delete
     * and execute handlers get attached.
     */
    public SectionsAndConferenceAdapter(final Activity activity, final LinearLayout container, final String headerTitle,
                                        final String headerSubtitle, final long itemSearchCode,
                                        final boolean readOnly) {
        this.activity = activity;
        this.container = container;
        this.multimediaLinksService = new MultimediaLinksService(activity);
        this.fieldService = new FieldService(activity);
        this.systemParameters = new SystemParametersService(activity).getSystemParameters();
        this.iconSize = (int) activity.getResources().getDimension(R.dimen.imageIconSizeForListViewItem);
        this.layoutInflater = LayoutInflater.from(activity);
        this.dateFormatter = new DateFormatter();
        this.executionState = new ExecutionStateService(activity).getExecutionState();
        this.viewsToBeGoneOnShareAsImage = new ArrayList<>();
        this.viewsToBeVisibleOnShareAsImage = new ArrayList<>();
        this.headerTitle = headerTitle;
        this.headerSubtitle = headerSubtitle;
        this.itemSearchCode = itemSearchCode;
        this.readOnly = readOnly;
    }

    /**
     * Adds one audio answer cell to the item's answer grid, embedding a TTAudioRecorder view built
     * for the answer's field and pointed at the stored media file.
     */
    private void addAudioAnswer(final GridLayout answersContainer, final FieldHistorical fieldHistorical,
                                final boolean removeSeparatorLine) {
        final LinearLayout fieldAnswer =
                (LinearLayout) layoutInflater.inflate(R.layout.sections_and_conference_field_answer_as_audio, null);
        if (removeSeparatorLine) {
            fieldAnswer.findViewById(R.id.separatorLine).setVisibility(View.GONE);
        }
        fieldAnswer.setLayoutParams(createLayoutParamsToDefineEqualsWidthOfEachAnswer());
        final TextView fieldDescription = fieldAnswer.findViewById(R.id.fieldDescription);
        final LinearLayout audioPlayerContainer = fieldAnswer.findViewById(R.id.audioPlayerContainer);
        fieldDescription.setText(fieldHistorical.getFieldDescription());

        // The recorder gets the shared TaskExecutionManager instance and a true flag, and its own
        // createView produces the player that is placed in the cell.
        final TTAudioRecorder audioRecorder =
                new TTAudioRecorder(fieldHistorical.getField(), TaskExecutionManager.getInstance(), true);
        // If setting the stored file path throws, the exception is swallowed and the recorder view
        // is still added, just without that answer set.
        try {
            audioRecorder.setAnswer(fieldHistorical.getMediaAnswerFileNameWithPath());
        } catch (FieldManipulationException ignored) {
        }
        View view = audioRecorder.createView(activity);
        audioPlayerContainer.addView(view);
        answersContainer.addView(fieldAnswer);
    }

    /**
     * Each edit, delete and execute handler below wraps its specific action inside
     * ActionEditSectionFromSectionAndConferenceScreen for the owning section, which then runs it
     * via execute().
     */
    private void addEventToDeleteItem(final SectionConference sectionConference, final ItemConference itemConference,
                                      LinearLayout itemContainer) {
        LinearLayout itemMenuDelete = itemContainer.findViewById(R.id.itemMenuDelete);
        itemMenuDelete.setOnClickListener(v -> new ActionEditSectionFromSectionAndConferenceScreen(activity,
                sectionConference.getSection(),
                new ActionCancelItem(activity, itemConference.getItem(), sectionConference.getSection())).execute());
    }

    private void addEventToDeleteSection(final SectionConference sectionConference, LinearLayout sectionContainer) {
        LinearLayout sectionMenuDelete = sectionContainer.findViewById(R.id.sectionMenuDeleteAll);
        sectionMenuDelete.setOnClickListener(v -> new ActionEditSectionFromSectionAndConferenceScreen(activity,
                sectionConference.getSection(),
                new ActionCancelSection(activity, sectionConference.getSection())).execute());
    }

    private void addEventToEditItem(final SectionConference sectionConference, final ItemConference itemConference,
                                    LinearLayout itemContainer) {
        LinearLayout itemMenuEdit = itemContainer.findViewById(R.id.itemMenuEdit);
        itemMenuEdit.setOnClickListener(v -> new ActionEditSectionFromSectionAndConferenceScreen(activity,
                sectionConference.getSection(),
                new ActionExecuteItemFromSectionsAndConference(
                activity, sectionConference.getSection(), itemConference.getItem())).execute());
    }

    private void addEventToEditSection(final SectionConference sectionConference, LinearLayout sectionContainer) {
        LinearLayout sectionMenuEdit = sectionContainer.findViewById(R.id.sectionMenuEdit);
        sectionMenuEdit.setOnClickListener(v -> new ActionEditSectionFromSectionAndConferenceScreen(activity,
                sectionConference.getSection(),
                new ActionExecuteSection(activity, sectionConference.getSection())).execute());
    }

    private void addEventToExecuteItem(final SectionConference sectionConference, final ItemConference itemConference,
                                       LinearLayout itemContainer) {
        LinearLayout itemClickAreaToExecuteItem = itemContainer.findViewById(R.id.itemContainerClickAreaToExecuteItem);
        itemClickAreaToExecuteItem.setOnClickListener(v -> new ActionEditSectionFromSectionAndConferenceScreen(activity,
                sectionConference.getSection(),
                new ActionExecuteItemFromSectionsAndConference(activity, sectionConference.getSection(),
                        itemConference.getItem())).execute());
    }

    /**
     * Attached only when not readOnly; tapping the section's execute area opens the whole section
     * for execution.
     */
    private void addEventToExecuteSection(final SectionConference sectionConference, CardView sectionContainer) {
        LinearLayout sectionClickAreaToExecuteSection =
                sectionContainer.findViewById(R.id.sectionContainerClickAreaToExecuteSection);
        sectionClickAreaToExecuteSection.setOnClickListener(v -> new ActionEditSectionFromSectionAndConferenceScreen(
                activity,
                sectionConference.getSection(),
                new ActionExecuteSection(activity, sectionConference.getSection())).execute());
    }

    /**
     * Toggles answer visibility for every item in the section at once, using the section's
     * all-items-expanded flag rather than each item's own flag, so an item opened by hand is still
     * collapsed by one tap here.
     */
    private void addEventToExpandOrCollapseAllAnswersOfEachItem(final SectionConference sectionConference,
                                                                LinearLayout sectionContainer) {
        LinearLayout expandAll = sectionContainer.findViewById(R.id.sectionMenuExpandAll);
        expandAll.setOnClickListener(v -> {
            if (sectionConference.isAllItemsAnswersExpanded()) {
                collapseAllAnswersOfEachItem(sectionConference);
            } else {
                expandAllAnswersOfEachItem(sectionConference);
            }
        });
    }

    /**
     * Single-item toggle driven by that item's own expanded flag; the arrow image is flipped by
     * expandItem and collapseItem.
     */
    private void addEventToExpandOrCollapseItem(final ItemConference itemConference, LinearLayout itemContainer,
                                                ImageView showOrHideCollectedFields) {
        LinearLayout itemClickAreaToExpandOrCollapseItem =
                itemContainer.findViewById(R.id.itemContainerClickAreaToExpandOrCollapseItem);
        itemClickAreaToExpandOrCollapseItem.setOnClickListener(v -> {
            if (itemConference.isExpanded()) {
                collapseItem(itemConference, showOrHideCollectedFields);
            } else {
                expandItem(itemConference, showOrHideCollectedFields);
            }
        });
    }

    /**
     * A short tap expands or collapses only this section, while a long press expands or collapses
     * every section on the screen depending on whether this one is currently expanded.
     */
    private void addEventToExpandOrCollapseSectionAndExpandAllAndCollapseAllOnLongPress(final SectionConference sectionConference,
                                                                                        CardView sectionContainer,
                                                                                        ImageView showOrHideConference) {
        LinearLayout sectionClickAreaToExpandOrCollapseSection =
                sectionContainer.findViewById(R.id.sectionContainerClickAreaToExpandOrCollapseSection);
        sectionClickAreaToExpandOrCollapseSection.setOnClickListener(v -> {
            if (sectionConference.isExpanded()) {
                collapseSection(sectionConference, showOrHideConference);
            } else {
                expandSection(sectionConference, showOrHideConference);
            }
        });

        // Returning true consumes the long press so the normal click handler does not also fire.
        sectionClickAreaToExpandOrCollapseSection.setOnLongClickListener(v -> {
            if (sectionConference.isExpanded()) {
                collapseAll();
            } else {
                expandAll();
            }
            return true;
        });
        // Must run after both listeners are set, because it may trigger the click listener
        // programmatically.
        startSectionOpenned(sectionClickAreaToExpandOrCollapseSection);
    }

    /**
     * Adds one grid cell per field answer, choosing the cell type from the answer's field type
     * code, then registers the whole grid as one of the item's toggled views.
     */
    private void addFieldHistoricals(final ItemConference item, LinearLayout itemContainer) {
        GridLayout answersContainer = itemContainer.findViewById(R.id.answerFieldsContainer);
        List<FieldHistorical> fieldHistoricals = item.getFieldHistoricals();
        for (int i = 0; i < fieldHistoricals.size(); i++) {
            // The first two cells drop their separator line; every later cell keeps it.
            boolean removeSeparatorLine = i == 1 || i == 0;

            String webComponentFieldIdentifier = fieldHistoricals.get(i).getFieldType();
            // Codes "I", "DC" and "VD" become media thumbnail cells, "AR" becomes an audio player
            // cell, and any other code falls through to a formatted text cell.
            switch (webComponentFieldIdentifier) {
                case "I":
                case "DC":
                case "VD":
                    addImageDocumentOrVideoAnswer(answersContainer, fieldHistoricals.get(i), removeSeparatorLine);
                    break;
                case "AR":
                    addAudioAnswer(answersContainer, fieldHistoricals.get(i), removeSeparatorLine);
                    break;
                default:
                    addTextAnswer(answersContainer, fieldHistoricals.get(i), removeSeparatorLine);
                    break;
            }
        }

        // The grid is added after the item menu in addMenuItem, so item views are always menu
        // first, then answers, and both are shown or hidden together by expandItem and
        // collapseItem.
        item.getViews().add(answersContainer);
    }

    /**
     * Builds the header that appears only in the shared image; it is added to the container before
     * any section, so it ends up on top.
     */
    private void addHeaderForShare() {
        View header = layoutInflater.inflate(R.layout.section_and_conference_header_for_share, null);
        TextView headerDescription = header.findViewById(R.id.headerDescriptionForShare);
        headerDescription.setText(createHeaderContentForShare());

        // Both the header and its text start hidden, and both are registered so the caller can
        // reveal them together during the capture.
        header.setVisibility(View.GONE);
        headerDescription.setVisibility(View.GONE);
        viewsToBeVisibleOnShareAsImage.add(header);
        viewsToBeVisibleOnShareAsImage.add(headerDescription);

        container.addView(header);
    }

    /**
     * Builds a tappable thumbnail cell for an image, document or video answer; the same field type
     * decides both the picture shown and the viewer opened on tap.
     */
    private void addImageDocumentOrVideoAnswer(final GridLayout answersContainer,
                                               final FieldHistorical fieldHistorical,
                                               final boolean removeSeparatorLine) {
        final LinearLayout fieldAnswer =
                (LinearLayout) layoutInflater.inflate(R.layout.sections_and_conference_field_answer_as_image_or_document
                        , null);
        if (removeSeparatorLine) {
            fieldAnswer.findViewById(R.id.separatorLine).setVisibility(View.GONE);
        }
        fieldAnswer.setLayoutParams(createLayoutParamsToDefineEqualsWidthOfEachAnswer());

        TextView fieldDescription = fieldAnswer.findViewById(R.id.fieldDescription);
        fieldDescription.setText(fieldHistorical.getFieldDescription());

        ImageButton mediaAnswer = fieldAnswer.findViewById(R.id.mediaAnswer);
        // Images show the decoded file itself, documents a fixed PDF icon, and videos a centred
        // play icon; other codes leave the button without an image.
        switch (fieldHistorical.getFieldType()) {
            case "I":
                mediaAnswer.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // Decodes the stored file with the ImageManager options for image buttons;
                // BitmapFactory returns null when the file cannot be decoded, which leaves the
                // button empty.
                Bitmap image = BitmapFactory.decodeFile(fieldHistorical.getMediaAnswerFileNameWithPath(),
                        ImageManager.bitmapOptionToImageButton());
                mediaAnswer.setImageBitmap(image);
                break;
            case "DC":
                mediaAnswer.setScaleType(ImageView.ScaleType.CENTER_CROP);
                mediaAnswer.setImageResource(R.drawable.icon_pdf_attached);
                break;
            case "VD":
                mediaAnswer.setScaleType(ImageView.ScaleType.CENTER);
                mediaAnswer.setImageResource(R.drawable.icon_play_video);
                break;
        }

        // The type is checked again inside the listener, so a field type outside the three codes
        // gets a button that does nothing when tapped.
        mediaAnswer.setOnClickListener(v -> {
            switch (fieldHistorical.getFieldType()) {
                case "I":
                    showImage(fieldHistorical);
                    break;
                case "DC":
                    showDocument(fieldHistorical);
                    break;
                case "VD":
                    playVideo(fieldHistorical);
                    break;
            }
        });

        answersContainer.addView(fieldAnswer);
    }

    /**
     * Inflates one row per ItemConference inside the section card and appends each row to the
     * section's views, so item i sits at position i + 1 after the section menu at position 0; the
     * expand-all methods rely on this order.
     */
    private void addItems(final SectionConference sectionConference, CardView sectionContainer) {
        LinearLayout sectionMenuAndItemsContainer = sectionContainer.findViewById(R.id.sectionMenuAndItemsContainer);
        List<ItemConference> itemsConference = sectionConference.getItemsConferences();
        for (int i = 0; i < itemsConference.size(); i++) {
            LinearLayout itemContainer = (LinearLayout) layoutInflater.inflate(R.layout.sections_and_conference_item
                    , null);

            // Only the first item row hides its separator, so lines appear only between rows.
            if (i == 0) {
                itemContainer.findViewById(R.id.separatorLine).setVisibility(View.GONE);
            }

            ImageView itemIcon = itemContainer.findViewById(R.id.itemIcon);
            // Loads the item icon from its download URL, falling back to the system default item
            // image URL, sized to iconSize in both dimensions.
            multimediaLinksService.setImageByUrlOrDefaultImage(systemParameters.getUrlItemImageDefault(),
                    itemsConference.get(i).getItem().getUrlIconDownload(), itemIcon, false, 0,
                    iconSize, iconSize);

            TextView fieldDescription = itemContainer.findViewById(R.id.itemDescription);
            fieldDescription.setText(itemsConference.get(i).getItem().getDescription());

            TextView itemAnswer = itemContainer.findViewById(R.id.itemAnswer);
            showOneAnswerForTheItem(itemsConference.get(i), itemAnswer);

            ImageView showOrHideCollectedFields = itemContainer.findViewById(R.id.showOrHideCollectedFields);
            showOrHideCollectedFields.setBackgroundColor(ContextCompat.getColor(activity,
                    R.color.gray_5));
            // The expand arrow is hidden when the screen is shared as an image, since it has no
            // meaning in a picture.
            viewsToBeGoneOnShareAsImage.add(showOrHideCollectedFields);

            addMenuItem(sectionConference, itemsConference.get(i), itemContainer);
            addFieldHistoricals(itemsConference.get(i), itemContainer);

            // In readOnly mode the row body is not tappable for execution, but expanding and
            // collapsing still works on the next line.
            if (!readOnly) {
                addEventToExecuteItem(sectionConference, itemsConference.get(i), itemContainer);
            }
            addEventToExpandOrCollapseItem(itemsConference.get(i), itemContainer, showOrHideCollectedFields);

            sectionMenuAndItemsContainer.addView(itemContainer);
            // This add must stay after addSectionMenu's add so the item-to-index mapping used by
            // expandAllAnswersOfEachItem and collapseAllAnswersOfEachItem holds.
            sectionConference.getViews().add(itemContainer);
        }
    }

    /**
     * Sets up the per-item edit and delete menu; in readOnly mode both are drawn with gray_2 and
     * get no listeners, otherwise gray_5 with listeners.
     */
    private void addMenuItem(final SectionConference sectionConference, final ItemConference itemConference,
                             LinearLayout itemContainer) {
        LinearLayout itemMenuContainer = itemContainer.findViewById(R.id.itemMenuContainer);

        ImageView delete = itemMenuContainer.findViewById(R.id.menuDeleteImage);
        TextView deleteDescription = itemMenuContainer.findViewById(R.id.menuDeleteDescription);
        deleteDescription.setText(LanguageService.getValue(activity, "general.delete"));

        // Colour only signals state here; whether taps work is decided further down by the same
        // readOnly flag.
        if (readOnly) {
            delete.setBackgroundColor(ContextCompat.getColor(activity, R.color.gray_2));
            deleteDescription.setTextColor(ContextCompat.getColor(activity, R.color.gray_2));
        } else {
            delete.setBackgroundColor(ContextCompat.getColor(activity, R.color.gray_5));
            deleteDescription.setTextColor(ContextCompat.getColor(activity, R.color.gray_5));
        }

        ImageView edit = itemMenuContainer.findViewById(R.id.menuEditImage);
        TextView editDescription = itemMenuContainer.findViewById(R.id.menuEditDescription);
        editDescription.setText(activity.getResources().getString(R.string.edit));

        if (readOnly) {
            edit.setBackgroundColor(ContextCompat.getColor(activity, R.color.gray_2));
            editDescription.setTextColor(ContextCompat.getColor(activity, R.color.gray_2));
        } else {
            edit.setBackgroundColor(ContextCompat.getColor(activity, R.color.gray_5));
            editDescription.setTextColor(ContextCompat.getColor(activity, R.color.gray_5));
        }

        if (!readOnly) {
            addEventToDeleteItem(sectionConference, itemConference, itemMenuContainer);
            addEventToEditItem(sectionConference, itemConference, itemMenuContainer);
        }

        // For a section without items the item menu is hidden anyway by
        // onlyShowAnswersWhenSectionHasNotItems, so it is only registered for hiding on share when
        // the section has real items.
        if (!sectionConference.isSectionWithoutItems()) {
            viewsToBeGoneOnShareAsImage.add(itemMenuContainer);
        }

        // The menu becomes the item's first toggled view, so it appears and disappears together
        // with the answers grid.
        itemConference.getViews().add(itemMenuContainer);
    }

    /**
     * Builds one section card: icon with loading spinner, status badge, description and expand
     * arrow, then the menu row and item rows, and finally the click handlers.
     */
    private void addSection(final SectionConference sectionConference) {
        CardView section = (CardView) layoutInflater.inflate(R.layout.sections_and_conference_section, null);

        ImageView categoryIcon = section.findViewById(R.id.sectionIcon);
        ProgressBar progressBar = section.findViewById(R.id.sectionProgressBar);
        // The progress bar is tied both to the image loader listener and to a Picasso callback so
        // the spinner reflects the icon download.
        ImageLoaderListener imageLoaderListener = multimediaLinksService.createImageLoaderListener(progressBar);

        multimediaLinksService.setImageByUrlOrDefaultImage(systemParameters.getUrlSectionImageDefault(),
                sectionConference.getSection().getUrlIconDownload(), categoryIcon, false, imageLoaderListener,
                0, iconSize, iconSize, PicassoService.createPicassoCallback(progressBar));

        ImageView sectionStatus = section.findViewById(R.id.sectionStatus);
        setSectionStatus(sectionConference.getSection(), sectionStatus);

        TextView sectionDescription = section.findViewById(R.id.sectionDescription);
        sectionDescription.setText(sectionConference.getSection().getDescription());

        ImageView showOrHideConference = section.findViewById(R.id.showOrHideConference);
        viewsToBeGoneOnShareAsImage.add(showOrHideConference);
        showOrHideConference.setBackgroundColor(ContextCompat.getColor(activity,
                R.color.gray_5));
        // The expand arrow is shown only when the section has at least one recorded answer.
        if (sectionConference.hasSomeHistoricalFromSection()) {
            showOrHideConference.setVisibility(View.VISIBLE);
        } else {
            showOrHideConference.setVisibility(View.GONE);
        }

        // The card is added to the container before its menu and items are built, so sections keep
        // the order of the input list.
        container.addView(section);

        // The menu must be built before the items: it becomes index 0 of the section's views, and
        // item rows follow from index 1.
        addSectionMenu(sectionConference, section);
        addItems(sectionConference, section);

        // Execute is wired only when editable; expand and collapse are always wired, and may
        // auto-open the section through startSectionOpenned.
        if (!readOnly) {
            addEventToExecuteSection(sectionConference, section);
        }
        addEventToExpandOrCollapseSectionAndExpandAllAndCollapseAllOnLongPress(sectionConference, section,
                showOrHideConference);
    }

    /**
     * Sets up the section menu with delete all, edit and expand all; only delete all and edit
     * depend on readOnly, while expand all always uses gray_5 and always gets its listener.
     */
    private void addSectionMenu(final SectionConference sectionConference, CardView sectionContainer) {
        LinearLayout sectionMenuContainer = sectionContainer.findViewById(R.id.sectionMenuContainer);

        ImageView deleteAll = sectionMenuContainer.findViewById(R.id.menuDeleteAllImage);
        TextView deleteAllDescription = sectionMenuContainer.findViewById(R.id.menuDeleteAllDescription);
        deleteAllDescription.setText(activity.getResources().getString(R.string.deleteAll));

        if (readOnly) {
            deleteAll.setBackgroundColor(ContextCompat.getColor(activity, R.color.gray_2));
            deleteAllDescription.setTextColor(ContextCompat.getColor(activity, R.color.gray_2));
        } else {
            deleteAll.setBackgroundColor(ContextCompat.getColor(activity, R.color.gray_5));
            deleteAllDescription.setTextColor(ContextCompat.getColor(activity, R.color.gray_5));
        }

        ImageView edit = sectionMenuContainer.findViewById(R.id.menuEditImage);
        TextView editDescription = sectionMenuContainer.findViewById(R.id.menuEditDescription);
        editDescription.setText(activity.getResources().getString(R.string.edit));

        if (readOnly) {
            edit.setBackgroundColor(ContextCompat.getColor(activity, R.color.gray_2));
            editDescription.setTextColor(ContextCompat.getColor(activity, R.color.gray_2));
        } else {
            edit.setBackgroundColor(ContextCompat.getColor(activity, R.color.gray_5));
            editDescription.setTextColor(ContextCompat.getColor(activity, R.color.gray_5));
        }

        ImageView expandAll = sectionMenuContainer.findViewById(R.id.menuExpandAllImage);
        TextView expandAllDescription = sectionMenuContainer.findViewById(R.id.menuExpandAllDescription);
        expandAllDescription.setText(activity.getResources().getString(R.string.expandAll));
        // Expand all stays in the active colour even in readOnly mode because it changes only
        // visibility, not data.
        expandAll.setBackgroundColor(ContextCompat.getColor(activity, R.color.gray_5));
        expandAllDescription.setTextColor(ContextCompat.getColor(activity, R.color.gray_5));

        if (!readOnly) {
            addEventToDeleteSection(sectionConference, sectionMenuContainer);
            addEventToEditSection(sectionConference, sectionMenuContainer);
        }
        addEventToExpandOrCollapseAllAnswersOfEachItem(sectionConference, sectionMenuContainer);

        // The section menu is hidden in the shared image only when there are answers to show; a
        // section with none keeps it.
        if (sectionConference.hasSomeHistoricalFromSection()) {
            viewsToBeGoneOnShareAsImage.add(sectionMenuContainer);
        }

        // Registered as index 0 of the section's views; changeSectionMenuWhenSectionHasNoItems,
        // expandAllAnswersOfEachItem and collapseAllAnswersOfEachItem all read it back from that
        // position.
        sectionConference.getViews().add(sectionMenuContainer);
    }

    /**
     * Builds a text cell whose value comes from getFormattedTextAnswer, so dates, times, numbers
     * and lists are shown in display form rather than in stored form.
     */
    private void addTextAnswer(final GridLayout answersContainer, final FieldHistorical fieldHistorical,
                               final boolean removeSeparatorLine) {
        LinearLayout fieldAnswer =
                (LinearLayout) layoutInflater.inflate(R.layout.sections_and_conference_field_answer_as_text, null);
        if (removeSeparatorLine) {
            fieldAnswer.findViewById(R.id.separatorLine).setVisibility(View.GONE);
        }
        fieldAnswer.setLayoutParams(createLayoutParamsToDefineEqualsWidthOfEachAnswer());
        String fieldValue = getFormattedTextAnswer(fieldHistorical);

        TextView fieldDescription = fieldAnswer.findViewById(R.id.fieldDescription);
        fieldDescription.setText(fieldHistorical.getFieldDescription());
        TextView fieldAnswerView = fieldAnswer.findViewById(R.id.fieldAnswer);
        fieldAnswerView.setText(fieldValue);

        // For field type "E" only the value is shown and the description label is hidden.
        removeFieldDescriptionFromLabelFieldType(fieldHistorical, fieldDescription);

        answersContainer.addView(fieldAnswer);
    }

    /**
     * For a section holding answers but no real items, drops the expand-all entry and its
     * separator and renames delete all to the general delete text. It runs on each expand of such
     * a section and gives the same result every time.
     */
    private void changeSectionMenuWhenSectionHasNoItems(final SectionConference sectionConference) {
        View sectionContainer = sectionConference.getViews().get(0);

        View separator2 = sectionContainer.findViewById(R.id.sectionMenuSeparator2);
        separator2.setVisibility(View.GONE);

        View expandAll = sectionContainer.findViewById(R.id.sectionMenuExpandAll);
        expandAll.setVisibility(View.GONE);

        TextView deleteAllDescription = sectionContainer.findViewById(R.id.menuDeleteAllDescription);
        deleteAllDescription.setText(LanguageService.getValue(activity, "general.delete"));
    }

    /**
     * Reverses expandAllAnswersOfEachItem: restores the menu arrow and label, collapses every item
     * using the row at index + 1 for each item's arrow, then clears the section flag.
     */
    private void collapseAllAnswersOfEachItem(final SectionConference sectionConference) {
        ImageView expandAll = ((View) sectionConference.getViews().get(0)).findViewById(R.id.menuExpandAllImage);
        expandAll.setScaleY(1);
        TextView descriptionExpandAll =
                ((View) sectionConference.getViews().get(0)).findViewById(R.id.menuExpandAllDescription);
        descriptionExpandAll.setText(activity.getResources().getString(R.string.expandAll));
        // Starts at 1 because index 0 of the section's views is the menu; with three items the
        // rows read are 1, 2 and 3.
        int index = 1;
        for (ItemConference itemConference : sectionConference.getItemsConferences()) {
            ImageView showOrHideCollectedFields =
                    ((View) sectionConference.getViews().get(index)).findViewById(R.id.showOrHideCollectedFields);
            collapseItem(itemConference, showOrHideCollectedFields);
            index++;
        }
        sectionConference.setAllItemsAnswersExpanded(false);
    }

    /**
     * A scaleY of 1 restores the arrow's normal orientation, and every view the item registered,
     * its menu and answers grid, is set to GONE.
     */
    private void collapseItem(final ItemConference itemConference, ImageView showOrHideCollectedFields) {
        showOrHideCollectedFields.setScaleY(1);
        itemConference.setExpanded(false);
        for (View itemView : itemConference.getViews()) {
            itemView.setVisibility(View.GONE);
        }
    }

    /**
     * The arrow may be null when called from collapseAll, in which case only visibility and the
     * flag change and the arrow keeps its current orientation.
     */
    private void collapseSection(final SectionConference sectionConference, ImageView showOrHideConference) {
        // A null check is needed because collapseAll and expandAll pass null for the arrow.
        if (showOrHideConference != null) {
            showOrHideConference.setScaleY(1);
        }
        sectionConference.setExpanded(false);
        for (View sectionView : sectionConference.getViews()) {
            sectionView.setVisibility(View.GONE);
        }
    }

    /**
     * Joins five lines with newlines: title, "executed by" plus the current agent's name,
     * subtitle, the current date and time in localized form, and the labelled item search code.
     */
    private String createHeaderContentForShare() {
        String executedByText = activity.getResources().getString(R.string.executedBy) + " "
                + new AgentService(activity).getCurrentAgent().getName();
        final String dateAndTime =
                new DateFormatter().convertDateAndTimeToStringLocalizedFormat(Calendar.getInstance().getTime());
        final String itemSearchCodeText = activity.getResources().getString(R.string.itemSearchCodeField) + " " + String.valueOf(this.itemSearchCode);
        return this.headerTitle + "\n" + executedByText + "\n" + this.headerSubtitle + "\n" + dateAndTime + "\n" + itemSearchCodeText;
    }

    /**
     * Gives each answer cell weight 1 in an automatically chosen column, so answer cells in a row
     * split the grid width equally.
     */
    private GridLayout.LayoutParams createLayoutParamsToDefineEqualsWidthOfEachAnswer() {
        GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams();
        // Integer.MIN_VALUE is GridLayout.UNDEFINED, letting the grid place the cell in the next
        // free column; FILL stretches it across that column.
        layoutParams.columnSpec = GridLayout.spec(Integer.MIN_VALUE, GridLayout.FILL, 1f);
        // A zero width leaves all horizontal space to the column weight, so cell content cannot
        // make one column wider than another.
        layoutParams.width = 0;
        return layoutParams;
    }

    /**
     * Flips the menu arrow with scaleY -1, changes the label to collapse all, expands every item
     * through its row at index + 1, then sets the section flag used by the menu toggle.
     */
    private void expandAllAnswersOfEachItem(final SectionConference sectionConference) {
        ImageView expandAll = ((View) sectionConference.getViews().get(0)).findViewById(R.id.menuExpandAllImage);
        expandAll.setScaleY(-1);
        TextView descriptionExpandAll = ((View) sectionConference.getViews().get(0)).findViewById(R.id.menuExpandAllDescription);
        descriptionExpandAll.setText(activity.getResources().getString(R.string.collapseAll));
        int index = 1;
        for (ItemConference itemConference : sectionConference.getItemsConferences()) {
            ImageView showOrHideCollectedFields =
                    ((View) sectionConference.getViews().get(index)).findViewById(R.id.showOrHideCollectedFields);
            expandItem(itemConference, showOrHideCollectedFields);
            index++;
        }
        sectionConference.setAllItemsAnswersExpanded(true);
    }

    /**
     * A scaleY of -1 mirrors the arrow vertically to show the expanded state, and every view the
     * item registered becomes VISIBLE.
     */
    private void expandItem(final ItemConference itemConference, ImageView showOrHideCollectedFields) {
        showOrHideCollectedFields.setScaleY(-1);
        itemConference.setExpanded(true);
        for (View itemView : itemConference.getViews()) {
            itemView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Makes the menu and every item row visible; for a section without items it then hides the
     * row's header and menu so only the answers grid remains.
     */
    private void expandSection(final SectionConference sectionConference, ImageView showOrHideConference) {
        if (showOrHideConference != null) {
            showOrHideConference.setScaleY(-1);
        }
        sectionConference.setExpanded(true);
        for (View sectionView : sectionConference.getViews()) {
            sectionView.setVisibility(View.VISIBLE);
        }
        // Must run after the loop above, since the loop has just made the views this call hides
        // visible again.
        onlyShowAnswersWhenSectionHasNotItems(sectionConference);
    }

    /**
     * Starts from the stored value and replaces it for types that need formatting; types not
     * listed here, including "E", are returned unchanged.
     */
    private String getFormattedTextAnswer(final FieldHistorical fieldHistorical) {
        String fieldValue = fieldHistorical.getValue();
        switch (fieldHistorical.getFieldType()) {
            case "D":
                fieldValue = dateFormatter.convertStringDateDBFormatToStringLocalizedFormat(fieldHistorical.getValue());
                break;
            case "T":
                fieldValue =
                        dateFormatter.convertStringTimeDBFormatToStringLocalizedFormat(fieldHistorical.getValue());
                break;
            case "N":
                fieldValue = getEditTextFormattedAnswer(fieldHistorical);
                break;
            case "L":
                // Any list type other than "U" shows every selected option's description, one per
                // line; "U" uses the stored external value instead.
                if (!fieldHistorical.getFieldListType().equals("U")) {
                    StringBuilder answer = new StringBuilder();

                    for (SimpleModel item : fieldHistorical.getListValue()) {
                        answer.append(item.getDescription()).append('\n');
                    }
                    // The last newline is dropped, so "A\nB\n" becomes "A\nB". With no list
                    // values, the answer stays empty.
                    if (answer.length() > 0) {
                        answer.deleteCharAt(answer.length() - 1);
                    }
                    fieldValue = answer.toString();
                } else {
                    fieldValue = fieldHistorical.getExternalValue();
                }
                break;
            // "Q" and "R" answers also display the external value rather than the raw one.
            case "Q":
            case "R":
                fieldValue = fieldHistorical.getExternalValue();
                break;
        }
        return fieldValue;
    }

    /**
     * Relies on a section without items still having one ItemConference, whose row sits at index 1
     * of the section's views and carries the answers grid.
     */
    private void onlyShowAnswersWhenSectionHasNotItems(final SectionConference sectionConference) {
        if (sectionConference.isSectionWithoutItems()) {
            // Reading index 1 assumes addItems has added at least one row; isSectionWithoutItems
            // is expected to hold only when that placeholder row exists.
            View itemContainer = sectionConference.getViews().get(1);
            itemContainer.findViewById(R.id.itemDescriptionContainer).setVisibility(View.GONE);
            itemContainer.findViewById(R.id.itemMenuContainer).setVisibility(View.GONE);
            itemContainer.findViewById(R.id.answerFieldsContainer).setVisibility(View.VISIBLE);
            changeSectionMenuWhenSectionHasNoItems(sectionConference);
        }
    }

    private void playVideo(final FieldHistorical fieldHistorical) {
        new ActionPlayVideoOnAndroidVideoPlayer(activity, fieldHistorical.getMediaAnswerFileNameWithPath()).execute();
    }

    /**
     * Hides the description label for field type "E", compared without regard to case.
     */
    private void removeFieldDescriptionFromLabelFieldType(final FieldHistorical fieldHistorical,
                                                          final TextView fieldDescription) {
        if (fieldHistorical.getFieldType().equalsIgnoreCase("E")) {
            fieldDescription.setVisibility(View.GONE);
        }
    }

    /**
     * The alert badge takes priority: a section that matches the execution state's incomplete-item
     * section id shows the alert even if it is complete; otherwise a complete section shows the
     * completed icon and any other section shows none.
     */
    private void setSectionStatus(Section section, ImageView sectionStatus) {
        // Ids are compared with ==, which compares values only if both sides are primitives.
        if (executionState.getIncompleteItemSectionId() == section.getId()) {
            sectionStatus.setImageBitmap(BitmapStaticIcons.alertIcon);
            sectionStatus.setVisibility(View.VISIBLE);
        } else if (section.isComplete()) {
            sectionStatus.setImageResource(R.drawable.icon_completed);
            sectionStatus.setVisibility(View.VISIBLE);
        } else {
            sectionStatus.setVisibility(View.GONE);
        }
    }

    private void showDocument(final FieldHistorical fieldHistorical) {
        File file = new File(fieldHistorical.getMediaAnswerFileNameWithPath());
        new MultimediaLinksService(activity).openMultimediaFile(file, fieldHistorical.getFieldDescription(),
                fieldHistorical.getSubType());
    }

    /**
     * Opens the stored image file in the Android image viewer action.
     */
    private void showImage(final FieldHistorical fieldHistorical) {
        new ActionShowImageOnAndroidImageViewer(activity,
                new File(fieldHistorical.getMediaAnswerFileNameWithPath())).execute();
    }

    /**
     * Shows the first answer flagged for the item list in the row header as "(description value)",
     * for example "(Qty 3)"; later flagged answers are ignored.
     */
    private void showOneAnswerForTheItem(final ItemConference itemConference, TextView itemAnswer) {
        String answer = null;
        for (FieldHistorical historical : itemConference.getFieldHistoricals()) {
            if (historical.isFieldShowAtItemsList()) {
                answer =
                        "(" + historical.getFieldDescription() + " " + getFormattedTextAnswer(historical) + ")";
                break;
            }
        }
        // answer stays null when no answer is flagged, and isEmpty treats null as empty, so the
        // header line is hidden.
        if (TextUtils.isEmpty(answer)) {
            itemAnswer.setVisibility(View.GONE);
        } else {
            itemAnswer.setText(answer);
            itemAnswer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Auto-expands the section only when the screen holds exactly one section and that section has
     * at least one ItemConference.
     */
    private void startSectionOpenned(final LinearLayout sectionClickAreaToExpandOrCollapseSection) {
        if (sectionsAndConferences.size() == 1 && !sectionsAndConferences.get(0).getItemsConferences().isEmpty()) {
            // Posting the click to the main thread's queue defers it until the current build has
            // finished, so the section's menu and item rows already exist when expandSection walks
            // its views.
            new Handler().post(() -> sectionClickAreaToExpandOrCollapseSection.performClick());
        }
    }

    /**
     * Entry point: stores the list first because startSectionOpenned reads it while sections are
     * built, then adds the share header and one card per section in list order. Calling it twice
     * appends a second full set of views and registers more views in the share lists.
     */
    public void addSectionsAndConference(final List<SectionConference> sectionsAndConferences) {
        this.sectionsAndConferences = sectionsAndConferences;
        addHeaderForShare();
        for (SectionConference sectionConference : this.sectionsAndConferences) {
            addSection(sectionConference);
        }
    }

    /**
     * Only sections with a non-empty item list are touched; for each, item answers are collapsed
     * before the section itself.
     */
    public void collapseAll() {
        for (SectionConference sectionConference : sectionsAndConferences) {
            if (!sectionConference.getItemsConferences().isEmpty()) {
                // A section without items has no per-item arrows or expand-all state to reset, so
                // only its visibility is changed.
                if (!sectionConference.isSectionWithoutItems()) {
                    collapseAllAnswersOfEachItem(sectionConference);
                }
                // Passing null leaves the section's arrow as it is, so after a long-press collapse
                // the arrow can disagree with the section's state.
                collapseSection(sectionConference, null);
            }
        }
    }

    /**
     * Mirror of collapseAll: the section is expanded first so its rows are visible, then every
     * item's answers are opened.
     */
    public void expandAll() {
        for (SectionConference sectionConference : sectionsAndConferences) {
            if (!sectionConference.getItemsConferences().isEmpty()) {
                // expandSection also hides the placeholder row's header and menu for sections
                // without items, so they are skipped for the per-item expansion below.
                expandSection(sectionConference, null);
                if (!sectionConference.isSectionWithoutItems()) {
                    expandAllAnswersOfEachItem(sectionConference);
                }
            }
        }
    }

    /**
     * Builds a temporary Field carrying only the historical's mask flag, decimal size and currency
     * symbol, then formats the value with the MaskListener mask those settings select.
     */
    public String getEditTextFormattedAnswer(final FieldHistorical fieldHistorical) {
        Field field = new Field();
        field.setApplyMask(fieldHistorical.getApplyMask());
        field.setDecimalSize(fieldHistorical.getFieldDecimalSize());
        field.setFinancialSymbol(fieldHistorical.getFieldFinancialSymbol());
        MaskListener maskListener = new MaskListener(null, field);

        // Monetary and decimal masks split on useDecimalNumericMask; anything else goes through
        // the generic static applyMask on the raw value.
        if (field.useMonetaryOrDecimalMask()) {
            if (field.useDecimalNumericMask()) {
                return maskListener.applyDecimalMask(field, fieldHistorical);
            } else {
                return maskListener.applyCurrencyMask(field, fieldHistorical);
            }
        } else {
            return MaskListener.applyMask(field, fieldHistorical.getValue());
        }
    }

    /**
     * Returns the live list, so views added later and the caller's changes are shared with this
     * instance.
     */
    public List<View> getViewsToBeGoneOnShareAsImage() {
        return viewsToBeGoneOnShareAsImage;
    }

    public List<View> getViewsToBeVisibleOnShareAsImage() {
        return viewsToBeVisibleOnShareAsImage;
    }

    /**
     * True as soon as any section reports at least one recorded answer; an empty list returns
     * false.
     */
    public boolean hasCollectedData() {
        for (SectionConference conference : this.sectionsAndConferences) {
            if (conference.hasSomeHistoricalFromSection()) {
                return true;
            }
        }
        return false;
    }
}
