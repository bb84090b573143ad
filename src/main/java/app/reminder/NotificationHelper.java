/*
 * Builds the app's notifications: an ongoing quick-launch panel with the battery level and
 * shortcut buttons, and a bonus notification. createChannels registers the two silent channels
 * these use, "channel_id" for the panel and "channel_id_widget" for the bonus push.
 * showQuickLaunch reads BatteryState, so callers update it first, and it always posts under ID 1,
 * replacing the previous panel; bonus pushes reuse ID 300 the same way. From Android 12 the panel
 * gets separate collapsed and expanded layouts whose buttons open MainActivity directly. Earlier
 * versions use one layout whose buttons broadcast to QuickLaunchReceiver.
 */
package app.reminder;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.BatteryManager;
import android.os.Build;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import java.util.List;

import org.garvivo.android.catcollection.MainActivity;
import org.garvivo.android.catcollection.R;
import org.garvivo.android.catcollection.receiver.QuickLaunchReceiver;

public class NotificationHelper {
    /**
     * Small icons indexed directly by the battery percentage, entries 0 through 100, so the index
     * must stay in 0–100; BatteryMonitor.updateLevel clamps the level into that range.
     */
    private static final int[] levelIcons = {
            R.drawable.st_00,
            R.drawable.st_01,
            R.drawable.st_02,
            R.drawable.st_03,
            R.drawable.st_04,
            R.drawable.st_05,
            R.drawable.st_06,
            R.drawable.st_07,
            R.drawable.st_08,
            R.drawable.st_09,
            R.drawable.st_10,
            R.drawable.st_11,
            R.drawable.st_12,
            R.drawable.st_13,
            R.drawable.st_14,
            R.drawable.st_15,
            R.drawable.st_16,
            R.drawable.st_17,
            R.drawable.st_18,
            R.drawable.st_19,
            R.drawable.st_20,
            R.drawable.st_21,
            R.drawable.st_22,
            R.drawable.st_23,
            R.drawable.st_24,
            R.drawable.st_25,
            R.drawable.st_26,
            R.drawable.st_27,
            R.drawable.st_28,
            R.drawable.st_29,
            R.drawable.st_30,
            R.drawable.st_31,
            R.drawable.st_32,
            R.drawable.st_33,
            R.drawable.st_34,
            R.drawable.st_35,
            R.drawable.st_36,
            R.drawable.st_37,
            R.drawable.st_38,
            R.drawable.st_39,
            R.drawable.st_40,
            R.drawable.st_41,
            R.drawable.st_42,
            R.drawable.st_43,
            R.drawable.st_44,
            R.drawable.st_45,
            R.drawable.st_46,
            R.drawable.st_47,
            R.drawable.st_48,
            R.drawable.st_49,
            R.drawable.st_50,
            R.drawable.st_51,
            R.drawable.st_52,
            R.drawable.st_53,
            R.drawable.st_54,
            R.drawable.st_55,
            R.drawable.st_56,
            R.drawable.st_57,
            R.drawable.st_58,
            R.drawable.st_59,
            R.drawable.st_60,
            R.drawable.st_61,
            R.drawable.st_62,
            R.drawable.st_63,
            R.drawable.st_64,
            R.drawable.st_65,
            R.drawable.st_66,
            R.drawable.st_67,
            R.drawable.st_68,
            R.drawable.st_69,
            R.drawable.st_70,
            R.drawable.st_71,
            R.drawable.st_72,
            R.drawable.st_73,
            R.drawable.st_74,
            R.drawable.st_75,
            R.drawable.st_76,
            R.drawable.st_77,
            R.drawable.st_78,
            R.drawable.st_79,
            R.drawable.st_80,
            R.drawable.st_81,
            R.drawable.st_82,
            R.drawable.st_83,
            R.drawable.st_84,
            R.drawable.st_85,
            R.drawable.st_86,
            R.drawable.st_87,
            R.drawable.st_88,
            R.drawable.st_89,
            R.drawable.st_90,
            R.drawable.st_91,
            R.drawable.st_92,
            R.drawable.st_93,
            R.drawable.st_94,
            R.drawable.st_95,
            R.drawable.st_96,
            R.drawable.st_97,
            R.drawable.st_98,
            R.drawable.st_99,
            R.drawable.st_100
    };

