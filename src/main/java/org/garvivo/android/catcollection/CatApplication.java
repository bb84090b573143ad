package org.garvivo.android.catcollection;

import android.app.Application;

import app.reminder.Preferences;

/** Hands the application context to the app's singletons before any screen starts. */
public class CatApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        Preferences.init(this);
        SoundPlayer.init(this);
    }
}
