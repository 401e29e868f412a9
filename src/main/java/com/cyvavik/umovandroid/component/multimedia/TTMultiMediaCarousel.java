/*
 * Carousel component that collects images from expression values and shows one page per image.
 * setExpressionValueForEachFieldType appends a description and file name pair to two parallel
 * lists, skipping empty descriptions and descriptions already present (compared ignoring case).
 * createView then builds, for each index, an item view, a loader listener holding the show and
 * share actions, and a download action, all aligned by position. When the carousel asks for a
 * page, the page callback runs that position's download action on the current thread and returns
 * the item view. The media lists are not written to the parcel, so an instance restored from a
 * parcel starts with no images.
 */
package com.cyvavik.umovandroid.component.multimedia;

import android.app.Activity;
import android.os.Parcel;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.synnapps.carouselview.CarouselView;
import com.synnapps.carouselview.ViewListener;
import com.cyvavik.reatop.R;
import com.cyvavik.umovandroid.UMovApplication;
import com.cyvavik.umovandroid.action.ActionDownloadImage;
import com.cyvavik.umovandroid.action.ActionGetAndShareMultimediaImage;
import com.cyvavik.umovandroid.action.ActionShowMedia;
import com.cyvavik.umovandroid.action.LinkedAction;
import com.cyvavik.umovandroid.component.ComponentBaseType;
import com.cyvavik.umovandroid.component.TTComponent;
import com.cyvavik.umovandroid.imageloader.ImageLoaderListener;
import com.cyvavik.umovandroid.lib.expressions.operand.ExpressionValue;
import com.cyvavik.umovandroid.lib.expressions.operand.field.FieldManipulationException;
import com.cyvavik.umovandroid.lib.vo.SimpleModel;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.Field;
import com.cyvavik.umovandroid.service.MultimediaLinksService;
import com.cyvavik.umovandroid.util.UMovUtils;

import java.util.ArrayList;
import java.util.List;

public class TTMultiMediaCarousel extends TTComponent {

    /**
     * mediaFileNames and mediaDescriptions grow together, so index i in one matches index i in the
     * other; after createView, the other three lists follow the same indexing.
     */
    private List<String> mediaFileNames;
    private List<String> mediaDescriptions;
    private List<ImageLoaderListener> imageLoaderListeners;
    private List<View> carouselItemViews;
    private List<LinkedAction> carouselActions;
    private UMovUtils utils;
    private MultimediaLinksService linksService;
    /**
     * Read once at construction from the current activity task and used to enable long-press
     * sharing; the Parcel constructor leaves it false.
     */
    private boolean shareDataWithUMovApps;

    public TTMultiMediaCarousel(Field field, TaskExecutionManager taskExecutionManager) {
        super(field, R.layout.multimedia_image_carousel, taskExecutionManager);

        // Requires a current activity task to exist when the component is constructed.
        shareDataWithUMovApps = TaskExecutionManager.getInstance().getCurrentActivityTask().isShareDataWithUMovApps();
        utils = new UMovUtils(UMovApplication.getInstance().getApplicationContext());

        mediaFileNames = new ArrayList<>();
        mediaDescriptions = new ArrayList<>();
        carouselItemViews = new ArrayList<>();
        imageLoaderListeners = new ArrayList<>();
        carouselActions = new ArrayList<>();
    }

    private void createViewsForEachCarouselElement() {
        // Items are inflated without a parent, so the carousel attaches each one when it returns
        // it for a page.
        for (int i = 0; i < mediaFileNames.size(); i++)
            carouselItemViews.add(layoutInflater.inflate(R.layout.multimedia_image_carousel_item, null));
    }

    private void createImageDownloadActions() {
        for (int position = 0; position < mediaFileNames.size(); position++)
            carouselActions.add(createImageDownloadAction(position));
    }

