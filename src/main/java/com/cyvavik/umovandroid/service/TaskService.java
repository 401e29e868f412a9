/*
 * Central service for local tasks: it stores, deletes and re-identifies tasks, decides whether a
 * task may start under the priority and date-time rules, and builds the task lists the task
 * screens show. Tasks created on the device get negative ids derived from the greatest id kept in
 * system parameters. When central ids arrive, changeIds rewrites every dependent record and
 * patches the task currently held in memory. Display lists are cached in the static tasksOnMemory
 * map under key 0, filled by loadTasksFilteredByActivityTypeToBeDisplayed and emptied by
 * clearTasksToShowOnActivityTasks. Finishing work flows from afterActivityTaskFinish into
 * finishTask, which may recreate the task, deletes it, records it as deleted, queues an end
 * historical and sends local broadcasts.
 */
package com.cyvavik.umovandroid.service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.cyvavik.reatop.R;
import com.cyvavik.umovandroid.dao.TaskDAO;
import com.cyvavik.umovandroid.dao.listener.CreateListener;
import com.cyvavik.umovandroid.lib.expressions.operand.geocoordinate.GeoCoordinateCalculator;
import com.cyvavik.umovandroid.lib.type.CustomFieldEntityType;
import com.cyvavik.umovandroid.lib.type.CustomFieldStructuralFunctionType;
import com.cyvavik.umovandroid.lib.util.DateFormatter;
import com.cyvavik.umovandroid.lib.vo.CustomField;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.ActivityHistorical;
import com.cyvavik.umovandroid.model.ActivityTask;
import com.cyvavik.umovandroid.model.ActivityType;
import com.cyvavik.umovandroid.model.DataResult;
import com.cyvavik.umovandroid.model.DeletedTask;
import com.cyvavik.umovandroid.model.ExecutionState;
import com.cyvavik.umovandroid.model.FeatureToggle;
import com.cyvavik.umovandroid.model.Location;
import com.cyvavik.umovandroid.model.SearchTaskAndLocationField;
import com.cyvavik.umovandroid.model.SystemParameters;
import com.cyvavik.umovandroid.model.Task;
import com.cyvavik.umovandroid.model.TaskExecutionHistorical;
import com.cyvavik.umovandroid.model.TaskIdChange;
import com.cyvavik.umovandroid.model.TaskType;
import com.cyvavik.umovandroid.model.ValidationResult;
import com.cyvavik.umovandroid.model.webrouter.WebRouterSchedule;
import com.cyvavik.umovandroid.util.AppRuntime;
import com.cyvavik.umovandroid.util.UMovUtils;
import com.cyvavik.umovandroid.view.ActivityTasksNew;
import com.cyvavik.umovandroid.view.lib.ViewController;
import com.cyvavik.umovandroid.view.materialdesign.ActivityTasksMD;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Extends the generic CRUD service and registers itself as the DAO's create listener, so the DAO
 * can call afterCreate after inserting a task.
 */
public class TaskService extends CrudService<Task> implements CreateListener<Task> {

    /**
     * Shared by all instances. The shown code only reads and writes key 0, which holds the list
     * the task screen displays; an empty map means the list is reloaded on the next
     * getTasksToShowOnActivityTasks call.
     */
    public static HashMap<Integer, List<Task>> tasksOnMemory = new HashMap<>();

    private final TaskDAO taskDao;
    private final SystemParametersService systemParametersService;
    private final FeatureToggleService featureToggleService;
    private final TaskActivityTaskRelationshipService taskActivityTaskRelationshipService;

    public TaskService(Context context) {
        this(context, new TaskDAO(context));
    }

    /**
     * Registers this service as the DAO's create listener before the other collaborators are
     * built; the one-argument constructor delegates here with a new DAO.
     */
    public TaskService(Context context, TaskDAO taskDao) {
        super(taskDao);
        this.systemParametersService = new SystemParametersService(context);
        this.taskDao = taskDao;
        taskDao.setCreateListener(this);

        this.featureToggleService = new FeatureToggleService(context);
        this.taskActivityTaskRelationshipService = new TaskActivityTaskRelationshipService(context);
    }

    @Override
    public void beforeCreate(Task entity) {

    }

    /**
     * After a DAO insert, records the task's id in the greatest-id counter. Only the new id is set
     * on the change object because no old id is being replaced, and the in-memory patch is skipped
     * by passing false. Example: a local task created with id -42 raises the stored greatest id to
     * 42 when it was lower.
     */
    @Override
    public void afterCreate(Task task) {
        TaskIdChange taskIdChange = new TaskIdChange();
        taskIdChange.setNewId(task.getId());
        onTaskIdSaved(taskIdChange, false, new SystemParametersService(getContext()).getSystemParameters());
    }

    /**
     * Runs the base update first, then removes historicals and incomplete-execution state that no
     * longer match the task's activities; both outcomes are handed to the two-argument DataResult
     * constructor.
     */
    @Override
    public DataResult<Task> update(Task task) {
        DataResult<Task> updateResult = super.update(task);
        DataResult<Task> clearResult = clearInvalidIncompletedData(task);
        return new DataResult<>(updateResult, clearResult);
    }

    /**
     * Retorna os ids das tarefas considerando somente como positivos
     */
    private long getIdAsPositive(TaskIdChange taskIdChange) {
        // Example: -42 becomes 42 and 42 stays 42, so negative local ids and positive ids feed the
        // same greatest-id counter.
        return taskIdChange.getNewId() < 0 ? taskIdChange.getNewId() * -1 : taskIdChange.getNewId();
    }

    /**
     * Raises the persisted greatest id only when the new id's magnitude exceeds it, so the counter
     * never goes down. The SystemParameters object passed in is changed in place, which lets
     * changeIds build up several raises on one instance.
     */
    private void onTaskIdSaved(TaskIdChange taskIdChange, boolean updateTaskAndActivityHistoricalOnMemory, SystemParameters systemParameters) {
        long newId = getIdAsPositive(taskIdChange);
        long currentGreatestId = systemParameters.getGreatestTaskId();
        if (newId > currentGreatestId) {
            systemParameters.setGreatestTaskId(newId);
            systemParametersService.update(systemParameters);
        }
        if (updateTaskAndActivityHistoricalOnMemory) {
            updateTaskAndActivityHistoricalOnMemoryWithNewTaskId(taskIdChange);
        }
    }

    /**
     * Patches the task and the activity historical held by TaskExecutionManager when they still
     * carry the old id, so an execution in progress continues under the new id. The historical is
     * also flagged as no longer using an internal id.
     */
    private void updateTaskAndActivityHistoricalOnMemoryWithNewTaskId(TaskIdChange taskIdChange) {
        Task task = TaskExecutionManager.getInstance().getCurrentTask();
        ActivityHistorical activityHistorical = TaskExecutionManager.getInstance().getCurrentActivityHistorical();

        if (task != null && task.getId() == taskIdChange.getCurrentId()) {
            task.setId(taskIdChange.getNewId());
        }

        if (activityHistorical != null && activityHistorical.getTaskId() == taskIdChange.getCurrentId()) {
            activityHistorical.setTaskId(taskIdChange.getNewId());
            activityHistorical.setTaskUsingInternalId(false);
        }
    }

    /**
     * Replaces temporary task ids with central ids in the task table and in every dependent store
     * below. For each change the DAO row is rewritten and the greatest-id counter updated; then
     * each dependent service gets the whole list, and the cached display list is refreshed only
     * when refreshTasks is true. One SystemParameters instance serves the whole loop so successive
     * counter raises build on each other.
     */
    public void changeIds(List<TaskIdChange> taskIdChangeList, boolean refreshTasks) {
        SystemParameters systemParameters = new SystemParametersService(getContext()).getSystemParameters();

        for (TaskIdChange taskIdChange : taskIdChangeList) {
            taskDao.replaceIdWithCentralId(taskIdChange.getCurrentId(), taskIdChange.getNewId());
            onTaskIdSaved(taskIdChange, true, systemParameters);
        }
        // Each dependent store receives the full list of changes; a store left out would keep its
        // rows under the old task id.
        new ActivityHistoricalReadyToBeSentService(getContext()).changeTaskIds(taskIdChangeList);
        new TaskExecutionHistoricalReadyToBeSentService(getContext()).changeTaskIds(taskIdChangeList);
        new MediaHistoricalReadyToBeSentService(getContext()).changeTaskIds(taskIdChangeList);
        new WorkingJourneyReadyToBeSentService(getContext()).changeTaskIds(taskIdChangeList);
        new ActivityHistoricalService(getContext()).changeTaskIds(taskIdChangeList);
        new GeoPositionHistoricalService(getContext()).changeTaskIds(taskIdChangeList);
        new TaskExecutionHistoricalService(getContext()).changeTaskIds(taskIdChangeList);
        new MediaHistoricalService(getContext()).changeTaskIds(taskIdChangeList);
        new WorkingJourneyService(getContext()).changeTaskIds(taskIdChangeList);
        getServiceProvider().getService(TaskExceededExecutionTimeService.class).changeTaskIds(taskIdChangeList);
        getServiceProvider().getService(TaskActivityTaskRelationshipService.class).changeTaskIds(taskIdChangeList);

        refreshTasksOnMemory(refreshTasks);
    }

