package com.elralix.android.tracker.task.entity.form.file

import com.fasterxml.jackson.annotation.JsonIgnore

abstract class AbstractMultiFileField<T: AbstractMultiFileValue> : AbstractFileField<T>() {

    /**
     * Default is 6. Setting it to null makes getMaxAllowedFiles throw NullPointerException.
     */
    var maxFiles: Int? = 6

    @JsonIgnore
    override fun getMaxAllowedFiles(): Int = maxFiles!!

}
