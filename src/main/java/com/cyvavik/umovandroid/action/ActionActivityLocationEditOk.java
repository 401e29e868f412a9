/*
 * Checks that every mandatory location field and custom field has a value and, if they all do,
 * copies those values into the Location, saves the edit and decides how the screen continues. For
 * a location that already has a central id, doAction updates it locally, refreshes the current
 * task's copy, records a historical entry and finishes the activity. For a new location it only
 * records the historical entry and hands a foreground sync to the result. When the sync reports
 * back, onSyncEndFlow chains either to creating a task for the new location or to the task list.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;

import com.cyvavik.umovandroid.action.lib.ActionBehavior;
import com.cyvavik.umovandroid.lib.vo.CustomField;
import com.cyvavik.umovandroid.lib.vo.CustomFieldValue;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.DataResult;
import com.cyvavik.umovandroid.model.Location;
import com.cyvavik.umovandroid.model.LocationDataHistorical;
import com.cyvavik.umovandroid.model.LocationField;
import com.cyvavik.umovandroid.model.LocationQueryResult;
import com.cyvavik.umovandroid.model.SyncResult;
import com.cyvavik.umovandroid.model.Task;
import com.cyvavik.umovandroid.service.CustomFieldValueService;
import com.cyvavik.umovandroid.service.LanguageService;
import com.cyvavik.umovandroid.service.LocationDataHistoricalService;
import com.cyvavik.umovandroid.service.LocationFieldService;
import com.cyvavik.umovandroid.service.LocationService;
import com.cyvavik.umovandroid.service.NewLocationService;
import com.cyvavik.umovandroid.service.TaskService;
import com.cyvavik.umovandroid.sync.ForegroundSyncController;
import com.cyvavik.umovandroid.sync.SyncListener;

import java.util.List;

public class ActionActivityLocationEditOk extends LinkedAction implements SyncListener
{
	private final Location location;
	private final List<CustomFieldValue> customFieldValues;
	private final List<CustomField> customFields;
	private final CustomFieldValueService customFieldValueService;
	private final DataResult<LocationField> locationFields;
	private final LocationFieldService locationFieldService;
	/**
	 * Stored in the historical record, and after a successful sync it decides whether
	 * ActionConfirmAddNewTask follows instead of the task list.
	 */
	private final boolean createTaskForLocation;
	private final TaskService taskService;

	public ActionActivityLocationEditOk(Activity context, Location location, DataResult<LocationField> locationFields, List<CustomFieldValue> customFieldValues, boolean createTaskForLocation, List<CustomField> customFields)
	{
		super(context, true);
		this.location = location;
		this.locationFields = locationFields;
		this.customFieldValues = customFieldValues;
		this.createTaskForLocation = createTaskForLocation;
		this.customFieldValueService = new CustomFieldValueService(context);
		this.locationFieldService = new LocationFieldService(getActivity());
		this.taskService = new TaskService(getActivity());
		this.customFields = customFields;
	}

	/**
	 * A central id of 0 marks a location the server has not assigned yet; this check chooses
	 * between a local update and a sync.
	 */
	private boolean isNewLocation()
	{
		return location.getCentralId() == 0;
	}

	@Override
	public void doAction()
	{
		boolean isLocationFieldsFilledOk = validateMandatoryFields();
		boolean isCustomFieldsFilledOk = true;
		
		// With no custom values supplied, custom validation is skipped and counts as passed, even
		// if customFields holds mandatory entries.
		if (!customFieldValues.isEmpty())
			isCustomFieldsFilledOk = validateMandatoryCustomFields();

		if (isLocationFieldsFilledOk && isCustomFieldsFilledOk)
		{
			// Values are copied into location first, so that both the local update and the
			// historical record see the edited data.
			updateLocationWithFieldsValues();

			// Only locations that already have a central id go through LocationService; new ones
			// are left to the historical record and the sync below.
			if (!isNewLocation())
				saveLocation();

			saveLocationEditionHistorical();

			// Only existing locations finish the activity here; for a new one, the sync flow
			// decides what happens next.
			if (isNewLocation())
				synchronize();
			else
				getResult().setFinishActivity(true);
		}		
	}

	@Override
	public void onSyncBegin()
	{

	}

	/**
	 * The controller is not started here; it is handed to the result with this object as listener,
	 * so onSyncEnd is called back later.
	 */
	private void synchronize()
	{
		ForegroundSyncController sync = new ForegroundSyncController(getActivity(), getProcessingDialog(), 2, this);
		getResult().setSync(sync);
	}

	@Override
	public void onSyncEnd(final boolean success, final SyncResult syncResult, boolean wasSyncDataAction)
	{
		// Inside the anonymous LinkedAction, getResult() resolves to that action's own result, so
		// the flow's outcome lands there; otherwise runAndCheckResult feeds this action's result.
		if (wasSyncDataAction)
		{
			LinkedAction action = new LinkedAction(getActivity(), true)
			{
				@Override
				public void undoAction()
				{
				}

				@Override
				public void doAction()
				{
					onSyncEndFlow(success, syncResult, getResult());
				}

				@Override
				public void saveStateForRestore()
				{
				}
			};

			action.execute();
		}
		else
		{
			runAndCheckResult(new Runnable()
			{
				@Override
				public void run()
				{
					onSyncEndFlow(success, syncResult, getResult());
				}
			});
		}
	}

	private void onSyncEndFlow(boolean success, SyncResult syncResult, ActionResult result)
	{
		// On failure or a status that is not ok, nothing is set on the result, so the activity
		// neither finishes nor chains to another action.
		if (success && syncResult.isStatusOk())
		{
			NewLocationService sl = new NewLocationService();

			// A new-location central id of 0 means none was reported, which leads to the task list
			// even when task creation was requested.
			if (createTaskForLocation && (sl.getNewLocationCentralId() != 0))
			{
				LocationQueryResult query = new LocationQueryResult();
				query.setLocationId(sl.getNewLocationCentralId());
				query.setLocationDetails(sl.getNewLocationDescription());

				result.setNextAction(new ActionConfirmAddNewTask(getActivity(), query, true, null, false));
			}
			else
			{
				result.setFinishActivity(true);
				result.setNextAction(new ActionShowTasks(getActivity()));
			}
		}
	}

	@Override
	public void saveStateForRestore()
	{
	}

	@Override
	public void undoAction()
	{

	}

	@Override
	public ActionBehavior getActionBehavior()
	{
		return null;
	}
	
	@Override
	public String getDataOnlineQuery()
	{
		return null;
	}

	private void updateLocationWithFieldsValues()
	{
		locationFieldService.populateLocationValuesWithFieldsValues(locationFields.getQueryResult(), location);
		customFieldValueService.convertCustomFieldValuesToLocalCustomFields(customFieldValues, location);
	}

	private void saveLocation()
	{
		LocationService locationService = new LocationService(getActivity());
		locationService.update(location);
		updateCurrentTaskLocation();
	}

	/**
	 * The snapshot holds the edited location, the create-task flag and the custom values
	 * serialized to JSON, and is saved with createOrUpdate.
	 */
	private void saveLocationEditionHistorical()
	{
		LocationDataHistorical historical = new LocationDataHistorical();
		historical.setCreateTaskToNewLocation(createTaskForLocation);
		historical.setLocation(location);
		String customFieldsJson = customFieldValueService.convertValuesToJson(customFieldValues);
		historical.setCustomFieldsJson(customFieldsJson);

		LocationDataHistoricalService historicalService = new LocationDataHistoricalService(getActivity());
		historicalService.createOrUpdate(historical);
	}

	private void updateCurrentTaskLocation()
	{
		TaskExecutionManager tm = TaskExecutionManager.getInstance();
		Task task = tm.getCurrentTask();
		
		if (task != null)
		{
			Location taskLocation = task.getLocation();

			if (taskLocation != null)
			{
				// Tasks are matched by central id; for example, a current task whose location id
				// is 57 is refreshed only when the edited location is also 57.
				boolean isCurrentTaskLocationEqualsSavedLocation = taskLocation.getCentralId() == location.getCentralId();

				if (isCurrentTaskLocationEqualsSavedLocation)
				{
					task.setLocation(location);
					task.setLocationAlternativeId(location.getAlternativeId());
					task.setLocationDescription(location.getDescription());
					task.setLocationAddress(location.getFormattedAddressToShowAtTaskList());
					taskService.updateTaskDescriptionAndOrdination(task, true);
				}
			}
		}
	}

	/**
	 * Every mandatory field is checked without stopping at the first failure; a value made only of
	 * whitespace counts as empty.
	 */
	private boolean validateMandatoryFields()
	{
		boolean ok = true;
		List<LocationField> locationFields = this.locationFields.getQueryResult();

		for (LocationField locationField : locationFields)
		{
			// Valida campos obrigatorios
			if (locationField.isMandatory())
			{
				String value = locationField.getValue();

				if (value.trim().length() == 0)
				{
					ok = false;
					setMessageMandatoryFields(locationField.getLabel());
				}
			}
		}

		return ok;
	}

	private void setMessageMandatoryFields(String fieldName)
	{
		// The message is the localized prefix, then ":\n", then the field label.
		String message = LanguageService.getValue(getActivity(), "messages.emptyRequiredFieldErrorFollowingField") + ":\n" + fieldName;
		getResult().setMessage(message);
	}

	/**
	 * Each custom field is paired with its value entries by central id, so a mandatory field with
	 * no matching value entry is never examined.
	 */
	private boolean validateMandatoryCustomFields()
	{
		boolean ok = true;
		
		for (CustomField customField : customFields)
		{
			for (CustomFieldValue customFieldValue : customFieldValues)
			{
				if (customField.getCentralId() == customFieldValue.getCustomFieldId())
				{
					if(customField.isMandatory())
					{
						String customFieldValueString = customFieldValue.getInternalValue();
						if(customFieldValueString.trim().length() == 0)
						{
							ok = false;
							setMessageMandatoryFields(customField.getDescription());
						}
					}
				}
			}
		}
		
		return ok;
	}
}
