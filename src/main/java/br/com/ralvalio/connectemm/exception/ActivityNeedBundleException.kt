/*
 * Unchecked exception that carries only an optional message, passed straight to RuntimeException.
 */
package br.com.ralvalio.connectemm.exception

class ActivityNeedBundleException(message: String?) : RuntimeException(message)
