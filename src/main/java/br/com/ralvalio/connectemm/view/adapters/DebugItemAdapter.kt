/*
 * Lists DebugItem records in a RecyclerView, with one row per record showing its command title and
 * feedback time. Rows for records that have no feedback time show a fixed fallback text.
 */
package br.com.ralvalio.connectemm.view.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import br.com.ralvalio.connectemm.R
import br.com.ralvalio.connectemm.model.roomModels.DebugItem

import java.time.format.DateTimeFormatter

class DebugItemAdapter(private val myDataset: List<DebugItem>) :
    RecyclerView.Adapter<DebugItemAdapter.MyViewHolder>() {

    /**
     * Built once per adapter and passed along on every bind, so it is not created again for each
     * row.
     */
    private val formatter = DateTimeFormatter.ofPattern("dd/MM/yyyy 'ás' HH:mm:ss")

    class MyViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        var tvType: TextView = view.findViewById(R.id.tvType)
        var tvDate: TextView = view.findViewById(R.id.tvDate)
    }

    // Create new views (invoked by the layout manager)
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        // create a new view
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_debug, parent, false)
        return MyViewHolder(view)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        holder.tvType.text = myDataset[position].commandTitle
        // The null check picks the text: a null feedbackSentAt shows "Não Enviado", so the !!
        // below is reached only when a value is present.
        holder.tvDate.text = if (myDataset[position].feedbackSentAt != null) String.format(
            myDataset[position].feedbackSentAt!!, formatter
        )
        else {
            "Não Enviado"
        }

    }

    /**
     * The row count follows the list handed to the constructor. The adapter keeps no copy of its
     * own.
     */
    override fun getItemCount(): Int = myDataset.size
}
