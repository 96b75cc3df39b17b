package com.melvarex.location.collect.core;

import java.util.ArrayList;
import java.util.List;

/**
 * 循环游标实体
 */
public class CircularCursor<T> {
    /**
     * -1 means "before the first item", so the first next() returns items[0]. reset() puts the
     * cursor back to this state.
     */
    private int index = -1;

    private final T[] items;

    /** 格式化器 **/
    private Formatter<T> formatter;

    /**
     * 构造函数
     *
     * @param args 初始化参数
     */
    @SafeVarargs
    public CircularCursor(T... args) {
        List<T> list = new ArrayList<>();
        for (int i = 0; i< args.length; i++) {
            list.add(args[i]);
        }
        // toArray() returns an Object[], so this cast is unchecked and items is an Object[] at
        // runtime. Reading single elements as T works, but handing the array out as T[] would
        // throw ClassCastException.
        T[] buffer = (T[]) list.toArray();
        this.items = buffer;
    }

    /**
     * setting formatter
     *
     * @param formatter formatter
     */
    protected void setFormatter(Formatter<T> formatter, Class<T> clazz) {
        this.formatter = formatter;
    }

    /**
     * format based on formatter
     *
     * @param t t
     * @return String
     */
    public String format(T t) {
        if (formatter != null) {
            return formatter.format(t);
        }
        // With no formatter set, this falls back to toString, so a null t throws here.
        return t.toString();
    }

    /**
     * getting next item
     *
     * @param include include
     * @return T
     */
    public synchronized T next(boolean include) {
        // Past the end, include true wraps to index 0. include false returns null and leaves index
        // past the end. With no items and include true, items[0] throws.
        index++;
        if (index < items.length) {
            return items[index];
        } else if (include) {
            index = 0;
            return items[index];
        } else {
            return null;
        }
    }

    /**
     * peek current item, wrapping the cursor to the start when it has run past the end
     *
     * @param include include or not
     * @return T
     */
    public synchronized T peek(boolean include) {
        // index is not checked for -1. peek needs a next() since construction, reset() or a
        // moveBefore to the first item, or items[-1] throws.
        if (index < items.length) {
            return items[index];
        } else if (include) {
            index = 0;
            return items[index];
        } else {
            return null;
        }
    }

    /**
     * reset index of the circular cursor
     */
    public synchronized void reset() {
        index = -1;
    }

    /**
     * 前移游标
     *
     * @param t t
     * @return true:允许前移 false:不允许
     */
    public synchronized boolean moveBefore(T t) {
        // Matches by identity, not equals. Only an item at or before the current index moves the
        // cursor, and never the last item. The cursor is set one before the match, so the next
        // next() returns it again. For example, with [A,B,C] at C, moveBefore(B) sets index 0 and
        // next() gives B.
        if (items != null && items.length > 0) {
            for (int i = 0; i < items.length; i++) {
                if (t != items[i]) continue;
                if (i > index) continue;
                if (t == items[items.length - 1]) continue;
                if (i <= 0) {
                    index = -1;
                } else {
                    index = i - 1;
                }
                return true;
            }
        }
        return false;
    }

    /**
     * getting first item
     *
     * @return T
     */
    public synchronized T first() {
        if (items !=null && items.length > 0) {
            return items[0];
        }
        return null;
    }

    /**
     * 获取当前
     *
     * @return T
     */
    public synchronized T current() {
        if (items !=null && items.length > 0 && index >= 0 && index < items.length) {
            return items[index];
        }
        return null;
    }

    /**
     * getting last item
     *
     * @return T
     */
    public synchronized T last() {
        if (items !=null && items.length > 0) {
            return items[items.length - 1];
        }
        return null;
    }

    /**
     * 行数据格式化
     */
    protected interface Formatter<T> {
        String format(T t);
    }
}
