/*
 * Keeps a list of FileInfo and selects the files bound to a given form field, optionally narrowed
 * to a list of ids. Equality and hash code compare the files as JSON trees built by the api
 * mapper. Two holders whose files serialize the same are therefore equal even when the objects
 * differ.
 */
package com.elralix.android.tracker.task.entity.file

import app.core.JsonMappers
import com.fasterxml.jackson.databind.JsonNode

class FilesHolder {

    var files: List<FileInfo> = ArrayList()

    constructor() {}

    constructor(files: List<FileInfo>) {
        this.files = files
    }

    fun forField(fieldId: String): List<FileInfo> {

        // A file with no bindings or no formField yields null here and never matches, because
        // fieldId is non-null.
        return files.filter {
            it.bindings?.formField?.fieldId == fieldId
        }
    }

    /**
     * Keeps only the forField results whose id is in ids; an empty ids list gives an empty result.
     */
    fun forFieldByIds(fieldId: String, ids: List<Long>): List<FileInfo> {
        return forField(fieldId).filter { f ->  ids.contains(f.id)
        }
    }

    /**
     * Equal when the files read the same as JSON.
     */
    override fun equals(other: Any?): Boolean =
        other is FilesHolder && JsonMappers.apiMapper.valueToTree<JsonNode>(files) == JsonMappers.apiMapper.valueToTree<JsonNode>(other.files)

    override fun hashCode(): Int = JsonMappers.apiMapper.valueToTree<JsonNode>(files).hashCode()

    override fun toString(): String {
        return "FilesHolder{" +
                "files=" + files +
                '}'
    }
    
}
