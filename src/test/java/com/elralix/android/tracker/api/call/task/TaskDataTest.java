/*
 * Parses a task-list response with the API mapper and links each task to its form and files. It
 * then checks the parsed tasks, the form's field types and values, and the file bindings. Next it
 * converts the first task into a database row with the DB mapper and back again, expecting an
 * equal task with its form intact. trySetFormAndFiles must run for every task before form or
 * filesForField is read.
 */
package com.elralix.android.tracker.api.call.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.core.AlarmTime;
import app.core.JsonMappers;

import com.fasterxml.jackson.core.type.TypeReference;
import com.elralix.android.tracker.task.entity.TaskEntry;
import com.elralix.android.tracker.task.entity.TaskStatus;
import com.elralix.android.tracker.task.entity.TaskType;
import com.elralix.android.tracker.task.entity.form.FieldType;
import com.elralix.android.tracker.task.entity.form.Form;
import com.elralix.android.tracker.task.entity.form.FormField;
import com.elralix.android.tracker.task.entity.form.text.TextValue;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class TaskDataTest {
	/**
	 * Every task in PAYLOAD shares this location. That is why the first task's lat 56.83 can be
	 * checked after parsing, and its address "Main St 1" can be checked again in the database row.
	 */
	private static final String LOCATION = "\"location\": {\"radius\": 50, \"address\": \"Main St 1\", \"lat\": 56.83, \"lng\": 60.6}";
	/**
	 * Times are written as local date-times with no zone. The assertions compare them with
	 * DateTime values built in the default zone.
	 */
	private static final String TIMES = "\"from\": \"2024-05-02 09:00:00\", \"to\": \"2024-05-02 18:00:00\", "
			+ "\"creation_date\": \"2024-05-01 08:00:00\", \"sync_date\": \"2024-05-01 08:00:00\"";
	/**
	 * Holds four tasks: task 11, route 20, and route 20's checkpoints 21 and 22 with orders 1 and
	 * 2. It also holds one form for task 11 with eleven fields, the last of a type outside
	 * FieldType, and two files bound to fields p and f of form 5.
	 */
	private static final String PAYLOAD = "{"
			+ "\"tasks\": ["
			+ "{\"id\": 11, \"type\": \"task\", \"label\": \"Deliver\", \"description\": \"Box\", \"status\": \"assigned\", "
			+ "\"external_id\": \"X-1\", \"min_stay_duration\": 300, \"stay_duration\": 10, " + LOCATION + ", " + TIMES + "},"
			+ "{\"id\": 20, \"type\": \"route\", \"label\": \"Route\", \"description\": \"\", \"status\": \"assigned\", " + LOCATION + ", " + TIMES + "},"
			+ "{\"id\": 21, \"type\": \"checkpoint\", \"parent_id\": 20, \"order\": 1, \"label\": \"A\", \"description\": \"\", \"status\": \"done\", " + LOCATION + ", " + TIMES + "},"
			+ "{\"id\": 22, \"type\": \"checkpoint\", \"parent_id\": 20, \"order\": 2, \"label\": \"B\", \"description\": \"\", \"status\": \"unassigned\", " + LOCATION + ", " + TIMES + "}"
			+ "],"
			+ "\"forms\": [{\"id\": 5, \"task_id\": 11, \"label\": \"Report\", \"description\": \"\", \"submit_in_zone\": true, "
			+ "\"created\": \"2024-05-01 08:30:00\", \"values\": {\"t\": {\"type\": \"text\", \"value\": \"done\"}}, \"fields\": ["
			+ "{\"type\": \"text\", \"id\": \"t\", \"label\": \"Text\", \"required\": true, \"min_length\": 2, \"max_length\": 20},"
			+ "{\"type\": \"checkbox_group\", \"id\": \"c\", \"label\": \"Checks\", \"group\": [{\"label\": \"a\"}, {\"label\": \"b\"}], \"max_checked\": 1},"
			+ "{\"type\": \"radio_group\", \"id\": \"r\", \"label\": \"Radio\", \"options\": [{\"label\": \"a\"}]},"
			+ "{\"type\": \"dropdown\", \"id\": \"d\", \"label\": \"Drop\", \"options\": [{\"label\": \"a\"}]},"
			+ "{\"type\": \"rating\", \"id\": \"s\", \"label\": \"Stars\", \"max_stars\": 3},"
			+ "{\"type\": \"date\", \"id\": \"day\", \"label\": \"Day\", \"disable_past\": true},"
			+ "{\"type\": \"separator\", \"id\": \"sep\", \"label\": \"Part 2\"},"
			+ "{\"type\": \"photo\", \"id\": \"p\", \"label\": \"Photo\", \"max_files\": 2, \"allow_gallery_upload\": false},"
			+ "{\"type\": \"signature\", \"id\": \"sig\", \"label\": \"Sign\"},"
			+ "{\"type\": \"file\", \"id\": \"f\", \"label\": \"File\", \"max_file_size\": 1000, \"allowed_extensions\": [\"pdf\"]},"
			+ "{\"type\": \"gps_point\", \"id\": \"g\", \"label\": \"Newer\"}"
			+ "]}],"
			+ "\"files\": ["
			+ "{\"id\": 100, \"name\": \"a.jpg\", \"size\": 10, \"type\": \"image\", \"state\": \"uploaded\", \"uploaded\": \"2024-05-01 09:00:00\", "
			+ "\"bindings\": {\"form_field\": {\"form_id\": 5, \"field_id\": \"p\"}}},"
			+ "{\"id\": 101, \"name\": \"b.pdf\", \"size\": 20, \"type\": \"file\", \"state\": \"uploaded\", "
			+ "\"bindings\": {\"form_field\": {\"form_id\": 5, \"field_id\": \"f\"}}}"
			+ "]}";

	@Test
	public void taskListPayloadGivesEachTaskItsFormAndFilesAndSurvivesTheDatabaseMapper() throws Exception {
		TaskData data = JsonMappers.apiMapper.readValue(PAYLOAD, TaskData.class);

		List<TaskType> types = new ArrayList<>();
		for (TaskEntry task : data.getTasks()) {
			types.add(task.type);
			// Each task gets the form whose task_id matches its id (here only task 11), plus the
			// files bound to that form's fields. The assertions below read these links.
			data.trySetFormAndFiles(task);
		}
		assertEquals(List.of(TaskType.task, TaskType.route, TaskType.checkpoint, TaskType.checkpoint), types);
		TaskEntry task = data.getTasks().get(0);
		// Index 3 is checkpoint 22; its parent_id 20 and status unassigned are checked.
		TaskEntry checkpoint = data.getTasks().get(3);
		assertEquals(Integer.valueOf(20), checkpoint.parentId);
		assertEquals(TaskStatus.unassigned, checkpoint.status);
		// 09:00 on 2024-05-02 in the default zone, matching the from string in TIMES.
		assertEquals(new DateTime(2024, 5, 2, 9, 0).getMillis(), task.from.getMillis());
		assertEquals(56.83, task.location.lat, 1e-9);

		Form form = data.getForms().get(0);
		// assertSame proves the task holds the very Form object from the parsed form list, not a
		// copy of it.
		assertSame(form, task.form);
		// Route 20 gets no form, because form 5 names task_id 11.
		assertNull(data.getTasks().get(1).form);
		List<FieldType> fieldTypes = new ArrayList<>();
		for (FormField<?> field : form.getFields()) {
			fieldTypes.add(field.getType());
		}
		// The ten known types appear in payload order, followed by the null that the gps_point
		// field maps to.
		List<FieldType> expected = new ArrayList<>(List.of(FieldType.text, FieldType.checkbox_group, FieldType.radio_group,
				FieldType.dropdown, FieldType.rating, FieldType.date, FieldType.separator, FieldType.photo,
				FieldType.signature, FieldType.file));
		expected.add(null); // a type this app does not know
		assertEquals(expected, fieldTypes);
		// The values map is keyed by field id, and entry "t" holds a text value.
		assertEquals("done", ((TextValue) form.getValues().get("t")).value);
		// File 100 is bound to photo field p and file 101 to file field f, so each lookup returns
		// exactly that one file first.
		assertEquals(100L, task.filesForField("p").get(0).getId());
		assertEquals(101L, task.filesForField("f").get(0).getId());

		// The DB mapper flattens the task into a map. Type becomes a number (0 for task), status
		// becomes its code, and from becomes epoch millis. The location's address moves to the top
		// level, and the form is serialized into the formJson string.
		Map<String, Object> row = JsonMappers.dbMapper.convertValue(task, new TypeReference<Map<String, Object>>() {});
		assertEquals(0, ((Number) row.get("type")).intValue());
		assertEquals(TaskStatus.assigned.getCode(), ((Number) row.get("status")).intValue());
		assertEquals(task.from.getMillis(), ((Number) row.get("from")).longValue());
		assertEquals("Main St 1", row.get("address"));
		assertTrue(row.get("formJson") instanceof String);

		// Reading the row back must rebuild an equal task, including the form parsed from formJson
		// with its created time of 08:30 on 2024-05-01.
		TaskEntry stored = JsonMappers.dbMapper.convertValue(row, TaskEntry.class);
		assertEquals(task, stored);
		AlarmTime created = stored.form.getCreated();
		assertEquals(new DateTime(2024, 5, 1, 8, 30).getMillis(), created.getMillis());
	}
}
