/*
 * Shows an activity task's collected data, or its unfilled items, for review, with finalize and
 * delete buttons and an optional share-data menu item. onCreateBusiness reads the task, activity
 * task and historical from intent extras and builds the data-checking service. It then falls back
 * to TaskExecutionManager for any missing object and calls refreshData. refreshData fills static
 * view and button lists on DataCheckingService/DataCheckingServiceCurrent, picks a layout, wires
 * the buttons and sets the back action. Several visibility checks read TaskExecutionManager's
 * current activity task, not the currentActivityTask field.
 */
package com.cyvavik.umovandroid.view.larepublica;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvavik.reatop.R;
import com.cyvavik.umovandroid.action.ActionActivityCheckDataBack;
import com.cyvavik.umovandroid.action.ActionCancelActivityTask;
import com.cyvavik.umovandroid.action.ActionCancelItem;
import com.cyvavik.umovandroid.action.ActionFinalizeActivityTask1PrePhotos;
import com.cyvavik.umovandroid.action.ActionValidadeActivityShareData;
import com.cyvavik.umovandroid.action.LinkedAction;
import com.cyvavik.umovandroid.component.TTAudioRecorder;
import com.cyvavik.umovandroid.component.TTComponent;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.ActivityHistorical;
import com.cyvavik.umovandroid.model.ActivityTask;
import com.cyvavik.umovandroid.model.Item;
import com.cyvavik.umovandroid.model.Section;
import com.cyvavik.umovandroid.model.Task;
import com.cyvavik.umovandroid.model.larepublica.CheckDataButton;
import com.cyvavik.umovandroid.service.AudioPlayerAndRecorderService;
import com.cyvavik.umovandroid.service.DataCheckingService;
import com.cyvavik.umovandroid.service.LanguageService;
import com.cyvavik.umovandroid.service.larepublica.DataCheckingServiceCurrent;
import com.cyvavik.umovandroid.type.ActivityCheckDataPreviousFlow;
import com.cyvavik.umovandroid.view.lib.TTActionBarActivity;

import java.util.ArrayList;
import java.util.List;

public class ActivityCheckDataLR extends TTActionBarActivity{
	
	/**
	 * Keys for the intent extras read by this screen. CONFIRM_CLOSURE is an int and
	 * IS_BLOCKED_ACTIVITY is only consulted when no historical is available.
	 */
	public static final String ID_EXTRA_CURRENT_TASK = "com.cyvavik.umovandroid.view.ActivityCheckDataLR.ID_EXTRA_CURRENT_TASK";
	public static final String ID_EXTRA_BACK_TO_ACTIVITY_FIELDS = "com.cyvavik.umovandroid.view.ActivityCheckDataLR.ID_EXTRA_BACK_TO_ACTIVITY_FIELDS";
	public static final String ID_EXTRA_CURRENT_ACTIVITY_TASK = "com.cyvavik.umovandroid.view.ActivityCheckDataLR.ID_EXTRA_CURRENT_ACTIVITY_TASK";
	public static final String ID_EXTRA_CURRENT_ACTIVITY_HISTORICAL = "com.cyvavik.umovandroid.view.ActivityCheckDataLR.ID_EXTRA_CURRENT_ACTIVITY_HISTORICAL";
	public static final String ID_EXTRA_PREVIOUS_FLOW = "com.cyvavik.umovandroid.view.ActivityCheckDataLR.ID_EXTRA_PREVIOUS_FLOW";
	public static final String ID_EXTRA_IS_BLOCKED_ACTIVITY = "com.cyvavik.umovandroid.view.ActivityCheckDataLR.ID_EXTRA_IS_BLOCKED_ACTIVITY";
	public static final String ID_EXTRA_CAN_FINALIZE_ACTIVITY = "com.cyvavik.umovandroid.view.ActivityCheckDataLR.ID_EXTRA_CAN_FINALIZE_ACTIVITY";
	public static final String ID_EXTRA_CONFIRM_CLOSURE = "com.cyvavik.umovandroid.view.ActivityCheckDataLR.ID_EXTRA_CONFIRM_CLOSURE";
	public static final String ID_EXTRA_SHOW_CHECK_DATA_WITHOUT_BUTTON_SHARE_DATA = "com.cyvavik.umovandroid.view.ActivityCheckDataLR.ID_EXTRA_SHOW_CHECK_DATA_WITHOUT_BUTTON_SHARE_DATA";
	public static final String ID_EXTRA_DONT_EXECUTE_ACTIVITY_FINISHER_ON_FINALIZE_ACTIVITY_TASK = "com.cyvavik.umovandroid.view.ActivityCheckDataLR.ID_EXTRA_DONT_EXECUTE_ACTIVITY_FINISHER_ON_FINALIZE_ACTIVITY_TASK";
	public static final String ID_EXTRA_BYPASS_VALIDATE_UNCOLLECTED = "com.cyvavik.umovandroid.view.ActivityCheckDataLR.ID_EXTRA_BYPASS_VALIDATE_UNCOLLECTED";

