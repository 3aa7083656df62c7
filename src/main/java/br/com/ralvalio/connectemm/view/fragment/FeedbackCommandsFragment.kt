/*
 * Lists stored debug items that carry a command_uuid, split by whether feedback has been sent.
 * Each emission from the repository's observed debug items is filtered twice. Items without
 * feedbackSentAt come first in input order, followed by those with it, newest first. The joined
 * list feeds both a fresh adapter and the two counters. setupView binds the counter views before
 * observation starts, since updateCounters writes to them.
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
import br.com.ralvalio.connectemm.view.adapters.DebugItemAdapter

class FeedbackCommandsFragment(val title: String = "") : Fragment() {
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
                val logCountWithoutFeedback = logCountWithoutFeedback(it)
                val logCountWithFeedback = logCountWithFeedback(it)
                val logCountDuplicates = logCountWithoutFeedback + logCountWithFeedback
                setupRecyclerView(view, logCountDuplicates)
                updateCounters(logCountDuplicates)
            }
    }

    private fun updateCounters(
        logCountDuplicates: List<DebugItem>?
    ) {
        val sizeTotal = logCountDuplicates?.count() ?: 0
        // sizeTotal counts every item shown and sizeDuplicates those with feedback, so the first
        // label is the difference; 5 items with 2 sent give 3 without and 2 with.
        val sizeDuplicates = logCountDuplicates?.filter { it.feedbackSentAt != null }?.count() ?: 0

        commandTotal.text = "Comandos sem feedback: ${sizeTotal - sizeDuplicates}"
        commandDuplicate.text = "Comandos com feedback: $sizeDuplicates"
    }

    private fun setupView(view: View?) {
        // Throws if view is null; the next lookup relies on the smart cast this leaves.
        commandTotal = view?.findViewById(R.id.commandTotal)!!
        commandDuplicate = view.findViewById(R.id.commandDuplicate)!!
    }

    private fun setupRecyclerView(view: View?, logCountDuplicates: List<DebugItem>) {
        viewManager = LinearLayoutManager(context)
        viewAdapter = DebugItemAdapter(logCountDuplicates)

        recyclerView = view?.findViewById<RecyclerView>(R.id.rvItems)!!.apply {
            // The observer sets a new adapter on each emission, and this guard stops dividers from
            // piling up.
            if (itemDecorationCount == 0) addItemDecoration(DividerItemDecoration(context, LinearLayoutManager.VERTICAL))
            setHasFixedSize(true)
            layoutManager = viewManager
            adapter = viewAdapter
        }
    }

    /**
     * Sorting ascending by feedbackSentAt and then reversing puts the latest feedback first; items
     * with equal timestamps also end up in reverse input order.
     */
    private fun logCountWithFeedback(filteredList : List<DebugItem>) =
        filteredList
            .filter { it.data["command_uuid"] != null && it.feedbackSentAt != null }
            .sortedBy { it.feedbackSentAt }
            .reversed()

    private fun logCountWithoutFeedback(filteredList : List<DebugItem>) =
        filteredList
            .filter { it.data["command_uuid"] != null && it.feedbackSentAt == null }
}
