/*
 * Status strings from app_status; blocked is text, such as the default "off", not a boolean.
 */
package com.ixleno.boxmovie.utils

import com.google.gson.annotations.SerializedName

data class AppStatus(
    @SerializedName("blocked") val blocked: String,
    @SerializedName("new_package") val newPackage: String,
    @SerializedName("maintenance_message") val maintenanceMessage: String
)
