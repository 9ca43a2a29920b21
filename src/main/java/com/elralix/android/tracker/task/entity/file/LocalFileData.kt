/*
 * Describes a file on the device tied to a task and a form field, with its name, size, URI, an
 * optional type and an optional preview URI.
 */
package com.elralix.android.tracker.task.entity.file

data class LocalFileData(
        var taskId: Int,
        var fieldId: String,
        var fileName: String,
        var size: Long,
        var fileUri: String,
        var type: FileType?,
        var previewUri: String?
) {

    /**
     * Prints every property with strings unquoted, and a missing type or previewUri shows as null.
     */
    override fun toString(): String {
        return "LocalFileData(" +
                "taskId=$taskId, " +
                "fieldId=$fieldId, " +
                "fileName=$fileName, " +
                "size=$size, " +
                "fileUri=$fileUri, " +
                "type=$type, " +
                "previewUri=$previewUri" +
                ')'
    }

}
