/*
 * Holds the search state shared between an activity and its ActionBarSearchExpandListener: the
 * input field, the listener with its menu item id, and a value waiting to be searched on the next
 * expand. doSearch writes text into the field and passes the field's text to the listener. A popup
 * lets the user switch the field's keyboard layout.
 */
package com.cyvavik.umovandroid.view.actionbar;

import android.app.Activity;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.PopupMenu;

import com.cyvavik.reatop.R;
import com.cyvavik.umovandroid.action.ActionKeyboardLayout;
import com.cyvavik.umovandroid.service.LanguageService;
import com.cyvavik.umovandroid.type.KeyboardLayoutType;

public class SearchBar {

    private Activity activity;
    private ActionBarSearchExpandListener actionBarSearchExpandListener;
    private EditText inputField;
    private int actionBarSearchMenuItemId;
    private String valueToSearchFromOnResult;

    public SearchBar( Activity activity ) {
        if( activity == null ) { throw new IllegalArgumentException( "actionBarActivity cannot be null" ); }
        this.activity = activity;
    }

    private boolean canChangeKeyboardLayout( View inputField ) {
        // The tag is compared ignoring case, so "CANCHANGEKEYBOARDLAYOUT" also enables switching;
        // a missing field or tag disables it.
        return inputField != null && inputField.getTag() != null && inputField.getTag().toString().equalsIgnoreCase( "canChangeKeyboardLayout" );
    }

    private void createOnMenuItemClick( PopupMenu keyboardTypePopupMenu ) {
        keyboardTypePopupMenu.setOnMenuItemClickListener( new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick( MenuItem item ) {
                // With no input field, the click is reported as not handled.
                if ( getInputField() == null ) { return false; }

                // Ids 0 and 1 are the items added in showPopupMenuKeyboardType; any other id takes
                // no action but is still reported as handled.
                switch ( item.getItemId() ) {
                    case 0:
                        new ActionKeyboardLayout( getActivity(), getActionBarSearchExpandListener().getKeyboardViewToConfigure(), KeyboardLayoutType.ALPHANUMERIC, getInputField() ).executeSafety();
                        break;
                    case 1:
                        new ActionKeyboardLayout( getActivity(), getActionBarSearchExpandListener().getKeyboardViewToConfigure(), KeyboardLayoutType.NUMERIC, getInputField() ).executeSafety();
                }

                return true;
            }
        });
    }

    /**
     * The text is read back from the field after it is written. So doSearch("abc") searches "abc"
     * when a field is set, but searches "" when there is none.
     */
    public void doSearch( String textToSearch ) {
        this.setTextToSearch( textToSearch );
        this.getActionBarSearchExpandListener().doSearch( this.getTextToSearch(), this.getActionBarSearchExpandListener().getAdvancedOptions() );
    }

    public ActionBarSearchExpandListener getActionBarSearchExpandListener() {
        return this.actionBarSearchExpandListener;
    }

    public int getActionBarSearchMenuItemId() {
        return this.actionBarSearchMenuItemId;
    }

    public Activity getActivity() {
        return this.activity;
    }

    public EditText getInputField() {
        return this.inputField;
    }

    public String getTextToSearch() {
        return this.getInputField()==null ? "" : this.getInputField().getText().toString();
    }

    public String getValueToSearchFromOnResult() {
        return this.valueToSearchFromOnResult;
    }

    /**
     * True for any non-null, non-empty pending value; the expand listener then searches it and
     * resets it to null.
     */
    public boolean mustExecuteSearchOnMenuItemActionExpand() {
        return !TextUtils.isEmpty( this.valueToSearchFromOnResult);
    }

    public void requestFocus() {
        if( this.getInputField() != null ) {
            // Making the field focusable first lets requestFocus succeed even if focus had been
            // turned off on it.
            this.getInputField().setFocusable( true );
            this.getInputField().setFocusableInTouchMode( true );
            this.getInputField().requestFocus();
        }
    }

    public void setActionBarSearchExpandListener( ActionBarSearchExpandListener actionBarSearchExpandListener, int actionBarSearchMenuItemId ) {
        this.actionBarSearchExpandListener = actionBarSearchExpandListener;
        this.actionBarSearchMenuItemId = actionBarSearchMenuItemId;
    }

    public void setInputField( EditText inputField ) {
        this.inputField = inputField;
        if( this.inputField != null ) {
            // Registering lets a long press on the field open the activity's context menu.
            this.getActivity().registerForContextMenu( this.inputField );
        }
    }

    public void setTextToSearch( String textToSearch ) {
        if( this.getInputField() != null ) {
            this.getInputField().setText( textToSearch );
        }
    }

    public void setValueToSearchFromOnResult( String valueToSearchFromOnResult ) {
        this.valueToSearchFromOnResult = valueToSearchFromOnResult;
    }

    public void showPopupMenuKeyboardType( Activity activity ) {
        PopupMenu keyboardTypePopupMenu = new PopupMenu( activity, this.getInputField() );
        keyboardTypePopupMenu.inflate( R.menu.menu_keyboard_type );
        // When the field's tag allows it, the inflated items are replaced by two localized items
        // with ids 0 and 1, which the click listener maps to the alphanumeric and numeric layouts.
        if ( this.canChangeKeyboardLayout( this.getInputField() ) ) {
            keyboardTypePopupMenu.getMenu().clear();
            keyboardTypePopupMenu.getMenu().add( 0 , 0, 0, LanguageService.getValue( getActivity(), "keyboard.layout.alpha" ) );
            keyboardTypePopupMenu.getMenu().add( 0, 1, 1, LanguageService.getValue( getActivity(), "keyboard.layout.numeric" ) );
        }
        this.createOnMenuItemClick( keyboardTypePopupMenu );
        keyboardTypePopupMenu.show();
    }
}
