/*
 * Turns upload-service broadcasts into upload state changes on the task manager. A custom cancel
 * action is handled first: it stops the upload in the service and removes it from its task. Every
 * other intent goes to the library's receiver, which dispatches to the callbacks here: completion
 * gives SUCCESS, cancellation FAILURE, errors FAILURE or ERROR by HTTP status, and progress is
 * only logged. Each state change derives the task ID from the prefix of the upload ID.
 */
package com.elralix.android.tracker.task.form

import android.content.Context
import android.content.Intent
import android.util.Log

import app.core.Logger

import com.elralix.android.tracker.TrackerApplication
import com.elralix.android.tracker.task.entity.file.UploadState

import net.gotev.uploadservice.ServerResponse
import net.gotev.uploadservice.UploadInfo
import net.gotev.uploadservice.UploadService
import net.gotev.uploadservice.UploadServiceBroadcastReceiver

class FileUploadBroadcastReceiver : UploadServiceBroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        // With the constant on the left, a null intent or action compares false and is passed to
        // the library receiver.
        if ("com.elralix.android.tracker.UPLOAD_CANCELED" == intent?.action) {
            // The action matched, so intent is non-null here. taskId falls back to 0 if the extra
            // is missing.
            val uploadId = intent.getStringExtra("EXTRAS_UPLOAD_ID")
            val taskId = intent.getIntExtra("EXTRAS_TASK_ID", 0)

            // The upload is stopped in the service before it is removed from the task; the null
            // third argument is passed through as is.
            cancelUpload(uploadId)
            TrackerApplication.taskManager().removeUpload(taskId, uploadId, null)
        } else {
            super.onReceive(context, intent)
        }
    }

    override fun onCompleted(
        context: Context,
        uploadInfo: UploadInfo,
        serverResponse: ServerResponse
    ) {
        Logger.debug(
            ">>>Completed upload " + uploadInfo.uploadId +
                " " + uploadInfo.numberOfRetries + " " + serverResponse
        )

        val uploadId = uploadInfo.uploadId
        updateUploadState(uploadId, UploadState.SUCCESS)
    }

    override fun onCancelled(
        context: Context,
        uploadInfo: UploadInfo
    ) {
        Logger.debug(">>>Cancelled upload " + uploadInfo.uploadId + " " + uploadInfo.numberOfRetries)

        val uploadId = uploadInfo.uploadId
        // A cancelled upload is marked FAILURE, the same state as a 4xx error.
        updateUploadState(uploadId, UploadState.FAILURE)
    }

    override fun onProgress(context: Context, uploadInfo: UploadInfo) {
        Logger.debug(">>>Progress upload " + uploadInfo.uploadId + " " + uploadInfo.numberOfRetries)
    }

    override fun onError(
        context: Context,
        uploadInfo: UploadInfo,
        response: ServerResponse?,
        exception: Exception?
    ) {
        Logger.error(
            ">>>Error on upload " + uploadInfo.uploadId +
                ", retries: " + uploadInfo.numberOfRetries + ", " +
                "error_code: " + response?.httpCode +
                ", server_response: " + response?.bodyAsString + ", " +
                "exception: " + exception?.run { printStackTrace() }
        )

        // 4xx responses mark the upload as failed, any other error as retryable
        val state =
            if (response?.httpCode?.div(100) == 4) UploadState.FAILURE
            else UploadState.ERROR
        // For example, a 404 divides to 4 and gives FAILURE, a 503 divides to 5 and gives ERROR,
        // and a missing response yields null, which is not 4, so it gives ERROR.
        val uploadId = uploadInfo.uploadId
        updateUploadState(uploadId, state)
    }

    /**
     * For example, "42:abc" yields task ID 42. A non-numeric prefix throws NumberFormatException.
     */
    private fun updateUploadState(uploadId: String, state: UploadState) {
        // The upload ID starts with the task ID, followed by ':'
        val taskId = Integer.parseInt(uploadId.split(':', limit = 2).get(0))
        // The split uses limit 2, so any later ':' characters stay in the second part and do not
        // affect the parsed task ID.
        TrackerApplication.taskManager().updateUploadState(taskId, uploadId, state)
    }

    private fun cancelUpload(uploadId: String?) {
        Log.d(
            "CANCEL_UPLOAD",
            "User requested cancellation of upload with ID: $uploadId"
        )
        // The upload ID from the intent extra is passed as is, including when it is null.
        UploadService.stopUpload(uploadId)
    }
}
