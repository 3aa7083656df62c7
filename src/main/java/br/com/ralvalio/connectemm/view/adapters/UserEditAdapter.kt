package br.com.ralvalio.connectemm.view.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import br.com.ralvalio.connectemm.R

/**
 * Shows each string in its own row; tapping a row passes that string to onClickListener.
 */
class UserEditAdapter(
    private val myDataset: List<String>,
    private val onClickListener: OnClickListener,
) : RecyclerView.Adapter<UserEditAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {

        // create a new view
        val adapterLayout = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_field, parent, false)

        return ViewHolder(adapterLayout)
    }

    // Replace the contents of a view (invoked by the layout manager)
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = myDataset[position]
        holder.textView.text = item

        // Set again on every bind, replacing the listener left on a recycled holder.
        holder.view.setOnClickListener {
            onClickListener.onClick(holder.view, myDataset[position])
        }
    }

    // Return the size of your dataset (invoked by the layout manager)
    override fun getItemCount() = myDataset.size

    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder.
    // Each data item is just a string in this case that is shown in a TextView.
    class ViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        val textView: TextView = view.findViewById(R.id.tvItem)
    }

    /**
     * Receives the tapped row view and the string shown in it.
     */
    interface OnClickListener {
        fun onClick(view: View, value: String)
    }
}