    /**
     * Drops the cached list and, when a task screen is in the foreground, asks it to reload. The
     * reload is posted with runOnUiThread because Android views may only be touched from the main
     * thread. Any other current activity gets no reload and rebuilds from the empty cache on its
     * next request.
     */
    private void refreshTasksOnMemory(boolean refreshTasks) {
        if (refreshTasks) {
            clearTasksToShowOnActivityTasks();
            Activity currentActivity = ViewController.getCurrentActivity();
            if (currentActivity instanceof ActivityTasksMD) {
                final ActivityTasksMD activityTasksMD = (ActivityTasksMD)currentActivity;
                activityTasksMD.runOnUiThread(new Runnable() {
                    public void run() {
                        activityTasksMD.loadTasks();
                    }
                });
            } else if (currentActivity instanceof ActivityTasksNew) {
                final ActivityTasksNew activityTasksNew = (ActivityTasksNew)currentActivity;
                activityTasksNew.runOnUiThread(new Runnable() {
                    public void run() {
                        activityTasksNew.loadListOrGridView();
                    }
                });
            }
        }
    }

    /**
     * Deletes the task, its activity relationships and its exceeded-time records, and deletes its
     * location by central id only when no remaining task references it. A location failure
     * replaces the result only if the task deletion itself succeeded, so the first failure message
     * is the one returned.
     */
    public DataResult<Task> delete(Task task) {
        DataResult<Task> result = super.delete(task);
        taskActivityTaskRelationshipService.deleteByTaskId(task.getId());

        // Counted after the task row has been deleted, so a location used only by this task counts
        // zero.
        boolean locationSafeToDelete = taskDao.getTasksCountForLocation(task.getLocationId()) == 0;
        if (locationSafeToDelete) {
            LocationService locationService = new LocationService(getContext());
            DataResult locationDataResult = locationService.deleteByCentralId(task.getLocationId());

            if (!locationDataResult.isOk() && result.isOk()) {
                result = new DataResult<Task>(false, locationDataResult.getMessage(), null);
            }
        }
        getServiceProvider().getService(TaskExceededExecutionTimeService.class).deleteByTaskId(task.getId());
        return result;
    }

    /**
     * Replays the deletions recorded by createDeletedTask. Each record becomes a minimal Task
     * carrying only id and location id, which is all delete reads. All records are removed
     * afterwards whether or not the individual deletes succeeded.
     */
    public void deleteAlreadyFinalizedTasks() {
        DeletedTaskService deletedTaskService = new DeletedTaskService(getContext());

        List<DeletedTask> deletedTasks = deletedTaskService.retrieveAll().getQueryResult();
        Task task;
        for (DeletedTask deletedTask : deletedTasks) {
            task = new Task();
            task.setId(deletedTask.getTaskId());
            task.setLocationId(deletedTask.getLocationId());
            delete(task);
        }
        deletedTaskService.deleteAll();
    }

    /**
     * Retorna true quando a execução da tarefa selecionada é a mais prioritária.
     */
    public boolean isSelectedTaskTheMostPriority(List<Task> mostPriorityTasks, Task selectedTask) {
        // The activity-type comparison applies only when the feature toggle and the
        // show-activity-type parameter are both on, the same condition
        // isValidatePriorityByActivityType uses when validatePriority builds the candidate list.
        boolean isTheMostPriority;

        FeatureToggle featureToggle = featureToggleService.getFeatureToggle();
        SystemParameters systemParameters = systemParametersService.getSystemParameters();
        boolean validatePriority = featureToggle.isEnableBlockTaskExecutionByActivityType() &&
                systemParameters.isShowActivityType();

        if (validatePriority) {
            isTheMostPriority = isSelectedTaskTheMostPriorityByActivityType(mostPriorityTasks, selectedTask);
        } else {
            isTheMostPriority = isSelectedTaskTheMostPriorityByNormalMode(mostPriorityTasks, selectedTask);

        }
        return isTheMostPriority;
    }

    /**
     * Plain membership test by id; an empty list yields false.
     */
    private boolean isSelectedTaskTheMostPriorityByNormalMode(List<Task> mostPriorityTasks, Task currentTask) {
        boolean taskIsTheMostPriority = false;
        for (Task task : mostPriorityTasks) {
            if (task.getId() == currentTask.getId()) {
                taskIsTheMostPriority = true;
                break;
            }
        }
        return taskIsTheMostPriority;
    }

    /**
     * Requires both the id and the activity type id to match the same entry of the list.
     */
    private boolean isSelectedTaskTheMostPriorityByActivityType(List<Task> mostPriorityTasks, Task currentTask) {
        boolean taskBelongToListOfTasksWithHigherPriority = false;
        for (Task mostPriorityTask : mostPriorityTasks) {
            if (mostPriorityTask.getActivityTypeId() == currentTask.getActivityTypeId() &&
                    mostPriorityTask.getId() == currentTask.getId()) {
                taskBelongToListOfTasksWithHigherPriority = true;
                break;
            }
        }
        return taskBelongToListOfTasksWithHigherPriority;
    }

    /**
     * Keeps every task sharing the smallest priority value, since a lower number means higher
     * priority. The first element of the result always holds the current minimum. Example:
     * priorities 3, 1, 1, 2 give [3], then [1], then [1, 1], and 2 is ignored, so two tasks are
     * returned in input order.
     */
    public List<Task> getHighestPriorityTasks(List<Task> tasks) {
        List<Task> highestPriorityTasks = new ArrayList<>();

        for (Task task : tasks) {
            // Header rows are skipped only in list view (typeViewListTasks 0), so header-only
            // entries inserted by configureListHeaderByGroupingField do not compete for priority.
            if (isViewTasksAsList()&&task.isOnlyHeader()) {
                continue;
            }
            // A strictly smaller value starts a new best group.
            if (!highestPriorityTasks.isEmpty() && task.getPriority() < highestPriorityTasks.get(0).getPriority()) {
                highestPriorityTasks.clear();
            }

            // Equal values join the group; larger ones are dropped.
            if (highestPriorityTasks.isEmpty() ||
                    task.getPriority() <= highestPriorityTasks.get(0).getPriority()) {
                highestPriorityTasks.add(task);
            }
        }
        return highestPriorityTasks;
    }

    /**
     * Realiza a ordenação das tarefas em uma estrutura do MAP com a seguinte composição:
     * <p>
     * chave - ActivityTypeId
     * Valor - Tasks
     * <p>
     * Desta maneira é possivel validar quais tarefa deve ser executadas de acordo com o tipo de atividade.
     * <p>
     * Se existir tarefas com tipos de atividades diferente, todas poderão
     * ser executadas.
     * <p>
     * Se existir tarefas com o mesmo tipo de atividade e diferentes prioridades,
     * somente a que possuir maior prioridade valor menor do campo PRIORIDADE
     * poderá ser executada.
     * <p>
     * Se existir tarefas com o mesmo tipo de atividade e a mesma prioridade
     * todas tarefas poderá ser executadas.
     *
     * @param tasks {@link List<Task>} - Lista de tarefas que vai ser organizada em um MAP.
     * @return {@link List<Task>} - É retornado somente as tarefas com maior prioridade para cada tipo de atividade.
     */
    public List<Task> getHighestPriorityTasksByActivityType(List<Task> tasks) {

        // Groups tasks by activity type id in a LinkedHashMap, keeping for each type only the
        // tasks with the smallest priority value. Example: type A priority 2, type A priority 1,
        // type B priority 5: A maps to [p2]; p1 is smaller, so key A is removed and recreated as
        // [p1]; B maps to [p5]. The result is [A p1, B p5].
        List<Task> highestPriorityTasksByActivityTypeId = null;
        Map<Long, List<Task>> map = new LinkedHashMap<>();

        for (Task task : tasks) {
            if (isViewTasksAsList()&&task.isOnlyHeader()) {
                continue;
            }
            //Na primeira condição verifica se existe o mapeamento para os tipos de atividades das tarefas.
            //Já na segunda condição é verificado se as prioridades das tarefas são iguais ou diferentes.
            if (!map.isEmpty() && map.get(task.getActivityTypeId()) != null &&
                    task.getActivityTypeId() == map.get(task.getActivityTypeId()).iterator().next().getActivityTypeId() &&
                    task.getPriority() < map.get(task.getActivityTypeId()).iterator().next().getPriority()) {

                //Nesse caso, todas as tarefas de um determinado tipo de atividade possuem a mesma prioridade
                //menor do que o valor atual da tarefa que está sendo avaliada no momento.
                map.get(task.getActivityTypeId()).remove(task);
                // Removing the key sends the next block into its else branch, which starts a fresh
                // list for this type holding the current task. Because the map keeps insertion
                // order, the recreated key moves to the end of the iteration order.
                map.remove(task.getActivityTypeId());
            }

            // A task whose priority value is larger than its type's stored group is neither added
            // nor allowed to start a new group, so it is dropped.
            if (!map.isEmpty() && map.get(task.getActivityTypeId()) != null) {
                //Esse caso todas as tarefas possuem o mesmo tipo de atividade e a mesma prioridade.
                //ou todas as tarefas possuem o mesmo tipo de atividade com uma prioridade menor do que a tarefa
                //que está sendo analisada no momento.

                if (map.get(task.getActivityTypeId()) != null &&
                        task.getActivityTypeId() == map.get(task.getActivityTypeId()).iterator().next().getActivityTypeId() &&
                        task.getPriority() <= map.get(task.getActivityTypeId()).iterator().next().getPriority()) {

                    // Equal priority: the task joins the list already stored for its type, the
                    // same list object the map holds.
                    highestPriorityTasksByActivityTypeId = map.get(task.getActivityTypeId());
                    highestPriorityTasksByActivityTypeId.add(task);
                    map.put(task.getActivityTypeId(), highestPriorityTasksByActivityTypeId);
                }
            } else {
                //Quando não existe nenhuma tarefa só com um determinado tipo de atividade, a chave e valor são
                //adicionadas na estrutura de dados do mapa.
                highestPriorityTasksByActivityTypeId = new ArrayList<>();
                highestPriorityTasksByActivityTypeId.add(task);
                map.put(task.getActivityTypeId(), highestPriorityTasksByActivityTypeId);
            }
        }

        //Após realizar a análise das tarefas através da estrutura do MAP, as tarefas que foram filtradas mediante suas
        //prioridades e tipos de atividade devem ser armazenadas em uma lista de tarefas.
        Iterator<List<Task>> iterator = map.values().iterator();

        // Flattens the per-type lists in the map's insertion order.
        return createListToMapOfHighestPriorityByActivityType(iterator);
    }