	public static final String UMOV_PRINTER_APK = "me.zenromex.umovprinterandroid.PRINTER";
	public static final String UMOV_PRINTER_PACKAGE = "me.zenromex.umovprinterandroid";
	
	private DataCheckingService dataCheckingService; 
	private Task currentTask;
	private ActivityTask currentActivityTask;
	private ActivityHistorical currentActivityHistorical;
	private ActivityCheckDataPreviousFlow previousFlow;
	private AudioPlayerAndRecorderService audioPlayerAndRecorderService;
	/**
	 * Handed to the audio service in onStop. It is reassigned both in addData and in
	 * configureBackButton.
	 */
	private List<TTComponent> audioComponentsToBeStopped;
	private LinearLayout containerButtonsFinishAndDelete;
	private LinearLayout finishButton;
	private LinearLayout deleteButton;
	private TextView finishButtonText;
	private TextView deleteButtonText;
	/**
	 * Defaults to 0 when the extra is absent. Only the value 3 changes behaviour, in refreshData.
	 */
	private int confirmClosure;
	/**
	 * Read from the intent in configureBackButton and forwarded to the finalize action.
	 */
	private boolean byPassActivityValidationUncollected = false;
	boolean canFinalizeActivity;

	/**
	 * The service is editable only when all three extras were supplied and the historical does not
	 * block editing. Otherwise the one-argument constructor is used. Because onCreateBusiness
	 * calls this before filling nulls from TaskExecutionManager, objects obtained by that fallback
	 * never affect editability.
	 */
	private DataCheckingService createDataCheckingService(){
		if(this.currentActivityHistorical != null && this.currentActivityTask != null && this.currentTask != null){
			boolean isEditableCheckData = !this.currentActivityHistorical.isBlockActivityTaskExecutionEdit();
			return new DataCheckingServiceCurrent(this.getActivity(),isEditableCheckData);
		}
		else{
			return new DataCheckingServiceCurrent(this.getActivity());
		}
	}
	
	@Override
	public void onCreateBusiness(Bundle savedInstanceState) {
		canFinalizeActivity = getIntent().getBooleanExtra(ActivityCheckDataLR.ID_EXTRA_CAN_FINALIZE_ACTIVITY, false);
		this.currentTask = (Task) getIntent().getSerializableExtra(ActivityCheckDataLR.ID_EXTRA_CURRENT_TASK);
		this.currentActivityTask = (ActivityTask) getIntent().getSerializableExtra(ActivityCheckDataLR.ID_EXTRA_CURRENT_ACTIVITY_TASK);
		this.currentActivityHistorical = (ActivityHistorical) getIntent().getSerializableExtra(ActivityCheckDataLR.ID_EXTRA_CURRENT_ACTIVITY_HISTORICAL);
		this.previousFlow  = (ActivityCheckDataPreviousFlow) getIntent().getSerializableExtra(ActivityCheckDataLR.ID_EXTRA_PREVIOUS_FLOW);
		this.confirmClosure  = getIntent().getIntExtra(ActivityCheckDataLR.ID_EXTRA_CONFIRM_CLOSURE,0);
		this.dataCheckingService = createDataCheckingService();
		// Each field taken from the intent wins. Only a null one is replaced by
		// TaskExecutionManager's current value.
		this.currentTask = this.currentTask == null ? TaskExecutionManager.getInstance().getCurrentTask() : this.currentTask;
		this.currentActivityTask = this.currentActivityTask == null ? TaskExecutionManager.getInstance().getCurrentActivityTask() : this.currentActivityTask;
		this.currentActivityHistorical = this.currentActivityHistorical == null ? TaskExecutionManager.getInstance().getCurrentActivityHistorical() : this.currentActivityHistorical;
		
		refreshData();
	}
	
