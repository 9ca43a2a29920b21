/*
 * Exercises the form model without any screen, in three ways. First, a FormSubmission holding one
 * value of each field kind goes through a JSON round trip. Second, each field kind's validation
 * rule is checked through isValid(value, files, uploads). Third, Form.checkValues must report the
 * id of the first field that fails. Rules that do not look at files or uploads get the shared
 * empty lists, and the helpers text() and file() build the inputs.
 */
package com.elralix.android.tracker.task.entity.form;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.core.CurrentTime;
import app.core.JsonMappers;

import com.elralix.android.tracker.task.entity.file.ExtendedUploadCredentials;
import com.elralix.android.tracker.task.entity.file.FileInfo;
import com.elralix.android.tracker.task.entity.file.FileState;
import com.elralix.android.tracker.task.entity.file.FileType;
import com.elralix.android.tracker.task.entity.file.UploadState;
import com.elralix.android.tracker.task.entity.form.checkbox.CheckBoxField;
import com.elralix.android.tracker.task.entity.form.checkbox.CheckBoxValue;
import com.elralix.android.tracker.task.entity.form.date.DateField;
import com.elralix.android.tracker.task.entity.form.date.DateValue;
import com.elralix.android.tracker.task.entity.form.dropdown.DropdownField;
import com.elralix.android.tracker.task.entity.form.dropdown.DropdownValue;
import com.elralix.android.tracker.task.entity.form.file.FileField;
import com.elralix.android.tracker.task.entity.form.file.FileValue;
import com.elralix.android.tracker.task.entity.form.photo.PhotoField;
import com.elralix.android.tracker.task.entity.form.photo.PhotoValue;
import com.elralix.android.tracker.task.entity.form.radiogroup.RadioGroupField;
import com.elralix.android.tracker.task.entity.form.radiogroup.RadioGroupValue;
import com.elralix.android.tracker.task.entity.form.ratingbar.RatingBarField;
import com.elralix.android.tracker.task.entity.form.ratingbar.RatingBarValue;
import com.elralix.android.tracker.task.entity.form.separator.SeparatorValue;
import com.elralix.android.tracker.task.entity.form.signature.SignatureField;
import com.elralix.android.tracker.task.entity.form.signature.SignatureValue;
import com.elralix.android.tracker.task.entity.form.text.TextField;
import com.elralix.android.tracker.task.entity.form.text.TextValue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FormModelTest {
	/**
	 * Empty lists passed as isValid's file and upload arguments wherever the rule under test does
	 * not depend on them.
	 */
	private static final List<FileInfo> NO_FILES = Collections.emptyList();
	private static final List<ExtendedUploadCredentials> NO_UPLOADS = Collections.emptyList();

	@Test
	public void filledValuesSurviveSubmissionJson() throws Exception {
		Map<String, FieldValue> values = new HashMap<>();
		TextValue text = new TextValue();
		text.value = "ok";
		values.put("t", text);
		// The constructor argument sets how many checkbox slots exist; the read-back list [false,
		// true] shows that a slot left unset stays false.
		CheckBoxValue checks = new CheckBoxValue(2);
		checks.values.set(1, true);
		values.put("c", checks);
		RadioGroupValue radio = new RadioGroupValue();
		radio.valueIndex = 1;
		values.put("r", radio);
		values.put("d", new DropdownValue());
		RatingBarValue rating = new RatingBarValue();
		rating.value = 4;
		values.put("s", rating);
		DateValue date = new DateValue();
		// 29 February 2024 is a leap day; the JSON must hold it as the date-only string
		// "2024-02-29", and it must read back equal.
		date.value = new CurrentTime().withYear(2024).withMonthOfYear(2).withDayOfMonth(29);
		values.put("day", date);
		values.put("sep", new SeparatorValue());
		PhotoValue photo = new PhotoValue();
		photo.getFileIds().add(7L);
		values.put("p", photo);
		SignatureValue signature = new SignatureValue();
		signature.setFileId(8L);
		values.put("sig", signature);
		// A file value with no ids must come back with an empty id list.
		values.put("f", new FileValue());

		String json = JsonMappers.toJson(new FormSubmission(11, 5, values));
		// The JSON is the failure message, so a mismatch shows what was actually written.
		assertTrue(json, json.contains("\"task_id\":11") && json.contains("\"value\":\"2024-02-29\""));
		FormSubmission read = JsonMappers.apiMapper.readValue(json, FormSubmission.class);

		assertEquals(Integer.valueOf(11), read.taskId);
		assertEquals(5, read.formId);
		assertEquals("ok", ((TextValue) read.values.get("t")).value);
		assertEquals(List.of(false, true), ((CheckBoxValue) read.values.get("c")).values);
		assertEquals(1, ((RadioGroupValue) read.values.get("r")).valueIndex);
		// A dropdown value whose index was never set reads back as 0.
		assertEquals(0, ((DropdownValue) read.values.get("d")).valueIndex);
		assertEquals(Integer.valueOf(4), ((RatingBarValue) read.values.get("s")).value);
		assertEquals(date.value, ((DateValue) read.values.get("day")).value);
		assertEquals(FieldType.separator, read.values.get("sep").getType());
		assertEquals(List.of(7L), ((PhotoValue) read.values.get("p")).getFileIds());
		assertEquals(Long.valueOf(8L), ((SignatureValue) read.values.get("sig")).getFileId());
		assertTrue(((FileValue) read.values.get("f")).getFileIds().isEmpty());
		// Writing the read submission again must give the same JSON text, so nothing is lost or
		// altered by the round trip.
		assertEquals(json, JsonMappers.toJson(read));
	}

	@Test
	public void textAndDateRules() {
		TextField text = new TextField();
		text.required = true;
		text.minLength = 2;
		text.maxLength = 4;
		// "abcd" sits exactly at maxLength 4 and passes. Three spaces fit the length limits but
		// still fail, so whitespace-only text does not satisfy a required field. "a" and "abcde"
		// fall outside 2..4.
		assertTrue(text.isValid(text("abcd"), NO_FILES, NO_UPLOADS));
		assertFalse(text.isValid(text("   "), NO_FILES, NO_UPLOADS));
		assertFalse(text.isValid(text("a"), NO_FILES, NO_UPLOADS));
		assertFalse(text.isValid(text("abcde"), NO_FILES, NO_UPLOADS));

		DateField date = new DateField();
		date.disablePast = true;
		DateValue value = new DateValue();
		value.value = CurrentTime.now();
		// With disablePast, today passes and a date in 2000 fails.
		assertTrue(date.isValid(value, NO_FILES, NO_UPLOADS));
		value.value = CurrentTime.now().withYear(2000);
		assertFalse(date.isValid(value, NO_FILES, NO_UPLOADS));
		value.value = null;
		// An empty date is accepted while the field is optional and rejected once required is set.
		assertTrue("optional, no date picked", date.isValid(value, NO_FILES, NO_UPLOADS));
		date.required = true;
		assertFalse(date.isValid(value, NO_FILES, NO_UPLOADS));
	}

	@Test
	public void choiceRules() {
		CheckBoxField checks = new CheckBoxField();
		checks.group = List.of(new OptionItem(), new OptionItem(), new OptionItem());
		checks.maxChecked = 2;
		CheckBoxValue checked = new CheckBoxValue(3);
		// The value has three unchecked slots: that passes while not required, fails once
		// required, and passes again with one box checked. Three checked boxes exceed maxChecked
		// 2.
		assertTrue("nothing checked, not required", checks.isValid(checked, NO_FILES, NO_UPLOADS));
		checks.required = true;
		assertFalse(checks.isValid(checked, NO_FILES, NO_UPLOADS));
		checked.values.set(0, true);
		assertTrue(checks.isValid(checked, NO_FILES, NO_UPLOADS));
		checked.values.set(1, true);
		checked.values.set(2, true);
		assertFalse("over maxChecked", checks.isValid(checked, NO_FILES, NO_UPLOADS));

		RadioGroupField radio = new RadioGroupField();
		radio.options = List.of(new OptionItem(), new OptionItem());
		RadioGroupValue choice = new RadioGroupValue();
		choice.valueIndex = 1;
		// With two options, index 1 is valid and index 2 is out of range.
		assertTrue(radio.isValid(choice, NO_FILES, NO_UPLOADS));
		choice.valueIndex = 2;
		assertFalse(radio.isValid(choice, NO_FILES, NO_UPLOADS));

		DropdownField dropdown = new DropdownField();
		dropdown.options = List.of(new OptionItem());
		DropdownValue selected = new DropdownValue();
		// The default index passes for a one-option dropdown, while -1 is rejected.
		assertTrue(dropdown.isValid(selected, NO_FILES, NO_UPLOADS));
		selected.valueIndex = -1;
		assertFalse(dropdown.isValid(selected, NO_FILES, NO_UPLOADS));

		RatingBarField stars = new RatingBarField();
		stars.maxStars = 3;
		RatingBarValue rating = new RatingBarValue();
		rating.value = 3;
		// With maxStars 3, a rating of 3 is allowed and 4 is not.
		assertTrue(stars.isValid(rating, NO_FILES, NO_UPLOADS));
		rating.value = 4;
		assertFalse(stars.isValid(rating, NO_FILES, NO_UPLOADS));
	}

	@Test
	public void fileRules() {
		FileInfo image = file(1, "a.jpg", FileType.image, 10);
		PhotoField photo = new PhotoField();
		PhotoValue photos = new PhotoValue();
		photos.getFileIds().add(1L);
		// Every photo id must match a given FileInfo; adding id 2, which has no entry, makes the
		// value invalid.
		assertTrue(photo.isValid(photos, List.of(image), NO_UPLOADS));
		photos.getFileIds().add(2L);
		assertFalse("unknown file id", photo.isValid(photos, List.of(image), NO_UPLOADS));

		SignatureField sign = new SignatureField();
		SignatureValue signature = new SignatureValue();
		signature.setFileId(5L);
		ExtendedUploadCredentials upload = new ExtendedUploadCredentials();
		upload.setFileId(5L);
		// An upload for the signature's file id exists, but until its state is SUCCESS the
		// signature does not count as valid.
		assertFalse("upload not finished", sign.isValid(signature, NO_FILES, List.of(upload)));
		upload.setState(UploadState.SUCCESS);
		assertTrue(sign.isValid(signature, NO_FILES, List.of(upload)));

		FileField field = new FileField();
		field.setMaxFileSize(1000);
		field.setAllowedExtensions(List.of("pdf"));
		FileValue files = new FileValue();
		files.getFileIds().add(3L);
		// The extension check ignores case, since "Report.PDF" matches "pdf". A size of 1001
		// exceeds the 1000 limit, and an image-typed file is refused by a file field.
		assertTrue(field.isValid(files, List.of(file(3, "Report.PDF", FileType.file, 500)), NO_UPLOADS));
		assertFalse("extension", field.isValid(files, List.of(file(3, "scan.jpg", FileType.file, 500)), NO_UPLOADS));
		assertFalse("size", field.isValid(files, List.of(file(3, "big.pdf", FileType.file, 1001)), NO_UPLOADS));
		assertFalse("type", field.isValid(files, List.of(file(3, "a.pdf", FileType.image, 500)), NO_UPLOADS));
	}

	@Test
	public void formNamesFirstMissingRequiredOrMistypedValue() {
		TextField name = new TextField();
		name.id = "name";
		name.required = true;
		RatingBarField stars = new RatingBarField();
		stars.id = "stars";
		Form form = new Form();
		form.setFields(List.of(name, stars));
		Map<String, FieldValue> values = new HashMap<>();
		// With no values the required "name" is reported. Once it is filled, null means every
		// field passed. A TextValue stored under the rating field "stars" is then reported as
		// mistyped, even though that field is optional.
		assertEquals("name", form.checkValues(values, NO_UPLOADS, NO_FILES));
		values.put("name", text("Bob"));
		assertNull(form.checkValues(values, NO_UPLOADS, NO_FILES));
		values.put("stars", text("5"));
		assertEquals("stars", form.checkValues(values, NO_UPLOADS, NO_FILES));
	}

	private static TextValue text(String s) {
		TextValue value = new TextValue();
		value.value = s;
		return value;
	}

	/**
	 * Every file is marked uploaded, so that only the id, name, type and size vary between cases.
	 */
	private static FileInfo file(long id, String name, FileType type, long size) {
		FileInfo file = new FileInfo();
		file.setId(id);
		file.setName(name);
		file.setType(type);
		file.setSize(size);
		file.state = FileState.uploaded;
		return file;
	}
}
