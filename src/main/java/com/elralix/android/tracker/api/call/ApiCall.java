package com.elralix.android.tracker.api.call;

import com.fasterxml.jackson.annotation.JsonIgnore;

/**
 * A request to the server's API. The call's own fields are its JSON body; the action path names
 * the method.
 */
public abstract class ApiCall {

    private final String actionPath;

    protected ApiCall(String actionPath) {
        this.actionPath = actionPath;
    }

    @JsonIgnore
    public String getActionPath() {
        return actionPath;
    }

    /**
     * The type of the local data kept with the call until its response arrives.
     */
    @JsonIgnore
    public abstract Class<?> getRequestDataClass();
}
