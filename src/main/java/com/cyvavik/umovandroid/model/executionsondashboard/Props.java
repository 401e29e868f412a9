package com.cyvavik.umovandroid.model.executionsondashboard;

/**
 * Properties of a management panel view: the structural function that picks the view and the
 * filters applied to it.
 */
public class Props {

    private String structuralFunction;
    /**
     * The array is held as given, not copied. The field names are the JSON keys.
     */
    private Filters[] filters;

    public void setFilters(Filters[] filters) {
        this.filters = filters;
    }

    public void setStructuralFunction(String structuralFunction) {
        this.structuralFunction = structuralFunction;
    }
}
