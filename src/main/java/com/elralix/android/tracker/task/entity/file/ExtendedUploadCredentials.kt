/*
 * Pairs upload credentials inherited from UploadCredentials with the local file they belong to and
 * an upload id, and tracks the upload's state from CREATED onward. The BasicFileInfo properties
 * are read from fileId and localFileData and are hidden from Jackson. After the no-argument
 * constructor, localFileData and uploadId stay unset, so they must be assigned before name, type,
 * size or toString are read.
 */
package com.elralix.android.tracker.task.entity.file

import com.fasterxml.jackson.annotation.JsonIgnore

class ExtendedUploadCredentials : UploadCredentials, BasicFileInfo {

    var state: UploadState = UploadState.CREATED
    
    lateinit var localFileData: LocalFileData
    lateinit var uploadId: String
    constructor() {}

    constructor(other: UploadCredentials, localFileData: LocalFileData,
                uploadId: String) : super(other) {

        this.localFileData = localFileData
        this.uploadId = uploadId
    }

    @get:JsonIgnore
    override val id: Long
        get() = fileId
    @get:JsonIgnore
    override val name: String
        get() = localFileData.fileName
    @get:JsonIgnore
    override val type: FileType?
        get() = localFileData.type
    @get:JsonIgnore
    override val size: Long
        get() = localFileData.size

    /**
     * True when any listed file's id equals fileId; an empty list gives false.
     */
    fun hasCorrespondingFile(files: List<FileInfo>): Boolean {
        return files.any { fileId == it.id }
    }

    override fun toString(): String {
        return "ExtendedUploadCredentials(" +
                "localFileData=$localFileData, " +
                "uploadId='$uploadId', state=$state" +
                ')' + super.toString()
    }
    
}
