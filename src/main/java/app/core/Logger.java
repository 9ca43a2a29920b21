/*
 * Static logging front end over Android's Log. Each method drops its message and returns 0 when
 * the shared settings level is above that method's priority. Otherwise it builds the text and
 * passes it to the shared printer, which returns what Log.println returns. At DEBUG level or
 * lower, the printer also prefixes the thread name and tags each entry with the calling file and
 * line.
 */
package app.core;

import android.util.Log;

public class Logger {
    /**
     * Shared by every method and by LogPrinter. The level starts at VERBOSE, so everything is
     * printed until the level is raised.
     */
    protected static LogSettings settings = new LogSettings();

    protected static LogPrinter printer = new LogPrinter();

    public static int debug(Object o, Object... args) {
        if (settings.level>Log.DEBUG) return 0;
        String text = StringUtils.toText(o);
        // Text is formatted only when arguments are given, so a message containing a literal % and
        // no arguments is printed unchanged instead of failing in String.format.
        if (args.length > 0) text = String.format(text, args);
        return printer.println(Log.DEBUG, text);
    }

    public static int debugTrace(Throwable t, Object o, Object... args) {
        if (settings.level>Log.DEBUG) return 0;
        String text = StringUtils.toText(o);
        if (args.length > 0) text = String.format(text, args);
        text = text + '\n' + Log.getStackTraceString(t);
        return printer.println(Log.DEBUG, text);
    }

    public static int warn(Object o, Object... args) {
        if (settings.level>Log.WARN) return 0;
        String text = StringUtils.toText(o);
        if (args.length > 0) text = String.format(text, args);
        return printer.println(Log.WARN, text);
    }

    /**
     * Logs only the stack trace, with no message text, at ERROR priority.
     */
    public static int errorTrace(Throwable t) {
        return (settings.level<=Log.ERROR)?printer.println(Log.ERROR, Log.getStackTraceString(t)):0;
    }

    public static int error(Object o, Object... args) {
        if (settings.level>Log.ERROR) return 0;
        String text = StringUtils.toText(o);
        if (args.length > 0) text = String.format(text, args);
        return printer.println(Log.ERROR, text);
    }

    public static int errorWithMessage(Throwable t, Object o, Object... args) {
        if (settings.level>Log.ERROR) return 0;
        String text = StringUtils.toText(o);
        if (args.length > 0) text = String.format(text, args);
        text = text + '\n' + Log.getStackTraceString(t);
        return printer.println(Log.ERROR, text);
    }

    public static class LogSettings {
        protected int level = Log.VERBOSE;
        protected String prefix = "";
        protected String tag = "";

        protected LogSettings() {}
    }

    public static class LogPrinter {
        public int println(int priority, String msg) {
            // The fixed depth counts frames from the stack-trace call down through callerTag,
            // println and the Logger method, so it lands on the code that called Logger. Calling
            // println directly from elsewhere shifts the named frame by one.
            return Log.println(priority, callerTag(5), formatMessage(msg));
        }

        protected String formatMessage(String message) {
            if (settings.level <= Log.DEBUG) {
                String threadName = Thread.currentThread().getName();
                return String.format("%s %s", threadName, message);
            }
            return message;
        }

        protected static String callerTag(int depth) {
            if (settings.level <= Log.DEBUG) {
                StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
                StackTraceElement caller = stackTrace[depth];
                return settings.tag + "/" + caller.getFileName() + ":" + caller.getLineNumber();
            }
            return settings.tag;
        }
    }
}
