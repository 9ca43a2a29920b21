package com.elralix.android.tracker.api.call.task

import com.elralix.android.tracker.api.call.ApiCall
import com.elralix.android.tracker.task.entity.file.LocalFileData
import java.util.Date

/**
 * Announces a file for a task form field; the answer is a TaskFormFileCreateResponse with the
 * upload credentials.
 */
class TaskFormFileCreateCall(
        val taskId: Int,
        val fieldId: String,
        val fileName: String,
        val size: Long,
        val metadata: Metadata?
) : ApiCall("task/form/file/create") {

    /**
     * What is known about a photo besides its file.
     */
    class Metadata(val created: Date?)

    override fun getRequestDataClass(): Class<*> = LocalFileData::class.java
}
