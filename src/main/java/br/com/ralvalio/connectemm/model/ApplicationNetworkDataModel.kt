/*
 * Immutable record of a package and label with upload and download counts, state and network type;
 * text fields default to empty but also accept null.
 */
package br.com.ralvalio.connectemm.model

data class ApplicationNetworkDataModel(
    val packageName: String? = "",
    val label: String? = "",
    val uploadData: Long,
    val downloadData: Long,
    val startTimeStamp: String? = "",
    val state: Int,
    val networkType: Int
)
