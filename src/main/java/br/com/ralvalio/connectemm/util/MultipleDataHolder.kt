/*
 * Holds two strings together as one value with data-class equality.
 */
package br.com.ralvalio.connectemm.util

data class MultipleDataHolder(val data: String, val data2: String)
