package com.elralix.android.tracker.task.form;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.widget.CheckBox;
import android.widget.TextView;

import app.core.AlarmTime;
import app.core.LocationPoint;
import app.core.TaskStorage;
import app.core.TrackerDatabase;

import com.elralix.android.tracker.R;
import com.elralix.android.tracker.TrackerApplication;
import com.elralix.android.tracker.TrackingService;
import com.elralix.android.tracker.activity.SignActivity;
import com.elralix.android.tracker.api.call.task.TaskFormFileCreateResponse;
import com.elralix.android.tracker.task.entity.TaskEntry;
import com.elralix.android.tracker.task.entity.TaskStatus;
import com.elralix.android.tracker.task.entity.TaskType;
import com.elralix.android.tracker.task.entity.file.ExtendedUploadCredentials;
import com.elralix.android.tracker.task.entity.file.FileType;
import com.elralix.android.tracker.task.entity.file.LocalFileData;
import com.elralix.android.tracker.task.entity.file.UploadState;
import com.elralix.android.tracker.task.entity.form.Form;
import com.elralix.android.tracker.task.entity.form.FormField;
import com.elralix.android.tracker.task.entity.form.OptionItem;
import com.elralix.android.tracker.task.entity.form.checkbox.CheckBoxField;
import com.elralix.android.tracker.task.entity.form.photo.PhotoField;
import com.elralix.android.tracker.task.entity.form.text.TextField;

import net.gotev.uploadservice.UploadBroadcasts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = TrackerApplication.class)
public class TaskFormTest {

	private static TaskEntry task(int id, FormField<?>... fields) {
		TaskEntry task = new TaskEntry();
		task.id = id;
		task.type = TaskType.task;
		task.label = "Task " + id;
		task.description = "";
		long now = System.currentTimeMillis();
		task.from = new AlarmTime(now - 3600_000L);
		task.to = new AlarmTime(now + 3600_000L);
		task.creationDate = new AlarmTime(now - 7200_000L);
		task.syncDate = task.creationDate;
		task.status = TaskStatus.assigned;
		Form form = new Form();
		form.id = 5;
		form.setLabel("Inspection");
		form.setDescription("");
		form.setTaskId(id);
		form.setFields(Arrays.asList(fields));
		task.form = form;
		return task;
	}

	/** Opens the form of a stored task and waits until the task, read back from storage, is shown. */
	private static TaskFormActivity showForm(TaskEntry task) throws InterruptedException {
		TrackerApplication.getTaskStorage().saveTasks(Collections.singletonList(task), null, null, false);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TaskFormActivity.class).putExtra("taskId", task.id);
		TaskFormActivity activity = Robolectric.buildActivity(TaskFormActivity.class, intent).setup().get();
		for (int i = 0; i < 300 && activity.fieldList.getAdapter().getItemCount() == 0; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		layout(activity.fieldList);
		return activity;
	}

	private static void layout(RecyclerView list) {
		shadowOf(Looper.getMainLooper()).idle();
		list.measure(1080, 100000);
		list.layout(0, 0, 1080, 100000);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static <T> T holder(TaskFormActivity activity, int position) {
		@SuppressWarnings("unchecked")
		T holder = (T) activity.fieldList.findViewHolderForAdapterPosition(position);
		assertNotNull(holder);
		return holder;
	}

	private static void submit(TaskFormActivity activity) {
		FieldListAdapter.FooterViewHolder footer = holder(activity, activity.fieldList.getAdapter().getItemCount() - 1);
		footer.submitButton.performClick();
		layout(activity.fieldList);
	}

	private static LocationPoint formRecord() {
		for (LocationPoint point : TrackerDatabase.getInstance(RuntimeEnvironment.getApplication()).getRecentRecords(20)) {
			if (point.getEventId() == 798) return point;
		}
		return null;
	}

	@Test
	public void requiredTextRefusesEmptySubmitAndSendsFilledValue() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		Robolectric.buildService(TrackingService.class).create().startCommand(0, 1);
		TextField name = new TextField();
		name.id = "name";
		name.label = "Name";
		name.required = true;
		TaskFormActivity activity = showForm(task(41, name));

		submit(activity);
		assertEquals(null, formRecord());
		TextFieldViewHolder text = holder(activity, 1);
		assertEquals(app.getString(R.string.formErrorFieldRequired), text.fieldTextInputLayout.getError().toString());

		text.fieldText.setText("Bob");
		submit(activity);
		LocationPoint record = formRecord();
		assertNotNull(record);
		assertTrue(record.getExtData(), record.getExtData().contains("\"Bob\""));
	}

