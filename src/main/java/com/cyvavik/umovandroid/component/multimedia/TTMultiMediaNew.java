/*
 * Abstract multimedia base that fixes the layout to ttmultimedia_new for its subclasses and adds
 * no behaviour of its own.
 */
package com.cyvavik.umovandroid.component.multimedia;

import com.cyvavik.reatop.R;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.Field;

public abstract class TTMultiMediaNew extends TTMultiMedia {

    protected TTMultiMediaNew(Field field, TaskExecutionManager taskExecutionManager) {
        super(field, R.layout.ttmultimedia_new, taskExecutionManager);
    }
}
