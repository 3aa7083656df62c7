/*
 * Unchecked exception holding just an optional message, forwarded unchanged to RuntimeException.
 */
package br.com.ralvalio.connectemm.exception

class AppModelPrivateInvalidException(message: String?) : RuntimeException(message)
