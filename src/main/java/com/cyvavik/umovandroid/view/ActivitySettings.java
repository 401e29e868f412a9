/*
 * Builds the settings screen and saves what the user picks there. onCreateBusiness loads the
 * system parameters, mobile parameters and feature toggle first, because every later step reads
 * them. The language list is always shown. The keyboard-type and additional-search lists appear
 * only when the material design toggle is on. An exit option is added when its toggle is on and
 * the login screen is available. Saving can be started from the menu item or from the classic OK
 * button or icon. saveSettings turns each list's answer into an integer and passes the values to
 * ActionSaveSettings.
 */
package com.cyvavik.umovandroid.view;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvavik.reatop.R;
import com.cyvavik.umovandroid.action.ActionBack;
import com.cyvavik.umovandroid.action.ActionLogoff;
import com.cyvavik.umovandroid.action.ActionSaveSettings;
import com.cyvavik.umovandroid.component.TTUniqueListNew;
import com.cyvavik.umovandroid.lib.vo.SimpleModel;
import com.cyvavik.umovandroid.model.FeatureToggle;
import com.cyvavik.umovandroid.model.MobileParameters;
import com.cyvavik.umovandroid.model.SystemParameters;
import com.cyvavik.umovandroid.service.CustomThemeService;
import com.cyvavik.umovandroid.service.FeatureToggleService;
import com.cyvavik.umovandroid.service.LanguageService;
import com.cyvavik.umovandroid.service.LoginService;
import com.cyvavik.umovandroid.service.MobileParametersService;
import com.cyvavik.umovandroid.service.ServiceProvider;
import com.cyvavik.umovandroid.service.SystemParametersService;
import com.cyvavik.umovandroid.type.LanguageOption;
import com.cyvavik.umovandroid.view.lib.TTActionBarActivity;

import java.util.ArrayList;
import java.util.List;

public class ActivitySettings extends TTActionBarActivity implements View.OnClickListener {
    private SystemParameters systemParameters;
    /**
     * Selection list whose answers are the strings "0", "1" and "2", matching the order of the
     * language options added in addLanguageField.
     */
    private TTUniqueListNew language;
    private FeatureToggle featureToggle;
    private MobileParameters mobileParameters;
    /**
     * Created only inside addMaterialDesignInterfaceSearchOptions when the material design toggle
     * is on; otherwise it stays null.
     */
    private TTUniqueListNew additionalSearch;
    /**
     * Created only inside addMaterialDesignInterfaceSearchOptions when the material design toggle
     * is on; otherwise it stays null.
     */
    private TTUniqueListNew keyboardType;

    @Override
    public void onCreateBusiness(Bundle savedInstanceState) {
        setContentView(R.layout.activity_settings);

        // The three parameter objects must be loaded before configureOk and configureFields, since
        // both branch on them.
        systemParameters = new SystemParametersService(this).getSystemParameters();
        mobileParameters = new MobileParametersService(this).getMobileParameters();
        featureToggle = new FeatureToggleService().getFeatureToggle();

        setBackAction(LanguageService.getStringByResources(getActivity(), R.string.settings), new ActionBack(this));
        configureOk();
        configureFields();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_activity_settings, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The superclass handles the item first; this method then returns true for every item,
        // whether or not it is the OK item.
        super.onOptionsItemSelected(item);

        if (item.getItemId() == R.id.menu_activity_settings_ok)
            saveSettings();

        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // In the old UI the OK action lives in the menu, with a themed title and a check icon. In
        // the newer UI the menu item is hidden and the on-screen OK controls are used instead.
        if (featureToggle.isOldUIVersion()) {
            CustomThemeService service = new ServiceProvider(this).getService(CustomThemeService.class);

            MenuItem item = menu.findItem(R.id.menu_activity_settings_ok);
            item.setTitle(customThemeService.getTextWithThemePrimaryColor(LanguageService.getValue(this, "general.ok")));
            item.setIcon(service.getDrawableIdByButtonsIconsGroup("icon_check"));
            item.setVisible(true);
        } else {
            menu.findItem(R.id.menu_activity_settings_ok).setVisible(false);
        }

        return true;
    }

    @Override
    public void onClick(View v) {
        // The description and the icon both save the settings. Any other view id does nothing
        // here.
        switch (v.getId()) {
            case R.id.component_button_ok_icon:
            case R.id.component_button_ok_description:
                saveSettings(v);
                break;
        }
    }

