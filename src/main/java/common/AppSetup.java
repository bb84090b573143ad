package common;

import android.app.Activity;

import app.reminder.Preferences;

public class AppSetup {
    /** Records the time of the first start once; the local-push steps count days from it. */
    public static void setup(Activity activity) {
        // 0 is the stored default, so the first call records the time and later calls keep it.
        if (Preferences.getInstance().getBonusTime() == 0) {
            Preferences.getInstance().setBonusTime(System.currentTimeMillis());
        }
    }
}
