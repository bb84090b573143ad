/*
 * Robolectric tests of how MainActivity's gacha button switches between a star-paid draw and a
 * video reward, how the rewarded dialog is shown, the native ad slot and the tracking-consent
 * prompt. Each test starts with the policy agreed, the first-gacha intro already seen and the star
 * check time set to now, so no intro dialog or star recovery interferes.
 */
package org.garvivo.android.catcollection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import org.garvivo.android.catcollection.activity.BatteryGachaActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import app.reminder.Preferences;
import common.TrackingConsent;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    private static final long HOUR = 60 * 60 * 1000L;
    private final Application app = RuntimeEnvironment.getApplication();
    private final Preferences prefs = Preferences.getInstance();

    @Before
    public void agreed() {
        prefs.setPolicyAgreed(true);
        prefs.setFirstGacha(false);
        prefs.setLastStarCheckTime(System.currentTimeMillis());
        // Starts each test with no reward pending in AdManager.
        AdManager.getInstance().clearRewardReady();
    }

    /**
     * Returns the tag of the gacha button, which the assertions compare with drawable ids to tell
     * which face the button shows.
     */
    private static Object gachaButton(MainActivity main) {
        return main.findViewById(R.id.ButtonGachaGame).getTag();
    }

    @Test
    public void videoRewardRefillsStarsAndTheRewardedDialogShowsOnce() {
        // With no stars the button offers the video reward.
        prefs.setStarCount(0);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        assertEquals(R.drawable.btn_video_reward_selector, gachaButton(main));
        main.findViewById(R.id.ButtonGachaGame).performClick();
        // Watching the reward refills the stars to four and sets the reward time to now, within
        // ten seconds.
        assertEquals(4, prefs.getStarCount());
        assertEquals(System.currentTimeMillis(), prefs.getRewardTime(), 10000);
        int shown = ShadowDialog.getShownDialogs().size();
        // The rewarded dialog appears on the next resume, not at the tap; a second pause and
        // resume adds no dialog, and the ready flag is consumed.
        controller.pause().resume();
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
        assertEquals(app.getString(R.string.reward_rewarded_meesage),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.TextMessage)).getText().toString());
        assertEquals(R.drawable.btn_gacha_game_selector, gachaButton(main));
        controller.pause().resume();
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
        assertFalse(AdManager.getInstance().isRewardReady());
    }

    @Test
    public void withStarsOrWithinThreeHoursTheNormalGachaPlays() {
        prefs.setStarCount(1);
        // A reward time of 0 means no recent reward; one star is enough for the normal draw, which
        // opens BatteryGachaActivity.
        prefs.setRewardTime(0);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(R.drawable.btn_gacha_game_selector, gachaButton(main));
        main.findViewById(R.id.ButtonGachaGame).performClick();
        assertEquals(BatteryGachaActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // With no stars, a reward two hours ago still keeps the normal button, while one four
        // hours ago brings the video button back.
        prefs.setStarCount(0);
        prefs.setRewardTime(System.currentTimeMillis() - 2 * HOUR);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(R.drawable.btn_gacha_game_selector, gachaButton(main));
        prefs.setRewardTime(System.currentTimeMillis() - 4 * HOUR);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(R.drawable.btn_video_reward_selector, gachaButton(main));
    }

    @Test
    public void mainScreenShowsTheNativeAd() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The native ad's headline and icon are bound into TextRecommend and ImageAdIcon, and the
        // slot is visible.
        assertEquals("Stand-in ad", ((TextView) main.findViewById(R.id.TextRecommend)).getText().toString());
        assertTrue(((ImageView) main.findViewById(R.id.ImageAdIcon)).getDrawable() instanceof ColorDrawable);
        assertTrue(main.findViewById(R.id.TextRecommend).isShown());
    }

    @Test
    public void consentIsAskedOnceAndARefusalReachesTheNextRequest() {
        // The first launch asks for tracking consent; tapping the negative button stores REFUSED
        // once the main looper has run the pending work.
        Robolectric.buildActivity(MainActivity.class).setup();
        AlertDialog consent = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(consent.isShowing());
        consent.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(TrackingConsent.REFUSED, prefs.getTrackingConsent());
        // Resetting the dialog and log shadows lets the second launch show that no prompt appears
        // and that every logged load request was non-personalized.
        ShadowAlertDialog.reset();
        ShadowLog.clear();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(ShadowLog.getLogsForTag("MobileAds").stream().allMatch(log -> !log.msg.startsWith("load")
                || log.msg.endsWith("(non-personalized)")));
        // Once consent is ALLOWED, a later launch logs at least one personalized load.
        prefs.setTrackingConsent(TrackingConsent.ALLOWED);
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(ShadowLog.getLogsForTag("MobileAds").stream().anyMatch(log -> log.msg.endsWith(" (personalized)")));
    }
}
