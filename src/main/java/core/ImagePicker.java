package core;

import android.app.Activity;
import android.content.Intent;

import com.kbeanie.multipicker.api.CacheLocation;
import com.kbeanie.multipicker.api.CameraImagePicker;

/**
 * Takes a photo with the camera app (result code 4222). The path of the photo being taken must
 * survive the activity being recreated: keep {@link #currentPath()}'s answer and hand it back
 * through {@link #restorePath(String)}.
 */
public class ImagePicker {

	private final CameraImagePicker picker;
	private boolean saveToGallery;

	/**
	 * @param directory not applied: the library picks the folder from {@link #setSaveToGallery}
	 */
	public ImagePicker(Activity activity, String directory) {
		picker = new CameraImagePicker(activity);
		picker.shouldGenerateThumbnails(true);
		picker.shouldGenerateMetadata(true);
	}

	public void setListener(ImagePickerListener listener) {
		picker.setImagePickerCallback(listener);
	}

	/**
	 * The size, crop and quality setters are not applied: multipicker 1.1.31 has no crop or quality
	 * option, and its ensureMaxSize takes pixels, a unit the callers' limit does not name.
	 */
	public void setMaxSize(int maxSize) {
	}

	public void setCropEnabled(boolean cropEnabled) {
	}

	public void setQuality(int quality) {
	}

	/**
	 * Photos go to the public pictures folder when true, else to the app's own folder. Applied
	 * when the camera opens, as the public folder needs the storage permission granted by then.
	 */
	public void setSaveToGallery(boolean saveToGallery) {
		this.saveToGallery = saveToGallery;
	}

	/**
	 * Opens the camera and returns the path the photo will be written to.
	 */
	public String currentPath() {
		picker.setCacheLocation(saveToGallery ? CacheLocation.EXTERNAL_STORAGE_PUBLIC_DIR
				: CacheLocation.EXTERNAL_STORAGE_APP_DIR);
		return picker.pickImage();
	}

	public void restorePath(String path) {
		if (path != null) {
			picker.reinitialize(path);
		}
	}

	public void handleResult(Intent data) {
		picker.submit(data);
	}
}
