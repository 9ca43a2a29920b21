package com.elralix.android.tracker.task.entity.form

import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonSubTypes
import com.fasterxml.jackson.annotation.JsonTypeInfo
import com.elralix.android.tracker.task.entity.file.ExtendedUploadCredentials
import com.elralix.android.tracker.task.entity.file.FileInfo
import com.elralix.android.tracker.task.entity.form.checkbox.CheckBoxField
import com.elralix.android.tracker.task.entity.form.date.DateField
import com.elralix.android.tracker.task.entity.form.dropdown.DropdownField
import com.elralix.android.tracker.task.entity.form.file.FileField
import com.elralix.android.tracker.task.entity.form.photo.PhotoField
import com.elralix.android.tracker.task.entity.form.radiogroup.RadioGroupField
import com.elralix.android.tracker.task.entity.form.ratingbar.RatingBarField
import com.elralix.android.tracker.task.entity.form.separator.SeparatorField
import com.elralix.android.tracker.task.entity.form.signature.SignatureField
import com.elralix.android.tracker.task.entity.form.text.TextField

/**
 * A field of a task form. In JSON its "type" is the FieldType name; a field of a type the app
 * does not know reads as an UnknownField, whose type is null.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.EXISTING_PROPERTY, property = "type",
        defaultImpl = UnknownField::class)
@JsonSubTypes(
    JsonSubTypes.Type(value = TextField::class, name = "text"),
    JsonSubTypes.Type(value = CheckBoxField::class, name = "checkbox_group"),
    JsonSubTypes.Type(value = RadioGroupField::class, name = "radio_group"),
    JsonSubTypes.Type(value = DropdownField::class, name = "dropdown"),
    JsonSubTypes.Type(value = RatingBarField::class, name = "rating"),
    JsonSubTypes.Type(value = DateField::class, name = "date"),
    JsonSubTypes.Type(value = SeparatorField::class, name = "separator"),
    JsonSubTypes.Type(value = PhotoField::class, name = "photo"),
    JsonSubTypes.Type(value = SignatureField::class, name = "signature"),
    JsonSubTypes.Type(value = FileField::class, name = "file")
)
abstract class FormField<V : FieldValue> {

    @JvmField
    var id: String = ""
    @JvmField
    var label: String = ""
    @JvmField
    var description: String? = null
    @JvmField
    var required: Boolean = false

    /**
     * Set once the user has changed the field on screen; not part of the form.
     */
    @field:JsonIgnore
    @JvmField
    var wasEdited: Boolean = false

    abstract val type: FieldType?

    /**
     * Checks a value that is present; a missing value is checked against [required] by the form.
     */
    @JvmSuppressWildcards
    abstract fun isValid(value: V, files: List<FileInfo>, uploads: List<ExtendedUploadCredentials>): Boolean

    override fun toString(): String =
        "FormField(id='$id', label='$label', description=$description, required=$required)"
}
