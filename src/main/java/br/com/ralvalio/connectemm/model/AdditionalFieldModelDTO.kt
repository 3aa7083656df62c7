/*
 * Holds a required key and label, plus a value that defaults to null.
 */
package br.com.ralvalio.connectemm.model

class AdditionalFieldModelDTO (
    var key: String,
    var label: String,
    var value: String? = null
)
