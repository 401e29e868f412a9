/*
 * Prepares the screen for one page of a section's fields during task execution, as a linked action
 * whose result carries an intent, a message or a next action. doAction may first route to a
 * location disclosure screen or to an automatic time settings message. Otherwise it loads the
 * section's fields, keeps those of the current page, creates their components with stored answers,
 * and runs the pre-field expressions, whose flow value decides whether the screen is shown now,
 * shown after a message is dismissed, or undone. When no component is visible, the page is
 * recorded as skipped and a next action moves forward or back according to flowMode. State is
 * shared through the TaskExecutionManager, ExpressionsController and FieldsPagesManager
 * singletons, and saveStateForRestore captures what undoAction puts back.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;

import com.cyvavik.umovandroid.action.constraint.DowntimeConstraint;
import com.cyvavik.umovandroid.action.constraint.TaskAndActivityAvailabilityConstraint;
import com.cyvavik.umovandroid.component.TTComponent;
import com.cyvavik.umovandroid.component.chromecustomtabs.TTChromeCustomTab;
import com.cyvavik.umovandroid.component.multimedia.TTMultiMedia;
import com.cyvavik.umovandroid.component.multimedia.TTMultiMediaCarousel;
import com.cyvavik.umovandroid.component.multimedia.TTMultiMediaPDFNew;
import com.cyvavik.umovandroid.component.multimedia.TTMultiMediaXMLNew;
import com.cyvavik.umovandroid.db.DataBaseManager;
import com.cyvavik.umovandroid.lib.expressions.ExpressionsController;
import com.cyvavik.umovandroid.lib.expressions.flow.ExpressionsFlow;
import com.cyvavik.umovandroid.lib.expressions.operand.ExpressionValue;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.BaseEntity;
import com.cyvavik.umovandroid.model.FeatureToggle;
import com.cyvavik.umovandroid.model.Field;
import com.cyvavik.umovandroid.model.Section;
import com.cyvavik.umovandroid.service.AgentService;
import com.cyvavik.umovandroid.service.CustomThemeService;
import com.cyvavik.umovandroid.service.ExecutionStateService;
import com.cyvavik.umovandroid.service.FeatureToggleService;
import com.cyvavik.umovandroid.service.FieldHistoricalService;
import com.cyvavik.umovandroid.service.FieldService;
import com.cyvavik.umovandroid.service.ItemService;
import com.cyvavik.umovandroid.service.MarshmallowOrHigherVersionDangerousPermissionsService;
import com.cyvavik.umovandroid.service.PhoneParametersService;
import com.cyvavik.umovandroid.service.SectionService;
import com.cyvavik.umovandroid.service.ValueExpressionService;
import com.cyvavik.umovandroid.type.ActionMessageType;
import com.cyvavik.umovandroid.type.FieldStructuralFunctionsType;
import com.cyvavik.umovandroid.type.LoginType;
import com.cyvavik.umovandroid.util.AppRuntime;
import com.cyvavik.umovandroid.view.ActivityFieldsNew;
import com.cyvavik.umovandroid.view.ActivityLocationDisclosure;
import com.cyvavik.umovandroid.view.lib.FieldsPagesManager;
import com.cyvavik.umovandroid.view.materialdesign.ActivityFieldsMD;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * Each instance serves one page. Page, flow mode, section and the feature toggle are fixed at
 * construction; the other flags are filled in while doAction runs.
 */
public class ActionShowFields extends LinkedAction {

