/*
 * Binds a signature form field. The view shows either an add button, or the signature image with a
 * status label, an erase button and, after a failed upload, a retry button. Adding a signature
 * requires that the task still accepts form data and that the tracking service is connected. It
 * then asks for storage permission before handing off to the adapter's file picker. Binding shows
 * finished files first, then pending uploads.
 */
package com.elralix.android.tracker.task.form

import android.os.Build
import android.support.v7.widget.AppCompatButton
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import app.core.ContextColors
import app.core.DrawableLoader
import app.core.ImageLoader
import app.core.ServiceState

import butterknife.BindView
import butterknife.OnClick

import com.elralix.android.tracker.R
import com.elralix.android.tracker.TrackingService
import com.elralix.android.tracker.task.entity.file.ExtendedUploadCredentials
import com.elralix.android.tracker.task.entity.file.UploadState
import com.elralix.android.tracker.task.entity.form.LocalFieldValues
import com.elralix.android.tracker.task.entity.form.file.AbstractFileField
import com.elralix.android.tracker.task.entity.form.signature.SignatureField
import com.elralix.android.tracker.task.entity.form.signature.SignatureValue

class SignatureFieldViewHolder(view: View,
                               localFields: LocalFieldValues,
                               private val adapter: FieldListAdapter
) : AbstractFileFieldViewHolder<SignatureField, SignatureValue>(view, localFields) {

    @BindView(R.id.fileStatus)
    lateinit var fileStatus: TextView

    @BindView(R.id.addSignButton)
    lateinit var addSignButton: AppCompatButton

    @BindView(R.id.repeatButton)
    lateinit var repeatButton: ImageView

    @BindView(R.id.signatureImage)
    lateinit var signatureImage: ImageView

    @BindView(R.id.eraseButton)
    lateinit var eraseButton: View

    /**
     * Holds the last upload record bound by bindPendingUploads; a later bind without pending
     * uploads does not clear it. The retry click does nothing while it is null.
     */
    private var selectedCredentials: ExtendedUploadCredentials? = null

    @Suppress("unused") // butterknife
    @OnClick(R.id.addSignButton)
    fun onAddSignClick() {
        // Tasks whose status no longer allows form submission get a toast instead of a new
        // signature.
        if (!task.status.isFormSubmissionAllowed) {
            Toast.makeText(context,
                    R.string.formUploadErrorAddSignToFinishedTask,
                    Toast.LENGTH_LONG
            ).show()
            return
        }
        // Needs both a live TrackingService instance and a CONNECTED state; otherwise a
        // no-connection toast is shown.
        if (TrackingService.getInstance() != null && TrackingService.getState() == ServiceState.CONNECTED) {
            withStoragePermission {
                adapter.filePicker.startSignature(
                        field as AbstractFileField<*>,
                        task
                )
            }
        } else {
            Toast.makeText(context,
                    context.getString(R.string.formUploadErrorNoConnection),
                    Toast.LENGTH_LONG
            ).show()
        }
    }

    @Suppress("unused") // butterknife
    @OnClick(R.id.eraseButton)
    fun onEraseClick() {
        // Only a value with a non-null fileId can be erased, and the base class confirms before
        // removing it.
        fieldValue?.let {
            it.fileId?.let { fileId -> confirmDeleteFile(fileId) }
        }
    }

    override fun setEditable(isEnabled: Boolean) {
        // do nothing
    }

    @Suppress("unused") // butterknife
    @OnClick(R.id.repeatButton)
    @JvmName("onRepeatClicked\$app_gdemoiRelease") // the name the view bindings call
    internal fun onRepeatClicked() {
        val selectedCredentialsLocal = selectedCredentials
                ?: return
        selectedCredentialsLocal.uploadId
        // The base class looks the record up again by file id before restarting it.
        restartUpload(selectedCredentialsLocal.fileId)
    }

    public override fun bindRest(formField: SignatureField) {
        bindSignatureField(formField)
    }

    protected fun bindSignatureField(field: SignatureField) {
        // Pending uploads are bound after finished files, so their status text and color override
        // any success status.
        bindUploadedFiles()
        bindPendingUploads()
        setAddButtonIcon()
        // With maxAllowedFiles 1 and one uploaded file, 1 + 0 >= 1 hides the add button and shows
        // the status. The erase button is visible only while the task accepts form data.
        if (uploadedFileInfos.size + uploadCredentials.size >= field.maxAllowedFiles) {
            addSignButton.visibility = View.GONE
            eraseButton.visibility = if (task.status.isFormSubmissionAllowed) View.VISIBLE else View.INVISIBLE
            fileStatus.visibility = View.VISIBLE
        } else {
            showAddSignButton()
        }
    }

    private fun showAddSignButton() {
        addSignButton.visibility = View.VISIBLE
        addSignButton.isClickable = task.status.isFormSubmissionAllowed
        eraseButton.visibility = View.INVISIBLE
        fileStatus.visibility = View.INVISIBLE
        repeatButton.visibility = View.INVISIBLE
        // Resource id 0 clears the signature image.
        signatureImage.setImageResource(0)
    }

    private fun setAddButtonIcon() {
        // The relative compound-drawable setter exists only from API 17, so older devices show the
        // button without the icon.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            val drawable = DrawableLoader.load(context.resources,
                    R.drawable.ic_add,
                    null
            )
            addSignButton.setCompoundDrawablesRelativeWithIntrinsicBounds(drawable,
                    null,
                    null,
                    null
            )
        }
    }

    private fun bindUploadedFiles() {
        // Each uploaded file with a download URL sets a green success status and loads its image;
        // with several files, the last one wins.
        uploadedFileInfos.forEach {
            if (it.downloadUrl != null) { // check null
                val state = context.getString(R.string.formUploadStatusSuccess).uppercase()
                fileStatus.text = state
                fileStatus.setTextColor(ContextColors.getColor(context,
                        R.color.icon_task_green
                ))
                ImageLoader.with(context)
                        .load(it.downloadUrl)
                        .listener(FormRegistry.registry)
                        .into(signatureImage)
            }
            repeatButton.visibility = View.INVISIBLE
        }
    }

    private fun bindPendingUploads() {
        uploadCredentials.forEach {
            selectedCredentials = it
            val localFileData = it.localFileData
            val localPreviewUri = localFileData.previewUri
            val state = context.getString(it.state.stringId).uppercase()
            fileStatus.text = state
            fileStatus.setTextColor(ContextColors.getColor(context,
                    it.state.colorId
            ))
            val isError = it.state == UploadState.ERROR
            repeatButton.visibility = if (isError) View.VISIBLE else View.INVISIBLE
            // The local preview loads only when its URI is non-null and non-empty.
            localPreviewUri
                    ?.takeIf { !it.isEmpty() }
                    ?.run {
                        ImageLoader.with(context)
                                .load(this)
                                .listener(FormRegistry.registry)
                                .into(signatureImage)
                    }
        }
    }
}
