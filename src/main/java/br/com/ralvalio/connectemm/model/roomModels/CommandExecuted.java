/*
 * Records one executed command by its creation time, name and category, all kept as plain strings.
 * The id stays null until it is assigned.
 */
package br.com.ralvalio.connectemm.model.roomModels;

public class CommandExecuted {

    private Long id;

    /**
     * These three fields have package-private access, so classes in the same package can read and
     * write them without the accessors.
     */
    String createdAt;

    String commandName;

    String commandCategory;

    public CommandExecuted() {
    }

    public CommandExecuted(String createdAt, String commandName, String commandCategory) {
        this.createdAt = createdAt;
        this.commandName = commandName;
        this.commandCategory = commandCategory;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getCommandName() {
        return commandName;
    }

    public void setCommandName(String commandName) {
        this.commandName = commandName;
    }

    public String getCommandCategory() {
        return commandCategory;
    }

    public void setCommandCategory(String commandCategory) {
        this.commandCategory = commandCategory;
    }
}
