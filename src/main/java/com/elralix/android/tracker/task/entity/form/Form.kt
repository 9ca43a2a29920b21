/*
 * Models a form with its label, description and typed fields, plus the task id, submit time and
 * values keyed by field id once filled. checkValues walks the fields in order and returns the id
 * of the first one whose value is missing while required, has a different type, or fails the
 * field's own check against the files and uploads bound to it. A null result means every field
 * passed. Equality and hashing go through the JSON tree of the whole form.
 */
package com.elralix.android.tracker.task.entity.form

import app.core.AlarmTime
import app.core.JsonMappers
import com.fasterxml.jackson.databind.JsonNode
import com.elralix.android.commons.entity.AbstractIdentifiable
import com.elralix.android.tracker.task.entity.file.ExtendedUploadCredentials
import com.elralix.android.tracker.task.entity.file.FileInfo
import com.elralix.android.tracker.task.entity.form.file.AbstractFileField

class Form: AbstractIdentifiable() {

    lateinit var label: String
    lateinit var description: String
    lateinit var fields: List<FormField<*>>
    var created: AlarmTime? = null
    var submitInZone: Boolean? = null

    var taskId: Int? = null
    var submitted: AlarmTime? = null
    var values: Map<String, FieldValue>? = null

    fun findField(key: String): FormField<*>? = fields.find { it.id == key }

    fun checkValues(
        valueMap: Map<String, FieldValue>,
        uploads: List<ExtendedUploadCredentials>,
        files: List<FileInfo>
    ): String? = fields
        .find {
            // A field with no entry fails only when required, so an optional field absent from
            // valueMap is skipped.
            val value = valueMap[it.id]
            if (value == null) {
                it.required
            } else {
                if (it.type != value.type)
                    true
                else {
                    // Only files and uploads tagged with this field's id reach its check, so one
                    // field's uploads never count for another.
                    val fieldFiles = files.filter { file ->
                        file.bindings.formField.fieldId == it.id
                    }
                    val fileUploads = uploads.filter { upload ->
                        upload.localFileData.fieldId == it.id
                    }
                    !isValid(it, value, fieldFiles, fileUploads)
                }
            }
        }
        ?.id

    fun containsFileFields() =
        fields.any { it is AbstractFileField<*> }
    
    private fun <V: FieldValue> isValid(
        field: FormField<V>,
        value: FieldValue,
        files: List<FileInfo>,
        uploads: List<ExtendedUploadCredentials>
    ): Boolean {
        // The cast is unchecked because of erasure; checkValues compares the value's type with the
        // field's before calling here.
        @Suppress("UNCHECKED_CAST")
        return field.isValid(value as V, files, uploads)
    }

    /**
     * Equal when both read the same as JSON.
     */
    override fun equals(other: Any?): Boolean =
        other is Form && JsonMappers.apiMapper.valueToTree<JsonNode>(this) == JsonMappers.apiMapper.valueToTree<JsonNode>(other)

    override fun hashCode(): Int = JsonMappers.apiMapper.valueToTree<JsonNode>(this).hashCode()

    override fun toString(): String {
        return "Form(" +
                "label='$label', " +
                "description='$description', " +
                "fields=$fields, " +
                "created=$created, " +
                "submitInZone=$submitInZone, " +
                "taskId=$taskId, " +
                "submitted=$submitted, " +
                "values=$values) " +
                super.toString()
    }

}
