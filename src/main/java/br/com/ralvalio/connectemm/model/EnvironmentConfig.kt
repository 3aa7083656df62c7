/*
 * Immutable record of four nullable strings: id, serverUrlAuth, serverUrl and pin.
 */
package br.com.ralvalio.connectemm.model

data class EnvironmentConfig(
    val id: String?,
    val serverUrlAuth: String?,
    val serverUrl: String?,
    val pin: String?
)