    private List<Task> createListToMapOfHighestPriorityByActivityType(Iterator<List<Task>> iterator) {

        List<Task> listFromMap = new ArrayList<>();

        while (iterator.hasNext()) {
            listFromMap.addAll(iterator.next());
        }
        return listFromMap;
    }

    /**
     * Completes a task. When the task asks to be recreated, a copy with a new local id is created
     * first, and a failed recreation stops the deletion. After a successful delete the task is
     * recorded as deleted and an end historical is queued with the current activity historical's
     * id and background flag, or 0 and false when none is active.
     */
    public DataResult<Task> finishTask(Task task, TaskExecutionManager taskExecutionManager) {
        DataResult<Task> result = new DataResult<>(true, "", null);

        if (task.mustRecreateTaskAfterFinish()) {
            result = recreateTask(task);
        }
        if (result.isOk()) {
            result = delete(task);
        }

        if (result.isOk()) {
            createDeletedTask(task);

            ActivityHistorical activityHistorical = taskExecutionManager.getCurrentActivityHistorical();

            long activityHistoricalId = activityHistorical == null ? 0 : activityHistorical.getId();
            boolean backgroundExecution = activityHistorical == null ? false : activityHistorical.isBackgroundExecution();

            new TaskExecutionHistoricalReadyToBeSentService(getContext())
                    .createExecutionEndHistorical(task.getId(), activityHistoricalId, backgroundExecution);
        }
        // Sent even when recreation or deletion failed, so listeners cannot assume the task is
        // gone.
        broadcastTaskFinishedEvent(task);
        return result;
    }

    /**
     * Keeps the finished task's id and location id so deleteAlreadyFinalizedTasks can repeat the
     * deletion later.
     */
    private void createDeletedTask(Task task) {
        DeletedTask deletedTask = new DeletedTask();
        deletedTask.setTaskId(task.getId());
        deletedTask.setLocationId(task.getLocationId());

        DeletedTaskService deletedTaskService = new DeletedTaskService(getContext());
        deletedTaskService.create(deletedTask);
    }

    /**
     * Emptying the map makes getTasksToShowOnActivityTasks reload on its next call.
     */
    public void clearTasksToShowOnActivityTasks() {
        tasksOnMemory.clear();
    }

    private void broadcastTaskFinishedEvent(Task task) {
        // Local broadcast, delivered only to receivers in this process registered with
        // LocalBroadcastManager; the task id travels as an extra.
        Intent intent = new Intent("com.cyvavik.umovandroid.model.Task.TaskFinishedBroadcastNotificationAction");
        intent.putExtra("com.cyvavik.umovandroid.model.Task.FinishBroadcastNotificationTaskIdExtra", task.getId());
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
    }

    public ValidationResult validateTaskBeforeExecution(Task task) {
        // Validates against every stored task, loaded through retrieveAll.
        return validateTaskBeforeExecution(task, retrieveAll().getQueryResult());
    }

    public ValidationResult validateTaskBeforeExecution(Task task, List<Task> tasks) {
        // Priority is checked first; the date-time window is checked against the current clock
        // only when priority passes, so the first failure is the one returned.
        ValidationResult validationResult = validatePriority(task, tasks);
        if (validationResult.getStatus()) {
            validationResult = validateDateTimeToStartExecution(task, new Date());
        }
        return validationResult;
    }

    /**
     * Passes unless system parameters require execution by priority. In that case the candidate
     * list comes from the per-activity-type rule or the global rule, and a task outside it fails
     * with a message naming the single blocking task, a generic message when several block it, or
     * no message when the candidate list is empty.
     */
    protected ValidationResult validatePriority(Task task, List<Task> tasks) {

        ValidationResult validationResult = new ValidationResult(true);
        SystemParameters systemParameters = getServiceProvider().getService(SystemParametersService.class).getSystemParameters();

        if (systemParameters.isMustExecuteTaskByPriority()) {
            List<Task> highestPriorityTasks;

            if (isValidatePriorityByActivityType()) {
                highestPriorityTasks = getHighestPriorityTasksByActivityType(tasks);
            } else {
                highestPriorityTasks = getHighestPriorityTasks(tasks);
            }

            if (!isSelectedTaskTheMostPriority(highestPriorityTasks, task)) {
                if (highestPriorityTasks.size() == 1) {
                    Task highestPriorityTask = highestPriorityTasks.get(0);
                    validationResult = new ValidationResult(false, LanguageService.getValue(getContext(),
                            "task.priorityInformation", highestPriorityTask.getDescription()));

                } else if (highestPriorityTasks.size() > 1) {
                    validationResult = new ValidationResult(false,
                            LanguageService.getValue(getContext(), "task.priorityInformation.moreTasks"));
                } else {
                    validationResult = new ValidationResult(false);
                }
            }
        }
        return validationResult;
    }

    public ValidationResult validateDateTimeToStartExecution(Task task, Date startDate) {
        ValidationResult validationResult = new ValidationResult(true);

        // The window applies only to tasks that require date validation and have not started yet,
        // so a task with executed activities or incomplete historicals can continue outside its
        // window.
        if (task.getValidateDateTime() && isTaskStartingNow(task)) {
            DateFormatter dateFormatter = new DateFormatter();
            // The before and after tolerances shape the window. Example: task time 10:00 with
            // tolerances 15 and 30 gives 09:45 to 10:30; a start at 09:40 fails with the too-early
            // message, 10:31 with the too-late message, and both bounds themselves are accepted.
            Date dateOfTask = dateFormatter.convertStringInternalFormatToDateAndTime(task.getDateAndTime());

            Date minDate = getMinDate(task.getMinutesOfToleranceBeforeDateTime(), dateOfTask);
            Date maxDate = getMaxDate(task.getMinutesOfToleranceAfterDateTime(), dateOfTask);

            if (startDate.before(minDate)) {
                validationResult = new ValidationResult(false,
                        getContext().getString(R.string.task_current_date_is_smaller_than_task_date));

            } else if (startDate.after(maxDate)) {
                validationResult = new ValidationResult(false,
                        getContext().getString(R.string.task_current_date_is_greater_than_task_date));
            }
        }
        return validationResult;
    }

    /**
     * An empty tolerance widens the lower bound to the start of the task's day; otherwise the
     * string is parsed as minutes. The string must not be null, since isEmpty is called on it.
     */
    public Date getMinDate(String minutes, Date dateOfTask) {
        Date minDate;

        if (minutes.isEmpty()) {
            minDate = getMinDateWithMinTime(dateOfTask);
        } else {
            minDate = subtractMinutesFromDate(minutes, dateOfTask);
        }

        return minDate;
    }

    /**
     * An empty tolerance pushes the upper bound to the end of the task's day; otherwise the parsed
     * minutes are added to the task time.
     */
    public Date getMaxDate(String minutes, Date dateOfTask) {
        Date maxDate;

        if (minutes.isEmpty()) {
            maxDate = getMaxDateWithMaxTime(dateOfTask);
        } else {
            maxDate = addMinutesToDate(minutes, dateOfTask);
        }

        return maxDate;
    }

