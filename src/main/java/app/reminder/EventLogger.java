package app.reminder;

import android.util.Log;

/** Records the app's category/action events in the system log. */
public class EventLogger {
    private static final EventLogger instance = new EventLogger();

    public static EventLogger getInstance() {
        return instance;
    }

    /**
     * Logged at info level under the tag EventLogger, as category/action.
     */
    public void logEvent(String category, String action) {
        Log.i("EventLogger", category + "/" + action);
    }
}
