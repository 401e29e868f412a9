/*
 * Implements an inactivity timeout measured in minutes. loadDowntime reads the limit from the
 * person's structural downtime custom field into the application object.
 * setLastUserClickDateAndTime stamps user clicks in AppRuntime while a limit is set. checkDowntime
 * compares the time since the last stamped click against that limit.
 */
package com.cyvavik.umovandroid.service;

import android.content.Context;
import android.text.TextUtils;

import com.cyvavik.umovandroid.UMovApplication;
import com.cyvavik.umovandroid.lib.type.CustomFieldEntityType;
import com.cyvavik.umovandroid.lib.type.CustomFieldStructuralFunctionType;
import com.cyvavik.umovandroid.lib.vo.CustomField;
import com.cyvavik.umovandroid.lib.vo.CustomFieldValue;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.DataResult;
import com.cyvavik.umovandroid.util.AppRuntime;

import java.util.Date;

public class DowntimeService {

    private final Context context;
    private final AppRuntime appRuntime;

    public DowntimeService(Context context) {
        this.context = context;
        this.appRuntime = new AppRuntime(context);
    }

    /**
     * Returns true while the user is within the limit or no positive limit is set. With a 5-minute
     * limit, 300 seconds since the last click still passes and 301 fails, because 301 > 300.0.
     */
    public boolean checkDowntime() {

        double downTimeValue = UMovApplication.getInstance().getDowntime();

        if (downTimeValue > 0) {

            // Integer division truncates milliseconds, so 300.9 seconds counts as 300.
            long secondsElapsed = (new Date().getTime() - appRuntime.getLastUserClickDateAndTime()) / 1000L;

            return !(secondsElapsed > downTimeValue * 60.0);

        }

        return true;

    }

    /**
     * If the field or its value record is absent, the stored limit is left unchanged. An empty or
     * unparsable external value sets it to 0, which disables the check. Decimals are accepted, so
     * "2.5" means 150 seconds.
     */
    public void loadDowntime() {

        CustomFieldService fieldService = new CustomFieldService(context);

        CustomField objDowntimeCustomField = fieldService.retrieveStructuralCustomField(CustomFieldEntityType.PERSON, CustomFieldStructuralFunctionType.DOWNTIME);

        if (objDowntimeCustomField != null){

            CustomFieldValueService customFieldValueService = new CustomFieldValueService(context);

            DataResult objDataResult = customFieldValueService.retrieveByCustomField(objDowntimeCustomField, TaskExecutionManager.getInstance());

            CustomFieldValue objCustomFieldValue = (CustomFieldValue) objDataResult.getFirstElementFromQueryResult();

            if (objCustomFieldValue != null) {

                String strValue = objCustomFieldValue.getExternalValue();

                if (TextUtils.isEmpty(strValue)) {
                    UMovApplication.getInstance().setDowntime(0);
                } else {

                    try {

                        UMovApplication.getInstance().setDowntime(Double.parseDouble(strValue));

                    } catch (Exception e) {
                        UMovApplication.getInstance().setDowntime(0);
                    }

                }

            }

        }

    }

    public void setLastUserClickDateAndTime() {

        //We will only verify downtime if is setted something > 0.
        double downTimeValue = UMovApplication.getInstance().getDowntime();

        // Clicks made before a positive limit is loaded are not stamped.
        if (downTimeValue > 0) {
            appRuntime.setLastUserClickDateAndTime(new Date().getTime());
        }

    }

}
