/*
 * Runs one stamp draw as soon as the screen is created. StampManager picks a stamp id, adds it to
 * the collection and reports whether it was new, and a new stamp also sets the widget-design badge
 * flag in Preferences. The stamp image and a new-or-owned message stay on screen until the close
 * button finishes the screen.
 */
package org.garvivo.android.catcollection.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.garvivo.android.catcollection.BaseActivity;
import org.garvivo.android.catcollection.R;

import app.reminder.Preferences;
import app.reminder.StampManager;

/** The gacha draw that a spent star paid for: one random stamp, added to the collection. */
public class BatteryGachaActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gacha);
        int stampId = StampManager.getInstance().drawStamp();
        // addStamp's result decides both the badge flag and the message; a duplicate draw leaves
        // the badge flag as it was.
        boolean isNew = StampManager.getInstance().addStamp(stampId);
        if (isNew) {
            Preferences.getInstance().setWidgetNewBadgeShown(true);
        }
        ((ImageView) findViewById(R.id.ImageStamp)).setImageResource(StampManager.getInstance().getImageResId(stampId));
        ((TextView) findViewById(R.id.TextResult)).setText(isNew ? R.string.stamp_new : R.string.stamp_owned);
        findViewById(R.id.ButtonClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playClickSound();
                finish();
            }
        });
    }
}
