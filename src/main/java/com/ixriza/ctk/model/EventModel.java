package com.ixriza.ctk.model;

/** One CTK event: the reporter's name (whatName), the event as JSON (data), and its cache row id. */
public class EventModel {

    private long id;
    private String whatName;
    private String data;

    public EventModel(long id, String whatName, String data) {
        this.id = id;
        this.whatName = whatName;
        this.data = data;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getWhatName() {
        return whatName;
    }

    public void setWhatName(String whatName) {
        this.whatName = whatName;
    }

    public String getData() {
        return data;
    }

    @Override
    public String toString() {
        return "EventModel{" + id + ", " + whatName + ", " + data + "}";
    }
}
