package com.cyvavik.umovandroid.model.api;

import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * Answer of the API server to a create or update request: {@code <result><errors>...</errors></result>},
 * where errors is empty when the request was accepted.
 */
@XStreamAlias("result")
public class ApiResult {

    /**
     * Set by XStream from the errors element, since there is no setter.
     */
    private String errors;

    public String getErrors() {
        return errors;
    }
}
