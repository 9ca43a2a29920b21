/*
 * Test helper that builds the intents the upload service broadcasts for each status (error,
 * progress, completion or cancellation) for a given upload id, so tests can feed them to
 * receivers.
 */
package net.gotev.uploadservice;

import android.content.Intent;

/** Builds the status broadcasts the upload service sends (its data classes are package-private). */
public final class UploadBroadcasts {
	/**
	 * The class holds only static factories.
	 */
	private UploadBroadcasts() {
	}

	/**
	 * The given HTTP code goes with an empty body and an empty header map.
	 */
	public static Intent error(String uploadId, int httpCode) {
		return new BroadcastData().setStatus(BroadcastData.Status.ERROR)
				.setUploadInfo(new UploadInfo(uploadId))
				.setServerResponse(new ServerResponse(httpCode, new byte[0], new java.util.LinkedHashMap<String, String>()))
				.getIntent();
	}

	public static Intent progress(String uploadId) {
		// Progress and cancellation intents carry only the status and the upload info, with no
		// server response.
		return new BroadcastData().setStatus(BroadcastData.Status.IN_PROGRESS).setUploadInfo(new UploadInfo(uploadId)).getIntent();
	}

	public static Intent completed(String uploadId) {
		// Completion always reports HTTP 204 with an empty body.
		return new BroadcastData().setStatus(BroadcastData.Status.COMPLETED)
				.setUploadInfo(new UploadInfo(uploadId))
				.setServerResponse(new ServerResponse(204, new byte[0], new java.util.LinkedHashMap<String, String>()))
				.getIntent();
	}

	public static Intent cancelled(String uploadId) {
		return new BroadcastData().setStatus(BroadcastData.Status.CANCELLED).setUploadInfo(new UploadInfo(uploadId)).getIntent();
	}
}