	private void refreshData(){

		// Unfilled items are listed only when finalizing is allowed and confirmClosure is 3. For
		// example, canFinalize true with confirmClosure 0, or canFinalize false with 3, both load
		// collected data instead.
		if(canFinalizeActivity && confirmClosure == 3){
			this.dataCheckingService.loadUnfilledItemsDetails(this.currentTask, this.currentActivityTask, this.currentActivityHistorical, TaskExecutionManager.getInstance());
			
		}else{
			this.dataCheckingService.loadCollectedDataDetails(this.currentTask, this.currentActivityTask, this.currentActivityHistorical, TaskExecutionManager.getInstance());	
		}
		

		
		// The view list is static on DataCheckingService and was just filled by the load call.
		// When it is empty, the no-items layout is used and deleteButton is never looked up.
		if(DataCheckingService.getViews().size() == 0){
			
			createCheckDataViewWithoutItems();
			
		}else{
			
			createCheckDataViewWithItems();
			
		}

		// Must follow layout creation, since deleteButton is only assigned by
		// createCheckDataViewWithItems.
		hideDeleteButtonWhenBlockActivityTask();
	
		
		configureBackButton();
		
	}
	
	/**
	 * Applies visibility only when the delete button exists, so it does nothing on the no-items
	 * layout. It runs from refreshData and again from onResume, re-applying the historical's block
	 * flag each time the screen resumes.
	 */
	private void hideDeleteButtonWhenBlockActivityTask(){
		if(deleteButton != null){
			if(this.currentActivityHistorical != null && this.currentActivityHistorical.isBlockActivityTaskExecutionEdit()){
				deleteButton.setVisibility(View.GONE);
			}
			else{
				deleteButton.setVisibility(View.VISIBLE);
			}
	
		}
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		hideDeleteButtonWhenBlockActivityTask();
	}
	
	/**
	 * Besides the back action, this creates the audio service and list that onStop relies on, so
	 * it must run during creation. When TaskExecutionManager's activity task was finalized from
	 * the finisher section, no back action is set. Otherwise the title is its description, or ""
	 * when there is none.
	 */
	private void configureBackButton() {
		byPassActivityValidationUncollected = getIntent().getBooleanExtra(ActivityCheckDataLR.ID_EXTRA_BYPASS_VALIDATE_UNCOLLECTED,false);
		
		this.audioPlayerAndRecorderService = new AudioPlayerAndRecorderService(this);
		audioComponentsToBeStopped = new ArrayList<TTComponent>();
		if(TaskExecutionManager.getInstance().getCurrentActivityTask() != null && TaskExecutionManager.getInstance().getCurrentActivityTask().isFinalizedFromActivityFinisherSection()){
			setBackAction(null);
		}
		else{
			setBackAction(TaskExecutionManager.getInstance().getCurrentActivityTask() != null ? TaskExecutionManager.getInstance().getCurrentActivityTask().getDescription() : "" , new ActionActivityCheckDataBack(this, this.previousFlow, isBlockedActivityTask()));
		}
	}

	/**
	 * The buttons can only be found after setContentView, and both configure methods use them, so
	 * the order here matters.
	 */
	private void createCheckDataViewWithItems() {
		
		setContentView(R.layout.activity_check_data_lr);
		containerButtonsFinishAndDelete = (LinearLayout) findViewById(R.id.activity_check_data_lr_container_buttons);
		deleteButton = (LinearLayout) findViewById(R.id.activity_check_data_lr_button_delete);
		finishButton = (LinearLayout) findViewById(R.id.activity_check_data_lr_button_finalize);
		deleteButtonText = (TextView) findViewById(R.id.activity_check_data_lr_button_delete_textView);
		finishButtonText = (TextView) findViewById(R.id.activity_check_data_lr_button_finalize_textView);
		configureItemButtons();
		configureActivityButtons();

		addData();
	}

