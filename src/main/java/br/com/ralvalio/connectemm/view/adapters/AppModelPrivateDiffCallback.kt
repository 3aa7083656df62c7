package br.com.ralvalio.connectemm.view.adapters

import androidx.recyclerview.widget.DiffUtil
import br.com.ralvalio.connectemm.model.roomModels.AppModelPrivate

/**
 * A store app is the same item by package name, with the same content when AppModelPrivate's
 * equals says so.
 */
class AppModelPrivateDiffCallback : DiffUtil.ItemCallback<AppModelPrivate>() {

    override fun areItemsTheSame(oldItem: AppModelPrivate, newItem: AppModelPrivate): Boolean =
        oldItem.packageName == newItem.packageName

    override fun areContentsTheSame(oldItem: AppModelPrivate, newItem: AppModelPrivate): Boolean =
        oldItem == newItem
}
