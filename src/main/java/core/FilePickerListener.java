package core;

import com.kbeanie.multipicker.api.callbacks.FilePickerCallback;

/**
 * Hears the files a file picker returns, or its error.
 */
public interface FilePickerListener extends FilePickerCallback {
}
