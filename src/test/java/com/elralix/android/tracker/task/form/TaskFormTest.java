/*
 * Robolectric tests for the task form screen and the file upload path behind it. Most tests store
 * a task through TrackerApplication's task storage and open TaskFormActivity with its id. openForm
 * polls the main looper until the adapter has rows, then lays the RecyclerView out tall enough
 * that every row is bound, so holder() can fetch view holders by adapter position. Field rows
 * start at position 1, and the last position is the footer holding the submit button. The
 * remaining tests feed file-create responses and upload broadcasts and check the upload states in
 * storage, and check the PNG written by the signature screen.
 */
package com.elralix.android.tracker.task.form;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RadioButton;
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
import com.elralix.android.tracker.task.entity.form.file.AbstractFileValue;
import com.elralix.android.tracker.task.entity.form.FieldValue;
import com.elralix.android.tracker.task.entity.file.ExtendedUploadCredentials;
import com.elralix.android.tracker.task.entity.file.FileType;
import com.elralix.android.tracker.task.entity.file.LocalFileData;
import com.elralix.android.tracker.task.entity.file.UploadState;
import com.elralix.android.tracker.task.entity.form.Form;
import com.elralix.android.tracker.task.entity.form.FormField;
import com.elralix.android.tracker.task.entity.form.OptionItem;
import com.elralix.android.tracker.task.entity.form.UnknownField;
import com.elralix.android.tracker.task.entity.form.checkbox.CheckBoxField;
import com.elralix.android.tracker.task.entity.form.date.DateField;
import com.elralix.android.tracker.task.entity.form.date.DateValue;
import com.elralix.android.tracker.task.entity.form.dropdown.DropdownField;
import com.elralix.android.tracker.task.entity.form.file.FileField;
import com.elralix.android.tracker.task.entity.form.photo.PhotoField;
import com.elralix.android.tracker.task.entity.form.radiogroup.RadioGroupField;
import com.elralix.android.tracker.task.entity.form.ratingbar.RatingBarField;
import com.elralix.android.tracker.task.entity.form.separator.SeparatorField;
import com.elralix.android.tracker.task.entity.form.signature.SignatureField;
import com.elralix.android.tracker.task.entity.form.text.TextField;
import com.elralix.android.tracker.task.entity.form.text.TextValue;
import com.elralix.android.tracker.view.DatePickerDialogFragment;

import com.appeaser.sublimepickerlibrary.SublimePicker;

import net.gotev.uploadservice.UploadBroadcasts;
import net.gotev.uploadservice.UploadService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = TrackerApplication.class)
public class TaskFormTest {

