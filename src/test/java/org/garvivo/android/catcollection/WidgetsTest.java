/*
 * Tests the two home-screen widget providers and their path through the app: battery changes
 * reaching widget views, a widget tap opening the main screen, which passes the widget's id and
 * size on to the stamp picker, and the picker writing a stamp back to that one widget. The helpers
 * chain together, with openMainFrom feeding widgetDesignFrom, whose intent then builds the picker.
 * Widgets are created on the shadow AppWidgetManager, and the main looper is idled after clicks
 * and broadcasts so queued work runs before views are checked.
 */
package org.garvivo.android.catcollection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import app.reminder.BatteryMonitor;
import app.reminder.Preferences;
import app.reminder.StampManager;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Shadow of the app's widget manager; createWidget and getViewFor go through it to make
     * widgets and read their rendered views.
     */
    private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));

    @Before
    public void agreed() {
        // Every test starts with the policy agreed and the last star check set to the current
        // time.
        Preferences.getInstance().setPolicyAgreed(true);
        Preferences.getInstance().setLastStarCheckTime(System.currentTimeMillis());
    }

    private String level(int widgetId) {
        return ((TextView) widgets.getViewFor(widgetId).findViewById(R.id.TextWidgetLevel)).getText().toString();
    }

    private MainActivity openMainFrom(int widgetId) {
        // Clicking the widget's root layout queues its launch; idling the looper lets that run,
        // and the started intent then builds the main screen, so the widget's data reaches
        // MainActivity.
        widgets.getViewFor(widgetId).findViewById(R.id.LayoutWidget).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return Robolectric.buildActivity(MainActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
    }

    /**
     * Clicks the main screen's widget-settings button and returns the intent it started, which
     * carries the widget id and size.
     */
    private Intent widgetDesignFrom(MainActivity main) {
        main.findViewById(R.id.ButtonSetWgt).performClick();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void batteryChangeUpdatesBothWidgets() {
        int small = widgets.createWidget(PesoWidgetProvider.class, R.layout.widget);
        int big = widgets.createWidget(PesoWidgetProvider2.class, R.layout.widget);
        // A battery-changed intent at level 55 goes straight to the monitor.
        BatteryMonitor.onBatteryChanged(app, new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 55));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("55%", level(small));
        assertEquals("55%", level(big));
        // At 55 percent the big widget must show the img_char_3_1 character image.
        assertEquals(R.drawable.img_char_3_1, shadowOf(((ImageView) widgets.getViewFor(big)
                .findViewById(R.id.ImageWidget)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void tapOpensMainAndTheChosenStampShowsOnThatWidget() {
        // Owning stamp 3 gives the picker something to show.
        StampManager.getInstance().addStamp(3);
        int small = widgets.createWidget(PesoWidgetProvider.class, R.layout.widget);
        int big = widgets.createWidget(PesoWidgetProvider2.class, R.layout.widget);
        Intent design = widgetDesignFrom(openMainFrom(small));
        // The defaults (-1, and the opposite boolean) make a missing extra fail the assertion
        // rather than pass by chance.
        assertEquals(small, design.getIntExtra("appWidgetId", -1));
        assertFalse(design.getBooleanExtra("is_big", true));
        design = widgetDesignFrom(openMainFrom(big));
        assertEquals(big, design.getIntExtra("appWidgetId", -1));
        assertTrue(design.getBooleanExtra("is_big", false));

        WidgetDesginActivity picker = Robolectric.buildActivity(WidgetDesginActivity.class, design).setup().get();
        // With a stamp owned, the no-stamp message is hidden.
        assertFalse(picker.findViewById(R.id.TextNoStamp).isShown());
        ((ViewGroup) picker.findViewById(R.id.LayoutStamps)).getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(picker.isFinishing());
        // Picking the first stamp from the big widget's picker must put stamp_03 on the big widget
        // only.
        assertEquals(R.drawable.stamp_03, shadowOf(((ImageView) widgets.getViewFor(big)
                .findViewById(R.id.ImageWidget)).getDrawable()).getCreatedFromResId());
        // The small widget keeps the value 0, meaning no stamp chosen.
        assertEquals(0, Preferences.getInstance().getWidgetStamp(small));
    }

    @Test
    public void noWidgetsAndNoStamps() {
        // With no widgets created, both providers return empty id arrays.
        assertEquals(0, PesoWidgetProvider.getWidgetIds(app).length);
        assertEquals(0, PesoWidgetProvider2.getWidgetIds(app).length);
        BatteryMonitor.notifyWidgets(app);
        // Notifying with no widgets must send no broadcast at all.
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
        // The picker is built without an intent and with no stamps owned, so it shows the no-stamp
        // message.
        WidgetDesginActivity picker = Robolectric.buildActivity(WidgetDesginActivity.class).setup().get();
        assertTrue(picker.findViewById(R.id.TextNoStamp).isShown());
    }

    @Test
    public void widgetIdIsTheLastSegmentOfTheDataUri() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent().setData(Uri.parse("content://x/widget/17"))).setup().get();
        assertEquals(17, widgetDesignFrom(main).getIntExtra("appWidgetId", -1));
        // A new intent with no data resets the id to 0.
        main.onNewIntent(new Intent());
        assertEquals(0, widgetDesignFrom(main).getIntExtra("appWidgetId", -1));
    }

    @Test
    public void pinEntryAsksToPinAndHidesItsBadgeForGood() {
        // Makes the launcher report support for pinning widgets, which the pin entry needs.
        widgets.setRequestPinAppWidgetSupported(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View badge = main.findViewById(R.id.ImageBadgePinAppWidget);
        assertTrue(badge.isShown());
        main.findViewById(R.id.LayoutPinAppWidget).performClick();
        assertFalse(badge.isShown());
        // A freshly built main screen still shows the pin entry but not its badge, so the hidden
        // badge is stored beyond the first screen.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(main.findViewById(R.id.LayoutPinAppWidget).isShown());
        assertFalse(main.findViewById(R.id.ImageBadgePinAppWidget).isShown());
    }
}
