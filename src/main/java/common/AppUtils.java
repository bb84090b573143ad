package common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.AlarmClock;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

public class AppUtils {
    public static void openAlarm(Activity activity) {
        activity.startActivity(new Intent(AlarmClock.ACTION_SHOW_ALARMS));
    }

    /** Opens the maker's apps in the store; does nothing when no store app is there. */
    public static void openGame(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:garvivo"));
        // Checked first because startActivity throws when nothing handles the market scheme.
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivity(intent);
        }
    }

    public static boolean isInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void launchApp(Context context, String packageName) {
        // Null when the package is not installed or has no launcher entry.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            // Needed because context may be the application context rather than an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    public static boolean isJapanese() {
        // Only the language is compared, so Japanese in any region counts.
        return "ja".equals(Locale.getDefault().getLanguage());
    }

    /** The store referrer naming this app, URL-encoded for use as a query value. */
    public static String getReferrer(Context context) {
        try {
            return URLEncoder.encode("utm_source=" + context.getPackageName() + "&utm_medium=app", "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A number standing for the device's current locale; equal locales give equal codes. */
    public static int getLocaleCode(Context context) {
        // Different locales can rarely share a code, since String hashes can collide.
        return context.getResources().getConfiguration().locale.toString().hashCode();
    }
}
