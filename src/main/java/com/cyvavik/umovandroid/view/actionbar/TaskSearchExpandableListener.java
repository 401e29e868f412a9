/*
 * The search bar of the tasks screen. doSearch ignores blank text and otherwise trims it, stores
 * it on TaskExecutionManager and runs the search action with it. The other overrides give the base
 * listener what it needs for this screen: the barcode scanner icon and scan mode, the input hint,
 * the keyboard type and the keyboard view to configure.
 */
package com.cyvavik.umovandroid.view.actionbar;

import android.text.InputType;
import android.text.TextUtils;

import androidx.appcompat.widget.PopupMenu;

import com.cyvavik.umovandroid.action.ActionActivityTasksSearchByTaskDescriptionOrLocationAlternativeId;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.SystemParameters;
import com.cyvavik.umovandroid.service.LanguageService;
import com.cyvavik.umovandroid.service.MobileParametersService;
import com.cyvavik.umovandroid.service.SystemParametersService;
import com.cyvavik.umovandroid.type.KeyboardViewToConfigure;
import com.cyvavik.umovandroid.view.lib.TTActionBarActivity;

/**
 * Search bar of the tasks screen (old interface): searches the tasks by description or by the
 * alternative id of their location and lets the agent pick one of the results.
 */
public class TaskSearchExpandableListener extends ActionBarSearchExpandListener {

    public TaskSearchExpandableListener(TTActionBarActivity actionBarActivity) {
        super(actionBarActivity);
    }

    @Override
    protected void doSearch(String text, PopupMenu advancedOptions) {
        // Null, empty or whitespace-only text returns before anything is stored or run; "   "
        // trims to "" and is ignored.
        if (text == null || TextUtils.isEmpty(text.trim())) {
            return;
        }

        // The trimmed keywords are stored through a static call on TaskExecutionManager before the
        // action is built; the action also gets them as an argument.
        TaskExecutionManager.setValueToFindOnTasksSearch(text.trim());

        // Both the stored value and the argument are trimmed, so " abc " searches "abc".
        new ActionActivityTasksSearchByTaskDescriptionOrLocationAlternativeId(getActionBarActivity(), true, text.trim()).execute();
    }

    @Override
    protected int getBarcodeScannerSearchDrawable(SystemParametersService systemParametersService) {
        // Screen type 1 is the task search.
        return systemParametersService.getResourceIDDefaultBarcodeScanner(1);
    }

    @Override
    protected int getBarcodeScannerSearchMode(SystemParameters systemParameters) {
        // This is the scan mode for task search, not the one for item search.
        return systemParameters.getBarcodeScannerModeTaskSearch();
    }

    @Override
    protected String getInputHint() {
        return LanguageService.getValue(getActionBarActivity(), "task.searchTasks");
    }

    @Override
    protected int getInputType(MobileParametersService mobileParametersService) {
        // Keyboard type 1 opens the numeric keyboard; any other value opens the text keyboard.
        if (mobileParametersService.getMobileParameters().getKeyboardType() == 1) {
            return InputType.TYPE_CLASS_NUMBER;
        }
        return InputType.TYPE_CLASS_TEXT;
    }

    @Override
    protected KeyboardViewToConfigure getKeyboardViewToConfigure() {
        return KeyboardViewToConfigure.TASKS;
    }
}
