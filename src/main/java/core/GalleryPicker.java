package core;

import android.app.Activity;
import android.content.Intent;

/**
 * Picks one image from the device's gallery (result code 3111).
 */
public class GalleryPicker {

	private final com.kbeanie.multipicker.api.ImagePicker picker;

	public GalleryPicker(Activity activity) {
		picker = new com.kbeanie.multipicker.api.ImagePicker(activity);
		picker.shouldGenerateThumbnails(true);
		picker.shouldGenerateMetadata(true);
	}

	public void setListener(ImagePickerListener listener) {
		picker.setImagePickerCallback(listener);
	}

	/**
	 * Not applied: the callers' limit has no unit the library takes (its ensureMaxSize is in pixels).
	 */
	public void setMaxSize(int maxSize) {
	}

	public void pick() {
		picker.pickImage();
	}

	public void handleResult(Intent data) {
		picker.submit(data);
	}
}
