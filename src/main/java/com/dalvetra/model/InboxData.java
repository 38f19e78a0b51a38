package com.dalvetra.model;

/**
 * One notification: its message and date as received.
 */
public class InboxData {
    private String msg, date;

    public InboxData(String msg, String date) {
        this.msg = msg;
        this.date = date;
    }

    public String getMsg() {
        return msg;
    }

    public String getDate() {
        return date;
    }
}
