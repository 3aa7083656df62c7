/*
 * Shows the stored list of managed packages in an expandable list, with a live filter on package
 * name that ignores case. onCreate binds the views, attaches the search watcher, then loads the
 * list from shared preferences into feedbackWorkInfoList. Every text change rebuilds the list view
 * from that field. Each rebuild creates a new adapter over either the full list or a filtered
 * copy, so the field itself is never changed by filtering.
 */
package br.com.ralvalio.connectemm.view.activities

import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.ExpandableListAdapter
import android.widget.ExpandableListView
import android.widget.TextView
import androidx.annotation.RequiresApi
import br.com.ralvalio.connectemm.R
import br.com.ralvalio.connectemm.model.ManagedPackage
import br.com.ralvalio.connectemm.util.SharedPreferencesUtil
import br.com.ralvalio.connectemm.view.adapters.PackageMonitorLogExpandableListAdapter
import br.com.ralvalio.connectemm.view.base.BaseAppCompatActivity
import java.util.Locale

class PackageMonitorLogActivity : BaseAppCompatActivity() {
    private lateinit var tvJobInfoMessage: TextView
    private lateinit var tvJobInfoCount: TextView
    private lateinit var edSearch: TextView
    /**
     * Unfiltered source for every rebuild; updateList swaps in a new list instead of clearing it,
     * so the search watcher always reads the latest load.
     */
    var feedbackWorkInfoList = ArrayList<ManagedPackage>()

    private lateinit var expandableListAdapter: ExpandableListAdapter
    private lateinit var expandableListView: ExpandableListView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_installation_log)
        tvJobInfoMessage = findViewById<TextView>(R.id.tvDebugItemMessage)
        tvJobInfoCount = findViewById<TextView>(R.id.tvDebugItemCount)
        edSearch = findViewById<TextView>(R.id.edSearch)
        // edSearch must be assigned before setupInstallationLogs runs, since updateList reads its
        // text to decide whether to filter.
        setupSearch()
        setupInstallationLogs()
    }

    private fun setupInstallationLogs() {
        val installationLogs = SharedPreferencesUtil.getPackagesInstalled(this)
        // asReversed gives a reversed view, so the entry stored last is shown first.
        updateList(installationLogs.asReversed())
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private fun updateList(logs: List<ManagedPackage>) {
        feedbackWorkInfoList = ArrayList()
        feedbackWorkInfoList.addAll(logs)
        // Reapplies any text already in the search box, so a reload keeps the current filter.
        if (edSearch.text.toString().isEmpty()) {
            setupExpandableListView(feedbackWorkInfoList)
        } else {
            setupExpandableListView(feedbackWorkInfoList, edSearch.text.toString())
        }
        // The count uses all loaded entries, not how many pass the filter.
        tvJobInfoCount.text = getString(R.string.register_item_count_message, logs.size)
    }

    fun setupExpandableListView(jobInfoList: List<ManagedPackage>, filter: String) {
        val filteredList = ArrayList<ManagedPackage>()
        jobInfoList.forEach {
            // Case-insensitive substring match on the package name, using the default locale:
            // filter "Chrome" matches "com.android.chrome".
            if (it.packageName.lowercase(Locale.getDefault()).contains(filter.lowercase(Locale.getDefault()))) {
                filteredList.add(it)
            }
        }

        setupExpandableListView(filteredList)
    }

    fun setupExpandableListView(jobInfoList: List<ManagedPackage>) {
        expandableListView = findViewById<ExpandableListView>(R.id.expandableListView)
        // A new adapter is built on each call and replaces the previous one on the list view.
        expandableListAdapter = PackageMonitorLogExpandableListAdapter(this, jobInfoList)
        expandableListView.setAdapter(expandableListAdapter)
        expandableListView.setOnGroupExpandListener { groupPosition -> }
        expandableListView.setOnGroupCollapseListener { groupPosition -> }
        // Returning false leaves child clicks to the list's default handling.
        expandableListView.setOnChildClickListener { parent, v, groupPosition, childPosition, id -> false }
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private fun setupSearch() {
        edSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun afterTextChanged(s: Editable) {}

            // Empty text shows the full list and anything else filters it, the same rule
            // updateList applies.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (s.toString().isEmpty()) {
                    setupExpandableListView(feedbackWorkInfoList)
                } else {
                    setupExpandableListView(feedbackWorkInfoList, s.toString())
                }
            }
        })
    }
}
