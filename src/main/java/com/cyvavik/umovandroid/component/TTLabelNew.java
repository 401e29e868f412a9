/*
 * Label variant that inflates R.layout.ttlabel_new, reads its text view from R.id.ttLabelNew and,
 * when the text is blank, hides the grandparent of that view instead of its parent.
 */
package com.cyvavik.umovandroid.component;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvavik.reatop.R;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.Field;

public class TTLabelNew extends TTLabel {

    public TTLabelNew(Field field, TaskExecutionManager taskExecutionManager) {
        super(field, R.layout.ttlabel_new, taskExecutionManager);
    }


    @Override
    public View createView(Activity activity, boolean fieldMustAutoFocus) {

        // Calling the one-argument superclass createView skips TTLabel's override, which would
        // look up R.id.ttLabel in this layout.
        View view = super.createView(activity);

        if(isComponentViewCreated()) {

            labelView = view.findViewById(R.id.ttLabelNew);

            setTextInLabelTextView(labelText, getSectionField());

            updateTextView();

            setMaskTelephone();
        }

        return view;
    }

    @Override
    protected void setComponentVisibility(boolean invisible) {

        ((LinearLayout) labelView.getParent().getParent()).setVisibility(invisible? View.GONE : View.VISIBLE);
    }
}
