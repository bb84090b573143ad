/*
 * Robolectric tests of MainActivity's visible behaviour and of the screens it opens: the policy
 * gate, the battery digits, the character and charging cloud, star recovery, the gacha button, the
 * buttons and intent actions that start other activities, and the local-push bonus. Battery
 * changes are sent as sticky broadcasts followed by a main-looper idle so that a running screen
 * updates live. Started activities are read back one at a time from the application shadow.
 */
package org.garvivo.android.catcollection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.provider.AlarmClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.garvivo.android.catcollection.activity.BatteryGachaActivity;
import org.garvivo.android.catcollection.activity.FlashLightActivity;
import org.garvivo.android.catcollection.activity.PolicyActivity;
import org.garvivo.android.catcollection.activity.WebActivity;
import org.garvivo.android.catcollection.calc.Calculator;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import app.reminder.LocalPushScheduler;
import app.reminder.Preferences;
import app.reminder.StampManager;
import common.AppUtils;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private Preferences prefs;

    /**
     * Each test starts with the policy agreed, the star check time at now so that no stars are
     * recovered unless a test backdates it, and the battery at 80% discharging.
     */
    @Before
    public void agreed() {
        prefs = Preferences.getInstance();
        prefs.setPolicyAgreed(true);
        prefs.setLastStarCheckTime(System.currentTimeMillis());
        battery(80, BatteryManager.BATTERY_STATUS_DISCHARGING);
    }

    private void battery(int level, int status) {
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_STATUS, status));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Launches MainActivity through setup with an intent carrying the given action, as a
     * quick-launch button or notification would.
     */
    private MainActivity start(String action) {
        return Robolectric.buildActivity(MainActivity.class, new Intent(action).setClass(app, MainActivity.class)).setup().get();
    }

    /**
     * Returns the drawable resource id that an ImageView's current drawable was created from.
     */
    private static int image(View view) {
        return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
    }

    /**
     * Returns the class name of an explicit intent or the action of an implicit one, consuming
     * that intent from the started queue.
     */
    private String nextStarted() {
        Intent next = shadowOf(app).getNextStartedActivity();
        return next.getComponent() != null ? next.getComponent().getClassName() : next.getAction();
    }

    private View dialogView(int id) {
        return ShadowDialog.getLatestDialog().findViewById(id);
    }

    @Test
    public void firstStartOpensPolicyThenAgreeOpensMain() {
        // Without agreement MainActivity finishes during onCreate and starts PolicyActivity
        // instead.
        prefs.setPolicyAgreed(false);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).create();
        assertTrue(main.get().isFinishing());
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(PolicyActivity.class.getName(), next.getComponent().getClassName());
        PolicyActivity policy = Robolectric.buildActivity(PolicyActivity.class, next).setup().get();
        // The policy link opens WebActivity with an https URL; agreeing stores the flag, finishes
        // the policy screen and starts MainActivity.
        policy.findViewById(R.id.TextPolicyLink).performClick();
        Intent web = shadowOf(app).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertTrue(web.getStringExtra("extra_url").startsWith("https://"));
        policy.findViewById(R.id.ButtonAgree).performClick();
        assertTrue(prefs.isPolicyAgreed());
        assertTrue(policy.isFinishing());
        assertEquals(MainActivity.class.getName(), nextStarted());
    }

    @Test
    public void batteryLevelShowsDigitsCharacterAndChargingCloud() {
        // At 100% all three digits show, as 1, 0, 0, with the top character image and the fourth
        // battery background.
        battery(100, BatteryManager.BATTERY_STATUS_DISCHARGING);
        MainActivity main = start(Intent.ACTION_MAIN);
        assertTrue(main.findViewById(R.id.ImageNumber100).isShown());
        assertEquals(R.drawable.img_num_1, image(main.findViewById(R.id.ImageNumber100)));
        assertEquals(R.drawable.img_num_0, image(main.findViewById(R.id.ImageNumber10)));
        assertEquals(R.drawable.img_num_0, image(main.findViewById(R.id.ImageNumber1)));
        assertEquals(R.drawable.img_char_4_1, image(main.findViewById(R.id.ImageMainIcon)));
        assertEquals(R.drawable.img_num_back04, image(main.findViewById(R.id.ImageBattery)));
        // Live update while in front: plugged in at 47%.
        battery(47, BatteryManager.BATTERY_STATUS_CHARGING);
        // Two digits remain, 4 and 7, the character drops to its second stage, and the charging
        // picture and cloud appear.
        assertFalse(main.findViewById(R.id.ImageNumber100).isShown());
        assertEquals(R.drawable.img_num_4, image(main.findViewById(R.id.ImageNumber10)));
        assertEquals(R.drawable.img_num_7, image(main.findViewById(R.id.ImageNumber1)));
        assertEquals(R.drawable.img_char_2_1, image(main.findViewById(R.id.ImageMainIcon)));
        assertEquals(R.drawable.img_charging, image(main.findViewById(R.id.ImageBattery)));
        assertTrue(main.findViewById(R.id.LayoutCloud).isShown());
        // Unplugged at 7%: one digit, and the cloud goes.
        battery(7, BatteryManager.BATTERY_STATUS_DISCHARGING);
        assertFalse(main.findViewById(R.id.ImageNumber10).isShown());
        assertEquals(R.drawable.img_num_7, image(main.findViewById(R.id.ImageNumber1)));
        assertFalse(main.findViewById(R.id.LayoutCloud).isShown());
        assertEquals(R.drawable.img_num_back01, image(main.findViewById(R.id.ImageBattery)));
    }

    @Test
    public void stageBandsPickTheCharacter() {
        MainActivity main = start(Intent.ACTION_MAIN);
        // Each pair is a level and the character expected at it, checking both ends of each band:
        // 0–24, 25–49, 50–74, and 75 and up.
        int[][] levelToImage = {{0, R.drawable.img_char_1_1}, {24, R.drawable.img_char_1_1},
                {25, R.drawable.img_char_2_1}, {49, R.drawable.img_char_2_1}, {50, R.drawable.img_char_3_1},
                {74, R.drawable.img_char_3_1}, {75, R.drawable.img_char_4_1}};
        for (int[] pair : levelToImage) {
            battery(pair[0], BatteryManager.BATTERY_STATUS_DISCHARGING);
            assertEquals("level " + pair[0], pair[1], image(main.findViewById(R.id.ImageMainIcon)));
        }
    }

    @Test
    public void starsComeBackOnePerFiveMinutesKeepingTheRemainder() {
        // One star with 60 s carried over and the last check 630 s ago: 60 + 630 = 690 s is two
        // 300 s stars with 90 s left, so the count becomes 3 and 90 s carries on.
        prefs.setStarCount(1);
        prefs.setStarRecoveryRemainder(60 * 1000);
        prefs.setLastStarCheckTime(System.currentTimeMillis() - 10 * 60 * 1000 - 30 * 1000);
        MainActivity main = start(Intent.ACTION_MAIN);
        assertEquals(3, prefs.getStarCount());
        assertEquals(90 * 1000, prefs.getStarRecoveryRemainder(), 10000);
        assertTrue(main.findViewById(R.id.ImageStar3).isShown());
        assertFalse(main.findViewById(R.id.ImageStar4).isShown());
    }

    @Test
    public void starsStopAtFourAndDropTheRemainder() {
        // Sixty minutes would earn twelve stars on top of 2, but the count stops at 4 and the
        // remainder is dropped to 0.
        prefs.setStarCount(2);
        prefs.setLastStarCheckTime(System.currentTimeMillis() - 60 * 60 * 1000);
        MainActivity main = start(Intent.ACTION_MAIN);
        assertEquals(4, prefs.getStarCount());
        assertEquals(0, prefs.getStarRecoveryRemainder());
        assertTrue(main.findViewById(R.id.ImageStar4).isShown());
    }

    @Test
    public void gachaFirstShowsIntroThenSpendsAStarAndOpensTheDraw() {
        MainActivity main = start(Intent.ACTION_MAIN);
        // The first tap only shows the intro dialog and clears the first-gacha flag: the count
        // stays at its starting 4 and nothing is started.
        main.findViewById(R.id.ButtonGachaGame).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(dialogView(R.id.ButtonClose) != null);
        assertFalse(prefs.isFirstGacha());
        assertEquals(4, prefs.getStarCount());
        assertNull(shadowOf(app).getNextStartedActivity());
        // The second tap spends a star, records the gacha time, hides the fourth star and opens
        // BatteryGachaActivity.
        main.findViewById(R.id.ButtonGachaGame).performClick();
        assertEquals(3, prefs.getStarCount());
        assertTrue(prefs.getLastGachaTime() > 0);
        assertFalse(main.findViewById(R.id.ImageStar4).isShown());
        assertEquals(BatteryGachaActivity.class.getName(), nextStarted());
    }

    @Test
    public void gachaWithoutStarsShowsNotEnoughStars() {
        prefs.setFirstGacha(false);
        prefs.setStarCount(0);
        // A reward time of now keeps the video-reward offer away, so a tap with no stars shows the
        // not-enough-stars message and spends nothing.
        prefs.setRewardTime(System.currentTimeMillis());
        MainActivity main = start(Intent.ACTION_MAIN);
        main.findViewById(R.id.ButtonGachaGame).performClick();
        assertEquals(0, prefs.getStarCount());
        assertNull(shadowOf(app).getNextStartedActivity());
        TextView message = (TextView) dialogView(R.id.TextMessage);
        assertEquals(app.getString(R.string.not_enough_star), message.getText().toString());
    }

    @Test
    public void characterTouchShowsPressedImageAndPlaysTheStageVoice() {
        // At 30% the character is in stage 2; pressing it shows the pressed image and plays that
        // stage's voice along with the click, and releasing it restores the normal image.
        battery(30, BatteryManager.BATTERY_STATUS_DISCHARGING);
        MainActivity main = start(Intent.ACTION_MAIN);
        View icon = main.findViewById(R.id.ImageMainIcon);
        long now = SystemClock.uptimeMillis();
        icon.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertEquals(R.drawable.img_char_2_2, image(icon));
        assertTrue(shadowOf(SoundPlayer.getInstance().soundPool).wasResourcePlayed(R.raw.voice_medium));
        assertTrue(shadowOf(SoundPlayer.getInstance().soundPool).wasResourcePlayed(R.raw.click));
        icon.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        assertEquals(R.drawable.img_char_2_1, image(icon));
    }

    @Test
    public void buttonsOpenTheirScreens() {
        // The store search intent is made resolvable so that the game button's ACTION_VIEW can
        // start, and write-settings access is denied so that the brightness button first goes to
        // the system permission screen.
        Intent store = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("market://search?q=pub:garvivo"));
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(store, activity("com.store", "Store"));
        AppOpsManager appOps = app.getSystemService(AppOpsManager.class);
        appOps.setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
        MainActivity main = start(Intent.ACTION_MAIN);
        Object[][] buttons = {{R.id.ButtonInfo, InfoActivity.class.getName()}, {R.id.ButtonPref, PrefActivity.class.getName()},
                {R.id.ButtonAlarm, AlarmClock.ACTION_SHOW_ALARMS}, {R.id.ButtonCalc, Calculator.class.getName()},
                {R.id.ButtonVolume, VolumeActivity.class.getName()}, {R.id.ButtonNetwork, NetworkActivity.class.getName()},
                {R.id.ButtonApp, AppActivity.class.getName()}, {R.id.ButtonRecoverOrFlash, FlashLightActivity.class.getName()},
                {R.id.ButtonSetLwp, HomeSettingActivity.class.getName()}, {R.id.ButtonGame, Intent.ACTION_VIEW},
                {R.id.LayoutUserData, WebActivity.class.getName()}, {R.id.ButtonSetWgt, WidgetDesginActivity.class.getName()},
                {R.id.ButtonBrightness, Settings.ACTION_MANAGE_WRITE_SETTINGS}};
        // Each click's started intent is consumed before the next click, so each row checks only
        // its own button.
        for (Object[] button : buttons) {
            main.findViewById((int) button[0]).performClick();
            assertEquals(button[1], nextStarted());
        }
        // The denied brightness tap also shows the permission toast; once access is allowed, the
        // same button opens BrightnessActivity.
        assertEquals(app.getString(R.string.permission_request), ShadowToast.getTextOfLatestToast());
        appOps.setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        main.findViewById(R.id.ButtonBrightness).performClick();
        assertEquals(BrightnessActivity.class.getName(), nextStarted());
    }

    @Test
    public void widgetDesignClearsTheNewBadge() {
        prefs.setWidgetNewBadgeShown(true);
        MainActivity main = start(Intent.ACTION_MAIN);
        assertTrue(main.findViewById(R.id.ImageNewIcon2).isShown());
        // Opening the widget design screen hides the new badge and clears its stored flag.
        main.findViewById(R.id.ButtonSetWgt).performClick();
        assertFalse(main.findViewById(R.id.ImageNewIcon2).isShown());
        assertFalse(prefs.isWidgetNewBadgeShown());
    }

    /**
     * Builds the minimal ResolveInfo that the package manager shadow needs to resolve an intent to
     * a named activity.
     */
    private static ResolveInfo activity(String packageName, String name) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = name;
        return info;
    }

    @Test
    public void memoOpensStoreWhenMissingAndLaunchesWhenInstalled() {
        // With the memo app not installed, the quick-memo action asks to download it. Tapping yes
        // opens its store page with the app's referrer, closes the dialog and logs button/memo_dl.
        MainActivity main = start("action_quick_memo");
        dialogView(R.id.ButtonYes).performClick();
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals("market://details?id=org.garvivo.android.catphotomemo&referrer="
                + AppUtils.getReferrer(app), store.getDataString());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(ShadowLog.getLogsForTag("EventLogger").stream().anyMatch(l -> l.msg.equals("button/memo_dl")));

        PackageInfo memo = new PackageInfo();
        memo.packageName = "org.garvivo.android.catphotomemo";
        // Once the package is installed with a launcher activity, the same action launches that
        // activity directly.
        shadowOf(app.getPackageManager()).installPackage(memo);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(memo.packageName);
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(launcher, activity(memo.packageName, "Memo"));
        main.onNewIntent(new Intent("action_quick_memo"));
        assertEquals("Memo", nextStarted());
    }

    @Test
    public void intentActionsOpenTheirTargets() {
        prefs.setFirstGacha(false);
        // Launching with action_gacha_battery_charge spends a star and opens the draw at once.
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class,
                new Intent("action_gacha_battery_charge").setClass(app, MainActivity.class)).setup();
        assertEquals(3, prefs.getStarCount());
        assertEquals(BatteryGachaActivity.class.getName(), nextStarted());
        // A rotation recreates the screen but does not run the launch action again.
        MainActivity main = screen.recreate().get();
        assertEquals(3, prefs.getStarCount());
        assertNull(shadowOf(app).getNextStartedActivity());
        String[][] actions = {{"action_pref_battery_charge", PrefActivity.class.getName()},
                {"action_quick_flashlight", FlashLightActivity.class.getName()},
                {"action_quick_calc", Calculator.class.getName()},
                {"action_quick_gacha_badge", BatteryGachaActivity.class.getName()}};
        for (String[] action : actions) {
            // onNewIntent on the running screen routes each action to its target activity.
            main.onNewIntent(new Intent(action[0]));
            assertEquals(action[1], nextStarted());
        }
        // action_upgrade_notify shows a dialog carrying the upgrade message.
        main.onNewIntent(new Intent("action_upgrade_notify"));
        assertEquals(app.getString(R.string.upgrade_message), ((TextView) dialogView(R.id.TextMessage)).getText().toString());
        // From an intent, no stars means no gacha and no dialog.
        prefs.setStarCount(0);
        main.onNewIntent(new Intent("action_quick_gacha"));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void localPushBonusGrantsTheFirstStampAndShowsTheDialog() {
        // With bonus ids 5,6,7,8 at push count 1, only stamp 5 is granted, the widget badge flag
        // is set, and the dialog shows the one-day title and stamp 5's image.
        prefs.setBonusIds("5,6,7,8");
        prefs.setLocalPushCount(1);
        start("action_local_push_bouns");
        assertEquals(Arrays.asList(5), StampManager.getInstance().getOwnedStamps());
        assertTrue(prefs.isWidgetNewBadgeShown());
        assertEquals(app.getString(R.string.dialog_bouns_1day_title), ((TextView) dialogView(R.id.TextBonusTitle)).getText().toString());
        assertEquals(R.drawable.stamp_05, image(dialogView(R.id.ImageStamp01)));
        // The dialog's gacha button clears the first-gacha flag.
        dialogView(R.id.ButtonGacha).performClick();
        assertFalse(prefs.isFirstGacha());
    }

    @Test
    public void bonusIdsNeedExactlyFourNumbers() {
        // Stored ids parse only when there are exactly four integers; too few, too many or a
        // non-number gives null, and a valid list keeps its stored order.
        for (String stored : new String[] {"", "1,2,3", "1,2,3,4,5", "1,x,3,4"}) {
            prefs.setBonusIds(stored);
            assertNull(stored, LocalPushScheduler.parseBonusIds());
        }
        prefs.setBonusIds("3,11,1,8");
        assertEquals(Arrays.asList(3, 11, 1, 8), LocalPushScheduler.parseBonusIds());
    }

    @Test
    public void storedLocaleFollowsTheDevice() {
        // After a launch the stored locale equals the device's locale code.
        start(Intent.ACTION_MAIN);
        assertEquals(AppUtils.getLocaleCode(app), prefs.getStoredLocale());
    }
}
