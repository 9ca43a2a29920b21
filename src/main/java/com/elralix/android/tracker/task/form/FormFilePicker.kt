/*
 * Turns the result of a camera, device-file, gallery or signature pick into an upload call for one
 * task form file field. A start method records a PickRequest (field, task id, naming choice) next
 * to launching its picker. The host activity forwards onActivityResult here, which routes by
 * request code to the matching picker or to handleSignResult, and the pickers call back
 * onImagesChosen, onFilesChosen or onError. Image and file results are checked for a connected
 * service, an allowed extension and a size within the field's limits, a signature result only for
 * the connection, then sent as a TaskFormFileCreateCall paired with LocalFileData; saveState and
 * restoreState carry the pending request and camera path across activity recreation.
 */
package com.elralix.android.tracker.task.form

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Environment
import android.text.TextUtils
import android.widget.Toast
import app.core.AppPreferences
import core.GalleryPicker
import core.FilePicker
import core.FilePickerListener
import core.ImagePicker
import core.ImagePickerListener
import app.core.JsonMappers
import app.core.Logger
import app.core.ServiceState
import com.fasterxml.jackson.core.JsonProcessingException
import com.kbeanie.multipicker.api.Picker
import com.kbeanie.multipicker.api.entity.ChosenFile
import com.kbeanie.multipicker.api.entity.ChosenImage
import com.elralix.android.tracker.R
import com.elralix.android.tracker.TrackingService
import com.elralix.android.tracker.activity.SignActivity
import com.elralix.android.tracker.api.call.task.TaskFormFileCreateCall
import com.elralix.android.tracker.task.AbstractTaskActivity
import com.elralix.android.tracker.task.entity.TaskEntry
import com.elralix.android.tracker.task.entity.file.LocalFileData
import com.elralix.android.tracker.task.entity.form.file.AbstractFileField
import java.io.File
import java.io.IOException

/**
 * Connects the image, file, gallery and signature pickers to task form file fields. Only one pick
 * is outstanding at a time: each start call replaces pendingRequest, and a chosen result is sent
 * for whichever field that request names.
 */
class FormFilePicker(private val activity: AbstractTaskActivity) : ImagePickerListener, FilePickerListener {

    private val imagePicker: ImagePicker
    private val filePicker: FilePicker
    private val galleryPicker: GalleryPicker
    private val settings: AppPreferences

    /**
     * Field, task id and naming choice for the pick in progress; null when none is outstanding,
     * after a successful send or after a picker error.
     */
    private var pendingRequest: PickRequest? = null
    /**
     * Camera output path taken at startImagePicker, saved and handed back to imagePicker by
     * restoreState so a recreated activity can still finish the camera pick.
     */
    private var pickerPath: String? = null

