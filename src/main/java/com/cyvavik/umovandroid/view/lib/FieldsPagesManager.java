package com.cyvavik.umovandroid.view.lib;

import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.ValueChangedType;

import java.util.HashSet;
import java.util.Set;

/**
 * State of the field pages of the item being filled: which values were changed and by whom, the
 * pages skipped by their visibility, the last page shown and whether the agent turned a page
 * (which saves it). One instance is shared while an item is open; it is released before the next
 * item is opened.
 */
public class FieldsPagesManager implements ValueChangedByUserOrExpressionValue {

    /**
     * Shared state for the open item. After releaseInstance, the next getInstance starts with no
     * changes, no skipped pages and page 0.
     */
    private static FieldsPagesManager instance;

    private ValueChangedType valueChanged = new ValueChangedType();
    private Set<Integer> skippedPages = new HashSet<>();
    private int lastVisiblePage;
    private boolean manualPageFeedOccurred;

    /**
     * Synchronized, so two callers arriving at once get the same instance.
     */
    public static synchronized FieldsPagesManager getInstance() {
        if (instance == null) {
            instance = new FieldsPagesManager();
        }
        return instance;
    }

    public static synchronized void releaseInstance() {
        instance = null;
    }

    public void addSkippedPage(int page) {
        skippedPages.add(page);
    }

    /**
     * An item that already had answers when it was opened keeps them: leaving asks first when the
     * agent changed something or turned a page. A new item has nothing to keep, so what was
     * entered is deleted; the agent is asked first when he changed a value, and pages he already
     * turned (saved) make it a delete question.
     */
    public BackFromFieldsScreenBehavior checkBehaviorOnBackFromFieldsScreen(TaskExecutionManager taskExecutionManager) {
        boolean valueChangedByUser = valueChanged.isValueChangedByUser();
        // Execution mode 1 is the item that already had answers. Any other mode counts as a new
        // item.
        boolean itemAlreadyHadAnswers = taskExecutionManager.getItemExecutionMode() == 1;

        if (itemAlreadyHadAnswers) {
            return new BackFromFieldsScreenBehavior(false, valueChangedByUser || manualPageFeedOccurred, false);
        } else if (manualPageFeedOccurred) {
            return new BackFromFieldsScreenBehavior(true, true, true);
        } else {
            // Nothing turned and nothing changed by the agent: the data is deleted without asking.
            return new BackFromFieldsScreenBehavior(true, valueChangedByUser, false);
        }
    }

    public int getLastVisiblePage() {
        return lastVisiblePage;
    }

    /**
     * This is the live set, not a copy, so a caller's changes alter the manager's state.
     */
    public Set<Integer> getSkippedPages() {
        return skippedPages;
    }

    public ValueChangedType getValueChanged() {
        return valueChanged;
    }

    public boolean isManualPageFeedOccurred() {
        return manualPageFeedOccurred;
    }

    @Override
    public void onValueChangedByExpressionValue() {
        // Only the user flag is read when leaving the fields screen. A change by an expression
        // therefore never causes the question on its own.
        valueChanged.setValueChangedByExpressionValue(true);
    }

    @Override
    public void onValueChangedByUser() {
        valueChanged.setValueChangedByUser(true);
    }

    public void removeSkippedPage(int page) {
        // Set has no remove(int); the int is boxed, so this removes the page number itself.
        skippedPages.remove(page);
    }

    public void setLastVisiblePage(int lastVisiblePage) {
        this.lastVisiblePage = lastVisiblePage;
    }

    public void setManualPageFeedOccurred(boolean manualPageFeedOccurred) {
        this.manualPageFeedOccurred = manualPageFeedOccurred;
    }

    public void setSkippedPages(Set<Integer> skippedPages) {
        this.skippedPages = skippedPages;
    }

    public void setValueChanged(ValueChangedType valueChanged) {
        this.valueChanged = valueChanged;
    }
}
