package com.cyvavik.umovandroid.model.saveAndRestoreContext;

import com.cyvavik.umovandroid.lib.vo.SimpleModel;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Answer of a field on screen, kept in the saved state so it can be set back when Android
 * restores the app: the section field id, the answer, its external value and its list values.
 */
public class ComponentAnswerData implements Serializable {

    /**
     * Id of the section field the answer belongs to; 0 until set.
     */
    private long fieldId;
    private String answer;
    private String externalValue;
    /**
     * Declared as ArrayList, which is Serializable, where List is not. Null until set, and the
     * getter hands out this same list.
     */
    private ArrayList<SimpleModel> listValue;

    public String getAnswer() {
        return answer;
    }

    public String getExternalValue() {
        return externalValue;
    }

    public long getFieldId() {
        return fieldId;
    }

    public ArrayList<SimpleModel> getListValue() {
        return listValue;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public void setExternalValue(String externalValue) {
        this.externalValue = externalValue;
    }

    public void setFieldId(long fieldId) {
        this.fieldId = fieldId;
    }

    public void setListValue(ArrayList<SimpleModel> listValue) {
        this.listValue = listValue;
    }
}
