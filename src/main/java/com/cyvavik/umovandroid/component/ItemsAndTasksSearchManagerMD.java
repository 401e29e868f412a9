/*
 * Builds and drives the quick search bar for items or tasks, wiring an existing search view's text
 * field and three icon buttons to search actions, code readers, NFC and settings screens. The
 * constructor only looks up views and loads mobile parameters and feature toggles once, so later
 * changes to those settings are not seen by an instance. Callers must run doConfiguration before
 * the buttons or text field react, and must set the matching fragment before a search runs. open,
 * close, removeFocusFromSearchValueComponent and doSearch also switch the hardware scanner plugin
 * on or off through broadcasts, but only when the feature toggle allows it.
 */
package com.cyvavik.umovandroid.component;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.cyvavik.reatop.R;
import com.cyvavik.umovandroid.action.ActionSearchItemsMD;
import com.cyvavik.umovandroid.action.ActionSearchTasksMD;
import com.cyvavik.umovandroid.action.ActionShowSearchItemsSettings;
import com.cyvavik.umovandroid.action.ActionShowSearchTaskAndLocationFields;
import com.cyvavik.umovandroid.component.input.BarcodeScanner;
import com.cyvavik.umovandroid.component.input.QRDroidZapper;
import com.cyvavik.umovandroid.component.input.ScanditScanner;
import com.cyvavik.umovandroid.component.input.solvilio.SolvilioScanner;
import com.cyvavik.umovandroid.fragment.materialdesign.ItemsFragmentMD;
import com.cyvavik.umovandroid.fragment.materialdesign.TaskFragmentMD;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.FeatureToggle;
import com.cyvavik.umovandroid.model.ItemQuery;
import com.cyvavik.umovandroid.model.MobileParameters;
import com.cyvavik.umovandroid.model.Section;
import com.cyvavik.umovandroid.service.CustomThemeService;
import com.cyvavik.umovandroid.service.FeatureToggleService;
import com.cyvavik.umovandroid.service.ItemService;
import com.cyvavik.umovandroid.service.MobileParametersService;
import com.cyvavik.umovandroid.view.WaitingNFCActivity;
import com.cyvavik.umovandroid.view.lib.TTActionBarActivity;

/**
 * Controla a busca rápida de itens e tarefas (versão Material Design)
 *
 */
public class ItemsAndTasksSearchManagerMD
{
    private Activity activity;

    private ItemsFragmentMD sectionFragment;

    private TaskFragmentMD taskFragment;

    private EditText searchEditText;

    private ImageView clearSearchButton;

    private ImageView additionalSearchButton;

    private ImageView searchSettingsButton;

    /**
     * Selects what doSearch and the settings button act on: 1 searches items, 0 searches tasks;
     * any other value makes doSearch only disable the scanner and close the layout.
     */
    private int searchMode;

    private MobileParameters mobileParameters;

    private View searchView;

    private ItemService itemService;

    private CustomThemeService customThemeService;

    private InputMethodManager inputMethodManager;

    private Section section;

    private FeatureToggle featureToggle;

    /**
     * The searchView must contain the searchValue, clearSearchCriteria, additionalSearch and
     * searchItemsSettings views, since the casts and later calls assume they exist. The section is
     * read only in items mode, when configuring the additional search button.
     */
    public ItemsAndTasksSearchManagerMD(Activity activity, View searchView, int searchMode, Section section) {
        this.activity = activity;
        this.searchMode = searchMode;
        this.searchView = searchView;
        this.mobileParameters = new MobileParametersService(activity).getMobileParameters();

        this.searchEditText = (EditText) searchView.findViewById(R.id.searchValue);
        this.clearSearchButton = (ImageView) searchView.findViewById(R.id.clearSearchCriteria);
        this.additionalSearchButton = (ImageView) searchView.findViewById(R.id.additionalSearch);
        this.searchSettingsButton = (ImageView) searchView.findViewById(R.id.searchItemsSettings);

        this.inputMethodManager = (InputMethodManager) this.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        this.itemService = new ItemService(this.activity);
        this.customThemeService = new CustomThemeService(this.activity);
        this.section = section;
        this.featureToggle = new FeatureToggleService(activity).getFeatureToggle();
    }

