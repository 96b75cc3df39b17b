package com.melvarex.location.core;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands out items in order. The cursor starts at -1, so the first next() returns index 0.
 */
public class RoundRobin<T> {
  private final T[] items;
  private Formatter<T> formatter;
  private int cursor = -1;

  @SuppressWarnings("unchecked")
  public RoundRobin(T... items) {
    List<T> list = new ArrayList<>();
    for (int i = 0; i < items.length; i++) {
      list.add(items[i]);
    }
    // The vararg items are copied into a new array, so later changes to the caller's array have no
    // effect here.
    this.items = (T[]) list.toArray();
  }

  protected void setFormatter(Formatter<T> formatter, Class<T> itemType) {
    this.formatter = formatter;
  }

  public String format(T item) {
    if (formatter != null) {
      return formatter.format(item);
    } else {
      return item.toString();
    }
  }

  /**
   * Returns the next item
   */
  public synchronized T next(boolean cycle) {
    cursor++;
    if (cursor < items.length) {
      // Return next element
      return items[cursor];
    } else if (cycle) {
      // cycle and starts returning from the start
      cursor = 0;
      return items[cursor];
    } else {
      // Do not cycle
      // reached the end
      return null;
    }
  }

  public synchronized void reset() {
    // So the next item returned will be the first one
    cursor = -1;
  }

  /**
   * Matches by identity (==), and only items already handed out. Afterwards next() returns that
   * item again. The first identical entry wins.
   */
  public synchronized boolean undo(T item) {
    if (items == null || items.length <= 0) {
      return false;
    }
    for (int i = 0; i < items.length; i++) {
      if ((item == items[i]) && (i <= cursor)) {
        if (item == items[items.length - 1]) {
          // Undo of the last item is not possible, it is ignored
          return false;
        }
        if (i <= 0) {
          cursor = -1;
        } else {
          cursor = i - 1;
        }
        return true;
      }
    }
    return false;
  }

  /**
   * Returns the first item
   */
  public synchronized T first() {
    if (items == null || items.length <= 0) {
      return null;
    }
    return items[0];
  }

  /**
   * Returns the current item
   */
  public synchronized T current() {
    // Null before the first next() and after next(false) has gone past the end.
    if (items == null || items.length <= 0 || cursor < 0 || cursor >= items.length) {
      return null;
    }
    return items[cursor];
  }

  /**
   * Returns the last item
   */
  public synchronized T last() {
    if (items == null || items.length <= 0) {
      return null;
    }
    return items[items.length - 1];
  }

  protected interface Formatter<T> {
    String format(T item);
  }
}
