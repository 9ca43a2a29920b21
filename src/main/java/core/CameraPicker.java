package core;

import android.app.Activity;
import android.content.Intent;

/**
 * Picks one image from the device's gallery (result code 3111).
 */
public class CameraPicker {

	private final com.kbeanie.multipicker.api.ImagePicker picker;
	private int maxSize;

	public CameraPicker(Activity activity) {
		picker = new com.kbeanie.multipicker.api.ImagePicker(activity);
		picker.shouldGenerateThumbnails(true);
		picker.shouldGenerateMetadata(true);
	}

	public void setListener(ImagePickerListener listener) {
		picker.setImagePickerCallback(listener);
	}

	/**
	 * Kept for the callers; multipicker 1.1.31 has no size option for picked images.
	 */
	public void setMaxSize(int maxSize) {
		this.maxSize = maxSize;
	}

	public void capture() {
		picker.pickImage();
	}

	public void handleResult(Intent data) {
		picker.submit(data);
	}
}
