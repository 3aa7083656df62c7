/*
 * Unchecked exception built either from a message or from a wrapped cause, through two
 * constructors.
 */
package br.com.ralvalio.connectemm.exception

class ServerErrorException : RuntimeException {
    constructor(message: String?) : super(message)
    constructor(e: Throwable?) : super(e)
}
