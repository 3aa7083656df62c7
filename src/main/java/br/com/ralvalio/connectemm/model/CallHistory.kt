/*
 * Immutable call record keeping date and duration as text and type as an integer.
 */
package br.com.ralvalio.connectemm.model

data class CallHistory(val name: String, val number: String, val type: Int, val date:String, val duration:String)
