/*
 * Runs the main screen, which shows the battery percentage as digit images, a character whose
 * growth stage follows the battery level, and a star counter that pays for gacha plays. onCreate
 * sends the user to PolicyActivity until the policy is agreed. Otherwise it builds the views,
 * starts services and ads, and handles the launch intent. Each onResume recovers stars from
 * elapsed time, refreshes the battery display, registers the battery receiver and decides which of
 * three looks the gacha button takes. The receiver is unregistered again in onPause. The `stage`
 * field and the gacha button's view tag are shared state that several handlers read.
 */
package org.garvivo.android.catcollection;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;

import java.util.List;

import org.garvivo.android.catcollection.activity.BatteryGachaActivity;
import org.garvivo.android.catcollection.activity.FlashLightActivity;
import org.garvivo.android.catcollection.activity.PolicyActivity;
import org.garvivo.android.catcollection.activity.WebActivity;
import org.garvivo.android.catcollection.calc.Calculator;

import common.AppSetup;
import common.AppUtils;
import common.AppInitializer;
import app.reminder.BatteryMonitor;
import app.reminder.BatteryState;
import common.CustomDialog;
import app.reminder.EventLogger;
import app.reminder.LocalPushScheduler;
import app.reminder.Preferences;
import common.ServiceStarter;
import app.reminder.StampManager;
import common.TrackingConsent;
import common.UpgradeNotifier;

public class MainActivity extends BaseActivity {

    // --- Constants ---
    private static final int[] numberImages = {
            R.drawable.img_num_0,
            R.drawable.img_num_1,
            R.drawable.img_num_2,
            R.drawable.img_num_3,
            R.drawable.img_num_4,
            R.drawable.img_num_5,
            R.drawable.img_num_6,
            R.drawable.img_num_7,
            R.drawable.img_num_8,
            R.drawable.img_num_9
    };

    /**
     * One row per growth stage, indexed by the value levelToStage returns. Column 0 is the resting
     * image and column 1 is shown while the character is pressed.
     */
    public static final int[][] characterImages = {
            {R.drawable.img_char_1_1, R.drawable.img_char_1_2},
            {R.drawable.img_char_2_1, R.drawable.img_char_2_2},
            {R.drawable.img_char_3_1, R.drawable.img_char_3_2},
            {R.drawable.img_char_4_1, R.drawable.img_char_4_2}
    };

    /**
     * One pair of values per stage, aligned row by row with characterImages. Every stage currently
     * uses the same pair.
     */
    public static final int[][] characterSizes = {
            {400, 400},
            {400, 400},
            {400, 400},
            {400, 400}
    };

    // --- Private State ---
    private ImageView mainIconView = null;
    private ImageView hundredsView = null; // The most-significant digit (100's place)
    private ImageView tensView = null;     // The 10's place digit
    private ImageView onesView = null;     // The 1's place digit
    private int stage = 0;                 // Character growth stage (0 – 3)

    /**
     * Widget ID taken from the last intent read by readWidgetIntent, or 0 when there was none.
     * openWidgetDesign forwards it as the "appWidgetId" extra.
     */
    private int widgetId = 0;
    /**
     * Value of the "is_big" extra from the last intent read, forwarded unchanged to the widget
     * design screen.
     */
    private boolean isBig = false;
    /**
     * Set once a new intent has arrived. It is never cleared, so from then on onResume stops
     * re-reading getIntent(), which still returns the original launch intent.
     */
    private boolean newIntentReceived = false;

