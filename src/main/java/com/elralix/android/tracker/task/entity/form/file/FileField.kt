/*
 * Defines a multi-file form field for generic files, whose size bounds and extension list are
 * plain settable properties exposed to the base class through overridden properties. Validation
 * adds an extension check on the submitted file names. Each upload appends its file id to the
 * field value, evicting the oldest id once the base class's file cap is reached.
 */
package com.elralix.android.tracker.task.entity.form.file

import com.elralix.android.tracker.task.entity.file.ExtendedUploadCredentials
import com.elralix.android.tracker.task.entity.file.FileInfo
import com.elralix.android.tracker.task.entity.file.FileType
import com.elralix.android.tracker.task.entity.form.FieldType

class FileField : AbstractMultiFileField<FileValue>() {

    var maxFileSize: Int = 1
    var minFileSize: Int = 1
    var allowedExtensions: List<String>? = null

    override val maxAllowedFileSize: Int
        get() = maxFileSize
    override val minAllowedFileSize: Int
        get() = minFileSize
    override val allowedFileType: FileType
        get() = FileType.file
    override val type: FieldType
        get() = FieldType.file

    /**
     * A null list reads as empty here, but validateRest treats null separately and skips the
     * extension check.
     */
    override val allowedFileExtensions: List<String>
        get() = allowedExtensions ?: listOf()

    // Every submitted file name has to contain one of the allowed extensions; a file without a name fails.
    override fun validateRest(value: FileValue, submittedFiles: Collection<FileInfo>): Boolean {
        // Null means no extension rule at all, so any submitted names pass.
        val allowedExtensions = allowedExtensions ?: return true
        if (allowedExtensions.isNotEmpty()) {
            val fileNames = mutableListOf<String>()
            for (fileInfo in submittedFiles) {
                // Lowercasing both the name and the extension makes "SCAN.PDF" match "pdf".
                val fileName = fileInfo.name?.lowercase() ?: return false
                fileNames.add(fileName)
            }
            // Nothing was submitted, so there is nothing to reject.
            if (fileNames.isEmpty())
                return true
            // This is a substring test, not a suffix test, so "a.pdf.exe" passes for "pdf" because
            // ".pdf" appears inside the name.
            return fileNames.all { name -> allowedExtensions.any { extension -> name.contains(".${extension.lowercase()}") } }
        } else {
            return true
        }
    }

    override fun toString(): String =
            "FileField(maxFileSize=$maxFileSize, minFileSize=$minFileSize, allowedExtensions=$allowedExtensions) " +
                    super.toString()

    override fun addUpload(oldValue: FileValue?, upload: ExtendedUploadCredentials): FileValue {
        val value = oldValue ?: FileValue()
        // A repeated file id leaves the value and its order unchanged.
        if (value.fileIds.contains(upload.fileId)) {
            return value
        }
        // At the cap the oldest id is dropped: with a cap of 3 and ids [a, b, c], adding d gives
        // [b, c, d].
        if (value.fileIds.size >= maxAllowedFiles) {
            value.fileIds.removeAt(0)
        }
        value.fileIds.add(upload.fileId)
        return value
    }
}
