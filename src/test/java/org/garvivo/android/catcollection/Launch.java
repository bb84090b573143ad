/*
 * Drives the app as a user would, inside Robolectric. start takes an activity through its full
 * lifecycle and follows screens that finish during onCreate. Each tap searches a showing dialog
 * first and otherwise the front screen, and an activity started inside the app's package becomes
 * the new front. At the end print walks the visible view tree, and save draws the front window and
 * any showing dialog to PNG files.
 */
package org.garvivo.android.catcollection;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;

/**
 * The start command (see README): launches MainActivity as the launcher does, taps the view ids
 * given in -Dtap (comma-separated) on the screen in front, then prints that screen's visible views
 * and saves target/screen.png. Not part of the test run: surefire only picks it with -Dtest=Launch.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
public class Launch {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void launch() throws Exception {
        // The device's battery, as the system reports it: -Dlevel (default 80), -Dcharging=true.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, Integer.parseInt(System.getProperty("level", "80")))
                .putExtra(BatteryManager.EXTRA_STATUS, Boolean.getBoolean("charging")
                        ? BatteryManager.BATTERY_STATUS_CHARGING : BatteryManager.BATTERY_STATUS_DISCHARGING));
        // A -Daction value replaces the launcher intent with a bare intent of that action;
        // setClass then points either one at MainActivity.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        String action = System.getProperty("action", "");
        if (!action.isEmpty()) {
            intent = new Intent(action);
        }
        Activity front = start(intent.setClass(app, MainActivity.class));
        // Splitting an empty -Dtap gives one empty name, which the check below skips, so no
        // property means no taps.
        for (String name : System.getProperty("tap", "").split(",")) {
            if (name.isEmpty()) {
                continue;
            }
            // A showing dialog covers the screen, so its views are searched instead of the
            // activity's.
            View root = showingDialog() != null ? showingDialog().getWindow().getDecorView() : front.getWindow().getDecorView();
            // getIdentifier returns 0 for an unknown name; the name is then looked up among
            // framework ids, such as AlertDialog's button1.
            int id = app.getResources().getIdentifier(name, "id", app.getPackageName());
            View view = root.findViewById(id != 0 ? id : app.getResources().getIdentifier(name, "id", "android"));
            System.out.println("tap " + name + (view == null ? ": no such view in front" : ""));
            if (view != null) {
                view.performClick();
                shadowOf(Looper.getMainLooper()).idle();
            }
            // One started intent is taken per tap: an explicit intent into the app's package is
            // launched as the new front, and anything else, such as a store or settings intent, is
            // only printed.
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() != null && next.getComponent().getPackageName().equals(app.getPackageName())) {
                front = start(next);
            } else if (next != null) {
                System.out.println("started outside the app: " + next);
            }
        }
        System.out.println("screen in front: " + front.getClass().getSimpleName());
        print(front.getWindow().getDecorView(), "  ");
        save(front.getWindow().getDecorView(), "target/screen.png");
        if (showingDialog() != null) {
            System.out.println("dialog in front:");
            print(showingDialog().getWindow().getDecorView(), "  ");
            save(showingDialog().getWindow().getDecorView(), "target/dialog.png");
        }
    }

    private Activity start(Intent intent) throws Exception {
        System.out.println("start " + intent);
        // The intent must carry a component naming an Activity subclass, whose class is loaded by
        // name.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).create();
        // A screen that finishes inside onCreate, as MainActivity does before the policy is
        // agreed, is destroyed, and its next started intent is followed recursively.
        if (controller.get().isFinishing()) {
            Intent next = shadowOf(app).getNextStartedActivity();
            controller.destroy();
            return start(next);
        }
        // The remaining lifecycle steps and a looper idle let posted work and layout finish before
        // views are read or drawn.
        controller.start().postCreate(null).resume().visible();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    private static Dialog showingDialog() {
        // Returns the latest dialog only while it is showing, so a dismissed one does not redirect
        // taps or output.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    private void print(View view, String indent) {
        // Returning here also skips the whole subtree of a hidden view.
        if (!view.isShown()) {
            return;
        }
        // Views with an id above 0x7f000000 print their resource entry name plus any text; other
        // views print only non-empty text. Children keep the same indent.
        if (view.getId() != View.NO_ID && view.getId() > 0x7f000000) {
            String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
            System.out.println(indent + app.getResources().getResourceEntryName(view.getId()) + text);
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + "\"" + ((TextView) view).getText() + "\"");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }

    private static void save(View view, String path) throws Exception {
        // Both sizes are at least 1 because Bitmap.createBitmap rejects a zero width or height,
        // which a view that was never laid out has.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + path);
    }
}
