/*
 * Passes an Event's content to the callback only when ifNotHandled yields a non-null value.
 */
package br.com.ralvalio.connectemm.view.adapters

import androidx.lifecycle.Observer

class EventObserver<T>(private val onEventUnhandled: (T) -> Unit): Observer<Event<out T>> {
    override fun onChanged(event: Event<out T>) {
        event?.ifNotHandled?.let {
            onEventUnhandled(it)
        }
    }
}