    /**
     * Cria listener do botão de buscar por meio de leitura de código.
     */
    private View.OnClickListener onClickAdditionalSearchForReadCode(final int readerType) {
        // Each click creates a new reader instance, and readerType is captured when the listener
        // is built, so the button's behaviour is fixed until
        // setAdditionalSearchAppearanceAndAction runs again.
        return new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Reader precedence: Scandit wins over Solvilio, Solvilio over QRDroid, and the
                // generic BarcodeScanner is the fallback.
                if (featureToggle.isEnableScanditAsBarcodeReader()) {
                    new ScanditScanner().read(activity, null, readerType);
                } else {
                    if (featureToggle.isEnableSolvilioAsBarcodeReader()) {
                        new SolvilioScanner(activity).read(null, readerType);
                    } else if (readerType == 2 && featureToggle.isUseQRDroidAppToReadQRCode()) {
                        new QRDroidZapper(activity, null).readQRCode();
                    } else {
                        new BarcodeScanner(activity).read(readerType);
                    }
                }

            }

        };
    }

    /**
     * Cria listener do botão de configurar opções de busca.
     */
    private View.OnClickListener onClickSearchSettings() {
        // Only mode 1 opens the item search settings; every other mode, including 0, opens the
        // task and location field chooser.
        return new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // modo 1: busca de itens
                if (searchMode == 1) {
                    new ActionShowSearchItemsSettings(activity).execute();
                } else {
                    new ActionShowSearchTaskAndLocationFields(activity).execute();
                }
            }

        };
    }

    /**
     * Configura a aparência do botão de busca adicional e sua ação.
     */
    private void setAdditionalSearchAppearanceAndAction() {
        // Chooses which reader the additional button offers; a type of 0 or any unlisted value
        // matches no case below, so the button keeps the icon, visibility and listener it already
        // had.
        int additionalSearchType = 0;

        if (this.searchMode == 1) {
            // converte a opção da seção no tipo de busca adicional
            switch (this.section.getAdditionalItemsSearch()) {
                case 0:
                    // Option 0 defers to the global items setting from mobile parameters.
                    additionalSearchType = this.mobileParameters.getAdditionalSearchTypeByItems();
                    break;
                case 1:
                    additionalSearchType = 1;
                    break;
                case 2:
                    additionalSearchType = 2;
                    break;
                case 3:
                    additionalSearchType = 3;
                    break;
                case 4:
                    additionalSearchType = 5;
                    break;
                case 5:
                    additionalSearchType = 4;
                    break;

                default:
                    additionalSearchType = 0;
            }
        } else {
            // Task mode ignores the section and uses only the global setting.
            additionalSearchType = this.mobileParameters.getAdditionalSearchType();
        }


        switch (additionalSearchType) {
            case 1:
                this.additionalSearchButton.setImageResource(this.customThemeService
                        .getDrawableIdByButtonsIconsGroup("barcode"));
                this.additionalSearchButton.setVisibility(View.VISIBLE);
                this.additionalSearchButton.setOnClickListener(onClickAdditionalSearchForReadCode(1));
                break;
            case 2:
                this.additionalSearchButton.setImageResource(this.customThemeService
                        .getDrawableIdByButtonsIconsGroup("icon_qrcode"));
                this.additionalSearchButton.setVisibility(View.VISIBLE);
                this.additionalSearchButton.setOnClickListener(onClickAdditionalSearchForReadCode(2));
                break;
            case 3:
                this.additionalSearchButton.setImageResource(this.customThemeService
                        .getDrawableIdByButtonsIconsGroup("icon_datamatrix"));
                this.additionalSearchButton.setVisibility(View.VISIBLE);
                this.additionalSearchButton.setOnClickListener(onClickAdditionalSearchForReadCode(3));
                break;
            case 5:
                this.additionalSearchButton.setImageResource(this.customThemeService
                        .getDrawableIdByButtonsIconsGroup("icon_reader_all"));
                this.additionalSearchButton.setVisibility(View.VISIBLE);
                // Type 5 maps to readerType 4, not 5, so the number given to the scanners differs
                // from the switch label.
                this.additionalSearchButton.setOnClickListener(onClickAdditionalSearchForReadCode(4));
                break;
                
            case 4:
                this.additionalSearchButton.setImageResource(this.customThemeService
                        .getDrawableIdByButtonsIconsGroup("icon_nfc"));
                this.additionalSearchButton.setVisibility(View.VISIBLE);

                // NFC does not go through the scanner classes; it starts a waiting screen for a
                // result with request code 0, so the activity's result handling must recognise
                // that code.
                this.additionalSearchButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activity.startActivityForResult(new Intent(activity, WaitingNFCActivity.class),
                                0);
                    }
                });
                break;
        }
    }

    /**
     * Configura a ação do botão de limpar critérios da busca.
     */
    private void setClearSearchCriteriaAppearenceAndAction() {
        this.clearSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the text also fires afterTextChanged, which hides this button again.
                searchEditText.setText("");
            }
        });
    }

    /**
     * Configura o botão de configurar opções de busca.
     */
    private void setSearchSettingsButton() {
        this.searchSettingsButton.setImageResource(this.customThemeService
                .getDrawableIdByButtonsIconsGroup("icon_menu_settings"));
        this.searchSettingsButton.setVisibility(View.VISIBLE);
        this.searchSettingsButton.setOnClickListener(onClickSearchSettings());
    }

    /**
     * Configura a aparência do valor a ser buscado
     */
    private void setSearchValueAppearenceAndAction() {
        this.searchEditText.setTextColor(ContextCompat.getColor(this.activity, R.color.gray_1));
        this.searchEditText.setHintTextColor(ContextCompat.getColor(this.activity, R.color.transparent_gray));
        this.searchEditText.setHint(this.activity.getResources().getString(R.string.search));
        this.searchEditText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_search_hint_gray, 0, 0, 0);
        // Values other than 0 and 1 leave the input type the layout already defined.
        switch (this.mobileParameters.getKeyboardType()) {
            case 0:
                this.searchEditText.setInputType(InputType.TYPE_CLASS_TEXT);
                break;
            case 1:
                this.searchEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
                break;
        }

        this.searchEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // SHOW_IMPLICIT asks for the keyboard without forcing it; open relies on this,
                    // since its requestFocus reaches here.
                    inputMethodManager.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
                }
            }
        });

        this.searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The key event is null for soft keyboard actions, so the null check lets
                // IME_ACTION_SEARCH through, while hardware or scanner Enter keys are caught by
                // the key code.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {

                    doSearch();

                    // Returning true consumes the action so the keyboard does not apply its own
                    // default handling.
                    return true;
                }
                return false;
            }
        });

        this.searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Keeps the clear button visible only while there is text, including text set
                // through setValue.
                if (TextUtils.isEmpty(s.toString())) {
                    clearSearchButton.setVisibility(View.GONE);
                }
                else {
                    clearSearchButton.setVisibility(View.VISIBLE);
                }
            }
        });

        if (this.featureToggle.isEnableControlOverOnAndOffZebraBarcodeReader()) {
            // Installed only when scanner control is enabled, so touching the field also switches
            // the scanner plugin on.
            this.searchEditText.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (MotionEvent.ACTION_UP == event.getAction()) {
                        enableDataWedgeZebraBarcodeReader();
                        searchEditText.requestFocus();
                    }
                    // Returning true consumes every touch, so the field's normal touch handling
                    // does not run; that is why focus is requested explicitly on ACTION_UP above.
                    return true;
                }
            });
        }
    }

    /**
     * Fecha a view de busca
     */
    public void close() {
        // The keyboard is hidden using the field's window token before the view goes, since the
        // token is taken from the field while it is still attached.
        inputMethodManager.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
        this.searchView.setVisibility(View.GONE);
    }

    /**
     * Desabilita o plugin DataWedge da Zebra
     */
    public void disableDataWedgeZebraBarcodeReader() {
        // Does nothing when scanner control is off, so callers can invoke it unconditionally.
        if (this.featureToggle.isEnableControlOverOnAndOffZebraBarcodeReader()) {
            Intent dataWedgIntent = new Intent();
            dataWedgIntent.setAction("com.symbol.datawedge.api.ACTION");
            dataWedgIntent.putExtra("com.symbol.datawedge.api.SCANNER_INPUT_PLUGIN", "DISABLE_PLUGIN");
            // SEND_RESULT and COMMAND_IDENTIFIER ask the plugin to report back on this command
            // under its identifier.
            dataWedgIntent.putExtra("SEND_RESULT", "true");
            dataWedgIntent.putExtra("COMMAND_IDENTIFIER", "DISABLE_ZEBRA_SCANNER");
            activity.sendBroadcast(dataWedgIntent);
        }
    }

    /**
     * Configuração da view de busca
     */
    public void doConfiguration() {
        // Order only matters in that all four must run before user input is handled; each one
        // installs listeners or icons on separate views.
        setSearchValueAppearenceAndAction();
        setClearSearchCriteriaAppearenceAndAction();
        setAdditionalSearchAppearanceAndAction();
        setSearchSettingsButton();
    }

    /**
     * Realiza a busca
     */
    public void doSearch() {
        // Trimming means input made only of spaces counts as empty, and the method then returns
        // without searching or closing anything.
        String searchValue = this.searchEditText.getText().toString().trim();

        if (!TextUtils.isEmpty(searchValue)) {

            // The scanner is turned off before the search layout closes, so scans stop feeding the
            // field once a search starts.
            disableDataWedgeZebraBarcodeReader();

            ((TTActionBarActivity) activity).closeMaterialDesignSearchLayout();

            switch (this.searchMode) {
                case 1:

                    // The raw text is turned into an item query, and its keywords, not the raw
                    // text, are stored on the shared manager for later item searches.
                    ItemQuery itemQueryForSearch = this.itemService.createItemQueryForSearch(searchValue);

                    TaskExecutionManager.getInstance().setValueToFindOnItemsSearch(itemQueryForSearch.getSearchKeywords());

                    // Uses sectionFragment as set by setSectionFragment; if it was never called,
                    // the action receives null.
                    new ActionSearchItemsMD(activity, this.sectionFragment, itemQueryForSearch, this.searchEditText).execute();

                    break;

                case 0:
                    // Task mode stores the trimmed raw text and hands it to the task action with
                    // taskFragment, which must be set through setTaskFragment first.
                    TaskExecutionManager.setValueToFindOnTasksSearch(searchValue);
                    new ActionSearchTasksMD(activity, this.taskFragment, searchValue).execute();
                    break;
            }
        }
    }

    /**
     * Habilita o plugin DataWedge da Zebra
     */
    public void enableDataWedgeZebraBarcodeReader() {
        if (this.featureToggle.isEnableControlOverOnAndOffZebraBarcodeReader()) {
            Intent dataWedgIntent = new Intent();
            dataWedgIntent.setAction("com.symbol.datawedge.api.ACTION");
            dataWedgIntent.putExtra("com.symbol.datawedge.api.SCANNER_INPUT_PLUGIN", "ENABLE_PLUGIN");
            dataWedgIntent.putExtra("SEND_RESULT", "true");
            dataWedgIntent.putExtra("COMMAND_IDENTIFIER", "ENABLE_ZEBRA_SCANNER");
            // Mirrors disableDataWedgeZebraBarcodeReader with ENABLE_PLUGIN and its own
            // identifier.
            activity.sendBroadcast(dataWedgIntent);
        }
    }

    /**
     * Executa a busca adicional.
     */
    public void executeAdditionalSearch() {
        // Simulates a tap so callers reuse whatever listener
        // setAdditionalSearchAppearanceAndAction installed; if none was installed, no reader
        // starts.
        this.additionalSearchButton.performClick();
    }

    /**
     * Abre a view de busca
     */
    public void open() {
        // The view is made visible before requesting focus, because a hidden view cannot take
        // focus; focus then triggers the keyboard listener.
        this.searchView.setVisibility(View.VISIBLE);
        this.searchEditText.requestFocus();
        enableDataWedgeZebraBarcodeReader();
    }

    /**
     * Remove o foco do campo de Texto dos critérios de busca
     */
    public void removeFocusFromSearchValueComponent() {
        this.searchEditText.clearFocus();
        // Pairs with open: losing focus switches the scanner off again when control is enabled.
        disableDataWedgeZebraBarcodeReader();
    }


    /**
     * Define o fragment ao qual a pesquisa será feita
     */
    public void setSectionFragment(ItemsFragmentMD sectionFragment) {
        this.sectionFragment = sectionFragment;
    }

    /**
     * Define o fragment ao qual a pesquisa será feita
     */
    public void setTaskFragment(TaskFragmentMD taskFragment) {
        this.taskFragment = taskFragment;
    }

    /**
     * Define o valor que será preenchido no campo se houver
     * algum critério da busca definido.
     */
    public void setValue(String value) {
        // Setting text fires the text watcher, so the clear button appears for non-empty values
        // and hides for empty ones.
        this.searchEditText.setText(value);
    }

}
