package com.cyvavik.umovandroid.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.cyvavik.reatop.R;
import com.cyvavik.umovandroid.host.AppDriver;
import com.cyvavik.umovandroid.host.ExampleData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import stubs.server.SyncServerStandIn;

/**
 * Plain field kinds on a section "Tipos" of the example activity (a single list, a logic
 * field, a date, a text with the upper case mask and a multiple list), filled on the field page and
 * saved; the multiple list's ticks come back on reopening and reach the central server.
 */
@RunWith(RobolectricTestRunner.class)
public class FieldTypesTest {

    @Test
    public void singleListLogicDateAndMaskedTextAreSaved() throws Exception {
        try (AppDriver app = new AppDriver()) {
            ExampleData.fill(app);
            app.sync.add(SyncServerStandIn.SECTION, "id", "702", "activityId", "601", "description", "Tipos",
                    "alternativeId", "S702", "exhibitionOrder", "2");
            // Extra key-value pairs after the order go to the field helper; here the list data
            // pairs each stored code with the label shown, so picking "Grande" stores G.
            field(app, "811", "L", "Tamanho", "1", "listData", "P=Pequeno;G=Grande", "listType", "U");
            field(app, "812", "B", "Entregue", "2", "trueBooleanValue", "S", "falseBooleanValue", "N");
            field(app, "813", "D", "Entrega", "3");
            field(app, "814", "A", "Placa", "4", "applyMask", "8");
            field(app, "815", "L", "Defeitos", "5", "listData", "R=Ruido;A=Aquecimento;V=Vazamento", "listType", "M");
            field(app, "816", "DU", "Duracao", "6");
            app.logIn(ExampleData.WORKSPACE, ExampleData.USER, ExampleData.PASSWORD);
            app.tapText("Visita semanal");
            app.tapText("Tipos");
            assertEquals("ActivityFieldsNew", app.screenName());

            app.tap("ttUniqueList");
            app.tapText("Grande");
            app.tap("ttLogicalCheckTrue");
            app.tap("ttDateButton");
            // The date button opens a platform DatePickerDialog; the test sets the date on it,
            // presses its positive button and then settles so the answer is taken before typing
            // goes on.
            DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
            picker.updateDate(2026, Calendar.MARCH, 15);
            picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            app.settle();
            // Typed in lower case, the plate is stored as ABC1D23 by the mask.
            app.typeAfter("Placa", "abc1d23");
            app.tapText("Ruido");
            app.tapText("Aquecimento");
            // The duration is entered as hours in the box after the label and minutes in
            // minuteText, which gives 1:30:00 in the answer.
            app.typeAfter("Duracao", "1");
            app.type("minuteText", "30");
            app.tap("component_button_ok_container");

            assertEquals("ActivitySectionsNew", app.screenName());
            // Answers are keyed by field id in ascending order, and the date is stored in
            // year-month-day form.
            assertEquals("{811=G, 812=S, 813=2026-03-15, 814=ABC1D23, 815=, 816=1:30:00}", SectionsTest.answers(702).toString());

            // Reopened, the multiple list shows its ticks; unticking one removes it from the answer sent.
            app.tapText("Tipos");
            assertEquals(Arrays.asList("Ruido", "Aquecimento"), ticked(app));
            app.tapText("Ruido");
            // A cleared duration is sent as an empty one is (00:00:00), not as it was.
            app.tapAfter("Duracao", "cancel");
            app.tap("component_button_ok_container");
            app.menuText("Finalizar atividade");
            app.tapText("Sim");
            // Each received HISTORICOCAMPO row is a list of columns; the row whose fifth column is
            // field id 815 is picked, and get() fails the test if no such row was sent.
            List<String> sent = app.sync.getReceived("HISTORICOCAMPO").stream().filter(field -> field.get(4).equals("815")).findFirst().get();
            assertTrue(sent.toString(), sent.get(6).contains("Aquecimento") && !sent.get(6).contains("Ruido"));
            // For the duration field 816, the sixth column carries the value sent.
            assertEquals("00:00:00", app.sync.getReceived("HISTORICOCAMPO").stream().filter(field -> field.get(4).equals("816")).findFirst().get().get(5));
        }
    }

    /** The options ticked on the multiple list shown. */
    private static List<String> ticked(AppDriver app) {
        // Each child of this layout is one option row holding a checkbox and its description;
        // options are read in the order shown, which is why the expected list keeps Ruido before
        // Aquecimento.
        ViewGroup rows = app.current().findViewById(R.id.ttMultipleListLayoutCheckBoxes);
        List<String> ticked = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (((CheckBox) rows.getChildAt(i).findViewById(R.id.ttMultipleListItemCheckBox)).isChecked()) {
                ticked.add(((TextView) rows.getChildAt(i).findViewById(R.id.ttMultipleListItemDescription)).getText().toString());
            }
        }
        return ticked;
    }

    private static void field(AppDriver app, String id, String type, String description, String order, String... more) {
        String[] values = {"id", id, "fieldType", type, "originalDescription", description, "fieldSize", "20",
                "acceptNull", "1", "page", "1", "sectionId", "702", "orderIndex", order, "visible", "1",
                "editable", "1", "alternativeId", "F" + id};
        String[] all = Arrays.copyOf(values, values.length + more.length);
        System.arraycopy(more, 0, all, values.length, more.length);
        app.sync.add(SyncServerStandIn.FIELD, all);
    }
}
