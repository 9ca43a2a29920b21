/*
 * Renders a form field that holds attached files as a restriction hint, one row per file already
 * on the server, one row per pending upload, and an add button. On each bind, bindFileField clears
 * and rebuilds both row lists, then decides the add button's visibility from the inherited task,
 * uploadedFileInfos and uploadCredentials. Each row gets its own inner holder, bound with
 * ButterKnife and stored in the row's tag, whose clicks open, delete or retry through inherited
 * helpers. Adding a file first needs a connected tracking service, then storage permission, and
 * only then starts the adapter's file picker.
 */
package com.elralix.android.tracker.task.form

import android.os.Build
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick

import com.elralix.android.tracker.R
import com.elralix.android.tracker.TrackingService
import com.elralix.android.tracker.task.entity.file.FileInfo
import com.elralix.android.tracker.task.entity.file.UploadState
import com.elralix.android.tracker.task.entity.form.LocalFieldValues
import com.elralix.android.tracker.task.entity.form.file.AbstractFileField
import com.elralix.android.tracker.task.entity.form.file.FileField
import com.elralix.android.tracker.task.entity.form.file.FileValue

import app.core.ContextColors
import app.core.DrawableLoader
import app.core.ImageLoader
import app.core.ServiceState

class FileFieldViewHolder(view: View, localFields: LocalFieldValues, private val adapter: FieldListAdapter) :
    AbstractFileFieldViewHolder<FileField, FileValue>(view, localFields) {

    /**
     * Created once from the holder's context and reused for every row inflated in both lists.
     */
    private val inflater = LayoutInflater.from(context)

    /**
     * This holder only works with FileField; any other AbstractFileField subtype throws
     * ClassCastException.
     */
    override fun bindRest(field: FileField) {
        bindFileField(field)
    }

    protected fun bindFileField(field: FileField) {
        showRestrictions()

        // Both refresh methods call removeAllViews first, so binding the same holder again
        // replaces rows instead of appending duplicates.
        refreshFileList()
        refreshUploadList()

        // Relative compound drawables need API 17 (JELLY_BEAN_MR1), so older devices show the
        // button without the icon.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            val drawable = DrawableLoader.create(context.resources, R.drawable.ic_add_file, null)
            addFileButton.setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, null, null, null)
        }

        // The button shows only while the combined count stays below the limit: with
        // maxAllowedFiles 3, two uploaded files plus one pending upload make 3, which is not below
        // 3, so the button is GONE.
        addFileButton.visibility = if (task.status.isFormSubmissionAllowed
            && uploadedFileInfos.size + uploadCredentials.size < field.maxAllowedFiles
        ) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }

    protected fun showRestrictions() {
        restrictionText.visibility = View.VISIBLE

        val builder = StringBuilder()

        (field as FileField).allowedExtensions?.run {
            builder.append(
                context.getString(
                    R.string.formFileAllowedTypes,
                    joinToString(", ")
                )
            ).append("  ")
        }

        builder.append(
            context.getString(
                R.string.formFileAllowedSize,
                formatFileSize((field as FileField).minFileSize) + " ... " + formatFileSize((field as FileField).maxFileSize)
            )
        )

        // The combined text is parsed as HTML, so markup inside the string resources is rendered,
        // not shown literally.
        restrictionText.text = Html.fromHtml(builder.toString())
    }

    private fun refreshFileList() {
        fileList.removeAllViews()

        uploadedFileInfos.forEach {
            // attachToRoot is false, so the row is not attached here; the addView call below
            // attaches it.
            val view = inflater.inflate(R.layout.task_form_file_upload_item, uploadsList, false)
            val viewHolder = FileViewHolder(view)
            viewHolder.bind(it)
            // The tag keeps the row holder, and with it the click bindings, referenced for as long
            // as the row view exists.
            view.tag = viewHolder
            fileList.addView(view)
        }
    }

    private fun refreshUploadList() {
        uploadsList.removeAllViews()

        uploadCredentials.forEach {
            val view = inflater.inflate(R.layout.task_form_file_upload_item, uploadsList, false)
            val viewHolder = UploadFileViewHolder(view)
            viewHolder.bind(it)
            view.tag = viewHolder
            uploadsList.addView(view)
        }
    }

    @OnClick(R.id.addFileButton)
    @JvmName("onAddFileClick\$app_gdemoiRelease") // the name the view bindings call
    internal fun onAddFileClick() {
        // A null service instance and a state other than CONNECTED are both rejected with a long
        // toast, and the method returns without asking for permission.
        if (TrackingService.getInstance() == null
            || TrackingService.getState() != ServiceState.CONNECTED
        ) {
            Toast.makeText(
                context,
                context.getString(R.string.formUploadErrorNoConnection),
                Toast.LENGTH_LONG
            ).show()

            return
        }

        // The picker starts only from the callback, so it does not start unless the inherited
        // permission check runs the block.
        withStoragePermission {
            adapter.filePicker.startFilePicker(field as AbstractFileField<*>, task)
        }
    }

    @BindView(R.id.fileList)
    internal lateinit var fileList: LinearLayout

    @BindView(R.id.uploadsList)
    internal lateinit var uploadsList: LinearLayout

    @BindView(R.id.restrictions)
    lateinit var restrictionText: TextView

    @BindView(R.id.addFileButton)
    lateinit var addFileButton: Button

    /**
     * Row holder for a file that is already uploaded; it keeps the id and download URL from its
     * last bind so the click handlers can use them.
     */
    inner class FileViewHolder(view: View) {
        private var fileId: Long = 0
        private var downloadUrl: String? = null

        @BindView(R.id.fileName)
        lateinit var fileName: TextView
        @BindView(R.id.fileInfo)
        lateinit var fileInfo: TextView
        @BindView(R.id.thumbnail)
        lateinit var thumbnail: ImageView
        @BindView(R.id.fileStatus)
        lateinit var fileStatus: TextView
        @BindView(R.id.deleteButton)
        lateinit var deleteButton: View

        init {
            ButterKnife.bind(this, view)
        }

        @OnClick(R.id.list_item)
        @JvmName("onItemClicked\$app_gdemoiRelease") // the name the view bindings call
        internal fun onItemClicked() {
            // A file without a download URL ignores taps.
            downloadUrl?.let {
                openUrl(it)
            }
        }

        @OnClick(R.id.deleteButton)
        @JvmName("onDeleteClicked\$app_gdemoiRelease") // the name the view bindings call
        internal fun onDeleteClicked() {
            confirmDeleteFile(fileId)
            // The adapter refresh is requested as soon as confirmDeleteFile returns.
            adapter.refresh()
        }

        fun bind(file: FileInfo) {
            fileId = file.id
            downloadUrl = file.downloadUrl
            fileName.text = file.name
            fileInfo.text = formatFileSize(file.size.toInt())
            thumbnail.setImageResource(R.drawable.file_placeholder)
            // Uploaded files always show the success label in upper case and in green, regardless
            // of any other state.
            fileStatus.text = context.getString(R.string.formUploadStatusSuccess).uppercase()
            fileStatus.setTextColor(
                ContextColors.getColor(
                    context,
                    R.color.icon_task_green
                )
            )
            // INVISIBLE keeps the button's space, so row layout does not shift when deleting is
            // not allowed.
            deleteButton.visibility = if (task.status.isFormSubmissionAllowed) View.VISIBLE else View.INVISIBLE
        }
    }

    /**
     * Row holder for an upload still in progress or ended without success, showing the state's
     * label and colour and a retry button for errors.
     */
    inner class UploadFileViewHolder(view: View) {
        private var uploadId: String? = null
        private var fileId: Long = 0
        private var fileUri: String? = null

        @BindView(R.id.fileName)
        lateinit var fileName: TextView

        @BindView(R.id.fileInfo)
        lateinit var fileInfo: TextView
        @BindView(R.id.thumbnail)
        lateinit var thumbnail: ImageView
        @BindView(R.id.fileStatus)
        lateinit var fileStatus: TextView
        @BindView(R.id.repeatButton)
        lateinit var repeatButton: ImageView
        @BindView(R.id.deleteButton)
        lateinit var deleteButton: View

        init {
            ButterKnife.bind(this, view)
        }

        @OnClick(R.id.list_item)
        @JvmName("onItemClicked\$app_gdemoiRelease") // the name the view bindings call
        internal fun onItemClicked() {
            fileUri?.let {
                openFile(it)
            }
        }

        @OnClick(R.id.deleteButton)
        @JvmName("onDeleteClicked\$app_gdemoiRelease") // the name the view bindings call
        internal fun onDeleteClicked() {
            // Without an upload id the delete is skipped, but the adapter refresh is still
            // requested.
            uploadId?.run { confirmDeleteUpload(this, fileId) }
            adapter.refresh()
        }

        @OnClick(R.id.repeatButton)
        @JvmName("onRepeatClicked\$app_gdemoiRelease") // the name the view bindings call
        internal fun onRepeatClicked() {
            // uploadId only gates the retry; restartUpload receives just fileId.
            uploadId?.run {
                restartUpload(fileId)
            }
        }

        fun bind(upload: com.elralix.android.tracker.task.entity.file.ExtendedUploadCredentials) {
            uploadId = upload.uploadId
            fileId = upload.fileId
            fileUri = upload.localFileData.fileUri

            fileName.text = upload.localFileData.fileName
            fileInfo.text = formatFileSize(upload.localFileData.size.toInt())
            // The upload state supplies both the label's string resource and, below, its colour
            // resource.
            fileStatus.text = context.getString(upload.state.stringId).uppercase()
            fileStatus.setTextColor(
                ContextColors.getColor(
                    context,
                    upload.state.colorId
                )
            )
            // Only ERROR shows retry, so uploads marked FAILURE, such as 4xx responses or
            // cancellations, cannot be restarted from the row.
            repeatButton.visibility = if (upload.state == UploadState.ERROR) View.VISIBLE else View.GONE
            deleteButton.visibility = if (task.status.isFormSubmissionAllowed) View.VISIBLE else View.INVISIBLE

            // The generic placeholder is set first and remains when there is no preview URI.
            thumbnail.setImageResource(R.drawable.file_placeholder)
            // This local shadows the fileUri property; it holds the preview URI, while the
            // property keeps the file URI used on click.
            val fileUri = upload.localFileData.previewUri
            if (!fileUri.isNullOrEmpty()) {
                // The load shows a placeholder drawable while loading, crops to fill the
                // thumbnail, cross-fades in, and reports to FormRegistry.registry as listener.
                val request = ImageLoader
                    .with(context)
                    .load<String>(fileUri)
                    .placeholder(ContextColors.getDrawable(context, R.drawable.file_image_placeholder))
                    .listener(FormRegistry.registry)
                    .centerCrop()
                    .crossFade()
                request.into(thumbnail)
            }
        }
    }
}
