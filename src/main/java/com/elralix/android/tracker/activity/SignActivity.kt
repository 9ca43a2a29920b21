/*
 * Captures a handwritten signature, saves it as a PNG in the "Signature" folder under the public
 * Pictures directory, and returns the file's absolute path as the "SIGN_PATH" result extra. The
 * pad listener enables Clear and Save only while something is drawn, and it locks the screen
 * orientation once drawing starts. Save scales the transparent bitmap to 711x400, writes it, then
 * sets RESULT_OK and finishes. On an IOException the activity stays open and shows a toast. The
 * toolbar is set up in onPostCreate, and the up arrow appears only on screens that UiUtils does
 * not report as large.
 */
package com.elralix.android.tracker.activity

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Bundle
import android.os.Environment
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.util.Log
import android.view.MenuItem
import android.widget.Button
import android.widget.Toast
import app.core.ContextColors
import app.core.UiUtils
import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick
import com.github.gcacace.signaturepad.views.SignaturePad
import com.elralix.android.tracker.R
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

class SignActivity : AppCompatActivity() {
    @BindView(R.id.signaturePad)
    internal lateinit var signaturePad: SignaturePad

    @BindView(R.id.clearButton)
    internal lateinit var clearButton: Button

    @BindView(R.id.saveButton)
    internal lateinit var saveButton: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sign)
        ButterKnife.bind(this)

        signaturePad.setOnSignedListener(object : SignaturePad.OnSignedListener {
            override fun onSigned() {
                clearButton.isEnabled = true
                saveButton.isEnabled = true
            }

            override fun onClear() {
                clearButton.isEnabled = false
                saveButton.isEnabled = false
            }

            // Lock the current orientation while signing
            override fun onStartSigning() {
                // Any orientation other than landscape, including an undefined one, maps to sensor
                // portrait. Portrait in either direction stays allowed, but the screen cannot turn
                // to landscape mid-signature.
                requestedOrientation = if (resources.configuration.orientation != Configuration.ORIENTATION_LANDSCAPE) {
                    ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
                } else {
                    ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                }
            }
        })
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        // If the layout has no toolbar view, findViewById returns null and no action bar is set.
        setupToolbar()
    }

    protected fun setupToolbar() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        if (toolbar != null) {
            setSupportActionBar(toolbar)
            if (UiUtils.isLargeScreen(this)) {
                // On large screens only the title colour changes, and the up arrow is not enabled.
                toolbar.setTitleTextColor(ContextColors.getColor(this, R.color.tracker_primary))
            } else {
                supportActionBar!!.setDisplayShowHomeEnabled(true)
                supportActionBar!!.setDisplayHomeAsUpEnabled(true)
            }
        }
    }

    @OnClick(R.id.clearButton)
    @JvmName("onClearClick\$app_gdemoiRelease") // the name the view bindings call
    internal fun onClearClick() {
        signaturePad.clear()
    }

    @OnClick(R.id.saveButton)
    @JvmName("onSaveClick\$app_gdemoiRelease") // the name the view bindings call
    internal fun onSaveClick() {
        val bitmap = signaturePad.getTransparentSignatureBitmap(false)
        val path = getAlbumDirectory("Signature")
        // Names are unique per millisecond, e.g. "Signature_<currentTimeMillis>.png" inside the
        // album directory.
        val signatureFile = File(path, String.format("Signature_%d.png", System.currentTimeMillis()))
        try {
            saveBitmap(bitmap, signatureFile)
        } catch (e: IOException) {
            // Only IOException is caught. The activity stays open so the user can try saving
            // again.
            Toast.makeText(this, R.string.signSaveError, Toast.LENGTH_LONG).show()
        }
    }

    @Throws(IOException::class)
    private fun saveBitmap(bitmap: Bitmap, file: File) {
        // The size is always 711x400, whatever the pad's aspect ratio, so the signature may be
        // stretched.
        var scaledBitmap = Bitmap.createScaledBitmap(bitmap, 711, 400, true)
        val canvas = Canvas(scaledBitmap)
        canvas.drawBitmap(scaledBitmap, 0f, 0f, null)
        val os = FileOutputStream(file)
        // PNG is lossless, so Bitmap.compress ignores the quality value of 80.
        scaledBitmap.compress(Bitmap.CompressFormat.PNG, 80, os)
        os.close()
        val data = Intent()
        data.putExtra("SIGN_PATH", file.absolutePath)

        // The result and finish happen only after the file has been written and closed, so callers
        // never get a path to a half-written file.
        this@SignActivity.setResult(Activity.RESULT_OK, data)
        this@SignActivity.finish()
    }

    fun getAlbumDirectory(albumName: String): File {
        val file = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), albumName)
        // mkdirs also returns false when the directory already exists, so this error is logged on
        // every save after the first. The File is returned either way.
        if (!file.mkdirs()) {
            Log.e("SignaturePad", "Directory not created")
        }
        return file
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                // Going back without setResult leaves the caller with RESULT_CANCELED and no path.
                onBackPressed()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }
}
