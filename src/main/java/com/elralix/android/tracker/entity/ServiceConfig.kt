/*
 * Holds a mutable service setting made of an enabled flag, a package list, a URL and a showAlways
 * flag.
 */
package com.elralix.android.tracker.entity

data class ServiceConfig(
        var enabled: Boolean,
        var packages: List<String>,
        var url: String,
        var showAlways: Boolean
) {
    override fun toString(): String {
        return "ServiceConfig(enabled=$enabled, packages=$packages, url='$url', showAlways=$showAlways)"
    }
}
