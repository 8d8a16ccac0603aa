/*
 * Name, version and package name read by Gson from the config's app_info object.
 */
package com.ixleno.boxmovie.utils

import com.google.gson.annotations.SerializedName

data class AppInfo(
    @SerializedName("app_name") val appName: String,
    @SerializedName("version") val version: String,
    @SerializedName("package_name") val packageName: String
)
