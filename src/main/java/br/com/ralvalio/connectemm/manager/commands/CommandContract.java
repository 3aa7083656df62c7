/*
 * Declares the two Context-taking entry points every command implements.
 */
package br.com.ralvalio.connectemm.manager.commands;

import android.content.Context;

public interface CommandContract {
    void run(Context context);
    void runAfterFeedback(Context context);
}
