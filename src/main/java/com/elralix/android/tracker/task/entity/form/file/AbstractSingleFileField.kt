package com.elralix.android.tracker.task.entity.form.file

/**
 * A field that holds one file.
 */
abstract class AbstractSingleFileField<T : AbstractSingleFileValue> : AbstractFileField<T>() {

    override val maxAllowedFiles: Int
        get() = 1

}
