// Stand-in for the FreeWheel SDK's logger: android.util.Log under the owner's class name.
package tv.freewheel.utils;

import android.util.Log;

public class Logger {
    /** Level 3 is debug, which also asks the CTS server for debug output. */
    public static final int LEVEL_DEBUG = 3;
    public static final int LEVEL_INFO = 2;

    private final String tag;

    private Logger(String tag) {
        this.tag = tag;
    }

    public static Logger getLogger(Object owner) {
        return new Logger(owner.getClass().getSimpleName());
    }

    public static int getLogLevel() {
        return Log.isLoggable("FreeWheel", Log.DEBUG) ? LEVEL_DEBUG : LEVEL_INFO;
    }

    public void verbose(String message) {
        Log.v(tag, message);
    }

    public void debug(String message) {
        Log.d(tag, message);
    }

    public void warn(String message) {
        Log.w(tag, message);
    }

    public void warn(String message, Throwable error) {
        Log.w(tag, message, error);
    }

    public void error(String message) {
        Log.e(tag, message);
    }
}
