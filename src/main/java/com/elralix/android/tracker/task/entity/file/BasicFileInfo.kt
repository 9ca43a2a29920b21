package com.elralix.android.tracker.task.entity.file

/**
 * What a stored file and a file being uploaded have in common.
 */
interface BasicFileInfo {
    val id: Long
    val name: String?
    val type: FileType?
    val size: Long
}
