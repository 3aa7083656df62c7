/*
 * Runs a hide command at once through a fresh CommandHide. Its data map carries "hidden" as the
 * string "true" or "false", together with the HIDE command name.
 */
package br.com.ralvalio.connectemm.util

import android.content.Context
import br.com.ralvalio.connectemm.manager.commands.CommandEnum
import br.com.ralvalio.connectemm.manager.commands.implementation.CommandHide

object HideUtil {

    fun hiddenPackages(context: Context) {
        executeHideCommand(context, "true")
    }

    fun unHiddenPackages(context: Context) {
        executeHideCommand(context, "false")
    }

    private fun executeHideCommand(
        context: Context,
        s: String
    ) {
        // The data map is filled in before run is called, so run sees these values.
        CommandHide().apply {
            data = hashMapOf(
                "hidden" to s,
                "command" to CommandEnum.HIDE.name
            )
            run(context)
        }
    }
}
