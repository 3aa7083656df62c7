package br.com.ralvalio.connectemm.exception

/**
 * Unchecked exception for a location that could not be had; message may be null.
 */
class LocationNotFoundException(message: String?) : RuntimeException(message)
