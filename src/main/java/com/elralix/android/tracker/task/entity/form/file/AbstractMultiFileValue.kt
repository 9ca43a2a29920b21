/*
 * Keeps the ids of a multi-file value in a list.
 */
package com.elralix.android.tracker.task.entity.form.file

import com.fasterxml.jackson.annotation.JsonIgnore

abstract class AbstractMultiFileValue: AbstractFileValue() {

    var fileIds: MutableList<Long> = mutableListOf()

    @JsonIgnore
    override fun getFileIdValues(): List<Long> {
        return fileIds
    }

    override fun tryRemoveValue(fileId: Long) {
        // Removes only the first occurrence of the id.
        fileIds.remove(fileId)
    }

    /**
     * Appends only ids not already present, e.g. merging [2, 5] into [1, 2] gives [1, 2, 5].
     */
    override fun tryMerge(newValue: AbstractFileValue) {
        fileIds.addAll(newValue.getFileIdValues().filter {
            !fileIds.contains(it)
        })
    }

    override fun toString(): String {
        return "AbstractMultiFileValue(fileIds=$fileIds)"
    }

}
