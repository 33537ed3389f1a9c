package com.ixriza.sdk.user.facebook;

import java.util.Iterator;
import java.util.Map;

/** Walks an EntryMap's entries from the last key to the first; remove() removes from the map. */
public class ReverseEntryIterator implements Iterator<Map.Entry<Object, Object>> {

    private final Iterator<Map.Entry<Object, Object>> entries;

    public ReverseEntryIterator(EntryMap map, ConstructorTag tag) {
        this.entries = map.descendingMap().entrySet().iterator();
    }

    @Override
    public boolean hasNext() {
        return entries.hasNext();
    }

    @Override
    public Map.Entry<Object, Object> next() {
        return entries.next();
    }

    @Override
    public void remove() {
        entries.remove();
    }
}
