/*
 * Shows a searchable expandable list of debug items, keeping only those whose "command" data entry
 * names one of five external-app commands. onCreate binds the views and attaches the search
 * watcher before it starts observing the repository's debug-item LiveData. Each emission rebuilds
 * feedbackWorkInfoList and reapplies the current search text. The observer and the search watcher
 * both end in setupExpandableListView, which builds a fresh adapter on every call.
 */
package br.com.ralvalio.connectemm.view.activities

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.ExpandableListAdapter
import android.widget.ExpandableListView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import br.com.ralvalio.connectemm.R
import br.com.ralvalio.connectemm.model.roomModels.DebugItem
import br.com.ralvalio.connectemm.repository.EmmRepository
import br.com.ralvalio.connectemm.view.adapters.InstallCommandExpandableListAdapter
import java.util.Locale

class InstallCommandsListActivity : AppCompatActivity() {

    private lateinit var tvJobInfoMessage: TextView
    private lateinit var tvJobInfoCount: TextView
    private lateinit var edSearch: TextView
    /**
     * Holds the latest command-filtered items. A new list replaces it on every repository
     * emission, and the search watcher reads it, so typing always filters the most recent data.
     */
    var feedbackWorkInfoList: ArrayList<DebugItem> = arrayListOf()

    private lateinit var expandableListAdapter: ExpandableListAdapter
    private lateinit var expandableListView: ExpandableListView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_install_commands_list)

        tvJobInfoMessage = findViewById(R.id.tvDebugItemMessage)
        tvJobInfoCount= findViewById(R.id.tvDebugItemCount)
        edSearch = findViewById(R.id.edSearch)

        setupSearch()

        setupInstallationLogs()
    }

    private fun setupInstallationLogs() {
        // Tied to this activity's lifecycle, so the current list and each later change arrive
        // while the activity is active, and the observer is dropped when it is destroyed.
        EmmRepository.getInstance(applicationContext).allDebugItem.observe(this) {
            updateList(it)
        }
    }

    private fun updateList(logs: List<DebugItem>) {

        feedbackWorkInfoList = arrayListOf()

        // Keeps an item only when its "command" entry exactly equals one of the five strings. An
        // item with no "command" key yields null and is dropped.
        var installCommandsList = logs.filter { item ->
            (item.data["command"] == "INSTALL_EXTERNAL_APP"
                    || item.data["command"] == "REMOVE_EXTERNAL_APP"
                    || item.data["command"] == "SYNC_CATALOG_EXTERNAL_APP"
                    || item.data["command"] == "UNINSTALL_EXTERNAL_APP"
                    || item.data["command"] == "UPDATE_EXTERNAL_APP")
        }

        feedbackWorkInfoList.addAll(installCommandsList)

        // Reapplies whatever is in the search box, so a data refresh keeps an active filter
        // instead of showing everything.
        if (edSearch.text.toString().isEmpty()) {
            setupExpandableListView(feedbackWorkInfoList)
        } else {
            setupExpandableListView(feedbackWorkInfoList, edSearch.text.toString())
        }

        // The count is taken before search filtering, so it does not change as the user types.
        tvJobInfoCount.text = getString(R.string.register_item_count_message, feedbackWorkInfoList.size)
    }

    /**
     * Lowercases both sides with the default locale and matches by substring; for example, filter
     * "Chat" keeps appTitle "Team chat app". Items with no appTitle never match.
     */
    fun setupExpandableListView(jobInfoList: List<DebugItem>, filter: String) {
        val filteredAmp = jobInfoList.filter { ampAux ->
            val appTitle = ampAux.data["appTitle"]
            if (appTitle != null) {
                appTitle.toLowerCase(Locale.getDefault())
                    .contains(filter.toLowerCase(Locale.getDefault()))
            } else {
                false
            }
        }
        setupExpandableListView(filteredAmp)
    }

    /**
     * Looks up the view and creates a new adapter on each call, replacing whatever list was shown
     * before.
     */
    fun setupExpandableListView(jobInfoList: List<DebugItem>) {

        expandableListView = findViewById<ExpandableListView>(R.id.expandableListView)
        expandableListAdapter = InstallCommandExpandableListAdapter(this, jobInfoList)
        expandableListView.setAdapter(expandableListAdapter)
        expandableListView.setOnGroupExpandListener { groupPosition -> }
        expandableListView.setOnGroupCollapseListener { groupPosition -> }
        // Returning false reports the child click as not handled.
        expandableListView.setOnChildClickListener { _, _, _, _, _ ->
            //When clicked on child item
            false
        }
    }

    private fun setupSearch() {
        edSearch.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {}

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            // An empty box restores the full list; any other text filters it. The counter is left
            // unchanged either way.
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
