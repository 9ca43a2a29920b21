package com.elralix.android.tracker.task.entity.file

class UploadsHolder {

    /**
     * Starts empty rather than null and can be replaced as a whole.
     */
    var list: MutableList<ExtendedUploadCredentials> = mutableListOf()

    override fun toString(): String {
        return "UploadsHolder{" +
                "list=" + list +
                '}'
    }

}