	@SuppressWarnings("unchecked")
	private void addData(){
		
		LinearLayout activity_check_data_container = (LinearLayout) findViewById(R.id.activity_check_data_lr_container);

		List<Object> logicalSectionList = DataCheckingService.getViews();


		audioComponentsToBeStopped =  new ArrayList<TTComponent>();
		// audioRecorders and audioLayouts are parallel static lists. Index i pairs a recorder with
		// the layout that receives its view, so audioLayouts needs at least as many entries as
		// audioRecorders.
		for (int i = 0; i < DataCheckingServiceCurrent.audioRecorders.size(); i++) {
			
			TTAudioRecorder currentAudioRecorder = (TTAudioRecorder) DataCheckingServiceCurrent.audioRecorders.get(i);
			
			LinearLayout correspondentLayout = DataCheckingServiceCurrent.audioLayouts.get(i);
			
			audioComponentsToBeStopped.add(currentAudioRecorder);
			
			correspondentLayout.addView(currentAudioRecorder.createView(this, false));
			
		}
		
		// getViews returns List<Object>, so the raw double cast treats every element as a View. A
		// non-View element fails with ClassCastException here.
		for(View view : (List<View>) (List) logicalSectionList){
			
			activity_check_data_container.addView(view);
			
	    	
		}
	}
	
