package com.cyvavik.umovandroid.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Parcel;

import com.cyvavik.reatop.R;
import com.cyvavik.umovandroid.action.LinkedAction;
import com.cyvavik.umovandroid.component.address.TTAddress;
import com.cyvavik.umovandroid.component.duration.TTChronometer;
import com.cyvavik.umovandroid.component.duration.TTDuration;
import com.cyvavik.umovandroid.component.multimedia.TTMultiMedia;
import com.cyvavik.umovandroid.component.multimedia.TTMultiMediaAudioNew;
import com.cyvavik.umovandroid.component.multimedia.TTMultiMediaCarousel;
import com.cyvavik.umovandroid.component.multimedia.TTMultiMediaImageNew;
import com.cyvavik.umovandroid.component.multimedia.TTMultiMediaPDFNew;
import com.cyvavik.umovandroid.component.multimedia.TTMultiMediaURLNew;
import com.cyvavik.umovandroid.component.multimedia.TTMultiMediaVideoNew;
import com.cyvavik.umovandroid.component.multimedia.TTMultiMediaXMLNew;
import com.cyvavik.umovandroid.lib.expressions.operand.ExpressionValue;
import com.cyvavik.umovandroid.listdatasource.ListDataSourceFactory;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.Field;
import com.cyvavik.umovandroid.service.FeatureToggleService;

/**
 * Builds the on-screen component of a field from its type, and rebuilds a component from the
 * parcel its writeToParcel wrote.
 *
 * Field types: "A" text, "N" number, "RA"/"RN" reader of text/numbers, "L" list (list type "U"
 * single choice, "M" multiple choice, shown as a grid when the list shows two or more columns, "R"
 * ranking), "B" logic, "T" time, "D" date, "E" label, "I" image, "Q" qualification, "G"
 * geocoordinate, "LD" linear distance, "R" address, "AR" audio recorder, "VD" video, "DC" document,
 * "S" section, "DU" duration, "CR" chronometer, and "M" multimedia, whose subtype is "I" image,
 * "A" audio, "V" video, "P" PDF, "U" URL, "H" HTML, "X" XML or "C" carousel. The old interface
 * keeps its own layouts for labels, text boxes, times and images.
 */
public class ComponentsFactory {

    private static ComponentsFactory instance;

    /**
     * The factory keeps no state, so the shared instance and one made with new behave the same.
     */
    public ComponentsFactory() {
    }

    public static synchronized ComponentsFactory getInstance() {
        if (instance == null) {
            instance = new ComponentsFactory();
        }
        return instance;
    }

    /**
     * The toggle is read on every call, so a change applies to the components made afterwards.
     */
    private boolean isOldUIVersion(Context context) {
        return new FeatureToggleService(context).getFeatureToggle().isOldUIVersion();
    }

    /**
     * Returns null for a null field or a type no component shows; callers leave such fields out.
     */
    public TTComponent makeComponent(Field field, Context context, TaskExecutionManager taskExecutionManager) {
        if (field == null || field.getFieldType() == null) {
            return null;
        }
        // Matching is exact and case-sensitive, unlike the multimedia subtype, which is
        // upper-cased first.
        switch (field.getFieldType()) {
            case "A":
            case "N":
                if (isOldUIVersion(context)) {
                    return new TTTextBox(field, R.layout.tttextbox, taskExecutionManager);
                }
                return new TTTextBoxNew(field, context, taskExecutionManager);
            case "RA":
            case "RN":
                return new UMovReader(field, taskExecutionManager);
            case "L":
                return makeListComponent(field, context, taskExecutionManager);
            case "B":
                return new TTLogic(field, taskExecutionManager);
            case "T":
                if (isOldUIVersion(context)) {
                    return new TTTime(field, R.layout.tttime, taskExecutionManager);
                }
                return new TTTimeNew(field, context, taskExecutionManager);
            case "D":
                return new TTDateNew(field, context, taskExecutionManager);
            case "E":
                if (isOldUIVersion(context)) {
                    return new TTLabel(field, R.layout.ttlabel, taskExecutionManager);
                }
                return new TTLabelNew(field, taskExecutionManager);
            case "I":
                if (isOldUIVersion(context)) {
                    return new TTImage(field, R.layout.ttimage, false, taskExecutionManager);
                }
                return new TTImageNew(field, false, taskExecutionManager);
            case "Q":
                return new TTQualification(field, context, taskExecutionManager);
            case "G":
                return new TTGeocoordinateNew(field, taskExecutionManager);
            case "LD":
                return new TTLinearDistance(field, taskExecutionManager);
            // "R" as a field type is an address; "R" means ranking only as a list type inside
            // makeListComponent.
            case "R":
                return new TTAddress(field, taskExecutionManager);
            case "AR":
                return new TTAudioRecorder(field, taskExecutionManager, false);
            case "VD":
                return new TTVideoRecorder(field, taskExecutionManager);
            case "DC":
                return new TTDocument(field, taskExecutionManager);
            case "S":
                return new TTSection(field, context, taskExecutionManager);
            case "DU":
                return new TTDuration(field, taskExecutionManager);
            case "CR":
                return new TTChronometer(field, taskExecutionManager);
            case "M":
                return makeMultimediaComponent(field, taskExecutionManager);
            default:
                return null;
        }
    }

