/*
 * Robolectric tests of an items section: withItems adds section 703 ("Produtos") with one numeric
 * field (804, "Estoque"), two master groups, three item groups and four items linked to it, turns
 * on the given feature toggles, logs in and opens the section. With grouping "2" the old screens
 * go master group, group, item; with grouping "0" and toggle 1003 the material design items screen
 * opens directly, and 1036 is added in the tests of filter expressions. stockByItem reads back
 * from the device what was saved for field 804, and reposicaoFilteredBy builds a second section
 * whose item list a validation expression filters.
 */
package com.cyvavik.umovandroid.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cyvavik.umovandroid.host.AppDriver;
import com.cyvavik.umovandroid.host.ExampleData;
import com.cyvavik.umovandroid.model.FieldHistorical;
import com.cyvavik.umovandroid.service.FieldHistoricalService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;

import stubs.server.SyncServerStandIn;

/**
 * A section of items ("Produtos") linked item by item, in two master groups and three
 * item groups; the items are executed from the master group, group and item lists (old UI) or
 * from the material design items screen, found by the search, filtered, cancelled, and the
 * section finalized.
 */
@RunWith(RobolectricTestRunner.class)
public class ItemsTest {

    /** The example data with the items section, its groups grouped as given (2: by master group). */
    static AppDriver withItems(String itemGrouping, String... featureIds) throws Exception {
        // The new driver goes to the caller, who must close it, as the tests do with
        // try-with-resources.
        return withItems(new AppDriver(), itemGrouping, featureIds);
    }

    /** The same, on a driver that already holds data added before the login. */
    static AppDriver withItems(AppDriver app, String itemGrouping, String... featureIds) throws Exception {
        // Callers of this overload add their own records to the driver before calling it, since
        // the login at the end of this method is what brings all the data in.
        ExampleData.fill(app);
        // typeLinkItems "0" links items one by one through the SECTION_ITEM records below;
        // itemGrouping picks the screen the section opens on.
        app.sync.add(SyncServerStandIn.SECTION, "id", "703", "activityId", "601", "description", "Produtos",
                "alternativeId", "S703", "exhibitionOrder", "2", "typeLinkItems", "0", "itemGrouping", itemGrouping);
        app.sync.add(SyncServerStandIn.FIELD, "id", "804", "fieldType", "N", "originalDescription", "Estoque",
                "fieldSize", "5", "acceptNull", "1", "page", "1", "sectionId", "703", "orderIndex", "1",
                "visible", "1", "editable", "1", "alternativeId", "F804");
        app.sync.add(SyncServerStandIn.MASTER_GROUP, "id", "31", "description", "Bebidas", "alternativeId", "MG31", "exhibitionOrder", "1");
        app.sync.add(SyncServerStandIn.MASTER_GROUP, "id", "32", "description", "Limpeza", "alternativeId", "MG32", "exhibitionOrder", "2");
        app.sync.add(SyncServerStandIn.ITEM_GROUP, "id", "41", "description", "Refrigerantes", "masterGroupId", "31", "alternativeId", "G41", "exhibitionOrder", "1");
        app.sync.add(SyncServerStandIn.ITEM_GROUP, "id", "42", "description", "Sucos", "masterGroupId", "31", "alternativeId", "G42", "exhibitionOrder", "2");
        app.sync.add(SyncServerStandIn.ITEM_GROUP, "id", "43", "description", "Sabao", "masterGroupId", "32", "alternativeId", "G43", "exhibitionOrder", "3");
        // Each row is item id, description, item group id, master group id; "Bebidas" gets three
        // items and "Limpeza" one, which are the counts "(3)" and "(1)" the old UI shows.
        String[][] items = {{"51", "Cola", "41", "31"}, {"52", "Guarana", "41", "31"}, {"53", "Laranja", "42", "31"}, {"54", "Sabao em po", "43", "32"}};
        for (String[] item : items) {
            app.sync.add(SyncServerStandIn.ITEM, "id", item[0], "description", item[1], "itemGroupId", item[2],
                    "alternativeId", "I" + item[0], "masterGroupId", item[3]);
            // The link id is "6" plus the item id (651 for item 51) and the ordination is the item
            // id, so items are listed in id order.
            app.sync.add(SyncServerStandIn.SECTION_ITEM, "id", "6" + item[0], "sectionId", "703", "itemId", item[0], "ordination", item[0]);
        }
        // The toggles are added before the login, like the rest of the data, so the screens opened
        // below already use them.
        for (String featureId : featureIds) {
            app.sync.add(SyncServerStandIn.FEATURE_TOGGLE, "featureId", featureId);
        }
        app.logIn(ExampleData.WORKSPACE, ExampleData.USER, ExampleData.PASSWORD);
        // Opens the task and then the section, so the returned driver is on the section's first
        // items screen.
        app.tapText("Visita semanal");
        app.tapText("Produtos");
        return app;
    }

