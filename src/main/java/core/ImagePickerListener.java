package core;

import com.kbeanie.multipicker.api.callbacks.ImagePickerCallback;

/**
 * Hears the images an image or camera picker returns, or its error.
 */
public interface ImagePickerListener extends ImagePickerCallback {
}