    private TTComponent makeListComponent(Field field, Context context, TaskExecutionManager taskExecutionManager) {
        // A null or unknown list type, "U" included, gives a single choice list.
        String listType = field.getListType() == null ? "" : field.getListType();
        switch (listType) {
            case "M":
                // A data source is built here only to ask whether the list should show as a grid.
                if (new ListDataSourceFactory(context, taskExecutionManager)
                        .createDataSource(field.getListData(), field.getId()).mustShowListAsGrid()) {
                    return new TTMultipleListAsGridView(field, context, taskExecutionManager);
                }
                return new TTMultipleList(field, context, taskExecutionManager);
            case "R":
                return new TTRankingList(field, context, taskExecutionManager);
            default:
                return new TTUniqueListNew(field, context, taskExecutionManager);
        }
    }

    private TTComponent makeMultimediaComponent(Field field, TaskExecutionManager taskExecutionManager) {
        // The subtype is upper-cased so "i" and "I" match. A null subtype becomes "" and yields no
        // component.
        String subType = field.getSubType() == null ? "" : field.getSubType().toUpperCase();
        switch (subType) {
            case "I":
                return new TTMultiMediaImageNew(field, taskExecutionManager);
            case "A":
                return new TTMultiMediaAudioNew(field, taskExecutionManager);
            case "V":
                return new TTMultiMediaVideoNew(field, taskExecutionManager);
            case "P":
                return new TTMultiMediaPDFNew(field, taskExecutionManager);
            case "U":
            // URL and HTML subtypes share one component.
            case "H":
                return new TTMultiMediaURLNew(field, taskExecutionManager);
            case "X":
                return new TTMultiMediaXMLNew(field, taskExecutionManager);
            case "C":
                return new TTMultiMediaCarousel(field, taskExecutionManager);
            default:
                return null;
        }
    }

    /**
     * Reads the type tag written first by writeComponentTypeToParcel and lets the matching base
     * class read the rest. The result only carries the saved properties: SaveAndRestoreUmovContext
     * copies them into a component built by makeComponent.
     */
    public TTComponent createRestoredComponent(Parcel parcel) {
        // Reading the tag advances the parcel, so each constructor below starts right after it. An
        // unknown tag returns null without reading further.
        ComponentBaseType type = ComponentBaseType.getByType(parcel.readInt());
        if (type == null) {
            return null;
        }
        switch (type) {
            case TEXTBOX_BASE_COMPONENT:
                return new TTTextBox(parcel);
            case LABEL_BASE_COMPONENT:
                return new TTLabel(parcel);
            case TIME_BASE_COMPONENT:
                return new TTTime(parcel);
            case IMAGE_BASE_COMPONENT:
                return new TTImage(parcel);
            case LOGIC_BASE_COMPONENT:
                return new TTLogic(parcel);
            case LIST_BASE_COMPONENT:
                // TTList and TTMultiMedia are abstract, so their saved state is read into the
                // private subclasses below.
                return new RestoredList(parcel);
            case QUALIFICATION_BASE_COMPONENT:
                return new TTQualification(parcel);
            case SECTION_BASE_COMPONENT:
                return new TTSection(parcel);
            case GEOCOORDINATE_BASE_COMPONENT:
                return new TTGeocoordinateNew(parcel);
            case LINEAR_DISTANCE_BASE_COMPONENT:
                return new TTLinearDistance(parcel);
            case ADDRESS_BASE_COMPONENT:
                return new TTAddress(parcel);
            case AUDIO_RECORDER_BASE_COMPONENT:
                return new TTAudioRecorder(parcel);
            case VIDEO_RECORDER_COMPONENT:
                return new TTVideoRecorder(parcel);
            case MULTIMEDIA_BASE_COMPONENT:
                return new RestoredMultiMedia(parcel);
            case CAROUSEL_BASE_COMPONENT:
                // The carousel has its own tag, although makeComponent builds it under the
                // multimedia type "M".
                return new TTMultiMediaCarousel(parcel);
            case DURATION_BASE_COMPONENT:
                return new TTDuration(parcel);
            case CHRONOMETER_BASE_COMPONENT:
                return new TTChronometer(parcel);
            case DATE_BASE_COMPONENT:
                return new TTDateNew(parcel);
            case DOCUMENT_BASE_COMPONENT:
                return new TTDocument(parcel);
            // Every ComponentBaseType is covered above; a new value needs a case here, or its
            // components restore as null.
            default:
                return null;
        }
    }

    /**
     * The saved state of a list field. TTList is abstract and its subclasses keep nothing in the
     * parcel beyond it, so this only carries the properties back.
     */
    private static class RestoredList extends TTList {

        /**
         * The answer methods return empty and the setters do nothing. Only the properties read
         * from the parcel matter.
         */
        RestoredList(Parcel parcel) {
            super(parcel);
        }

        @Override
        public String getAnswer() {
            return "";
        }

        @Override
        public String getAnswerExternalValue() {
            return "";
        }

        @Override
        public boolean isMediaType() {
            return false;
        }

        @Override
        public void setAnswer(String answer) {
        }

        @Override
        public void setExpressionValueForEachFieldType(ExpressionValue expressionValue) {
        }
    }

    /**
     * The saved state of a multimedia field (TTMultiMedia is abstract), carrying its properties
     * back.
     */
    private static class RestoredMultiMedia extends TTMultiMedia {

        /**
         * There are no click actions and no image; only the properties read from the parcel are
         * used.
         */
        RestoredMultiMedia(Parcel parcel) {
            super(parcel);
        }

        @Override
        protected LinkedAction getOnClickAction() {
            return null;
        }

        @Override
        protected LinkedAction getOnLongPressAction() {
            return null;
        }

        @Override
        protected Bitmap getImage() {
            return null;
        }
    }
}
