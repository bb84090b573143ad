/*
 * One checkbox shows and saves the sound setting.
 */
package org.garvivo.android.catcollection;

import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import app.reminder.Preferences;

/** The sound setting. */
public class PrefActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pref);
        CheckBox sound = findViewById(R.id.CheckSound);
        // Checked before the listener is attached, so the initial state isn't saved again and no
        // click plays.
        sound.setChecked(Preferences.getInstance().isSoundEnabled());
        sound.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Saved before playClickSound, so a click plays only when sound is being turned
                // on.
                Preferences.getInstance().setSoundEnabled(isChecked);
                playClickSound();
            }
        });
    }
}
