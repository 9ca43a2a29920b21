/*
 * Holds at most one file id, exposed as a list of zero or one elements.
 */
package com.elralix.android.tracker.task.entity.form.file

abstract class AbstractSingleFileValue: AbstractFileValue() {

    var fileId: Long? = null

    override fun getFileIdValues(): List<Long> {
        return fileId?.let { listOf(it) } ?: listOf()
    }

    override fun tryRemoveValue(fileId: Long) {
        val currentFileId = this.fileId ?: return
        if (currentFileId == fileId) {
            this.fileId = null
        }
    }

    /**
     * Replaces the id with the new value's first id, e.g. merging [7, 9] into 3 leaves 7; an empty
     * new value keeps the current id.
     */
    override fun tryMerge(newValue: AbstractFileValue) {
        if (newValue.getFileIdValues().isEmpty())
            return
        this.fileId = newValue.getFileIdValues()[0]
    }

    override fun toString(): String {
        return "AbstractSingleFileValue(fileId=$fileId)"
    }

}
