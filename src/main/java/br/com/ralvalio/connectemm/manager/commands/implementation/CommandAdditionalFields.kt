/*
 * Stores the additional form fields sent in a command and notifies the user, unless the device is
 * running in kiosk mode. The "fields" value is a JSON array of objects with field_key and
 * field_label; each becomes an AdditionalFieldModelDTO, and any whose label contains "Empty" is
 * dropped. The remaining fields are saved through SharedPreferencesUtil only when at least one is
 * left, and a notification carrying the command's message, or an empty string, follows whenever
 * the array text was non-empty.
 */
package br.com.ralvalio.connectemm.manager.commands.implementation

import android.content.Context
import android.util.Log

import br.com.ralvalio.connectemm.manager.commands.CommandBase
import br.com.ralvalio.connectemm.model.AdditionalFieldModelDTO
import br.com.ralvalio.connectemm.util.NotificationUtil
import br.com.ralvalio.connectemm.util.SharedPreferencesUtil

import org.json.JSONArray

class CommandAdditionalFields : CommandBase() {

    override fun internalRun(context: Context) {
        if (SharedPreferencesUtil.isRunnningKioskMode(context)) return

        val message = data[KEY_MESSAGE]
        data[FIELDS]?.let { dataArray ->
            if (dataArray.isEmpty()) return@let

            val fieldModelList = mutableListOf<AdditionalFieldModelDTO>()

            // Malformed JSON, or an object lacking either key, throws JSONException out of
            // internalRun.
            val jsonArray = JSONArray(dataArray)

            for (i in 0 until jsonArray.length()) {
                val jsonObj = jsonArray.getJSONObject(i)

                val key = jsonObj.getString(FIELD_KEY)
                val label = jsonObj.getString(FIELD_LABEL)
                val fieldModel = AdditionalFieldModelDTO(key, label)

                if (!fieldModel.label.contains("Empty")) {
                    Log.i(
                        "tefbfh",
                        "IF > * < key -> ${fieldModel.key} *_* label -> ${fieldModel.label} *_* value -> ${fieldModel.value} *_*"
                    )
                    fieldModelList.add(fieldModel)
                }
            }

            if (fieldModelList.isNotEmpty()) SharedPreferencesUtil.setAdditionalFields(
                context,
                fieldModelList
            )
            // This runs even when every label was filtered out, so nothing is saved yet the user
            // is still notified.
            NotificationUtil.createNotificationNewAdditionalFields(context, message ?: "")
        }
    }

    override fun runAfterFeedback(context: Context) {
        //Feedback not required
    }

    companion object {
        private const val KEY_MESSAGE = "message"
        const val FIELDS = "fields"
        private const val FIELD_KEY = "field_key"
        private const val FIELD_LABEL = "field_label"

        const val REQUEST_CODE_USER_NEW_ADDITIONAL_FIELD = 300
        const val KEY_INTENT_USER_NEW_ADDITIONAL_FIELDS = "keyEditAdditionalData"
    }
}