    /**
     * The menu path has no source view, so it passes null.
     */
    private void saveSettings() {
        saveSettings(null);
    }

    public void saveSettings(View v) {
        // The language answer is parsed as an integer and mapped back to an option. For example,
        // the answer "2" gives getOptionByIndex(2), the third entry added in addLanguageField.
        LanguageOption languageOption = LanguageOption.getOptionByIndex(Integer.valueOf(language.getAnswer()));

        // The old UI offers no keyboard or search lists, so both values are sent as 0.
        if (featureToggle.isOldUIVersion()) {
            new ActionSaveSettings(this, languageOption, 0, 0).execute();
        } else {
            new ActionSaveSettings(this, languageOption, Integer.parseInt(keyboardType.getAnswer()),
                    Integer.parseInt(getAnswerWhenValueEmptyReturnZeroOrReturnAnswer(additionalSearch.getAnswer()))).execute();
        }
    }

    private String getAnswerWhenValueEmptyReturnZeroOrReturnAnswer(String answer) {
        // TextUtils.isEmpty is true for both null and "". Either one becomes "0", which is the
        // value of the "none" search option, so parseInt never sees an empty string.
        return TextUtils.isEmpty(answer) ? "0" : answer;
    }

    private void configureFields() {
        LinearLayout layout = (LinearLayout) findViewById(R.id.fields_components);

        addLanguageField(layout);
        addMaterialDesignInterfaceSearchOptions(layout);
        // The exit option needs both the settings toggle and an available login screen. If either
        // is false, no exit row is added.
        if (featureToggle.isShowLogoffButtonInSettingsMenu() && new LoginService(this).isLoginScreenAvailable()) {
            addExitAppOption(layout);
        }
    }

    private void addExitAppOption(LinearLayout layout) {
        View exitAppOption = getLayoutInflater().inflate(R.layout.layout_exit_app, null);
        String exitText = LanguageService.getValue(this, "general.exit");
        ((TextView) exitAppOption.findViewById(R.id.exitAppDescription)).setText(exitText);
        ((LinearLayout) exitAppOption.findViewById(R.id.exitAppLinearLayout)).setOnClickListener(logoff());
        layout.addView(exitAppOption);
    }

