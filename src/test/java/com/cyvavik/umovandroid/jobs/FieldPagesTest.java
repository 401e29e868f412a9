package com.cyvavik.umovandroid.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import com.cyvavik.umovandroid.host.AppDriver;
import com.cyvavik.umovandroid.host.ExampleData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import stubs.server.SyncServerStandIn;

/**
 * The field pages (and, through the fields screen, the expression engine): a section "Pedido"
 * of two pages whose total is a value expression over two fields and whose hours one over two
 * durations, whose quantity and CPF are checked by validation expressions (the CPF by the engine's
 * CPF function) and whose last field is mandatory; and a value expression that does not parse.
 */
@RunWith(RobolectricTestRunner.class)
public class FieldPagesTest {

    /**
     * Adds a visible, editable, nullable field of section 704 whose alternative id is "F" plus the
     * id (e.g. F901); more holds extra name/value pairs, added after the defaults.
     */
    static void field(AppDriver app, String id, String type, String description, String page, String order, String... more) {
        String[] values = {"id", id, "fieldType", type, "originalDescription", description, "fieldSize", "20",
                "acceptNull", "1", "page", page, "sectionId", "704", "orderIndex", order, "visible", "1",
                "editable", "1", "alternativeId", "F" + id};
        // Joins the defaults and the extra pairs into one array.
        String[] all = Arrays.copyOf(values, values.length + more.length);
        System.arraycopy(more, 0, all, values.length, more.length);
        app.sync.add(SyncServerStandIn.FIELD, all);
    }

    /** The example data with the section "Pedido"; the screen in front is the sections list. */
    static AppDriver withOrderSection(String... featureIds) throws Exception {
        AppDriver app = new AppDriver();
        ExampleData.fill(app);
        app.sync.add(SyncServerStandIn.SECTION, "id", "704", "activityId", "601", "description", "Pedido",
                "alternativeId", "S704", "exhibitionOrder", "2");
        field(app, "901", "N", "Preco", "1", "1");
        field(app, "902", "N", "Quantidade", "1", "2");
        field(app, "903", "N", "Total", "1", "3", "editable", "0");
        field(app, "906", "DU", "Horas", "1", "4", "editable", "0");
        field(app, "904", "A", "CPF", "2", "1");
        field(app, "905", "A", "Observacao", "2", "2", "acceptNull", "0");
        // Total is Preco times Quantidade, e.g. 4 * 12 = 48.
        app.sync.add(SyncServerStandIn.VALUE_EXPRESSION, "id", "1", "expression", "$F{901} * $F{902}",
                "objectType", "3", "objectId", "903", "moment", "1", "fieldId", "903");
        // 20:00:00 plus 05:00:00 gives 25:00:00, which the screen shows as "25".
        app.sync.add(SyncServerStandIn.VALUE_EXPRESSION, "id", "5", "expression", "\"20:00:00\" + \"05:00:00\"",
                "objectType", "3", "objectId", "906", "moment", "1", "fieldId", "906");
        // The tests show a quantity of 12 refused with this message and 3 accepted.
        app.sync.add(SyncServerStandIn.VALIDATION_EXPRESSION, "id", "2", "expression", "$F{902} leeq 10",
                "objectType", "3", "objectId", "902", "moment", "2", "whatDoIfReturnsFalse", "2",
                "message", "No maximo 10 unidades");
        app.sync.add(SyncServerStandIn.VALIDATION_EXPRESSION, "id", "3", "expression", "$M{CPF}",
                "objectType", "3", "objectId", "904", "moment", "2", "whatDoIfReturnsFalse", "2",
                "message", "CPF invalido");
        // Feature toggles and every row above must be in place before login, because the login's
        // sync is what brings them in.
        for (String featureId : featureIds) {
            app.sync.add(SyncServerStandIn.FEATURE_TOGGLE, "featureId", featureId);
        }
        app.logIn(ExampleData.WORKSPACE, ExampleData.USER, ExampleData.PASSWORD);
        app.tapText("Visita semanal");
        return app;
    }