    /**
     * Compared with Field.getPage(). The previous-page scan counts pages from 1, and the location
     * disclosure applies only to page 1.
     */
    private final int page;
    /**
     * hasPreviousPage can only become true when this is set, and going back to a previous page
     * also requires it.
     */
    private final boolean someScreenWasShowed;
    /**
     * With a flowMode other than these two constants, skipCurrentPage sets no next action.
     */
    public static final byte MODE_GOING_FORWARD = 1;
    public static final byte MODE_GOING_BACK = 2;
    private final Section section;
    private final byte flowMode;
    /**
     * Both page flags are recomputed by filterFieldsForCurrentPage and stay false in quiz mode.
     */
    private boolean hasNextPage;
    private boolean hasPreviousPage;
    private List<Field> currentPageFields;
    private List<Field> allFields;
    /**
     * Only ever set to true, by configureComponents, when at least one component reports mustShow.
     */
    private boolean thereAreVisibleComponents;
    private boolean hasNextItem;
    private boolean hasPreviousItem;
    /**
     * The three backups are written by saveStateForRestore and read back by undoAction.
     */
    private long[] backupOfCurrentFieldsIds;
    private int backupOfPreviousPage;
    private List<TTComponent> backupOfPreviousComponents;
    private List<TTComponent> components;
    private final FieldHistoricalService fieldHistoricalService;
    private boolean finishActivity;
    /**
     * Set only by initFieldsScreen when no component is visible. It drives the skipped-page
     * bookkeeping and the move to another page.
     */
    private boolean skipCurrentPage;
    /**
     * Set by verifyWebViewOrImageFullScreenMode only when the page has exactly one component.
     */
    private boolean hasOnlyOneMultimediaURLFieldOpenInAppOnPage;
    private boolean mustOpenMultimediaURLFieldAsStaticHtml;
    private final FeatureToggle featureToggle;
    private boolean mustBackToSectionsAndConference;
    private TTComponent multimediaUrlToOpenOnChromeTab;
    /**
     * True when flow 2 postpones initFieldsScreen to a message callback. doAction then leaves the
     * page bookkeeping to that callback.
     */
    private boolean fieldsScreenDeferred;

    /**
     * The feature toggle is read once here and used by every later step of this action.
     */
    public ActionShowFields(Activity activity, int page, byte flowMode, boolean someScreenWasShowed, Section section) {
        super(activity, false);
        addConstraint(new TaskAndActivityAvailabilityConstraint());
        addConstraint(new DowntimeConstraint(getActivity()));

        this.page = page;
        this.flowMode = flowMode;
        this.someScreenWasShowed = someScreenWasShowed;
        this.fieldHistoricalService = new FieldHistoricalService(activity);
        this.section = section;
        this.featureToggle = new FeatureToggleService(getActivity()).getFeatureToggle();
    }

    /**
     * Cancels the current item first, then clears the execution data derived from field
     * historicals for the same item and section.
     */
    private void cancelItem() {
        TaskExecutionManager taskExecutionManager = TaskExecutionManager.getInstance();
        new ItemService(getActivity()).cancelItem(taskExecutionManager.getCurrentItem(), taskExecutionManager, this.section);
        FieldHistoricalService fieldHistoricalService = new FieldHistoricalService(getActivity());
        fieldHistoricalService.clearExecutionAfterRemoveFieldHistorical(getActivity(), taskExecutionManager.getCurrentItem(), this.section, TaskExecutionManager.getInstance());
    }

    private void cancelSection() {
        new SectionService(getActivity()).cancelSection(section, TaskExecutionManager.getInstance());
    }

    /**
     * Example with three items: index 0 gives hasPreviousItem false and hasNextItem true; index 2
     * gives true and false. With a null list or a single item, both flags keep their earlier
     * values, which are false by default.
     */
    private void checkNextAndPreviousItems() {
        if (TaskExecutionManager.getInstance().getItems() != null && TaskExecutionManager.getInstance().getItems().size() > 1) {
            int currentItemIndex = TaskExecutionManager.getInstance().getCurrentItemIndex();
            int previousItemIndex = currentItemIndex - 1;

            if (previousItemIndex < 0) {
                hasPreviousItem = false;
            } else {
                hasPreviousItem = true;
            }

            int nextItemIndex = currentItemIndex + 1;

            if (nextItemIndex >= TaskExecutionManager.getInstance().getItems().size()) {
                hasNextItem = false;
            } else {
                hasNextItem = true;
            }
        }
    }