    /** The stock typed for each item of the section, by item id. */
    static Map<Long, String> stockByItem() {
        // A TreeMap keeps the item ids in order, so toString gives a fixed text such as "{51=7}"
        // or "{}".
        Map<Long, String> stock = new TreeMap<>();
        // Only field 804's historicals are kept; a second historical for the same item would
        // replace the first in the map.
        for (FieldHistorical historical : new FieldHistoricalService(RuntimeEnvironment.getApplication()).retrieveAll().getQueryResult()) {
            if (historical.getFieldId() == 804) {
                stock.put(historical.getItemId(), historical.getValue());
            }
        }
        return stock;
    }

    /**
     * Walks the old screens, then cancels the only collected item, collects another through the
     * search, checks the collected-items list and finalizes the section.
     */
    @Test
    public void oldUiGoesThroughMasterGroupsGroupsAndItemsSearchesCancelsAndFinalizes() throws Exception {
        try (AppDriver app = withItems("2")) {
            assertEquals("ActivityMasterGroupsNew", app.screenName());
            // The trailing space is part of each label's text, so the exact string is needed to
            // match and to tap.
            assertTrue(app.describe(), app.texts().containsAll(Arrays.asList("Bebidas (3) ", "Limpeza (1) ")));
            app.tapText("Bebidas (3) ");
            assertEquals("ActivityItemGroupsNew", app.screenName());
            assertTrue(app.describe(), app.texts().containsAll(Arrays.asList("Refrigerantes (2) ", "Sucos (1) ")));
            app.tapText("Refrigerantes (2) ");
            assertEquals("ActivityItemsNew", app.screenName());
            // The first text is the group's title, then its items in their ordination.
            assertEquals(Arrays.asList("Refrigerantes", "Cola", "Guarana"), app.texts());

            app.tapText("Cola");
            assertEquals("ActivityFieldsNew", app.screenName());
            app.typeAfter("Estoque", "7");
            app.tap("component_button_ok_container");
            assertEquals("ActivityItemsNew", app.screenName());
            assertEquals("{51=7}", stockByItem().toString());

            // The cancel icon of the collected item's row drops its answers (the activity asks
            // no confirmation on leaving).
            app.tap("generic_list_adapter_new_list_item_action");
            // The cancel stays on the items screen and empties the stock map, so Cola's answer is
            // gone.
            assertEquals("ActivityItemsNew", app.screenName());
            assertTrue(stockByItem().toString(), stockByItem().isEmpty());

            app.actionBarItem("menu_activity_items_new_search");
            app.type("search_layout_value", "Guar");
            app.pressEnter("search_layout_value");
            assertEquals("ActivityItemsSearchResult", app.screenName());
            assertFalse(app.texts().contains("Cola"));
            app.tapText("Guarana");
            app.typeAfter("Estoque", "3");
            app.tap("component_button_ok_container");
            // Only Guarana's stock is left, as Cola's was dropped by the cancel above.
            assertEquals("{52=3}", stockByItem().toString());

            app.back();
            assertEquals("ActivityItemsNew", app.screenName());
            // The collected list holds Guarana only, as the cancelled Cola no longer counts as
            // collected.
            app.menu("menu_activity_items_new_collected_items");
            assertEquals("ActivityCollectedItems", app.screenName());
            assertTrue(app.describe(), app.texts().contains("Guarana"));
            assertFalse(app.texts().contains("Cola"));
            app.back();
            // Finalizing from the menu goes back to the sections screen; SectionsTest.isComplete
            // checks section 703 was marked complete.
            app.menu("menu_activity_items_new_finalize_activity");
            assertEquals("ActivitySectionsNew", app.screenName());
            assertTrue(SectionsTest.isComplete(703));
        }
    }