	private void createCheckDataViewWithoutItems(){
		
		// Create without items screen
		
		setContentView(R.layout.activity_check_data_no_items_lr);
		
		TextView textView = (TextView) findViewById(R.id.activity_check_data_no_items_lr_textView);
		textView.setText(getResources().getString(R.string.checkDataNoItems));
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.menu_activity_check_data_lr, menu);
		return true;
	}
	
	/**
	 * Two paths. When the key is present and the task must show the share button, the item is
	 * hidden only if the extra's boolean is true. Otherwise it is shown only if the task shares
	 * data with uMov apps. For example, key present with false and mustShow true gives a visible
	 * item.
	 */
	private void setVisibleButtonShareData(Menu menu, boolean showButtonShareData){
		
		ActivityTask currentActivityTask = TaskExecutionManager.getInstance().getCurrentActivityTask();
		
		// This reads TaskExecutionManager's activity task, not currentActivityTask, and
		// hides the share item when there is none.
		if(showButtonShareData && currentActivityTask != null && currentActivityTask.mustShowShareDataButton()) {
			
			// Reading getExtras is valid here because showButtonShareData is only true when the
			// extras contain this key.
			if(getIntent().getExtras().getBoolean(ID_EXTRA_SHOW_CHECK_DATA_WITHOUT_BUTTON_SHARE_DATA)){
				
				MenuItem shareDataMenuItem = menu.findItem(R.id.menu_activity_check_data_lr_share_data);
				
				shareDataMenuItem.setVisible(false);
				
			}
			else{
				
				MenuItem shareDataMenuItem = menu.findItem(R.id.menu_activity_check_data_lr_share_data);
				
				shareDataMenuItem.setVisible(true);
			}
			
		}
		else{
			// Default flow to share data 
			
			if(currentActivityTask != null && currentActivityTask.isShareDataWithUMovApps()){
				
				MenuItem shareDataMenuItem = menu.findItem(R.id.menu_activity_check_data_lr_share_data);
				
				shareDataMenuItem.setVisible(true);
			}
			else{
				MenuItem shareDataMenuItem = menu.findItem(R.id.menu_activity_check_data_lr_share_data);
				
				shareDataMenuItem.setVisible(false);
			}
			
		}
		
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		
		// True whenever the key exists, whatever its boolean value. Reading it requires the
		// launching intent to carry extras.
		boolean showButtonShareData = getIntent().getExtras().containsKey(ID_EXTRA_SHOW_CHECK_DATA_WITHOUT_BUTTON_SHARE_DATA);
		
		MenuItem shareDataMenuItem = menu.findItem(R.id.menu_activity_check_data_lr_share_data);
		// customThemeService comes from the base activity. The title is tinted with the theme's
		// primary color and the icon comes from the theme's button icon group.
		shareDataMenuItem.setTitle(customThemeService.getTextWithThemePrimaryColor(LanguageService.getValue(this, "datacheking.shareData")));
		
		shareDataMenuItem.setIcon(customThemeService.getDrawableIdByButtonsIconsGroup("icon_share"));
				
		setVisibleButtonShareData(menu, showButtonShareData);
		
		return true;
	}

	@Override
	public void setBackAction(LinkedAction backAction) {

		super.setBackAction(backAction);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		// The base class handles the item first. This method returns true for every item,
		// including ones it does not handle itself.
		super.onOptionsItemSelected(item);
		
		if(item.getItemId() == R.id.menu_activity_check_data_lr_share_data){
			new ActionValidadeActivityShareData(this.getActivity()).executeOnCurrentThread();
		}

		return true;
	}
	
	@Override
	protected void onStop() {
		
		// Stops every audio component in the list before the activity stops. The service and list
		// were created in configureBackButton during creation.
		this.audioPlayerAndRecorderService.stopAllCurrentAudioSectionFieldPlayers(audioComponentsToBeStopped);
		
		super.onStop();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// Returning false without calling super swallows the back key once this screen's activity
		// task was finalized from the finisher section.
		if(keyCode == KeyEvent.KEYCODE_BACK && this.currentActivityTask != null && this.currentActivityTask.isFinalizedFromActivityFinisherSection()){
			return false;
		}
		
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * The method is public with a View parameter, the form an android:onClick handler takes. It
	 * runs the cancel-activity-task action with true.
	 */
	public void delete(View view){
				
		new ActionCancelActivityTask(this, true).execute();
	}
	
	
	/**
	 * Finalizing always bypasses collected-data validation. Uncollected validation is bypassed per
	 * the BYPASS extra, and skipping the finisher section follows the DONT_EXECUTE extra, which
	 * defaults to false.
	 */
	public void finalize(View view){
		ActionFinalizeActivityTask1PrePhotos action1PrePhotos = new ActionFinalizeActivityTask1PrePhotos(this);		
		action1PrePhotos.setDontExecuteActivityFinisherSectionOnFinalizeActivityTask(getIntent().getBooleanExtra(ID_EXTRA_DONT_EXECUTE_ACTIVITY_FINISHER_ON_FINALIZE_ACTIVITY_TASK, false));
		action1PrePhotos.setByPassActivityValidationCollected(true);
		action1PrePhotos.setByPassActivityValidationUncollected(byPassActivityValidationUncollected);
		action1PrePhotos.executeSafety();
	}
	
	/**
	 * Walks the static delete and edit button lists built by DataCheckingServiceCurrent. With no
	 * current activity task, each button and its line are hidden, but a listener is still
	 * attached. The loop variable is final so each listener sends its own button's item and
	 * section.
	 */
	private void configureItemButtons(){
		for(final CheckDataButton deleteButton : DataCheckingServiceCurrent.deleteButtons){
			if(TaskExecutionManager.getInstance().getCurrentActivityTask() == null){
				deleteButton.setVisibility(View.GONE);
				deleteButton.getLine().setVisibility(View.GONE);
			}
			
			deleteButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					deleteItem(deleteButton.getItem(),deleteButton.getSection());
				}

			});
		}
		
		for(final CheckDataButton editButton : DataCheckingServiceCurrent.editButtons){
			if(TaskExecutionManager.getInstance().getCurrentActivityTask() == null){
				editButton.setVisibility(View.GONE);
				editButton.getLine().setVisibility(View.GONE);
			}
			
			editButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					editItem(editButton.getItem(),editButton.getSection());
				}

			});
		}
	}

	public void editItem(Item item, Section section){
	
	}

	public void deleteItem(Item item, Section section) {
		
		new ActionCancelItem(this.isBlockedActivityTask(), this, item, section).execute();

	}
		
	/**
	 * The historical's block flag wins whenever a historical exists. The IS_BLOCKED extra is read
	 * only when currentActivityHistorical is null. For example, a non-blocking historical with the
	 * extra true yields false.
	 */
	public boolean isBlockedActivityTask() {
		
		boolean isBlockedActivity = false;
		
		if(this.currentActivityHistorical != null){
			isBlockedActivity = this.currentActivityHistorical.isBlockActivityTaskExecutionEdit();
		}
		
		isBlockedActivity = this.currentActivityHistorical == null ? this.getIntent().getBooleanExtra(ActivityCheckDataLR.ID_EXTRA_IS_BLOCKED_ACTIVITY, false) : isBlockedActivity;
		
		return isBlockedActivity;
	}
	
	/**
	 * With no current activity task in TaskExecutionManager, the whole finish/delete container is
	 * hidden. Otherwise the finish button is made visible and both labels are filled from
	 * LanguageService keys.
	 */
	private void configureActivityButtons() {

		if(TaskExecutionManager.getInstance().getCurrentActivityTask() == null){
			containerButtonsFinishAndDelete.setVisibility(View.GONE);
		}
		else{
			finishButton.setVisibility(View.VISIBLE);
			// LINHA QUE ADICIONA O TEXTO NOS BOTOES
			this.deleteButtonText.setText(LanguageService.getValue(ActivityCheckDataLR.this, "general.delete"));
			this.finishButtonText.setText(LanguageService.getValue(ActivityCheckDataLR.this, "general.finalizeActivity"));
		}

	}
}
