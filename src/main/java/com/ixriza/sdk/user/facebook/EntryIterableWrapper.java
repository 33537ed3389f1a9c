/*
 * An entry-set view over an EntryMap whose iterator() returns a ReverseEntryIterator over that
 * same map.
 */
package com.ixriza.sdk.user.facebook;

import java.util.Iterator;
import java.util.Map;

public final class EntryIterableWrapper extends EntrySetView {

  public final EntryMap fields;

  public EntryIterableWrapper(EntryMap map) {
    super(map, null);
    this.fields = map;
  }

  @Override
  public final Iterator<Map.Entry<Object, Object>> iterator() {
    return new ReverseEntryIterator(fields, null);
  }

  public EntryIterableWrapper(EntryMap map, ConstructorTag tag) {
    // The tag is ignored; this only delegates to the one-argument constructor.
    this(map);
  }
}
