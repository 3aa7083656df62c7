/*
 * Shows each app's installation history as an expandable list. Each group header shows the app's
 * title, package name and attempt count. The title turns green when the app's last log entry is
 * one of two success messages, and gray otherwise. Each group has exactly one child, a view
 * holding a RecyclerView that lists the whole log in reverse order, so the entry `isSuccess`
 * checks appears first. Rows come from `convertView` when the list supplies one and are inflated
 * otherwise, so every bind must reset all the content it shows.
 */
package br.com.ralvalio.connectemm.view.adapters

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter
import android.widget.TextView

import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import br.com.ralvalio.connectemm.R
import br.com.ralvalio.connectemm.model.roomModels.AppModelPrivate

/**
 * Group index N maps straight to `mDataset[N]`, and the group count equals the dataset size.
 */
class InstallationLogExpandableListAdapter(private val context: Context, private val mDataset: List<AppModelPrivate>) :
    BaseExpandableListAdapter() {

    /**
     * `expandedListPosition` is ignored, so the child is the same item as the group. Since
     * `getChildrenCount` is 1, only index 0 is requested.
     */
    override fun getChild(listPosition: Int, expandedListPosition: Int): AppModelPrivate {
        return mDataset[listPosition]
    }

    /**
     * With a single child per group, this always yields 0.
     */
    override fun getChildId(listPosition: Int, expandedListPosition: Int): Long {
        return expandedListPosition.toLong()
    }

    override fun getChildView(
        listPosition: Int, expandedListPosition: Int,
        isLastChild: Boolean, convertView: View?, parent: ViewGroup
    ): View {

        val item = getChild(listPosition, expandedListPosition)
        // A recycled view is reused as is, and only a missing one is inflated.
        val view = convertView ?: run {
            val layoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            layoutInflater.inflate(R.layout.item_content_debug, null)
        }

        // Every bind installs a new `InstallationItemLogAdapter`. `asReversed` gives a reversed
        // view of the log rather than a copy, so for [a, b, c] the rows show c, b, a.
        view?.findViewById<RecyclerView>(R.id.rvParameters)?.let {
            setupRecyclerView(
                recyclerView = it,
                list = item.installationLogs.asReversed()
            )
        }
        return view
    }

    /**
     * One child per group, because that child's RecyclerView lists all of the group's log entries.
     */
    override fun getChildrenCount(listPosition: Int): Int {
        return 1
    }

    override fun getGroup(listPosition: Int): AppModelPrivate {
        return mDataset[listPosition]
    }

    override fun getGroupCount(): Int {
        return this.mDataset.count()
    }

    override fun getGroupId(listPosition: Int): Long {
        return listPosition.toLong()
    }

    override fun getGroupView(listPosition: Int, isExpanded: Boolean, convertView: View?, parent: ViewGroup): View {
        val item = getGroup(listPosition)

        val view = convertView ?: run {
            val layoutInflater =
                this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            layoutInflater.inflate(R.layout.item_title_log_instalation, null)
        }

        val appTitle: String = item.appTitle
        // An empty `appTitle` falls back to the string resource, so the header never shows a blank
        // title.
        val title = appTitle.takeIf { it.isNotEmpty() } ?: view?.context?.getString(R.string.feedback_send_item_command_unknown)

        val tvTitle: TextView? = view?.findViewById(R.id.tvCommand)
        val tvSubtitle: TextView? = view?.findViewById(R.id.tvCommandUUID)
        val tvCount: TextView? = view?.findViewById(R.id.tvType)

        tvTitle?.text = title
        tvSubtitle?.text = item.packageName
        tvCount?.text = "Tentativas: ${item.installationAttempt}"

        // Logs ending in "App Instalado" give rgb(47,143,3) green. Logs ending in any other text,
        // or an empty log, give `Color.GRAY`.
        val color = when (isSuccess(item.installationLogs)) {
            true -> Color.rgb(47, 143, 3)
            else -> Color.GRAY
        }
        tvTitle?.setTextColor(color)
        return view
    }

    override fun hasStableIds(): Boolean {
        return false
    }

    override fun isChildSelectable(listPosition: Int, expandedListPosition: Int): Boolean {
        return true
    }

    /**
     * `lastOrNull` returns null for both a null list and an empty list, so both yield false.
     * Matching is exact: "App Instalado " with a trailing space is false.
     */
    private fun isSuccess(installationLogs: ArrayList<String>?): Boolean {
        return when (installationLogs?.lastOrNull()) {
            "App Instalado" -> true
            "Instalação terminada com o status: 0" -> true
            else -> false
        }
    }

    private fun setupRecyclerView(
        recyclerView: RecyclerView,
        list: List<String>
    ) {
        recyclerView.setHasFixedSize(true)

        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
        recyclerView.adapter = InstallationItemLogAdapter(
            myDataset = list
        )

        // `setupRecyclerView` runs on every child bind, including recycled views. This check keeps
        // dividers from stacking up on a reused RecyclerView.
        if (recyclerView.itemDecorationCount == 0) {
            recyclerView.addItemDecoration(
                DividerItemDecoration(recyclerView.context, DividerItemDecoration.VERTICAL)
            )
        }
    }
}
