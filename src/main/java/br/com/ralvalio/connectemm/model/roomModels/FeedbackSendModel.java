package br.com.ralvalio.connectemm.model.roomModels;

import java.time.LocalDateTime;

/**
 * A command feedback waiting to be sent: one CommandFeedbackModel as JSON, with the time it was
 * queued.
 */
public class FeedbackSendModel {

    private Long id;

    private LocalDateTime date;

    private String stringJSON;

    public FeedbackSendModel() {
    }

    public FeedbackSendModel(LocalDateTime date, String stringJSON) {
        this.date = date;
        this.stringJSON = stringJSON;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public LocalDateTime getDate() {
        return date;
    }

    public void setDate(LocalDateTime date) {
        this.date = date;
    }

    public String getStringJSON() {
        return stringJSON;
    }

    public void setStringJSON(String stringJSON) {
        this.stringJSON = stringJSON;
    }
}
