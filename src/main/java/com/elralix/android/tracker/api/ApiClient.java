package com.elralix.android.tracker.api;

import app.core.Logger;
import app.core.TrackerConnection;
import app.core.TrackerException;

import com.elralix.android.tracker.TrackingService;
import com.elralix.android.tracker.api.call.ApiCall;
import com.elralix.android.tracker.network.packets.out.ApiCallPacket;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Sends API calls over the tracking connection. Each call gets its own request id and waits,
 * with its local data, until the response carrying that id arrives or the connection is lost.
 */
public class ApiClient {

    private final TrackingService service;
    private final AtomicInteger lastRequestId = new AtomicInteger();
    private final Map<Integer, PendingCall> pendingCalls = new ConcurrentHashMap<>();

    public ApiClient(TrackingService service) {
        this.service = service;
    }

    /**
     * Returns the request id, or -1 when there is no connection to send on.
     */
    public int execute(ApiCall call, Object requestData) {
        if (requestData != null && !call.getRequestDataClass().isInstance(requestData)) {
            throw new IllegalArgumentException(call.getActionPath() + " expects "
                    + call.getRequestDataClass().getSimpleName() + ", got " + requestData);
        }
        int requestId = lastRequestId.incrementAndGet();
        pendingCalls.put(requestId, new PendingCall(call, requestData));
        try {
            service.sendPacket(new ApiCallPacket(requestId, call));
        } catch (TrackerException e) {
            pendingCalls.remove(requestId);
            Logger.warn("No connection for api call " + call.getActionPath());
            return -1;
        }
        return requestId;
    }

    public int sendCall(ApiCall call, Object requestData) {
        return execute(call, requestData);
    }

    /**
     * A response whose request id is not pending (answered already, or sent before the connection
     * was lost) is dropped.
     */
    @SuppressWarnings("unchecked")
    public void handleResponse(ApiResponse<?> response, ApiCallId call, TrackerConnection connection) {
        PendingCall pending = pendingCalls.remove(call.getRequestId());
        if (pending == null || !pending.call.getActionPath().equals(call.getName())) {
            Logger.warn("No pending call for " + call);
            return;
        }
        ((ApiResponse<Object>) response).handle(pending.requestData, service);
    }

    public void onConnectionLost() {
        pendingCalls.clear();
    }

    private static class PendingCall {
        final ApiCall call;
        final Object requestData;

        PendingCall(ApiCall call, Object requestData) {
            this.call = call;
            this.requestData = requestData;
        }
    }
}
