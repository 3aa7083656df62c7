/*
 * Shows a fixed list of ConfigItem rows in a RecyclerView, each with a title, an icon and a
 * progress bar whose visibility follows the item's loading flag. A full bind goes through
 * MyViewHolder.bind, which also installs a click listener that briefly tints the row and passes
 * the item to OnClickHandler. A partial bind reads integer payloads instead: 1 refreshes the
 * title, 2 the icon and 3 the progress bar. This lets a caller update one part of a row without
 * rebinding the whole holder or its listener.
 */
package br.com.ralvalio.connectemm.view.adapters

import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import br.com.ralvalio.connectemm.R
import br.com.ralvalio.connectemm.model.ConfigItem

class ConfigItemsAdapter(private val mDataset: List<ConfigItem>, private val onClickHandler: OnClickHandler) :
    RecyclerView.Adapter<ConfigItemsAdapter.MyViewHolder>() {

    enum class SettingItem {
        WIFI, BLUETOOTH, MOBILE_DATA, EXIT_KIOSK, SYNC, ABOUT
    }

    class MyViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        var tvTitle: TextView = v.findViewById(R.id.tvTitle)
        var ivIcon: ImageView = v.findViewById(R.id.ivIcon)
        var progressBar: ProgressBar = v.findViewById(R.id.settings_progress_bar)
        /**
         * defaultColor takes the ColorStateList's base color only, so colors for states such as
         * pressed or disabled are not kept for the restore.
         */
        private val layoutTitleColor: Int = tvTitle.textColors.defaultColor

        /**
         * The listener is set again on every bind because holders are recycled. Setting it
         * replaces the listener left by the row this holder showed before.
         */
        fun bind(configItem: ConfigItem, position: Int, onClickHandler: OnClickHandler) {
            tvTitle.text = configItem.text
            ivIcon.setImageDrawable(configItem.resource)

            if (configItem.loading) {
                progressBar.visibility = View.VISIBLE
            } else {
                progressBar.visibility = View.GONE
            }

            itemView.setOnClickListener {
                // Resources.getColor with a Theme argument needs API 23. Below that the row gets
                // no highlight, but the click is still forwarded.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    val colorHighlight = tvTitle.resources.getColor(R.color.green, tvTitle.context.theme)
                    // Taken from the layout when the holder was created, so the delayed restore
                    // returns to the row's own color even after repeated clicks.
                    val originalColor = layoutTitleColor

                    ivIcon.setColorFilter(colorHighlight)
                    tvTitle.setTextColor(colorHighlight)

                    // Both restores run 1000 ms later on the main thread through each view's
                    // queue. They still run if the holder is rebound to another row within that
                    // second.
                    ivIcon.postDelayed({ ivIcon.clearColorFilter() }, 1000)
                    tvTitle.postDelayed({ tvTitle.setTextColor(originalColor) }, 1000)
                }
                // The handler runs right away and does not wait for the highlight to end.
                onClickHandler.onClick(configItem)
            }
        }
    }

    interface OnClickHandler {
        fun onClick(configItem: ConfigItem)
    }

    /**
     * RecyclerView calls the payloads overload below. That overload comes back to bind when it
     * gets no payloads, so both paths do the same full bind.
     */
    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        holder.bind(mDataset[position], position, onClickHandler)
    }

    // Create new views (invoked by the layout manager)
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.item_config, parent, false)
        return MyViewHolder(v)
    }

    override fun getItemCount(): Int {
        return mDataset.size
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int, payloads: MutableList<Any>) {
        val configItem = mDataset[position]

        // An empty payload list means a plain change notification, so the whole row is rebound.
        if (payloads.isEmpty()) {
            holder.bind(configItem, position, onClickHandler)
        } else {
            handlePayloads(holder, configItem, payloads)
        }
    }

    /**
     * Several payloads can reach one bind, and each is applied in order. Values other than the Int
     * 1, 2 or 3 match no branch and are ignored; a Long 1L, for example, is not equal to the Int
     * 1.
     */
    private fun handlePayloads(holder: MyViewHolder, configItem: ConfigItem, payloads: List<Any>) {
        for (payload in payloads) {
            if (payload == 1) {
                holder.tvTitle.text = configItem.text
                continue
            }

            if (payload == 2) {
                holder.ivIcon.setImageDrawable(configItem.resource)
                continue
            }

            if (payload == 3) {
                if (configItem.loading) {
                    holder.progressBar.visibility = View.VISIBLE
                } else {
                    holder.progressBar.visibility = View.GONE
                }

                continue
            }
        }
    }
}
