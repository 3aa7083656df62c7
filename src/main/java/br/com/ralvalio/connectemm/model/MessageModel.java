/*
 * A message body stamped at creation with a process-wide sequential id and a formatted local
 * timestamp; instances sort by id, which is their creation order.
 */
package br.com.ralvalio.connectemm.model;

import android.text.format.DateFormat;

import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

public class MessageModel implements Comparable<MessageModel>{

    private static final String FORMAT = "d-MM-yyyy HH:mm:ss ";
    /**
     * Shared by all instances and incremented atomically, so ids start at 1 and do not repeat
     * across threads within one process run.
     */
    private static final AtomicInteger generateId = new AtomicInteger(0);
    private DateFormat df = new DateFormat();

    private String body;
    private Integer id;
    private String date;

    public MessageModel(String body) {
        this.body = body;
        this.id = generateId.incrementAndGet();
        this.date = df.format(FORMAT, new Date()).toString();
    }

    public String getBody() {
        return body;
    }

    public Integer getId() {
        return id;
    }

    public String getDate() {
        return date;
    }

    @Override
    public int compareTo(MessageModel o) {
        return id.compareTo(o.id);
    }
}
