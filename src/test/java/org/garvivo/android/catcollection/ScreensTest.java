/*
 * Exercises the app's screens under Robolectric by building each activity through setup, driving
 * it with clicks, touches and slider changes, and checking the visible text or the state left in
 * shadowed system services (camera torch, settings, audio, connectivity, package manager,
 * wallpaper, sound pool). The helpers open, text and keys wrap activity creation, label reading
 * and keypad input so each test reads as a user session. Several tests rely on app-wide singletons
 * such as Preferences and StampManager, whose state they set or read after the screen acts.
 */
package org.garvivo.android.catcollection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.garvivo.android.catcollection.activity.BatteryGachaActivity;
import org.garvivo.android.catcollection.activity.FlashLightActivity;
import org.garvivo.android.catcollection.activity.WebActivity;
import org.garvivo.android.catcollection.calc.Calculator;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowNetworkInfo;

import app.reminder.BatteryState;
import app.reminder.Preferences;
import app.reminder.StampManager;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    /**
     * The application Robolectric supplies for the running test; it is used for string lookups and
     * as the target of most shadowOf calls.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Builds the activity and takes it through setup, so it has been created, started, resumed and
     * made visible before the caller touches any view.
     */
    private static <T extends Activity> T open(Class<T> screen) {
        return Robolectric.buildActivity(screen).setup().get();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Presses each character of keys by scanning the keypad, taken as the parent of the clear key,
     * for children whose label equals that character. A character with no matching key is skipped
     * silently, a label shared by several keys clicks each of them, and every child must be a
     * TextView or the cast fails. Returns the display text after the last press.
     */
    private static String keys(Calculator calc, String keys) {
        ViewGroup pad = (ViewGroup) calc.findViewById(R.id.KeyClear).getParent();
        for (char key : keys.toCharArray()) {
            for (int i = 0; i < pad.getChildCount(); i++) {
                if (((TextView) pad.getChildAt(i)).getText().toString().equals(String.valueOf(key))) {
                    pad.getChildAt(i).performClick();
                }
            }
        }
        return text(calc, R.id.TextDisplay);
    }

    @Test
    public void calculatorWorksLeftToRightAndShowsAnErrorForDivisionByZero() {
        Calculator calc = open(Calculator.class);
        // Entering 12, plus, 30 and equals must show 42.
        assertEquals("42", keys(calc, "12+30="));
        // C clears first; 2+3x4 gives 20, not 14, because the pad evaluates strictly left to
        // right: (2+3)=5, then 5x4=20.
        assertEquals("20", keys(calc, "C2+3x4="));
        assertEquals("2.5", keys(calc, "C1.5+1="));
        assertEquals("1", keys(calc, "C7-6="));
        // Dividing 5 by 0 shows the error string instead of a number.
        assertEquals(app.getString(R.string.calc_error), keys(calc, "C5/0="));
        // With no C after the error, typing 9 must replace the error message rather than append to
        // it.
        assertEquals("9", keys(calc, "9"));
    }

    @Test
    public void gachaDrawAddsTheShownStamp() {
        BatteryGachaActivity gacha = open(BatteryGachaActivity.class);
        // Opening the screen alone performs the draw, so exactly one owned stamp is expected; this
        // holds only if none were owned before the screen opened.
        assertEquals(1, StampManager.getInstance().getOwnedStamps().size());
        assertEquals(app.getString(R.string.stamp_new), text(gacha, R.id.TextResult));
        assertTrue(Preferences.getInstance().isWidgetNewBadgeShown());
        gacha.findViewById(R.id.ButtonClose).performClick();
        assertTrue(gacha.isFinishing());
    }

    @Test
    public void torchTurnsOnAndOffAndOffWhenTheScreenCloses() {
        CameraManager cameras = app.getSystemService(CameraManager.class);
        CameraCharacteristics flash = ShadowCameraCharacteristics.newCameraCharacteristics();
        // Marks the fake camera as having a flash; without this the screen takes the no-flash path
        // checked in the next test.
        shadowOf(flash).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        shadowOf(cameras).addCamera("0", flash);
        ActivityController<FlashLightActivity> controller = Robolectric.buildActivity(FlashLightActivity.class).setup();
        View button = controller.get().findViewById(R.id.ButtonAction);
        button.performClick();
        assertTrue(shadowOf(cameras).getTorchMode("0"));
        button.performClick();
        assertFalse(shadowOf(cameras).getTorchMode("0"));
        // A third click turns the torch on again, so the assertion after destroy shows that
        // closing the screen switches it off.
        button.performClick();
        controller.pause().stop().destroy();
        assertFalse(shadowOf(cameras).getTorchMode("0"));
    }

    @Test
    public void withoutAFlashTheTorchScreenSaysSo() {
        // No camera is registered here, so the screen finds no flash.
        FlashLightActivity torch = open(FlashLightActivity.class);
        assertEquals(app.getString(R.string.flash_none), text(torch, R.id.TextStatus));
        assertFalse(torch.findViewById(R.id.ButtonAction).isEnabled());
    }

    @Test
    public void slidersSetBrightnessAndVolume() {
        ((SeekBar) open(BrightnessActivity.class).findViewById(R.id.SeekValue)).setProgress(200);
        // The default of 0 differs from 200, so a screen that wrote nothing would fail.
        assertEquals(200, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 0));
        // The mode default of -1 is not a valid mode, so this passes only if the screen switched
        // brightness to manual.
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL,
                Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, -1));
        VolumeActivity volume = open(VolumeActivity.class);
        ((SeekBar) volume.findViewById(R.id.SeekValue)).setProgress(3);
        assertEquals(3, app.getSystemService(AudioManager.class).getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals("3", text(volume, R.id.TextValue));
    }

    @Test
    public void networkScreenTellsWifiFromNone() {
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        // Reports an active, connected Wi-Fi network to the screen.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        NetworkActivity network = open(NetworkActivity.class);
        assertEquals(app.getString(R.string.network_wifi), text(network, R.id.TextStatus));
        network.findViewById(R.id.ButtonAction).performClick();
        // The action button must start the system wireless settings screen.
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // A new screen is opened after the active network is cleared, and it must report no
        // network.
        assertEquals(app.getString(R.string.network_none), text(open(NetworkActivity.class), R.id.TextStatus));
    }

    @Test
    public void appListListsALaunchableAppAndOpensIt() {
        // Builds a launcher entry for a fake notes package whose label is Notes.
        ResolveInfo notes = new ResolveInfo();
        notes.activityInfo = new ActivityInfo();
        notes.activityInfo.packageName = "com.example.notes";
        notes.activityInfo.name = "Notes";
        notes.activityInfo.applicationInfo = new ApplicationInfo();
        notes.nonLocalizedLabel = "Notes";
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.notes";
        // Registers the package as installed on the shadow package manager.
        shadowOf(app.getPackageManager()).installPackage(info);
        // Answers the general launcher query the list is filled from.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER), notes);
        // Also answers a launcher query restricted to the notes package, so a lookup of that
        // package's own launch entry resolves too.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.example.notes"), notes);
        // The list is taken as the first child of the content view.
        ListView list = (ListView) ((ViewGroup) open(AppActivity.class).findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("Notes", list.getAdapter().getItem(0).toString());
        // Clicking row 0 must start an activity in the notes package.
        list.performItemClick(null, 0, 0);
        assertEquals("com.example.notes", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void infoHomeSettingAndWebScreens() {
        // The info screen's first content view must show text containing 1.0.
        assertTrue(((TextView) ((ViewGroup) open(InfoActivity.class).findViewById(android.R.id.content)).getChildAt(0))
                .getText().toString().contains("1.0"));
        HomeSettingActivity home = open(HomeSettingActivity.class);
        home.findViewById(R.id.ButtonAction).performClick();
        assertEquals(app.getString(R.string.wallpaper_done), text(home, R.id.TextStatus));
        // The resource WallpaperShadow captured must be the first image for the stage MainActivity
        // derives from the current battery level.
        assertEquals(MainActivity.characterImages[MainActivity.levelToStage(BatteryState.level)][0], WallpaperShadow.wallpaper);
        WebActivity web = Robolectric.buildActivity(WebActivity.class, new Intent()
                .putExtra("extra_url", "https://apps.example/a.html").putExtra("extra_url_title", "Policy")).setup().get();
        assertEquals("Policy", web.getTitle().toString());
        // The web screen's content is a single WebView that must have loaded the URL passed in the
        // extra.
        WebView page = (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("https://apps.example/a.html", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void soundOffInSettingsSilencesTheMainScreenVoice() {
        ((TextView) open(PrefActivity.class).findViewById(R.id.CheckSound)).performClick();
        // One click on the sound checkbox in settings must store sound as disabled.
        assertFalse(Preferences.getInstance().isSoundEnabled());
        // Marks the policy as agreed before the main screen opens, as WidgetsTest also does before
        // each test.
        Preferences.getInstance().setPolicyAgreed(true);
        View icon = open(MainActivity.class).findViewById(R.id.ImageMainIcon);
        // A touch-down at (1, 1) on the main icon; with sound off, none of the click or voice
        // sounds listed below may have been played.
        icon.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        for (int sound : new int[] {R.raw.click, R.raw.voice_low, R.raw.voice_medium, R.raw.voice_high, R.raw.voice_full}) {
            assertFalse(shadowOf(SoundPlayer.getInstance().soundPool).wasResourcePlayed(sound));
        }
    }
}
