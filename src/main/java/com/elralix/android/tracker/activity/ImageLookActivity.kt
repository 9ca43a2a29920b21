/*
 * Shows one image full-screen in a zoomable PhotoView, taking its location from the "EXTRAS_URI"
 * intent extra. onCreate binds the views and turns on the toolbar's up button. It then builds one
 * ImageLoader request whose listener hides the progress bar on either outcome and shows the error
 * text only on failure. The request goes to a target chosen by isGifUri, which prefers an explicit
 * "EXTRAS_MIME_TYPE" extra over a guess from the file extension.
 */
package com.elralix.android.tracker.activity

import app.core.ImageLoader
import app.core.ImageRequestListener
import app.core.ImageResource
import app.core.ImageViewTarget
import app.core.LoadTarget
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.view.MenuItem
import android.view.View
import android.webkit.MimeTypeMap
import android.widget.ProgressBar
import android.widget.TextView
import butterknife.BindView
import butterknife.ButterKnife
import uk.co.senab.photoview.PhotoView
import com.elralix.android.tracker.R
import java.io.File

class ImageLookActivity : AppCompatActivity() {

    @BindView(R.id.toolbar)
    internal lateinit var toolbar: Toolbar

    @BindView(R.id.progressBar)
    internal lateinit var progressBar: ProgressBar

    @BindView(R.id.errorTextView)
    internal lateinit var errorTextView: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_image_look)
        // Must follow setContentView so the bound fields exist before the listener below reads
        // progressBar and errorTextView.
        ButterKnife.bind(this)

        setSupportActionBar(toolbar)
        val actionBar = supportActionBar
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true)
            actionBar.setHomeButtonEnabled(true)
        }

        val photoView = findViewById<PhotoView>(R.id.photoView)

        // Starting this activity without "EXTRAS_URI" throws a NullPointerException here.
        val uri = intent.getStringExtra("EXTRAS_URI")!!
        val request = ImageLoader.with(this)
                .load(uri)
                .listener(object : ImageRequestListener<String, ImageResource> {
                    override fun onException(e: Exception?, model: String?, target: LoadTarget<ImageResource>?, isFirstResource: Boolean): Boolean {
                        progressBar.visibility = View.GONE
                        errorTextView.visibility = View.VISIBLE
                        return false
                    }

                    override fun onResourceReady(resource: ImageResource?, model: String?, target: LoadTarget<ImageResource>?, isFromMemoryCache: Boolean, isFirstResource: Boolean): Boolean {
                        progressBar.visibility = View.GONE
                        errorTextView.visibility = View.GONE
                        return false
                    }
                })

        // GIF content is wrapped in an ImageViewTarget, while other images load straight into the
        // PhotoView.
        if (isGifUri(uri)) {
            request.into(ImageViewTarget(photoView))
        } else {
            request.into(photoView)
        }
    }

    private fun isGifUri(uri: String): Boolean {
        // A MIME type passed by the caller wins, and the extension lookup runs only when the extra
        // is absent.
        var mimeType: String? = intent.getStringExtra("EXTRAS_MIME_TYPE")

        if (mimeType == null) {
            // File.extension takes the text after the last dot of the last path segment, e.g.
            // ".../a.gif" gives "gif", then "image/gif", then true. Any query string stays
            // attached, as in "gif?x=1".
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                    File(uri).extension)
        }

        return "image/gif" == mimeType
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // After finishing, the item still goes to super, and its result is returned.
            android.R.id.home -> finish()
        }
        return super.onOptionsItemSelected(item)
    }

}
