/*
 * Applies feedback rules attached to an activity task, writing values captured in an activity's
 * history into other entities. executeRetroalimentations parses the task's JSON rule list, keeps
 * those marked to run on mobile at the requested execution moment, obtains an
 * EntityRetroalimentation handler per rule from a factory, configures and rolls it back, then
 * dispatches to insert, update or insert-or-update. The parsed list is cached in a field after the
 * first non-null parse and reused on later calls without reparsing.
 * setRunningFromSectionValueExpressions must be called before executeRetroalimentations to take
 * effect, because the flag is copied into each handler when it is configured.
 */
package com.cyvavik.umovandroid.service.retroalimentation;

import android.content.Context;
import android.text.TextUtils;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.ActivityHistorical;
import com.cyvavik.umovandroid.model.ActivityTask;
import com.cyvavik.umovandroid.model.retroalimentation.Retroalimentation;
import com.cyvavik.umovandroid.model.retroalimentation.RetroalimentationFields;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class RetroalimentationService {

    private final Context context;
    /**
     * Cache filled on the first executeRetroalimentations call whose parse gives a non-null list;
     * later calls use it as is.
     */
    private List<Retroalimentation> retroalimentations;
    /**
     * Copied into every handler the factory creates.
     */
    private boolean runningFromSectionValueExpressions;

    public RetroalimentationService(final Context context) {
        this.context = context;
    }

    /**
     * Inserts only for custom entity entry rules; for any other entity the call does nothing.
     */
    public void doInsertOperationOnCustomEntityEntry(Retroalimentation retroalimentation, ActivityHistorical activityHistorical, EntityRetroalimentation entityRetroalimentation) {

        if (retroalimentation.isEntityCustomEntityEntry()) {
            ((CustomEntityEntryRetroalimentation) entityRetroalimentation).insertCustomEntityEntry(activityHistorical);
        }

    }

    public void doInsertOrUpdateOperationOnCustomEntityEntry(Retroalimentation retroalimentation, ActivityHistorical activityHistorical, EntityRetroalimentation entityRetroalimentation) {

        if (retroalimentation.isEntityCustomEntityEntry()) {

            CustomEntityEntryRetroalimentation customEntityEntryRetroalimentation = (CustomEntityEntryRetroalimentation) entityRetroalimentation;
            // Loads the candidate records itself with the flag set to true, which decides the
            // update and insert branches below.
            customEntityEntryRetroalimentation.loadCustomEntityEntriesToBeUpdated(activityHistorical, true);

            if (customEntityEntryRetroalimentation.thereAreRecordsToBeUpdated()) {
                // Passes false so doUpdateOperation does not reload the records just loaded.
                doUpdateOperation(retroalimentation, activityHistorical, entityRetroalimentation, false);
            }

            // Runs after the update, so one rule can both update matched records and insert the
            // rest.
            if (customEntityEntryRetroalimentation.thereAreRecordsToBeInsertedAfterUpdateOperation()) {
                doInsertOperationOnCustomEntityEntry(retroalimentation, activityHistorical, entityRetroalimentation);
            }

        }

    }

    /**
     * Copies each mapped source field into the target entity, optionally first loading the custom
     * entity entries to change; a null handler makes this a no-op.
     */
    public void doUpdateOperation(Retroalimentation retroalimentation, ActivityHistorical activityHistorical, EntityRetroalimentation entityRetroalimentation, boolean queryTheRecordsToBeUpdated) {

        if (entityRetroalimentation != null) {

            // Reloading happens only when asked and only for custom entity entry rules; the
            // insert-or-update path has already loaded them.
            if (queryTheRecordsToBeUpdated && retroalimentation.isEntityCustomEntityEntry()) {
                ((CustomEntityEntryRetroalimentation) entityRetroalimentation).loadCustomEntityEntriesToBeUpdated(activityHistorical, false);
            }

            List<RetroalimentationFields> retroalimentationFieldsList = retroalimentation.getRetroalimentationFields();

            // Start and end calls bracket the whole field loop, so the handler sees every field of
            // one rule as a unit.
            entityRetroalimentation.onRetroalimentationFieldsStart();

            for (RetroalimentationFields retroalimentationFields : retroalimentationFieldsList) {

                // "customField" targets parse toFieldId as a long (e.g. "42" becomes 42L) and also
                // pass the operator; "property" targets pass the id as a string; any other type is
                // skipped. A non-numeric custom field id throws NumberFormatException.
                switch (retroalimentationFields.getToFieldIdType()) {
                    case "customField":
                        entityRetroalimentation.createOrUpdateCustomFieldValue(Long.parseLong(retroalimentationFields.getToFieldId()), retroalimentationFields.getFromSectionFieldId(), activityHistorical, retroalimentationFields.isMustDeleteToFieldValueWhenFromSectionFieldIsNull(), retroalimentationFields.getOperator());
                        break;
                    case "property":
                        entityRetroalimentation.updateProperty(retroalimentationFields.getToFieldId(), retroalimentationFields.getFromSectionFieldId(), activityHistorical, retroalimentationFields.isMustDeleteToFieldValueWhenFromSectionFieldIsNull());
                        break;
                }

            }

            entityRetroalimentation.onRetroalimentationFieldsEnd();
        }

    }

    public void executeRetroalimentations(final ActivityTask activityTask, final ActivityHistorical activityHistorical, int executionMoment, TaskExecutionManager taskExecutionManager) {
        try {

            String value = activityTask.getRetroalimentation();

            if (!TextUtils.isEmpty(value)) {

                // Parses only while the cache is empty; a later task's JSON is not read once a
                // list is stored.
                if (retroalimentations == null) {
                    retroalimentations = getRetroalimentations(value);
                }

                if (retroalimentations != null) {

                    final EntityRetroalimentationFactory entityRetroalimentationFactory = new EntityRetroalimentationFactory();

                    for (Retroalimentation retroalimentation : retroalimentations) {

                        // Both must hold: the rule runs on mobile and its execution moment equals
                        // the one requested.
                        if (retroalimentation.mustExecuteOnMobile() && executionMoment == retroalimentation.getExecutionMoment()) {

                            EntityRetroalimentation entityRetroalimentation = entityRetroalimentationFactory.getEntityRetroalimentation(context, retroalimentation.getEntity());
                            entityRetroalimentation.setRunningFromSectionValueExpressions(runningFromSectionValueExpressions);
                            entityRetroalimentation.setRetroalimentation(retroalimentation);
                            entityRetroalimentation.setTaskExecutionManager(taskExecutionManager);

                            // Each handler is rolled back before its operation runs, even when no
                            // operation matches below.
                            entityRetroalimentation.doRollbackBeforeStartRetroalimentationOnFinalizeItem();

                            // Operation kinds are tested in this order; a rule with none of the
                            // three does nothing after the rollback.
                            if (retroalimentation.getOperation().isInsertOperation()) {
                                doInsertOperationOnCustomEntityEntry(retroalimentation, activityHistorical, entityRetroalimentation);
                            } else if (retroalimentation.getOperation().isUpdateOperation()) {
                                doUpdateOperation(retroalimentation, activityHistorical, entityRetroalimentation, true);
                            } else if (retroalimentation.getOperation().isInsertOrUpdateOperation()) {
                                doInsertOrUpdateOperationOnCustomEntityEntry(retroalimentation, activityHistorical, entityRetroalimentation);
                            }
                        }

                    }

                }

            }

        } catch (Exception e) {
            // Any exception, including a JSON parse error, stops the remaining rules and is only
            // recorded to Crashlytics, never rethrown.
            FirebaseCrashlytics.getInstance().recordException(e);
        }


    }

    /**
     * The anonymous TypeToken subclass keeps the generic element type so Gson builds
     * Retroalimentation objects rather than untyped maps.
     */
    public List<Retroalimentation> getRetroalimentations(String retroalimentation) {
        Type listType = new TypeToken<ArrayList<Retroalimentation>>() {
        }.getType();
        return new Gson().fromJson(retroalimentation, listType);
    }

    public void setRunningFromSectionValueExpressions(boolean runningFromSectionValueExpressions) {
        this.runningFromSectionValueExpressions = runningFromSectionValueExpressions;
    }
}
