package com.ixriza.sdk.user.facebook;

import java.util.AbstractSet;
import java.util.Iterator;
import java.util.Map;

/** A live view of an EntryMap's entries, in key order; removing through it removes from the map. */
public class EntrySetView extends AbstractSet<Map.Entry<Object, Object>> {

    private final EntryMap map;

    public EntrySetView(EntryMap map, ConstructorTag tag) {
        this.map = map;
    }

    @Override
    public Iterator<Map.Entry<Object, Object>> iterator() {
        return map.entrySet().iterator();
    }

    @Override
    public int size() {
        return map.size();
    }
}
