/*
 * Lists managed packages as expandable groups. Each header shows the package name and its
 * `isInstalled` flag, and hides the count field. It reuses the same title and content layouts as
 * the installation log adapter. Each group reports exactly one child, inflated from the content
 * layout. Group and child lookups both resolve to the package at the group index, and a recycled
 * `convertView` is reused instead of being inflated again.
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
import br.com.ralvalio.connectemm.model.ManagedPackage

/**
 * The group count equals `mDataset` size, and group index N is `mDataset[N]`.
 */
class PackageMonitorLogExpandableListAdapter(private val context: Context, private val mDataset: List<ManagedPackage>) :
    BaseExpandableListAdapter() {

    /**
     * The child index is ignored, so any child of group N resolves to package N.
     */
    override fun getChild(listPosition: Int, expandedListPosition: Int): ManagedPackage {
        return mDataset[listPosition]
    }

    override fun getChildId(listPosition: Int, expandedListPosition: Int): Long {
        return expandedListPosition.toLong()
    }

    override fun getChildView(
        listPosition: Int, expandedListPosition: Int,
        isLastChild: Boolean, convertView: View?, parent: ViewGroup
    ): View {

        getChild(listPosition, expandedListPosition)
        val view = convertView ?: run {
            val layoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            layoutInflater.inflate(R.layout.item_content_debug, null)
        }

        view?.findViewById<RecyclerView>(R.id.rvParameters)
        return view
    }

    /**
     * Fixed at one child per group, so `expandedListPosition` is always 0.
     */
    override fun getChildrenCount(listPosition: Int): Int {
        return 1
    }

    override fun getGroup(listPosition: Int): ManagedPackage {
        return mDataset[listPosition]
    }

    override fun getGroupCount(): Int {
        return this.mDataset.count()
    }

    /**
     * The id is the list position, which changes if `mDataset` order changes. This matches
     * `hasStableIds` returning false.
     */
    override fun getGroupId(listPosition: Int): Long {
        return listPosition.toLong()
    }

    override fun getGroupView(listPosition: Int, isExpanded: Boolean, convertView: View?, parent: ViewGroup): View {
        val item = getGroup(listPosition)

        // Only a missing `convertView` is inflated, so recycled headers keep their earlier content
        // until the three fields below overwrite it.
        val view = convertView ?: run {
            val layoutInflater =
                this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            layoutInflater.inflate(R.layout.item_title_log_instalation, null)
        }


        val tvTitle: TextView? = view?.findViewById(R.id.tvCommand)
        val tvSubtitle: TextView? = view?.findViewById(R.id.tvCommandUUID)
        val tvCount: TextView? = view?.findViewById(R.id.tvType)

        // The title field shows the package name, because `ManagedPackage` here supplies no
        // separate app title.
        tvTitle?.text = item.packageName
        // Renders the flag as text, for example "isInstalled: true".
        tvSubtitle?.text = "isInstalled: ${item.isInstalled}"
        // The attempt counter field is hidden on every bind, which also keeps recycled headers
        // consistent.
        tvCount?.visibility = View.GONE

        return view
    }

    override fun hasStableIds(): Boolean {
        return false
    }

    override fun isChildSelectable(listPosition: Int, expandedListPosition: Int): Boolean {
        return true
    }

    private fun isSuccess(installationLogs: ArrayList<String>?): Boolean {
        return when (installationLogs?.last()) {
            "App Instalado" -> true
            "Instalação terminada com o status: 0" -> true
            else -> false
        }
    }

    private fun setupRecyclerView(
        recyclerView: RecyclerView,
        map: Map<String, String>
    ) {
        recyclerView.setHasFixedSize(true)

        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
        recyclerView.adapter = ParameterAdapter(
            map
        )

        recyclerView.addItemDecoration(
            DividerItemDecoration(recyclerView.context, DividerItemDecoration.VERTICAL)
        )
    }
}
