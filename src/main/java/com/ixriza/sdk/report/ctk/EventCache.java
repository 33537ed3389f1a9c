/*
 * Thin facade over the EventDatabase singleton. Rows are stored under each event's own what name,
 * but loadEvents and getCount only see rows named "event". Every call needs EventDatabase.init to
 * have run first, because getInstance returns null before that.
 */
package com.ixriza.sdk.report.ctk;

import com.ixriza.ctk.model.EventModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The EventReporter's events in CTK's event cache (reporter name "event"). */
public class EventCache {

    public static final String WHAT_NAME = "event";
    private static final EventCache INSTANCE = new EventCache();

    public static EventCache getInstance() {
        return INSTANCE;
    }

    public void saveEvent(EventModel event) {
        saveEvents(Collections.singletonList(event));
    }

    public void saveEvents(List<EventModel> events) {
        EventDatabase.getInstance().insert(events);
    }

    /**
     * Returns the oldest rows first, at most maxSize of them; on a database error it returns an
     * empty list.
     */
    public ArrayList<EventModel> loadEvents(int maxSize) {
        return EventDatabase.getInstance().query(WHAT_NAME, maxSize);
    }

    public long getCount() {
        return EventDatabase.getInstance().getCount(WHAT_NAME);
    }

    public void deleteEvents(List<EventModel> events) {
        EventDatabase.getInstance().delete(events);
    }
}
