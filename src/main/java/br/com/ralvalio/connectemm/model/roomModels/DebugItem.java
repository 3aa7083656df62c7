/*
 * Holds one debug entry: a date, the time feedback was sent, a command title, exception text and a
 * string map of data. The sync flag is stored as an Integer, 1 or 0. Two accessor pairs exist for
 * that flag: one exposes the raw Integer, and the other converts it to and from a boolean.
 */
package br.com.ralvalio.connectemm.model.roomModels;

import java.util.Map;

public class DebugItem {

    private Long id;

    private String date;

    private String feedbackSentAt;

    private String commandTitle;

    private String exception;

    private Map<String, String> data;

    private Integer isBySync;

    public DebugItem() {
    }

    /**
     * The boolean flag is stored as 1 or 0; feedbackSentAt and exception start null.
     */
    public DebugItem(String date, String commandTitle, Map<String, String> data, boolean isBySync) {
        this.date = date;
        this.commandTitle = commandTitle;
        this.data = data;
        this.isBySync = isBySync ? 1 : 0;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getDate() {
        return date;
    }

    public String getFeedbackSentAt() {
        return feedbackSentAt;
    }

    public void setFeedbackSentAt(String feedbackSentAt) {
        this.feedbackSentAt = feedbackSentAt;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getCommandTitle() {
        return commandTitle;
    }

    public void setCommandTitle(String commandTitle) {
        this.commandTitle = commandTitle;
    }

    public String getException() {
        return exception;
    }

    public void setException(String exception) {
        this.exception = exception;
    }

    public Map<String, String> getData() {
        return data;
    }

    public void setData(Map<String, String> data) {
        this.data = data;
    }

    /**
     * Returns the raw stored Integer, which is null for an instance built with the no-argument
     * constructor.
     */
    public Integer isBySync() {
        return isBySync;
    }

    public void setIsBySync(Integer isBySync) {
        this.isBySync = isBySync;
    }

    /**
     * Treats null and every value other than 1 as false.
     */
    public boolean getIsBySync() {
        return isBySync != null && isBySync == 1;
    }

    public void setBySync(boolean isBySync) {
        this.isBySync = isBySync ? 1 : 0;
    }
}
