package br.com.ralvalio.connectemm.manager.commands.implementation;

/**
 * Acknowledges a password command once the password became compliant: running it sends the
 * ACKNOWLEDGED feedback for its uuid, and it does nothing else, as CommandPackage.
 */
public class CommandPasswordCompliance extends CommandPackage {
}
