/*
 * Lists the states an upload can be in, each paired with a label string resource and a color
 * resource; ERROR and FAILURE share red, so only their text differs.
 */
package com.elralix.android.tracker.task.entity.file

import com.elralix.android.tracker.R

enum class UploadState(val stringId: Int, val colorId: Int) {

    CREATED(
        R.string.formUploadStatusCreated,
        R.color.icon_task_blue
    ),
    SUCCESS(
        R.string.formUploadStatusSuccess,
        R.color.icon_task_green
    ),
    ERROR(
        R.string.formUploadStatusError,
        R.color.icon_task_red
    ),
    FAILURE(
        R.string.formUploadStatusFailure,
        R.color.icon_task_red
    ),
    CANCELED(
        R.string.formUploadStatusCanceled,
        R.color.icon_task_orange
    ),

}
