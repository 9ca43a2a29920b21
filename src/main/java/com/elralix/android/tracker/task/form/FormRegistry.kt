/*
 * Exposes one process-wide FormImageLoadListener as an image load listener keyed by String and
 * yielding ImageResource.
 */
package com.elralix.android.tracker.task.form

import core.ImageLoadListener
import app.core.ImageResource

object FormRegistry {

    val registry: ImageLoadListener<String, ImageResource> = FormImageLoadListener()
}