    private Date getMinDateWithMinTime(Date date) {

        // Yields 00:01:00.000 on the same calendar day in the default time zone, so a start at
        // 00:00:30 falls before the bound.
        Calendar today = Calendar.getInstance();
        today.setTime(date);

        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 1);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);

        return today.getTime();
    }

    private Date getMaxDateWithMaxTime(Date date) {

        // Yields 23:59:00.000 on the same day; seconds are zeroed, so a start at 23:59:30 falls
        // after the bound.
        Calendar today = Calendar.getInstance();
        today.setTime(date);

        today.set(Calendar.HOUR_OF_DAY, 23);//Hora.
        today.set(Calendar.MINUTE, 59); //Minutos.
        today.set(Calendar.SECOND, 0);  //Segundos.
        today.set(Calendar.MILLISECOND, 0); //Milisegundos.

        return today.getTime();
    }

    /**
     * Example: tolerance "15" subtracts 900000 ms from the task time.
     */
    private Date subtractMinutesFromDate(String minutesOfToleranceBeforeDateTime, Date date) {
        long currentDateTimeInMillis = date.getTime();
        long minutesOfToleranceBeforeDateTimeInMillis = convertMinutesToMilliseconds(minutesOfToleranceBeforeDateTime);

        return new Date(currentDateTimeInMillis - minutesOfToleranceBeforeDateTimeInMillis);
    }

    /**
     * Example: tolerance "30" adds 1800000 ms to the task time.
     */
    private Date addMinutesToDate(String minutes, Date date) {
        long currentDateTimeInMillis = date.getTime();
        long minutesOfToleranceBeforeDateTimeInMillis = convertMinutesToMilliseconds(minutes);

        return new Date(currentDateTimeInMillis + minutesOfToleranceBeforeDateTimeInMillis);
    }

    /**
     * Any string that does not parse as a long, such as "abc" or "1.5", counts as 0 minutes,
     * collapsing that side of the window onto the task time. The product is computed in long
     * arithmetic because minutesInLong is a long: 15 gives 900000.
     */
    private long convertMinutesToMilliseconds(String minutes) {
        long minutesInLong;
        try {
            minutesInLong = Long.parseLong(minutes);
        } catch (Exception ex) {
            minutesInLong = 0L;
        }
        long minutesInMilis = 60000 * minutesInLong;
        return minutesInMilis;
    }

    /**
     * Builds an unsaved task with an empty location attached, so code reading getLocation gets an
     * object rather than null.
     */
    public Task createFakeTaskWithFakeLocation() {
        Task fakeTask = new Task();
        Location fakeLocation = new Location();
        fakeTask.setLocation(fakeLocation);

        return fakeTask;
    }

    public HashSet<Long> retrieveAllIds() {
        return taskDao.retrieveAllIds("id");
    }

    /**
     * Loads the task and attaches the first location matching its location id. The task is
     * returned without a location when none matches, and null is returned when the task itself is
     * missing.
     */
    public Task retrieveTaskWithLocal(long taskId) {
        LocationService locationService = getServiceProvider().getService(LocationService.class);

        Task task = retrieveById(taskId);
        if (task != null) {
            DataResult<Location> dataResultLocation = locationService.retrieveByCentralId(task.getLocationId());
            if (dataResultLocation.getQueryResult().size() > 0) {
                task.setLocation(dataResultLocation.getQueryResult().get(0));
            }
        }
        return task;
    }

    /**
     * Retorna as tarefas sem tipo de atividade.
     */
    public List<Task> getListTaskWithoutActivityType() {

        // Lists tasks without an activity type using the parameters' ordination mode, list limit
        // and ascending or descending direction.
        SystemParameters systemParameters = getServiceProvider().getService(SystemParametersService.class).getSystemParameters();

        return taskDao.retrieveTasksWithoutActivityType(
                systemParameters.getOrdinationWayTask(),
                systemParameters.getLimitListTasks(),
                getOrderByTypeAscOrDscFromRetrieveTasks()).getQueryResult();
    }

    public DataResult<Task> getTasksForLocation(Location location) {
        return taskDao.getTasksForLocation(location.getCentralId());
    }

    public boolean hasTasksOnActivityType(long activityTypeCentralId) {
        return taskDao.hasTasksOnActivityType(activityTypeCentralId);
    }

    /**
     * Retorna as tarefas agrupadas por tipo de atividade.
     * <p>
     * A ordem (crescente ou decrescente) segue os parâmetros do sistema.
     */
    protected List<Task> getListAllTasksWithGroupingByActivityType(int ordinationMode, int limit) {
        String rorderByTypeAscOrDsc = getOrderByTypeAscOrDscFromRetrieveTasks();
        return taskDao.retrieveAllTasksGroupedByActivityType(ordinationMode, limit, rorderByTypeAscOrDsc).getQueryResult();

    }

    /**
     * Retorna todas as tarefas para exibição sem realizar o agrupamento pelo tipo de atividade.
     * <p>
     * A ordem (crescente ou decrescente) segue os parâmetros do sistema.
     */
    protected List<Task> getListAllTasksWithoutGroupingByActivityType(int limit, int ordinationMode) {
        String orderByTypeAscOrDsc = getOrderByTypeAscOrDscFromRetrieveTasks();
        return taskDao.retrieveAllTasksWithoutGroupedByActivityType(
                ordinationMode,
                limit,
                orderByTypeAscOrDsc).getQueryResult();

    }

    /**
     * Retorna as tarefas filtradas por um determinado tipo de atividade.
     */
    protected List<Task> getListTasksForActivityTypeSelected(long activityTypeCentralId, int ordinationType, int maxNumberOfTasks) {
        String rorderByTypeAscOrDsc = getOrderByTypeAscOrDscFromRetrieveTasks();
        return taskDao.retrieveTasksFilteredByActivityType(
                activityTypeCentralId, ordinationType, maxNumberOfTasks, rorderByTypeAscOrDsc).getQueryResult();
    }

    /**
     * Retorna o valor ASC ou DSC dependendo valor da propriedade
     * {@link SystemParameters#isOrderByTasksForDesc()}
     * <p>
     * Esse valor será utilizado quando é necessário fazer uma busca no banco de dados.
     */
    protected String getOrderByTypeAscOrDscFromRetrieveTasks() {
        // Maps the descending flag to the keyword passed into DAO queries: true gives "DESC",
        // false gives "ASC".
        SystemParameters systemParameters = systemParametersService.getSystemParameters();

        boolean orderByIsDesc = systemParameters.isOrderByTasksForDesc();

        String orderType = orderByIsDesc ? "DESC" : "ASC";
        return orderType;
    }

    /**
     * Indica se a validação de prioridade deve considerar o tipo de atividade das tarefas.
     */
    private boolean isValidatePriorityByActivityType() {
        // Same condition as the one in isSelectedTaskTheMostPriority; both must agree so the
        // candidate list and the membership test follow the same rule.
        FeatureToggle featureToggle = featureToggleService.getFeatureToggle();
        SystemParameters systemParameters = systemParametersService.getSystemParameters();
        return featureToggle.isEnableBlockTaskExecutionByActivityType() && systemParameters.isShowActivityType();

    }

    /**
     * Exclui a tarefa e todos os seus históricos.
     *
     * @param task - {@link Task}
     * @return {@link DataResult<Task>}
     */
    public DataResult<Task> deleteTaskAndAllHistoricalsByTask(Task task, boolean isBackgroundExecution) {
        // Historicals and their children are removed first, while the task row still exists, and
        // the task is deleted afterwards through delete.
        new ActivityHistoricalService(getContext()).deleteHistoricalsAndChildrenByTask(task, isBackgroundExecution);
        return delete(task);
    }

    /**
     * Validação se a tarefa está disponivel para execução.
     */
    private ValidationResult validateTaskIsStillAvailable(Task task) {
        ValidationResult validationResult = new ValidationResult(true);

        // Fake tasks are never reported as unavailable; any other task must still exist in the
        // local database, and the failure message embeds its description.
        if (!isFakeTask(task) && !taskStillExists(task)) {
            validationResult = new ValidationResult(false,
                    LanguageService.getValue(getContext(), "messages.activityOrTaskNotAvailableAnymore", task.getDescription()));
        }
        return validationResult;
    }

    /**
     * A tarefa é considerada existente se for fake ou se ainda existir na base local.
     */
    public boolean taskStillExists(Task task) {
        // Fake means id 0 (see isFakeTask); such a task is never looked up in the DAO.
        return isFakeTask(task) || taskDao.isThereTaskWithId(task.getId());
    }

    /**
     * Retorna <code>true</code> quando a tarefa não possui atividades executadas relacionadas
     * e nem históricos incompletos.
     */
    private boolean isTaskStartingNow(Task task) {
        // A task counts as starting now when none of its related activities has been executed and
        // it has no incomplete activity historicals. This decides whether the date window applies
        // and whether a begin historical can be dropped.
        ActivityHistoricalService activityHistoricalService = new ActivityHistoricalService(getContext());

        boolean thereAreExecutedActivitiesIdsFromTaskActivityTaskRelationship = thereAreExecutedActivitiesIdsFromTaskActivityTaskRelationship(task);

        boolean thereAreIncompletedHistoricals = activityHistoricalService.thereAreIncompletedHistoricals(task);

        return !thereAreExecutedActivitiesIdsFromTaskActivityTaskRelationship && !thereAreIncompletedHistoricals;
    }

    /**
     * Local ids are negative: the greatest id seen is incremented and negated. Example: greatest
     * id 41 yields -42; once the task is created, afterCreate stores 42, so the next call yields
     * -43. Nothing is persisted here, so two calls without a create in between return the same id.
     */
    public long generateNextTaskId() {
        SystemParametersService systemParametersService = new SystemParametersService(getContext());
        SystemParameters systemParameters = systemParametersService.getSystemParameters();

        long currentId = systemParameters.getGreatestTaskId();
        currentId++;
        return currentId * -1;
    }

    /**
     * Clones the task under a new local id with execution state reset and the scheduled time set
     * to now, recomputes description and ordination without saving, moves the activity
     * relationships from the original to the clone, and creates it. On success a duplicated-task
     * historical links the clone to the original id. Any exception is reported to Crashlytics and
     * returned as a failed result.
     */
    public DataResult<Task> recreateTask(Task taskBeforeExecution) {
        DataResult<Task> dataResult;

        try {
            Task clonedTask = taskBeforeExecution.clone();
            clonedTask.setId(generateNextTaskId());
            clonedTask.setUsingInternalId(true);

            clonedTask.setHasBeginExecutionHistorical(false);

            //Preenche a data e horário previsto da tarefa recriada com o momento atual.
            DateFormatter dateFormatter = new DateFormatter();
            String dateAndTime = dateFormatter.convertDateAndTimeToStringInternalFormat(new Date());
            clonedTask.setDateAndTime(dateAndTime);
            clonedTask.setHasMandatoryActivity(false);
            clonedTask.setStartDateAndTime("");

            // Runs after the new date is set because ordination mode 4 builds its key from the
            // task date; false skips saving since create follows.
            updateTaskDescriptionAndOrdination(clonedTask, false);
            // Relationships move before create; the original task is deleted afterwards by
            // finishTask.
            getServiceProvider().getService(TaskActivityTaskRelationshipService.class).transferRelationshipsToRecreatedTask(taskBeforeExecution, clonedTask);
            dataResult = create(clonedTask);

            if (dataResult.isOk()) {
                DuplicatedTaskHistoricalService duplicatedTaskHistoricalService = new DuplicatedTaskHistoricalService(getContext());

                DataResult result = duplicatedTaskHistoricalService.createDuplicatedTaskHistorical(clonedTask, taskBeforeExecution.getId());
                if (!result.isOk()) {
                    dataResult = new DataResult<>(false, result.getMessage(), null);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
            dataResult = new DataResult<>(false, e.toString(), null);
        }
        return dataResult;
    }

    /**
     * Verifica se alguma atividade executada está relacionada com a tarefa
     */
    private boolean thereAreExecutedActivitiesIdsFromTaskActivityTaskRelationship(Task task) {
        return taskActivityTaskRelationshipService.retrieveExecutedActivitiesIdsRelatedToTask(task).size() > 0;
    }

    /**
     * Remove o histórico de início de execução da tarefa quando ela possui esse histórico
     * mas ainda está iniciando agora.
     */
    public void removeExecutionBeginHistoricalFromTaskIfNeeded(Task task) {
        // Drops the begin-execution historical when a task is flagged as started but nothing has
        // been executed and no incomplete historical exists, and clears the flag so onTaskStarted
        // can write a new one later.
        TaskExecutionHistoricalService taskExecutionHistoricalService = new TaskExecutionHistoricalService(getContext());
        boolean taskIsIncompleted = task.hasBeginExecutionHistorical() && isTaskStartingNow(task);
        if (taskIsIncompleted) {
            //Remove o historico de início de execução
            taskExecutionHistoricalService.deleteBeginExecutionHistoricalByTaskId(task.getId());
            task.setHasBeginExecutionHistorical(false);
        }
    }

    public boolean mustExecuteFirstActivityAutomaticallyForTask(Task task) {
        // True only for exactly one related activity; zero or several return false.
        DataResult result = getServiceProvider().getService(TaskActivityTaskRelationshipService.class).retrieveByTaskId(task.getId());
        return result.getQueryResult().size() == 1;
    }

    public boolean isMustExecuteTaskAccelerated(Task task) {
        // True when the task declares an accelerated activity and that activity's id is still
        // among the task's non-finalized activities.
        List<Long> nonFinalizedActivitiesIds = getServiceProvider().getService(TaskActivityTaskRelationshipService.class).retrieveNonFinalizedActivitiesIdsRelatedToTask(task);
        boolean hasAcceleratedActivity = task.hasAcceleratedActivity();
        boolean acceleratedActivityNotFinalized = nonFinalizedActivitiesIds.contains(task.getAcceleratedActivityTaskId());
        return hasAcceleratedActivity && acceleratedActivityNotFinalized;
    }

    /**
     * Uses the task's attached location or loads the first one by location id, and returns null
     * when no location is found or it lacks latitude or longitude. The calculator's result is
     * multiplied by 1000 to give meters.
     */
    public Double getTaskDistanceToCoordinatesInMeters(Task task, double latitude, double longitude) {

        Location location = task.getLocation();
        if (location == null) {
            LocationService locationService = getServiceProvider().getService(LocationService.class);

            DataResult<Location> dataResultLocation = locationService.retrieveByCentralId(task.getLocationId());
            if (dataResultLocation.getQueryResult().size() > 0) {
                location = dataResultLocation.getQueryResult().get(0);
            }
        }

        Double distance = null;
        if (location != null) {
            Double taskLatitude = location.getLatitude();
            Double taskLongitude = location.getLongitude();
            if (taskLatitude != null && taskLongitude != null) {
                GeoCoordinateCalculator geoCoordinateCalculator = new GeoCoordinateCalculator();
                distance = geoCoordinateCalculator.calculateDistance(taskLatitude, taskLongitude, latitude, longitude, false);
            }
        }

        return distance != null ? Double.valueOf(distance * 1000) : distance;
    }

    /**
     * Rebuilds the cached display list under key 0. Mode 0 (activity types hidden) lists all tasks
     * ungrouped and then adds grouping headers; mode 1 lists all tasks grouped by activity type;
     * mode 2 lists only the given activity type. Grouping headers are added only when activity
     * types are hidden.
     */
    public void loadTasksFilteredByActivityTypeToBeDisplayed(ActivityType activityType) {
        clearTasksToShowOnActivityTasks();
        SystemParameters systemParameters = getServiceProvider().getService(SystemParametersService.class).getSystemParameters();

        boolean showActivityType = systemParameters.isShowActivityType();

        switch (getListTasksMode(activityType, showActivityType)) {
            case 0:
                listAllTasksWithoutGroupingByActivityType(systemParameters);
                break;
            case 1:
                tasksOnMemory.put(0, getListAllTasksWithGroupingByActivityType(
                        systemParameters.getOrdinationWayTask(),
                        systemParameters.getLimitListTasks()));
                break;
            case 2: {
                tasksOnMemory.put(0, getListTasksForActivityTypeSelected(
                        activityType.getId(),
                        systemParameters.getOrdinationWayTask(),
                        systemParameters.getLimitListTasks()));
                break;
            }
        }
        if (!systemParameters.isShowActivityType()) {
            configureListHeaderByGroupingField(tasksOnMemory.get(0));
        }
    }

    private void listAllTasksWithoutGroupingByActivityType(SystemParameters systemParameters) {
        // The helper takes limit before ordination mode, the reverse of the grouped query's
        // argument order.
        tasksOnMemory.put(0, getListAllTasksWithoutGroupingByActivityType(
                systemParameters.getLimitListTasks(),
                systemParameters.getOrdinationWayTask()));
    }

    /**
     * Example: activity types shown with one selected gives 2, shown with none selected gives 1,
     * hidden gives 0 whatever activityType is.
     */
    private int getListTasksMode(ActivityType activityType, boolean showActivityType) {
        if (showActivityType && activityType != null)
            return 2;
        else if (showActivityType)
            return 1;
        else
            return 0;
    }

    /**
     * Type 0 is treated as list view; any other value takes the non-list paths.
     */
    private boolean isViewTasksAsList() {
        SystemParameters systemParameters = systemParametersService.getSystemParameters();
        return systemParameters.getTypeViewListTasks() == 0;
    }

    /**
     * Marks the first task of each grouping value as a group start, comparing values
     * case-insensitively; later tasks with the same value, and tasks with an empty value, get a
     * null grouping field. With the material design toggle, or in list view, a header-only task is
     * inserted before the group's first task; otherwise that task itself is flagged as header. The
     * list is changed in place and must allow insertion.
     */
    protected void configureListHeaderByGroupingField(List<Task> listTasks) {

        //Valores de agrupamento já encontrados.
        List<String> groupingFieldValueSet = new ArrayList<>();
        SystemParameters systemParameters = getServiceProvider().getService(SystemParametersService.class).getSystemParameters();
        FeatureToggle featureToggle = new FeatureToggleService().getFeatureToggle();
        for (int i = 0; i < listTasks.size(); i++) {

            // Null values are left as they are and start no group.
            if (listTasks.get(i).getGroupingField() == null) {
                continue;
            }

            if (TextUtils.isEmpty(listTasks.get(i).getGroupingField())) {
                listTasks.get(i).setGroupingField(null);
                continue;
            } else if (groupingFieldValueSet.contains(listTasks.get(i).getGroupingField().toUpperCase())) {
                listTasks.get(i).setGroupingField(null);
                continue;
            } else {
                // Values are stored upper-cased, so "North" and "NORTH" share one header.
                groupingFieldValueSet.add(listTasks.get(i).getGroupingField().toUpperCase());
            }

            if (!groupingFieldValueSet.isEmpty()) {
                if (featureToggle.isEnableMaterialDesignInterface()) {
                    // Insertion shifts the current task to i+1; the extra i++ plus the loop's
                    // increment step past both the header and the task just handled. Example: [a,
                    // b] with distinct values becomes [header a, a, header b, b].
                    createAndAddTaskHeader(i, listTasks);
                    i++;
                    continue;
                }
                if (systemParameters.getTypeViewListTasks() != 0) {
                    listTasks.get(i).setOnlyHeader(true);
                } else {
                    createAndAddTaskHeader(i, listTasks);
                    i++;
                }
            }
        }
    }

    /**
     * The header copies the grouping value of the task at i and is inserted at i, pushing that
     * task one place down.
     */
    private void createAndAddTaskHeader(int i, List<Task> listTasks) {
        Task taskHeader = new Task();
        taskHeader.setOnlyHeader(true);
        taskHeader.setGroupingField(listTasks.get(i).getGroupingField());
        listTasks.add(i, taskHeader);
    }


    /**
     * A task with id 0 counts as fake; clearInvalidIncompletedData uses the task's own isFake
     * instead of this test.
     */
    public boolean isFakeTask(Task task) {
        return task.getId() == 0;
    }

    public synchronized List<Task> getTasksToShowOnActivityTasks(ActivityType activityType) {
        // Reloads when the cache is empty, or on every call when the alternative-interface feature
        // toggle is on; otherwise returns the cached key-0 list itself, which callers such as
        // removeTaskFromMemory change in place.
        if (tasksOnMemory.isEmpty() || new FeatureToggleService().getFeatureToggle().isEnableLaRepublicaInterface()) {
            loadTasksFilteredByActivityTypeToBeDisplayed(activityType);
        }
        return tasksOnMemory.get(0);
    }

    /**
     * Looks up the custom field holding the execution radius, on the location or on the task
     * depending on the feature toggle; without such a field a successful DataResult with null
     * message and data is returned.
     */
    public DataResult<Task> retrieveTasksWithExecutionRadiusRelatedToSomeActivity(List<ActivityTask> activitiesToCheckRadius) {
        FeatureToggle featureToggle = new FeatureToggleService(getContext()).getFeatureToggle();
        CustomField taskExecutionRadiusCustomField = loadExecutionRadiusCustomField(featureToggle);
        return taskExecutionRadiusCustomField != null
                ? taskDao.retrieveTasksThatExecuteBasedOnExecutionRadius(taskExecutionRadiusCustomField, activitiesToCheckRadius, featureToggle.isGetExecutionRadiusFieldsFromLocation())
                : new DataResult<>(true, null, null);
    }

    private CustomField loadExecutionRadiusCustomField(FeatureToggle featureToggle) {
        CustomFieldService customFieldService = getServiceProvider().getService(CustomFieldService.class);
        CustomFieldEntityType customFieldEntityType = featureToggle.isGetExecutionRadiusFieldsFromLocation() ? CustomFieldEntityType.LOCATION :
                CustomFieldEntityType.TASK;

        return customFieldService.retrieveStructuralCustomField(customFieldEntityType, CustomFieldStructuralFunctionType.EXECUTION_RADIUS);
    }

    /**
     * Derives the display description and the sort key from the exhibition and ordination modes.
     * Description: 1 location description, 2 formatted address or location description when the
     * address is empty, 3 observation or location description when it is blank, 4 localized date
     * and time plus location description. Ordination: 1 and 2 as for the description, 4 a
     * date-time-priority key. Other modes leave the field unchanged; saveTask true persists
     * through update.
     */
    public boolean updateTaskDescriptionAndOrdination(Task task, boolean saveTask) {
        Location taskLocation = task.getLocation();
        SystemParameters systemParameters = new SystemParametersService(getContext()).getSystemParameters();

        String description = null;
        String ordination = null;
        // Requires the task to carry a location, since its address is read before any mode is
        // checked.
        String locationAddress = taskLocation.getFormattedAddress();

        switch (systemParameters.getExhibitionWayTask()) {
            case 2:
                if (locationAddress.length() > 0)
                    description = locationAddress;
                else
                    description = taskLocation.getDescription();
                break;
            case 1:
                description = taskLocation.getDescription();
                break;
            case 3:
                // Blankness is tested on the trimmed text, but the untrimmed observation is
                // stored.
                String taskNote = task.getObservation().trim();
                if (taskNote.length() > 0)
                    description = task.getObservation();
                else
                    description = taskLocation.getDescription();
                break;
            case 4:
                DateFormatter dateFormatter = new DateFormatter();
                String startDateAndTime = dateFormatter.convertStringInternalFormatToStringLocalizedFormat(task.getDateAndTime());
                description = startDateAndTime + " " + taskLocation.getDescription();
                break;
        }

        switch (systemParameters.getOrdinationWayTask()) {
            case 2:
                if (locationAddress.length() > 0)
                    ordination = locationAddress;
                else
                    ordination = taskLocation.getDescription();
                break;
            case 1:
                ordination = taskLocation.getDescription();
                break;
            case 4:
                ordination = createOrderByAttributeByDateTimeAndPriority(task);
                break;
        }

        if (description != null) {
            task.setDescription(description);
        }

        if (ordination != null) {
            task.setOrdination(ordination);
        }

        if (saveTask) {
            return update(task).isOk();
        } else {
            return true;
        }

    }

    /**
     * Builds a fixed-width key yyyyMMdd HH:mm followed by the priority padded to 18 digits, so
     * comparing keys as text orders tasks by date, then time, then priority. Example: hour 9 and
     * minute 5 give 09:05, and priority 7 becomes seventeen zeros followed by 7.
     */
    private String createOrderByAttributeByDateTimeAndPriority(Task task) {

        StringBuffer buffer = new StringBuffer();
        DateFormatter dateFormatter = new DateFormatter();

        Date date = dateFormatter.convertStringInternalFormatToDateAndTime(task.getDateAndTime());

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        //format data:
        buffer.append(formatString("0000", String.valueOf(calendar.get(Calendar.YEAR))));
        // Calendar months start at 0, hence the +1.
        buffer.append(formatString("00", String.valueOf(calendar.get(Calendar.MONTH) + 1)));
        buffer.append(formatString("00", String.valueOf(calendar.get(Calendar.DAY_OF_MONTH))));

        buffer.append(" ");

        //format time:
        buffer.append(formatString("00", String.valueOf(calendar.get(Calendar.HOUR_OF_DAY))));
        buffer.append(':');
        buffer.append(formatString("00", String.valueOf(calendar.get(Calendar.MINUTE))));

        buffer.append(" ");
        //format priority:
        buffer.append(formatString("000000000000000000", String.valueOf(task.getPriority())));


        return buffer.toString();
    }

    /**
     * Left-pads value with the leading characters of mask. Example: mask "00" and value "5" give
     * "05". The value must not be longer than the mask, or substring gets a negative end index and
     * throws.
     */
    private String formatString(String mask, String value) {
        return mask.substring(0, mask.length() - value.length()) + value;
    }

    /**
     * For a real task, deletes historicals of activities no longer related to it and, when the
     * stored incomplete execution belongs to this task but its activity is not among the task's
     * non-finalized activities, clears that incomplete state. A failed historical cleanup returns
     * early with its message and skips the incomplete-state check.
     */
    public DataResult<Task> clearInvalidIncompletedData(Task task) {
        if (!task.isFake()) {
            ExecutionStateService executionStateService = new ExecutionStateService(getContext());
            ExecutionState executionState = executionStateService.getExecutionState();
            ActivityHistoricalService activityHistoricalService = new ActivityHistoricalService(getContext());

            //Delete historicals of invalid activities
            DataResult result = activityHistoricalService.deleteHistoricalsAndChildrenOfActivitiesNotRelated(task);
            if (!result.isOk()) {
                return new DataResult<>(false, result.getMessage(), null);
            }

            //Clear incompleted activity if it is not related to task anymore
            if (executionState.getIncompleteItemTaskId() == task.getId()) {
                // Ids of activities still open on the task; the stored incomplete activity is kept
                // only when found here.
                List<Long> incompleteActivitiesIdsForTask = getServiceProvider().getService(TaskActivityTaskRelationshipService.class).retrieveNonFinalizedActivitiesIdsRelatedToTask(task);

                boolean actitivyStillRelatedWithThisTask = false;
                for (Long activityId : incompleteActivitiesIdsForTask) {
                    if (executionState.getIncompleteItemActivityId() == activityId) {
                        actitivyStillRelatedWithThisTask = true;
                        break;
                    }
                }

                if (!actitivyStillRelatedWithThisTask) {
                    executionStateService.clearIncompleteActivityInformation();
                }
            }
        }
        return new DataResult<>(true, "", null);
    }

    public void prepareDataForShowTasks(ActivityType selectedActivityType) {
        // Fills the display cache for the selected activity type.
        loadTasksFilteredByActivityTypeToBeDisplayed(selectedActivityType);
    }

    /**
     * Computes the list shown when the task screen has no tabs and stores it, with all suspended
     * activities and tasks, in TaskExecutionManager. With activity types shown, the list is loaded
     * only when the grouping-without-tabs check allows it; otherwise null is stored.
     */
    public void loadTasksToShowOnTasksScreenWhenHasNoTabs(FeatureToggle featureToggle) {
        UMovUtils uMovUtils = new UMovUtils(getContext());
        SystemParametersService systemParametersService = new SystemParametersService(getContext());
        SystemParameters systemParameters = systemParametersService.getSystemParameters();
        SuspendedActivityAndTaskService suspendedActivityAndTaskService = new SuspendedActivityAndTaskService(getContext());

        List<Task> tasksWhenHasNoTabs = null;
        if (systemParameters.isShowActivityType()) {
            if (uMovUtils.showActivityTypeGroupingWithoutTabs(featureToggle, systemParameters)) {
                tasksWhenHasNoTabs = loadTasks(null, systemParameters.getLimitListTasks());
            }
        } else {
            tasksWhenHasNoTabs = loadTasks(null, systemParameters.getLimitListTasks());
        }

        TaskExecutionManager.getInstance().setTasksWhenHasNoTabs(tasksWhenHasNoTabs);
        TaskExecutionManager.getInstance().setSuspendedActivityAndTasks(suspendedActivityAndTaskService.retrieveAll().getQueryResult());
    }

    /**
     * Mode 0 loads from the database with header configuration; any other mode reruns the search
     * text held by TaskExecutionManager, which ignores maxNumberOfTasks and uses the system limit
     * instead.
     */
    public List<Task> loadTasks(ActivityType activityType, int maxNumberOfTasks) {
        int modeShowTasks = TaskExecutionManager.getModeShowTasks();
        List<Task> tasksWhenHasNoTabs;
        if (modeShowTasks == 0) {
            tasksWhenHasNoTabs = getTasksForMaterialDesignInterface(activityType, maxNumberOfTasks);
        } else {
            tasksWhenHasNoTabs = searchTasks(TaskExecutionManager.getValueToFindOnTasksSearch(), activityType);
        }
        return tasksWhenHasNoTabs;
    }

    /**
     * Headers are configured only when no activity type is selected. Both paths then flag tasks
     * where some related activity has already been executed.
     */
    public List<Task> getTasksForMaterialDesignInterface(ActivityType selectedActivityType, int maxNumberOfTasks) {
        List<Task> tasks;
        SystemParameters systemParameters = systemParametersService.getSystemParameters();

        if (selectedActivityType == null) {
            //Sem tipo de atividade selecionado
            tasks = getListAllTasksWithoutGroupingByActivityType(maxNumberOfTasks, systemParameters.getOrdinationWayTask());
            configureListHeaderByGroupingField(tasks);
        } else {
            //Com tipo de atividade selecionado
            tasks = getListTasksForActivityTypeSelected(selectedActivityType.getId(), systemParameters.getOrdinationWayTask(), maxNumberOfTasks);
        }

        //Ao carregar as tarefas, verifica se alguma atividade relacionada a alguma tarefa já foi executada
        TaskActivityTaskRelationshipService taskActivityTaskRelationshipService = new TaskActivityTaskRelationshipService(getContext());
        taskActivityTaskRelationshipService.setSomeActivityTaskAsExecutedOnTask(tasks, null);

        return tasks;
    }

    /**
     * Searches only the fields the user selected, limited and ordered by system parameters, then
     * flags tasks that have an executed activity.
     */
    public List<Task> searchTasks(String valueToSearch, ActivityType selectedActivityType) {
        int maxNumberOfTasks = 0;
        List<Task> tasks;
        SystemParameters systemParameters;

        SystemParametersService systemParametersService = new SystemParametersService(getContext());
        systemParameters = systemParametersService.getSystemParameters();
        maxNumberOfTasks = systemParameters.getLimitListTasks();
        SearchTaskAndLocationFieldsService searchTaskAndLocationFieldsService = new SearchTaskAndLocationFieldsService(getContext());
        List<SearchTaskAndLocationField> selectedFields = searchTaskAndLocationFieldsService.getSelectedFields();
        tasks = taskDao.searchTasks(valueToSearch, selectedFields, selectedActivityType, maxNumberOfTasks, systemParameters.getOrdinationWayTask(), getOrderByTypeAscOrDscFromRetrieveTasks()).getQueryResult();
        //Ao carregar as tarefas, verifica se alguma atividade relacionada a alguma tarefa já foi executada
        TaskActivityTaskRelationshipService taskActivityTaskRelationshipService = new TaskActivityTaskRelationshipService(getContext());
        taskActivityTaskRelationshipService.setSomeActivityTaskAsExecutedOnTask(tasks, null);
        return tasks;
    }

    public void setTaskAndTaskTypeOnTaskExecutionManager(Task task) {
        // The task type is looked up by the task's type id and stored alongside the task on the
        // manager.
        TaskType taskType = new TaskTypeService(getContext()).retrieveTaskTypeById(task.getTaskTypeId());
        TaskExecutionManager.getInstance().setCurrentTask(task);
        TaskExecutionManager.getInstance().setCurrentTaskType(taskType);
    }

    public void setTaskNotReadChatMessageStatus(String taskId, boolean hasNotReadMessage) {
        taskDao.setTaskNotReadChatMessageStatus(taskId, hasNotReadMessage);
    }

    /**
     * Removes the first cached entry with the same id, loading the cache first when it is empty.
     * The break matters: continuing a for-each over an ArrayList after removing from it throws
     * ConcurrentModificationException.
     */
    public void removeTaskFromMemory(Task removingTask, ActivityType activityType) {
        List<Task> tasksToShowOnActivityTasks = getTasksToShowOnActivityTasks(activityType);
        for (Task task : tasksToShowOnActivityTasks) {
            if (removingTask.getId() == task.getId()) {
                tasksToShowOnActivityTasks.remove(task);
                break;
            }
        }
    }

    public List<WebRouterSchedule> getWebRouterSchedules(SystemParameters systemParameters, ActivityType activityType) {
        return taskDao.getWebRouterSchedules(systemParameters, activityType);
    }

    /**
     * Marca as tarefas informadas como não roteadas por raio ou pela data atual.
     */
    public void markTasksAsNotRoutingByRadiusOrCurrentDate(List<Long> taskCentralIds) {
        // An empty list is skipped, since deleteCharAt on an empty builder would throw. Example:
        // ids 5 and 9 become "5,9," and then "5,9" once the trailing comma is removed.
        if (!taskCentralIds.isEmpty()) {
            StringBuilder stringBuilder = new StringBuilder();
            for (Long taskCentralId : taskCentralIds) {
                stringBuilder.append(taskCentralId);
                stringBuilder.append(",");
            }
            String nonRoutingTasks = stringBuilder.deleteCharAt(stringBuilder.toString().length() - 1).toString();
            taskDao.markTasksAsNotRoutingByRadiusOrCurrentDate(nonRoutingTasks);
        }
    }

    public void unmarkTaskWereRoutingByRadiusOrCurrentDate() {
        taskDao.unmarkTasksWereRoutingByRadiusOrCurrentDate();
    }

    public void onTaskStartedInBackground(Task task, ActivityTask activityTask) {
        onTaskStarted(task, activityTask, true);
    }

    public void onTaskStarted(Task task) {
        onTaskStarted(task, null, false);
    }

    /**
     * Writes the begin-execution historical at most once per task: fake tasks, tasks already
     * flagged and tasks with an executed related activity are skipped. A background start also
     * requires the activity to be available on the task. Sync mode 0 writes the historical
     * straight to the send queue; other modes keep it in the local store. The start time and flag
     * are then persisted with a targeted DAO update.
     */
    private void onTaskStarted(Task task, ActivityTask activityTask, boolean startedInBackground) {
        if (isFakeTask(task)) {
            return;
        }

        if (task.hasBeginExecutionHistorical()) {
            return;
        }

        if (thereAreExecutedActivitiesIdsFromTaskActivityTaskRelationship(task)) {
            return;
        }

        TaskActivityTaskRelationshipService taskActivityTaskRelationshipService = getServiceProvider().getService(TaskActivityTaskRelationshipService.class);
        TaskExecutionHistoricalService taskExecutionHistoricalService = getServiceProvider().getService(TaskExecutionHistoricalService.class);
        TaskExecutionHistoricalReadyToBeSentService taskExecutionHistoricalReadyToBeSentService = getServiceProvider().getService(TaskExecutionHistoricalReadyToBeSentService.class);
        // A null activity, as in a foreground start, needs no availability check.
        boolean activityIsValidToStartTaskExecution = activityTask == null || taskActivityTaskRelationshipService.isActivityAvailableToExecuteOnTask(activityTask, task);

        if (activityIsValidToStartTaskExecution) {
            TaskExecutionHistorical taskExecutionHistorical;
            SystemParametersService systemParametersService = getServiceProvider().getService(SystemParametersService.class);
            SystemParameters systemParameters = systemParametersService.getSystemParameters();
            boolean shouldSendHistoricalImediattely = systemParameters.getSyncModeTaskBeginHistorical() == 0;
            if (shouldSendHistoricalImediattely) {
                taskExecutionHistorical = taskExecutionHistoricalReadyToBeSentService.createExecutionBeginHistoricalToSendImediately(task.getId(), startedInBackground);
            } else {
                taskExecutionHistorical = taskExecutionHistoricalService.createExecutionBeginHistorical(task.getId(), startedInBackground);
            }

            task.setStartDateAndTime(taskExecutionHistorical.getDateAndTime());
            task.setHasBeginExecutionHistorical(true);
            taskDao.updateStartDateAndTimeAndHasExecutionHistoricalFlag(task);
        }
    }

    /**
     * Reads the execution radius and the leave radius from custom fields on the location or on the
     * task, as the feature toggle selects. When beleaveOutOfRadius is set and a leave radius
     * exists, that one is used. The task counts as inside when the chosen radius is at least
     * triggerRadius, and a missing radius yields false. Example: radius 100 with trigger 80 gives
     * true, with trigger 120 false.
     */
    public boolean isTaskInsideExecutionRadius(Task task, double triggerRadius, boolean beleaveOutOfRadius) {
        boolean isInsideRadius = false;

        CustomFieldValueService customFieldValueService = getServiceProvider().getService(CustomFieldValueService.class);

        Integer radius;
        Integer radiusCausedTrigger;
        Boolean useExecutionRadiusFromLocation = new FeatureToggleService(getContext()).getFeatureToggle().isGetExecutionRadiusFieldsFromLocation();
        if (useExecutionRadiusFromLocation) {
            radius = customFieldValueService.retrieveIntStructuralCustomFieldValue(CustomFieldEntityType.LOCATION, CustomFieldStructuralFunctionType.EXECUTION_RADIUS, task.getLocationId());
            radiusCausedTrigger = customFieldValueService.retrieveIntStructuralCustomFieldValue(CustomFieldEntityType.LOCATION, CustomFieldStructuralFunctionType.EXECUTION_RADIUS_LEAVE, task.getLocationId());
        } else {
            radius = customFieldValueService.retrieveIntStructuralCustomFieldValue(CustomFieldEntityType.TASK, CustomFieldStructuralFunctionType.EXECUTION_RADIUS, task.getId());
            radiusCausedTrigger = customFieldValueService.retrieveIntStructuralCustomFieldValue(CustomFieldEntityType.TASK, CustomFieldStructuralFunctionType.EXECUTION_RADIUS_LEAVE, task.getId());
        }

        Integer radiusValue = beleaveOutOfRadius && radiusCausedTrigger != null ? radiusCausedTrigger : radius;
        if (radiusValue != null) {
            isInsideRadius = radiusValue >= triggerRadius;
        }

        return isInsideRadius;
    }


    public DataResult<Task> retrieveTasksNotInListSentBySyncButKeepDuplicatedTasks(List<Long> idListFromCentral) {
        return taskDao.retrieveTasksNotInListSentBySyncButKeepDuplicatedTasks(idListFromCentral);
    }

    /**
     * Realiza a exclusão das tarefas que não constam na lista com identificadores das tarefas enviada pela central
     * durante a sincronização, mantendo as tarefas duplicadas.
     */
    public void deleteTasksNotInListSentBySyncButKeepDuplicatedTasks(List<Long> idListFromCentral, boolean isBackgroundExecution) {
        // Tasks absent from the central id list are removed with all their historicals, except
        // those the DAO keeps as duplicates. Incomplete-execution state pointing at a removed task
        // is cleared; a null execution state skips that step.
        DataResult<Task> dataResult = retrieveTasksNotInListSentBySyncButKeepDuplicatedTasks(idListFromCentral);
        List<Task> tasksToDelete = dataResult.getQueryResult();

        ExecutionStateService executionStateService = new ExecutionStateService(getContext());
        ExecutionState executionState = executionStateService.getExecutionState();

        for (Task task : tasksToDelete) {
            deleteTaskAndAllHistoricalsByTask(task, isBackgroundExecution);
            boolean isIncompletedTask = executionState != null && executionState.getIncompleteItemTaskId() == task.getId();
            if (isIncompletedTask) {
                executionStateService.clearIncompleteActivityInformation();
            }
        }
    }

    public String getFormattedExpectedStartDateAndEndDate(Task task) {
        return getFormattedExpectedStartDateAndEndDate(task, Locale.getDefault());
    }

    /**
     * Formats the expected period as start date and time, then " - " and the end time, adding the
     * end date only when it differs from the start date. Only the start is shown when the end is
     * missing, and nothing is shown without a start. Example: same day 08:00 to 10:00 gives D
     * 08:00 - 10:00, where D is the localized date.
     */
    public String getFormattedExpectedStartDateAndEndDate(Task task, Locale locale) {
        DateFormatter dateFormatter = new DateFormatter();

        Date dateAndTime = dateFormatter.convertStringInternalFormatToDateAndTime(task.getDateAndTime());
        Date expectedEndingDateAndTime = dateFormatter.convertStringInternalFormatToDateAndTime(task.getExpectedEndingDateAndTime());
        String formattedStartDate = dateFormatter.convertDateToStringLocalizedFormat(dateAndTime, locale);
        String formattedEndDate = dateFormatter.convertDateToStringLocalizedFormat(expectedEndingDateAndTime, locale);
        String formattedStartTime = dateFormatter.convertTimeToStringLocalizedFormat(dateAndTime, locale);
        String formattedEndTime = dateFormatter.convertTimeToStringLocalizedFormat(expectedEndingDateAndTime, locale);

        boolean hasStartDateAndTime = dateAndTime != null;
        boolean hasEndDateAndTime = expectedEndingDateAndTime != null;

        String formattedStartDateAndEndDate = "";
        if (hasStartDateAndTime) {
            boolean isSingleDate = formattedStartDate.equals(formattedEndDate);
            boolean isSingleDateTime = task.getDateAndTime().equals(task.getExpectedEndingDateAndTime());
            // Identical stored strings mean a zero-length period, shown as a single point in time.
            if (hasEndDateAndTime && !isSingleDateTime) {
                formattedStartDateAndEndDate = isSingleDate ? formattedStartDate + " " + formattedStartTime + " - " + formattedEndTime
                        : formattedStartDate + " " + formattedStartTime + " - " + formattedEndDate + " " + formattedEndTime;
            } else {
                formattedStartDateAndEndDate = formattedStartDate + " " + formattedStartTime;
            }
        }

        return formattedStartDateAndEndDate;
    }

    /**
     * Decides what finishing an activity means for its task; nothing is recorded when the activity
     * is no longer available on the task. Otherwise execution type 1 or the manager's
     * finalize-task flag finishes the task; type 2 or the finalize-activity flag marks the
     * activity executed and finalized and finishes the task once none remain; any other type only
     * marks it executed. The activity-finished broadcast is always sent.
     */
    public DataResult<Task> afterActivityTaskFinish(Task task, ActivityTask finishedActivityTask, ActivityHistorical currentActivityHistorical, TaskExecutionManager taskExecutionManager) {
        DataResult<Task> taskDataResult = new DataResult<>(true, null, null);
        boolean updateTasksLastExecution = true;

        // Valida se a atividade ainda está disponível para execução na tarefa.
        TaskActivityTaskRelationshipService taskActivityTaskRelationshipService = getServiceProvider().getService(TaskActivityTaskRelationshipService.class);
        boolean activityIsValidToFinishTaskExecution = taskActivityTaskRelationshipService.isActivityAvailableToExecuteOnTask(finishedActivityTask, task);
        if (activityIsValidToFinishTaskExecution) {
            // Runs before finishTask, so the begin record is queued ahead of the end historical
            // that finishTask writes.
            moveBeginHistoricalToReadyToBeSent(task);

            if (finishedActivityTask.getExecutionType() == 1 || taskExecutionManager.isShouldFinalizeTask()) {
                taskDataResult = finishTask(task, taskExecutionManager);
            } else if (finishedActivityTask.getExecutionType() == 2 || taskExecutionManager.isShouldFinalizeActivityTask()) {
                taskActivityTaskRelationshipService.updateToExecutedAndFinalized(task.getId(), finishedActivityTask.getId(), finishedActivityTask.isExecutionTypeKeepOnTaskMode());
                // Finishing is deferred while any related activity remains unfinalized, and the
                // last-execution data is then left untouched.
                if (!taskActivityTaskRelationshipService.isThereSomeNotFinalizedActivityOnTask(task)) {
                    taskDataResult = finishTask(task, taskExecutionManager);
                } else {
                    updateTasksLastExecution = false;
                }
            } else {
                taskActivityTaskRelationshipService.updateToExecuted(task.getId(), finishedActivityTask.getId(), finishedActivityTask.isExecutionTypeKeepOnTaskMode());
                updateTasksLastExecution = false;
            }
        } else {
            updateTasksLastExecution = false;
        }

        broadcastActivityFinishedOnTaskEvent(finishedActivityTask, task);

        // The working journey is updated after any successful outcome, but the last-task timestamp
        // and location are stored only when the task was finished. That step reads the finish time
        // from currentActivityHistorical and the central id from the task's location, so both must
        // be present.
        if (taskDataResult.isOk()) {
            WorkingJourneyService workingJourneyService = new WorkingJourneyService(getContext());
            workingJourneyService.createOrUpdateWorkingJourney(task, finishedActivityTask, currentActivityHistorical);
            if (updateTasksLastExecution) {
                DateFormatter dateFormatter = new DateFormatter();
                Date dateAndTimeFinish = dateFormatter.convertStringInternalFormatToDateAndTime(currentActivityHistorical.getDateAndTimeFinish());
                AppRuntime appRuntime = new AppRuntime(getContext());
                appRuntime.setDateAndTimeSinceLastTask(dateFormatter.parseDateToDateTimeISOFormat(dateAndTimeFinish));
                appRuntime.setIdFromLocationFromLastActivityTaskExecuted(task.getLocation().getCentralId());
            }
        }

        return taskDataResult;
    }

    /**
     * Moves the first begin historical stored for the task into the send queue; fake tasks are
     * skipped.
     */
    private void moveBeginHistoricalToReadyToBeSent(Task task) {
        if(isFakeTask(task)){
            return;
        }
        TaskExecutionHistoricalService taskExecutionHistoricalService = new TaskExecutionHistoricalService(getContext());
        TaskExecutionHistoricalReadyToBeSentService taskExecutionHistoricalReadyToBeSentService = new TaskExecutionHistoricalReadyToBeSentService(getContext());

        DataResult<TaskExecutionHistorical> historicalResult = taskExecutionHistoricalService.retrieveByTaskId(task.getId());
        TaskExecutionHistorical taskExecutionHistorical = historicalResult.getFirstElementFromQueryResult();
        if (taskExecutionHistorical != null) {
            taskExecutionHistoricalReadyToBeSentService.moveBeginHistoricalToReadyToBeSent(taskExecutionHistorical);
        }
    }

    /**
     * Carries both activity and task ids; the task id extra uses the same key as the task-finished
     * broadcast.
     */
    private void broadcastActivityFinishedOnTaskEvent(ActivityTask activityTask, Task task) {
        Intent intent = new Intent("com.cyvavik.umovandroid.model.Task.ActivityFinishedOnTaskBroadcastNotificationAction");
        intent.putExtra("com.cyvavik.umovandroid.model.Task.FinishBroadcastNotificationActivityIdExtra", activityTask.getId());
        intent.putExtra("com.cyvavik.umovandroid.model.Task.FinishBroadcastNotificationTaskIdExtra", task.getId());
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
    }

    /**
     * A null task passes. Otherwise the task must still exist, and only then is the activity
     * checked, so a missing task reports the task's message.
     */
    public ValidationResult validateTaskAndActivityAreStillAvailable(Task task, ActivityTask activityTask) {
        ValidationResult validationResult = new ValidationResult(true);

        if (task != null) {
            validationResult = validateTaskIsStillAvailable(task);
            if (validationResult.getStatus() && activityTask != null) {
                validationResult = validateActivityIsStillAvailable(activityTask, task);
            }
        }

        return validationResult;
    }

    private ValidationResult validateActivityIsStillAvailable(ActivityTask activityTask, Task task) {
        ValidationResult validationResult = new ValidationResult(true);
        TaskActivityTaskRelationshipService taskActivityTaskRelationshipService = getServiceProvider().getService(TaskActivityTaskRelationshipService.class);
        // Fake tasks skip the relationship check; the failure message embeds the activity's
        // description.
        if (!isFakeTask(task) && !taskActivityTaskRelationshipService.isActivityAvailableToExecuteOnTask(activityTask, task)) {
            validationResult = new ValidationResult(false, LanguageService.getValue(getContext(), "messages.activityOrTaskNotAvailableAnymore", activityTask.getDescription()));
        }
        return validationResult;
    }
}
