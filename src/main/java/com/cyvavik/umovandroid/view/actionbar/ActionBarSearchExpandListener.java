/*
 * Wires the search action view each time its menu item expands: the advanced-options button, the
 * text field, the clear button, the barcode button and the NFC button, in that order. The text
 * field is then handed to the activity's SearchBar. Subclasses supply the search itself, the hint,
 * the input type, the barcode icon and scan mode, the keyboard view and, optionally, an advanced
 * options menu. The expanded item and the advanced menu are kept so collapseSearchBar and
 * SearchBar.doSearch can reuse them. After the wiring, a value left pending on the SearchBar is
 * searched once.
 */
package com.cyvavik.umovandroid.view.actionbar;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.core.view.MenuItemCompat;

import com.cyvavik.reatop.R;
import com.cyvavik.umovandroid.component.input.BarcodeScanner;
import com.cyvavik.umovandroid.component.input.ScanditScanner;
import com.cyvavik.umovandroid.component.input.solvilio.SolvilioScanner;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.SystemParameters;
import com.cyvavik.umovandroid.service.CustomThemeService;
import com.cyvavik.umovandroid.service.FeatureToggleService;
import com.cyvavik.umovandroid.service.MobileParametersService;
import com.cyvavik.umovandroid.service.SystemParametersService;
import com.cyvavik.umovandroid.type.KeyboardViewToConfigure;
import com.cyvavik.umovandroid.util.UMovUtils;
import com.cyvavik.umovandroid.view.WaitingNFCActivity;
import com.cyvavik.umovandroid.view.lib.TTActionBarActivity;

public abstract class ActionBarSearchExpandListener implements MenuItemCompat.OnActionExpandListener {

    private final MobileParametersService mobileParametersService;
    private final SystemParametersService systemParametersService;
    private final UMovUtils uMovUtils;
    private final TTActionBarActivity actionBarActivity;
    private final FeatureToggleService featureToggleService;
    private final CustomThemeService customThemeService;
    private final InputMethodManager inputMethodManager;
    /**
     * Last item passed to onMenuItemActionExpand and used by collapseSearchBar; it is null until
     * the first expand.
     */
    private MenuItem currentMenuItem;
    /**
     * Built by manageAdvancedSearch on the latest expand; null when the subclass offers no
     * advanced menu. SearchBar.doSearch passes it on to doSearch.
     */
    private PopupMenu advancedOptions;
    private EditText editTextToSearch;

    public ActionBarSearchExpandListener( TTActionBarActivity actionBarActivity ) {
        this.actionBarActivity = actionBarActivity;
        this.mobileParametersService = new MobileParametersService( actionBarActivity );
        this.customThemeService = new CustomThemeService( actionBarActivity );
        this.systemParametersService = new SystemParametersService( actionBarActivity );
        this.uMovUtils = new UMovUtils( actionBarActivity );
        this.inputMethodManager = (InputMethodManager) actionBarActivity.getSystemService( Context.INPUT_METHOD_SERVICE );
        this.featureToggleService = new FeatureToggleService();
    }

