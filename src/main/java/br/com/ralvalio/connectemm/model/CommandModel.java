package br.com.ralvalio.connectemm.model;

import java.util.Map;

import br.com.ralvalio.connectemm.util.ConnectEMMUtil;

/**
 * A command received by push, kept in the history of last commands. The date is the Joda local
 * date-time text of its arrival, so the natural order is the order of arrival.
 */
public class CommandModel implements Comparable<CommandModel> {

    private String commandType;
    private String id;
    private String date;
    private Map<String, String> payload;

    public CommandModel(String commandType, String id, Map<String, String> payload) {
        this.commandType = commandType;
        this.id = id;
        this.payload = payload;
        this.date = ConnectEMMUtil.getTimeNow();
    }

    public String getCommandType() {
        return commandType;
    }

    public String getId() {
        return id;
    }

    public String getDate() {
        return date;
    }

    public Map<String, String> getPayload() {
        return payload;
    }

    @Override
    public int compareTo(CommandModel o) {
        return date.compareTo(o.date);
    }
}
