/*
 * The common type of every form field value, which also tells Jackson how to pick the concrete
 * class. The existing "type" property chooses the subtype by name, and these names match the ones
 * FormField lists for fields. As a result, a field and its value share one type string, for
 * example "checkbox_group" for both CheckBoxField and CheckBoxValue.
 */
package com.elralix.android.tracker.task.entity.form;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.elralix.android.tracker.task.entity.form.checkbox.CheckBoxValue;
import com.elralix.android.tracker.task.entity.form.date.DateValue;
import com.elralix.android.tracker.task.entity.form.dropdown.DropdownValue;
import com.elralix.android.tracker.task.entity.form.file.FileValue;
import com.elralix.android.tracker.task.entity.form.photo.PhotoValue;
import com.elralix.android.tracker.task.entity.form.radiogroup.RadioGroupValue;
import com.elralix.android.tracker.task.entity.form.ratingbar.RatingBarValue;
import com.elralix.android.tracker.task.entity.form.separator.SeparatorValue;
import com.elralix.android.tracker.task.entity.form.signature.SignatureValue;
import com.elralix.android.tracker.task.entity.form.text.TextValue;

/**
 * A value entered into a form field. In JSON its "type" is the FieldType name; a value of an
 * unknown type reads as null.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.EXISTING_PROPERTY, property = "type",
		defaultImpl = Void.class)
@JsonSubTypes({
		// Because the type id is an existing property, Jackson writes no extra id. The name here
		// must equal what the class's getType is written as, or the value will not read back as
		// this class.
		@JsonSubTypes.Type(value = TextValue.class, name = "text"),
		@JsonSubTypes.Type(value = CheckBoxValue.class, name = "checkbox_group"),
		@JsonSubTypes.Type(value = RadioGroupValue.class, name = "radio_group"),
		@JsonSubTypes.Type(value = DropdownValue.class, name = "dropdown"),
		@JsonSubTypes.Type(value = RatingBarValue.class, name = "rating"),
		@JsonSubTypes.Type(value = DateValue.class, name = "date"),
		@JsonSubTypes.Type(value = SeparatorValue.class, name = "separator"),
		@JsonSubTypes.Type(value = PhotoValue.class, name = "photo"),
		@JsonSubTypes.Type(value = SignatureValue.class, name = "signature"),
		@JsonSubTypes.Type(value = FileValue.class, name = "file")
})
public interface FieldValue {
	// Written out as the "type" property that Jackson reads back to choose the subtype.
	FieldType getType();
}
