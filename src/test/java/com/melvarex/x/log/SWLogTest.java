/*
 * Tests SWLog's fan-out to its printers. A Recorder tree takes only WARN and above, while the
 * Android printer takes every line. The first test checks the formatted message, tag and throwable
 * each printer gets, and the text kept by getLog. The second test checks that a printer which logs
 * from inside its own log call is called once and not again for its own line.
 */
package com.melvarex.x.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SWLogTest {

    /** Records what it is given; refuses lines below WARN. */
    static class Recorder extends SWLog.Tree {
        final List<Object[]> lines = new ArrayList<>();

        @Override
        protected boolean isLoggable(String tag, int priority) {
            // Log.WARN is 5, so the DEBUG (3) line in the test is refused and ERROR (6) passes.
            return priority >= Log.WARN;
        }

        @Override
        protected void log(int priority, String tag, String message, Throwable t) {
            lines.add(new Object[]{priority, tag, message, t});
        }
    }

    @Test
    public void linesReachPrintersThatAcceptThem() {
        Recorder recorder = new Recorder();
        SWLog.addPrinter(recorder);
        SWLog.addPrinter(new AndroidLogPrinter());
        IllegalStateException failure = new IllegalStateException("boom");

        // Format arguments are applied before printers see the line, giving "refused 1".
        SWLog.d("refused %s", 1);
        SWLog.tag("e").w(failure, "scan %s failed", "wifi");
        SWLog.error("no tag");

        // Two of the three lines pass the Recorder: the debug line is refused.
        assertEquals(2, recorder.lines.size());
        Object[] tagged = recorder.lines.get(0);
        assertEquals(Log.WARN, tagged[0]);
        assertEquals("e", tagged[1]);
        assertEquals("scan wifi failed", tagged[2]);
        assertSame(failure, tagged[3]);
        Object[] untagged = recorder.lines.get(1);
        assertEquals(Log.ERROR, untagged[0]);
        // SWLog.error with no tag hands printers a null tag.
        assertNull(untagged[1]);
        assertEquals("no tag", untagged[2]);

        // The Android printer takes every line, the refused one too.
        List<ShadowLog.LogItem> android = ShadowLog.getLogsForTag(AndroidLogPrinter.TAG);
        // Under the printer's own tag the refused line comes second to last and "no tag" last,
        // because the warn line went under tag "e".
        assertEquals("refused 1", android.get(android.size() - 2).msg);
        assertTrue(ShadowLog.getLogsForTag("e").get(0).msg.contains("boom"));

        String recent = SWLog.getLog();
        // The untagged error appears as "6/: no tag": the priority, a slash, an empty tag, then
        // the message.
        assertTrue(recent, recent.endsWith("scan wifi failed " + failure + "\n6/: no tag"));
    }

    @Test
    public void aPrinterThatLogsItsOwnFailureIsNotCalledAgain() {
        final int[] calls = new int[1];
        SWLog.addPrinter(new SWLog.Tree() {
            @Override
            protected void log(int priority, String tag, String message, Throwable t) {
                // The printer matches both its trigger and its own message, so a second call would
                // push the count to 2.
                if ("first".equals(message) || "printer failed".equals(message)) {
                    calls[0]++;
                    SWLog.tag("e").w(new IllegalStateException(), "printer failed");
                }
            }
        });
        SWLog.error("first");
        assertEquals(1, calls[0]);
        assertTrue(SWLog.getLog().endsWith("printer failed java.lang.IllegalStateException"));
    }
}
