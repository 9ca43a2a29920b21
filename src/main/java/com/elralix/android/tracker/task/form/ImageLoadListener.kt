/*
 * Image load listener for form fields that logs load failures and returns false from both
 * callbacks.
 */
package com.elralix.android.tracker.task.form

import app.core.ImageRequestListener
import app.core.ImageResource
import app.core.LoadTarget
import app.core.Logger

internal class FormImageLoadListener : ImageRequestListener<String, ImageResource> {
    override fun onException(e: Exception,
                             model: String,
                             target: LoadTarget<ImageResource>,
                             isFirstResource: Boolean
    ): Boolean {
        // Only the exception is logged, with a fixed message; model and target are unused.
        Logger.error(e, "Error loading image")
        return false
    }

    override fun onResourceReady(resource: ImageResource,
                                 model: String,
                                 target: LoadTarget<ImageResource>,
                                 isFirstResource: Boolean,
                                 isFromMemoryCache: Boolean
    ): Boolean {
        return false
    }
}
