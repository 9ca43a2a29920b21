package com.elralix.android.tracker.api;

/**
 * The call a response answers: its method name and the request id it was sent with.
 */
public class ApiCallId {

    private final String name;
    private final int requestId;

    public ApiCallId(String name, int requestId) {
        this.name = name;
        this.requestId = requestId;
    }

    public String getName() {
        return name;
    }

    public int getRequestId() {
        return requestId;
    }

    @Override
    public String toString() {
        return "ApiCallId{name='" + name + "', requestId=" + requestId + '}';
    }
}
