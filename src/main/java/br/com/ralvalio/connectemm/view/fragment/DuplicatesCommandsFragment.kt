/*
 * Shows how often each command_uuid appears among the stored debug items. onViewCreated binds the
 * two counter views, then observes the repository's debug items. On every emission the items are
 * reduced to a uuid-to-count map ordered by descending count, which rebuilds the list adapter and
 * refreshes the totals. setupView must run first because updateCounters writes to the views it
 * binds.
 */
package br.com.ralvalio.connectemm.view.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import br.com.ralvalio.connectemm.R
import br.com.ralvalio.connectemm.model.roomModels.DebugItem
import br.com.ralvalio.connectemm.repository.EmmRepository
import br.com.ralvalio.connectemm.view.adapters.ParameterAdapter

class DuplicatesCommandsFragment(val title: String = "") : Fragment() {
    private lateinit var viewManager: RecyclerView.LayoutManager
    private lateinit var viewAdapter: RecyclerView.Adapter<*>
    private lateinit var recyclerView : RecyclerView

    private lateinit var commandTotal : TextView
    private lateinit var commandDuplicate : TextView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_command_debug, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        setupView(view)
        EmmRepository
            .getInstance(context)
            .getAllDebugItem()
            .observe(this.viewLifecycleOwner) {
                val logCountDuplicates = logCountDuplicates(it)
                setupRecyclerView(view, logCountDuplicates)
                updateCounters(logCountDuplicates)
            }
    }

    private fun updateCounters(
        logCountDuplicates: Map<String, Long?>?
    ) {
        val sizeTotal = logCountDuplicates?.size ?: 0
        // Counts the uuids seen more than once; for example {a=2, b=1} gives total 2 and
        // duplicates 1.
        val sizeDuplicates = logCountDuplicates?.filter { (it.value ?: 0L) > 1L }?.count() ?: 0

        commandTotal.text = "Total Comandos: $sizeTotal"
        commandDuplicate.text = "Comandos Duplicados: $sizeDuplicates"
    }

    private fun setupView(view: View?) {
        // Throws if view is null; after this line view is smart-cast to non-null for the next
        // lookup.
        commandTotal = view?.findViewById(R.id.commandTotal)!!
        commandDuplicate = view.findViewById(R.id.commandDuplicate)!!
    }

    private fun setupRecyclerView(view: View?, logCountDuplicates: Map<String, Long?>?) {
        viewManager = LinearLayoutManager(context)
        viewAdapter = ParameterAdapter(logCountDuplicates)

        recyclerView = view?.findViewById<RecyclerView>(R.id.rvItems)!!.apply {
            // A new adapter is set on every emission, so this guard keeps the divider from being
            // added again each time.
            if (itemDecorationCount == 0) addItemDecoration(DividerItemDecoration(context, LinearLayoutManager.VERTICAL))
            setHasFixedSize(true)
            layoutManager = viewManager
            adapter = viewAdapter
        }
    }

    private fun logCountDuplicates(filteredList : List<DebugItem>) =
        filteredList
            .filter { it.data["command_uuid"] != null }
            .map {
                // Items are kept only when the key is non-null, and the value must be a String or
                // the cast throws.
                it.data["command_uuid"] as String
            }
            .run {
                countByStreamToMap(this).sortMap()
            }

    private fun <T> countByStreamToMap(inputList: List<T>): Map<T, Long> {
        // Each distinct element maps to its occurrence count; ["a","b","a"] yields {a=2, b=1}.
        return inputList
            .groupingBy { it }
            .fold(0L) { acc, _ -> acc + 1L }
    }

    /**
     * Sorts entries by count descending; toMap keeps that insertion order, so the adapter gets the
     * highest counts first, and a null receiver yields null.
     */
    private fun Map<String, Long>?.sortMap() =
        this?.toList()
            ?.sortedByDescending { (_, value) -> value }
            ?.toMap()
}
