/*
 * The value of a file field; Jackson writes and reads it under the type file.
 */
package com.elralix.android.tracker.task.entity.form.file

import com.elralix.android.tracker.task.entity.form.FieldType

class FileValue : AbstractMultiFileValue() {
    override fun getType(): FieldType = FieldType.file
}
