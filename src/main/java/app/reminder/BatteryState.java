/*
 * Shared last-seen battery level and status; both start at 0.
 */
package app.reminder;

public class BatteryState {
    public static int level;
    public static int status;
}
