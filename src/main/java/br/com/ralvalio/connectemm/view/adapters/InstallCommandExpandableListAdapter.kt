/*
 * Drives an expandable list in which each DebugItem is one group with exactly one child. The group
 * row shows a title derived from the item's data map, the command value, a finish date, a
 * created_at date and a feedback date. It also shows optional exception and "By Sync" labels. The
 * child row holds a nested RecyclerView that lists the same data map through ParameterAdapter.
 * Both row kinds reuse convertView when one is given, so every field is set or reset on each bind.
 */
package br.com.ralvalio.connectemm.view.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter
import android.widget.TextView

import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import br.com.ralvalio.connectemm.R
import br.com.ralvalio.connectemm.model.roomModels.DebugItem

import java.time.LocalDateTime
import java.time.format.DateTimeFormatter

class InstallCommandExpandableListAdapter(
    private val context: Context,
    private val mDataset: List<DebugItem>
) :
    BaseExpandableListAdapter() {

    /**
     * expandedListPosition is ignored because each group has a single child. The child is the
     * group's own DebugItem.
     */
    override fun getChild(listPosition: Int, expandedListPosition: Int): DebugItem =
        this.mDataset[listPosition]

    /**
     * With one child per group this id is always 0. hasStableIds returns false, so the list does
     * not rely on it.
     */
    override fun getChildId(listPosition: Int, expandedListPosition: Int): Long =
        expandedListPosition.toLong()

    override fun getChildView(
        listPosition: Int,
        expandedListPosition: Int,
        isLastChild: Boolean,
        convertView: View?,
        parent: ViewGroup
    ): View {
        val listItem = this.getChild(listPosition, expandedListPosition)
        var convertViewParam = convertView

        if (convertViewParam == null) {
            val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            // Inflating with a null root means the layout's own root layout_ attributes are not
            // applied.
            convertViewParam = inflater.inflate(R.layout.item_content_debug, null)
        }

        val recyclerView = convertViewParam?.findViewById(R.id.rvParameters) as RecyclerView?
        recyclerView?.let {
            // Each bind gives a recycled RecyclerView a new layout manager and a new
            // ParameterAdapter for this item's map.
            setupRecyclerView(it, listItem.data)
        }

        return convertViewParam!!
    }

    override fun getChildrenCount(listPosition: Int): Int = 1

    override fun getGroup(listPosition: Int): DebugItem = this.mDataset[listPosition]

    override fun getGroupCount(): Int = this.mDataset.size

    override fun getGroupId(listPosition: Int): Long = listPosition.toLong()

    override fun getGroupView(
        listPosition: Int,
        isExpanded: Boolean,
        convertView: View?,
        parent: ViewGroup
    ): View {
        val listTitle = this.getGroup(listPosition)
        var convertViewParam = convertView

        if (convertViewParam == null) {
            val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            convertViewParam = inflater.inflate(R.layout.item_title_debug, null)
        }

        val commandText = getTitleByCommand(listTitle.data)
        // tvCommandUUID receives the raw "command" value, while tvCommand receives the derived
        // title.
        val commandType = listTitle.data["command"]
        val commandDate = listTitle.data["created_at"]
        val finishedDate = listTitle.date
        val feedbackSentAt = listTitle.feedbackSentAt
        val exception = listTitle.exception

        val tvCommand = convertViewParam?.findViewById(R.id.tvCommand) as TextView?
        val tvDateTime = convertViewParam?.findViewById(R.id.tvDateTime) as TextView?
        val tvCreatedAt = convertViewParam?.findViewById(R.id.tvCreatedAt) as TextView?
        val tvFeedbackSentAt = convertViewParam?.findViewById(R.id.tvFeedbackSentAt) as TextView?
        val tvType = convertViewParam?.findViewById(R.id.tvType) as TextView?
        val tvException = convertViewParam?.findViewById(R.id.tvException) as TextView?

        val tvCommandUUID = convertViewParam?.findViewById(R.id.tvCommandUUID) as TextView?
        tvCommand?.text = commandText
        tvCommandUUID?.text = commandType

        // Hidden at the start of each bind so a recycled view does not keep the labels from an
        // earlier group. They are shown again below only when their condition holds.
        tvType?.visibility = View.GONE
        tvException?.visibility = View.GONE

        val formatter = DateTimeFormatter.ofPattern("dd/MM/yyyy 'ás' HH:mm:ss")
        tvDateTime?.text = String.format(finishedDate, formatter)

        // created_at is parsed as ISO date-time. An unparseable value throws
        // DateTimeParseException. An absent or empty value clears tvCreatedAt.
        if (commandDate != null && commandDate.isNotEmpty()) {
            val instant = DateTimeFormatter.ISO_DATE_TIME
            val dateTime = LocalDateTime.parse(commandDate, instant)
            tvCreatedAt?.text = dateTime.format(formatter)
        } else {
            // Cleared so a reused view does not keep an earlier group's date.
            tvCreatedAt?.text = ""
        }

        if (feedbackSentAt != null) {
            tvFeedbackSentAt?.text = String.format(feedbackSentAt, formatter)
        } else {
            tvFeedbackSentAt?.text = ""
        }

        if (exception != null && exception.isNotEmpty()) {
            // With an exception present, a layout that lacks tvException fails here with a
            // NullPointerException.
            tvException!!.visibility = View.VISIBLE
            tvException.text = exception
        }

        if (listTitle.getIsBySync()) {
            // With getIsBySync true, a layout that lacks tvType fails here with a
            // NullPointerException.
            tvType!!.visibility = View.VISIBLE
            tvType.text = "By Sync"
        }

        return convertViewParam!!
    }

    /**
     * A map with no "command" key gives an empty title. Install and update commands take appTitle,
     * sync, uninstall and remove commands take packages, and any other command gives "". For
     * example {"command":"UNINSTALL_EXTERNAL_APP","packages":"a.b"} gives "a.b". The result is
     * null when the chosen key is absent.
     */
    private fun getTitleByCommand(data: Map<String, String>): CharSequence? {
        val commandType = data["command"] ?: return ""

        return when (commandType) {
            "INSTALL_EXTERNAL_APP" -> data["appTitle"]
            "SYNC_CATALOG_EXTERNAL_APP" -> data["packages"]
            "UPDATE_EXTERNAL_APP" -> data["appTitle"]
            "UNINSTALL_EXTERNAL_APP" -> data["packages"]
            "REMOVE_EXTERNAL_APP" -> data["packages"]
            else -> ""
        }
    }

    override fun hasStableIds(): Boolean {
        return false
    }

    /**
     * Child rows can be selected even though they hold only the nested parameter list.
     */
    override fun isChildSelectable(listPosition: Int, expandedListPosition: Int): Boolean = true

    private fun setupRecyclerView(recyclerView: RecyclerView, list: Map<String, String>) {
        // Declares that adapter changes do not alter the RecyclerView's own size.
        recyclerView.setHasFixedSize(true)

        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)

        recyclerView.adapter = ParameterAdapter(list)

        // The same RecyclerView is rebound many times, so the divider is added only when none
        // exists. Without the check, each bind would stack one more divider.
        if (recyclerView.itemDecorationCount == 0) recyclerView.addItemDecoration(
            DividerItemDecoration(
                recyclerView.context,
                LinearLayoutManager.VERTICAL
            )
        )
    }
}