    /**
     * With the items of the example data, a section "Reposicao" whose items are filtered by the
     * expression; the stock of each given item is typed in "Produtos", which is then finalized, and
     * "Reposicao" opened.
     */
    static void reposicaoFilteredBy(AppDriver app, String expression, String[][] stocks) throws Exception {
        // Section 705 links all four items with ids "8" plus the item id (851 to 854); the
        // validation expression is tied to it by objectId 705.
        app.sync.add(SyncServerStandIn.SECTION, "id", "705", "activityId", "601", "description", "Reposicao",
                "alternativeId", "S705", "exhibitionOrder", "3", "typeLinkItems", "0", "itemGrouping", "0");
        for (String itemId : new String[] {"51", "52", "53", "54"}) {
            app.sync.add(SyncServerStandIn.SECTION_ITEM, "id", "8" + itemId, "sectionId", "705", "itemId", itemId, "ordination", itemId);
        }
        app.sync.add(SyncServerStandIn.VALIDATION_EXPRESSION, "id", "9", "expression", expression,
                "objectType", "2", "objectId", "705", "moment", "3", "whatDoIfReturnsFalse", "2");
        // Grouping "0" with toggles 1003 and 1036 opens "Produtos" on the material design items
        // screen, where the stocks are typed.
        withItems(app, "0", "1003", "1036");
        // Each pair is the item description to tap and the stock to type, saved with the material
        // design save button.
        for (String[] stock : stocks) {
            app.tapText(stock[0]);
            app.typeAfter("Estoque", stock[1]);
            app.tap("activityFieldsMDSaveButton");
        }
        // Finalizing "Produtos" first means the stocks are saved before "Reposicao" opens and its
        // filter reads them.
        app.menuText("Finalizar seção");
        app.tapText("Reposicao");
    }

    /**
     * Switching to grid and back to list without waiting must not leave the grid's items added to
     * the list's.
     */
    @Test
    public void gridAndBackToListAtOnceShowEachItemOnce() throws Exception {
        try (AppDriver app = withItems("2")) {
            app.tapText("Bebidas (3) ");
            app.tapText("Refrigerantes (2) ");
            // Two quick taps: the grid's items are still arriving when the list's load starts.
            app.current().findViewById(com.cyvavik.reatop.R.id.showAsGrid).performClick();
            app.current().findViewById(com.cyvavik.reatop.R.id.showAsList).performClick();
            app.settle();
            assertEquals(Arrays.asList("Refrigerantes", "Cola", "Guarana"), app.texts());
        }
    }

    /**
     * The expression holds for I54 only, as I51, I52 and I53 are not greater than I53; so only
     * "Sabao em po" is hidden and the item equal to the value stays.
     */
    @Test
    public void negatedGreaterThanFilterInSqlKeepsTheItemEqualToTheValue() throws Exception {
        try (AppDriver app = new AppDriver()) {
            // A positive sentence hides the items for which the expression holds.
            app.sync.add(SyncServerStandIn.VALIDATION_EXPRESSION, "id", "9", "expression", "$I{alternativeId} gr I53",
                    "objectType", "2", "objectId", "703", "moment", "3", "whatDoIfReturnsFalse", "2",
                    "negativeOrPositiveSentence", "P");
            withItems(app, "0", "1003", "1036");
            assertEquals("ActivityItemsMD", app.screenName());
            assertTrue(app.describe(), app.texts().containsAll(Arrays.asList("Cola", "Guarana", "Laranja")));
            assertFalse(app.texts().contains("Sabao em po"));
        }
    }

