/*
 * Binds a list of Task objects to the rows of a swipeable list. Each row is either a group header
 * or a task with a front face (an icon and up to four texts) and a back face with execute, data
 * and map buttons. The constructor loads system parameters, theme and activity types. When execute
 * is shown, it also rearranges the header entries inside the caller's task list. getView inflates
 * or reuses a row and fills the four texts by evaluating exhibition-field expressions, taken from
 * an activity type or from the system parameters, while the row's task is published to
 * TaskAttributeRetriever. It then hides empty texts and bolds the first visible one.
 */
package com.cyvavik.umovandroid.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.fortysevendeg.swipelistview.SwipeListView;
import com.cyvavik.reatop.R;
import com.cyvavik.umovandroid.action.ActionSelectTaskDataOldUiVersion;
import com.cyvavik.umovandroid.action.ActionSelectTaskFromListOldUiVersion;
import com.cyvavik.umovandroid.action.ActionShowGeocoordinatesOrAddressOnMap;
import com.cyvavik.umovandroid.action.ActionShowMedia;
import com.cyvavik.umovandroid.expressions.TaskAttributeRetriever;
import com.cyvavik.umovandroid.lib.expressions.operand.OperandParser;
import com.cyvavik.umovandroid.lib.theme.CustomTheme;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.ActivityTask;
import com.cyvavik.umovandroid.model.ActivityType;
import com.cyvavik.umovandroid.model.SystemParameters;
import com.cyvavik.umovandroid.model.Task;
import com.cyvavik.umovandroid.service.ActivityHistoricalService;
import com.cyvavik.umovandroid.service.ActivityTaskService;
import com.cyvavik.umovandroid.service.ActivityTypeService;
import com.cyvavik.umovandroid.service.CustomThemeService;
import com.cyvavik.umovandroid.service.FeatureToggleService;
import com.cyvavik.umovandroid.service.LanguageService;
import com.cyvavik.umovandroid.service.MultimediaLinksService;
import com.cyvavik.umovandroid.service.SystemParametersService;
import com.cyvavik.umovandroid.util.BitmapStaticIcons;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class TaskListAdapterNew extends BaseAdapter{
	protected Activity activity;
	/**
	 * The caller's list, changed in place: manageHeadersTasks inserts header tasks into it and
	 * getItem writes activity type ids onto its elements.
	 */
	protected List<Task> tasks;
	protected boolean showIncompleteIndicator;
	protected SystemParametersService systemParametersService;
	protected SystemParameters systemParameters;
	protected CustomThemeService customThemeService;
	protected MultimediaLinksService multimediaLinksService;
	/**
	 * When non-null, this one type drives the texts of every row, and getItem stamps its id onto
	 * each task it returns when that id is positive.
	 */
	protected ActivityType activityType;

	private ActivityHistoricalService activityHistoricalService;
	private LayoutInflater inflater;
	/**
	 * Besides toggling the execute button, this decides whether the constructor runs
	 * manageHeadersTasks.
	 */
	private boolean showExecute;
	private CustomTheme customTheme;
	private boolean imageClickSelectsTask;
	private OperandParser operandParser;
	private boolean swipeDisabled;
	private SwipeListView swipeListView;
	/**
	 * Lookup list for getActivityTypeFromTask; loadAllActivitiesTypes may replace it with the full
	 * set of types.
	 */
	private List<ActivityType> activityTypes;
	/**
	 * Both sizes come from float pixel dimensions cast to int, which truncates; for example, 47.9
	 * becomes 47.
	 */
	private int smallIconSize;
	private int largeIconSize;

	public TaskListAdapterNew(Activity activity, SwipeListView swipeListView, List<Task> tasks, boolean showExecute, boolean showIncompleteIndicator, ActivityType activityType, boolean swipeDisabled, boolean imageClickSelectsTask){
		this.activity = activity;
		this.swipeListView = swipeListView;
		this.tasks = tasks;
		this.showExecute = showExecute;
		this.inflater = LayoutInflater.from(activity);

		systemParametersService = new SystemParametersService(activity);
		systemParameters = systemParametersService.getSystemParameters();
		customThemeService = new CustomThemeService(activity);
		customTheme = customThemeService.getCustomTheme();
		this.showIncompleteIndicator = showIncompleteIndicator;
		multimediaLinksService = new MultimediaLinksService(activity);
		activityHistoricalService = new ActivityHistoricalService(activity);
		this.activityType = activityType;
		operandParser = new OperandParser(activity, TaskExecutionManager.getInstance());

		this.swipeDisabled = swipeDisabled;
		
		// Loaded before loadAllActivitiesTypes, which may overwrite it, and after
		// systemParameters, which that method reads.
		activityTypes = new ActivityTypeService(activity).getActivitiesTypes();
		loadAllActivitiesTypes();
		
		// Must follow the load of systemParameters, because manageHeadersTasks reads and updates
		// it.
		if (showExecute){
			manageHeadersTasks();
		}

		this.imageClickSelectsTask = imageClickSelectsTask;
		smallIconSize = (int) activity.getResources().getDimension(R.dimen.imageIconSizeForListViewItem);
		largeIconSize = (int) activity.getResources().getDimension(R.dimen.imageMaxSizeIconByScreenDensity);
	}
	
	/**
	 * Reads the system parameter that decides whether the data and map buttons and their labels on
	 * the back face are shown.
	 */
	private boolean isSwipeEnabled(){
		return systemParameters.isShowHeaderDataLocationAndTask();
	}
	
	/**
	 * Returns false when there is no current task or no task; otherwise it compares the ids of the
	 * current task and the given task.
	 */
	private boolean isTaskSelected(Task task){
		return TaskExecutionManager.getInstance().getCurrentTask() != null && task != null && TaskExecutionManager.getInstance().getCurrentTask().getId() == task.getId();
	}
	
	/**
	 * Replaces the lookup list only when no fixed type was given and the grouping field equals
	 * "3". This is the same case in which showFieldsFromActivityType makes manageView look up each
	 * task's type.
	 */
	private void loadAllActivitiesTypes(){
		if (activityType == null && !TextUtils.isEmpty(systemParameters.getTaskListGroupingField()) && systemParameters.getTaskListGroupingField().equals("3")) {
			activityTypes = new ActivityTypeService(activity).retrieveAll().getQueryResult();
		}
	}
	
	/**
	 * Does nothing when the adapter was built without a swipe list.
	 */
	private void openSwipeListItem(int position){
		if (swipeListView != null){
			swipeListView.openAnimate(position);
		}
	}

	/**
	 * Writes the id only when both the feature toggle and the showActivityType parameter are on.
	 * The parameters are read fresh from the service here, not from the cached field.
	 */
	private void setActivityTypeIdInCurrentTask(Task task, ActivityType activityType){
		boolean isBlockTaskExecutionByActivityTypeEnabled = new FeatureToggleService().getFeatureToggle().isEnableBlockTaskExecutionByActivityType();

		if (isBlockTaskExecutionByActivityTypeEnabled && systemParametersService.getSystemParameters().isShowActivityType()){
			task.setActivityTypeId(activityType.getId());
		}
	}
	
	/**
	 * With no default URL configured the image view is left untouched; otherwise the image is
	 * loaded at the small icon size.
	 */
	private void setImageDefaultToLocationDataOrMap(ImageView imageView, String defaultImageUrl){
		if (!TextUtils.isEmpty(defaultImageUrl)){
			multimediaLinksService.setImageByUrlOrDefaultImage("", defaultImageUrl, imageView, false, 0, smallIconSize, smallIconSize);
		}
	}
	
	/**
	 * The header container and the front face are mutually exclusive, so a recycled view always
	 * ends in exactly one mode.
	 */
	private void showHeader(boolean isHeader, TaskViewHolder holder){
		if (isHeader) {
			holder.headerContainer.setVisibility(View.VISIBLE);
			holder.front.setVisibility(View.GONE);
		} else {
			holder.headerContainer.setVisibility(View.GONE);
			holder.front.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Both branches set a colour, so a recycled row never keeps the highlight of the task it
	 * showed before.
	 */
	private void updateTaskItem(TaskViewHolder holder, Task task){
		if (isTaskSelected(task)) {
			holder.front.setBackgroundColor( ContextCompat.getColor(activity, R.color.gray_2) );
		} else {
			holder.front.setBackgroundColor( ContextCompat.getColor(activity, R.color.gray_6) );
		}
	}

	/**
	 * The set collapses repeats: activities of types 5, 5 and 7 give {5, 7}, so size counts
	 * distinct types.
	 */
	protected Set<Long> createSetOfActivityTypeIds(Task currentTask){
		ActivityTaskService activityTaskService = new ActivityTaskService(activity);
		List<ActivityTask> activityTasks = activityTaskService.retrieveActivitiesFromTask(currentTask).getQueryResult();
		Set<Long> activityTypeIds = new HashSet<>();
		for (ActivityTask activityTask : activityTasks){
			activityTypeIds.add(activityTask.getActivityTypeId());
        }
		return activityTypeIds;
	}

	/**
	 * Picks the text source. More than one distinct type uses the system parameters. Exactly one
	 * type uses that type if it is in activityTypes, and the system parameters otherwise. No type
	 * uses the system parameters. Only the single-type path stamps the type id onto the task.
	 */
	protected void defineLayoutOfTheTaskAccordingToActivityType(Task task, TextView location, TextView address, TextView taskObservation, TextView taskDateAndHour){
		Set<Long> activityTypeIds = createSetOfActivityTypeIds(task);
		if (activityTypeIds.size() > 1 ){
			//A tarefa possui mais de um tipo de atividade, deve mostrar as configurações padrão
			setValuesFromTask(task, location, address, taskObservation, taskDateAndHour);
		} else if (activityTypeIds.iterator().hasNext()) {
			//A tarefa possui somente um tipo de atividade, deve mostrar as configurações do tipo
			long activityTypeId = activityTypeIds.iterator().next();
			// Null when the task's type is missing from the loaded lookup list.
			ActivityType activityTypeFromTask = getActivityTypeFromTask(activityTypeId);
			if (activityTypeFromTask == null){
				setValuesFromTask(task, location, address, taskObservation, taskDateAndHour);
			}else {
				setActivityTypeIdInCurrentTask(task, activityTypeFromTask);
				setValuesFromActivityType(task, location, address, taskObservation, taskDateAndHour, activityTypeFromTask);
			}
		}else {
			//A tarefa não possui tipo de atividade, deve mostrar as configurações padrão
			setValuesFromTask(task, location, address, taskObservation, taskDateAndHour);
		}
	}
	
	/**
	 * Linear scan of activityTypes; returns null when the list is null or no id matches.
	 */
	protected ActivityType getActivityTypeFromTask(long activityTypeId){
		if (activityTypes != null) {
			for (ActivityType availableActivityType : activityTypes){
				if (availableActivityType.getId() == activityTypeId){
					return availableActivityType;
				}
			}
		}
		return null;
	}
		
	@Override
	public int getCount() {
		return tasks.size();
	}

	@Override
	public Task getItem(int position) {
		// Returns the list element itself, so the id set below persists on the caller's task.
		Task task = tasks.get(position);

		// se tem tipo de atividade associada a tarefa
		if (activityType != null && activityType.getId() > 0) {
			task.setActivityTypeId(activityType.getId());
		}

		return task;
	}

	@Override
	public long getItemId(int position) {
		// Positions serve as ids, so ids of later rows shift when header tasks are inserted.
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View response, ViewGroup parent) {
		// Goes through getItem so the fixed activity type id is applied before rendering.
		Task task = getItem(position);
		boolean isHeader = task.isOnlyHeader();
		final TaskViewHolder holder;
		
		// Header rows always inflate a fresh view. A non-header row may still reuse a view that
		// last showed a header, which showHeader later switches back.
		if (response == null || isHeader){
			holder = new TaskViewHolder();
			response = inflater.inflate(R.layout.task_list_view_item, null);
			
			holder.headerContainer = (LinearLayout) response.findViewById(R.id.taskHeaderContainer);
			holder.headerDescription = (TextView) response.findViewById(R.id.taskHeaderDescription);
			holder.headerLine = (LinearLayout) response.findViewById(R.id.taskHeaderLine);
			
			holder.front = (RelativeLayout) response.findViewById(R.id.front);
			holder.overIcon = (ImageView) response.findViewById(R.id.task_list_view_item_over_icon);
			holder.taskIcon = (ImageView) response.findViewById(R.id.taskIcon);
			holder.locationDescription = (TextView) response.findViewById(R.id.locationDescription);
			holder.locationAddress = (TextView) response.findViewById(R.id.locationAddress);
			holder.taskObservation = (TextView) response.findViewById(R.id.taskObservation);
			holder.taskDateAndHour = (TextView) response.findViewById(R.id.taskDateAndHour);
			holder.swipe = (ImageView) response.findViewById(R.id.swipe);
			
			holder.back = (LinearLayout) response.findViewById(R.id.back);
			holder.executeContainer = (LinearLayout) response.findViewById(R.id.executeContainer);
			holder.dataContainer = (LinearLayout) response.findViewById(R.id.dataContainer);
			holder.dataImage = (ImageView) response.findViewById(R.id.dataImage);
			holder.mapContainer = (LinearLayout) response.findViewById(R.id.mapContainer);
			holder.mapImage = (ImageView) response.findViewById(R.id.mapImage);
			
			holder.executeBack = (TextView) response.findViewById(R.id.executeBack);
			holder.dataBack = (TextView) response.findViewById(R.id.dataBack);
			holder.mapBack = (TextView) response.findViewById(R.id.mapBack);
			
			// The holder is stored in the tag so reused views skip the findViewById lookups.
			response.setTag(holder);
		} else {
			holder = (TaskViewHolder) response.getTag();
		}
		
		// swipeDisabled is fixed at construction, so every row of one adapter gets the same swipe
		// treatment.
		if (swipeDisabled) {
			holder.swipe.setVisibility(View.GONE);
		}
		
		if (!swipeDisabled) {
			holder.front.setClickable(true);
		}
		
		// Final copy captured by the click listeners created below.
		final Task currentTask = task;

		if (isHeader){
			setHeaderView(holder.headerDescription, currentTask);
		} else {
			// false selects the small icon size.
			manageView(task, holder.taskIcon, holder.overIcon, holder.locationDescription, holder.locationAddress, holder.taskObservation, holder.taskDateAndHour, false);

			//Botão para abrir item do swipelistview
			holder.swipe.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openSwipeListItem(position);
				}
			});

			//Botão de executar
			holder.executeContainer.setVisibility(showExecute? View.VISIBLE : View.GONE);
			// Each back-face button first closes any open swipe item and then starts its action
			// with this row's task.
			holder.executeContainer.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					swipeListView.closeOpenedItems();
					new ActionSelectTaskFromListOldUiVersion(activity, currentTask).execute();
				}
			});
			
			//Botão de dados (abre o form de atualização de dados da localização)
			setImageDefaultToLocationDataOrMap(holder.dataImage, systemParameters.getUrlLocationDataImageDefault());
			// Data and map buttons depend on the system parameter read by isSwipeEnabled, not on
			// swipeDisabled.
			holder.dataContainer.setVisibility(isSwipeEnabled()? View.VISIBLE : View.GONE);
			holder.dataContainer.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					swipeListView.closeOpenedItems();
					new ActionSelectTaskDataOldUiVersion(activity, currentTask.getId(), showExecute).execute();
				}
			});
			
			//Botão de mapa (abre o mapa app)
			setImageDefaultToLocationDataOrMap(holder.mapImage, systemParameters.getUrlMapImageDefault());
			holder.mapContainer.setVisibility(isSwipeEnabled()? View.VISIBLE : View.GONE);
			holder.mapContainer.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					swipeListView.closeOpenedItems();
					new ActionShowGeocoordinatesOrAddressOnMap(activity, currentTask).execute();
				}
			});
			
			// Labels come from LanguageService keys, so they follow the app's language setting.
			holder.executeBack.setText(LanguageService.getValue(activity, "general.execute"));
			holder.dataBack.setText(LanguageService.getValue(activity, "general.data"));
			holder.dataBack.setVisibility(isSwipeEnabled()? View.VISIBLE : View.GONE);
			holder.mapBack.setText(LanguageService.getValue(activity, "general.map"));
			holder.mapBack.setVisibility(isSwipeEnabled()? View.VISIBLE : View.GONE);
			
			// Must run after manageView has filled the texts, because visibility is decided from
			// whether each text is empty.
			setMainExhibition(holder.locationDescription, holder.locationAddress, holder.taskObservation, holder.taskDateAndHour);
		}
		
		//GAMBIAS PARA SIMULAR SELEÇÃO NA TELA DE TAREFAS
		showHeader(isHeader, holder);

		// With swipe disabled, header rows lose their line and take the plain gray background, and
		// task rows get selection highlighting.
		if (swipeDisabled) {
			holder.headerLine.setVisibility(View.GONE);
			holder.headerContainer.setBackgroundColor(ContextCompat.getColor(activity, R.color.gray_6));
			holder.headerDescription.setBackgroundColor(ContextCompat.getColor(activity, R.color.gray_6));

			// isEnabled is false only for header rows, so only task rows are highlighted.
			if (isEnabled(position)){
				updateTaskItem(holder, task);
			}
		}
		
		return response;
	}
	
	@Override
	public boolean isEnabled(int position) {
		// Header rows are reported as disabled, which keeps them from being clicked or selected in
		// the list.
		return !tasks.get(position).isOnlyHeader();
	}
	
	protected boolean isTaskIncompleted(Task task){
		// A task counts as incomplete when at least one historical record exists for its id.
		return activityHistoricalService.countHistoricalsByTaskId(task.getId()) > 0;
	}

	/**
	 * Runs only when typeViewListTasks is 1. The first pass unflags each header-marked task,
	 * turning it into a normal row, and records where a new header task should go: i plus the
	 * headers counted so far, since each earlier insertion shifts later items by one. For [A*, B,
	 * C, D*] the positions are 0 and 4, and inserting in that order gives [H, A, B, C, H, D].
	 */
	protected void manageHeadersTasks(){
		if (systemParameters.getTypeViewListTasks() == 1){
			List<HeaderGroup> headerGroup = new ArrayList<>();
		    int countHeader = 0;
		    
			for (int i = 0; i < tasks.size(); i++){
				if (tasks.get(i).isOnlyHeader()){
					tasks.get(i).setOnlyHeader(false);
					headerGroup.add(new HeaderGroup(i+countHeader, tasks.get(i).getGroupingField()));
					countHeader++;
				}
			}

			for (HeaderGroup headerGroup2 : headerGroup){
				Task newTask = new Task();
				newTask.setOnlyHeader(true);
				newTask.setGroupingField(headerGroup2.getGroupingField2());
				// Insertions follow ascending positions; that order is what the countHeader offset
				// assumes.
				tasks.add(headerGroup2.getPosition(), newTask);
			}
			
			// Resets the parameter to 0 and saves it, so a later construction that reads the saved
			// value skips the rearrangement.
			systemParameters.setTypeViewListTasks(0);
			systemParametersService.update(systemParameters);
		}
	}

	/**
	 * Listeners on the icon are reset before loading; isStaticItem chooses the large icon size
	 * over the small one. When showFieldsFromActivityType is true, the texts come from the fixed
	 * type or from the task's own activityTypeId. Otherwise the types of the task's activities
	 * decide.
	 */
	protected void manageView(Task task, ImageView icon, ImageView overIcon, TextView locationDescription, TextView locationAddress, TextView taskObservation, TextView taskDateAndHour, boolean isStaticItem){
		// load da imagem do icone da task de acordo com o parametro do System Parameter => url_icon_download
		setOnClickListenerOnImageViewForShowImage(icon, task);
		// The alert overlay needs both the constructor flag and at least one historical record;
		// this is a count query on every render.
		overIcon.setVisibility(isTaskIncompleted(task) && showIncompleteIndicator ? View.VISIBLE : View.GONE);
		overIcon.setImageBitmap(BitmapStaticIcons.alertIcon);

		if (isStaticItem) {
			multimediaLinksService.setImageByUrlOrDefaultImage(systemParameters.getUrlLocationImageDefault(), task.getUrlIconDownload(), icon, false, 0, largeIconSize, largeIconSize);
		} else {
			multimediaLinksService.setImageByUrlOrDefaultImage(systemParameters.getUrlLocationImageDefault(), task.getUrlIconDownload(), icon, false, 0, smallIconSize, smallIconSize);
		}

		if (showFieldsFromActivityType()){
			if (activityType == null){
				ActivityType activityTypeFromTask = getActivityTypeFromTask(task.getActivityTypeId());
				if (activityTypeFromTask != null) {
					setValuesFromActivityType(task, locationDescription, locationAddress, taskObservation, taskDateAndHour, activityTypeFromTask);
				} else {
					setValuesFromTask(task, locationDescription, locationAddress, taskObservation, taskDateAndHour);
				}
			} else {
				setValuesFromActivityType(task, locationDescription, locationAddress, taskObservation, taskDateAndHour, activityType);
			}
		} else {
			defineLayoutOfTheTaskAccordingToActivityType(task, locationDescription, locationAddress, taskObservation, taskDateAndHour);
		}
	}
	
	@SuppressLint("DefaultLocale")
	protected void setHeaderView(TextView headerDescription, Task task){
		// A null grouping field shows as empty text; otherwise the text is upper-cased with the
		// default locale.
		headerDescription.setText(task.getGroupingField() == null? "" : task.getGroupingField().toString().toUpperCase());
		headerDescription.setTextColor(customTheme.getComponentsPrimaryColor());
	}
	
	/**
	 * Hides each empty text and bolds only the first visible one, in the order description,
	 * address, observation, date; for example, an empty description and a filled address bold the
	 * address.
	 */
	protected void setMainExhibition(TextView locationDescription, TextView locationAddress, TextView taskObservation, TextView taskDateAndHour){
		boolean isShowingLocationDescription = showOrHideField(locationDescription);
		boolean isShowingLocationAddress = showOrHideField(locationAddress);
		boolean isShowingTaskObservation = showOrHideField(taskObservation);
		boolean isShowingDateHour = showOrHideField(taskDateAndHour);

		if (isShowingLocationDescription){
			locationDescription.setTypeface(locationDescription.getTypeface(), Typeface.BOLD);
		} else if (isShowingLocationAddress){    
			locationAddress.setTypeface(locationAddress.getTypeface(), Typeface.BOLD);
		} else if (isShowingTaskObservation){
			taskObservation.setTypeface(taskObservation.getTypeface(), Typeface.BOLD);
		} else if (isShowingDateHour){
			taskDateAndHour.setTypeface(taskDateAndHour.getTypeface(), Typeface.BOLD);
		}
	}

	/**
	 * Listeners and clickability are cleared first, since a recycled view may carry those of
	 * another task. They are set again only when the icon URL is not empty and resolves to a valid
	 * multimedia id.
	 */
	protected void setOnClickListenerOnImageViewForShowImage(ImageView imageView, final Task task){
		// ao fazer long click em cima do icone do local, irá exibir a foto utilizando o icone baixando do servidor
		imageView.setOnLongClickListener(null);
		imageView.setOnClickListener(null);
		imageView.setLongClickable(false);
		imageView.setClickable(false);
		if (!TextUtils.isEmpty(task.getUrlIconDownload())){
			final MultimediaLinksService.MultimediaIdResult result = multimediaLinksService.getMultimediaId(task.getUrlIconDownload());

			if (result.isValidMultimediaId()){
				imageView.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						new ActionShowMedia(activity, result.getMultimediaId(), task.getUrlIconDownload(), "I").execute();
						return true;
					}
				});

				// A plain click selects the task only when the adapter was built with
				// imageClickSelectsTask; the long press is attached regardless.
				if (imageClickSelectsTask) {
					imageView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							new ActionSelectTaskFromListOldUiVersion(activity, task).execute();
						}
					});
				}
			}
		}
	}
	
	protected void setValuesFromActivityType(Task task, TextView locationDescription, TextView locationAddress, TextView taskObservation, TextView taskDateAndHour, ActivityType activityType) {
		// Publishes the task to TaskAttributeRetriever for the duration of the four parses and
		// resets it to null afterwards, so nothing after this call sees the row's task there.
		TaskAttributeRetriever.setCurrentTaskFromTaskListAdapter(task);
		
		// Each expression's value is shown through toString, taking field 1 to 4 from the activity
		// type in that order.
		locationDescription.setText(operandParser.parseOperand(activityType.getTaskExhibitionField1(), null).getValue().toString());
		locationAddress.setText(operandParser.parseOperand(activityType.getTaskExhibitionField2(), null).getValue().toString());
		taskObservation.setText(operandParser.parseOperand(activityType.getTaskExhibitionField3(), null).getValue().toString());
		taskDateAndHour.setText(operandParser.parseOperand(activityType.getTaskExhibitionField4(), null).getValue().toString());
		
		TaskAttributeRetriever.setCurrentTaskFromTaskListAdapter(null);
	}
	
	protected void setValuesFromTask(Task task, TextView locationDescription, TextView locationAddress, TextView taskObservation, TextView taskDateAndHour) {
		// Same sequence as setValuesFromActivityType, but the four expressions come from the
		// system parameters.
		TaskAttributeRetriever.setCurrentTaskFromTaskListAdapter(task);
		
		locationDescription.setText(operandParser.parseOperand(systemParameters.getTaskExhibitionField1(), null).getValue().toString());
		locationAddress.setText(operandParser.parseOperand(systemParameters.getTaskExhibitionField2(), null).getValue().toString());
		taskObservation.setText(operandParser.parseOperand(systemParameters.getTaskExhibitionField3(), null).getValue().toString());
		taskDateAndHour.setText(operandParser.parseOperand(systemParameters.getTaskExhibitionField4(), null).getValue().toString());
		
		TaskAttributeRetriever.setCurrentTaskFromTaskListAdapter(null);
	}
	
	protected boolean showFieldsFromActivityType(){
		// True for a fixed activity type, or for no fixed type with grouping field "3", the case
		// in which the full type list was loaded.
		return activityType != null || (!TextUtils.isEmpty(systemParameters.getTaskListGroupingField()) && systemParameters.getTaskListGroupingField().equals("3"));
	}
	
	/**
	 * Sets visibility from whether the text is empty and returns true when the view is left
	 * visible.
	 */
	protected boolean showOrHideField(TextView textView){
		if(TextUtils.isEmpty(textView.getText())){
			textView.setVisibility(View.GONE);
			return false;
		}
		else{
			textView.setVisibility(View.VISIBLE);
			return true;
		}
	}

	/**
	 * Records an insertion index in the task list and the grouping label for one header task
	 * created by manageHeadersTasks.
	 */
	private class HeaderGroup {
		private String groupingField;
		private int position;

		public HeaderGroup(int position, String groupingField){
			this.position = position;
			this.groupingField = groupingField;
		}

		/**
		 * Returns the grouping label given to the header task built at this position.
		 */
		public String getGroupingField2() {
			return groupingField;
		}

		public int getPosition() {
			return position;
		}
	}
		
	/**
	 * Caches the child views of one inflated row: header parts, front-face parts, and back-face
	 * buttons with their labels.
	 */
	static class TaskViewHolder {
		//Exclusivo para o header das tarefas
		LinearLayout headerContainer;
		TextView headerDescription;
		LinearLayout headerLine;
		
		RelativeLayout front;
		ImageView taskIcon;
		ImageView overIcon;
		TextView locationDescription;
		TextView locationAddress;
		TextView taskObservation;
		TextView taskDateAndHour;
		ImageView swipe;
		
		LinearLayout back;
		LinearLayout executeContainer;
		LinearLayout dataContainer;
		ImageView dataImage;
		LinearLayout mapContainer;
		ImageView mapImage;
		
		TextView executeBack;
		TextView dataBack;
		TextView mapBack;
	}
}
