/*
 * Walks a two-item RoundRobin: next(true) wraps to the start, next(false) returns null past the
 * end, and undo makes the given item the next and current one again.
 */
package com.melvarex.location.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RoundRobinTest {

    @Test
    public void handsOutItemsInTurn() {
        RoundRobin<String> hosts = new RoundRobin<>("a", "b");
        assertEquals("a", hosts.next(true));
        assertEquals("b", hosts.next(false));
        assertNull(hosts.next(false));
        assertEquals("a", hosts.next(true));
        assertTrue(hosts.undo("a"));
        assertEquals("a", hosts.next(true));
        assertEquals("a", hosts.current());
    }
}
