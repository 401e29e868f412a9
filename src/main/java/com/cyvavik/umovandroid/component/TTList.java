package com.cyvavik.umovandroid.component;

import android.content.Context;
import android.os.Parcel;

import com.cyvavik.umovandroid.listdatasource.ListDataSource;
import com.cyvavik.umovandroid.listdatasource.ListDataSourceFactory;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.Field;

/**
 * Base of the list fields (single choice, multiple choice, ranking). Keeps the data source built
 * from the field's list data; refreshContent reloads it, so options that depend on other answers
 * follow them.
 */
public abstract class TTList extends TTComponent {

    private ListDataSource dataSource;
    protected boolean checkBoxesUpdated = true;

    public TTList(Field field, int layout, Context context, TaskExecutionManager taskExecutionManager) {
        super(field, layout, taskExecutionManager);
        // The data source is built from the field's list data and id. The Parcel constructor
        // leaves it unset.
        this.dataSource = new ListDataSourceFactory(context, taskExecutionManager).createDataSource(field.getListData(), field.getId());
    }

    public TTList(Parcel parcel) {
        super(parcel);
    }

    public ListDataSource getDataSource() {
        return dataSource;
    }

    @Override
    public long getCustomEntityId() {
        // Delegated to the data source.
        return dataSource.getCustomEntityId();
    }

    /**
     * A list without options has no content, so a field that hides when empty hides.
     */
    @Override
    public boolean hasValidContent() {
        return dataSource.hasData();
    }

    @Override
    public void refreshContent() {
        // This forces the buffered options to reload on their next read.
        dataSource.forceRefreshBufferedData();
    }

    @Override
    public void onEditingEnded() {
    }

    /**
     * An empty hook; subclasses override it.
     */
    public void clearAnswerWhenHasNoElementsAtList() {
    }

    public void setEmptyOrFirstListElementAsAnswerAfterRefreshList() {
    }

    @Override
    protected void doBackupComponentProperties(Parcel parcel) {
    }

    @Override
    protected void writeComponentTypeToParcel(Parcel parcel) {
        parcel.writeInt(ComponentBaseType.LIST_BASE_COMPONENT.getType());
    }
}
