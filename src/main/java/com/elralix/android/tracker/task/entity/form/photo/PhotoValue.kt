package com.elralix.android.tracker.task.entity.form.photo

import com.elralix.android.tracker.task.entity.form.FieldType
import com.elralix.android.tracker.task.entity.form.file.AbstractMultiFileValue

/**
 * The value of a photo field; getType returns photo, so Jackson writes and reads it under that
 * subtype name.
 */
class PhotoValue : AbstractMultiFileValue() {
    override fun getType(): FieldType = FieldType.photo
}