    private void createImageLoaderListenerForEachCarouselElement() {
        for (int i = 0; i < mediaFileNames.size(); i++) {
            // Both actions are built per index; the share action calls linksService.getFile, so
            // this must run after createView has assigned linksService.
            LinkedAction actionOnSingleTapConfirmed = createShowMediaAction(i);
            LinkedAction actionOnLongPress = createShareDataOfDataCheckingButtonAction(i);

            imageLoaderListeners.add(
                    createImageLoaderListener(i, carouselItemViews.get(i),
                            actionOnSingleTapConfirmed, actionOnLongPress, shareDataWithUMovApps));
        }
    }

    /**
     * Used to reject duplicate descriptions, comparing them without regard to case.
     */
    public boolean alreadyContainsMedia(String description) {
        for (String tempDescription : mediaDescriptions)
            if (tempDescription.equalsIgnoreCase(description))
                return true;

        return false;
    }

    public void copyPropertiesFromRestauredComponent(TTComponent restauredComponent) {
        super.copyPropertiesFromRestauredComponent(restauredComponent);
    }

    protected LinkedAction createImageDownloadAction(final int position) {
        // Looks up the item's image view with the same library image id that
        // createImageLoaderListener uses, so both work on one view.
        ImageView imageView = carouselItemViews.get(position).findViewById(com.facebook.R.id.image);

        return new ActionDownloadImage(activity,
                mediaDescriptions.get(position),
                imageView,
                imageLoaderListeners.get(position),
                linksService,
                null);
    }

