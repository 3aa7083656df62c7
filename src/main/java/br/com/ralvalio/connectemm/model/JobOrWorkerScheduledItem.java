package br.com.ralvalio.connectemm.model;

import java.util.Map;

/**
 * A scheduled job or worker as listed on the debug screen: its kind ("Job" or "Worker"), name,
 * state or period, and its data.
 */
public class JobOrWorkerScheduledItem {

    private final String type;
    private final String title;
    private final String desc;
    private final Map<String, Object> map;

    public JobOrWorkerScheduledItem(String type, String title, String desc, Map<String, Object> map) {
        this.type = type;
        this.title = title;
        this.desc = desc;
        this.map = map;
    }

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public Map<String, Object> getMap() {
        return map;
    }
}
