/*
 * Renders a task form's photo field as two lists of rows: files that have finished uploading and
 * uploads still tracked by credentials. Each row uses the same item layout and its own inner
 * holder. bindRest rebuilds both lists, then decides whether the add controls show. The camera and
 * gallery buttons pass the field and task to the adapter's file picker, but only while the
 * tracking service is connected. Row delete actions call the base class's confirm methods and then
 * ask the adapter to refresh.
 */
package com.elralix.android.tracker.task.form

import android.os.Build
import android.support.graphics.drawable.VectorDrawableCompat
import android.support.v4.content.ContextCompat
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import app.core.ImageLoader
import app.core.ServiceState

import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick

import com.elralix.android.tracker.R
import com.elralix.android.tracker.TrackingService
import com.elralix.android.tracker.task.entity.file.ExtendedUploadCredentials
import com.elralix.android.tracker.task.entity.file.FileInfo
import com.elralix.android.tracker.task.entity.file.UploadState
import com.elralix.android.tracker.task.entity.form.LocalFieldValues
import com.elralix.android.tracker.task.entity.form.file.AbstractFileField
import com.elralix.android.tracker.task.entity.form.photo.PhotoField
import com.elralix.android.tracker.task.entity.form.photo.PhotoValue

class PhotoFieldViewHolder(view: View,
                           localFields: LocalFieldValues,
                           private val adapter: FieldListAdapter)
    : AbstractFileFieldViewHolder<PhotoField, PhotoValue>(view, localFields) {

    /**
     * Created once per holder and reused to inflate every file and upload row.
     */
    private val inflater = LayoutInflater.from(context)
    @BindView(R.id.addFileLayout) lateinit var addFileLayout: View
    @BindView(R.id.addPhotoButton) lateinit var addPhotoButton: Button
    @BindView(R.id.addGalleryButton) lateinit var addGalleryButton: Button
    /**
     * Holds rows for uploadedFileInfos, meaning files whose upload has finished.
     */
    @BindView(R.id.fileList) lateinit var fileList: LinearLayout
    /**
     * Holds rows for uploadCredentials entries. When an entry's state is ERROR, its row offers a
     * retry.
     */
    @BindView(R.id.uploadsList) lateinit var uploadsList: LinearLayout

    /**
     * Throws ClassCastException if this holder is given a field that is not a PhotoField.
     */
    override fun bindRest(field: PhotoField) {
        bindPhotoField(field)
    }

    protected fun bindPhotoField(field: PhotoField) {
        // Both lists are rebuilt before the add-button check below, which counts the same two
        // collections.
        addFileViews()
        addUploadViews()
        // setCompoundDrawablesRelativeWithIntrinsicBounds exists only from API 17, so older
        // versions skip the vector icons.
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
            var drawable = VectorDrawableCompat.create(context.resources, R.drawable.ic_camera, null)
            addPhotoButton.setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, null, null, null)
            drawable = VectorDrawableCompat.create(context.resources, R.drawable.ic_gallery, null)
            addGalleryButton.setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, null, null, null)
        }
        // The total of finished and pending files must stay below the limit. For example, 2
        // uploaded plus 1 pending gives 3: with maxAllowedFiles 3, 3 < 3 is false and the add
        // layout is hidden, while with a limit of 4 it stays visible. Submission must also be
        // allowed by the task status.
        val allowed = task.status.isFormSubmissionAllowed() && uploadedFileInfos.size + uploadCredentials.size < field.maxAllowedFiles
        addFileLayout.visibility = if (allowed) View.VISIBLE else View.GONE
        // The !! means a null allowGalleryUpload throws here instead of hiding the button.
        addGalleryButton.visibility = if (field.allowGalleryUpload!!) View.VISIBLE else View.GONE
    }

    protected fun addFileViews() {
        // Clearing first keeps repeated binds from piling up duplicate rows.
        fileList.removeAllViews()
        for (file in uploadedFileInfos) {
            fileList.addView(createFileView(file))
        }
    }

    protected fun createFileView(file: FileInfo): View? {
        val fileView = inflater.inflate(R.layout.task_form_file_upload_item, uploadsList, false)
        val viewHolder = PhotoViewHolder(fileView)
        viewHolder.bind(file)
        // The holder is stored on the row's tag so it can be fetched back from the view.
        fileView.tag = viewHolder
        return fileView
    }

    private fun addUploadViews() {
        uploadsList.removeAllViews()
        for (upload in uploadCredentials) {
            uploadsList.addView(createUploadView(upload))
        }
    }

    protected fun createUploadView(upload: ExtendedUploadCredentials): View? {
        val view = inflater.inflate(R.layout.task_form_file_upload_item, uploadsList, false)
        val viewHolder = UploadViewHolder(view)
        viewHolder.bind(upload)
        view.tag = viewHolder
        return view
    }

    @OnClick(R.id.addPhotoButton)
    @JvmName("onAddPhotoClick\$app_gdemoiRelease") // the name the view bindings call
    internal fun onAddPhotoClick() {
        // The picker is started only when a TrackingService instance exists and its state is
        // CONNECTED. Otherwise the user gets a long toast and nothing else happens.
        if (TrackingService.getInstance() != null && TrackingService.getState() == ServiceState.CONNECTED) {
            withStoragePermission {
                // The bound field is cast to AbstractFileField<*> for the picker, which receives
                // it together with the task.
                adapter.filePicker.startImagePicker(field as AbstractFileField<*>,
                        task)
            }
        } else {
            Toast.makeText(context, context.getString(
                    R.string.formUploadErrorNoConnection), Toast.LENGTH_LONG).show()
        }
    }

    @OnClick(R.id.addGalleryButton)
    @JvmName("onAddGalleryButton\$app_gdemoiRelease") // the name the view bindings call
    internal fun onAddGalleryButton() {
        if (TrackingService.getInstance() != null && TrackingService.getState() == ServiceState.CONNECTED) {
            withStoragePermission {
                adapter.filePicker.startGalleryPicker(field as AbstractFileField<*>, task)
            }
        } else {
            Toast.makeText(context, context.getString(R.string.formUploadErrorNoConnection), Toast.LENGTH_LONG).show()
        }
    }

    inner class PhotoViewHolder(view: View) {

        @BindView(R.id.fileName) lateinit var fileName: TextView
        @BindView(R.id.fileInfo) lateinit var fileInfo: TextView
        @BindView(R.id.fileStatus) lateinit var fileStatus: TextView
        @BindView(R.id.thumbnail) lateinit var thumbnail: ImageView
        @BindView(R.id.deleteButton) lateinit var deleteButton: View

        init { ButterKnife.bind(this, view) }

        /**
         * These values are cached by bind so the click handlers need no FileInfo. Until bind runs,
         * downloadUrl is null and an item click does nothing.
         */
        private var downloadUrl: String? = null
        private var mimeType: String? = null
        private var fileId: Long = 0

        @OnClick(R.id.list_item)
        @JvmName("onItemClicked\$app_gdemoiRelease") // the name the view bindings call
        internal fun onItemClicked() {
            downloadUrl?.let { openImageWithMime(it, mimeType) }
        }

        @OnClick(R.id.deleteButton)
        @JvmName("onDeleteClicked\$app_gdemoiRelease") // the name the view bindings call
        internal fun onDeleteClicked() {
            confirmDeleteFile(fileId)
            // Refresh is requested straight after confirmDeleteFile returns.
            adapter.refresh()
        }

        fun bind(file: FileInfo) {
            fileId = file.id
            downloadUrl = file.downloadUrl
            mimeType = file.mimeType

            fileName.text = file.name
            // The Long size is converted with toInt before formatting.
            fileInfo.text = formatFileSize(file.size.toInt())
            fileStatus.text = context.getString(R.string.formUploadStatusSuccess).uppercase()
            fileStatus.setTextColor(ContextCompat.getColor(context, R.color.icon_task_green))
            // INVISIBLE, unlike GONE, keeps the button's space, so rows line up whether or not
            // deletion is allowed.
            deleteButton.visibility = if (task.status.isFormSubmissionAllowed())
                View.VISIBLE else View.INVISIBLE
            // The placeholder is set first so a file without previews still shows an image.
            thumbnail.setImageResource(R.drawable.file_image_placeholder)

            // This is true only when previews is non-null and non-empty. A null list gives null ==
            // false, which is false, so no load happens. Otherwise the first preview's URL is
            // center-cropped into the thumbnail.
            if (file.previews?.isEmpty() == false) {
                val size = context.resources.getDimension(R.dimen.upload_thumbnail_size)
                ImageLoader
                        .with(context)
                        .load(file.previews[0].downloadUrl)
                        .placeholder(ContextCompat.getDrawable(context, R.drawable.file_image_placeholder))
                        .listener(FormRegistry.registry)
                        .centerCrop()
                        .crossFade()
                        .into(thumbnail)
            }
        }
    }

    inner class UploadViewHolder(view: View) {

        init { ButterKnife.bind(this, view) }

        @BindView(R.id.fileName) lateinit var fileName: TextView
        @BindView(R.id.fileInfo) lateinit var fileInfo: TextView
        @BindView(R.id.fileStatus) lateinit var fileStatus: TextView
        @BindView(R.id.thumbnail) lateinit var thumbnail: ImageView
        @BindView(R.id.repeatButton) lateinit var repeatButton: ImageView
        @BindView(R.id.deleteButton) lateinit var deleteButton: View

        /**
         * These values are cached from bind for the click handlers. With no uploadId, delete skips
         * the confirm call but still refreshes.
         */
        private var fileUri: String? = null
        private var uploadId: String? = null
        private var fileId: Long = 0

        @OnClick(R.id.list_item)
        @JvmName("onItemClicked\$app_gdemoiRelease") // the name the view bindings call
        internal fun onItemClicked() {
            fileUri?.let { openImage(it) }
        }

        @OnClick(R.id.deleteButton)
        @JvmName("onDeleteClicked\$app_gdemoiRelease") // the name the view bindings call
        internal fun onDeleteClicked() {
            uploadId?.let { confirmDeleteUpload(it, fileId) }
            adapter.refresh()
        }

        @OnClick(R.id.repeatButton)
        @JvmName("onRepeatClicked\$app_gdemoiRelease") // the name the view bindings call
        internal fun onRepeatClicked() {
            // uploadId acts only as a guard here: the restart itself is keyed by fileId.
            uploadId?.let { restartUpload(fileId) }
        }

        fun bind(upload: ExtendedUploadCredentials) {
            uploadId = upload.uploadId
            fileId = upload.fileId
            fileUri = upload.localFileData.fileUri

            fileName.text = upload.localFileData.fileName
            fileInfo.text = formatFileSize(upload.localFileData.size.toInt())
            // Both the status label and its color come from the upload state's own resource ids.
            fileStatus.text = context.getString(upload.state.stringId).uppercase()
            fileStatus.setTextColor(ContextCompat.getColor(context, upload.state.colorId))
            // Retry appears only for ERROR uploads. GONE frees its space in every other state.
            repeatButton.visibility = if (upload.state == UploadState.ERROR)
                View.VISIBLE else View.GONE
            deleteButton.visibility = if (task.status.isFormSubmissionAllowed())
                View.VISIBLE else View.INVISIBLE
            thumbnail.setImageResource(R.drawable.file_image_placeholder)
            val previewUri = upload.localFileData.previewUri
            // The preview is loaded only for a non-null, non-empty previewUri. Otherwise the
            // placeholder set above remains.
            if (previewUri?.isEmpty() == false) {
                ImageLoader
                        .with(context)
                        .load(previewUri)
                        .placeholder(ContextCompat.getDrawable(context, R.drawable.file_image_placeholder))
                        .listener(FormRegistry.registry)
                        .centerCrop()
                        .crossFade()
                        .into(thumbnail)
            }
        }
    }
}
