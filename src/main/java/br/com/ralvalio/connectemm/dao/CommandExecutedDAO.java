/*
 * Declares how CommandExecuted records are inserted and read back, either the latest in a category
 * or a limited list.
 */
package br.com.ralvalio.connectemm.dao;

import br.com.ralvalio.connectemm.model.roomModels.CommandExecuted;

import java.util.List;

public interface CommandExecutedDAO {

    void insert(CommandExecuted commandExecuted);

    CommandExecuted getLastCommandExecutedByCategory(String category);

    List<CommandExecuted> getAllCommandExecuted(int limit);
}
