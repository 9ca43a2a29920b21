/*
 * Shared base for form field view holders whose value is a list of file ids. It links those ids to
 * the task's upload records and file list, and gives subclasses actions to view, delete, cancel
 * and restart uploads. Binding goes through bindFile, which stores the task, prunes stale ids,
 * then hands off to the subclass's one-argument bindRest. The upload getters and every delete or
 * restart action read that stored task, so they work only after a bind.
 */
package com.elralix.android.tracker.task.form

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.util.Log
import android.view.View
import android.webkit.MimeTypeMap
import android.widget.Toast

import app.core.AppDialog
import app.core.DialogAction
import app.core.FileUploader
import app.core.PermissionSubscriber

import com.elralix.android.tracker.R
import com.elralix.android.tracker.TrackerApplication
import com.elralix.android.tracker.activity.ImageLookActivity
import com.elralix.android.tracker.task.entity.TaskEntry
import com.elralix.android.tracker.task.entity.file.ExtendedUploadCredentials
import com.elralix.android.tracker.task.entity.file.FileInfo
import com.elralix.android.tracker.task.entity.file.FileState
import com.elralix.android.tracker.task.entity.file.UploadCredentials
import com.elralix.android.tracker.task.entity.file.UploadState
import com.elralix.android.tracker.task.entity.form.FieldValue
import com.elralix.android.tracker.task.entity.form.FormField
import com.elralix.android.tracker.task.entity.form.LocalFieldValues
import com.elralix.android.tracker.task.entity.form.file.AbstractFileField
import com.elralix.android.tracker.task.entity.form.file.AbstractFileValue

import com.tbruyelle.rxpermissions.Permission
import com.tbruyelle.rxpermissions.RxPermissions

import java.io.File

import net.gotev.uploadservice.UploadService

