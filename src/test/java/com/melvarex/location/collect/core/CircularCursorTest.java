/*
 * Pins down how CircularCursor hands out three strings: next and peek with and without
 * wrap-around, current before anything is handed out, moveBefore to give an item out again, and
 * reset back to the first item.
 */
package com.melvarex.location.collect.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CircularCursorTest {

    @Test
    public void handsOutItemsInTurnAndWraps() {
        CircularCursor<String> hosts = new CircularCursor<>("a", "b", "c");
        // Nothing has been handed out yet, so current is null.
        assertNull(hosts.current());
        assertEquals("a", hosts.next(true));
        assertEquals("b", hosts.next(true));
        // peek returns the item last handed out without advancing, since the following next still
        // gives "c".
        assertEquals("b", hosts.peek(true));
        assertEquals("c", hosts.next(false));
        // Without wrap-around, next past the last item returns null.
        assertNull(hosts.next(false));
        // Past the end, peek with wrap-around goes back to the first item.
        assertEquals("a", hosts.peek(true));
        // next continues from the "a" that the wrapping peek returned, so that peek moved the
        // cursor back to the start.
        assertEquals("b", hosts.next(true));
        assertEquals("c", hosts.next(true));
        // Wrap-around on next also returns to the first item after "c".
        assertEquals("a", hosts.next(true));
    }

    @Test
    public void moveBeforeGivesAnItemAgainButNeverTheLast() {
        String a = "a", b = "b", c = "c";
        CircularCursor<String> hosts = new CircularCursor<>(a, b, c);
        hosts.next(true);
        assertFalse(hosts.moveBefore(b)); // not handed out yet
        hosts.next(true);
        hosts.next(true);
        // The item most recently handed out cannot be moved before, so this returns false.
        assertFalse(hosts.moveBefore(c));
        assertTrue(hosts.moveBefore(b));
        // After moveBefore succeeds, next hands out "b" again.
        assertEquals(b, hosts.next(true));
        hosts.reset();
        // reset starts the cursor over, so the first item is handed out again.
        assertEquals(a, hosts.next(true));
    }
}