    init {
        // The camera picker is given the public DCIM directory as its storage location.
        imagePicker = ImagePicker(activity,
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).absolutePath)
        imagePicker.setListener(this)
        imagePicker.setMaxSize(200)
        imagePicker.setCropEnabled(false)
        imagePicker.setQuality(90)
        imagePicker.setSaveToGallery(true)
        filePicker = FilePicker(activity)
        filePicker.setListener(this)
        filePicker.setMaxSize(200)
        galleryPicker = GalleryPicker(activity)
        galleryPicker.setListener(this)
        galleryPicker.setMaxSize(200)
        settings = AppPreferences(activity)
    }

    /**
     * Uses only the first chosen image; an empty list or no pending request is ignored. A failed
     * check shows a toast and returns with pendingRequest still set.
     */
    override fun onImagesChosen(list: List<ChosenImage>) {
        Logger.debug(list)
        // Progress is hidden before any check, so every return path leaves it off.
        activity.hideProgress()

        if (list.isNotEmpty()) {
            val request = pendingRequest ?: return

            val image = list[0]
            val service = TrackingService.getInstance()

            // Uploads are only queued while the service instance exists and reports CONNECTED.
            if (service == null || TrackingService.getState() != ServiceState.CONNECTED) {
                Toast.makeText(activity, activity.getString(R.string.formUploadErrorNoConnection),
                        Toast.LENGTH_LONG).show()
                return
            }

            if (!isExtensionAllowed(image.displayName, request.field.allowedFileExtensions)) {
                Toast.makeText(activity, activity.getString(R.string.formUploadErrorExtensionNotAllowed),
                        Toast.LENGTH_LONG).show()
                return
            }

            if (!isSizeAllowed(image.size, request.field)) {
                return
            }

            // Camera requests are built with keepName false and get a generated IMG_ name; other
            // requests use PickRequest's default.
            val fileName = if (request.keepName) image.displayName else buildImageName(image)
            // The call carries the name, size and the image's creation time; LocalFileData pairs
            // the same name and size with the original path, the field's allowed type and the
            // small thumbnail path.
            service.apiClient.sendCall(TaskFormFileCreateCall(request.taskId,
                    request.field.id, fileName, size = image.size,
                    metadata = TaskFormFileCreateCall.Metadata(image.createdAt)),
                    LocalFileData(request.taskId, request.field.id, fileName,
                            image.size, image.originalPath, request.field.allowedFileType,
                            image.thumbnailSmallPath))

            // Cleared only after the call is handed off, so the finished request and camera path
            // are not saved again by saveState.
            pendingRequest = null
            pickerPath = null
        }
    }

    /**
     * Same flow as onImagesChosen for files picked from the device: first entry only, the
     * displayed name kept, no creation-time metadata and no thumbnail.
     */
    override fun onFilesChosen(list: List<ChosenFile>) {
        Logger.debug(list)
        activity.hideProgress()

        if (list.isEmpty()) {
            return
        }

        val file = list[0]
        val request = pendingRequest ?: return

        val service = TrackingService.getInstance()
        if (service == null || TrackingService.getState() != ServiceState.CONNECTED) {
            Toast.makeText(activity, activity.getString(R.string.formUploadErrorNoConnection),
                    Toast.LENGTH_LONG).show()
            return
        }

        if (!isExtensionAllowed(file.displayName, request.field.allowedFileExtensions)) {
            return
        }

        if (!isSizeAllowed(file.size, request.field)) {
            return
        }

        service.apiClient.sendCall(TaskFormFileCreateCall(request.taskId, request.field.id,
                file.displayName, size = file.size, metadata = null),
                LocalFileData(request.taskId, request.field.id, file.displayName,
                file.size, file.originalPath, request.field.allowedFileType, null))

        pendingRequest = null
    }

    /**
     * Lowercases the text after the last dot; a name without a dot yields an empty extension, and
     * an empty allowed list accepts anything. Example: "Scan.PDF" gives "pdf", accepted when
     * allowed holds "pdf" but not when it holds only "PDF".
     */
    private fun isExtensionAllowed(name: String, allowed: List<String>): Boolean {
        val extension = name.substringAfterLast(".", "").lowercase()
        if (!allowed.isEmpty() && !allowed.contains(extension)) {
            Toast.makeText(activity, activity.getString(R.string.formUploadErrorExtensionNotAllowed),
                    Toast.LENGTH_LONG).show()
            return false
        }
        return true
    }

    /**
     * Checks the maximum first, then the minimum, both bounds inclusive: with min 1 and max 100,
     * sizes 1 and 100 pass while 0 and 101 show a toast.
     */
    private fun isSizeAllowed(size: Long, field: AbstractFileField<*>): Boolean {
        // 0 means no error message was chosen.
        var msgRes = 0
        if (size > field.maxAllowedFileSize) {
            msgRes = R.string.formUploadErrorMaxSizeExceeded
        } else if (size < field.minAllowedFileSize) {
            msgRes = R.string.formUploadErrorSizeTooSmall
        }
        if (msgRes != 0) {
            Toast.makeText(activity, activity.getString(msgRes), Toast.LENGTH_LONG).show()
            return false
        }
        return true
    }

    /**
     * Reads the signature file path from the SIGN_PATH extra; a null intent or empty path ends
     * silently. The file's own name and length are sent, and the same path is used as the
     * thumbnail path.
     */
    fun handleSignResult(data: Intent?) {
        val signPath = data?.getStringExtra("SIGN_PATH")
        Logger.debug(signPath)
        if (TextUtils.isEmpty(signPath)) {
            return
        }
        val request = pendingRequest ?: return

        // Cannot be null here because TextUtils.isEmpty returned false.
        val path = signPath!!
        val service = TrackingService.getInstance()
        if (service == null || TrackingService.getState() != ServiceState.CONNECTED) {
            Toast.makeText(activity, activity.getString(R.string.formUploadErrorNoConnection),
                    Toast.LENGTH_LONG).show()
            return
        }

        val file = File(path)
        service.apiClient.sendCall(TaskFormFileCreateCall(request.taskId, request.field.id,
                file.name, size = file.length(), metadata = null), LocalFileData(request.taskId, request.field.id,
                file.name, file.length(), path, request.field.allowedFileType, path))
        pendingRequest = null
        pickerPath = null
    }

    /**
     * With a counter of 12 this gives "IMG_12." followed by the image type's extension, or the
     * file's own extension when that is null.
     */
    private fun buildImageName(image: ChosenImage): String {
        return StringBuilder().append("IMG_").append(settings.nextPhotoCounter()).append('.')
                .append(image.fileExtensionFromMimeTypeWithoutDot ?: image.extension).toString()
    }

    /**
     * Any picker error drops the pending request, so later results are ignored until a new start
     * call.
     */
    override fun onError(s: String) {
        activity.hideProgress()
        Toast.makeText(activity, s, Toast.LENGTH_LONG).show()
        pendingRequest = null
    }

    /**
     * Records the camera output path and a request with keepName false, so the result gets a
     * generated name.
     */
    fun startImagePicker(field: AbstractFileField<*>, task: TaskEntry) {
        pickerPath = imagePicker.currentPath()
        pendingRequest = PickRequest(field, task.id, false)
    }

    fun startFilePicker(field: AbstractFileField<*>, task: TaskEntry) {
        filePicker.pick()
        pendingRequest = PickRequest(field, task.id)
    }

    fun startGalleryPicker(field: AbstractFileField<*>, task: TaskEntry) {
        galleryPicker.pick()
        pendingRequest = PickRequest(field, task.id)
    }

    /**
     * The request is stored before SignActivity starts, so handleSignResult finds it when the
     * result arrives.
     */
    fun startSignature(field: AbstractFileField<*>, task: TaskEntry) {
        pendingRequest = PickRequest(field, task.id)
        val intent = Intent(activity, SignActivity::class.java)
        activity.startActivityForResult(intent, 9991)
    }

    /**
     * Results other than RESULT_OK are ignored and leave pendingRequest as it was. File and
     * gallery results show progress while their picker processes the data; the chosen or error
     * callback hides it.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // 9991 is the request code of the signature screen
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == Picker.PICK_IMAGE_CAMERA) {
                imagePicker.handleResult(data)
            } else if (requestCode == Picker.PICK_FILE) {
                activity.showProgress(true)
                filePicker.handleResult(data)
            } else if (requestCode == Picker.PICK_IMAGE_DEVICE) {
                activity.showProgress(true)
                galleryPicker.handleResult(data)
            } else if (requestCode == 9991) {
                handleSignResult(data)
            }
        }
    }

    /**
     * Nothing is saved when no pick is outstanding; a serialization failure is only logged.
     */
    fun saveState(outState: Bundle) {
        if (pendingRequest != null) {
            try {
                outState.putString("lastPickRequest",
                        JsonMappers.apiMapper.writeValueAsString(pendingRequest))
                outState.putString("picker_path", pickerPath)
            } catch (e: JsonProcessingException) {
                Logger.errorTrace(e)
            }
        }
    }

    /**
     * A missing bundle or key leaves pendingRequest unchanged, and a parse failure is only logged.
     * The camera path is restored only when a request is pending.
     */
    fun restoreState(savedInstanceState: Bundle?) {
        if (savedInstanceState != null && savedInstanceState.containsKey("lastPickRequest")) {
            try {
                pendingRequest = JsonMappers.apiMapper.readValue(savedInstanceState.getString("lastPickRequest"),
                        PickRequest::class.java)
            } catch (e: IOException) {
                Logger.errorTrace(e)
            }
        }

        if (pendingRequest != null) {
            pickerPath = savedInstanceState?.getString("picker_path")
            imagePicker.restorePath(pickerPath)
        }
    }
}
