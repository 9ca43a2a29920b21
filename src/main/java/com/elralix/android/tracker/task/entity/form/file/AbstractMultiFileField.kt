package com.elralix.android.tracker.task.entity.form.file

abstract class AbstractMultiFileField<T: AbstractMultiFileValue> : AbstractFileField<T>() {

    /**
     * Default is 6. Setting it to null makes maxAllowedFiles throw NullPointerException.
     */
    var maxFiles: Int? = 6

    override val maxAllowedFiles: Int
        get() = maxFiles!!

}
