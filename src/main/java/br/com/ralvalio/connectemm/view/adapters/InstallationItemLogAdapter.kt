/*
 * Shows a list of plain strings in a RecyclerView, one per row, each placed in the row's tvType
 * text view with no formatting.
 */
package br.com.ralvalio.connectemm.view.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import br.com.ralvalio.connectemm.R

import java.time.format.DateTimeFormatter

class InstallationItemLogAdapter(private val myDataset: List<String>) :
    RecyclerView.Adapter<InstallationItemLogAdapter.MyViewHolder>() {

    private val formatter = DateTimeFormatter.ofPattern("dd/MM/yyyy 'ás' HH:mm:ss")

    class MyViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        var tvType: TextView = view.findViewById(R.id.tvType)
    }

    // Create new views (invoked by the layout manager)
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        // create a new view
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_installation_log, parent, false)
        return MyViewHolder(view)
    }

    /**
     * The string is shown exactly as stored at that position.
     */
    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        holder.tvType.text = myDataset[position]

    }

    /**
     * The row count follows the list passed to the constructor, so an empty list shows no rows.
     */
    override fun getItemCount(): Int = myDataset.size
}
