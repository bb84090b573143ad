package org.garvivo.android.catcollection;

import android.app.Application;

import app.reminder.Preferences;

/** Hands the application context to the app's singletons before any screen starts. */
public class CatApplication extends Application {
    static CatApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        // ArtsPinAppWidgetUtils.isSupported reads this field.
        instance = this;
        // Preferences and SoundPlayer are ready before any activity's onCreate runs.
        Preferences.init(this);
        SoundPlayer.init(this);
    }
}