    /**
     * On Android 8 and later both channels are created on each call; the platform keeps channels
     * by ID, so repeat calls add no duplicates. Below Android 8 the method does nothing, and the
     * builders' channel IDs are ignored.
     */
    public static void createChannels(Context context) {
        /* Androidのバージョンが8以上の場合のみNotificationChannelを設定できる */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            /* channel idを適当に指定する */
            NotificationChannel channel = new NotificationChannel(
                    "channel_id",
                    context.getString(R.string.notification_channel_name),
                    NotificationManager.IMPORTANCE_DEFAULT);

            int visibility = Notification.VISIBILITY_PRIVATE;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                visibility = Notification.VISIBILITY_PUBLIC;
            }
            channel.setLockscreenVisibility(visibility);
            /* バイブと音の指定を行う */
            channel.enableVibration(false);
            channel.enableLights(false);
            // A null sound, with vibration and lights off, makes posts on this channel silent, so
            // the panel redraw every five minutes makes no noise.
            channel.setSound(null,null);
            channel.setShowBadge(true);
            /* Widget用NotificationChannelの設定 */
            /* channel idを適当に指定する */
            NotificationChannel ntfChannel = new NotificationChannel(
                    "channel_id_widget",
                    /* チャンネルの名称（ユーザーが設定画面で見れる） */
                    context.getString(R.string.notification_channel_name_widget),
                    /* 重要度を指定する */
                    NotificationManager.IMPORTANCE_HIGH);
            /* ロック画面で表示可能設定する */
            int visibilityType = Notification.VISIBILITY_PRIVATE;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                visibilityType = Notification.VISIBILITY_PUBLIC;
            }
            ntfChannel.setLockscreenVisibility(visibilityType);
            /* バイブと音の指定を行う */
            ntfChannel.enableVibration(false);
            ntfChannel.enableLights(false);
            ntfChannel.setSound(null,null);
            ntfChannel.setShowBadge(true);
            /* NotificationChannelを登録する */
            NotificationManager manager =
                    (NotificationManager)context.getSystemService(
                            Context.NOTIFICATION_SERVICE);
            // On Android 8 and later a notification needs its channel to exist, so this must run
            // before showQuickLaunch or showBonusNotification posts anything.
            manager.createNotificationChannel(channel);
            manager.createNotificationChannel(ntfChannel);
        }
    }
    /**
     * Charging takes precedence over the level. Otherwise the level picks one of four bands: 0–24,
     * 25–49, 50–74, and 75 or more. For example, 60 while discharging gives battery_3, and 60
     * while charging gives the charge icon.
     */
    private static int batteryIcon(int level) {
        if (BatteryState.status == BatteryManager.BATTERY_STATUS_CHARGING) {
            return R.drawable.img_quick_launch_battery_charge;
        }
        if (level >= 0 && level <= 24) {
            return R.drawable.img_quick_launch_battery_1;
        }
        if (level >= 25 && level <= 49) {
            return R.drawable.img_quick_launch_battery_2;
        }
        if (level >= 50 && level <= 74) {
            return R.drawable.img_quick_launch_battery_3;
        }
        return R.drawable.img_quick_launch_battery_4;
    }
    public static void showQuickLaunch(Context context) {
        // "channel_id" ties the panel to the silent default-importance channel from
        // createChannels.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, "channel_id");
        mBuilder.setSmallIcon(levelIcons[BatteryState.level]);
        mBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
        mBuilder.setWhen(0);
        // Ongoing keeps the user from swiping the panel away.
        mBuilder.setOngoing(true);
        long nowTime = System.currentTimeMillis();
        //前回ガチャが出た時間を使う
        long lastTime = Preferences.getInstance().getLastGachaTime();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            RemoteViews collapsed = new RemoteViews(context.getPackageName(), R.layout.notification_quick_launch_collapsed);
            RemoteViews expanded = new RemoteViews(context.getPackageName(), R.layout.notification_quick_launch_expanded);
            // Each button gets its own PendingIntent. They all use request code 0 but differ by
            // action, and because the action takes part in intent matching, they do not overwrite
            // one another; the same action bound on both layouts shares one PendingIntent.
            bindQuickActivity(context, collapsed, R.id.LayoutBattery, "action_quick_battery");
            bindQuickActivity(context, collapsed, R.id.LayoutFlashLight, "action_quick_flashlight");
            bindQuickActivity(context, collapsed, R.id.LayoutCalc, "action_quick_calc");
            bindQuickActivity(context, expanded, R.id.LayoutBattery, "action_quick_battery");
            bindQuickActivity(context, expanded, R.id.LayoutFlashLight, "action_quick_flashlight");
            bindQuickActivity(context, expanded, R.id.LayoutCalc, "action_quick_calc");
            bindQuickActivity(context, expanded, R.id.LayoutMemo, "action_quick_memo");
            // The badge shows when more than 24 hours separate now and the last gacha time, in
            // either direction, and the gacha button then carries the _badge action; for example,
            // a last time 30 hours ago shows it, and 2 hours ago hides it.
            if (Math.abs(nowTime - lastTime) > 24 * 60 * 60 * 1000) {
                collapsed.setViewVisibility(R.id.ImageBadge, View.VISIBLE);
                expanded.setViewVisibility(R.id.ImageBadge, View.VISIBLE);
                bindQuickActivity(context, collapsed, R.id.LayoutGacha, "action_quick_gacha_badge");
                bindQuickActivity(context, expanded, R.id.LayoutGacha, "action_quick_gacha_badge");
            } else {
                collapsed.setViewVisibility(R.id.ImageBadge, View.GONE);
                expanded.setViewVisibility(R.id.ImageBadge, View.GONE);
                bindQuickActivity(context, collapsed, R.id.LayoutGacha, "action_quick_gacha");
                bindQuickActivity(context, expanded, R.id.LayoutGacha, "action_quick_gacha");
            }
            // Text and icon come from BatteryState at build time, so the panel shows whatever
            // BatteryMonitor last stored.
            collapsed.setTextViewText(R.id.TextBattery, BatteryState.level + "%");
            expanded.setTextViewText(R.id.TextBattery, BatteryState.level + "%");
            collapsed.setImageViewResource(R.id.ImageBattery, batteryIcon(BatteryState.level));
            expanded.setImageViewResource(R.id.ImageBattery, batteryIcon(BatteryState.level));
            mBuilder.setCustomContentView(collapsed);
            mBuilder.setCustomBigContentView(expanded);
            Notification n = mBuilder.build();
            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Reusing ID 1 updates the existing panel in place instead of stacking new ones.
            mNotificationManager.notify(1, n);
        } else {
            // Before Android 12 one layout, with the memo button wired too, serves as the content
            // view.
            RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.notification_quick_launch);
            bindQuickBroadcast(context, rv, R.id.LayoutBattery, "action_quick_battery");
            bindQuickBroadcast(context, rv, R.id.LayoutFlashLight, "action_quick_flashlight");
            bindQuickBroadcast(context, rv, R.id.LayoutCalc, "action_quick_calc");
            bindQuickBroadcast(context, rv, R.id.LayoutMemo, "action_quick_memo");
            if (Math.abs(nowTime - lastTime) > 24 * 60 * 60 * 1000) {
                rv.setViewVisibility(R.id.ImageBadge, View.VISIBLE);
                bindQuickBroadcast(context, rv, R.id.LayoutGacha, "action_quick_gacha_badge");
            } else {
                rv.setViewVisibility(R.id.ImageBadge, View.GONE);
                bindQuickBroadcast(context, rv, R.id.LayoutGacha, "action_quick_gacha");
            }
            rv.setTextViewText(R.id.TextBattery, BatteryState.level + "%");
            rv.setImageViewResource(R.id.ImageBattery, batteryIcon(BatteryState.level));
            mBuilder.setCustomContentView(rv);
            Notification n = mBuilder.build();
            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.notify(1, n);
        }
    }
    /**
     * Only the first entry of ids is shown, as the ImageStamp01 image, so the list must hold at
     * least one drawable ID. title_rid and text_rid are string resource IDs resolved through the
     * context.
     */
    public static void showBonusNotification(Context context,
                                             String action,
                                             int title_rid,
                                             int text_rid,
                                             List<Integer> ids) {
        Intent activityIntent = new Intent(context, MainActivity.class);
        activityIntent.setAction(action);
        // CLEAR_TOP closes the activities above an existing MainActivity in the task, so the tap
        // lands on it.
        activityIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_CANCEL_CURRENT cancels any earlier PendingIntent that matches this intent and
        // creates a new one, so only the newest bonus notification's tap target stays valid.
        PendingIntent pi = PendingIntent.getActivity(context,
                0,
                activityIntent,
                PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, "channel_id_widget");
        mBuilder.setSmallIcon(R.drawable.img_upgrade_notification);
        mBuilder.setContentIntent(pi);
        mBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.img_small_bonus_notification));
        // Auto-cancel removes the notification once it is tapped.
        mBuilder.setAutoCancel(true);
        mBuilder.setPriority(NotificationCompat.PRIORITY_MAX);
        mBuilder.setWhen(0);
        // From Android 12 the collapsed view holds only the stamp and the title, and the expanded
        // view adds the body text.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.notification_1bonus_push_collapsed);
            rv.setImageViewResource(R.id.ImageStamp01, ids.get(0));
            rv.setTextViewText(R.id.TextTitle, context.getString(title_rid));
            RemoteViews rv_expandable = new RemoteViews(context.getPackageName(), R.layout.notification_1bonus_push_expanded);
            rv_expandable.setImageViewResource(R.id.ImageStamp01, ids.get(0));
            rv_expandable.setTextViewText(R.id.TextTitle, context.getString(title_rid));
            rv_expandable.setTextViewText(R.id.TextText, context.getString(text_rid));
            mBuilder.setCustomBigContentView(rv_expandable);
            mBuilder.setCustomContentView(rv);
            Notification n = mBuilder.build();
            NotificationManager mNotificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
            // ID 300 is separate from the panel's 1, so a bonus push replaces only an earlier
            // bonus push.
            mNotificationManager.notify(300, n);
        } else {
            RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.notification_1bonus_push);
            rv.setImageViewResource(R.id.ImageStamp01, ids.get(0));
            rv.setTextViewText(R.id.TextTitle, context.getString(title_rid));
            rv.setTextViewText(R.id.TextText, context.getString(text_rid));
            // In this pre-Android 12 branch, API 24–26 use the layout as the expanded view only.
            // API 27–30 and anything below 24 use it as the collapsed view, and below 24 it is
            // also set on the bigContentView field after build, so it shows expanded too.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && Build.VERSION.SDK_INT <= Build.VERSION_CODES.O) {
                mBuilder.setCustomBigContentView(rv);
            } else {
                mBuilder.setCustomContentView(rv);
            }

            Notification n = mBuilder.build();
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                n.bigContentView = rv;
            }

            NotificationManager mNotificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.notify(300, n);
        }
    }

    /**
     * Sends the button's action to QuickLaunchReceiver when the view is tapped.
     * FLAG_UPDATE_CURRENT reuses a matching PendingIntent and replaces its extras. From Android 12
     * a PendingIntent must state its mutability, which FLAG_IMMUTABLE does.
     */
    private static void bindQuickBroadcast(Context context, RemoteViews rv, int viewId, String action) {
        Intent intent = new Intent(context, QuickLaunchReceiver.class);
        intent.setAction(action);
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        rv.setOnClickPendingIntent(viewId, pi);
    }

    /**
     * Works like bindQuickBroadcast, but the tap opens MainActivity with the action set, so the
     * activity picks each button's behavior from the intent action.
     */
    private static void bindQuickActivity(Context context, RemoteViews rv, int viewId, String action) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.setAction(action);
        PendingIntent pi = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        rv.setOnClickPendingIntent(viewId, pi);
    }
}
