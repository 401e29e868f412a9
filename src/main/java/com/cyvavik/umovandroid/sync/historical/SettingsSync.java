package com.cyvavik.umovandroid.sync.historical;

import android.content.Context;

import com.cyvavik.umovandroid.model.MobileParameters;
import com.cyvavik.umovandroid.service.LanguageService;
import com.cyvavik.umovandroid.service.MobileParametersService;

/**
 * Builds the CONFIGURACOES record with the settings the agent chose on the device: language,
 * fields laid out horizontally (1 or 0), keyboard type, additional search types of tasks and
 * items, task and item search options and the line size of the draw field.
 */
public class SettingsSync extends EntityHistoricalDataGenerator {

    private final MobileParametersService mobileParametersService;
    private final LanguageService languageService;

    public SettingsSync(StringBuilder letterHC, Context context) {
        super("CONFIGURACOES", letterHC);
        mobileParametersService = new MobileParametersService(context);
        languageService = new LanguageService(context);
    }

    @Override
    public void generateRecordsData() {
        // The parameters are used without a null check, so they must exist before a sync.
        MobileParameters mobileParameters = mobileParametersService.getMobileParameters();

        HistoricalRecord record = new HistoricalRecord();
        // The locale comes from LanguageService, not from MobileParameters, and is always the
        // first field.
        record.addField(languageService.getCurrentLocale());
        record.addField(mobileParameters.isArrangeFieldsOrientationHorizontal() ? 1 : 0);
        // The keyboard type follows the KeyboardLayoutType identifiers. The draw-field size
        // follows the DashTypeOfDrawFieldType types.
        record.addField(mobileParameters.getKeyboardType());
        record.addField(mobileParameters.getAdditionalSearchType());
        record.addField(mobileParameters.getAdditionalSearchTypeByItems());
        record.addField(mobileParameters.getOptionSearchTasks());
        record.addField(mobileParameters.getOptionSearchItems());
        record.addField(mobileParameters.getSizeDashTypeOfDrawField());
        addRecord(record);
    }
}
