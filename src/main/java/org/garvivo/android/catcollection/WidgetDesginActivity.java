/*
 * Shows each owned stamp. A tap saves that stamp for one widget, or for every widget of the given
 * size when no widget id was passed, then redraws the widgets and closes the screen.
 */
package org.garvivo.android.catcollection;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

import app.reminder.BatteryMonitor;
import app.reminder.Preferences;
import app.reminder.StampManager;

/** Picks one of the owned stamps for a widget (id 0: every widget of that size). */
public class WidgetDesginActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_widget_design);
        // 0 when the extra is missing, which means every widget of the chosen size.
        final int widgetId = getIntent().getIntExtra("appWidgetId", 0);
        // Only matters when widgetId is 0; it picks which widget class's ids are updated.
        final boolean isBig = getIntent().getBooleanExtra("is_big", false);
        List<Integer> owned = StampManager.getInstance().getOwnedStamps();
        // With no stamps owned the hint shows and the list below stays empty.
        findViewById(R.id.TextNoStamp).setVisibility(owned.isEmpty() ? View.VISIBLE : View.GONE);
        ViewGroup stamps = findViewById(R.id.LayoutStamps);
        for (final int stampId : owned) {
            ImageView stampView = new ImageView(this);
            // Owned ids come from getOwnedStamps, in the order they were first drawn.
            stampView.setImageResource(StampManager.getInstance().getImageResId(stampId));
            stampView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    playClickSound();
                    // For example, id 0 with isBig true updates every big widget, and a nonzero id
                    // updates only that widget.
                    int[] widgetIds = widgetId != 0 ? new int[] {widgetId}
                            : isBig ? PesoWidgetProvider2.getWidgetIds(getApplicationContext())
                            : PesoWidgetProvider.getWidgetIds(getApplicationContext());
                    for (int id : widgetIds) {
                        // Each widget keeps its own key in Preferences, so widgets can show
                        // different stamps.
                        Preferences.getInstance().setWidgetStamp(id, stampId);
                    }
                    // Widgets are redrawn at once so they show the new stamp without waiting for a
                    // battery change.
                    BatteryMonitor.notifyWidgets(getApplicationContext());
                    // Closing the screen leaves one stamp per tap; going back without a tap
                    // changes nothing.
                    finish();
                }
            });
            stamps.addView(stampView);
        }
    }
}
