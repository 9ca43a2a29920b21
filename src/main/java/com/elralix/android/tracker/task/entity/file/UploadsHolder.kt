/*
 * Wraps a mutable list of extended upload credentials and compares holders by the JSON trees of
 * their lists.
 */
package com.elralix.android.tracker.task.entity.file

import app.core.JsonMappers
import com.fasterxml.jackson.databind.JsonNode

class UploadsHolder {

    var list: MutableList<ExtendedUploadCredentials> = mutableListOf()

    /**
     * Equal when the uploads read the same as JSON.
     */
    override fun equals(other: Any?): Boolean =
        other is UploadsHolder && JsonMappers.apiMapper.valueToTree<JsonNode>(list) == JsonMappers.apiMapper.valueToTree<JsonNode>(other.list)

    /**
     * Hashes the same tree that equals compares, so equal holders hash alike; both re-serialize
     * the whole list on every call.
     */
    override fun hashCode(): Int = JsonMappers.apiMapper.valueToTree<JsonNode>(list).hashCode()

    override fun toString(): String {
        return "UploadsHolder{" +
                "list=" + list +
                '}'
    }

}
