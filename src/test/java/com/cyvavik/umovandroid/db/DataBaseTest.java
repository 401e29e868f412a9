/*
 * Runs against the app's database as DataBaseManager opens it under Robolectric. It checks the
 * stored schema version and two columns, takes an agent through create, read, update and delete
 * with AgentDAO, and checks the filter and order of ActivityTaskDAO queries.
 */
package com.cyvavik.umovandroid.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.cyvavik.umovandroid.dao.ActivityTaskDAO;
import com.cyvavik.umovandroid.dao.AgentDAO;
import com.cyvavik.umovandroid.model.ActivityTask;
import com.cyvavik.umovandroid.model.Agent;
import com.cyvavik.umovandroid.service.VersionService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The schema as DataBaseManager builds it, and the DAO layer the jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class DataBaseTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void schemaIsBuiltUpToTheCurrentVersion() {
        SQLiteDatabase database = DataBaseManager.getInstance(context).getSqLiteDatabase();

        // The version stored in the database must equal the one VersionService reports as current.
        assertEquals(new VersionService(context).getCurrentDBVersion(), database.getVersion());
        // isColumnExists asks one table for one column; these assertions require both columns to
        // be present.
        assertTrue(DataBaseManager.isColumnExists(database, "TASK", "checkinStartTime"));
        assertTrue(DataBaseManager.isColumnExists(database, "TIMEWORKINTERVALS", "traveledDistance"));
    }

    @Test
    public void agentGoesThroughCreateFindUpdateAndDelete() {
        AgentDAO agentDAO = new AgentDAO(context);
        Agent agent = new Agent();
        agent.setLogin("agent.demo");
        // The apostrophe checks that a value with a quote is stored and read back whole.
        agent.setPassword("O'Neil 1234");

        assertTrue(agentDAO.create(agent).isOk());
        // The lookups use the id the agent holds after create.
        Agent stored = agentDAO.retrieveById(agent.getId());
        assertEquals("agent.demo", stored.getLogin());
        assertEquals("O'Neil 1234", stored.getPassword());

        stored.setLogin("other.demo");
        agentDAO.update(stored);
        // createOrUpdate on an already stored agent must not add a row, so the count stays at 1.
        agentDAO.createOrUpdate(stored);
        assertEquals(1, agentDAO.getRecordsCount());
        assertEquals("other.demo", agentDAO.retrieveById(agent.getId()).getLogin());

        agentDAO.delete(stored);
        // After delete, the lookup gives null instead of throwing.
        assertNull(agentDAO.retrieveById(agent.getId()));
    }

    @Test
    public void criteriaComparesAndDaoOrdersAsDeclared() {
        ActivityTaskDAO activityTaskDAO = new ActivityTaskDAO(context);
        activityTaskDAO.create(activity(1, "Beta", 2, 100));
        activityTaskDAO.create(activity(2, "Alpha", 2, 200));
        activityTaskDAO.create(activity(3, "Gamma", 1, 300));

        // The inactivation times are 100, 200 and 300 with a cutoff of 200, so Beta at 100 and
        // Alpha at 200 are returned and Gamma is not. Alpha comes first although it was inserted
        // second.
        List<ActivityTask> expired = activityTaskDAO.retrieveExpiredActivities(200).getQueryResult();
        assertEquals(2, expired.size());
        assertEquals("Alpha", expired.get(0).getDescription());
        assertEquals("Beta", expired.get(1).getDescription());

        List<ActivityTask> all = activityTaskDAO.retrieveAll().getQueryResult();
        // Gamma, with exhibitionOrder 1, comes before the two rows with order 2.
        assertEquals("Gamma", all.get(0).getDescription());
    }

    private static ActivityTask activity(long id, String description, int exhibitionOrder, long inactivationTime) {
        ActivityTask activityTask = new ActivityTask();
        activityTask.setId(id);
        activityTask.setDescription(description);
        activityTask.setExhibitionOrder(exhibitionOrder);
        // All three rows are inactive, so only their times, orders and descriptions set them
        // apart.
        activityTask.setActivated(false);
        activityTask.setInactivationTime(inactivationTime);
        return activityTask;
    }
}
