/*
 * Per-app install result; Gson maps the JSON key appId onto packageName.
 */
package br.com.ralvalio.connectemm.model.roomModels

import com.google.gson.annotations.SerializedName

data class InstallationStatusModel(
        @SerializedName("appId")
        val packageName: String,
        val errorTypeEnum: Int
)
