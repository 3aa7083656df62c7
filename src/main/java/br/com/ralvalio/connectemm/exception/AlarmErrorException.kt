package br.com.ralvalio.connectemm.exception

/**
 * Unchecked exception for an alarm that could not be set; message may be null.
 */
class AlarmErrorException(message: String?) : RuntimeException(message)
