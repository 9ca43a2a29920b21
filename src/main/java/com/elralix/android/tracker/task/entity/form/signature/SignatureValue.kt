/*
 * A single-file value that reports the signature type; its file storage comes from
 * AbstractSingleFileValue.
 */
package com.elralix.android.tracker.task.entity.form.signature

import com.elralix.android.tracker.task.entity.form.FieldType
import com.elralix.android.tracker.task.entity.form.file.AbstractSingleFileValue

class SignatureValue : AbstractSingleFileValue() {
    override fun getType(): FieldType = FieldType.signature
}
