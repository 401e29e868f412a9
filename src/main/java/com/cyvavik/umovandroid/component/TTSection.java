/*
 * Shows, inside a form, a list of the items of a referenced section that still have incomplete
 * field historicals for the current activity historical and the task's location.
 * loadElementsToShowOnSectionListElements fills items and section from the two services, and only
 * when the field's input method is 1. createView then gives the RecyclerView a linear layout
 * manager and an adapter built from those fields. For this reason the load must come before
 * createView. Most answer and edit hooks do nothing, and the component counts as valid only when
 * the list is non-empty.
 */
package com.cyvavik.umovandroid.component;

import android.app.Activity;
import android.content.Context;
import android.os.Parcel;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvavik.reatop.R;
import com.cyvavik.umovandroid.adapter.materialdesign.ItemsAdapterForRecyclerViewMD;
import com.cyvavik.umovandroid.lib.expressions.operand.ExpressionValue;
import com.cyvavik.umovandroid.lib.expressions.operand.field.FieldManipulationException;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.Field;
import com.cyvavik.umovandroid.model.Item;
import com.cyvavik.umovandroid.model.Section;
import com.cyvavik.umovandroid.service.ItemService;
import com.cyvavik.umovandroid.service.SectionService;

import java.util.List;

public class TTSection extends TTComponent {

    private RecyclerView sectionListElements;

    private SectionService sectionService;
    private ItemService itemService;

    private List<Item> items;
    private Section section;

    public TTSection(Field field, Context context, TaskExecutionManager taskExecutionManager) {
        super(field, R.layout.ttsection, taskExecutionManager);

        this.sectionService = new SectionService(context);
        this.itemService = new ItemService(context);

    }

    //is used on the section to configure ItemsAdapter
    public void loadElementsToShowOnSectionListElements() {
        // For any other input method, items and section keep their previous values, which start as
        // null.
        if( this.field.getInputMethod() == 1 ) {
            long currentActivityHistoricalId = this.taskExecutionManager.getCurrentActivityHistorical().getId();

            //Obtem qual a seção que se deseja exibir os items
            this.section = this.sectionService.retrieveById( this.field.getReferenceSectionForSectionFieldType() );

            //Recupera os items que possuem algum FieldHistorical incompleto
            this.items = this.itemService.getItemsWithSomeIncompletedFieldHistoricalByActivityHistoricalAndSection( currentActivityHistoricalId, this.section, this.taskExecutionManager.getCurrentTask().getLocationId() );
        }
    }

    private void configureSectionItemsElements( Activity activity ){
        LinearLayoutManager llm = new LinearLayoutManager( activity );
        // Auto-measure lets the RecyclerView size itself from its children, so it can sit inside
        // the form layout.
        llm.setAutoMeasureEnabled( true );
        sectionListElements.setLayoutManager( llm );
    }

    private void loadAdapaterForSectionItemsElements( Activity activity ){
        // Uses whatever items and section hold at this moment. Loading them later does not update
        // this adapter.
        ItemsAdapterForRecyclerViewMD itemsAdapterForRecyclerView = new ItemsAdapterForRecyclerViewMD(
            activity,
            items,
            section,
            true,
            null,
            this.taskExecutionManager.getCurrentSection(),
            null,
            null,
            null,
            false
        );

        sectionListElements.setAdapter( itemsAdapterForRecyclerView );
    }

    @Override
    protected void doBackupComponentProperties( Parcel parcel ) {

    }

    @Override
    protected void writeComponentTypeToParcel( Parcel parcel ) {
        parcel.writeInt( ComponentBaseType.SECTION_BASE_COMPONENT.getType() );
    }

    public TTSection(Parcel in) {
        super(in);
    }

    @Override
    public void copyPropertiesFromRestauredComponent(TTComponent componentRestored) {
        super.copyPropertiesFromRestauredComponent(componentRestored);
    }

    @Override
    public void refreshContent() {

    }

    @Override
    public String getAnswer() {
        return "";
    }

    @Override
    public String getAnswerExternalValue() {
        // Returns null, unlike getAnswer, so callers must handle a null external value.
        return null;
    }

    @Override
    public void setAnswer(String answer) throws FieldManipulationException {

    }

    @Override
    public void onEditingEnded() {

    }

    @Override
    public boolean isMediaType() {
        return false;
    }

    @Override
    public void setExpressionValueForEachFieldType(ExpressionValue expressionValue) throws FieldManipulationException {

    }

    @Override
    public View createView(Activity activity) {
        View ttMainLayout = super.createView(activity);

        // The RecyclerView is looked up and configured only when the base class actually created
        // the view.
        if (this.isComponentViewCreated()) {

            //Obtem a view que ira exibir os items
            this.sectionListElements = ttMainLayout.findViewById( R.id.sectionListElements );

            this.configureSectionItemsElements( activity );

            this.loadAdapaterForSectionItemsElements( activity );

        }

        return ttMainLayout;
    }

    @Override
    public boolean hasValidContent() {
        // False when the items were never loaded (null) or when no item has an incomplete field
        // historical.
        return this.items != null && !this.items.isEmpty();
    }

}
