/*
 * Cancels an item within a section, either deleting its collected data or only clearing its
 * execution, and then chooses where the screen goes next based on the concrete Android activity
 * hosting it. doAction first rejects blocked activity tasks and sections with a completed
 * predecessor, then resolves the mode into askConfirmation and deleteData flags and either asks
 * for confirmation or cancels at once. A confirmed message returns through onMessageDismissed into
 * cancelItem, which runs the item-removal runnable and then executeSuccessfulFlowAfterCancel. The
 * setters for the items fragment, media components, runnable and section-return flag must be
 * called before the cancel runs, because that path reads them.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;
import android.content.Intent;

import com.cyvavik.reatop.R;
import com.cyvavik.umovandroid.action.constraint.DowntimeConstraint;
import com.cyvavik.umovandroid.action.constraint.TaskAndActivityAvailabilityConstraint;
import com.cyvavik.umovandroid.component.TTComponent;
import com.cyvavik.umovandroid.fragment.materialdesign.ItemsFragmentMD;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.ActivityHistorical;
import com.cyvavik.umovandroid.model.FeatureToggle;
import com.cyvavik.umovandroid.model.Item;
import com.cyvavik.umovandroid.model.ItemGroup;
import com.cyvavik.umovandroid.model.Section;
import com.cyvavik.umovandroid.model.Task;
import com.cyvavik.umovandroid.service.FeatureToggleService;
import com.cyvavik.umovandroid.service.FieldHistoricalService;
import com.cyvavik.umovandroid.service.ItemGroupService;
import com.cyvavik.umovandroid.service.ItemService;
import com.cyvavik.umovandroid.service.MediaHistoricalService;
import com.cyvavik.umovandroid.service.SectionService;
import com.cyvavik.umovandroid.type.ActionMessageType;
import com.cyvavik.umovandroid.view.ActivityActivitiesNew;
import com.cyvavik.umovandroid.view.ActivityCollectedItems;
import com.cyvavik.umovandroid.view.ActivityFieldsNew;
import com.cyvavik.umovandroid.view.ActivityItemsNew;
import com.cyvavik.umovandroid.view.ActivityItemsSearchResult;
import com.cyvavik.umovandroid.view.ActivityLocationDisclosure;
import com.cyvavik.umovandroid.view.ActivitySectionsAndConference;
import com.cyvavik.umovandroid.view.ActivityTaskNew;
import com.cyvavik.umovandroid.view.ActivityTasksNew;
import com.cyvavik.umovandroid.view.larepublica.ActivityCheckDataLR;
import com.cyvavik.umovandroid.view.lib.BackFromFieldsScreenBehavior;
import com.cyvavik.umovandroid.view.lib.FieldsPagesManager;
import com.cyvavik.umovandroid.view.materialdesign.ActivityFieldsMD;
import com.cyvavik.umovandroid.view.materialdesign.ActivityItemsMD;

import java.util.List;

public class ActionCancelItem extends LinkedAction implements ActionMessage.ActionMessageCallback {
	
	/**
	 * Modes map onto the askConfirmation and deleteData flags in checkMode;
	 * MODE_ASK_AND_DELETE_IF_NEEDED instead derives them from the screen and section.
	 */
	public static final int MODE_DELETE_DATA= 0;
	public static final int MODE_DONT_DELETE_DATA = 1;
	public static final int MODE_ASK_AND_DELETE_DATA = 2;
	public static final int MODE_ASK_AND_DONT_DELETE_DATA = 3;
	public static final int MODE_ASK_AND_DELETE_IF_NEEDED = 4;
	
	/**
	 * askConfirmation and deleteData are set by checkMode during doAction and then read by
	 * doAction and cancelItem.
	 */
	private  boolean askConfirmation;
	private boolean deleteData;
	/**
	 * Chooses the confirmDelete prompt when true and confirmExitWithoutSave when false; only the
	 * auto-detect path on a fields screen can set it false.
	 */
	private boolean deleteMessageType = true;
	/**
	 * Set only by the constructor that takes it as its first argument.
	 */
	private boolean isBlockedActivityTask = false;
	private final Item item;
	private List<TTComponent> mediaComponents;
	private final int mode;
	private final Section section;
	
	private final SectionService sectionService;
	/**
	 * When set, it overrides every screen-based branch after a cancel and goes straight to the
	 * sections list.
	 */
	protected boolean mustBackToSectionsAndConference;
	private ItemsFragmentMD itemsFragment;
    protected FeatureToggle featureToggle;
	private Runnable runnableToRemoveItemAndRefreshAdapter;

	/**
	 * Same as the three-argument form with MODE_ASK_AND_DELETE_DATA, but a true flag makes
	 * doAction show the blocked-task message instead of cancelling.
	 */
	public ActionCancelItem(boolean isBlockedActivityTask, Activity activity,
			Item item, Section section) {
        this(activity, item, MODE_ASK_AND_DELETE_DATA, section);
        this.isBlockedActivityTask = isBlockedActivityTask;
    }

    public ActionCancelItem(Activity activity, Item item, Section section) {
		this(activity, item, MODE_ASK_AND_DELETE_DATA, section);
    }

    public ActionCancelItem(Activity activity, Item item, int mode, Section section) {
		super(activity, true);
		addConstraint(new TaskAndActivityAvailabilityConstraint());
		addConstraint(new DowntimeConstraint(getActivity()));
		
		this.item = item;
		this.mode = mode;
		this.section = section;
		this.sectionService = new SectionService(getActivity());

        this.featureToggle = (new FeatureToggleService(getActivity()).getFeatureToggle());
	}

	private void autoDetectIfNeedToAskConfirmationAndDeleteData() {
		
		// Only a non-consultation section on either fields screen takes its behaviour from
		// FieldsPagesManager, which can also switch the prompt text.
		if (((getActivity() instanceof ActivityFieldsNew) || (getActivity() instanceof ActivityFieldsMD)) && (!isConsultationSection())) {
			BackFromFieldsScreenBehavior backFromFieldsScreenBehavior = FieldsPagesManager.getInstance().checkBehaviorOnBackFromFieldsScreen(TaskExecutionManager.getInstance());
			deleteData = backFromFieldsScreenBehavior.isMustDeleteData();
			askConfirmation = backFromFieldsScreenBehavior.isMustAskConfirmation();
			deleteMessageType = backFromFieldsScreenBehavior.isDeleteMessageType();

		} else { // Outside the fields screen or for consultation sections, ask for confirmation and delete data.
			// deleteMessageType keeps its previous value here, true by default, so the prompt is
			// confirmDelete.
			deleteData = true;
			askConfirmation = true;
		}
	}

	private void cancelItem() {
        ItemGroupService itemGroupService = new ItemGroupService(getActivity());
		// Task, historical and item group are read before anything changes, for the completeness
		// check in the keep-data branch.
		Task currentTask = TaskExecutionManager.getInstance().getCurrentTask();
		ActivityHistorical currentActivityHistorical = TaskExecutionManager.getInstance().getCurrentActivityHistorical();
        ItemGroup currentItemGroup = TaskExecutionManager.getInstance().getCurrentItemGroup();

		// Deleting cancels the item, removes media files not tied to a field historical, then
		// clears the execution; keeping data clears the execution and rechecks whether the item
		// group is complete.
		if (deleteData) {
            ItemService itemService = new ItemService(getActivity());
            itemService.cancelItem(item, TaskExecutionManager.getInstance(), section);
            MediaHistoricalService mediaHistoricalService = new MediaHistoricalService(getActivity());
            mediaHistoricalService.deleteMediaFileWithoutFieldHistorical(mediaComponents,
                    TaskExecutionManager.getInstance());

            FieldHistoricalService fieldHistoricalService = new FieldHistoricalService(getActivity());
            fieldHistoricalService.clearExecutionAfterRemoveFieldHistorical(getActivity(), item, section,  TaskExecutionManager.getInstance());

		}
		else {
            FieldHistoricalService fieldHistoricalService = new FieldHistoricalService(getActivity());
            fieldHistoricalService.clearExecutionAfterRemoveFieldHistorical(getActivity(), item, section, TaskExecutionManager.getInstance());
            itemGroupService.verifyItemGroupIsCompleted(currentTask, currentActivityHistorical, section, currentItemGroup, TaskExecutionManager.getInstance());
		}

        // The list refresh runs before the navigation is chosen, in both branches.
        executeRunnableToRemoveItemAndRefreshAdapter();

        executeSuccessfulFlowAfterCancel();
	}

	private void checkMode() {
		// An unknown mode matches no case and leaves both flags at their current values, false
		// unless set earlier. For example MODE_ASK_AND_DELETE_IF_NEEDED with a consultation
		// section on ActivityFieldsMD falls to the else branch and both asks and deletes.
		switch (mode) {
			case MODE_DELETE_DATA:
				askConfirmation = false;
				deleteData = true;
				break;
			case MODE_ASK_AND_DELETE_DATA:
				askConfirmation = true;
				deleteData = true;
				break;
			case MODE_ASK_AND_DONT_DELETE_DATA:
				askConfirmation = true;
				deleteData = false;
				break;
			case MODE_DONT_DELETE_DATA:
				askConfirmation = false;
				deleteData = false;
				break;
			case MODE_ASK_AND_DELETE_IF_NEEDED:
				autoDetectIfNeedToAskConfirmationAndDeleteData();
				break;
		}
	}

	private void executeActionShowSections() {
		ActionShowSections actionShowSections = new ActionShowSections(getActivity());
		actionShowSections.setShowSectionsListWithOnlyOneRegister(true);
		getResult().setNextAction(actionShowSections);
	}

	private void executeCancelItemMaterialDesignInterfaceFlowFromActivityFieldsMD() {
		ActionQuitFieldsScreen actionQuitFieldsScreen = new ActionQuitFieldsScreen(getActivity(),
				ActionQuitFieldsScreen.Direction.DIRECTION_BACKWARD, true);
		getResult().setNextAction(actionQuitFieldsScreen);
	}

    /**
     * Runs the optional runnable that removes the cancelled item and refreshes the items list.
     */
	private void executeRunnableToRemoveItemAndRefreshAdapter() {
        // The runnable is optional; an exception from it is printed and swallowed so the cancel
        // flow still continues to navigation.
        if(runnableToRemoveItemAndRefreshAdapter != null) {
            try {
                runnableToRemoveItemAndRefreshAdapter.run();
            }catch (Exception exception){
                exception.printStackTrace();
            }
        }
    }

    private boolean isConsultationSection() {
		return section.isConsultationSection();
	}

	private void refreshActivityCheckData() {
		// Sets the result to finish the current screen and carry its original intent.
		getResult().setFinishActivity(true);
		getResult().setIntent(getActivity().getIntent());
	}

	/**
	 * Remove the Section field values on the items list and, on ActivityItemsMD, the item's cached value expression.
	 */
    private void removeSectionFieldValuesOnItemsList() {
	    TaskExecutionManager.getInstance().removeSectionFieldValuesNotAppliedYetOnItemsList(item.getId());

	    Activity parentActivity = getActivity();
        if(parentActivity instanceof ActivityItemsMD){
            ((ActivityItemsMD)getActivity()).removeValueExpressionFromCache(item.getId());
        }
	}

	@Override
	public void doAction() {
	    // The blocked-task check comes first, then the completed-predecessor check; in either case
	    // nothing is cancelled and only a message is set.
	    if (isBlockedActivityTask) {
            ActionMessage actionMessage = new ActionMessage(null, getActivity().getResources().getString(
                    R.string.messageActivityTaskBlocked));
            getResult().setMessage(actionMessage);
        }
		else if (sectionService.hasCompletedPredecessorSection(section)) {
			getResult().setMessage(sectionService.getMessageForCompletedDependentSection(section));
		}
		else {
			// checkMode must run before the flags below are read.
			checkMode();

			// If the current activity task hides the cancel message, the item is cancelled at once
			// even when askConfirmation is true.
			if(TaskExecutionManager.getInstance().getCurrentActivityTask().isShowCancelMessageOnExit()) {
				if (askConfirmation) {
                    if(deleteMessageType){
                        ActionMessage actionMessage = new ActionMessage(null, getActivity().getResources().getString(
                                R.string.confirmDelete), ActionMessageType.CONFIRMATION, this);
                        getResult().setMessage(actionMessage);
                    }else{
                        ActionMessage actionMessage = new ActionMessage(null, getActivity().getResources().getString(
                                R.string.confirmExitWithoutSave), ActionMessageType.CONFIRMATION, this);
                        getResult().setMessage(actionMessage);
                    }
				}
				else
					cancelItem();
			}else{
                cancelItem();
            }
		}
	}

	/**
	 * Branches are tested in order and only the first match applies, so
	 * mustBackToSectionsAndConference wins over any screen type, and ActivityFieldsMD or
	 * ActivityLocationDisclosure are handled before the generic screens below.
	 */
	protected void executeSuccessfulFlowAfterCancel() {
        removeSectionFieldValuesOnItemsList();

		if (mustBackToSectionsAndConference){
			executeActionShowSections();
		}
		else if ((getActivity() instanceof ActivityFieldsMD) || (getActivity() instanceof ActivityLocationDisclosure)) {
			executeCancelItemMaterialDesignInterfaceFlowFromActivityFieldsMD();
		}
		else if (getActivity() instanceof ActivityItemsMD) {
			
			// On ActivityItemsMD an item list chains the items-MD flow with the stored fragment;
			// otherwise it quits the fields screen backward.
			if (TaskExecutionManager.getInstance().isUsingItemList()){
				ActionExecuteMaterialDesignInterfaceFlowFromActivityItemsMD action = new ActionExecuteMaterialDesignInterfaceFlowFromActivityItemsMD(
						getActivity(), itemsFragment);
				getResult().setNextAction(action);
			}else{
				ActionQuitFieldsScreen actionQuitFieldsScreen = new ActionQuitFieldsScreen(getActivity(),
						ActionQuitFieldsScreen.Direction.DIRECTION_BACKWARD, false);
				getResult().setNextAction(actionQuitFieldsScreen);
			}
		}
		else {
			// An accelerated activity task on ActivityFieldsNew also finishes the screen, in
			// addition to quitting backward below.
			if(TaskExecutionManager.getInstance().getCurrentActivityTask().isAccelerated() &&
	                getActivity() instanceof ActivityFieldsNew) {
	            getResult().setFinishActivity(true);
	        }

			if ((getActivity() instanceof ActivityFieldsNew) || (getActivity() instanceof ActivityActivitiesNew) || (getActivity() instanceof ActivityTaskNew) || (getActivity() instanceof ActivityTasksNew)) {

				ActionQuitFieldsScreen actionQuitFieldsScreen = new ActionQuitFieldsScreen(getActivity(),
						ActionQuitFieldsScreen.Direction.DIRECTION_BACKWARD, false);
				getResult().setNextAction(actionQuitFieldsScreen);
			}
	        else if (getActivity() instanceof ActivityItemsNew){

	            // The items screen is refreshed by relaunching its own class with CLEAR_TOP,
	            // carrying over the extras each subclass needs.
	            Intent refreshActivityIntent = new Intent(getActivity(), getActivity().getClass());
	            refreshActivityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

	            // These subclass checks sit inside the ActivityItemsNew branch, so they apply only
	            // to screens that are also ActivityItemsNew. Search results copy the list and
	            // level from the current intent; collected items recompute the list for the
	            // section and task location.
	            if(getActivity() instanceof ActivityItemsSearchResult) {
	                refreshActivityIntent.putExtra("com.cyvavik.umovandroid.view.ActivityItemsSearchResult.ID_EXTRA_ITEMS_LIST",
	                        getActivity().getIntent().getExtras().getSerializable("com.cyvavik.umovandroid.view.ActivityItemsSearchResult.ID_EXTRA_ITEMS_LIST"));
	                refreshActivityIntent.putExtra("com.cyvavik.umovandroid.view.ActivityItemsSearchResult.ID_EXTRA_SEARCH_LEVEL",
	                        getActivity().getIntent().getExtras().getInt("com.cyvavik.umovandroid.view.ActivityItemsSearchResult.ID_EXTRA_SEARCH_LEVEL"));
	            } else if (getActivity() instanceof ActivityCollectedItems) {
	                ItemService itemService = new ItemService(getActivity());
	                refreshActivityIntent.putExtra("com.cyvavik.umovandroid.view.ActivityCollectedItems.ID_EXTRA_ITEMS_LIST",
	                        itemService.retrieveFieldHistoricalItemsBySection(section,
	                        TaskExecutionManager.getInstance().getCurrentTask().getLocation(), TaskExecutionManager.getInstance()));
	            }

	            getResult().setIntent(refreshActivityIntent);
	        }
			else if (getActivity() instanceof ActivityCheckDataLR) {
				refreshActivityCheckData();
			}
			else if (getActivity() instanceof ActivitySectionsAndConference) {
				executeActionShowSections();
			}
		}
	}

	public int getMode() {
		return mode;
	}

	@Override
	public void onMessageDismissed(boolean positiveResult) {
		// A negative answer leaves the item untouched.
		if (positiveResult)
			cancelItem();
	}
	
	/**
	 * Used only on the ActivityItemsMD item-list path.
	 */
	public void setItemsFragment(ItemsFragmentMD itemsFragment) {
		this.itemsFragment = itemsFragment;
	}

	/**
	 * Passed to the media cleanup when data is deleted; stays null if never set.
	 */
	public void setMediaComponents(List<TTComponent> mediaComponents) {
		this.mediaComponents = mediaComponents;
	}

	public void setMustBackToSectionsAndConference(boolean mustBackToSectionsAndConference) {
		this.mustBackToSectionsAndConference = mustBackToSectionsAndConference;
	}

    /**
     * Run during cancelItem after the data change and before navigation.
     */
    public void setRunnableToRemoveItemAndRefreshAdapter(Runnable runnableToRemoveItemAndRefreshAdapter) {
        this.runnableToRemoveItemAndRefreshAdapter = runnableToRemoveItemAndRefreshAdapter;
    }

    /**
     * Nothing to undo or save: the cancel is not reverted by this action.
     */
    @Override
	public void undoAction() {
	}

	@Override
	public void saveStateForRestore() {
	}
}
