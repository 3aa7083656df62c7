/*
 * Counts the debug items that carry a command_uuid entry by command title, and shows each title's
 * count in a list along with the number of distinct titles. Once the view exists, the counter
 * views are bound. The fragment then observes the repository's debug items for the view's
 * lifecycle. Each emission recounts, builds a fresh layout manager and adapter, and rewrites the
 * total.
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
import java.util.function.Function
import java.util.stream.Collectors

class QtdCommandsFragment(val title: String = "") : Fragment() {
    private lateinit var commandTotal: TextView
    private lateinit var commandDuplicate: TextView
    private lateinit var viewAdapter: RecyclerView.Adapter<*>
    private lateinit var viewManager: RecyclerView.LayoutManager
    private lateinit var recyclerView: RecyclerView

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_command_debug, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        setupView(view)
        // Runs again on every emission, so the list and the total always reflect the latest debug
        // items.
        EmmRepository.getInstance(context).getAllDebugItem().observe(viewLifecycleOwner) {
            val result = logCountCommandType(it)
            setupRecyclerView(view, result)
            updateCounters(result)
        }
    }

    private fun updateCounters(logCountDuplicates: Map<String, Long>?) {
        // A null map shows 0 rather than failing.
        commandTotal.text = "Total tipos de comandos: ${logCountDuplicates?.size ?: 0}"
    }

    private fun setupView(view: View) {
        commandTotal = view.findViewById(R.id.commandTotal)
        commandDuplicate = view.findViewById(R.id.commandDuplicate)
    }

    private fun setupRecyclerView(view: View, map: Map<String, Long>?) {
        viewManager = LinearLayoutManager(context)
        viewAdapter = ParameterAdapter(map)
        recyclerView = view.findViewById<RecyclerView>(R.id.rvItems).apply {
            // The same RecyclerView is set up again on each emission, and this check stops
            // dividers from stacking up.
            if (itemDecorationCount == 0) addItemDecoration(DividerItemDecoration(context, LinearLayoutManager.VERTICAL))
            setHasFixedSize(true)

            layoutManager = viewManager
            adapter = viewAdapter
        }
    }

    private fun logCountCommandType(filteredList: List<DebugItem>): Map<String, Long>? {
        return filteredList.filter {
            val value: Any? = it.data["command_uuid"]
            // Items with no command_uuid key, or with a null value under it, are left out of the
            // count.
            value !== null
        }.map {
            it.commandTitle
        }.countByStreamToMap().sortMap()
    }

    /**
     * Each title starts at 1 and repeats are summed by the merge function, so ["A","B","A"] gives
     * {A=2, B=1}.
     */
    private fun <T> List<T>.countByStreamToMap(): Map<T, Long> =
        this.stream().collect(Collectors.toMap<T, T, Long>(Function.identity(), { 1L }, { l, l1 -> l + l1 }))

    /**
     * Sorts by count, highest first. Kotlin's toMap keeps that order, and ties keep the order of
     * the counting map.
     */
    private fun Map<String, Long>?.sortMap(): Map<String, Long>? = this?.toList()?.sortedByDescending {
        it.second
    }?.toMap()
}
