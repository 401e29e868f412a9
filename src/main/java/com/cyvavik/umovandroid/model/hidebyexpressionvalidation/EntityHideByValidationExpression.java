package com.cyvavik.umovandroid.model.hidebyexpressionvalidation;

import com.cyvavik.umovandroid.model.BaseEntity;

/**
 * Keeps, for the running activity, the section that a validation expression hid from the
 * sections list. One instance per process until clearInstance.
 */
public class EntityHideByValidationExpression {

    private static EntityHideByValidationExpression instance;

    /**
     * Only one section is kept, so setting another replaces it.
     */
    private BaseEntity sectionHiddenByValidationExpression;

    public static void clearInstance() {
        // Drops the instance and the hidden section with it. The next getInstance starts empty.
        instance = null;
    }

    public static EntityHideByValidationExpression getInstance() {
        if (instance == null) {
            instance = new EntityHideByValidationExpression();
        }
        return instance;
    }

    public BaseEntity getSectionHiddenByValidationExpression() {
        return sectionHiddenByValidationExpression;
    }

    public void setSectionHiddenByValidationExpression(BaseEntity sectionHiddenByValidationExpression) {
        this.sectionHiddenByValidationExpression = sectionHiddenByValidationExpression;
    }
}
