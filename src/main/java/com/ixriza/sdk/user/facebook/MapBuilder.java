package com.ixriza.sdk.user.facebook;

import java.util.SortedMap;
import java.util.TreeMap;

/** Map factories. */
public final class MapBuilder {

    private MapBuilder() {
    }

    /** An empty map sorted by its keys' natural order. */
    public static <K extends Comparable<? super K>, V> SortedMap<K, V> newSortedMap() {
        return new TreeMap<>();
    }
}
