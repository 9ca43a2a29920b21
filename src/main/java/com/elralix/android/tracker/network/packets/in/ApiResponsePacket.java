/*
 * Holds an API reply's call id, status code and unread body stream. On execute it turns the body
 * into a typed response and passes it to the service's API client. Successful replies pick their
 * class by call name, and any other status decodes as an error response.
 */
package com.elralix.android.tracker.network.packets.in;

import app.ApiStatus;
import app.core.JsonMappers;
import app.core.Logger;
import app.core.TrackerConnection;
import app.core.UiUtils;

import com.elralix.android.tracker.TrackingService;
import com.elralix.android.tracker.api.ApiCallId;
import com.elralix.android.tracker.api.ApiErrorResponse;
import com.elralix.android.tracker.api.ApiResponse;
import com.elralix.android.tracker.api.call.config.ConfigResponse;
import com.elralix.android.tracker.api.call.task.TaskFormFileCreateResponse;
import com.elralix.android.tracker.api.call.task.TaskListResponse;
import com.elralix.android.tracker.network.packets.IncomingPacket;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

public class ApiResponsePacket implements IncomingPacket {

	/**
	 * A call name not listed here cannot be decoded on success and ends up as a null result.
	 */
	private static final Map<String, Class<? extends ApiResponse>> responses = UiUtils.mapOf(
			"task/list", TaskListResponse.class,
			"task/form/file/create", TaskFormFileCreateResponse.class,
			"dealer/get_ui_config", ConfigResponse.class
	);

	public final int code;
	public final InputStream body;
	public final ApiCallId call;

	public ApiResponsePacket(ApiCallId call, int code, InputStream body) {
		this.code = code;
		this.body = body;
		this.call = call;
	}

	public static ApiResponse<?> decodeResponse(ApiCallId call, int code, InputStream body) throws IOException {
		// A non-OK code always uses ApiErrorResponse, whatever the call. An OK code for an
		// unlisted name gives a null class, and the method returns null without reading the body.
		Class<? extends ApiResponse> decoder = (code != ApiStatus.OK.code()) ? ApiErrorResponse.class : responses.get(call.getName());
		return (decoder == null) ? null : JsonMappers.apiMapper.readValue(body, decoder);
	}

	@Override
	public void execute(TrackerConnection connection) {
		ApiResponse<?> result = null;
		try {
			result = decodeResponse(call, code, body);
			Logger.debug("Received response: %s", result);
		} catch (IOException ex) {
			// A decode failure leaves result null, so it also reaches the unknown-class warning
			// below.
			Logger.errorTrace(ex);
		}
		if (result != null) {
			TrackingService service = connection.getService();
			// With no running service, the decoded response is dropped.
			if (service != null) {
				service.getApiClient().handleResponse(result, call, connection);
			}
		} else {
			Logger.warn("Unknown response class for " + call);
		}
	}
	
	@Override
	public String toString() {
		// The body field prints the stream object's own toString, not the payload bytes.
		return "ApiResponsePacket{" +
				"code=" + code +
				", body='" + body + '\'' +
				", call=" + call +
				'}';
	}
}