    /**
     * Prepares each component before the page is shown and records whether any of them is visible.
     */
    private void configureComponents() {
        LayoutInflater inflater = getActivity().getLayoutInflater();

        CustomThemeService customThemeService = new CustomThemeService(getActivity());

        for (TTComponent c : components) {
            c.setFeatureToggle(featureToggle);

            // The quick view build is optional. Its exceptions are printed and ignored, so one
            // failing component does not stop the rest of the loop.
            if (featureToggle.isEnableQuickModeOfCreateViews()) {
                try {
                    c.buildBaseView(getActivity(), inflater, customThemeService, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            ExpressionsController expressionsController = ExpressionsController.getInstance(getActivity());

            c.setExpressionsController(expressionsController);
            removeMultimediaComponentsWithoutValue(c);

            if (c.mustShow()) {
                thereAreVisibleComponents = true;
            }
        }
    }

    /**
     * Builds components for currentPageFields and publishes them on TaskExecutionManager before
     * the stored historical answers are loaded into them. It returns true once these steps finish.
     */
    private boolean createComponentsAndLoadAnswersToFields() {
        FieldService fs = new FieldService(getActivity());

        FieldsPagesManager fieldsPagesManager = FieldsPagesManager.getInstance();
        components = fs.createComponentsForFields(currentPageFields, fieldsPagesManager);

        TaskExecutionManager.getInstance().setCurrentComponents(components);

        fieldHistoricalService.loadHistoricalsIntoComponents(components, TaskExecutionManager.getInstance());

        return true;
    }

    /**
     * Intent for the Material Design fields screen. The item flags are refreshed first, because
     * checkNextAndPreviousItems only updates them when there is more than one item.
     */
    private Intent createIntentForActivityFieldsNewUI() {
        checkNextAndPreviousItems();

        Intent i = new Intent(getActivity(), ActivityFieldsMD.class);

        // With CLEAR_TOP and SINGLE_TOP together, an existing ActivityFieldsMD on the back stack
        // is reused and receives the new extras, instead of a second copy being stacked.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        i.putExtra("com.cyvavik.umovandroid.view.ActivityFieldsMD.hasNextPage", hasNextPage);
        i.putExtra("com.cyvavik.umovandroid.view.ActivityFieldsMD.hasPreviousPage", hasPreviousPage);
        i.putExtra("com.cyvavik.umovandroid.view.ActivityFieldsMD.hasNextItem", hasNextItem);
        i.putExtra("com.cyvavik.umovandroid.view.ActivityFieldsMD.hasPreviousItem", hasPreviousItem);
        i.putExtra("com.cyvavik.umovandroid.view.ActivityFieldsMD.currentPage", page);
        i.putExtra("com.cyvavik.umovandroid.view.ActivityFieldsMD.mustBackToSectionsAndConference", mustBackToSectionsAndConference);
        i.putExtra("com.cyvavik.umovandroid.view.ActivityFieldsMD.hasOnlyOneMultimediaURLFieldOpenInAppOnPage", hasOnlyOneMultimediaURLFieldOpenInAppOnPage);
        i.putExtra("com.cyvavik.umovandroid.view.ActivityFieldsMD.mustOpenMultimediaURLFieldAsStaticHtml", mustOpenMultimediaURLFieldAsStaticHtml);

        return i;
    }

    /**
     * The older fields screen receives only the page navigation flags and the page number; no item
     * or multimedia flags are passed.
     */
    private Intent createIntentForActivityFieldsOldUI() {
        Intent i = new Intent(getActivity(), ActivityFieldsNew.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        i.putExtra("com.cyvavik.umovandroid.view.HasNextPage", hasNextPage);
        i.putExtra("com.cyvavik.umovandroid.view.HasPreviousPage", hasPreviousPage);
        i.putExtra("com.cyvavik.umovandroid.view.CurrentPage", page);

        return i;
    }

    /**
     * Registers the current page's field ids as the editable ones before running the pre-field
     * expressions, whose flow value then picks the outcome. Any flow value other than 1, 2 or 3
     * leaves the result without an intent and skipCurrentPage false.
     */
    private void executeExpressions() {
        long ids[] = new long[currentPageFields.size()];

        for (int i = 0; i < currentPageFields.size(); i++) {
            ids[i] = currentPageFields.get(i).getId();
        }

        ExpressionsController.getInstance(getActivity()).setCurrentEditableFieldsIds(ids, TaskExecutionManager.getInstance());

        ExpressionsFlow result = executeExpressionsWithOrWithoutTransaction();

        if (result.getFlow() == 3) {
            // Flow 3 discards the incomplete section, subgroup and item information and marks the
            // action for undo, then shows the message.
            new ExecutionStateService(getActivity()).clearIncompleteSectionSubgroupAndItemInformation();
            getResult().setUndo(true);

            // The dismiss behaviour receives 1 when the expression result asks to clear the fields
            // of the last shown page, and 0 otherwise.
            getResult().setMessage(result.getMessage(), new DialogDismissBehaviorOnActivityFields(getActivity(), result.isClearFieldsOfLastShowedPage() ? 1 : 0, null, false), result.isShowMessageAsToast());
        } else if (result.getFlow() == 2) {
            // Set before the message is attached, so that doAction, which returns before the
            // dismissal, skips its own page bookkeeping.
            fieldsScreenDeferred = true;
            getResult().setMessage(new ActionMessage(null, result.getMessage(), result.isShowMessageAsToast() ? ActionMessageType.TOAST : ActionMessageType.SIMPLE, new ActionMessage.ActionMessageCallback() {
                @Override
                public void onMessageDismissed(boolean wasConfirmed) {
                    // doAction has already returned by now, so the callback repeats its skip or
                    // visible-page bookkeeping after building the screen.
                    initFieldsScreen();

                    if (skipCurrentPage) {
                        FieldsPagesManager.getInstance().addSkippedPage(page);

                        skipCurrentPage();

                    } else {
                        FieldsPagesManager.getInstance().removeSkippedPage(page);
                        FieldsPagesManager.getInstance().setLastVisiblePage(page);
                    }
                }
            }));
        } else if (result.getFlow() == 1) {
            initFieldsScreen();
        }
    }

    private ExpressionsFlow executeExpressionsWithOrWithoutTransaction() {
        if (executeWithTransaction()) {
            return executeExpressionsWithTransaction();
        } else {
            return executeExpressionsWithoutTransaction();
        }
    }

    /**
     * setTransactionSuccessful is reached only when the expressions return normally. The finally
     * block always ends the transaction, and an exception still propagates to the caller.
     */
    private ExpressionsFlow executeExpressionsWithTransaction() {
        ExpressionsFlow result;

        try {
            DataBaseManager.getInstance(getActivity()).beginDatabaseTransaction();

            ExpressionsController expressionsController = ExpressionsController.getInstance(getActivity());
            result = expressionsController.executePreFieldExpressions(TaskExecutionManager.getInstance());

            DataBaseManager.getInstance(getActivity()).setTransactionSuccessful();
        } finally {
            DataBaseManager.getInstance(getActivity()).endDataBaseTransaction();
        }

        return result;
    }

    private ExpressionsFlow executeExpressionsWithoutTransaction() {
        ExpressionsController expressionsController = ExpressionsController.getInstance(getActivity());
        return expressionsController.executePreFieldExpressions(TaskExecutionManager.getInstance());
    }

    /**
     * A transaction is used only when the current activity task has no linear distance value
     * expression.
     */
    private boolean executeWithTransaction() {
        BaseEntity actitvity = TaskExecutionManager.getInstance().getCurrentActivityTask();
        ValueExpressionService valueExpressionService = new ValueExpressionService(getActivity());
        boolean existsLinearDistanceExpression = valueExpressionService.existsLinearDistanceValueExpression(actitvity.getId());

        return !existsLinearDistanceExpression;
    }

    /**
     * A field lands on the current page in quiz mode or when its page matches. Fields on later
     * pages set hasNextPage. For fields on earlier pages, hasPreviousPage is set when any page
     * from 1 to page-1 is missing from the skipped set. Example: on page 3 with skipped pages {1},
     * page 2 counts, so the flag is true; with {1, 2}, it stays false.
     */
    private void filterFieldsForCurrentPage() {
        currentPageFields = new ArrayList<>();
        hasNextPage = false;
        hasPreviousPage = false;

        for (Field f : allFields) {
            // In quiz mode every field is on the current page, so neither page flag is ever set.
            if (section.isQuizMode() || f.getPage() == page) {
                currentPageFields.add(f);

            } else if (f.getPage() > page) {
                hasNextPage = true;

            } else if (f.getPage() < page && someScreenWasShowed) {
                Set<Integer> pagesSkippedRangeInts = FieldsPagesManager.getInstance().getSkippedPages();

                for (int i = 1; i <= page - 1; i++) {
                    if (!pagesSkippedRangeInts.contains(i)) {
                        hasPreviousPage = true;
                    }
                }
            }
        }
    }

    /**
     * Walks the page's fields in order and returns the component of the first field with this
     * structural function that has a matching component by id. Returns null when there is none.
     */
    private TTComponent getComponentByStructuralFunction(FieldStructuralFunctionsType structuralFunction) {
        for (Field f : currentPageFields) {
            if (f.getStructuralFunction() == structuralFunction) {
                for (TTComponent component : components) {
                    if (f.getId() == component.getField().getId()) {
                        return component;
                    }
                }
            }
        }

        return null;
    }

    private boolean getHasNextPage() {
        return hasNextPage;
    }

    /**
     * For any agent whose login type is not VISITOR, the profile login and password fields are
     * marked invisible. doAction calls this before the components are created.
     */
    private void hideProfileFieldsForNotVisitorAgent() {
        if (new AgentService(getActivity()).getCurrentAgent().getLoginType() != LoginType.VISITOR) {
            for (Field f : currentPageFields) {
                if (f.getStructuralFunction() == FieldStructuralFunctionsType.PROFILE_LOGIN_STRUCTURAL_FUNCTION) {
                    f.setVisible(false);
                }

                if (f.getStructuralFunction() == FieldStructuralFunctionsType.PROFILE_PASSWORD_STRUCTURAL_FUNCTION) {
                    f.setVisible(false);
                }
            }

        }
    }

    /**
     * configureComponents must run first, because it decides thereAreVisibleComponents. Without a
     * visible component, nothing is shown, and the caller turns skipCurrentPage into a move to
     * another page.
     */
    private void initFieldsScreen() {
        configureComponents();

        if (thereAreVisibleComponents) {
            verifyWebViewOrImageFullScreenMode();
            showFieldsScreen();

        } else {
            skipCurrentPage = true;
        }
    }

    /**
     * Sets allFields, either to the section's fields directly or, in quiz mode, to a filtered
     * random subset chosen by loadRandomFields.
     */
    private void loadFields() {
        FieldService fieldService = new FieldService(getActivity());
        List<Field> fieldsOfSection = fieldService.filterFieldsOfSection(TaskExecutionManager.getInstance().getCurrentActivityFields(), section);

        if (section.isQuizMode()) {

            // Remove campos invisiveis ou nao editaveis, quando for por questionário
            removeInvisibleAndUneditableFieldsForQuizSection(fieldsOfSection);
            loadRandomFields(fieldsOfSection, section.getNumberFieldsQuiz());

        } else {
            allFields = fieldsOfSection;
        }
    }

    /**
     * Runs only when the working journey toggle is on and the current task finishes a rest. It
     * copies the three stored rest values into the matching components, so it must follow
     * component creation.
     */
    private void loadStartRestFieldsOnFinishRestTimeWorkIntervals() {
        if (featureToggle.isEnableWorkingJourney()) {
            TaskExecutionManager taskExecutionManager = TaskExecutionManager.getInstance();

            if (taskExecutionManager.getCurrentActivityTask().isWorkingJourneyFinishRest()) {
                AppRuntime appRuntime = new AppRuntime(getActivity());

                String timeIntervalsStartRestTime = appRuntime.getStartRestTimeWorkIntervalsInitialHour();
                String timeIntervalsRestDescription = appRuntime.getStartRestTimeWorkIntervalsDescription();
                String timeIntervalsMaxRestTime = appRuntime.getStartRestTimeWorkIntervalsMaxRestTime();

                setExpressionValueOnComponentsFromTimeWorkIntervalsFinishRest(timeIntervalsStartRestTime, FieldStructuralFunctionsType.TIME_INTERVALS_START_REST_TIME);
                setExpressionValueOnComponentsFromTimeWorkIntervalsFinishRest(timeIntervalsRestDescription, FieldStructuralFunctionsType.TIME_INTERVALS_REST_DESCRIPTION);
                setExpressionValueOnComponentsFromTimeWorkIntervalsFinishRest(timeIntervalsMaxRestTime, FieldStructuralFunctionsType.TIME_INTERVALS_MAX_REST_TIME);
            }
        }
    }

    /**
     * Requires a single-page screen whose one component opens in full screen, plus the feature
     * toggle. The first current component is that single component, because
     * verifyWebViewOrImageFullScreenMode replaced the list with it; it is kept for
     * openUrlOnChromeTab only if it is a multimedia URL.
     */
    private boolean mustOpenMultimediaUrlOnChromeTab() {
        if (!hasPreviousPage && !hasNextPage && hasOnlyOneMultimediaURLFieldOpenInAppOnPage) {
            if (featureToggle.isEnableOpenChrometabWhenMultimediaUrlFieldIsSingleFieldOnSection()) {
                TTComponent comp = TaskExecutionManager.getInstance().getCurrentComponents().get(0);

                if (comp.isMultimediaURL()) {
                    multimediaUrlToOpenOnChromeTab = comp;

                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Only page 1 can trigger the disclosure. Later pages skip the permission service call.
     */
    private boolean mustShowLocationPermissionDisclosure() {
        boolean mustShow = false;

        if (page == 1) {
            mustShow = new MarshmallowOrHigherVersionDangerousPermissionsService(getActivity()).mustShowLocationPermissionDisclosureOnShowFields(TaskExecutionManager.getInstance().getCurrentActivityTask(), section);
        }

        return mustShow;
    }

    /**
     * The custom tab is initialized on the calling thread with the component's answer as its URL,
     * while run is posted to the UI thread.
     */
    private void openUrlOnChromeTab() {
        final TTChromeCustomTab customTab = new TTChromeCustomTab(getActivity(), multimediaUrlToOpenOnChromeTab.getAnswer());
        customTab.initialize();

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                customTab.run();
            }
        });
    }

    /**
     * Removes items in place from the caller's list. The index steps back after each removal, so
     * the element that shifts into slot i is still checked. Example: with [hidden A, hidden B, C],
     * A and B are both removed and C is kept.
     */
    private void removeInvisibleAndUneditableFieldsForQuizSection(List<Field> fieldsOfSection) {
        for (int i = 0; i < fieldsOfSection.size(); i++) {
            Field f = fieldsOfSection.get(i);

            if (!f.isVisible() || !f.isEditable()) {
                fieldsOfSection.remove(i);

                i--;
            }
        }
    }

    /**
     * PDF and XML multimedia components are checked first, so this method never hides them. Other
     * multimedia and carousel components are hidden when they lack valid content.
     */
    private void removeMultimediaComponentsWithoutValue(TTComponent component) {
        if (component instanceof TTMultiMediaPDFNew || component instanceof TTMultiMediaXMLNew)
            return;

        else if (component instanceof TTMultiMedia || component instanceof TTMultiMediaCarousel) {
            if (!component.hasValidContent()) {
                component.setVisible(false);
            }
        }
    }

    /**
     * Null or empty values are ignored. A failure while setting the value leaves the component
     * unchanged and does not stop the calls for the other rest values.
     */
    private void setExpressionValueOnComponentsFromTimeWorkIntervalsFinishRest(String value, FieldStructuralFunctionsType type) {
        if (!TextUtils.isEmpty(value)) {
            TTComponent component = getComponentByStructuralFunction(type);

            if (component != null) {
                ExpressionValue expressionValue = new ExpressionValue(value);

                try {
                    component.setExpressionValue(expressionValue);
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * When the URL opens in a Chrome tab, no fields screen intent is set. The current item is
     * cancelled when an item list is in use, and the section otherwise.
     */
    private void showFieldsScreen() {
        if (mustOpenMultimediaUrlOnChromeTab()) {
            openUrlOnChromeTab();

            if (TaskExecutionManager.getInstance().isUsingItemList()) {
                cancelItem();
            } else {
                cancelSection();
            }

        } else {
            if (featureToggle.isOldUIVersion()) {
                getResult().setIntent(createIntentForActivityFieldsOldUI());
            } else {
                getResult().setIntent(createIntentForActivityFieldsNewUI());
            }
        }
    }

    /**
     * Replaces the fields screen for this run; doAction loads no fields on this path.
     */
    private void showLocationPermissionDisclosureScreen() {
        Intent intent = new Intent(getActivity(), ActivityLocationDisclosure.class);
        intent.putExtra("mode", 4);

        getResult().setIntent(intent);
    }

    /**
     * Going forward moves to the next page if there is one. Otherwise, consultation sections
     * cancel the item with its data deleted, and other sections save. Going back returns to the
     * previous page when one exists; otherwise it cancels the item, deleting its data only for
     * consultation sections.
     */
    private void skipCurrentPage() {
        if (flowMode == MODE_GOING_FORWARD) {
            if (getHasNextPage()) {
                ActionActivityFieldsNextPage action = new ActionActivityFieldsNextPage(getActivity(), page, someScreenWasShowed);
                action.setMustBackToSectionsAndConference(mustBackToSectionsAndConference);

                getResult().setNextAction(action);

            } else {
                if (section.isConsultationSection()) {
                    ActionCancelItem action = new ActionCancelItem(getActivity(), TaskExecutionManager.getInstance().getCurrentItem(), ActionCancelItem.MODE_DELETE_DATA, this.section);
                    action.setMustBackToSectionsAndConference(mustBackToSectionsAndConference);

                    getResult().setNextAction(action);
                } else {
                    ActionActivityFieldsSave action = new ActionActivityFieldsSave(getActivity(), page, someScreenWasShowed);
                    action.setMustBackToSectionsAndConference(mustBackToSectionsAndConference);

                    getResult().setNextAction(action);
                }
            }

        } else if (flowMode == MODE_GOING_BACK) {
            if (hasPreviousPage) {
                if (someScreenWasShowed) {
                    ActionActivityFieldsBackToPreviousPage action = new ActionActivityFieldsBackToPreviousPage(getActivity(), page);

                    getResult().setNextAction(action);
                }

            } else {
                ActionCancelItem action;

                if (section.isConsultationSection()) {
                    action = new ActionCancelItem(getActivity(), TaskExecutionManager.getInstance().getCurrentItem(), ActionCancelItem.MODE_DELETE_DATA, this.section);
                } else {
                    action = new ActionCancelItem(getActivity(), TaskExecutionManager.getInstance().getCurrentItem(), this.section);
                }
                action.setMustBackToSectionsAndConference(mustBackToSectionsAndConference);

                getResult().setNextAction(action);
            }
        }
    }

    /**
     * Applies only when the page has exactly one component. The "H" subtype test ignores case,
     * images are switched to full-screen mode, and the current components are replaced by a
     * fixed-size single-element list.
     */
    private void verifyWebViewOrImageFullScreenMode() {
        if (components != null && components.size() == 1) {
            TTComponent component = components.get(0);

            hasOnlyOneMultimediaURLFieldOpenInAppOnPage = component.isFieldFullScreen();
            mustOpenMultimediaURLFieldAsStaticHtml = component.getField().getSubType().equalsIgnoreCase("H");

            if (component.isMultimediaImage()) {
                component.setFieldFullScreenMode(true);
            }

            TaskExecutionManager.getInstance().setCurrentComponents(Arrays.asList(component));
        }
    }

    @Override
    public void doAction() {
        // The disclosure check comes first; when it applies, no fields are loaded and
        // finishActivity is not set on the result.
        if(mustShowLocationPermissionDisclosure()) {
            showLocationPermissionDisclosureScreen();

        } else {
            getResult().setFinishActivity(finishActivity);

            PhoneParametersService phoneParametersService = new PhoneParametersService(getActivity());

            // When the automatic date, time and time zone settings must be enabled, the message
            // action replaces this page entirely.
            if (phoneParametersService.mustAllowAutomaticTimeZoneAndDateAndTimeAndroidSettings()) {
                getResult().setNextAction(new ActionShowAutomaticTimeZoneAndDateAndTimeMessage(getActivity()));

            }else {
                // The page is published, and the previous page's components are cleared, before
                // any new components are built.
                TaskExecutionManager.getInstance().setCurrentPage(page);
                TaskExecutionManager.getInstance().setCurrentComponents(null);

                // The order matters: fields are loaded, narrowed to this page, profile fields are
                // hidden, and only then are components created from the result.
                loadFields();

                filterFieldsForCurrentPage();
                hideProfileFieldsForNotVisitorAgent();
                boolean componentsCreatedSuccessfully = createComponentsAndLoadAnswersToFields();

                if (componentsCreatedSuccessfully) {
                    // The rest values are set before the expressions run, so the expressions see
                    // them.
                    loadStartRestFieldsOnFinishRestTimeWorkIntervals();
                    executeExpressions();

                } else {
                    getResult().setUndo(true);
                }

                // skipCurrentPage is set only through initFieldsScreen. When flow 2 defers that
                // call to the dismissal of a message, this check runs in the message callback.
                if (skipCurrentPage) {
                    FieldsPagesManager.getInstance().addSkippedPage(page);

                    skipCurrentPage();

                } else if (!fieldsScreenDeferred) {
                    FieldsPagesManager.getInstance().removeSkippedPage(page);
                    FieldsPagesManager.getInstance().setLastVisiblePage(page);
                }
            }
        }
    }

    /**
     * Null until doAction has loaded the fields.
     */
    public List<Field> getAllFields() {
        return allFields;
    }

    public byte getFlowMode() {
        return flowMode;
    }

    public int getPage() {
        return page;
    }

    /**
     * Shuffles the given list in place. When the quiz count is smaller than the list size, it
     * takes visible, editable fields in shuffled order until the count is reached. Example: with
     * ten fields and a count of 3, the first three qualifying fields are kept. Otherwise the whole
     * shuffled list is used. A null count throws when it is unboxed.
     */
    protected void loadRandomFields(List<Field> allFields, Integer numberFieldsQuiz) {
        Collections.shuffle(allFields);

        if (numberFieldsQuiz < allFields.size()) {
            this.allFields = new ArrayList<>();

            for (int i = 0; this.allFields.size() < numberFieldsQuiz && i < allFields.size(); i++) {
                Field field = allFields.get(i);

                if (field.isVisible() && field.isEditable()) {
                    this.allFields.add(field);
                }
            }

        } else {
            this.allFields = allFields;
        }
    }

    /**
     * Captures the current page, components and editable field ids, which doAction overwrites, so
     * that undoAction can restore them.
     */
    @Override
    public void saveStateForRestore() {
        backupOfPreviousPage = TaskExecutionManager.getInstance().getCurrentPage();
        backupOfPreviousComponents = TaskExecutionManager.getInstance().getCurrentComponents();
        backupOfCurrentFieldsIds = ExpressionsController.getInstance(getActivity()).getCurrentFieldsIds();
    }

    /**
     * Read in doAction, so it only takes effect if set before the action runs.
     */
    public void setFinishActivity(boolean finishActivity) {
        this.finishActivity = finishActivity;
    }

    /**
     * Copied into the fields intent and into every next action that skipCurrentPage creates, so it
     * must be set before doAction.
     */
    public void setMustBackToSectionsAndConference(boolean mustBack) {
        mustBackToSectionsAndConference = mustBack;
    }

    /**
     * Puts back the values captured by saveStateForRestore, re-registering the earlier editable
     * field ids with the expressions controller.
     */
    @Override
    public void undoAction() {
        TaskExecutionManager.getInstance().setCurrentComponents(backupOfPreviousComponents);
        TaskExecutionManager.getInstance().setCurrentPage(backupOfPreviousPage);
        ExpressionsController.getInstance(getActivity()).setCurrentEditableFieldsIds(backupOfCurrentFieldsIds, TaskExecutionManager.getInstance());
    }
}