abstract class AbstractFileFieldViewHolder<F : AbstractFileField<V>, V : AbstractFileValue>(
        view: View,
        localFieldValues: LocalFieldValues
) : FieldViewHolder<F, V>(view, localFieldValues) {

    /**
     * Set by bindFile. It is lateinit, so reading it before the first bind throws
     * UninitializedPropertyAccessException.
     */
    protected lateinit var task: TaskEntry

    override fun bindRest(formField: F, taskEntry: TaskEntry) {
        bindFile(formField, taskEntry)
    }

    /**
     * A value is bound only when its id count fits the field's file limit.
     */
    override fun isValueBindable(value: V): Boolean {
        return isWithinFileLimit(value)
    }

    protected abstract fun bindRest(formField: F)

    protected fun isWithinFileLimit(value: V): Boolean {
        val formField = field as AbstractFileField<*>
        val maxAllowedFiles = formField.maxAllowedFiles
        val fileIdValues = value.fileIdValues
        val uploadedFiles = fileIdValues.size
        // The range is inclusive. With maxAllowedFiles 1, values holding 0 or 1 ids pass, and a
        // value with 2 ids fails.
        return (uploadedFiles in 0..maxAllowedFiles)
    }

    protected fun bindFile(field: F, task: TaskEntry) {
        this.task = task
        // Pruning runs before the subclass binds, so the subclass sees only ids still backed by an
        // upload record or a file.
        removeMissingFileValues()
        bindRest(field)
    }

    /**
     * Upload records of the task whose fileId is among the current value's ids, in any upload
     * state. The list is empty when the field has no value.
     */
    protected val uploadCredentials: List<ExtendedUploadCredentials>
        get() {
            val fieldValue = fieldValue as AbstractFileValue?
            if (fieldValue != null) {
                val fileIdList = fieldValue.fileIdValues
                return task.uploads.list
                        .filter { fileIdList.contains(it.fileId) }
            } else {
                return emptyList()
            }
        }

    /**
     * Files of the current value that are in the uploaded state and have no upload record at all.
     * A file id with any record, even a failed one, appears only in uploadCredentials.
     */
    protected val uploadedFileInfos: List<FileInfo>
        get() {
            val pendingUploads = uploadCredentials
            val value = fieldValue as AbstractFileValue?
            return value?.fileIdValues?.let {
                filterUploadedFiles(it).filter { info: FileInfo ->
                    pendingUploads.none { it.fileId == info.id }
                }
            } ?: emptyList()
        }

    protected fun filterUploadedFiles(values: List<Long>) : List<FileInfo> {
        val allFileList = files
        return allFileList.filter { values.contains(it.id) && it.state == FileState.uploaded }
    }

    protected fun openImage(fileUri: String) {
        openImageWithMime(fileUri, null)
    }

    /**
     * The URI goes under EXTRAS_URI. The MIME extra is added only when mime is non-null.
     */
    protected fun openImageWithMime(fileUri: String, mime: String?) {
        val intent = Intent(context, ImageLookActivity::class.java)
        intent.putExtra("EXTRAS_URI", fileUri)
        if (mime != null) intent.putExtra("EXTRAS_MIME_TYPE", mime)
        context.startActivity(intent)
    }

    protected fun openUrl(url: String) {
        val intent = Intent()
        intent.action = Intent.ACTION_VIEW
        intent.data = Uri.parse(url)
        context.startActivity(intent)
    }

    /**
     * Treats fileUri as a local path and takes the MIME type from its extension; an unknown
     * extension gives null. A toast replaces the launch when no installed app resolves the intent.
     */
    protected fun openFile(fileUri: String) {
        val outputFile = File(fileUri)
        val outputMimeType =
                MimeTypeMap.getSingleton().getMimeTypeFromExtension(outputFile.extension)
        val intent = Intent()
        intent.action = Intent.ACTION_VIEW
        intent.setDataAndType(Uri.fromFile(outputFile), outputMimeType)
        // Check if there are appropriate apps to handle the intent.
        if (intent.resolveActivity(context.packageManager) != null) {
            context.startActivity(intent)
        } else {
            // Inform the user.
            Toast.makeText(context,
                    R.string.formOpenFileErrorNoApplications,
                    Toast.LENGTH_LONG
            ).show()
        }
    }

    protected fun confirmDeleteUpload(uploadId: String, fileId: Long) {
        showDeleteConfirmDialog { deleteUpload(uploadId, fileId) }
    }

    private fun deleteUpload(uploadId: String, fileId: Long) {
        // Stops the running transfer first, then drops the id from the field value, then records
        // the upload as canceled in task storage.
        UploadService.stopUpload(uploadId)
        val fieldValue = fieldValue as AbstractFileValue?
        fieldValue?.tryRemoveValue(fileId)
        val storage = TrackerApplication.taskStorage()
        storage.setUploadState(task.id, uploadId, UploadState.CANCELED)
    }

    /**
     * Restarts the task's first upload record with a matching fileId, reusing its stored file name
     * and URI, then marks it CREATED again. Does nothing when no record matches.
     */
    protected fun restartUpload(fileId: Long) {
        val uploadCredentials = task.uploads.list.firstOrNull { it.fileId == fileId }
        if (uploadCredentials != null) {
            FileUploader.startUpload(context,
                    task.id,
                    uploadCredentials.localFileData.fileName,
                    uploadCredentials.localFileData.fileUri,
                    uploadCredentials as UploadCredentials?
            )
            val storage = TrackerApplication.taskStorage()
            storage.setUploadState(task.id,
                    uploadCredentials.uploadId,
                    UploadState.CREATED
            )
        }
    }

    /**
     * Adapts a plain lambda to the dialog's button callback. The dialog and clicked button are
     * ignored.
     */
    private class DeleteConfirmListener(private val deleteAction: () -> Unit) : AppDialog.ButtonCallback {

        override fun onClick(dialog: AppDialog, which: DialogAction) {
            deleteAction()
        }
    }

    protected fun confirmDeleteFile(fileId: Long) {
        showDeleteConfirmDialog { cancelUploadOf(fileId) }
    }

    /**
     * Removes the id from the value and marks the first matching upload record canceled, if there
     * is one. Unlike deleteUpload, it does not call UploadService.stopUpload.
     */
    private fun cancelUploadOf(fileId: Long) {
        val fieldValue = fieldValue as AbstractFileValue?
        fieldValue?.tryRemoveValue(fileId)
        val uploadCredential = task.uploads.list.firstOrNull { it.fileId == fileId }
        uploadCredential
                ?.also { (TrackerApplication.taskStorage()).setUploadState(task.id,
                        it.uploadId,
                        UploadState.CANCELED
                ) }
    }

    private fun showDeleteConfirmDialog(yesAction: () -> Unit) {
        AppDialog.Builder(context)
                .message(R.string.formFileDeleteDialogText)
                .positiveButton(R.string.formFileDeleteDialogPositiveButton)
                .negativeButton(android.R.string.cancel)
                .onPositive(DeleteConfirmListener(yesAction))
                .show()
    }

    /**
     * Collects the ids of every task upload record and every file, then removes from the value
     * each id found in neither. For example, ids [3, 7] with only 3 known leave [3]. A null value
     * is left alone.
     */
    private fun removeMissingFileValues() {
        val fieldValue = fieldValue
        if (fieldValue != null) {
            fieldValue as AbstractFileValue
            val uploadCredentials = task.uploads.list
            val existingFiles = files
            (uploadCredentials + existingFiles) // join uploads with files
                    .map { it.id } // extract ids of existing files
                    .let { existingIds -> // remove ids that are not contained in files inner values
                        fieldValue.fileIdValues
                                .filter { !existingIds.contains(it) }
                                .forEach { fieldValue.tryRemoveValue(it) }

                    }
        }
    }

    /**
     * Runs code once the permission is granted. On denial, one toast is shown while the system
     * would still show a rationale, and another after the user chose not to be asked again.
     */
    protected fun withStoragePermission(code: () -> Unit) {
        RxPermissions.getInstance(context)
                .requestEach(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(object : PermissionSubscriber() {
                    override fun onPermission(permission: Permission) {
                        Log.i("Permissions", permission.toString())
                        if (!permission.granted) {
                            Toast.makeText(
                                    context,
                                    if (permission.shouldShowRequestPermissionRationale)
                                        R.string.storage_denied_toast
                                    else
                                        R.string.storage_denied_never_ask_toast,
                                    Toast.LENGTH_LONG
                            ).show()
                        } else code()
                    }

                    override fun onCompleted() {
                    }

                    override fun onError(e: Throwable) {
                    }
                })
    }

    protected fun formatFileSize(bytes: Int): String {
        if (bytes < 1024) {
            return "$bytes B"
        }
        // exp is the whole power of 1024 that fits. For 1536 bytes, log(1536)/log(1024) is about
        // 1.06, so exp is 1, the prefix is K and the result is 1.5 KB. The decimal separator
        // follows the default locale.
        val exp = (Math.log(bytes.toDouble()) / Math.log(1024.0)).toInt()
        // exp is at least 1 because bytes is at least 1024 here. The largest Int, about 2.1
        // billion, gives exp 3 and G.
        val prefix = "KMGTPE"[exp - 1]
        return String.format("%.1f %sB", bytes / Math.pow(1024.0, exp.toDouble()), prefix)
    }

}