	/**
	 * The task is assigned and its window runs from one hour before now to one hour after. Its
	 * form has id 5 and holds the fields in the given order, and that order fixes their adapter
	 * positions.
	 */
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
		return openForm(task.id).get();
	}

	private static ActivityController<TaskFormActivity> openForm(int taskId) throws InterruptedException {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TaskFormActivity.class).putExtra("taskId", taskId);
		ActivityController<TaskFormActivity> controller = Robolectric.buildActivity(TaskFormActivity.class, intent).setup();
		TaskFormActivity activity = controller.get();
		// The task is loaded asynchronously, so this idles the main looper in 10 ms steps, up to
		// 300 rounds (about 3 s), and stops as soon as the adapter has any item.
		for (int i = 0; i < 300 && activity.fieldList.getAdapter().getItemCount() == 0; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		layout(activity.fieldList);
		return controller;
	}

	private static void layout(RecyclerView list) {
		shadowOf(Looper.getMainLooper()).idle();
		// The list is measured 100000 px tall so that every row gets laid out and
		// findViewHolderForAdapterPosition can find it. Idling before and after runs work posted
		// around the layout.
		list.measure(1080, 100000);
		list.layout(0, 0, 1080, 100000);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static <T> T holder(TaskFormActivity activity, int position) {
		@SuppressWarnings("unchecked")
		T holder = (T) activity.fieldList.findViewHolderForAdapterPosition(position);
		// Fails the test if the position has no laid-out holder.
		assertNotNull(holder);
		return holder;
	}

	private static void submit(TaskFormActivity activity) {
		// The footer is always the last adapter item. After the click the list is laid out again,
		// so that rebound rows show their error state.
		FieldListAdapter.FooterViewHolder footer = holder(activity, activity.fieldList.getAdapter().getItemCount() - 1);
		footer.submitButton.performClick();
		layout(activity.fieldList);
	}

	private static LocationPoint formRecord() {
		// Returns the first of the 20 most recent tracker records whose event id is 798, or null
		// when none is found; the tests use this to see whether a submit wrote anything.
		for (LocationPoint point : TrackerDatabase.getInstance(RuntimeEnvironment.getApplication()).getRecentRecords(20)) {
			if (point.getEventId() == 798) return point;
		}
		return null;
	}

	@Test
	public void requiredTextRefusesEmptySubmitAndSendsFilledValue() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Location permission is granted and TrackingService started before the form opens; the
		// test later expects a successful submit to show up as a tracker record.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		Robolectric.buildService(TrackingService.class).create().startCommand(0, 1);
		TextField name = new TextField();
		name.id = "name";
		name.label = "Name";
		name.required = true;
		TaskEntry task = task(41, field(new SeparatorField(), "line"), name);
		task.status = TaskStatus.done;
		TaskFormActivity activity = showForm(task);
		// Position 1 is the separator, 2 the name field and 3 the footer. For a done task the
		// submit button is INVISIBLE.
		FieldListAdapter.FooterViewHolder footer = holder(activity, 3);
		assertEquals(View.INVISIBLE, footer.submitButton.getVisibility());
		task.status = TaskStatus.assigned;
		((FieldListAdapter) activity.fieldList.getAdapter()).setEntry(task);
		layout(activity.fieldList);
		assertEquals(View.VISIBLE, footer.submitButton.getVisibility());

		// Submitting with the required name empty writes no record and puts the required-field
		// error on that row's input layout.
		submit(activity);
		assertEquals(null, formRecord());
		TextFieldViewHolder text = holder(activity, 2);
		assertEquals(app.getString(R.string.formErrorFieldRequired), text.fieldTextInputLayout.getError().toString());

		text.fieldText.setText("Bob");
		submit(activity);
		LocationPoint record = formRecord();
		assertNotNull(record);
		// After filling in the name, the record's extra data holds the value as a quoted JSON
		// string.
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
		// With min and max both set to 2, the error text updates on each check change without a
		// submit. One box gives the min error for quantity 2, two boxes clear it, and three give
		// the max error.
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

	private static <F extends FormField<?>> F field(F field, String id) {
		field.id = id;
		field.label = id;
		return field;
	}

	@Test
	public void everyFieldTypeGetsItsHolderAndValuesSurviveAPause() throws Exception {
		CheckBoxField checkboxes = field(new CheckBoxField(), "checks");
		checkboxes.group = Arrays.asList(option("a"), option("b"));
		RadioGroupField radios = field(new RadioGroupField(), "radios");
		radios.options = Arrays.asList(option("x"), option("y"));
		DropdownField dropdown = field(new DropdownField(), "dropdown");
		dropdown.options = Arrays.asList(option("p"));
		// One field of each kind, in the same order as the holders array below; the UnknownField
		// is shown by PlaceholderFieldViewHolder.
		TaskEntry task = task(44, field(new TextField(), "text"), checkboxes, radios, dropdown,
				field(new RatingBarField(), "rating"), field(new DateField(), "date"), field(new SeparatorField(), "line"),
				field(new PhotoField(), "photo"), field(new SignatureField(), "sign"), field(new FileField(), "file"),
				field(new UnknownField(), "other"));
		TrackerApplication.getTaskStorage().saveTasks(Collections.singletonList(task), null, null, false);
		ActivityController<TaskFormActivity> controller = openForm(44);
		TaskFormActivity activity = controller.get();
		Class<?>[] holders = {TextFieldViewHolder.class, CheckBoxFieldViewHolder.class, RadioGroupFieldViewHolder.class,
				DropdownFieldViewHolder.class, RatingBarFieldViewHolder.class, DateFieldViewHolder.class,
				SeparatorFieldViewHolder.class, PhotoFieldViewHolder.class, SignatureFieldViewHolder.class,
				FileFieldViewHolder.class, PlaceholderFieldViewHolder.class};
		for (int i = 0; i < holders.length; i++) {
			assertEquals(holders[i], holder(activity, i + 1).getClass());
		}

		((TextFieldViewHolder) holder(activity, 1)).fieldText.setText("Bob");
		((CheckBox) ((CheckBoxFieldViewHolder) holder(activity, 2)).container.getChildAt(1)).setChecked(true);
		((RadioButton) ((RadioGroupFieldViewHolder) holder(activity, 3)).container.getChildAt(1)).setChecked(true);
		RatingBarFieldViewHolder rating = holder(activity, 5);
		// A user change sets the rating to 3, and the clear button then removes the "rating" entry
		// from the adapter's local values altogether.
		rating.onRatingChanged(rating.ratingBar, 3, true);
		rating.clearFieldButton.performClick();
		assertEquals(null, ((FieldListAdapter) activity.fieldList.getAdapter()).localValues.values.get("rating"));
		// The activity is torn down fully, so the checks below prove that the entered values
		// outlive it and come back when the form is opened again.
		controller.pause().stop().destroy();

		TaskFormActivity reopened = openForm(44).get();
		assertEquals("Bob", ((TextFieldViewHolder) holder(reopened, 1)).fieldText.getText().toString());
		assertTrue(((CheckBox) ((CheckBoxFieldViewHolder) holder(reopened, 2)).container.getChildAt(1)).isChecked());
		RadioGroupFieldViewHolder radio = holder(reopened, 3);
		assertEquals(radio.container.getChildAt(1).getId(), radio.container.getCheckedRadioButtonId());
		// Restoring the saved radio choice must not count as an edit, so wasEdited stays false.
		assertFalse(radio.field.wasEdited);

		// a holder that showed a field with a 2-character limit keeps all of a longer saved text
		TextFieldViewHolder text = holder(reopened, 1);
		FormField<?> saved = text.field;
		TextField shortField = field(new TextField(), "short");
		shortField.maxLength = 2;
		// The holder is bound to a field limited to 2 characters and then back to its own field;
		// "Bob" must stay whole both in the view and in the stored local value.
		text.bind(shortField, task);
		text.bind(saved, task);
		assertEquals("Bob", text.fieldText.getText().toString());
		assertEquals("Bob", ((TextValue) ((FieldListAdapter) reopened.fieldList.getAdapter()).localValues.values.get("text")).value);
	}

	@Test
	public void datePickedInTheDialogReachesTheField() throws Exception {
		TaskFormActivity activity = showForm(task(45, field(new DateField(), "date")));
		DateFieldViewHolder date = holder(activity, 1);

		// The click opens the date picker fragment tagged "SUBLIME_PICKER". DatePicker months are
		// zero-based, so month 2 is March. The click on the second child of the picker's second
		// row confirms the date, as the assertions below show.
		date.dateEditText.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		DatePickerDialogFragment dialog = (DatePickerDialogFragment)
				activity.getSupportFragmentManager().findFragmentByTag("SUBLIME_PICKER");
		SublimePicker picker = (SublimePicker) dialog.getView();
		((DatePicker) picker.getChildAt(0)).updateDate(2024, 2, 15);
		((LinearLayout) picker.getChildAt(1)).getChildAt(1).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		// The picked date is shown in medium format, stored in the local values as "2024-03-15",
		// and the picker fragment is gone afterwards.
		assertEquals("Mar 15, 2024", date.dateEditText.getText().toString());
		assertEquals("2024-03-15",
				((DateValue) ((FieldListAdapter) activity.fieldList.getAdapter()).localValues.values.get("date")).value.toString());
		assertEquals(null, activity.getSupportFragmentManager().findFragmentByTag("SUBLIME_PICKER"));
	}

	@Test
	public void cameraAsksForAPhotoAtAContentUri() throws Exception {
		PhotoField photo = field(new PhotoField(), "photo");
		TaskEntry task = task(46, photo);
		TaskFormActivity activity = showForm(task);
		// Storage permissions are granted before the picker starts, so the next started activity
		// is the camera request.
		shadowOf(activity.getApplication()).grantPermissions(
				Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);

		new FormFilePicker(activity).startImagePicker(photo, task);
		Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The camera is given a content URI to write the photo to.
		assertEquals("content", ((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getScheme());

		// a second progress replaces the first, and a picker error hides it
		activity.showProgress(true);
		Dialog first = ShadowDialog.getLatestDialog();
		activity.showProgress(true);
		new FormFilePicker(activity).onError("failed");
		assertFalse(first.isShowing());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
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

		// Handling the response starts a service and adds one upload to the stored task, whose
		// upload id begins with the task id 43 and a colon.
		response.handle(data, Robolectric.buildService(TrackingService.class).get());

		Intent started = shadowOf(app).getNextStartedService();
		assertNotNull(started);
		List<ExtendedUploadCredentials> uploads = storage.findTask(43).toBlocking().first().uploads.getList();
		assertEquals(1, uploads.size());
		String uploadId = uploads.get(0).uploadId;
		assertTrue(uploadId, uploadId.startsWith("43:"));

		// An error broadcast with status 503 for that upload id sets its stored state to ERROR.
		new FileUploadBroadcastReceiver().onReceive(app, UploadBroadcasts.error(uploadId, 503));
		assertEquals(UploadState.ERROR, storage.findTask(43).toBlocking().first().uploads.getList().get(0).getState());
	}

	@Test
	public void uploadBroadcastsSetStatesAndRetryRestartsAFailedUpload() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		TaskStorage storage = TrackerApplication.getTaskStorage();
		FileField fileField = field(new FileField(), "file");
		fileField.setMaxFileSize(100);
		storage.saveTasks(Collections.singletonList(task(46, fileField)), null, null, false);
		File file = new File(app.getFilesDir(), "notes.txt");
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(new byte[] {1, 2, 3});
		}
		TrackingService service = Robolectric.buildService(TrackingService.class).get();
		// Three responses for the same local file, with file ids 80, 81 and 82, create three
		// uploads in that order.
		for (int fileId = 80; fileId < 83; fileId++) {
			TaskFormFileCreateResponse response = new TaskFormFileCreateResponse();
			response.setFileId(fileId);
			response.setUrl("http://localhost:9/upload");
			response.setFileFieldName("file");
			response.setFields(Collections.<String, String>emptyMap());
			response.setExpires(new AlarmTime(System.currentTimeMillis() + 3600_000L));
			response.handle(new LocalFileData(46, "file", "notes.txt", 3, file.getAbsolutePath(), FileType.file, null), service);
		}
		List<ExtendedUploadCredentials> uploads = storage.findTask(46).toBlocking().first().uploads.getList();
		FileUploadBroadcastReceiver receiver = new FileUploadBroadcastReceiver();
		// Progress then completed gives SUCCESS, cancelled gives FAILURE (not CANCELED), and error
		// gives ERROR.
		receiver.onReceive(app, UploadBroadcasts.progress(uploads.get(0).uploadId));
		receiver.onReceive(app, UploadBroadcasts.completed(uploads.get(0).uploadId));
		receiver.onReceive(app, UploadBroadcasts.cancelled(uploads.get(1).uploadId));
		receiver.onReceive(app, UploadBroadcasts.error(uploads.get(2).uploadId, 503));
		uploads = storage.findTask(46).toBlocking().first().uploads.getList();
		assertEquals(Arrays.asList(UploadState.SUCCESS, UploadState.FAILURE, UploadState.ERROR),
				Arrays.asList(uploads.get(0).getState(), uploads.get(1).getState(), uploads.get(2).getState()));

		TaskFormActivity activity = openForm(46).get();
		FileFieldViewHolder holder = holder(activity, 1);
		// Drains the record of services started so far, so that the next one seen is the one
		// started by the retry.
		while (shadowOf(app).getNextStartedService() != null) {
			// drop the uploads started above
		}
		FileFieldViewHolder.UploadFileViewHolder failed =
				(FileFieldViewHolder.UploadFileViewHolder) holder.uploadsList.getChildAt(2).getTag();
		assertEquals(View.VISIBLE, failed.repeatButton.getVisibility());
		failed.repeatButton.performClick();
		shadowOf(Looper.getMainLooper()).idle();

		// Retrying starts UploadService again and resets the stored state to CREATED.
		assertEquals(UploadService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertEquals(UploadState.CREATED, storage.findTask(46).toBlocking().first().uploads.getList().get(2).getState());

		// a deleted upload's file stays out of the value when the stored task comes back
		((FileFieldViewHolder.UploadFileViewHolder) holder.uploadsList.getChildAt(1).getTag()).deleteButton.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		((com.afollestad.materialdialogs.MaterialDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
				.getActionButton(com.afollestad.materialdialogs.DialogAction.POSITIVE).performClick();
		// The deletion completes asynchronously, so the looper is idled for about half a second
		// before checking.
		for (int i = 0; i < 50; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertEquals(UploadState.CANCELED, storage.findTask(46).toBlocking().first().uploads.getList().get(1).getState());
		FieldValue value = ((FieldListAdapter) activity.fieldList.getAdapter()).localValues.values.get("file");
		// The deleted upload becomes CANCELED, and the field value keeps only files 80 and 82.
		assertEquals(Arrays.asList(80L, 82L), ((AbstractFileValue) value).getFileIdValues());
	}

	@Test
	public void signingSavesPngAndReturnsItsPath() throws Exception {
		ActivityController<SignActivity> controller = Robolectric.buildActivity(SignActivity.class);
		// The theme is set before setup, while the activity is being created.
		controller.get().setTheme(R.style.AppTheme_NoActionBar);
		SignActivity activity = controller.setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		com.github.gcacace.signaturepad.views.SignaturePad pad = activity.findViewById(R.id.signaturePad);
		pad.measure(800, 600);
		pad.layout(0, 0, 800, 600);
		long t = SystemClock.uptimeMillis();
		// A down, move and up stroke across the pad draws a signature, which is what enables the
		// save button.
		pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 300, 200, 0));
		pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 500, 300, 0));
		TextView save = activity.findViewById(R.id.saveButton);
		assertTrue(save.isEnabled());

		// a file where the folder should be: saving fails with a message and the screen stays
		File taken = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Signature");
		taken.getParentFile().mkdirs();
		assertTrue(taken.createNewFile());
		save.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(activity.getString(R.string.signSaveError), ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		assertTrue(taken.delete());

		save.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		// The result intent carries the saved file's path under "SIGN_PATH". The file must start
		// with the PNG signature: byte 0x89 followed by "PNG".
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
