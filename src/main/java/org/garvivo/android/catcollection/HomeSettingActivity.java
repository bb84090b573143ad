/*
 * One button sets the wallpaper to the character image for the current battery stage, and a status
 * line reports success or failure.
 */
package org.garvivo.android.catcollection;

import android.app.WallpaperManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import java.io.IOException;

import app.reminder.BatteryState;

/** Sets the home-screen wallpaper to the character of the current battery stage. */
public class HomeSettingActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_action);
        final TextView status = findViewById(R.id.TextStatus);
        ((TextView) findViewById(R.id.ButtonAction)).setText(R.string.set_wallpaper);
        findViewById(R.id.ButtonAction).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playClickSound();
                // The battery level is mapped to a stage, and the first image of that stage's row
                // is used. The level is read at tap time, not when the screen opens.
                int image = MainActivity.characterImages[MainActivity.levelToStage(BatteryState.level)][0];
                try {
                    // setResource throws IOException when the wallpaper can't be set; the catch
                    // shows the failure text instead.
                    WallpaperManager.getInstance(getApplicationContext()).setResource(image);
                    status.setText(R.string.wallpaper_done);
                } catch (IOException e) {
                    status.setText(R.string.wallpaper_failed);
                }
            }
        });
    }
}
