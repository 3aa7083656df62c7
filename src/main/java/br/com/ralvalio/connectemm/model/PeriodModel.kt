/*
 * Immutable pair of start and end times, both kept as plain strings.
 */
package br.com.ralvalio.connectemm.model

data class PeriodModel(
        val startTime: String,
        val endTime: String)
