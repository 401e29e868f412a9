/*
 * Shows one custom field, passed in the intent as a serializable CustomFieldImpl under the
 * "customField" key: its description in a text view and its values in a list. The extra must be
 * present, because its description is read at once.
 */
package com.cyvavik.umovandroid.view;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvavik.reatop.R;
import com.cyvavik.umovandroid.action.ActionBack;
import com.cyvavik.umovandroid.adapter.CustomFieldValuesAdapter;
import com.cyvavik.umovandroid.model.CustomFieldImpl;
import com.cyvavik.umovandroid.view.lib.TTActionBarActivity;

import java.util.Arrays;
import java.util.List;

public class ActivityCustomFieldDetailNew extends TTActionBarActivity {

    @Override
    public void onCreateBusiness(Bundle savedInstanceState) {
        setContentView(R.layout.activity_custom_field_detail);
        setBackAction(new ActionBack(this));

        CustomFieldImpl customField =
                (CustomFieldImpl) getIntent().getSerializableExtra("customField");

        TextView description = (TextView) findViewById(R.id.customFieldDetailDescription);
        description.setText(customField.getDescription());

        ListView listViewCustomFieldValues =
                (ListView) findViewById(R.id.listViewCustomFieldValues);

        listViewCustomFieldValues.setAdapter(new CustomFieldValuesAdapter(this,
                generateResultFromCustomFields(customField)));
    }

    private List<String> generateResultFromCustomFields(CustomFieldImpl customField) {

        // A field with no value list is shown as a one-row list of its single value. For example,
        // values [] and value "Blue" give ["Blue"], while values ["A","B"] are shown as they are.
        if (customField.getValues().isEmpty()) return Arrays.asList(customField.getValue());

        return customField.getValues();
    }
}
