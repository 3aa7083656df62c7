/*
 * Shows the corporate store's app rows from a fixed list and lets install code push per-package
 * progress, installing and finished state into them. Progress and installing flags live in two
 * maps keyed by package name. Each setter updates a map and then notifies rows with an integer
 * payload, so onBindViewHolder takes the partial path and only touches the progress bar or button.
 * A full bind reads the same maps, so the state survives recycling and rebinds.
 */
package br.com.ralvalio.connectemm.view.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import br.com.ralvalio.connectemm.R
import br.com.ralvalio.connectemm.model.roomModels.AppModelPrivate

class AppAdapter(val apps: List<AppModelPrivate>) :
    ListAdapter<AppModelPrivate, AppLineHolder>(AppModelPrivateDiffCallback()) {

    /**
     * Last reported progress per package; packages with no entry bind as 0.
     */
    private var progresses = LinkedHashMap<String, Int>()
    /**
     * Installing flag per package; missing entries bind as false.
     */
    private var isInstalling = LinkedHashMap<String, Boolean>()

    companion object {
        private const val TAG = "#EMM AppAdapter"
        const val COMPLETE_PATH_CONNECT_EMM_GENERIC_PROVIDER_MY_APPS = "content://br.com.ralvalio.connectemm.GenericProvider/my_apps/"
        const val APPS_FOLDER = "apps"
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AppLineHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.corporate_store_app_item, parent, false)

        return AppLineHolder(view)
    }

    // Payloads: 1 = progress changed, 2 = installing state changed, 3 = installation finished
    private fun handlePayLoads(holder: AppLineHolder, packageName: String, payloads: MutableList<Any>) {
        for (payload in payloads) {
            when (payload) {
                1 -> holder.setProgress(progresses[packageName] ?: 0)
                2 -> holder.setIndeterminate(isInstalling[packageName] ?: false)
                3 -> holder.setButtonEnabled(true)
            }
        }
    }

    fun setProgress(packageName: String, value: Int) {
        progresses[packageName] = value
        // Every row is notified, not just the matching one; each row reads its own package from
        // the map, so rows for other packages just reapply their stored value.
        for (i in apps.indices)
            notifyItemChanged(i,1)
    }

    fun setInstalling(packageName: String, value: Boolean) {
        isInstalling[packageName] = value
        for (i in apps.indices)
                notifyItemChanged(i,2)
    }

    fun installFinished(packageName: String) {
        // Only the first row with this package name is refreshed, and the refresh only re-enables
        // its button.
        val index = apps.indexOfFirst { it.packageName == packageName }
        notifyItemChanged(index,3)
    }

    override fun onBindViewHolder(holder : AppLineHolder, position: Int) {
        val packageName = apps[position].packageName
        holder.bind(apps[position], progresses[packageName] ?: 0, isInstalling[packageName] ?: false)
    }

    override fun onBindViewHolder(holder: AppLineHolder, position: Int, payloads: MutableList<Any>) {
        val packageName = apps[position].packageName
        // An empty payload list means a full rebind, as after recycling or a plain
        // notifyItemChanged.
        if (payloads.isEmpty()) {
            holder.bind(apps[position], progresses[packageName] ?: 0, isInstalling[packageName] ?: false)
        } else
            handlePayLoads(holder, packageName, payloads)
    }

    override fun getItemCount(): Int {
        return apps.size
    }
}
