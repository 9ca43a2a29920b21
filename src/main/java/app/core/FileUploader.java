package app.core;

import android.content.Context;

import com.elralix.android.tracker.task.entity.file.UploadCredentials;

import net.gotev.uploadservice.MultipartUploadRequest;

import java.util.Map;

/**
 * Starts the multipart upload of a form file to the address the server gave in its upload
 * credentials. The upload id is "&lt;taskId&gt;:&lt;fileId&gt;": FileUploadBroadcastReceiver reads the
 * task id back from it, and a restarted upload keeps the id of its stored record.
 */
public final class FileUploader {

	private FileUploader() {
	}

	private static String uploadId(int taskId, UploadCredentials credentials) {
		return taskId + ":" + credentials.getFileId();
	}

	/**
	 * @return the upload id; an upload that could not be started (such as a missing file) is logged
	 * and keeps its id, so its record can be retried
	 */
	public static String startUpload(Context context, int taskId, String fileName, String fileUri,
			UploadCredentials credentials) {
		if (credentials == null) {
			return null;
		}
		String uploadId = uploadId(taskId, credentials);
		try {
			MultipartUploadRequest request = new MultipartUploadRequest(context, uploadId, credentials.getUrl());
			for (Map.Entry<String, String> field : credentials.getFields().entrySet()) {
				request.addParameter(field.getKey(), field.getValue());
			}
			request.addFileToUpload(fileUri, credentials.getFileFieldName(), fileName)
					.setMaxRetries(2)
					.startUpload();
		} catch (Exception e) {
			Logger.errorTrace(e);
		}
		return uploadId;
	}
}
