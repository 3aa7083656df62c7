/*
 * Mutable package name and installed flag, declared open so subclasses can extend it.
 */
package br.com.ralvalio.connectemm.model

open class ManagedPackage(
    var packageName: String,
    var isInstalled: Boolean
)
