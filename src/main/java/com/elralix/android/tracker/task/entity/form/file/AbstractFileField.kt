/*
 * Base for form fields whose value is a set of file ids; subclasses supply the count, type, size
 * and extension limits, and validation is fixed here. isValid checks, in order, that the id count
 * is within 1..maxAllowedFiles, that every id is an uploaded file of the field or a successful
 * upload not already among its files, and that each used file has the allowed type and size, then
 * calls validateRest. The limit getters are JSON-ignored, so they are never serialized.
 */
package com.elralix.android.tracker.task.entity.form.file

import com.fasterxml.jackson.annotation.JsonIgnore
import com.elralix.android.tracker.task.entity.file.ExtendedUploadCredentials
import com.elralix.android.tracker.task.entity.file.FileInfo
import com.elralix.android.tracker.task.entity.file.FileState
import com.elralix.android.tracker.task.entity.file.FileType
import com.elralix.android.tracker.task.entity.file.UploadState
import com.elralix.android.tracker.task.entity.form.FormField

@Suppress("LeakingThis")
abstract class AbstractFileField<T: AbstractFileValue> : FormField<T>() {

    @get:JsonIgnore
    abstract val maxAllowedFiles: Int

    @get:JsonIgnore
    abstract val allowedFileType: FileType

    @get:JsonIgnore
    open val minAllowedFileSize: Int
        get() = 1

    @get:JsonIgnore
    open val maxAllowedFileSize: Int
        get() = MAX_FILE_SIZE

    @get:JsonIgnore
    open val allowedFileExtensions: List<String>
        get() = listOf()

    final override fun isValid(
        value: T,
        fieldFiles: List<FileInfo>,
        uploads: List<ExtendedUploadCredentials>
    ): Boolean {
        val valueFileIdValues = value.getFileIdValues()
        // The range starts at 1, so a value with no ids fails even on an optional field; with
        // maxAllowedFiles 3, four ids fail.
        if (valueFileIdValues.size !in 1..maxAllowedFiles)
            return false
        // uploaded files of the field plus successful uploads not yet known as files
        val joinedFiles = fieldFiles.filter { file ->
            file.state == FileState.uploaded
        } + uploads.filter { upload ->
            upload.state == UploadState.SUCCESS
                    && fieldFiles.none { it.id == upload.fileId }
        }
        // Ids backed only by a successful upload pass here but are absent from usedFiles, so their
        // type and size go unchecked.
        val unknownFileIds = valueFileIdValues - joinedFiles.map { it.id }
        if (unknownFileIds.isNotEmpty()) {
            return false
        }
        val usedFiles = fieldFiles.filter {
            valueFileIdValues.contains(it.id)
        }
        if (usedFiles.any {
                val type = allowedFileType
                it.type != type
            }) {
            return false
        }
        if (usedFiles.any {
                val minFileSize = minAllowedFileSize.toLong()
                val maxFileSize = maxAllowedFileSize.toLong()
                val size = it.size
                // Both bounds are inclusive: with the defaults, a 1-byte file and one of exactly
                // 10485760 bytes pass, while an empty file fails.
                size < minFileSize || size > maxFileSize
            }) {
            return false
        }
        return validateRest(value, usedFiles)
    }

    /**
     * Runs only after every shared check passes; the default accepts.
     */
    protected open fun validateRest(
        value: T,
        submittedFiles: Collection<FileInfo>
    ): Boolean = true

    abstract fun addUpload(
        oldValue: T?,
        upload: ExtendedUploadCredentials
    ): T

    companion object {
        /** Largest file accepted when a field names no limit: 10 MiB. */
        const val MAX_FILE_SIZE = 10 * 1024 * 1024
    }

}