    /** The text shown in the box after the label. */
    static String shownAfter(AppDriver app, String label) {
        // Returns the first shown EditText after the label in depth-first order; seen is set only
        // after the check, so the label's own view is never returned.
        boolean seen = false;
        for (android.view.View view : shown(app.current().getWindow().getDecorView(), new java.util.ArrayList<>())) {
            if (seen && view instanceof EditText) {
                return ((EditText) view).getText().toString();
            }
            // getText() gives a CharSequence, so contentEquals is used rather than equals.
            seen |= view instanceof TextView && label.contentEquals(((TextView) view).getText());
        }
        throw new AssertionError("no box after " + label + " on " + app.describe());
    }

    private static java.util.List<android.view.View> shown(android.view.View view, java.util.List<android.view.View> views) {
        // Hidden views and everything under them are skipped, so boxes of the other page never
        // match.
        if (view.isShown()) {
            views.add(view);
            if (view instanceof android.view.ViewGroup) {
                for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                    shown(((android.view.ViewGroup) view).getChildAt(i), views);
                }
            }
        }
        return views;
    }

    @Test
    public void twoPagesWithExpressionsValidationAndMandatoryField() throws Exception {
        try (AppDriver app = withOrderSection("1003")) {
            app.tapText("Pedido");
            assertEquals("ActivityFieldsMD", app.screenName());
            assertTrue(app.describe(), app.texts().containsAll(Arrays.asList("Preco", "Quantidade", "Total")));
            // CPF is on page 2, so it is not shown on the first page.
            assertFalse(app.texts().contains("CPF"));

            // A duration over 24 hours keeps the whole hours.
            assertEquals("25", shownAfter(app, "Horas"));
            // The total follows the two fields as they are typed; too many units are refused,
            // also before anything of the activity is saved.
            app.typeAfter("Preco", "4");
            app.typeAfter("Quantidade", "12");
            assertEquals("48", shownAfter(app, "Total"));
            app.tap("activityFieldsMDNextPageButton");
            assertTrue(app.describe(), app.texts().contains("No maximo 10 unidades"));
            app.tapText("Ok");
            app.typeAfter("Quantidade", "3");
            assertEquals("12", shownAfter(app, "Total"));
            app.tap("activityFieldsMDNextPageButton");
            assertTrue(app.describe(), app.texts().containsAll(Arrays.asList("CPF", "Observacao")));

            // The mandatory field keeps the page open.
            app.tap("activityFieldsMDSaveButton");
            assertTrue(app.describe(), app.texts().contains("Campo obrigatório: Observacao"));
            app.tapText("Ok");

            // Back on the first page its answers are there.
            app.tap("activityFieldsMDPreviousPageButton");
            assertEquals("3", shownAfter(app, "Quantidade"));
            app.typeAfter("Quantidade", "2");
            assertEquals("8", shownAfter(app, "Total"));
            app.tap("activityFieldsMDNextPageButton");

            // The CPF function refuses a wrong CPF with the expression's message, and takes a right one.
            app.typeAfter("Observacao", "entregar de manha");
            app.typeAfter("CPF", "111.222.333-44");
            app.tap("activityFieldsMDSaveButton");
            assertTrue(app.describe(), app.texts().contains("CPF invalido"));
            app.tapText("Ok");
            app.typeAfter("CPF", "529.982.247-25");
            app.tap("activityFieldsMDSaveButton");

            assertEquals("ActivitySectionsMD", app.screenName());
            // The duration is stored in full as "25:00:00", while the screen shows only the whole
            // hours.
            assertEquals("{901=4, 902=2, 903=8, 904=529.982.247-25, 905=entregar de manha, 906=25:00:00}", SectionsTest.answers(704).toString());
        }
    }

    @Test
    public void valueExpressionThatDoesNotParseStopsThePageWithItsMessage() throws Exception {
        try (AppDriver app = new AppDriver()) {
            ExampleData.fill(app);
            // The parenthesis is never closed, so the engine's parse error is shown below the
            // app's own message.
            app.sync.add(SyncServerStandIn.VALUE_EXPRESSION, "id", "4", "expression", "($F{801} * 2",
                    "objectType", "3", "objectId", "802", "moment", "1", "fieldId", "802");
            app.logIn(ExampleData.WORKSPACE, ExampleData.USER, ExampleData.PASSWORD);
            app.tapText("Visita semanal");

            assertTrue(app.describe(), app.texts().stream().anyMatch(text -> text.startsWith("Erro na expressão de valor.")
                    && text.contains("'(' is not closed")));
        }
    }
}
