package com.melvarex.x.log;

import android.util.Log;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The SDK's logging facade. Every line goes to each added printer ({@link Tree}) that accepts it,
 * and the most recent lines are kept for error reports ({@link #getLog()}). Priorities are those of
 * {@link android.util.Log}: v and trace are VERBOSE, d and debug DEBUG, i and info INFO, w and
 * warn WARN, e and error ERROR.
 */
public final class SWLog {

    /** How many recent lines {@link #getLog()} returns. */
    private static final int RECENT_LINES = 50;

    private static final List<Tree> PRINTERS = new CopyOnWriteArrayList<>();
    private static final Deque<String> RECENT = new ArrayDeque<>();
    private static final Tagged UNTAGGED = new Tagged(null);
    /** Set while printers run on this thread: a printer's own lines don't reach the printers again. */
    private static final ThreadLocal<Boolean> PRINTING = new ThreadLocal<>();

    private SWLog() {
    }

    public static void addPrinter(Tree printer) {
        PRINTERS.add(printer);
    }

    /** Returns a logger whose lines carry the given tag. */
    public static Tagged tag(String tag) {
        return new Tagged(tag);
    }

    /** The most recent lines, oldest first, one per line. */
    public static String getLog() {
        synchronized (RECENT) {
            return String.join("\n", RECENT);
        }
    }

    public static String getLogs() {
        return getLog();
    }

    public static void v(String message, Object... args) {
        UNTAGGED.println(Log.VERBOSE, null, message, args);
    }

    public static void trace(String message, Object... args) {
        UNTAGGED.println(Log.VERBOSE, null, message, args);
    }

    public static void d(String message, Object... args) {
        UNTAGGED.println(Log.DEBUG, null, message, args);
    }

    public static void d(Throwable t, String message, Object... args) {
        UNTAGGED.println(Log.DEBUG, t, message, args);
    }

    public static void debug(String message, Object... args) {
        UNTAGGED.println(Log.DEBUG, null, message, args);
    }

    public static void i(String message, Object... args) {
        UNTAGGED.println(Log.INFO, null, message, args);
    }

    public static void i(Throwable t, String message, Object... args) {
        UNTAGGED.println(Log.INFO, t, message, args);
    }

    public static void info(String message, Object... args) {
        UNTAGGED.println(Log.INFO, null, message, args);
    }

    public static void info(Throwable t, String message, Object... args) {
        UNTAGGED.println(Log.INFO, t, message, args);
    }

    public static void warn(Throwable t, String message, Object... args) {
        UNTAGGED.println(Log.WARN, t, message, args);
    }

    public static void e(Throwable t, String message, Object... args) {
        UNTAGGED.println(Log.ERROR, t, message, args);
    }

    public static void error(String message, Object... args) {
        UNTAGGED.println(Log.ERROR, null, message, args);
    }

    public static void error(Throwable t, String message, Object... args) {
        UNTAGGED.println(Log.ERROR, t, message, args);
    }

    /** Logs under one tag; {@link SWLog#tag(String)} hands it out. */
    public static final class Tagged {
        private final String tag;

        Tagged(String tag) {
            this.tag = tag;
        }

        public void d(String message, Object... args) {
            println(Log.DEBUG, null, message, args);
        }

        public void i(String message, Object... args) {
            println(Log.INFO, null, message, args);
        }

        public void i(Throwable t, String message, Object... args) {
            println(Log.INFO, t, message, args);
        }

        public void w(String message, Object... args) {
            println(Log.WARN, null, message, args);
        }

        public void w(Throwable t, String message, Object... args) {
            println(Log.WARN, t, message, args);
        }

        public void e(Throwable t, String message, Object... args) {
            println(Log.ERROR, t, message, args);
        }

        private void println(int priority, Throwable t, String message, Object[] args) {
            String text = message == null ? "" : message;
            if (args != null && args.length > 0) {
                text = String.format(text, args);
            }
            synchronized (RECENT) {
                if (RECENT.size() == RECENT_LINES) {
                    RECENT.removeFirst();
                }
                RECENT.addLast(priority + "/" + (tag == null ? "" : tag) + ": " + text
                        + (t == null ? "" : " " + t));
            }
            if (PRINTING.get() != null) {
                return;
            }
            PRINTING.set(Boolean.TRUE);
            try {
                for (Tree printer : PRINTERS) {
                    if (printer.isLoggable(tag, priority)) {
                        printer.log(priority, tag, text, t);
                    }
                }
            } finally {
                PRINTING.remove();
            }
        }
    }

    /** A printer: gets every line it finds loggable. */
    public abstract static class Tree {
        protected boolean isLoggable(String tag, int priority) {
            return true;
        }

        protected abstract void log(int priority, String tag, String message, Throwable t);
    }
}