    /**
     * Asks the subclass for a menu anchored on the button. With none, the button gets the plain
     * hint icon and no click handler; otherwise a click shows the menu and the advanced icon is
     * used.
     */
    private PopupMenu manageAdvancedSearch( View view ) {
        final ImageView advancedSearch = (ImageView) view.findViewById( R.id.search_layout_advanced_search );
        //Gets the custom menu for the advanced search button.
        final PopupMenu advancedMenu = this.getAdvancedOptions( this.actionBarActivity, advancedSearch );
        //Depending if the advanced search is active or not it changes the icon in the top bar
        String iconKeyName;
        if( advancedMenu == null ) {
            advancedSearch.setOnClickListener( null );
            iconKeyName = "icon_search_hint";
        } else {
            advancedSearch.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick( View v ) {
                    advancedMenu.show();
                }
            });
            iconKeyName = "icon_search_advanced_hint";
        }

        advancedSearch.setImageResource( this.customThemeService.getDrawableIdByButtonsIconsGroup( iconKeyName ) );

        return advancedMenu;
    }

    /**
     * Works in two steps: while the field holds text, a press empties it; a press on an empty
     * field hides the keyboard and collapses the search item.
     */
    private void manageClearButton( View view, final EditText editText, final MenuItem menuItemSearch ) {
        ImageView clearValueButton = (ImageView) view.findViewById( R.id.search_layout_clear );
        clearValueButton.setImageResource( this.customThemeService.getDrawableIdByButtonsIconsGroup( "icon_clear" ) );
        clearValueButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                //Verify if the edittext is empty
                if ( TextUtils.isEmpty( editText.getText().toString() ) ) {
                    //Hides the keyboard
                    final InputMethodManager imm = (InputMethodManager) actionBarActivity.getSystemService( Context.INPUT_METHOD_SERVICE );
                    imm.hideSoftInputFromWindow( editText.getApplicationWindowToken(), 0 );
                    //Collapses the action view
                    MenuItemCompat.collapseActionView(menuItemSearch);
                } else {
                    //Clean the text from EditText
                    editText.setText( "" );
                }
            }
        });
    }

    private EditText manageEditTextToSearch( View view, final PopupMenu advancedMenu ) {
        final EditText editText = (EditText) view.findViewById( R.id.search_layout_value );
        // Only the item search subclass restores the last searched value from
        // TaskExecutionManager.
        if ( this instanceof ItemSearchExpandableListener ) {
            editText.setText( TaskExecutionManager.getInstance().getValueToFindOnItemsSearch() );
        }
        editText.setInputType( this.getInputType( mobileParametersService ) );
        editText.setHint( this.getInputHint() );
        editText.setOnFocusChangeListener( new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange( View view, boolean hasFocus ) {
                if ( hasFocus ) {
                    // Together with the posted requestFocus below, this makes the keyboard appear
                    // as soon as the bar expands.
                    uMovUtils.openKeyboard( view, inputMethodManager );
                }
            }
        });

        //Identifies the press of the enter/search button in keyboard to trigger the call to do the search
        editText.setOnEditorActionListener( new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction( TextView v, int actionId, KeyEvent event ) {
                // A null event is an IME action sent without a key event; only the search action
                // starts the search, anything else returns false.
                if (event == null) {
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        doSearch(editText.getText().toString(), advancedMenu);
                        return true;
                    }
                    return false;
                }

                // With a key event present, only ACTION_DOWN counts, so one key press starts one
                // search rather than one for down and one for up. The enter key starts a search
                // even when the action id is not IME_ACTION_SEARCH.
                boolean result = false;
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (actionId == EditorInfo.IME_ACTION_SEARCH || event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                        doSearch(editText.getText().toString(), advancedMenu);
                        result = true;
                    }
                }
                return result;
            }
        });

        //Requests the focus in the editText and moves the cursor to the end
        editText.post(new Runnable() {
            public void run() {
                editText.requestFocus();
                editText.setSelection(editText.getText().length());
            }
        });

        return editText;
    }

    private void manageNFCButton( View view, final MenuItem menuItemSearch ) {
        ImageView nfcButton = (ImageView) view.findViewById( R.id.search_layout_nfc );
        
        // The material design toggle only hides the button; its icon and click handler are still
        // set below.
        if( this.featureToggleService.getFeatureToggle().isEnableMaterialDesignInterface() ) {
            nfcButton.setVisibility(View.GONE);
        }
        int nfcIconResourceId = this.customThemeService.getDrawableIdByButtonsIconsGroup( "icon_nfc" );
        nfcButton.setImageResource( nfcIconResourceId );
        nfcButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 0. WaitingNFCActivity finishes with RESULT_OK once the application
                // holds an NFC value.
                actionBarActivity.startActivityForResult( new Intent( actionBarActivity, WaitingNFCActivity.class ), 0 );
            }
        });
    }

    private void manageSearchByBarcode( View view ) {
        ImageView button = (ImageView) view.findViewById( R.id.search_layout_barcode );
        
        if( this.featureToggleService.getFeatureToggle().isEnableMaterialDesignInterface() ) {
            button.setVisibility( View.GONE );
        }

        // The subclass picks the icon from the system parameters; the scan mode is read again from
        // the parameters at click time.
        button.setImageResource(getBarcodeScannerSearchDrawable(this.systemParametersService));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Scandit takes precedence over Solvilio; the built-in scanner is used when neither
                // toggle is on.
                if( featureToggleService.getFeatureToggle().isEnableScanditAsBarcodeReader() ){
                    // The mode is read on each click, so a change in the system parameters applies
                    // without expanding the bar again.
                    new ScanditScanner().readBySystemParametersBarcodeMode(actionBarActivity, getBarcodeScannerSearchMode( systemParametersService.getSystemParameters() ));
                }else if( featureToggleService.getFeatureToggle().isEnableSolvilioAsBarcodeReader() ){
                    new SolvilioScanner(getActionBarActivity()).read(null, getBarcodeScannerSearchMode( systemParametersService.getSystemParameters() ));
                }else {
                    new BarcodeScanner(actionBarActivity).read(getBarcodeScannerSearchMode(systemParametersService.getSystemParameters()));
                }
            }
        });
    }

    /**
     * Collapses the item stored by the last expand. Returns false before any expand; otherwise
     * returns whatever MenuItemCompat reports.
     */
    public boolean collapseSearchBar() {
        if( this.currentMenuItem != null ) {
            return MenuItemCompat.collapseActionView( this.currentMenuItem );
        }
        return false;
    }

    /**
     * Does not store the item; currentMenuItem is set only when the expand callback runs.
     */
    public boolean expandSearchBar( MenuItem currentMenuItem ) {
        if( currentMenuItem != null ) {
            return MenuItemCompat.expandActionView( currentMenuItem );
        }
        return false;
    }

    protected abstract void doSearch( String text, PopupMenu advancedOptions );

    protected TTActionBarActivity getActionBarActivity() {
        return this.actionBarActivity;
    }

    protected abstract int getBarcodeScannerSearchDrawable( SystemParametersService systemParametersService );

    protected abstract int getBarcodeScannerSearchMode( SystemParameters systemParameters );

    public PopupMenu getAdvancedOptions() {
        return this.advancedOptions;
    }

    /**
     * The default offers no advanced search; a subclass overrides this to return a menu anchored
     * on the given button.
     */
    protected PopupMenu getAdvancedOptions( TTActionBarActivity actionBarActivity, ImageView imageView ) {
        return null;
    }

    public FeatureToggleService getFeatureToggleService() {
        return featureToggleService;
    }

    protected abstract String getInputHint();
    protected abstract int getInputType( MobileParametersService mobileParametersService );

    public MobileParametersService getMobileParametersService() {
        return this.mobileParametersService;
    }

    protected abstract KeyboardViewToConfigure getKeyboardViewToConfigure();
    protected SystemParametersService getSystemParametersService() {
        return this.systemParametersService;
    }

    @Override
    public boolean onMenuItemActionCollapse(MenuItem menuItem) {
        // Returning true lets the collapse go ahead.
        this.actionBarActivity.setMenuItemExpanded( false );
        return true;
    }

    @Override
    public boolean onMenuItemActionExpand( MenuItem menuItem ) {
        this.actionBarActivity.setMenuItemExpanded( true );
        this.currentMenuItem = menuItem;

        View view = MenuItemCompat.getActionView( menuItem );

        // Order matters here. The advanced menu is built first because the editor listener
        // captures it. The field is handed to the SearchBar before the pending search so that
        // SearchBar.doSearch can write the value into it.
        advancedOptions = this.manageAdvancedSearch( view );
        editTextToSearch = this.manageEditTextToSearch( view, advancedOptions );
        this.actionBarActivity.getSearchBar().setInputField( editTextToSearch );
        this.manageClearButton( view, editTextToSearch, menuItem );
        this.manageSearchByBarcode( view );
        this.manageNFCButton( view, menuItem );

        // do the search when required
        if( this.actionBarActivity.getSearchBar().mustExecuteSearchOnMenuItemActionExpand() ) {
            this.actionBarActivity.getSearchBar().doSearch( this.actionBarActivity.getSearchBar().getValueToSearchFromOnResult() );
            // Set to null after searching so later expands do not repeat the search.
            this.actionBarActivity.getSearchBar().setValueToSearchFromOnResult( null );
        }

        return true;
    }
}
