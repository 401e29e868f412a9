package com.cyvavik.umovandroid.view;

/**
 * Implemented by the item screens that have a search field, so an item search can give the focus
 * back to that field and clear it.
 */
public interface ISearchItemsRequestFocus {

    /**
     * Empties the search field of the implementing screen.
     */
    void clearEditTextSearchItems();

    /**
     * Gives the focus back to the search field.
     */
    void doRequestFocus();
}