    /**
     * Items 51 to 54 get volumes 1 to 4 (recordId 50 plus the volume); "3 gr $I{55}" holds for
     * Cola (1) and Guarana (2) and fails for Laranja (3), so only the first two are shown.
     */
    @Test
    public void filterInSqlWithTheItemCustomFieldOnTheRightComparesItTheRightWay() throws Exception {
        try (AppDriver app = new AppDriver()) {
            app.sync.add(SyncServerStandIn.CUSTOM_FIELD, "centralId", "55", "description", "Volume", "type", "N",
                    "ownerEntityType", "4", "active", "1");
            for (int volume = 1; volume <= 4; volume++) {
                app.sync.add(SyncServerStandIn.CUSTOM_FIELD_VALUE, "centralId", "6" + volume, "customFieldId", "55",
                        "entityType", "4", "recordId", String.valueOf(50 + volume), "externalValue", String.valueOf(volume));
            }
            app.sync.add(SyncServerStandIn.VALIDATION_EXPRESSION, "id", "9", "expression", "3 gr $I{55}",
                    "objectType", "2", "objectId", "703", "moment", "3", "whatDoIfReturnsFalse", "2");
            withItems(app, "0", "1003", "1036");
            assertEquals("ActivityItemsMD", app.screenName());
            assertTrue(app.describe(), app.texts().containsAll(Arrays.asList("Cola", "Guarana")));
            assertFalse(app.texts().contains("Laranja"));
        }
    }

    /**
     * With stocks Cola 7, Guarana 3 and Laranja 5, "5 greq $F{804}" holds for 3 and 5 but not 7,
     * so Cola is hidden.
     */
    @Test
    public void filterInSqlWithAFieldOfAnotherItemsSectionOnTheRightComparesItTheRightWay() throws Exception {
        try (AppDriver app = new AppDriver()) {
            // "Reposicao" shows the items whose stock typed in "Produtos" is at most 5.
            app.sync.add(SyncServerStandIn.FIELD, "id", "805", "fieldType", "N", "originalDescription", "Pedido",
                    "fieldSize", "5", "acceptNull", "1", "page", "1", "sectionId", "705", "orderIndex", "1",
                    "visible", "1", "editable", "1", "alternativeId", "F805");
            reposicaoFilteredBy(app, "5 greq $F{804}", new String[][] {{"Cola", "7"}, {"Guarana", "3"}, {"Laranja", "5"}});
            assertEquals("ActivityItemsMD", app.screenName());
            assertTrue(app.describe(), app.texts().containsAll(Arrays.asList("Guarana", "Laranja")));
            assertFalse(app.texts().contains("Cola"));
        }
    }

    /**
     * Cola and Guarana have a stock typed and are kept; Laranja has none and is hidden.
     */
    @Test
    public void filterInSqlNotEqualToEmptyWithAFieldOfAnotherItemsSectionKeepsTheItemsWithAValue() throws Exception {
        try (AppDriver app = new AppDriver()) {
            // "Reposicao" shows the items whose stock was typed in "Produtos".
            reposicaoFilteredBy(app, "$F{804} neq $M{EMPTY}", new String[][] {{"Cola", "7"}, {"Guarana", "3"}});
            assertEquals("ActivityItemsMD", app.screenName());
            assertTrue(app.describe(), app.texts().containsAll(Arrays.asList("Cola", "Guarana")));
            assertFalse(app.describe(), app.texts().contains("Laranja"));
        }
    }

