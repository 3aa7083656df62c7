/*
 * Installs each stored private app that the repository reports as not installed, calling
 * InstallationManager.installApp for them one at a time. Packages named in packagesToFilter are
 * excluded first, and then only apps whose lastInstallationStatus is 0 are kept.
 */
package br.com.ralvalio.connectemm.manager.commands.implementation

import android.content.Context

import br.com.ralvalio.connectemm.manager.commands.CommandBase
import br.com.ralvalio.connectemm.manager.installation.InstallationManager
import br.com.ralvalio.connectemm.model.roomModels.AppModelPrivate
import br.com.ralvalio.connectemm.repository.EmmRepository

class CommandInstallation(private val packagesToFilter: List<String> = emptyList()) :
    CommandBase() {

    override fun internalRun(context: Context) {
        var appModelPrivateListFilter: MutableList<AppModelPrivate> =
            EmmRepository.getInstance(context).allAppModelPrivateByNotInstalled

        // With the default empty list, no package is excluded.
        if (packagesToFilter.isNotEmpty()) {
            appModelPrivateListFilter = appModelPrivateListFilter
                .filter { appModelPrivate -> packagesToFilter.contains(appModelPrivate.packageName) == false }
                .toMutableList()
        }
        // Entries with any other status value are skipped on this run.
        appModelPrivateListFilter = appModelPrivateListFilter
            .filter { appModelPrivate -> appModelPrivate.lastInstallationStatus == 0 }
            .toMutableList()

        // Installs are started in list order, and no result is checked here.
        appModelPrivateListFilter.forEach {
            InstallationManager.installApp(
                context,
                it
            )
        }
    }

    override fun runAfterFeedback(context: Context) {
        //Feedback not required
    }
}
