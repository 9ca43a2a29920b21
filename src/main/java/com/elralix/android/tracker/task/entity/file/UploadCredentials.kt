/*
 * Carries the details of one file upload: a file id, a URL, an expiry time, the name of the file
 * field and a map of extra string fields.
 */
package com.elralix.android.tracker.task.entity.file

import app.core.AlarmTime

open class UploadCredentials() {

    var fileId: Long = 0
    lateinit var url: String
    lateinit var expires: AlarmTime
    lateinit var fileFieldName: String
    lateinit var fields: Map<String, String>

    /**
     * Copies references only, so the map and expiry object are shared with other, and an unset
     * lateinit in other throws UninitializedPropertyAccessException.
     */
    constructor(other: UploadCredentials) : this() {
        this.fileId = other.fileId
        this.url = other.url
        this.expires = other.expires
        this.fileFieldName = other.fileFieldName
        this.fields = other.fields
    }

    override fun toString(): String {
        return "UploadCredentials(" +
                "fileId=$fileId, " +
                "url=$url, " +
                "expires=$expires, " +
                "fileFieldName=$fileFieldName, " +
                "fields=$fields" +
                ")"
    }

}