    /**
     * Both internal and external values are set; the positive sentence hides Guarana, whose volume
     * 2 matches, and keeps the other three.
     */
    @Test
    public void negatedContainsFilterInSqlWithTheItemCustomFieldHidesTheItemsInTheList() throws Exception {
        try (AppDriver app = new AppDriver()) {
            app.sync.add(SyncServerStandIn.CUSTOM_FIELD, "centralId", "55", "description", "Volume", "type", "N",
                    "ownerEntityType", "4", "active", "1");
            for (int volume = 1; volume <= 4; volume++) {
                app.sync.add(SyncServerStandIn.CUSTOM_FIELD_VALUE, "centralId", "6" + volume, "customFieldId", "55",
                        "entityType", "4", "recordId", String.valueOf(50 + volume), "internalValue", String.valueOf(volume),
                        "externalValue", String.valueOf(volume));
            }
            // A positive sentence hides the items for which the expression holds.
            app.sync.add(SyncServerStandIn.VALIDATION_EXPRESSION, "id", "9", "expression", "$I{55} contains 2",
                    "objectType", "2", "objectId", "703", "moment", "3", "whatDoIfReturnsFalse", "2",
                    "negativeOrPositiveSentence", "P");
            withItems(app, "0", "1003", "1036");
            assertEquals("ActivityItemsMD", app.screenName());
            assertTrue(app.describe(), app.texts().containsAll(Arrays.asList("Cola", "Laranja", "Sabao em po")));
            assertFalse(app.describe(), app.texts().contains("Guarana"));
        }
    }

    /**
     * No custom field 99 exists, so the expression hides nothing and all four items stay listed.
     */
    @Test
    public void filterInSqlWithAnUnknownItemCustomFieldHidesNoItem() throws Exception {
        try (AppDriver app = new AppDriver()) {
            app.sync.add(SyncServerStandIn.VALIDATION_EXPRESSION, "id", "9", "expression", "$I{99} eq 3",
                    "objectType", "2", "objectId", "703", "moment", "3", "whatDoIfReturnsFalse", "2");
            withItems(app, "0", "1003", "1036");
            assertEquals("ActivityItemsMD", app.screenName());
            assertTrue(app.describe(), app.texts().containsAll(Arrays.asList("Cola", "Guarana", "Laranja", "Sabao em po")));
        }
    }

    /**
     * Only toggle 1003 is on here; the test collects Cola, searches by description and then by
     * code, filters to collected items and finalizes.
     */
    @Test
    public void materialDesignSearchesWithItsSettingsFiltersCollectedAndFinalizes() throws Exception {
        try (AppDriver app = withItems("0", "1003")) {
            assertEquals("ActivityItemsMD", app.screenName());
            assertTrue(app.describe(), app.texts().containsAll(Arrays.asList("Cola", "Guarana", "Laranja", "Sabao em po")));
            app.tapText("Cola");
            assertEquals("ActivityFieldsMD", app.screenName());
            app.typeAfter("Estoque", "7");
            app.tap("activityFieldsMDSaveButton");
            assertEquals("ActivityItemsMD", app.screenName());
            assertEquals("{51=7}", stockByItem().toString());

            app.menuText("Pesquisar itens");
            app.type("searchValue", "Lar");
            app.pressEnter("searchValue");
            assertTrue(app.describe(), app.texts().contains("Laranja"));
            assertFalse(app.texts().contains("Cola"));

            // Searching by description switched off, the same text finds nothing; the code does.
            app.tap("searchItemsSettings");
            // Tapping "Descrição" turns that search option off and "Salvar" applies it, so "Lar"
            // no longer matches Laranja.
            app.tapText("Descrição");
            app.tapText("Salvar");
            app.type("searchValue", "Lar");
            app.pressEnter("searchValue");
            assertTrue(app.describe(), app.texts().contains("Nenhum item encontrado."));
            // I53 is the alternativeId given to Laranja in withItems, so the search by code finds
            // it.
            app.type("searchValue", "I53");
            app.pressEnter("searchValue");
            assertTrue(app.describe(), app.texts().contains("Laranja"));

            app.menuText("Filtrado por");
            // The collected filter keeps Cola, the only item with a stock saved, and drops
            // Laranja.
            app.tapText("Itens coletados");
            assertTrue(app.describe(), app.texts().contains("Cola"));
            assertFalse(app.texts().contains("Laranja"));

            app.menuText("Finalizar seção");
            // Finalizing goes back to the material design sections screen and marks section 703
            // complete.
            assertEquals("ActivitySectionsMD", app.screenName());
            assertTrue(SectionsTest.isComplete(703));
        }
    }
}
