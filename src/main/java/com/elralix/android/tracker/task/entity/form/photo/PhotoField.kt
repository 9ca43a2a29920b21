/*
 * Defines a multi-file photo field of image type, limited to a fixed list of image extensions.
 * Uploads append file ids in the same way as the file field.
 */
package com.elralix.android.tracker.task.entity.form.photo

import com.elralix.android.tracker.task.entity.file.ExtendedUploadCredentials
import com.elralix.android.tracker.task.entity.file.FileType
import com.elralix.android.tracker.task.entity.form.FieldType
import com.elralix.android.tracker.task.entity.form.file.AbstractMultiFileField

class PhotoField : AbstractMultiFileField<PhotoValue>() {

    var allowGalleryUpload: Boolean? = true

    override val allowedFileType: FileType
        get() = FileType.image
    override val type: FieldType
        get() = FieldType.photo

    /**
     * This list is fixed and cannot be configured per field, unlike FileField's allowedExtensions.
     */
    override val allowedFileExtensions: List<String>
        get() = listOf("png", "jpg", "jpeg", "gif")
    override fun toString(): String = "PhotoField() ${super.toString()}"

    /**
     * Duplicate ids are ignored and the oldest id is evicted at the cap. The passed-in value is
     * mutated and returned as the same instance.
     */
    override fun addUpload(oldValue: PhotoValue?, upload: ExtendedUploadCredentials): PhotoValue {
        val value = oldValue ?: PhotoValue()
        if (value.fileIds.contains(upload.fileId))
            return value
        if (value.fileIds.size >= maxAllowedFiles)
            value.fileIds.removeAt(0)
        value.fileIds.add(upload.fileId)
        return value
    }
}
