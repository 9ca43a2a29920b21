package core;

import android.app.Activity;
import android.content.Intent;

/**
 * Picks one file of any type (result code 7555).
 */
public class FilePicker {

	private final com.kbeanie.multipicker.api.FilePicker picker;

	public FilePicker(Activity activity) {
		picker = new com.kbeanie.multipicker.api.FilePicker(activity);
	}

	public void setListener(FilePickerListener listener) {
		picker.setFilePickerCallback(listener);
	}

	/**
	 * Not applied: multipicker 1.1.31 has no size option for picked files (the form field checks
	 * the size itself).
	 */
	public void setMaxSize(int maxSize) {
	}

	public void pick() {
		picker.pickFile();
	}

	public void handleResult(Intent data) {
		picker.submit(data);
	}
}
