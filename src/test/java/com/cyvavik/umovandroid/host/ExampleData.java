package com.cyvavik.umovandroid.host;

import stubs.server.SyncServerStandIn;

/**
 * The example the start runs with: agent "agent" of workspace "demo", password "1234", and one
 * location with a task whose activity has a section of two fields; the task rows show the task
 * and its location.
 */
public final class ExampleData {

    public static final String WORKSPACE = "demo";
    public static final String USER = "agent";
    public static final String PASSWORD = "1234";

    private ExampleData() {
    }

    public static void fill(AppDriver app) {
        long agentId = app.auth.addUser(WORKSPACE, USER, PASSWORD);
        app.sync.addAgent(USER + "." + WORKSPACE, PASSWORD, agentId, "Agent Demo");

        // The ids tie the rows together: task 901 is at location 501, section 701 belongs to
        // activity 601, both fields to section 701, and relationship 1001 links task 901 to
        // activity 601.
        app.sync.add(SyncServerStandIn.LOCATION, "centralId", "501", "alternativeId", "L501",
                "description", "Loja Centro", "street", "Rua A", "streetNumber", "10", "city", "Porto Alegre");
        app.sync.add(SyncServerStandIn.ACTIVITY, "id", "601", "description", "Visita", "exhibitionOrder", "1",
                "alternativeId", "A601");
        app.sync.add(SyncServerStandIn.SECTION, "id", "701", "activityId", "601", "description", "Dados",
                "alternativeId", "S701", "exhibitionOrder", "1");
        app.sync.add(SyncServerStandIn.FIELD, "id", "801", "fieldType", "A", "originalDescription", "Contato",
                "fieldSize", "50", "acceptNull", "1", "page", "1", "sectionId", "701", "orderIndex", "1",
                "visible", "1", "editable", "1", "alternativeId", "F801");
        app.sync.add(SyncServerStandIn.FIELD, "id", "802", "fieldType", "N", "originalDescription", "Quantidade",
                "fieldSize", "5", "acceptNull", "1", "page", "1", "sectionId", "701", "orderIndex", "2",
                "visible", "1", "editable", "1", "alternativeId", "F802");
        app.sync.add(SyncServerStandIn.TASK, "id", "901", "locationId", "501", "description", "Visita semanal",
                "alternativeId", "T901", "locationDescription", "Loja Centro");
        // Both flags "0": the task's activity starts neither executed nor finalized.
        app.sync.add(SyncServerStandIn.TASK_ACTIVITY_RELATIONSHIP, "id", "1001", "taskId", "901",
                "activityTaskId", "601", "executed", "0", "finalized", "0");
        // What a task's row shows: its description, then its location.
        app.sync.setSystemParameter("taskExhibitionField1", "$T{description}");
        app.sync.setSystemParameter("taskExhibitionField2", "$T{locationDescription}");
    }

    /**
     * Adds a field to the example activity's section "Dados", on its first page after the two
     * example fields: id, field type (ComponentsFactory's codes), description, then more pairs of
     * the sync stand-in's FIELD layout ("inputMethod", "4", "subType", "I", ...).
     */
    public static void addField(AppDriver app, String id, String fieldType, String description, String... more) {
        // orderIndex is the id's last two digits, so "803" gets 3 and comes after the example
        // fields 1 and 2. An id that is not a number throws NumberFormatException.
        String[] values = {"id", id, "fieldType", fieldType, "originalDescription", description, "fieldSize", "50",
                "acceptNull", "1", "page", "1", "sectionId", "701", "orderIndex", String.valueOf(Long.parseLong(id) % 100),
                "visible", "1", "editable", "1", "alternativeId", "F" + id};
        // The caller's extra pairs are appended after the default pairs.
        String[] all = java.util.Arrays.copyOf(values, values.length + more.length);
        System.arraycopy(more, 0, all, values.length, more.length);
        app.sync.add(SyncServerStandIn.FIELD, all);
    }
}
