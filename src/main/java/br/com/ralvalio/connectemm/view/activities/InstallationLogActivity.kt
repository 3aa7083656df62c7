/*
 * Shows a searchable expandable list of every private app model from the repository, filtered by
 * package name. onCreate binds the views and attaches the search watcher, then observes the
 * repository's LiveData. Each emission copies the list into feedbackWorkInfoList and reapplies the
 * current search text. Both paths end in setupExpandableListView, which installs a new adapter
 * each time.
 */
package br.com.ralvalio.connectemm.view.activities

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.ExpandableListAdapter
import android.widget.ExpandableListView
import android.widget.TextView
import br.com.ralvalio.connectemm.R
import br.com.ralvalio.connectemm.model.roomModels.AppModelPrivate
import br.com.ralvalio.connectemm.repository.EmmRepository
import br.com.ralvalio.connectemm.view.adapters.InstallationLogExpandableListAdapter
import br.com.ralvalio.connectemm.view.base.BaseAppCompatActivity
import java.util.Locale

class InstallationLogActivity : BaseAppCompatActivity() {

    private lateinit var tvJobInfoMessage: TextView
    private lateinit var tvJobInfoCount: TextView
    private lateinit var edSearch: TextView
    /**
     * Replaced with a fresh copy on each emission. The search watcher filters this copy, so
     * results track the latest data.
     */
    var feedbackWorkInfoList: ArrayList<AppModelPrivate> = arrayListOf()

    private lateinit var expandableListAdapter: ExpandableListAdapter
    private lateinit var expandableListView: ExpandableListView


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_installation_log)

        tvJobInfoMessage = findViewById(R.id.tvDebugItemMessage)
        tvJobInfoCount= findViewById(R.id.tvDebugItemCount)
        edSearch = findViewById(R.id.edSearch)

        setupSearch()

        setupInstallationLogs()
    }

    private fun setupInstallationLogs() {
        // Observed with this activity as lifecycle owner, so updates arrive only while it is
        // active and stop once it is destroyed.
        EmmRepository.getInstance(applicationContext).allAppModelPrivate.observe(this) {
            updateList(it)
        }
    }

    private fun updateList(logs: List<AppModelPrivate>) {

        feedbackWorkInfoList = arrayListOf()
        feedbackWorkInfoList.addAll(logs)

        // Keeps an active search applied when new data arrives, instead of resetting to the full
        // list.
        if (edSearch.text.toString().isEmpty()) {
            setupExpandableListView(feedbackWorkInfoList)
        } else {
            setupExpandableListView(feedbackWorkInfoList, edSearch.text.toString())
        }

        // Counts every received item, not the search-filtered subset.
        tvJobInfoCount.text = getString(R.string.register_item_count_message, logs.size)
    }

    /**
     * Lowercases packageName and the filter with the default locale and matches by substring; for
     * example, filter "Mail" keeps package "org.example.mailclient".
     */
    fun setupExpandableListView(jobInfoList: List<AppModelPrivate>, filter: String) {
        val filteredAmp = jobInfoList.filter { ampAux ->
            ampAux.packageName.toLowerCase(Locale.getDefault())
                .contains(filter.toLowerCase(Locale.getDefault()))
        }
        setupExpandableListView(filteredAmp)
    }

    /**
     * Looks up the view and builds a new adapter per call, discarding the previously shown list.
     */
    fun setupExpandableListView(jobInfoList: List<AppModelPrivate>) {

        expandableListView = findViewById<ExpandableListView>(R.id.expandableListView)
        expandableListAdapter = InstallationLogExpandableListAdapter(this, jobInfoList)
        expandableListView.setAdapter(expandableListAdapter)
        expandableListView.setOnGroupExpandListener { groupPosition -> }
        expandableListView.setOnGroupCollapseListener { groupPosition -> }
        // Returning false leaves the child click unhandled.
        expandableListView.setOnChildClickListener { _, _, _, _, _ ->
            //When clicked on child item
            false
        }
    }

    private fun setupSearch() {
        edSearch.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {}

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            // Runs on every edit: empty text shows all items, and anything else goes through the
            // package-name filter. The counter is not touched.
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
