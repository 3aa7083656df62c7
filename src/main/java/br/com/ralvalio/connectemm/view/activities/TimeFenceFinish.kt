/*
 * Callback with a single method, invoked to signal that applying a time fence has finished.
 */
package br.com.ralvalio.connectemm.view.activities

interface TimeFenceFinish {
    fun timeFencefinish()
}
