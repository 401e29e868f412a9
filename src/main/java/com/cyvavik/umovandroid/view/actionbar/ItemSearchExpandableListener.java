package com.cyvavik.umovandroid.view.actionbar;

import android.text.InputType;
import android.text.TextUtils;

import androidx.appcompat.widget.PopupMenu;

import com.cyvavik.umovandroid.action.ActionSearchItems;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.SystemParameters;
import com.cyvavik.umovandroid.service.LanguageService;
import com.cyvavik.umovandroid.service.MobileParametersService;
import com.cyvavik.umovandroid.service.SystemParametersService;
import com.cyvavik.umovandroid.type.KeyboardViewToConfigure;
import com.cyvavik.umovandroid.view.lib.TTActionBarActivity;

/**
 * Search bar of the item screens (old interface). The search level tells ActionSearchItems where
 * the search started: item selection, master groups, item groups or items.
 */
public class ItemSearchExpandableListener extends ActionBarSearchExpandListener {

    /**
     * Fixed for the listener's life; each search hands it to TaskExecutionManager as the place the
     * search started.
     */
    private final int searchLevel;

    public ItemSearchExpandableListener(TTActionBarActivity actionBarActivity, int searchLevel) {
        super(actionBarActivity);
        this.searchLevel = searchLevel;
    }

    @Override
    protected void doSearch(String text, PopupMenu advancedOptions) {
        // A blank text searches nothing.
        if (text == null || TextUtils.isEmpty(text.trim())) {
            return;
        }

        // ActionSearchItems reads the origin and the keywords from the execution manager, so both
        // are set before it is built.
        TaskExecutionManager.getInstance().setWhereTheSearchComes(searchLevel);
        // The keywords are stored trimmed, so "  box 12 " searches "box 12".
        TaskExecutionManager.getInstance().setValueToFindOnItemsSearch(text.trim());

        // The action runs on the activity that owns this bar. It is built only after both values
        // above are set.
        new ActionSearchItems(getActionBarActivity()).execute();
    }

    @Override
    protected int getBarcodeScannerSearchDrawable(SystemParametersService systemParametersService) {
        // Screen type 0 is the item search.
        return systemParametersService.getResourceIDDefaultBarcodeScanner(0);
    }

    /**
     * The barcode mode comes from the item search setting of the system parameters, not the task
     * one.
     */
    @Override
    protected int getBarcodeScannerSearchMode(SystemParameters systemParameters) {
        return systemParameters.getBarcodeScannerModeItemSearch();
    }

    @Override
    protected String getInputHint() {
        return LanguageService.getValue(getActionBarActivity(), "screen.items.search");
    }

    @Override
    protected int getInputType(MobileParametersService mobileParametersService) {
        // Keyboard type 1 is numeric; any other value opens the text keyboard.
        if (mobileParametersService.getMobileParameters().getKeyboardType() == 1) {
            return InputType.TYPE_CLASS_NUMBER;
        }
        return InputType.TYPE_CLASS_TEXT;
    }

    @Override
    protected KeyboardViewToConfigure getKeyboardViewToConfigure() {
        return KeyboardViewToConfigure.ITEMS;
    }
}
