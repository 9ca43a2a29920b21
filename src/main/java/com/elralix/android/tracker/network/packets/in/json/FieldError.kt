/*
 * Carries one field's error, with the field id, a numeric code and the error text.
 */
package com.elralix.android.tracker.network.packets.`in`.json

data class FieldError(val fieldId: String, val code: Int, val error: String) {
    override fun toString(): String {
        return "FieldError(fieldId=$fieldId, code=$code, error=$error)"
    }
}
