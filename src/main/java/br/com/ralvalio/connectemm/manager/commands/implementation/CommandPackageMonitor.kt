/*
 * Reports which managed apps are actually installed on the device. It gathers installed package
 * names from the PackageManager, joins the public packages from shared preferences with the
 * package names of private apps from the repository, and marks each managed entry as installed
 * when its name, with any "app:" prefix removed, is found. The full list is stored in shared
 * preferences, and only the installed names are sent to the backend.
 */
package br.com.ralvalio.connectemm.manager.commands.implementation

import android.content.Context
import android.util.Log

import br.com.ralvalio.connectemm.manager.commands.CommandBase
import br.com.ralvalio.connectemm.model.ManagedPackage
import br.com.ralvalio.connectemm.repository.EmmRepository
import br.com.ralvalio.connectemm.util.ConnectEMMUtil
import br.com.ralvalio.connectemm.util.SharedPreferencesUtil

class CommandPackageMonitor : CommandBase() {

    private val TAG = "#EMM CmdPckgMtr"

    override fun internalRun(context: Context) {
        // Flag 0 asks for basic package info; only the package names are used.
        val listAllInstalledPackages = context.packageManager.getInstalledPackages(0)
        val managedApps = mutableListOf<String>()
        val managedPackagesList = arrayListOf<ManagedPackage>()

        val packageNamesList = arrayListOf<String>()
        listAllInstalledPackages.forEach {
            packageNamesList.add(it.packageName)
        }

        val allInternalInstalledPackagesName = packageNamesList

        //private and public apps
        val publicAppsInstalled = SharedPreferencesUtil.getPublicPackages(context)
        val privateAppsInstalled = EmmRepository.getInstance(context).allAppModelPrivateNotLive
        val allPrivateAppsPackageNames = mutableListOf<String>()
        privateAppsInstalled.forEach { allPrivateAppsPackageNames.add(it.packageName) }

        // Duplicates between the public and private lists are not removed, so a package may appear
        // twice.
        managedApps.addAll(publicAppsInstalled)
        managedApps.addAll(allPrivateAppsPackageNames)

        Log.i(TAG, "managedApps size: ${managedApps.size}")
        managedApps.forEach {
            val managedPackage = ManagedPackage(it, false)

            // The prefix is stripped only for the lookup, so an entry "app:com.x" matches an
            // installed "com.x" while the stored entry keeps its original text.
            val packageName = it.replace("app:", "")

            if (allInternalInstalledPackagesName.contains(packageName))
                managedPackage.isInstalled = true

            managedPackagesList.add(managedPackage)
        }

        SharedPreferencesUtil.setPackagesInstalled(context, managedPackagesList)
        sendRequests(context, managedPackagesList)
    }

    private fun sendRequests(context: Context, packagesToSend: ArrayList<ManagedPackage>) {
        // The names sent keep any "app:" prefix, because it was removed only for matching.
        val packagesInstalled = packagesToSend
            .filter { it.isInstalled }
            .map { it.packageName }
        ConnectEMMUtil.sendToBackendAboutNewPackageAdd(context, packagesInstalled)
    }

    override fun runAfterFeedback(context: Context) {
        //Feedback not required
    }
}
