/*
 * Handles the server's reply to a form submission. When execute sees a nonzero code, it maps the
 * code to a string resource and shows that message as a long toast on the main thread through
 * onUiThread. Unless the code is OPERATION_NOT_PERMITTED_CODE, it then asks the service for a full
 * task sync. Every result, a zero code included, is logged as an error at the end.
 */
package com.elralix.android.tracker.network.packets.`in`.json

import android.content.Context
import android.os.Handler
import android.widget.Toast
import app.core.Logger
import app.core.TrackerConnection
import com.elralix.android.tracker.R
import com.elralix.android.tracker.TrackingService
import com.elralix.android.tracker.network.packets.IncomingPacket

const val VALIDATION_ERROR = 242
const val NOT_FOUND_CODE = 201
const val OPERATION_NOT_PERMITTED_CODE = 13
const val INVALID_TASK_STATE = 255

/**
 * Runs block at once when the caller is already on the main looper's thread; otherwise posts it to
 * that looper, so it runs later and this call returns first.
 */
fun Context.onUiThread(block: () -> Unit) {
    if (mainLooper.thread == Thread.currentThread()) {
        block()
        return
    }
    Handler(mainLooper).post { block() }
}

data class FormSubmissionResult(val taskId: Int, val formId: Int, val code: Int,
                                val fieldErrors: List<FieldError>?) : IncomingPacket {

    override fun execute(dataSender: TrackerConnection) {
        if (code != 0) {
            // Codes without a mapping fall back to the generic message, and the code is passed as
            // a format argument to getString in every case.
            val resId: Int = when (code) {
                VALIDATION_ERROR -> R.string.formSubmissionErrorInvalidValues
                NOT_FOUND_CODE -> R.string.taskNotFoundMessage
                OPERATION_NOT_PERMITTED_CODE -> R.string.formSubmissionErrorForbidden
                INVALID_TASK_STATE -> R.string.formSubmissionErrorTaskStatus
                else -> R.string.formSubmissionErrorGeneric
            }
            // With no service attached, no toast is shown and no sync runs, but the result is
            // still logged.
            dataSender.getService()?.let { service ->
                service.onUiThread {
                    Toast.makeText(dataSender.getService(),
                            service.getString(resId, code), Toast.LENGTH_LONG).show()
                }
                // The sync runs on the calling thread, not inside the posted block, so it can
                // start before the toast appears.
                if (code != OPERATION_NOT_PERMITTED_CODE) service.performFullTaskSync()
            }
        }

        Logger.error("$this")
    }
}
