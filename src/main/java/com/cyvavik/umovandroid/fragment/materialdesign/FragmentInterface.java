package com.cyvavik.umovandroid.fragment.materialdesign;

/**
 * A fragment shown as a tab of the tasks screen: its tab title and its type (0 is the tasks
 * fragment).
 */
public interface FragmentInterface {

    /**
     * 0 identifies the tasks fragment, and the tab's title comes from getTabDescription.
     */
    int getFragmentType();

    String getTabDescription();
}
