/*
 * Replaces the stored public package list with the command's "packages" value split on ", "; a
 * missing value passes null to setPublicPackages.
 */
package br.com.ralvalio.connectemm.manager.commands.implementation

import android.content.Context

import br.com.ralvalio.connectemm.manager.commands.CommandBase
import br.com.ralvalio.connectemm.util.SharedPreferencesUtil

class CommandSyncCatalogPublicApp : CommandBase() {

    override fun internalRun(context: Context) {
        val publicAppsString = data["packages"]
        // Splitting needs exactly a comma and a space, so "a,b" stays one entry.
        val publicPackages = publicAppsString?.split(", ")
        SharedPreferencesUtil.setPublicPackages(context, publicPackages)
    }

    override fun runAfterFeedback(context: Context) {
        //Feedback not required
    }
}
