/*
 * Immutable value holding an id, link, name and an updated string.
 */
package br.com.ralvalio.connectemm.model

data class MediaContentValidator(val id: Int, val link: String, val name: String, val updated: String )
