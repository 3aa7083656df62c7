/*
 * Binds one corporate store app row and starts installs from its button. bind fills the name,
 * version, icon and button label, disables the button for packages that are currently hidden,
 * shows the last installation error and sets the click action. The adapter later calls
 * setProgress, setIndeterminate and setButtonEnabled to update the row in place. A click on an
 * installed app opens it through the hosting activity. Otherwise the click hands the context,
 * model and this holder to InstallationManager on the install executor.
 */
package br.com.ralvalio.connectemm.view.adapters

import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import br.com.ralvalio.connectemm.R
import br.com.ralvalio.connectemm.manager.installation.InstallationManager
import br.com.ralvalio.connectemm.model.roomModels.AppModelPrivate
import br.com.ralvalio.connectemm.model.roomModels.AppModelPrivate.AppState
import br.com.ralvalio.connectemm.util.AppExecutors
import br.com.ralvalio.connectemm.util.SharedPreferencesUtil
import br.com.ralvalio.connectemm.view.activities.CorporateStoreActivity
import com.squareup.picasso.Picasso

class AppLineHolder(itemView : View) : androidx.recyclerview.widget.RecyclerView.ViewHolder(itemView) {
    var nameApp: TextView = itemView.findViewById(R.id.text_view_app_name)
    var versionApp: TextView = itemView.findViewById(R.id.text_view_app_version)
    var errorText: TextView = itemView.findViewById(R.id.text_view_error)
    var iconApp: ImageView = itemView.findViewById(R.id.app_icon)
    var buttonInstall: Button = itemView.findViewById(R.id.button_install)
    var progressBar: ProgressBar = itemView.findViewById(R.id.progress_bar)

    /**
     * Set by bind; reading it before the first bind throws UninitializedPropertyAccessException.
     */
    lateinit var appModelPrivate: AppModelPrivate
    /**
     * Blocks a second install from repeated clicks; the first non-installed click sets it to true.
     */
    var downloadingFile = false

    companion object {
        const val TAG = "#EMM AppLine"
    }

    fun bind(appModelPrivate: AppModelPrivate, progress : Int, isInstalling : Boolean) {
        val context = itemView.context
        // Packages hidden by the time fence; when a password is pending, the packages marked to be
        // hidden are added too, and any package in that union gets a disabled button.
        val listApps1 = SharedPreferencesUtil.getPackagesHiddenAtMomentBecauseTimeFence(context).toHashSet()
        val listApps = HashSet(listApps1)
        if (SharedPreferencesUtil.hasPasswordPending(itemView.context))  {
            val packagesWasHidden = SharedPreferencesUtil.getPackagesApplyHidden(itemView.context).toHashSet()
            listApps.addAll(packagesWasHidden)
        }

        this.appModelPrivate = appModelPrivate
        progressBar.progress = progress
        progressBar.isIndeterminate = isInstalling
        // Visibility follows progress only: a progress of 0 hides the bar even when isInstalling
        // makes it indeterminate.
        progressBar.visibility = if (progress > 0) View.VISIBLE else View.INVISIBLE

        nameApp.text = appModelPrivate.appTitle
        versionApp.text = context.getString(R.string.lbl_version, appModelPrivate.version)
        Picasso.get().load(appModelPrivate.urlLogo).error(R.mipmap.ic_launcher).into(iconApp)
        // Visibility, enabled state and text are reset on each bind because the view can be reused
        // for another app.
        buttonInstall.visibility = View.VISIBLE
        buttonInstall.isEnabled = true
        buttonInstall.setText(appModelPrivate.labelButton)
        if (listApps.contains(appModelPrivate.packageName)) {
            buttonInstall.text = context.resources.getText(R.string.disabled)
            buttonInstall.isEnabled = false
        }

        // Any status other than exactly 0, null included, shows the error text.
        if (appModelPrivate.lastInstallationStatus == null || appModelPrivate.lastInstallationStatus != 0) {
            errorText.visibility = View.VISIBLE
            errorText.text = appModelPrivate.getInstallationErrorMessage(context)
        } else
            errorText.visibility = View.GONE

        buttonInstall.setOnClickListener {
            Log.i(TAG, "onClick: ${appModelPrivate.packageName}")
            if (appModelPrivate.state == AppState.INSTALADO) {
                if (context is CorporateStoreActivity) {
                    context.openApp(appModelPrivate.packageName)
                }
            } else {
                // Repeated clicks while this flag is set are ignored.
                if (downloadingFile)
                    return@setOnClickListener
                setIndeterminate(true)
                downloadingFile = true

                AppExecutors.getInstance().install().execute {
                    InstallationManager.installApp(context, appModelPrivate, this)
                }
            }
        }
    }


    /**
     * Incoming progress switches the bar back to determinate; for example, 0 hides it and 45 shows
     * it at 45.
     */
    fun setProgress(value: Int) {
        progressBar.progress = value
        progressBar.visibility = if (value > 0) View.VISIBLE else View.INVISIBLE
        progressBar.isIndeterminate = false
    }

    /**
     * Also drives visibility: true shows the bar and false hides it, whatever progress is stored.
     */
    fun setIndeterminate(value: Boolean) {
        progressBar.isIndeterminate = value
        progressBar.visibility = if (value) View.VISIBLE else View.INVISIBLE
    }

    fun setButtonEnabled(enable: Boolean) {
        buttonInstall.isEnabled = enable
    }
}