    // --- Inner Classes ---
    private class ButtonClickListener implements View.OnClickListener {
        /**
         * One listener serves every button wired in initViews and dispatches on the view ID. Each
         * branch plays the click sound before acting, so feedback is given even when the action
         * itself is then refused.
         */
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.ButtonInfo) {
                playClickSound();
                openInfo();
            } else if (id == R.id.ButtonPref) {
                playClickSound();
                openPrefs();
            } else if (id == R.id.ButtonGachaGame) {
                playClickSound();
                onGachaButtonClick();
            } else if (id == R.id.ButtonAlarm) {
                playClickSound();
                openAlarmApp();
            } else if (id == R.id.ButtonCalc) {
                playClickSound();
                openCalculator();
            } else if (id == R.id.LayoutUserData) {
                playClickSound();
                openPrivacyPolicy();
            } else if (id == R.id.ButtonVolume) {
                playClickSound();
                openVolume();
            } else if (id == R.id.ButtonBrightness) {
                playClickSound();
                // On newer platforms the brightness screen is only opened once system-settings
                // write access is granted. Otherwise the user is sent to grant it and must tap the
                // button again afterwards.
                if (!checkWriteSettingsPermission()) {
                    return;
                }
                openBrightness();
            } else if (id == R.id.ButtonNetwork) {
                playClickSound();
                openNetwork();
            } else if (id == R.id.ButtonApp) {
                playClickSound();
                openAppList();
            } else if (id == R.id.ButtonRecoverOrFlash) {
                playClickSound();
                openFlashLight();
            } else if (id == R.id.ButtonSetLwp) {
                playClickSound();
                openHomeSetting();
            } else if (id == R.id.ButtonGame) {
                playClickSound();
                openGame();
            } else if (id == R.id.ButtonSetWgt) {
                playClickSound();
                openWidgetDesign();
            }
        }
    }

    // --- Lifecycle ---
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate so that it is in effect when the window is
        // created.
        setTheme(android.R.style.Theme_NoTitleBar);
        super.onCreate(savedInstanceState);

        // Until the policy is agreed, none of the screen is built. The policy screen opens instead
        // and this activity finishes, so the views, services and ads below are never set up in
        // that case.
        if (Preferences.getInstance().isPolicyAgreed()) {
            initViews();
            ServiceStarter.start(this);
            initAds();
            syncStoredValue();
            // The launch intent is handled after initViews, because its actions may touch views
            // such as the gacha button. A recreated screen (savedInstanceState set) has handled it.
            if (savedInstanceState == null) {
                handleIntentAction(getIntent());
            }
            // Hardware volume keys on this screen adjust the music stream, which is the stream the
            // click sounds and voices are expected to use.
            this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
            AppSetup.setup(this);
        } else {
            startActivity(new Intent(getApplicationContext(), PolicyActivity.class));
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Widget data is read from the new intent here, and the flag stops onResume from
        // overwriting it with the stale launch intent, since setIntent is not called.
        super.onNewIntent(intent);
        handleIntentAction(intent);
        readWidgetIntent(intent);
        this.newIntentReceived = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Battery updates are received only while the screen is in the foreground; onResume
        // registers the receiver again and gets a fresh reading.
        unregisterBatteryReceiver();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Before any new intent has arrived, widget data comes from the launch intent on every
        // resume.
        if (!this.newIntentReceived) {
            readWidgetIntent(this.getIntent());
        }
        // Stars are recovered before loadRewardAd runs, because that call decides between the
        // reward-video button and the normal gacha button from the recovered star count.
        recoverStars();
        updateNewIconVisibility();
        refreshDisplay();
        registerBatteryReceiver();
        loadRewardAd();
        showRewardedMessage();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    // --- Battery Receiver ---
    private BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        // ACTION_BATTERY_CHANGED is a sticky broadcast, so this fires right after registration
        // with the current state and then on every change. BatteryMonitor handles the intent
        // first, and only then does refreshDisplay read BatteryState.
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
                BatteryMonitor.onBatteryChanged(context, intent);
                refreshDisplay();
            }
        }
    };

    // --- Setup ---
    private void initViews() {
        // Every findViewById in this class relies on this layout being set first, so no other
        // method here may touch views before initViews has run.
        setContentView(R.layout.activity_main);

        // Three digit views for displaying the battery percentage (100 / 10 / 1 place)
        hundredsView = findViewById(R.id.ImageNumber100);
        tensView = findViewById(R.id.ImageNumber10);
        onesView = findViewById(R.id.ImageNumber1);

        ButtonClickListener clickListener = new ButtonClickListener();
        findViewById(R.id.ButtonSetLwp).setOnClickListener(clickListener);
        findViewById(R.id.ButtonGame).setOnClickListener(clickListener);
        findViewById(R.id.ButtonVolume).setOnClickListener(clickListener);
        findViewById(R.id.ButtonRecoverOrFlash).setOnClickListener(clickListener);
        findViewById(R.id.ButtonBrightness).setOnClickListener(clickListener);
        findViewById(R.id.ButtonNetwork).setOnClickListener(clickListener);
        findViewById(R.id.ButtonApp).setOnClickListener(clickListener);
        findViewById(R.id.ButtonSetWgt).setOnClickListener(clickListener);
        findViewById(R.id.ButtonGachaGame).setOnClickListener(clickListener);
        findViewById(R.id.ButtonPref).setOnClickListener(clickListener);
        findViewById(R.id.ButtonInfo).setOnClickListener(clickListener);
        findViewById(R.id.ButtonAlarm).setOnClickListener(clickListener);
        findViewById(R.id.ButtonCalc).setOnClickListener(clickListener);
        findViewById(R.id.LayoutUserData).setOnClickListener(clickListener);

        ImageButton recoverOrFlashButton = findViewById(R.id.ButtonRecoverOrFlash);
        // The shared button gets the flashlight look here; the listener opens the flashlight
        // screen for it.
        recoverOrFlashButton.setBackgroundResource(R.drawable.btn_flash_selector);

        // Show the pin-widget entry only where pinning app widgets is supported
        final View pinAppWidgetLayout = findViewById(R.id.LayoutPinAppWidget);
        // When pinning is unsupported, the entry is hidden and gets no click listener. The badge
        // visibility comes from the stored preference, and the badge view is handed to requestPin.
        if (ArtsPinAppWidgetUtils.isSupported()) {
            pinAppWidgetLayout.setVisibility(View.VISIBLE);
            final View badgeView = findViewById(R.id.ImageBadgePinAppWidget);
            if (Preferences.getInstance().isPinWidgetBadgeShown()) {
                badgeView.setVisibility(View.VISIBLE);
            } else {
                badgeView.setVisibility(View.GONE);
            }
            pinAppWidgetLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    playClickSound();
                    ArtsPinAppWidgetUtils.requestPin(MainActivity.this, badgeView);
                }
            });
        } else {
            pinAppWidgetLayout.setVisibility(View.GONE);
        }

        setupMainIconTouch();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setupMainIconTouch() {
        // The touch listener reads the `stage` field at event time, so a press always shows the
        // current stage's images even after a battery refresh has changed it.
        mainIconView = findViewById(R.id.ImageMainIcon);
        mainIconView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true on ACTION_DOWN keeps the matching up or cancel event coming to
                // this listener, so the image is restored afterwards. Other actions such as moves
                // return false.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        playClickSound();
                        // While pressed, column 1 of the stage's row is shown. The voice is chosen
                        // by stage: stage 0 plays the low voice and stage 3 plays the full voice,
                        // and any other value falls back to the low voice.
                        mainIconView.setImageResource(characterImages[stage][1]);
                        if (Preferences.getInstance().isSoundEnabled()) {
                            switch (stage) {
                                case 0:
                                    SoundPlayer.getInstance().playLowVoice();
                                    break;
                                case 1:
                                    SoundPlayer.getInstance().playMediumVoice();
                                    break;
                                case 2:
                                    SoundPlayer.getInstance().playHighVoice();
                                    break;
                                case 3:
                                    SoundPlayer.getInstance().playFullVoice();
                                    break;
                                default:
                                    SoundPlayer.getInstance().playLowVoice();
                                    break;
                            }
                        }
                        return true;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_OUTSIDE:
                        // Release, cancel and a touch outside all restore the resting image, so
                        // the pressed image cannot stay on screen.
                        mainIconView.setImageResource(characterImages[stage][0]);
                        return true;
                }
                return false;
            }
        });
    }

    // --- Display Refresh ---
    private void refreshDisplay() {
        // The stage is worked out first because updateMainIcon and updateBatteryImage both read
        // it. The charging look is chosen only for the exact CHARGING status, so a full battery
        // that is still plugged in shows the stage background instead.
        stage = levelToStage(BatteryState.level);
        showNumber();
        updateMainIcon();
        updateBatteryImage(BatteryState.status == BatteryManager.BATTERY_STATUS_CHARGING);
    }

    /**
     * Maps a battery level to a character growth stage.
     *
     * @param level Battery level (0–100)
     * @return Stage index (0–3)
     */
    static int levelToStage(int level) {
        // Ranges are inclusive: 24 maps to 0, 25 to 1, 74 to 2 and 75 to 3. Any level outside
        // 0–74, including negative values and 100, falls through to 3.
        if (level >= 0 && level <= 24) {
            return 0;
        } else if (level >= 25 && level <= 49) {
            return 1;
        } else if (level >= 50 && level <= 74) {
            return 2;
        }
        return 3;
    }

    private void showNumber() {
        // Expects a level from 0 to 100, since each digit indexes numberImages directly.
        int level = BatteryState.level;

        // At 100 the tens and ones views show 0. The hundreds view is only made visible and keeps
        // the image its layout gives it.
        if (level == 100) {
            hundredsView.setVisibility(View.VISIBLE);
            tensView.setVisibility(View.VISIBLE);
            onesView.setVisibility(View.VISIBLE);
            tensView.setImageResource(numberImages[0]);
            onesView.setImageResource(numberImages[0]);
        } else {
            hundredsView.setVisibility(View.GONE);

            // Example: level 42 gives tens digit 4 and ones digit 2, and level 7 gives tens digit
            // 0, so the tens view is hidden and only "7" shows.
            int tensDigit = level / 10;
            int onesDigit = level % 10;

            if (tensDigit == 0) {
                tensView.setVisibility(View.GONE);
            } else {
                tensView.setVisibility(View.VISIBLE);
                tensView.setImageResource(numberImages[tensDigit]);
            }
            // The ones view's visibility is only set in the 100 branch. Here it keeps its current
            // state, which is visible when left by that branch.
            onesView.setImageResource(numberImages[onesDigit]);
        }
    }

    // --- Main Icon ---
    private void updateMainIcon() {
        // The resting image (column 0) for the current stage. The touch listener swaps in column 1
        // only while the character is pressed.
        mainIconView.setImageResource(characterImages[stage][0]);
    }

    // --- Battery Image (Charging Indicator) ---
    private void updateBatteryImage(boolean isCharging) {
        ImageView batteryImageView = findViewById(R.id.ImageBattery);
        int resId;

        if (isCharging) {
            // Charging shows the cloud layout and the charging image whatever the stage. When not
            // charging, the background follows the stage, with stage 3 and any higher value using
            // the fourth image.
            findViewById(R.id.LayoutCloud).setVisibility(View.VISIBLE);
            resId = R.drawable.img_charging;
        } else {
            findViewById(R.id.LayoutCloud).setVisibility(View.GONE);
            switch (stage) {
                case 0:
                    resId = R.drawable.img_num_back01;
                    break;
                case 1:
                    resId = R.drawable.img_num_back02;
                    break;
                case 2:
                    resId = R.drawable.img_num_back03;
                    break;
                default:
                    resId = R.drawable.img_num_back04;
                    break;
            }
        }
        batteryImageView.setImageResource(resId);
    }

    // --- Star Display ---
    private void updateStars(int i) {
        // Shows as many of the four star views as the count, filled from star1 upward. A count of
        // 4 or more shows all four, and a negative count changes nothing.
        ImageView star1 = findViewById(R.id.ImageStar1);
        ImageView star2 = findViewById(R.id.ImageStar2);
        ImageView star3 = findViewById(R.id.ImageStar3);
        ImageView star4 = findViewById(R.id.ImageStar4);

        if (i == 0) {
            star1.setVisibility(View.GONE);
            star2.setVisibility(View.GONE);
            star3.setVisibility(View.GONE);
            star4.setVisibility(View.GONE);
        } else if (i == 1) {
            star1.setVisibility(View.VISIBLE);
            star2.setVisibility(View.GONE);
            star3.setVisibility(View.GONE);
            star4.setVisibility(View.GONE);
        } else if (i == 2) {
            star1.setVisibility(View.VISIBLE);
            star2.setVisibility(View.VISIBLE);
            star3.setVisibility(View.GONE);
            star4.setVisibility(View.GONE);
        } else if (i == 3) {
            star1.setVisibility(View.VISIBLE);
            star2.setVisibility(View.VISIBLE);
            star3.setVisibility(View.VISIBLE);
            star4.setVisibility(View.GONE);
        } else if (i >= 4) {
            star1.setVisibility(View.VISIBLE);
            star2.setVisibility(View.VISIBLE);
            star3.setVisibility(View.VISIBLE);
            star4.setVisibility(View.VISIBLE);
        }
    }

    // --- Ads / Reward ---
    private boolean isVideoRewardAvailable() {
        // A reward video is offered only when the user has no stars left and more than three hours
        // have passed since the last reward.
        int stars = Preferences.getInstance().getStarCount();
        long lastPlayTime = Preferences.getInstance().getRewardTime();
        long interval = System.currentTimeMillis() - lastPlayTime;
        // The absolute difference is used, so a clock set backwards counts as time passed rather
        // than producing a negative interval.
        interval = Math.abs(interval);
        // 1000 × 60 × 180 = 10,800,000 ms, which is three hours and fits in an int before being
        // widened to long.
        long threeHours = 1000 * 60 * 180;

        return (stars == 0) && (interval > threeHours);
    }

    private void initAds() {
        // The consent request is made before the native ad is loaded and the rest of the ad setup
        // runs.
        TrackingConsent consent = new TrackingConsent(this);
        consent.request();

        NativeAdLoader nativeAdLoader = new NativeAdLoader();
        // The native ad fills the ad icon view and the recommendation text view on the main
        // layout.
        nativeAdLoader.load(this, findViewById(R.id.ImageAdIcon), findViewById(R.id.TextRecommend), false);

        AppInitializer appInitializer = new AppInitializer();
        appInitializer.initialize(this);
    }

    private void loadRewardAd() {
        // The gacha button has three states, recorded in its view tag, and onGachaButtonClick
        // reads that tag to decide what a tap does.
        if (!isVideoRewardAvailable()) {
            showNormalGachaButton();
        } else {
            // While the reward ad loads, the button is shown disabled and taps are ignored. A
            // failed load falls back to the normal gacha button, and a successful one switches to
            // the reward-video button.
            disableRewardButton();
            AdManager.RewardListener rewardListener = new AdManager.RewardListener() {
                @Override
                public void onAdFailedToLoad() {
                    showNormalGachaButton();
                }

                @Override
                public void onAdLoaded() {
                    showVideoRewardButton();
                }
            };
            AdManager.getInstance().loadRewardAd(this, rewardListener);
        }
    }

    private void disableRewardButton() {
        ImageButton imageButton = findViewById(R.id.ButtonGachaGame);
        imageButton.setBackgroundResource(R.drawable.btn_reward_disable);
        // The tag holds the same drawable ID as the background, because a background drawable
        // cannot be compared back to a resource ID. The stars are hidden and the video-reward text
        // is shown instead.
        imageButton.setTag(R.drawable.btn_reward_disable);

        findViewById(R.id.LayoutStars).setVisibility(View.GONE);
        findViewById(R.id.TextViedeoReward).setVisibility(View.VISIBLE);
    }

    private void showNormalGachaButton() {
        ImageButton imageButton = findViewById(R.id.ButtonGachaGame);
        imageButton.setBackgroundResource(R.drawable.btn_gacha_game_selector);
        imageButton.setTag(R.drawable.btn_gacha_game_selector);

        findViewById(R.id.LayoutStars).setVisibility(View.VISIBLE);
        findViewById(R.id.TextViedeoReward).setVisibility(View.GONE);
    }

    private void showVideoRewardButton() {
        ImageButton imageButton = findViewById(R.id.ButtonGachaGame);
        imageButton.setBackgroundResource(R.drawable.btn_video_reward_selector);
        // Only the background and tag change here. The star row stays hidden and the video text
        // stays visible, as disableRewardButton left them.
        imageButton.setTag(R.drawable.btn_video_reward_selector);
    }

    private void showRewardedMessage() {
        // The flag is cleared before the dialog is built, so the rewarded message appears once per
        // reward even though this runs on every resume.
        if (AdManager.getInstance().isRewardReady()) {
            AdManager.getInstance().clearRewardReady();

            LayoutInflater inflater = LayoutInflater.from(this);
            final CustomDialog dialog = new CustomDialog(this);
            View view = inflater.inflate(R.layout.dialog_message_1button, null);
            dialog.setCustomView(view);

            TextView textMessageView = view.findViewById(R.id.TextMessage);
            textMessageView.setText(R.string.reward_rewarded_meesage);
            Button buttonGacha = view.findViewById(R.id.ButtonPositive);
            buttonGacha.setText(R.string.reward_dialog_close);
            buttonGacha.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                }
            });
            dialog.show();
        }
    }

    // --- Stars Recovery ---
    private void recoverStars() {
        long currentTime = System.currentTimeMillis();

        // Stars come back one per 5 minutes (300,000 ms), up to 4. Time that does not yet make a
        // whole star is carried in the stored remainder.
        int recoveryInterval5Min = 1000 * 60 * 5;
        int stars = Preferences.getInstance().getStarCount();
        // With a full count, no time carries over, so recovery starts fresh once a star is spent.
        if (stars == 4) {
            Preferences.getInstance().setStarRecoveryRemainder(0);
        } else {
            long lastTime = Preferences.getInstance().getLastStarCheckTime();
            long diffTime = Preferences.getInstance().getStarRecoveryRemainder();
            // Elapsed time since the last check is added to the carried remainder. The absolute
            // value keeps a backwards clock change from removing time.
            diffTime += Math.abs(currentTime - lastTime);
            // Example: 1 star, remainder 120,000 ms and 780,000 ms elapsed gives 900,000 ms, which
            // is 3 stars, so the count caps at 4 with remainder 0. With 0 stars, remainder 60,000
            // and 600,000 elapsed, the result is 660,000 / 300,000 = 2 stars with 60,000 carried.
            int recoveryNum = (int) (diffTime / recoveryInterval5Min);
            stars += recoveryNum;
            if (stars >= 4) {
                stars = 4;
                Preferences.getInstance().setStarRecoveryRemainder(0);
            } else {
                diffTime %= recoveryInterval5Min;
                Preferences.getInstance().setStarRecoveryRemainder(diffTime);
            }
            Preferences.getInstance().setStarCount(stars);
        }

        // The check time is stored on every pass, including a full count, so later recoveries only
        // count time that passed after this resume.
        Preferences.getInstance().setLastStarCheckTime(currentTime);
        updateStars(stars);
    }

    private void updateNewIconVisibility() {
        // Shows or hides the "new" badge on the widget-design button from the stored flag. The
        // flag is set by a claimed bonus and cleared when the design screen is opened.
        if (Preferences.getInstance().isWidgetNewBadgeShown()) {
            findViewById(R.id.ImageNewIcon2).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.ImageNewIcon2).setVisibility(View.GONE);
        }
    }

    // --- Gacha ---
    private void onGachaButtonClick() {
        // A tag that was never set (null) counts as 0, which leads to the normal gacha path. That
        // is the case when a launch intent triggers the gacha from onCreate, before onResume has
        // set any tag.
        ImageButton btnGacha = findViewById(R.id.ButtonGachaGame);
        int tagResId = 0;
        Object tag = btnGacha.getTag();
        if (tag != null) {
            tagResId = (int) tag;
        }

        if (tagResId == R.drawable.btn_video_reward_selector) {
            AdManager.getInstance().showRewardAd(this, new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(RewardItem rewardItem) {
                    AdManager.getInstance().consumeReward();
                    // Earning the reward refills the stars to the maximum of 4 and restarts the
                    // three-hour wait. The next onResume then recovers nothing and shows the
                    // normal button, because the star count is no longer 0.
                    Preferences.getInstance().setStarCount(4);
                    Preferences.getInstance().setRewardTime(System.currentTimeMillis());
                }
            });
        } else if (tagResId == R.drawable.btn_reward_disable) {
            // Do nothing
        } else {
            playGacha();
        }
    }

    private void openBatteryGacha() {
        Intent intent = new Intent(getApplicationContext(), BatteryGachaActivity.class);
        startActivity(intent);
    }

    private void playGacha() {
        // The first play only shows an introduction dialog. The flag is cleared first, so the next
        // tap goes on to spend a star, and this first tap neither spends one nor opens the gacha.
        if (Preferences.getInstance().isFirstGacha()) {
            Preferences.getInstance().setFirstGacha(false);
            showFirstGachaDialog();
        } else {
            int stars = Preferences.getInstance().getStarCount();
            // A star is spent and the gacha time stored before the gacha screen opens. The stars
            // are redrawn at once because onResume will not run until the user comes back.
            if (stars > 0) {
                stars--;
                Preferences.getInstance().setStarCount(stars);

                Preferences.getInstance().setLastGachaTime(System.currentTimeMillis());

                updateStars(stars);
                openBatteryGacha();
            } else {
                showNotEnoughStarDialog();
            }
        }
    }

    // --- Dialogs ---
    @SuppressLint("InflateParams")
    private void showFirstGachaDialog() {
        LayoutInflater inflater = LayoutInflater.from(this);
        CustomDialog dialog = new CustomDialog(this);
        View view = inflater.inflate(R.layout.dialog_gacha_first, null);
        dialog.setCustomView(view);
        // The introduction dialog can only be closed with its button. The "not enough stars"
        // dialog below stays cancelable by the back key.
        dialog.setCancelable(false);
        dialog.show();

        final View button = view.findViewById(R.id.ButtonClose);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                playClickSound();
            }
        });
    }

    @SuppressLint("InflateParams")
    private void showNotEnoughStarDialog() {
        LayoutInflater inflater = LayoutInflater.from(this);
        final CustomDialog dialog = new CustomDialog(this);
        View view = inflater.inflate(R.layout.dialog_not_enogh_star, null);
        dialog.setCustomView(view);
        dialog.show();

        final View button = view.findViewById(R.id.ButtonClose);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                playClickSound();
            }
        });
    }

    // --- Battery Receiver Registration ---
    private void registerBatteryReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);

        // From Android 13 (TIRAMISU), the RECEIVER_NOT_EXPORTED flag limits the runtime receiver
        // to broadcasts from the system and this app. System battery broadcasts still arrive.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(batteryReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(batteryReceiver, filter);
        }
    }

    private void unregisterBatteryReceiver() {
        // Paired with registerBatteryReceiver in onResume; each pause removes the receiver that
        // the matching resume added.
        unregisterReceiver(batteryReceiver);
    }

    // --- Navigation ---
    private void openCalculator() {
        Intent intent = new Intent(getApplicationContext(), Calculator.class);
        startActivity(intent);
    }

    private void openAlarmApp() {
        AppUtils.openAlarm(this);
    }

    private void openBrightness() {
        Intent intent = new Intent(getApplicationContext(), BrightnessActivity.class);
        startActivity(intent);
    }

    private void openNetwork() {
        Intent intent = new Intent(getApplicationContext(), NetworkActivity.class);
        startActivity(intent);
    }

    private void openAppList() {
        Intent intent = new Intent(getApplicationContext(), AppActivity.class);
        startActivity(intent);
    }

    private void openInfo() {
        Intent intent = new Intent(getApplicationContext(), InfoActivity.class);
        startActivity(intent);
    }

    private void readWidgetIntent(Intent intent) {
        // A null intent resets the widget ID to 0 but leaves isBig unchanged.
        if (intent == null) {
            widgetId = 0;
            return;
        }

        this.isBig = intent.getBooleanExtra("is_big", false);

        Uri uri = intent.getData();
        if (uri != null) {
            // The widget ID is the numeric ID at the end of the data URI, narrowed from long to
            // int. Without a data URI it is reset to 0.
            widgetId = (int) ContentUris.parseId(uri);
        } else {
            this.widgetId = 0;
        }
    }

    private void openFlashLight() {
        Intent intent = new Intent(getApplicationContext(), FlashLightActivity.class);
        startActivity(intent);
    }

    private void openHomeSetting() {
        Intent intent = new Intent(getApplicationContext(), HomeSettingActivity.class);
        startActivity(intent);
    }

    private void openGame() {
        AppUtils.openGame(this);
    }

    private void openMemoApp() {
        String packageName = "org.garvivo.android.catphotomemo";

        // If the memo app is installed it is launched directly. Otherwise a dialog offers to open
        // its store page.
        if (AppUtils.isInstalled(getApplicationContext(), packageName)) {
            AppUtils.launchApp(getApplicationContext(), packageName);
        } else {
            showMemoInstallDialog(packageName);
        }
    }

    private void openPrefs() {
        Intent intent = new Intent(getApplicationContext(), PrefActivity.class);
        startActivity(intent);
    }

    private void openPrivacyPolicy() {
        Intent intent = new Intent(getApplicationContext(), WebActivity.class);
        // The Japanese or English policy page is chosen by AppUtils.isJapanese, and WebActivity
        // gets the address and a localized title as extras.
        String url = AppUtils.isJapanese() ? "https://apps.example/privacy/userdata_policy_ja.html"
                : "https://apps.example/privacy/userdata_policy_en.html";
        intent.putExtra("extra_url", url);
        intent.putExtra("extra_url_title", getString(R.string.userdate_policy));
        startActivity(intent);
    }

    private void openVolume() {
        Intent intent = new Intent(getApplicationContext(), VolumeActivity.class);
        startActivity(intent);
    }

    private void openWidgetDesign() {
        // Opening the design screen also dismisses the "new" badge for good by clearing the stored
        // flag. The view is checked so the preference is only written when the badge was showing.
        View badgeView = findViewById(R.id.ImageNewIcon2);
        if (badgeView.getVisibility() == View.VISIBLE) {
            badgeView.setVisibility(View.GONE);
            Preferences.getInstance().setWidgetNewBadgeShown(false);
        }

        Intent intent = new Intent(getApplicationContext(), WidgetDesginActivity.class);
        // The extras carry whatever readWidgetIntent last stored, so opening the screen without a
        // widget intent passes ID 0 and false.
        intent.putExtra("appWidgetId", widgetId);
        intent.putExtra("is_big", isBig);
        startActivity(intent);
    }

    // --- Local Push Bonus ---
    private void claimLocalPushBonus() {
        List<Integer> stampIds = LocalPushScheduler.parseBonusIds();
        // The bonus is claimed only when exactly four IDs are parsed. Only the first is added as a
        // stamp and shown in the dialog, and the widget badge is turned on so the new stamp is
        // pointed out.
        if (stampIds != null && stampIds.size() == 4) {
            StampManager.getInstance().addStamp(stampIds.get(0));
            Preferences.getInstance().setWidgetNewBadgeShown(true);

            showBonusDialog(stampIds);
        }
    }

    private void showBonusDialog(List<Integer> stampIds) {
        // The stored push count picks the title: a count of 1 uses the one-day title and any other
        // count uses the general title. The same count is logged after the dialog is shown.
        int bonusCount = Preferences.getInstance().getLocalPushCount();

        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.dialog_1bouns_widget, null);

        ImageView stampView = view.findViewById(R.id.ImageStamp01);
        stampView.setImageResource(StampManager.getInstance().getImageResId(stampIds.get(0)));

        final CustomDialog dialog = new CustomDialog(this);
        dialog.setCustomView(view);

        TextView titleView = view.findViewById(R.id.TextBonusTitle);
        int resId = R.string.dialog_bouns_title;
        if (bonusCount == 1) {
            resId = R.string.dialog_bouns_1day_title;
        }
        titleView.setText(resId);

        View closeButton = view.findViewById(R.id.ButtonClose);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        View gachaButton = view.findViewById(R.id.ButtonGacha);
        gachaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The gacha runs before the dialog closes, so it may open its own dialog or start
                // the gacha screen first. The dialog below ignores taps outside it, so only its
                // two buttons dismiss it.
                playGacha();
                dialog.cancel();
            }
        });

        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        LocalPushScheduler.logDialogPush(bonusCount);
    }

    @SuppressLint("InflateParams")
    private void showMemoInstallDialog(final String packageName) {
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.dialog_install_memo_agree, null);

        final CustomDialog dialog = new CustomDialog(this);
        dialog.setCustomView(view);
        // Not cancelable, so only the No or Yes buttons dismiss it.
        dialog.setCancelable(false);
        dialog.show();

        View noButton = view.findViewById(R.id.ButtonNo);
        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playClickSound();
                dialog.cancel();
            }
        });
        View yesButton = view.findViewById(R.id.ButtonYes);
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playClickSound();
                EventLogger.getInstance().logEvent("button", "memo_dl");
                try {
                    // The referrer from AppUtils is appended to the store's details query for the
                    // package. NEW_TASK is set on the intent that opens the store.
                    String referrer = "&referrer=" + AppUtils.getReferrer(getApplicationContext());
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName + referrer));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    // The dialog is closed only after the store activity starts. If no app can
                    // handle the market URI, the exception is caught and the dialog stays open.
                    dialog.cancel();
                } catch (ActivityNotFoundException e) {
                }
            }
        });
    }

    // --- Preferences Sync ---
    private void syncStoredValue() {
        // The locale code is written back only when it differs from the stored one, which avoids a
        // preference write on every launch.
        int storedLocale = Preferences.getInstance().getStoredLocale();
        int nowLocale = AppUtils.getLocaleCode(getApplicationContext());
        if (storedLocale != nowLocale) {
            Preferences.getInstance().setStoredLocale(nowLocale);
        }
    }

    // --- Intent Handling ---
    private void handleIntentAction(Intent intent) {
        // The action string picks what happens. Gacha actions go through tryGachaGame, and the
        // quick-battery action deliberately leaves the main screen as it is. Unknown or missing
        // actions do nothing.
        if (null != intent) {
            String action = intent.getAction();
            if ("action_gacha_battery_charge".equals(action)) {
                tryGachaGame();
            } else if ("action_pref_battery_charge".equals(action)) {
                openPrefs();
            } else if ("action_upgrade_notify".equals(action)) {
                UpgradeNotifier.showNotice(this);
            } else if ("action_quick_battery".equals(action)) {
                // Do nothing
            } else if ("action_quick_gacha".equals(action) || "action_quick_gacha_badge".equals(action)) {
                tryGachaGame();
            } else if ("action_quick_flashlight".equals(action)) {
                openFlashLight();
            } else if ("action_quick_calc".equals(action)) {
                openCalculator();
            } else if ("action_quick_memo".equals(action)) {
                openMemoApp();
            } else if ("action_local_push_bouns".equals(action)) {
                claimLocalPushBonus();
            }
        }
    }

    private void tryGachaGame() {
        int stars = Preferences.getInstance().getStarCount();
        // With no stars, nothing happens. The "not enough stars" dialog is only shown when a user
        // taps the button, not when a gacha is triggered from an intent.
        if (stars > 0) {
            onGachaButtonClick();
        }
    }

    // --- Permissions ---
    private boolean checkWriteSettingsPermission() {
        // Before Android 6.0 (M), the write-settings grant is not required, so this returns true
        // at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.System.canWrite(getApplicationContext())) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                intent.setData(Uri.parse("package:" + getPackageName()));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The system screen for this package's write-settings grant is opened, and a toast
                // tells the user why. The brightness screen is then not opened.
                startActivity(intent);
                Toast.makeText(this, R.string.permission_request, Toast.LENGTH_LONG).show();
                return false;
            } else {
                return true;
            }
        }
        return true;
    }
}