	@Test
	public void checkboxGroupShowsMinAndMaxErrors() throws Exception {
		CheckBoxField group = new CheckBoxField();
		group.id = "parts";
		group.label = "Parts";
		group.minChecked = 2;
		group.maxChecked = 2;
		group.group = Arrays.asList(option("a"), option("b"), option("c"));
		TaskFormActivity activity = showForm(task(42, group));
		CheckBoxFieldViewHolder holder = holder(activity, 1);
		Application app = RuntimeEnvironment.getApplication();

		((CheckBox) holder.container.getChildAt(0)).setChecked(true);
		assertEquals(app.getResources().getQuantityString(R.plurals.formErrorCheckboxMinChecked, 2, 2),
				holder.errorTextView.getText().toString());
		((CheckBox) holder.container.getChildAt(1)).setChecked(true);
		assertEquals("", holder.errorTextView.getText().toString());
		((CheckBox) holder.container.getChildAt(2)).setChecked(true);
		assertEquals(app.getResources().getQuantityString(R.plurals.formErrorCheckboxMaxChecked, 2, 2),
				holder.errorTextView.getText().toString());
	}

	private static OptionItem option(String label) {
		OptionItem item = new OptionItem();
		item.label = label;
		return item;
	}

	@Test
	public void fileCreateResponseStartsUploadAndErrorBroadcastMarksIt() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		TaskStorage storage = TrackerApplication.getTaskStorage();
		PhotoField photoField = new PhotoField();
		photoField.id = "photo";
		storage.saveTasks(Collections.singletonList(task(43, photoField)), null, null, false);
		File photo = new File(app.getFilesDir(), "photo.jpg");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			out.write(new byte[] {1, 2, 3});
		}
		TaskFormFileCreateResponse response = new TaskFormFileCreateResponse();
		response.setFileId(77);
		response.setUrl("http://localhost:9/upload");
		response.setFileFieldName("file");
		response.setFields(Collections.singletonMap("key", "abc"));
		response.setExpires(new AlarmTime(System.currentTimeMillis() + 3600_000L));
		LocalFileData data = new LocalFileData(43, "photo", "photo.jpg", 3, photo.getAbsolutePath(), FileType.image, null);

		response.handle(data, Robolectric.buildService(TrackingService.class).get());

		Intent started = shadowOf(app).getNextStartedService();
		assertNotNull(started);
		List<ExtendedUploadCredentials> uploads = storage.findTask(43).toBlocking().first().uploads.getList();
		assertEquals(1, uploads.size());
		String uploadId = uploads.get(0).uploadId;
		assertTrue(uploadId, uploadId.startsWith("43:"));

		new FileUploadBroadcastReceiver().onReceive(app, UploadBroadcasts.error(uploadId, 503));
		assertEquals(UploadState.ERROR, storage.findTask(43).toBlocking().first().uploads.getList().get(0).getState());
	}

	@Test
	public void signingSavesPngAndReturnsItsPath() throws Exception {
		ActivityController<SignActivity> controller = Robolectric.buildActivity(SignActivity.class);
		controller.get().setTheme(R.style.AppTheme_NoActionBar);
		SignActivity activity = controller.setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		com.github.gcacace.signaturepad.views.SignaturePad pad = activity.findViewById(R.id.signaturePad);
		pad.measure(800, 600);
		pad.layout(0, 0, 800, 600);
		long t = SystemClock.uptimeMillis();
		pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 300, 200, 0));
		pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 500, 300, 0));
		TextView save = activity.findViewById(R.id.saveButton);
		assertTrue(save.isEnabled());

		save.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		File file = new File(shadowOf(activity).getResultIntent().getStringExtra("SIGN_PATH"));
		byte[] head = new byte[4];
		try (FileInputStream in = new FileInputStream(file)) {
			assertEquals(4, in.read(head));
		}
		assertEquals((byte) 0x89, head[0]);
		assertEquals("PNG", new String(head, 1, 3, "US-ASCII"));
		assertFalse(file.getName().isEmpty());
	}
}
