package net.gotev.uploadservice;

import android.content.Intent;

/** Builds the status broadcast the upload service sends (its data classes are package-private). */
public final class UploadBroadcasts {
	private UploadBroadcasts() {
	}

	public static Intent error(String uploadId, int httpCode) {
		return new BroadcastData().setStatus(BroadcastData.Status.ERROR)
				.setUploadInfo(new UploadInfo(uploadId))
				.setServerResponse(new ServerResponse(httpCode, new byte[0], new java.util.LinkedHashMap<String, String>()))
				.getIntent();
	}
}
