/*
 * Defines a single-file signature field of image type, whose value holds at most one file id.
 */
package com.elralix.android.tracker.task.entity.form.signature

import com.elralix.android.tracker.task.entity.file.ExtendedUploadCredentials
import com.elralix.android.tracker.task.entity.file.FileType
import com.elralix.android.tracker.task.entity.form.FieldType
import com.elralix.android.tracker.task.entity.form.file.AbstractSingleFileField

class SignatureField : AbstractSingleFileField<SignatureValue>() {

    override val allowedFileType: FileType
        get() = FileType.image
    override val type: FieldType
        get() = FieldType.signature
    override fun toString(): String = "SignatureField() ${super.toString()}"

    override fun addUpload(oldValue: SignatureValue?, upload: ExtendedUploadCredentials): SignatureValue {
        val value = oldValue ?: SignatureValue()
        // Each upload replaces the previous id, so only the latest signature is kept. The
        // passed-in value is changed in place, not copied.
        value.fileId = upload.fileId
        return value
    }
}
