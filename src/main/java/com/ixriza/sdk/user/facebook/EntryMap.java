package com.ixriza.sdk.user.facebook;

import java.util.TreeMap;

/** A map kept in its keys' order, whose entries EntrySetView and ReverseEntryIterator walk. */
public class EntryMap extends TreeMap<Object, Object> {
}
