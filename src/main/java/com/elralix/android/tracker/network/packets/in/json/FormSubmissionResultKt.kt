package com.elralix.android.tracker.network.packets.`in`.json

import android.content.Context
import android.os.Handler

const val VALIDATION_ERROR = 242
const val NOT_FOUND_CODE = 201
const val OPERATION_NOT_PERMITTED_CODE = 13
const val INVALID_TASK_STATE = 255

/**
 * Runs block inline when already on the main thread, so it may finish before this returns.
 * Otherwise it is queued on the main looper.
 */
fun Context.onUiThread(block: () -> Unit) {
    if (mainLooper.thread == Thread.currentThread()) {
        block()
        return
    }
    Handler(mainLooper).post { block() }
}
