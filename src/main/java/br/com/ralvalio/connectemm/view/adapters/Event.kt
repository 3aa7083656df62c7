package br.com.ralvalio.connectemm.view.adapters

/**
 * A value posted through LiveData that is to be handled once, such as a dialog to show:
 * ifNotHandled gives it the first time and null after that.
 */
class Event<out T>(private val content: T) {

    private var handled = false

    val ifNotHandled: T?
        get() = if (handled) null else content.also { handled = true }
}
