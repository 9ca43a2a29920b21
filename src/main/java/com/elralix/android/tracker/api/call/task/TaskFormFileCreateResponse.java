/*
 * Acts on the server's upload credentials for a file announced by a create call. handle starts the
 * upload with these credentials, then adds a record to the task storage under the file's task id.
 * The record pairs this answer with the local file data and the upload id that FileUploader
 * returned.
 */
package com.elralix.android.tracker.api.call.task;

import app.core.FileUploader;
import app.core.Logger;

import com.elralix.android.tracker.TrackerApplication;
import com.elralix.android.tracker.TrackingService;
import com.elralix.android.tracker.api.ApiResponse;
import com.elralix.android.tracker.task.entity.file.ExtendedUploadCredentials;
import com.elralix.android.tracker.task.entity.file.LocalFileData;
import com.elralix.android.tracker.task.entity.file.UploadCredentials;

import java.io.IOException;

/**
 * Where and how to upload the file a TaskFormFileCreateCall announced. The upload starts at once
 * and is recorded with its task.
 */
public class TaskFormFileCreateResponse extends UploadCredentials implements ApiResponse<LocalFileData> {

    @Override
    public void handle(LocalFileData file, TrackingService service) {
        // The returned upload id is kept in the stored record, tying it to this upload.
        String uploadId = FileUploader.startUpload(service, file.getTaskId(), file.getFileName(),
                file.getFileUri(), this);
        try {
            TrackerApplication.getTaskStorage().addUpload(file.getTaskId(),
                    new ExtendedUploadCredentials(this, file, uploadId));
        } catch (IOException e) {
            // A failed store is only logged, and the upload already started is not stopped here.
            Logger.errorTrace(e);
        }
    }
}
