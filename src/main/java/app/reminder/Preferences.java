package app.reminder;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's stored settings and counters, one SharedPreferences file. init is called once by the
 * Application before any getInstance.
 */
public class Preferences {
    private static Preferences instance;
    private final SharedPreferences prefs;

    private Preferences(Context context) {
        prefs = context.getSharedPreferences("catcollection", Context.MODE_PRIVATE);
    }

    public static void init(Context context) {
        // Keeps the application context, so this singleton never holds on to an Activity.
        instance = new Preferences(context.getApplicationContext());
    }

    /**
     * Null until init has run.
     */
    public static Preferences getInstance() {
        return instance;
    }

    /**
     * apply writes to disk in the background, but later reads see the new value at once.
     */
    private void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    private void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    private void putLong(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }

    private void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public boolean isPolicyAgreed() { return prefs.getBoolean("policy_agreed", false); }
    public void setPolicyAgreed(boolean value) { putBoolean("policy_agreed", value); }

    /**
     * A new install starts with 4 stars.
     */
    public int getStarCount() { return prefs.getInt("star_count", 4); }
    public void setStarCount(int value) { putInt("star_count", value); }

    public boolean isFirstGacha() { return prefs.getBoolean("first_gacha", true); }
    public void setFirstGacha(boolean value) { putBoolean("first_gacha", value); }

    public boolean isSoundEnabled() { return prefs.getBoolean("sound_enabled", true); }
    public void setSoundEnabled(boolean value) { putBoolean("sound_enabled", value); }

    /**
     * The pin badge starts shown and is turned off once ArtsPinAppWidgetUtils.requestPin runs.
     */
    public boolean isPinWidgetBadgeShown() { return prefs.getBoolean("pin_widget_badge", true); }
    public void setPinWidgetBadgeShown(boolean value) { putBoolean("pin_widget_badge", value); }

    public boolean isWidgetNewBadgeShown() { return prefs.getBoolean("widget_new_badge", false); }
    public void setWidgetNewBadgeShown(boolean value) { putBoolean("widget_new_badge", value); }

    public long getLastGachaTime() { return prefs.getLong("last_gacha_time", 0); }
    public void setLastGachaTime(long value) { putLong("last_gacha_time", value); }

    public long getRewardTime() { return prefs.getLong("reward_time", 0); }
    public void setRewardTime(long value) { putLong("reward_time", value); }

    public long getLastStarCheckTime() { return prefs.getLong("last_star_check_time", 0); }
    public void setLastStarCheckTime(long value) { putLong("last_star_check_time", value); }

    public long getStarRecoveryRemainder() { return prefs.getLong("star_recovery_remainder", 0); }
    public void setStarRecoveryRemainder(long value) { putLong("star_recovery_remainder", value); }

    /**
     * 0 until AppSetup stores the time of the first start; AppSetup tests for that 0.
     */
    public long getBonusTime() { return prefs.getLong("bonus_time", 0); }
    public void setBonusTime(long value) { putLong("bonus_time", value); }

    public String getBonusIds() { return prefs.getString("bonus_ids", ""); }
    public void setBonusIds(String value) { putString("bonus_ids", value); }

    public int getLocalPushCount() { return prefs.getInt("local_push_count", 0); }
    public void setLocalPushCount(int value) { putInt("local_push_count", value); }

    public int getStoredLocale() { return prefs.getInt("stored_locale", 0); }
    public void setStoredLocale(int value) { putInt("stored_locale", value); }

    /** Owned stamp ids, comma-separated in the order they were first drawn. */
    public String getOwnedStamps() { return prefs.getString("owned_stamps", ""); }
    /**
     * Callers keep the format of ids joined by commas, with no spaces and no trailing comma,
     * because StampManager splits it on commas.
     */
    public void setOwnedStamps(String value) { putString("owned_stamps", value); }

    /** The stamp chosen for a home-screen widget, 0 when none. */
    public int getWidgetStamp(int widgetId) { return prefs.getInt("widget_stamp_" + widgetId, 0); }
    /**
     * One key per widget id, so a stamp chosen for one widget never overwrites another widget's
     * stamp.
     */
    public void setWidgetStamp(int widgetId, int stampId) { putInt("widget_stamp_" + widgetId, stampId); }

    /** The answer to the tracking question: TrackingConsent.NOT_ASKED, ALLOWED or REFUSED. */
    public int getTrackingConsent() { return prefs.getInt("tracking_consent", 0); }
    /**
     * The default is NOT_ASKED, so TrackingConsent keeps asking until a button is pressed.
     */
    public void setTrackingConsent(int value) { putInt("tracking_consent", value); }
}