    /**
     * The returned listener switches one item between states. On start it shows the progress bar,
     * hides retry and removes the listeners. On error it shows retry, wired to the same position's
     * download action. On success it installs the show action on tap, and the share action on long
     * press when that is enabled. carouselActions is read only inside onLoadError, so it can be
     * filled after the listeners are built.
     */
    public ImageLoaderListener createImageLoaderListener(final int position,
                                                         View imageItemView,
                                                         final LinkedAction onClickLinkedAction,
                                                         final LinkedAction onLongClickLinkedCction,
                                                         final boolean longClickEnabled) {
        final ImageView imageView = imageItemView.findViewById(com.facebook.R.id.image);

        final ProgressBar progressBarImageDownload = imageItemView.findViewById(R.id.progressBarImageDownload);
        final ImageView downloadImageRetry = imageItemView.findViewById(R.id.downloadImageRetry);

        return new ImageLoaderListener() {
            @Override
            public void onLoadError() {
                progressBarImageDownload.setVisibility(View.GONE);
                downloadImageRetry.setVisibility(View.VISIBLE);
                // The retry reruns the same download action for this position.
                downloadImageRetry.setOnClickListener(carouselActions.get(position));

                imageView.setOnClickListener(null);
                // The long-click listener is cleared only when enabled, because it is installed
                // only in that case.
                if (longClickEnabled)
                    imageView.setOnLongClickListener(null);
            }

            @Override
            public void onLoadStarted() {
                imageView.setOnClickListener(null);
                progressBarImageDownload.setVisibility(View.VISIBLE);
                downloadImageRetry.setVisibility(View.GONE);
                if (longClickEnabled)
                    imageView.setOnLongClickListener(null);
            }

            @Override
            public void onLoadSuccess() {
                imageView.setOnClickListener(onClickLinkedAction);
                progressBarImageDownload.setVisibility(View.GONE);
                downloadImageRetry.setVisibility(View.GONE);

                if (longClickEnabled)
                    imageView.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            onLongClickLinkedCction.execute();
                            // Returning true consumes the long press, so no other handling follows
                            // it.
                            return true;
                        }
                    });
            }
        };
    }

    protected LinkedAction createShareDataOfDataCheckingButtonAction(final int position) {
        // The file is resolved once, when the action is built, not at the moment of the long
        // press.
        return new ActionGetAndShareMultimediaImage(activity,
                linksService.getFile(mediaFileNames.get(position), true, null), mediaFileNames.get(position));
    }

    protected LinkedAction createShowMediaAction(final int position) {
        return new ActionShowMedia(activity,
                mediaFileNames.get(position), mediaDescriptions.get(position),
                this.getSectionField().getSubType());
    }

    @Override
    public View createView(Activity activity) {

        // Created before the base view and the per-element builders, which read it through the
        // share and download actions.
        linksService = new MultimediaLinksService(activity);
        View componentView = super.createView(activity);

        if (isComponentViewCreated()) {
            // The order is required: the listeners read carouselItemViews, and the download
            // actions read imageLoaderListeners.
            createViewsForEachCarouselElement();
            createImageLoaderListenerForEachCarouselElement();
            createImageDownloadActions();

            CarouselView carouselView = (CarouselView) componentView.findViewById(R.id.carouselView);
            // One page per file name; with no media, the page count is zero.
            carouselView.setPageCount(mediaFileNames.size());
            carouselView.setViewListener(getViewListener());
        }

        return componentView;
    }

    @Override
    protected void doBackupComponentProperties(Parcel dest) {

    }

    @Override
    public String getAnswer() {
        // The answer is the List.toString form of the descriptions; for example, descriptions a
        // and b give "[a, b]".
        String back = mediaDescriptions.toString();

        return validateAnswer(back);
    }

    public String getAnswerExternalValue() {
        return "";
    }

    private ViewListener getViewListener() {

        return new ViewListener() {
            @Override
            public View setViewForPosition(int position) {

                // The download starts synchronously each time the carousel requests this page,
                // before the view is returned.
                carouselActions.get(position).executeOnCurrentThread();

                return carouselItemViews.get(position);
            }
        };
    }

    @Override
    public boolean hasValidContent() {
        // Both lists always grow together, so this amounts to at least one image.
        return mediaFileNames.size() > 0 && mediaDescriptions.size() > 0;
    }

    @Override
    public boolean isMediaType() {
        return false;
    }

    @Override
    public void onEditingEnded() {

    }

    @Override
    public void refreshContent() {

    }

    /**
     * Plain answers are ignored; images arrive only through expression values.
     */
    @Override
    public void setAnswer(String answer) throws FieldManipulationException {

    }

    @Override
    public void setAnswer(String value, String alternativeValue, List<SimpleModel> loadedChoices)
            throws FieldManipulationException {
        super.setAnswer(value, alternativeValue, loadedChoices);
    }

    @Override
    public void setExpressionValueForEachFieldType(ExpressionValue expressionValue) throws FieldManipulationException {

        try {
            // Rebuilds the value from its JSON form before converting it to a SimpleModel.
            ExpressionValue newExpressionValue = ExpressionValue.createFromJsonString(expressionValue.toJsonString());
            SimpleModel simpleModel = newExpressionValue.toSimpleModel();

            final String description = simpleModel.getDescription();
            final String alternativeId = simpleModel.getAlternativeId();

            // When the description is empty or already present, neither list changes.
            if (!TextUtils.isEmpty(description) && !(alreadyContainsMedia(description))) {

                mediaDescriptions.add(description);

                // If the description is an environment URL that differs from alternativeId,
                // alternativeId is used as is. Otherwise the file name is the MD5 of
                // alternativeId; for example, a description "x" that is not such a URL with
                // alternativeId "abc" gives createMD5("abc").
                if (utils.isUrlFromUMovEnvironment(description))
                    if (description.equalsIgnoreCase(alternativeId))
                        mediaFileNames.add(utils.createMD5(alternativeId));
                    else
                        mediaFileNames.add(alternativeId);
                else
                    mediaFileNames.add(utils.createMD5(alternativeId));



            }
        }catch (Exception ex){

        }
    }

    @Override
    protected void writeComponentTypeToParcel(Parcel dest) {
        // The type tag identifies this component as the carousel type in the parcel.
        dest.writeInt(ComponentBaseType.CAROUSEL_BASE_COMPONENT.getType());
    }

    /**
     * No media is read back from the parcel. utils is recreated here, and linksService is assigned
     * later in createView.
     */
    public TTMultiMediaCarousel (Parcel pcl) {
        super(pcl);
        utils = new UMovUtils(UMovApplication.getInstance().getApplicationContext());

        mediaFileNames = new ArrayList<>();
        mediaDescriptions = new ArrayList<>();
        carouselItemViews = new ArrayList<>();
        imageLoaderListeners = new ArrayList<>();
        carouselActions = new ArrayList<>();
    }
}