    private View.OnClickListener logoff() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new ActionLogoff(getActivity(), true).execute();
            }
        };
    }

    private void addLanguageField(LinearLayout layout) {
        List<SimpleModel> languages = new ArrayList<SimpleModel>();
        // Each option's value string is its position. That position is what saveSettings later
        // parses back into a LanguageOption.
        languages.add(new SimpleModel("0", LanguageService.getValue(this, LanguageOption.ENGLISH.getLabel()), ""));
        languages.add(new SimpleModel("1", LanguageService.getValue(this, LanguageOption.PORTUGUESE.getLabel()), ""));
        languages.add(new SimpleModel("2", LanguageService.getValue(this, LanguageOption.SPANISH.getLabel()), ""));

        language = new TTUniqueListNew(LanguageService.getValue(this, "settings.language.language"), this, languages, null, true, false);
        // Preselects the language that matches the stored locale, using its index as the answer
        // and its translated label as the visible text.
        LanguageOption option = LanguageOption.getOptionByLocaleId(systemParameters.getLocale());
        language.setAnswerWithoutSectionField(option.getIndex(), LanguageService.getValue(this, option.getLabel()));

        layout.addView(language.createView(this, false));
    }

    private void addMaterialDesignInterfaceSearchOptions(LinearLayout layout) {
        if (featureToggle.isEnableMaterialDesignInterface()) {
            List<SimpleModel> keyboardTypeSelect = new ArrayList<SimpleModel>();
            keyboardTypeSelect.add(new SimpleModel("0", LanguageService.getStringByResources(getActivity(), R.string.alfanumeric), ""));
            keyboardTypeSelect.add(new SimpleModel("1", LanguageService.getStringByResources(getActivity(), R.string.numeric), ""));

            keyboardType = new TTUniqueListNew(LanguageService.getStringByResources(getActivity(), R.string.searchKeyboardType), this, keyboardTypeSelect, null, true, false);
            // The list must exist before loadAnswerForKeyboardType runs, since that method writes
            // into keyboardType.
            loadAnswerForKeyboardType();

            layout.addView(keyboardType.createView(this, false));

            List<SimpleModel> additionalSearchOptions = new ArrayList<SimpleModel>();
            // Values 0 to 5 here must stay in step with the cases in loadAnswerForAdditionalSearch
            // and with the integer that saveSettings sends.
            additionalSearchOptions.add(new SimpleModel("0", getResources().getString(R.string.none), ""));
            additionalSearchOptions.add(new SimpleModel("1", getResources().getString(R.string.barCode), ""));
            additionalSearchOptions.add(new SimpleModel("2", getResources().getString(R.string.qrCode), ""));
            additionalSearchOptions.add(new SimpleModel("3", getResources().getString(R.string.dataMatrix), ""));
            additionalSearchOptions.add(new SimpleModel("4", getResources().getString(R.string.nfc), ""));
            additionalSearchOptions.add(new SimpleModel("5", getResources().getString(R.string.barCodeQrcodeOrDatamatrix), ""));

            additionalSearch = new TTUniqueListNew(LanguageService.getStringByResources(getActivity(), R.string.additionalSearchOptions), this, additionalSearchOptions, null, true, false);
            loadAnswerForAdditionalSearch();

            layout.addView(additionalSearch.createView(this, false));
        }
    }

    private void loadAnswerForKeyboardType() {
        String answerValue = "";

        // Maps the stored keyboard type to its label: 0 gives the alphanumeric text and 1 the
        // numeric text. Any other number leaves the label empty but is still passed on as the
        // answer.
        switch (mobileParameters.getKeyboardType()) {
            case 0:
                answerValue = getResources().getString(R.string.alfanumeric);
                break;
            case 1:
                answerValue = getResources().getString(R.string.numeric);
                break;
        }

        keyboardType.setAnswerWithoutSectionField(mobileParameters.getKeyboardType(), answerValue);
    }

    private void loadAnswerForAdditionalSearch() {
        String answerValue = "";

        // Maps the stored search type to the label of the matching option. For example, 3 gives
        // the data-matrix text. A value outside 0 to 5 keeps an empty label.
        switch (mobileParameters.getAdditionalSearchType()) {
            case 0:
                answerValue = getResources().getString(R.string.none);
                break;
            case 1:
                answerValue = getResources().getString(R.string.barCode);
                break;
            case 2:
                answerValue = getResources().getString(R.string.qrCode);
                break;
            case 3:
                answerValue = getResources().getString(R.string.dataMatrix);
                break;
            case 4:
                answerValue = getResources().getString(R.string.nfc);
                break;
            case 5:
                answerValue = getResources().getString(R.string.barCodeQrcodeOrDatamatrix);
                break;
        }

        additionalSearch.setAnswerWithoutSectionField(mobileParameters.getAdditionalSearchType(), answerValue);
    }

    private void configureOk() {
        LinearLayout okContainer = (LinearLayout) findViewById(R.id.component_button_ok_container);
        LinearLayout fabs = (LinearLayout) findViewById(R.id.fabs);
        TextView description;

        // The material design interface hides the classic OK container and shows the floating
        // buttons instead. The classic layout hides the floating buttons and wires the container,
        // text and icon to this activity's onClick.
        if (featureToggle.isEnableMaterialDesignInterface()) {
            okContainer.setVisibility(View.GONE);
            fabs.setVisibility(View.VISIBLE);

            configureFloatingActionButtonOnView(R.id.confirmSettings, "icon_check");
        } else {
            fabs.setVisibility(View.GONE);
            okContainer.setOnClickListener(this);
            description = (TextView) findViewById(R.id.component_button_ok_description);
            description.setText(LanguageService.getValue(this, "general.ok"));
            description.setOnClickListener(this);
            ImageView okIcon = (ImageView) findViewById(R.id.component_button_ok_icon);
            okIcon.setImageResource(R.drawable.icon_check_mask);
            okIcon.setOnClickListener(this);
            // SRC_ATOP keeps the icon's own shape and alpha but paints its visible pixels with the
            // theme's primary color.
            okIcon.setColorFilter(getCustomThemeService().getComponentsPrimaryColorInARGB(), PorterDuff.Mode.SRC_ATOP);
        }
    }
}
