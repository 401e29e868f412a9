package com.cyvavik.umovandroid.model.onlinequery;

import java.io.Serializable;

/**
 * Result of an online query of the form type: the text shown to the agent.
 */
public class FormOnlineQuery implements Serializable {

    /**
     * Null until set. It is a String, so the result stays Serializable.
     */
    private String data;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
