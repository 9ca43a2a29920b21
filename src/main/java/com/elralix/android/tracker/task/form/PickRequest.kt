/*
 * Carries a file pick's target field, task id and keepName flag, defaulting to true.
 */
package com.elralix.android.tracker.task.form

import android.support.annotation.Keep

import com.elralix.android.tracker.task.entity.form.file.AbstractFileField

@Keep
class PickRequest(@Keep var field : AbstractFileField<*>, @Keep var taskId : Int, @Keep var keepName : Boolean = true)
